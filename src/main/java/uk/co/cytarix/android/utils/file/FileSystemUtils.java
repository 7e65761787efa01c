/*
 * Static storage helpers that report free bytes on a filesystem, return the app's external files
 * directory, and schedule a file's deletion. Deletion works through an alarm that later starts
 * DeleteFileService with the path as an extra. FileExtension lists recognised extensions for
 * case-insensitive lookup.
 */
package uk.co.cytarix.android.utils.file;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.StatFs;

import java.io.File;
import java.util.Calendar;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.services.DeleteFileService;

public class FileSystemUtils
{
    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(String filepath)
    {
        StatFs stat = new StatFs(filepath);
        // Both values are cast to long before multiplying so the product cannot overflow int. For
        // example, 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes, which exceeds the
        // int range.
        return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
    }

    public static File getRoot()
    {
        return ApplicationContext.getContext().getExternalFilesDir(null);
    }

    public static void flagFileForDeletion(Context ctx, String file, int deleteDelayMins)
    {
        Context ac = ApplicationContext.getContext();
        AlarmManager alarm = (AlarmManager) ac.getSystemService(Context.ALARM_SERVICE);

        Intent deleteIntent = new Intent(ctx, DeleteFileService.class);
        deleteIntent.setAction("uk.co.cytarix.android.activities.services.DeleteFileService.DELETE_FILE");
        deleteIntent.putExtra("deleteFileName", file);

        // The request code is the path's hashCode, and FLAG_CANCEL_CURRENT replaces a matching
        // pending intent. Flagging the same path again therefore restarts its timer rather than
        // adding a second alarm.
        PendingIntent deleteOperation = PendingIntent.getService(ctx, file.hashCode(), deleteIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar now = Calendar.getInstance();

        // The delay is converted from minutes to milliseconds, so 5 minutes gives 300,000 ms past
        // now. RTC_WAKEUP wakes the device to fire it.
        alarm.set(AlarmManager.RTC_WAKEUP,
                now.getTimeInMillis()
                        + (deleteDelayMins * 60 * 1000), deleteOperation);
    }

    public enum FileExtension {
        
        //MS Office
        doc, xls, pub, ppt, docx, xlsx, pptx, mdb,
        //Open Office
        odt, ods, odp, odg, odb, sxw, sxc,
        //Acrobat
        pdf,
        //Text
        txt,
        //Images
        jpg, jpeg, gif, bmp, png, psd, ico, svg, tif,
        //Audio
        wav, ogg, wma, mp3, m4a, mka,aac,
        //Video
        avi, wmv, mov, mpg, mpeg, MSWMM, mp4, m4v, ogv, mkv,
        //Web, data and compressed archives
        bz2, css, html, csv, gz, xml, zip;
        
        /**
         * Matches enum names ignoring case, so "PDF" and "mswmm" both count as known. The value
         * must be non-null and given without the leading dot.
         */
        public static boolean isKnown(String value)
        {
            for(FileExtension f : FileExtension.values())
            {
                if(value.equalsIgnoreCase(f.name())) 
                {
                    return true;
                }
            }
            return false;
        }

    }
}
