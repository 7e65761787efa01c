/*
 * Converts an 8- or 16-bit RGB or RGBA PNG into a 1-bit, two-colour PNG 832 pixels wide, returned
 * as bytes. A PixelGetter supplies each source pixel's channel values, and a brightness threshold
 * makes each pixel black or white.
 */
package uk.co.cytarix.android.print;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.chunks.PngChunkPLTE;
import ar.com.hjg.pngj.chunks.PngChunkTRNS;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class PixelHandler {
    public static byte[] getBytesFromRGB(PngReader reader) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // 1-bit indexed target, 832 pixels wide
        ImageInfo targetInfo = new ImageInfo(832, reader.imgInfo.rows, 1, false, false, true);
        // The writer encodes into output, whose bytes are returned only after writer.end completes
        // the PNG.
        PngWriter writer = new PngWriter(output, targetInfo);
        PngChunkPLTE pal = writer.getMetadata().createPLTEChunk();
        pal.setNentries(2);
        pal.setEntry(0, 255, 255, 255);
        pal.setEntry(1, 0, 0, 0);
        PngChunkTRNS transparencyChunk = writer.getMetadata().createTRNSChunk();
        // Index 0 is white and index 1 black; this chunk makes index 0 fully transparent and index
        // 1 opaque.
        transparencyChunk.setPalletteAlpha(new int[]{0, 255});
        PixelGetter pg = createPixelGetterFromPngReader(reader);
        final boolean alpha = reader.imgInfo.alpha;
        int[] source;
        int[] line;
        for (int i = 0; i < reader.imgInfo.rows; i++) {
            // A fresh zeroed row for each source row leaves columns past the source width at index
            // 0.
            line = new int[832];
            Arrays.fill(line, 0);
            for (int j = 0; j < reader.imgInfo.cols; j++) {
                source = pg.getPixel(i, j); // R G B (A)

                // For 8-bit samples the sum runs from 0 to 765; for 16-bit samples it is shifted
                // right by 8 to land on roughly the same scale.
                int tmp = source[0] + source[1] + source[2];
                if (reader.imgInfo.bitDepth == 16) tmp >>= 8;
                boolean isTransparent = false;
                if (alpha) {
                    // isTransparent is true when alpha is above zero, so only pixels with some
                    // opacity can turn black.
                    isTransparent = source[3] > 0;
                }

                // Example: (100,100,100) sums to 300, below MID_GREY, so it becomes black;
                // (200,200,200) sums to 600 and stays white.
                if (((alpha && isTransparent) || (!alpha)) && tmp < MID_GREY) {
                    line[j] = 1;
                }
            }
            writer.writeRowInt(line);
        }

        reader.end();
        writer.end();

        return output.toByteArray();
    }

    /**
     * 381 is just under half of 765, the largest sum of three 8-bit channels.
     */
    private static final int MID_GREY = 381;

    public interface PixelGetter {
        public int[] getPixel(int row, int col);
    }

    public static PixelGetter createPixelGetterFromPngReader(final PngReader png) {
        // Only direct-colour RGB or RGBA images with 8 or 16 bits per sample are accepted.
        if (png.imgInfo.indexed || png.imgInfo.greyscale || png.imgInfo.bitDepth < 8) throw new RuntimeException("Bad image type " + png.imgInfo);

        return new PixelGetter() {
            private final ImageInfo imi = png.imgInfo;

            public int[] getPixel(int row, int col) {
                if (imi.bitDepth < 16) {
                    int[] scanline = ((ImageLineInt) png.readRow(row)).getScanline();
                    // stride is the index of the pixel's first sample; for RGBA, column 5 starts
                    // at 20.
                    int stride = col * imi.channels;
                    if (imi.alpha) return new int[]{scanline[stride] & 0xff, scanline[stride + 1] & 0xff, scanline[stride + 2] & 0xff,
                            scanline[stride + 3] & 0xff};
                    else
                        return new int[]{scanline[stride] & 0xff, scanline[stride + 1] & 0xff, scanline[stride + 2] & 0xff};
                } else { // 16 bits per sample
                    int[] scanline = ((ImageLineInt) png.readRow(row)).getScanline();
                    int stride = col * imi.channels;
                    if (imi.alpha) return new int[]{scanline[stride], scanline[stride + 1], scanline[stride + 2], scanline[stride + 3]};
                    else
                        return new int[]{scanline[stride], scanline[stride + 1], scanline[stride + 2]};
                }
            }
        };
    }
}
