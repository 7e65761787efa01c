package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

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
        ActivityController<JobDocumentsManager> docs = Robolectric.buildActivity(JobDocumentsManager.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDocumentsManager.class).putExtra("JobID", 1005)).setup();
        ListView list = docs.get().findViewById(R.id.manualslist);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        for (int i = 0; i < 100 && JobDocumentsTableBean.getDocsForJob(1005).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Permit to work", JobDocumentsTableBean.getDocsForJob(1005).get(0).getDescription());
        docs.pause(); // leaves the screen, which stops it listening for document lists
    }
}
