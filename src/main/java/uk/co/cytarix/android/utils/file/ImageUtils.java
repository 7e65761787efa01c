/*
 * Static image helpers. compressImage reads only the file's bounds, decodes a subsampled bitmap,
 * scales it exactly to the target size and overwrites the same file with the compressed result.
 */
package uk.co.cytarix.android.utils.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtils
{
    private ImageUtils()
    {
    }

    /**
     * Rewrites the image file in the given format and quality, scaled down to fit within maxWidth
     * by maxHeight while keeping its aspect ratio.
     */
    public static void compressImage(File file, float maxWidth, float maxHeight, Bitmap.CompressFormat format, int quality) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // The scale is capped at 1, so images are never enlarged. Example: 4000x3000 into
        // 1024x1024 gives min(0.256, 0.341) = 0.256, for a target of 1024x768.
        float scale = Math.min(1f, Math.min(maxWidth / imageWidth, maxHeight / imageHeight));
        // Taking the max with 1 keeps a very thin image from rounding to a zero side, which
        // createScaledBitmap rejects.
        int width = Math.max(1, Math.round(imageWidth * scale));
        int height = Math.max(1, Math.round(imageHeight * scale));

        // Decode at the largest power of two reduction that still covers the target size
        int sampleSize = 1;
        // For 4000x3000 to 1024x768: 2000>=1024 and 1500>=768 give a sample size of 2, then
        // 1000<1024 stops the loop. Decoding happens at 2000x1500, and createScaledBitmap does the
        // rest.
        while (imageWidth / (sampleSize * 2) >= width && imageHeight / (sampleSize * 2) >= height)
        {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null)
        {
            throw new IOException("Unable to decode image " + file.getPath());
        }

        if (bitmap.getWidth() != width || bitmap.getHeight() != height)
        {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may return the source itself, so the source is recycled only when
            // a new bitmap was made.
            if (scaled != bitmap)
            {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        // Opening the stream truncates the original file, which is why decoding has to finish
        // before this point.
        OutputStream out = new FileOutputStream(file);
        try
        {
            bitmap.compress(format, quality, out);
        }
        finally
        {
            out.close();
            bitmap.recycle();
        }
    }
}
