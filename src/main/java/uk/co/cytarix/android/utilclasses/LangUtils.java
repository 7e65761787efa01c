/*
 * Static helpers for database and image code: closing cursors, building SQLite argument arrays and
 * encoding bitmaps.
 */
package uk.co.cytarix.android.utilclasses;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class LangUtils {

	/**
	 * Closes the cursor if there is one. Safe to call from a finally block whose cursor was never
	 * opened.
	 */
	public static void closeQuietly(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Turns query arguments into the strings SQLite binds, e.g. (12, "A") gives {"12", "A"}.
	 */
	public static String[] getAsStringArray(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// String.valueOf turns a null argument into the text "null", not a null entry.
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	/**
	 * The bitmap as PNG bytes, for storing in a BLOB column or passing in an intent.
	 */
	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output; the stream holds
		// no system resource and is not closed.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

}
