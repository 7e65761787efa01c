/*
 * Checks that the clean-up RemoveDecryptedFileService, which the app queues when it starts,
 * deletes a decrypted copy whose path is still listed in the decrypt preferences.
 */
package uk.co.cytarix.android.attachments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.cytarix.android.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RemoveDecryptedFileServiceTest {

    /** A decrypted copy that a killed process left registered goes with the clean-up that the app's start queues. */
    @Test
    public void decryptedLeftoverIsRemovedWhenTheAppStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> pending = AppTestSupport.pendingServices();
        // The service must already be waiting in the job scheduler when the test begins.
        assertTrue(pending.toString(), pending.contains(RemoveDecryptedFileService.class.getName()));

        File copy = new File(app.getCacheDir(), "manual.pdf");
        Files.write(copy.toPath(), new byte[] { 42 });
        // Registers the copy's absolute path in a JSON array under "fileset". commit writes it at
        // once, so the service can read it.
        app.getSharedPreferences("uk.co.cytarix.decrypt_file_list", Context.MODE_PRIVATE).edit()
                .putString("fileset", new JSONArray().put(copy.getAbsolutePath()).toString()).commit();
        // The queued work, as the job scheduler runs it.
        Robolectric.buildService(RemoveDecryptedFileService.class).create().get().onHandleWork(new Intent().putExtra("cleanupDecrypted", true));
        assertFalse(copy.exists());
    }
}
