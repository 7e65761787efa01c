/*
 * Tests the document screens: JobDocumentsManager lists a job's documents from the server and
 * stores the one picked, and ManualsManager opens equipment and make/model manuals with a view
 * intent. Each test polls the main looper until data arrives and pauses the screen at the end.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.JobDocumentsTableBean;

@RunWith(RobolectricTestRunner.class)
public class JobDocumentsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test and pairs with tearDown, so each test gets its own server start
        // and stop.
        AppTestSupport.startServer();
        // A device with its storage card in and room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void jobDocumentIsListedAndDownloaded() throws Exception {
        AppTestSupport.logIn("lwong", "2468");
        // The job is chosen by its numeric JobID extra, not by a job bean.
        ActivityController<JobDocumentsManager> docs = Robolectric.buildActivity(JobDocumentsManager.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDocumentsManager.class).putExtra("JobID", 1005)).setup();
        ListView list = docs.get().findViewById(R.id.manualslist);
        // Waits up to 100 rounds, about five seconds, for the server's document list to fill the
        // adapter.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getCount());
        // A null view is enough for the item click; position 0 is the only document.
        list.performItemClick(null, 0, 0);
        // Waits until the picked document is stored locally for job 1005.
        for (int i = 0; i < 100 && JobDocumentsTableBean.getDocsForJob(1005).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Permit to work", JobDocumentsTableBean.getDocsForJob(1005).get(0).getDescription());
        docs.pause(); // leaves the screen, which stops it listening for document lists
    }

    @Test
    public void equipmentDocumentAndMakeModelManualAreOpened() throws Exception {
        JobOther equipment = Robolectric.buildActivity(JobOther.class, WorkOnJobTest.jobFromList(JobOther.class)).setup().get();
        ActivityController<ManualsManager> manager = WorkOnJobTest.manuals(equipment);
        ListView list = manager.get().findViewById(R.id.manualslist);
        // Sorted by name: the equipment's commissioning sheet, then the make/model's service manual.
        String[] expected = {"EQ-401 Acme Boiler X200, serial X200-7781.", "Acme Boiler X200 service manual."};
        for (int pos = 0; pos < 2; pos++) {
            list.performItemClick(null, pos, 0);
            // Each click must start a viewer with ACTION_VIEW.
            Intent view = AppTestSupport.started(manager.get());
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The file is stored on the device as served, and the viewer is handed a copy of it.
            File stored = manager.get().currentManual.getFile();
            // The file name the viewer gets must match the stored file's name.
            assertEquals(stored.getName(), view.getData().getLastPathSegment());
            // Only the first line of the stored file is compared, in the sorted order expected
            // above.
            assertEquals(expected[pos], FileUtils.readFileToString(stored, StandardCharsets.UTF_8).split("\\n")[0]);
        }
        // Pausing leaves the manuals screen at the end of the test.
        manager.pause();
    }
}
