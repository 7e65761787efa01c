/*
 * Takes job 1021 from the jobs list through report, labour, pre-sign-off checks, signatures,
 * payment, printing and completion. Each completion then pushes the queued transactions with
 * JobTransactionsSync and reads the rows BackOfficeServer received. Other tests cover the checks
 * refusing a visit with no times or report, the stock checks for job 1601's part from another
 * store, and a labour charge computed directly on LabourRateTableBean. printerPicked, signedOff,
 * signed, save and run are package-visible for InspectionTest to reuse. run is the shared wait: it
 * idles the main looper and polls for the next screen started.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import backoffice.BackOfficeServer;
import welvatro.connection.Connection_Bluetooth;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.general.PreferencesTest;
import uk.co.cytarix.android.activities.general.PrinterSelector;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.financial.LabourRateTableBean;
import uk.co.cytarix.android.financial.SessionPaymentBean;
import uk.co.cytarix.android.synchronization.JobTransactionsSync;
import uk.co.cytarix.android.signature.Signature;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.views.DateTimeButton;

@RunWith(RobolectricTestRunner.class)
public class JobCompleteTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Report and off time entered, pre-sign-off passed, signed, paid, completed and uploaded. */
    @Test
    public void completedJobReachesTheBackOffice() throws Exception {
        // signedOff returns the sign-off controller resumed, with both signatures already taken.
        ActivityController<CustomerSignOff> signOff = signedOff();
        CustomerSignOff screen = signOff.get();
        // Payment taken on the payment tab through the decimal picker.
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Payment");
        screen.findViewById(R.id.payment).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The activity is paused around receiveResult and resumed after it, matching the lifecycle
        // in which a result reaches an activity before its onResume.
        signOff.pause();
        // The 45.00 sent here is checked below as PaymentCollected 45.0, within 0.001.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("NumberEntered", new BigDecimal("45.00")));
        signOff.resume();
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Signature");
        screen.findViewById(R.id.completeButton).performClick();
        // With a null screen, run never finds a next screen. It makes all 100 passes, each
        // advancing the looper by 300 ms and sleeping 50 ms, so completion's work runs to its end.
        run(null);
        // The upload is driven directly, so the server's rows are read only after this call
        // returns.
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();

        Map<String, Object> session = BackOfficeServer.row("Sessions", "JobID", 1021, "SessionID", 1);
        assertEquals(800L, ((Number) session.get("Status")).longValue());
        assertEquals("Mary Jones", session.get("CustomerSignatureName"));
        assertEquals(45.0, ((Number) session.get("PaymentCollected")).doubleValue(), 0.001);
        assertEquals("Replaced the pump seal", session.get("WorkReport"));
        // TimeOff1 is expected as today's date with the 09:30 entered in signedOff, written with
        // milliseconds.
        assertEquals(LocalDate.now() + " 09:30:00.000", session.get("TimeOff1"));
        assertEquals(true, BackOfficeServer.row("Jobs", "JobID", 1021).get("JobFinished"));
    }

    /** The contact signs again after both have signed; the engineer's signature is kept and sent. */
    @Test
    public void customerSignsAgainAndTheEngineersSignatureIsKept() throws Exception {
        ActivityController<CustomerSignOff> signOff = signedOff();
        CustomerSignOff screen = signOff.get();
        // Tapping the contact's signature after both have signed raises a dialog; its OK leads to
        // a new capture being started.
        screen.findViewById(R.id.custSigView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        signOff.pause();
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, drawn(capture));
        signOff.resume();
        screen.findViewById(R.id.completeButton).performClick();
        run(null);
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();
        Map<String, Object> session = BackOfficeServer.row("Sessions", "JobID", 1021, "SessionID", 1);
        assertEquals(800L, ((Number) session.get("Status")).longValue());
        // Requiring a length above 1, not merely a value, makes an empty or one-byte signature
        // fail.
        assertTrue(((byte[]) session.get("EngineerSignature")).length > 1);
    }

    /** The job sheet, signed on the pads, printed to the Bluetooth printer chosen in the settings. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pads' strokes are drawn into the signatures' bitmaps
    public void jobSheetIsPrintedToTheBluetoothPrinter() throws Exception {
        // printerPicked sets the bonded printers and the printer choice in Preferences before the
        // sign-off is reached.
        printerPicked();
        ActivityController<CustomerSignOff> signOff = signedOff();
        signOff.get().findViewById(R.id.printButton).performClick();
        run(null);
        // createClient with the van printer's address gives the client whose written bytes are
        // read. ISO_8859_1 maps each byte to one char, so char offsets in the check below equal
        // byte offsets.
        String printed = new String(Connection_Bluetooth.createClient("00:11:22:33:44:55").getWrittenData(), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("1021") && printed.contains("Mary Jones") && printed.contains("Replaced the pump seal"));
        // The footer logo is the last image sent: after its header and row count, its 48 rows of 104 bytes carry black dots.
        assertTrue(printed.substring(printed.lastIndexOf("\u001BEZ{LP}\u001BV") + 11).chars().limit(48 * 104).anyMatch(c -> c != 0));
    }

    /** Ticks the printer in Settings and, in the printer list there, declines the office printer and picks the van's. */
    static void printerPicked() throws Exception {
        // Two bonded devices are made, the van's ending in 55 and the office's in 66, both given
        // the IMAGING major class below.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice office = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(printer).setName("Van printer");
        shadowOf(office).setName("Office printer");
        for (BluetoothDevice device : new BluetoothDevice[] {printer, office}) {
            // BluetoothClass has no public constructor, so ReflectionHelpers builds one from the
            // major-class int.
            shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                    ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING)));
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(printer, office)));
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        // The printer preference is ticked first; the Bluetooth row then starts the selector for a
        // result, read as the next started activity for result.
        PreferencesTest.click(prefs, Preferences.PREF_USE_PRINTER);
        PreferencesTest.click(prefs, Preferences.PREF_BT_CONFIG);
        Intent pick = shadowOf(prefs).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(PrinterSelector.class, pick).setup().get();
        ListView list = selector.findViewById(android.R.id.list);
        // Bonded devices come from a HashSet with no fixed order, and position 0 is the list's
        // header. The van printer is therefore at 1 or 2, and 3 - van is the office printer; for
        // example, van at 2 makes the office printer 1.
        int van = printer.equals(list.getItemAtPosition(1)) ? 1 : 2; // under the list's header
        shadowOf(list).performItemClick(3 - van);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(list).performItemClick(van);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The selector's result is handed back to Preferences by hand, as in PreferencesTest.
        shadowOf(prefs).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The screens left while logged out send the app back to Start, whose login follows.
        shadowOf(prefs).clearNextStartedActivities();
    }

    /** The pre-sign-off checks refuse a visit with no off time and no work report, and open no sign-off. */
    @Test
    public void signOffNeedsTimesAndAWorkReport() throws Exception {
        AppTestSupport.logIn("apatel", "5678");
        JobsList list = Robolectric.buildActivity(JobsList.class).setup().get();
        Activity check = Robolectric.buildActivity(PreSignOffValidatorActivity.class,
                new Intent(list, PreSignOffValidatorActivity.class).putExtra("job", job(list, 1021))).setup().get();
        // run returns null when no screen starts within its 100 passes; here the checks stop at
        // their dialog instead.
        assertNull(run(check));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text, text.contains("Times on and off are required") && text.contains("A work report is required"));
    }

    /** A filter taken from the warehouse on the visit is checked against the warehouse's level, which suffices, so sign-off opens. */
    @Test
    public void partFromAnotherStoreIsCheckedAgainstItsLevel() throws Exception {
        // A non-null intent means the checks went on to start the sign-off.
        assertNotNull("pre-sign-off checks opened no sign-off", run(warehouseChecks()));
    }

    /** When the warehouse has too few left, the checks warn of the other store's stock. */
    @Test
    public void partFromAStoreWithTooFewIsWarnedOf() throws Exception {
        // The server's stock row for StoreID 10 and StockHeaderID 701 is emptied before
        // warehouseChecks logs in and loads the data.
        BackOfficeServer.row("StockLines", "StoreID", 10, "StockHeaderID", 701).put("Qty", 0L);
        assertNull(run(warehouseChecks()));
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(R.string.remoteStockWarning)));
    }

    /** A visit from 07:00 to 17:00, where the week scale's rate changes, is charged: 08:00 to 17:00 at standard rate. */
    @Test
    public void visitEndingWhereTheRateChangesIsCharged() throws Exception {
        // The rate is given as the columns of a table row and loaded through setFrom, as a row
        // read from the database would be.
        ContentValues rate = new ContentValues();
        rate.put("LabourID", 1);
        rate.put("Object", "40.00;50.00;0.45;30.00;[1.5;08:00;1.0;17:00;1.5;00:00];[1.0;00:00];[1.0;00:00];[1.0;00:00]");
        rate.put("InitialPeriodLength", 60);
        rate.put("ChargeUnits", 15);
        LabourRateTableBean rates = new LabourRateTableBean();
        rates.setFrom(rate);
        LocalDate monday = new LocalDate(2026, 12, 14);
        Map<LabourRateTableBean.LabourType, SessionPaymentBean.SummaryValue> charged = rates.labourCalc(monday,
                monday.toLocalDateTime(new LocalTime(7, 0)), monday.toLocalDateTime(new LocalTime(17, 0)), null, null, "00:00", BigDecimal.ZERO, false);
        // compareTo ignores scale, so a charge of 360.00 equals 360 where equals would fail.
        assertEquals(0, new BigDecimal("360").compareTo(charged.get(LabourRateTableBean.LabourType.STANDARD_HOURS).getValue()));
    }

    /** Logs in as the engineer of job 1601, whose visit used a filter from the warehouse, and starts the pre-sign-off checks. */
    private static Activity warehouseChecks() throws Exception {
        // gevans is the engineer whose only listed job used for the checks is 1601.
        AppTestSupport.logIn("gevans", "1470");
        JobsList list = Robolectric.buildActivity(JobsList.class).setup().get();
        return Robolectric.buildActivity(PreSignOffValidatorActivity.class,
                new Intent(list, PreSignOffValidatorActivity.class).putExtra("job", job(list, 1601))).setup().get();
    }

    /** Logs in, enters the work report and off time, passes the pre-sign-off checks and signs. */
    static ActivityController<CustomerSignOff> signedOff() throws Exception {
        AppTestSupport.logIn("apatel", "5678");
        JobsList list = Robolectric.buildActivity(JobsList.class).setup().get();
        JobDisplayBean job = job(list, 1021);
        // The report and labour tabs, opened with the intents JobCompleteScreen gives them.
        JobReport report = Robolectric.buildActivity(JobReport.class, new Intent(list, JobReport.class).putExtra("job", job)).setup().get();
        ((EditText) report.findViewById(R.id.jobreport)).setText("Replaced the pump seal");
        // save marks the report changed and waits for its save handler, as leaving the tab would.
        save(report);
        JobLabour labour = Robolectric.buildActivity(JobLabour.class, new Intent(list, JobLabour.class).putExtra("job", job)).setup().get();
        ((DateTimeButton) labour.findViewById(R.id.offTime1)).setTimeText(DateUtility.getDisplayFormat(new LocalTime(9, 30)));
        // The labour tab is saved the same way, so the off time is stored before the checks read
        // it.
        save(labour);

        Activity check = Robolectric.buildActivity(PreSignOffValidatorActivity.class,
                new Intent(list, PreSignOffValidatorActivity.class).putExtra("job", job)).setup().get();
        // run returns the intent the checks start, normally the sign-off, or null if they stop at
        // a dialog.
        Intent next = run(check);
        return signed(next, "Mary Jones");
    }

    /** Opens the sign-off the pre-sign-off checks started and has the contact and the engineer sign. */
    static ActivityController<CustomerSignOff> signed(Intent next, String contact) {
        // A null intent here means the checks refused the visit, so the test stops with this
        // message.
        assertNotNull("pre-sign-off checks opened no sign-off", next);
        ActivityController<CustomerSignOff> signOff = Robolectric.buildActivity(CustomerSignOff.class, next).setup();
        CustomerSignOff screen = signOff.get();
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Signature");
        ((EditText) screen.findViewById(R.id.contact_edit)).setText(contact);
        // Idling lets the contact name's change settle before the signature pads are tapped.
        ShadowLooper.idleMainLooper();
        // Each field must be at least 48 dp tall, that is 48 × density pixels (48 px at density
        // 1.0), before it is tapped and signed.
        for (int id : new int[] {R.id.custSigView, R.id.engSigView}) {
            assertTrue("the signature field is too small to tap",
                    screen.findViewById(id).getHeight() >= 48 * screen.getResources().getDisplayMetrics().density);
            screen.findViewById(id).performClick();
            Intent capture = shadowOf(screen).getNextStartedActivity();
            Intent signature = drawn(capture);
            // Pausing around receiveResult follows the lifecycle in which a result reaches an
            // activity before it resumes.
            signOff.pause();
            shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, signature);
            signOff.resume();
        }
        return signOff;
    }

    /** Opens the signature pad, draws a stroke across it and accepts; returns what the pad sends back. */
    private static Intent drawn(Intent capture) {
        Signature pad = Robolectric.buildActivity(Signature.class, capture).setup().get();
        View surface = pad.findViewById(R.id.signatureSurface);
        // The stroke starts at (20, 20) and makes 30 moves, with x stepping by 5 up to 170 and y
        // cycling 30, 40, 20 as x % 3 runs 1, 2, 0. It ends at (180, 30), so the pad holds a
        // non-empty drawing.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int x = 1; x <= 30; x++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20 + 5 * x, 20 + 10 * (x % 3), 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 180, 30, 0));
        pad.findViewById(R.id.accept).performClick();
        // The result intent set by the accept button is what the sign-off receives as the
        // signature.
        return shadowOf(pad).getResultIntent();
    }

    private static JobDisplayBean job(JobsList list, int id) throws Exception {
        JobDisplayBean job = null;
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the looper so the list
        // can fill. Rows that are not JobDisplayBean, such as headers, are skipped. The method
        // returns null if the id never appears.
        for (int t = 0; t < 200 && job == null; t++) {
            ShadowLooper.idleMainLooper();
            ListAdapter a = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (a.getItem(i) instanceof JobDisplayBean && ((JobDisplayBean) a.getItem(i)).getJobID() == id) {
                    job = (JobDisplayBean) a.getItem(i);
                }
            }
            Thread.sleep(50);
        }
        return job;
    }

    static void save(TabAwareSessionStateActivity tab) throws Exception {
        // A one-element array lets the anonymous handler record the callback, since a captured
        // local variable must be effectively final.
        final boolean[] saved = new boolean[1];
        // Marking the form changed makes the save proceed as it would after an edit.
        tab.setFormChanged(true);
        // What beforeChangeTab does when the user leaves a changed tab.
        tab.performValidationAndSave(tab.getActivityMode(), new SaveCompletionHandler() {
            @Override
            public void saveOk(Intent i) {
                saved[0] = true;
            }
        });
        // Waits up to 100 passes, about 5 seconds of sleeps, for saveOk to be called.
        for (int t = 0; t < 100 && !saved[0]; t++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Fails the test if the save never reported success, so a validation failure cannot pass
        // unnoticed.
        assertEquals(true, saved[0]);
    }

    /** Runs the main looper (delayed posts too) and the tasks; returns the next screen the given one starts. */
    static Intent run(Activity screen) throws Exception {
        // Each pass advances the main looper by 300 ms so delayed posts run, then checks whether
        // the given screen started another. After 100 passes without one it returns null.
        for (int t = 0; t < 100; t++) {
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = screen == null ? null : shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
