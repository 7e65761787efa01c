/*
 * Static file helpers; the one here resolves a content uri to a file path by reading the media
 * DATA column of the first row the resolver returns.
 */
package uk.co.cytarix.android.utils.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class MiderelFileUtils
{
    private MiderelFileUtils()
    {
    }

    /**
     * Asks the content resolver for the file path behind the uri.
     *
     * @return the path, or null when the resolver has none
     */
    public static String getPathOfUriFromContentResolver(Context context, Uri uri)
    {
        Cursor c = null;
        try
        {
            c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // A null cursor and an empty cursor both yield null.
            if (c == null || !c.moveToFirst())
            {
                return null;
            }
            // A provider without a DATA column gives index -1, which also yields null rather than
            // an exception from getString.
            int column = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            return column < 0 ? null : c.getString(column);
        }
        finally
        {
            // Closes the cursor on every exit path, including the early null return.
            if (c != null)
            {
                c.close();
            }
        }
    }
}
