/*
 * Checks that flagging a file for deletion sets an alarm, and that when the alarm fires, the
 * service it starts removes the file.
 */
package uk.co.cytarix.android.activities.services;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import uk.co.cytarix.android.utils.file.FileSystemUtils;

@RunWith(RobolectricTestRunner.class)
public class DeleteFileServiceTest {

    @Test
    public void fileFlaggedForDeletionIsDeletedWhenItsAlarmFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sent = new File(app.getExternalFilesDir(null), "logcat-sent.txt");
        // Writes one byte so the file really exists before it is flagged.
        Files.write(sent.toPath(), new byte[] { 42 });

        FileSystemUtils.flagFileForDeletion(app, sent.getAbsolutePath(), 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the first alarm set, on the assumption that flagging is the only thing that set
        // one.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Intent started = shadowOf(app).getNextStartedService();
        // Firing only records the service start, so the test builds DeleteFileService from the
        // recorded intent and runs one start command itself.
        Robolectric.buildService(DeleteFileService.class, started).create().startCommand(0, 1);

        // Polls up to 100 times at 20 ms (about 2 s), idling the main looper each time, so the
        // deletion can finish before the assert.
        for (int i = 0; i < 100 && sent.exists(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(sent.exists());
    }
}
