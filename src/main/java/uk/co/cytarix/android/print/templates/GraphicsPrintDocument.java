package uk.co.cytarix.android.print.templates;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;

import welvatro.printer.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.print.PixelHandler;

/**
 * Represents a portion of the document sent to the printer that comprises a graphics image.
 * The image is provided as a {@link android.graphics.Bitmap}. This class provided facilities
 * such as scaling of the image.
 */
public class GraphicsPrintDocument extends OneilDocument {

    private final static String TAG = GraphicsPrintDocument.class.getSimpleName();
    /**
     * Fixed command prefix sent before the image rows; the two-byte row count follows it.
     */
    private final static byte[] INTRO = new byte[]{
            0x1B, // esc
            0x45, // E
            (byte) 0x5A, // Z
            0x7B, // {
            0x4c, // L
            0x50, // P
            0x7D, // }
            0x1B, // esc
            0x56, // V
    };
    /**
     * Set only by writeImage. getContent needs it, so the no-arg and Document constructors leave
     * it unset.
     */
    private byte[] pngContent;

    public GraphicsPrintDocument() {
    }

    public GraphicsPrintDocument(Document document) {
        super(document);
    }

    /**
     * Creates a GraphicsPrintDocument from a bitmap image. The document is scaled to the printer's maximum width
     *
     * @param bitmap the image to print
     */
    public GraphicsPrintDocument(final Bitmap bitmap) {
        this();
        writeImage(bitmap);
    }

    /**
     * Creates a GraphicsPrintDocument from a String, rendered as an image.
     *
     * @param title The title to display
     * @param size  text size of the title font
     */
    public GraphicsPrintDocument(final String title, int size) {
        // Renders the title as a bitmap, then scales and stores it like any other image.
        this(getTitle(title, size));
    }


    /**
     * Gets the content of this document. The content comprises the rows of the image data,
     * prefixed with a header and the row count understood by the printer's firmware.
     *
     * @return bytes representing this document.
     */
    @Override
    public byte[] getContent() {


        ByteArrayInputStream stream = new ByteArrayInputStream(pngContent);
        PngReader reader = new PngReader(stream);

        ImageInfo imageData = reader.imgInfo;
        // Row count as two bytes, high byte first. Example: 300 rows gives 0x01, 0x2C. Counts
        // above 65535 do not fit.
        byte[] content = ArrayUtils.addAll(INTRO, (byte) (imageData.rows >>> 8), (byte) (imageData.rows));
        for (int i = 0; i < imageData.rows; i++) {
            // Rows are appended top to bottom as scanline bytes, eight 1-bit pixels to a byte.
            int[] samples = ((ImageLineInt) reader.readRow(i)).getScanline();
            byte[] packed = new byte[(samples.length + 7) / 8];
            for (int j = 0; j < samples.length; j++) {
                packed[j >> 3] |= samples[j] << (7 - (j & 7));
            }
            content = ArrayUtils.addAll(content, packed);
        }
        return content;
    }

    /**
     * Prepare to write the specified bitmap.
     * Note, images wider than the printer are scaled down to its width
     *
     * @param image bitmap to print.
     */
    public void writeImage(Bitmap image) {
        // Scale the image
        BigDecimal scaleFactor = BigDecimal.valueOf(832).divide(BigDecimal.valueOf(image.getWidth()), 3, BigDecimal.ROUND_HALF_UP); // max width of the printer
        // Width is capped at the printer's 832.
        int width = Math.min(image.getWidth(), 832);
        // A narrower image (factor above 1) keeps its height. A wider one scales proportionally.
        // Example: 1664x400 gives factor 0.500 and a 832x200 image.
        int height = scaleFactor.compareTo(BigDecimal.ONE) > 0 ? image.getHeight() : BigDecimal.valueOf(image.getHeight()).multiply(scaleFactor).intValue();

        // We may have to scale this down, depending on the width of the image and the printer's support
        image = Bitmap.createScaledBitmap(image, width, height, true);

        ByteArrayOutputStream from = new ByteArrayOutputStream();

        // PNG is lossless, so the quality argument does not change the pixels.
        image.compress(Bitmap.CompressFormat.PNG, 100, from);

        ByteArrayInputStream in = new ByteArrayInputStream(from.toByteArray());
        PngReader reader = new PngReader(in);

        // Must be PNG bytes, because getContent reads pngContent back with a PngReader.
        pngContent = PixelHandler.getBytesFromRGB(reader);
    }

    /**
     * Creates a bitmap to be used as the document header. The bitmap will be white text overlaid across a black line
     *
     * @param title      the text to draw
     * @param fontHeight text size of the title
     * @return the title bitmap
     */
    public static Bitmap getTitle(final String title, int fontHeight) {
        // Create a mutable bitmap to draw the text on
        Bitmap bitmap = Bitmap.createBitmap(832, fontHeight + 20, Bitmap.Config.ARGB_8888);
        // Vertical centre. The 20 extra pixels give 10 of padding above and below the text.
        float y = (bitmap.getHeight() / 2);
        Canvas canvas = new Canvas(bitmap);
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.BLACK);
        // Fills the whole bitmap black before the white text is drawn.
        canvas.drawPaint(rectPaint);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD); // use Typeface
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontHeight);
        paint.setTextAlign(Paint.Align.CENTER);

        // Determine height and width
        Rect boundWidth = new Rect();
        paint.getTextBounds(title, 0, title.length(), boundWidth);
        Rect boundHeight = new Rect();
        // The height of "E" centres capitals on y, whatever descenders the title has.
        paint.getTextBounds("E", 0, 1, boundHeight);
        // With centre alignment, x is the text's midpoint, so the text starts 10 pixels from the
        // left edge. Example: text 300 wide gives x = 160, drawn from 10 to 310.
        float x = (boundWidth.width() >> 1) + 10;
        canvas.drawText(title, x, y + (boundHeight.height() >> 1), paint); // a little fudge to make it look better

        return bitmap;
    }

    /**
     * Inverts all of the pixels in the specified bitmap
     * @param src input bitmap
     * @return inverted bitmap
     */
    static Bitmap invert(Bitmap src) {
        // Same size and config as the source.
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        int height = src.getHeight();
        int width = src.getWidth();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                int pixelColor = src.getPixel(x, y);
                int A = Color.alpha(pixelColor);
                int R = 255 - Color.red(pixelColor);
                int G = 255 - Color.green(pixelColor);
                int B = 255 - Color.blue(pixelColor);
                output.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        return output;
    }
}
