/*
 * Checks adding a serial number to a part by barcode scan. The part's serial list opens with one
 * number already listed, and its add screen is started. A helper answers the scan request with a
 * barcode in place of the scanner app and then saves. A repeat of the listed number keeps the add
 * screen open, while a new one is returned and shown first.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.tablebeans.jobs.SerialNumber;
import uk.co.cytarix.android.tablebeans.jobs.UserSerialNumber;

/** Adding a serial number to a part by scanning its barcode with the scanner app. */
@RunWith(RobolectricTestRunner.class)
public class AddSerialNumberTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // A device with the barcode scanner app installed.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Scans a barcode on the add screen, as the scanner app hands it back, and saves. */
    private static void scanAndSave(AddSerialNumber add, String barcode) {
        add.doScan(null);
        // Takes the scan request the screen started and answers it with OK and the barcode in the
        // extra the scanner app uses.
        Intent scan = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        add.doSave(null);
    }

    @Test
    public void scannedSerialNumberIsAddedUnlessAlreadyListed() throws Exception {
        AppTestSupport.logIn("lwong", "2468");
        ArrayList<SerialNumber> listed = new ArrayList<>();
        // The number already on the part, for the same store id the screen is opened with.
        listed.add(new UserSerialNumber("TC22-0001", 11));
        JobPartSerialNumbers serials = Robolectric.buildActivity(JobPartSerialNumbers.class,
                new Intent(RuntimeEnvironment.getApplication(), JobPartSerialNumbers.class)
                        .putParcelableArrayListExtra("serial", listed).putExtra("StoreID", 11)).setup().get();
        serials.doAddSerial(null);
        Intent addIntent = shadowOf(serials).getNextStartedActivity();
        AddSerialNumber add = Robolectric.buildActivity(AddSerialNumber.class, addIntent).setup().get();

        scanAndSave(add, "TC22-0001");
        // A barcode already listed is refused, so the add screen stays open.
        assertFalse(add.isFinishing());

        scanAndSave(add, "TC22-0107");
        // The add screen's result is handed to the list by hand, since separately built activities
        // pass none.
        shadowOf(serials).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView list = serials.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The new number is listed ahead of the existing one.
        assertEquals("TC22-0107", ((SerialNumber) list.getAdapter().getItem(0)).getSerialNo());
    }
}
