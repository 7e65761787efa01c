/*
 * Tests the on-site screens of a job: labour times, parts, the work report, further parts and
 * miscellaneous items, serial numbers and meter readings. Most tests log in as the engineer of job
 * 1005 and pass the job to each screen through jobFromList. Screens are built with Robolectric and
 * results returned with receiveResult. Parts taken for job 1301 go through the stock search and
 * are sent with MultiEquipmentTest.signOff. Screens save in the background, so the helpers run the
 * main looper with short sleeps, up to 100 times, until a screen finishes or data appears. Local
 * saves are checked through the table beans and server copies through BackOfficeServer.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.parts.FurtherPartsList;
import uk.co.cytarix.android.activities.jobs.parts.JobPart;
import uk.co.cytarix.android.activities.jobs.parts.SessionPartsList;
import uk.co.cytarix.android.activities.stock.search.StockList;
import uk.co.cytarix.android.activities.stock.search.StockSearch;
import uk.co.cytarix.android.tablebeans.jobs.FurtherPartsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.views.DateTimeButton;
import uk.co.cytarix.android.wheels.MultiDigitWheel;

/** Working on job 1005, where the seeded engineer lwong has arrived on site (and on job 1301, where mfox has). */
@RunWith(RobolectricTestRunner.class)
public class WorkOnJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in and takes the job from the jobs list, as its menu passes it to the job's screens. */
    static Intent jobFromList(Class<?> screen) throws Exception {
        // jobFromList logs in every time it is called.
        AppTestSupport.logIn("lwong", "2468");
        JobsList list = Robolectric.buildActivity(JobsList.class).setup().get();
        // Waits up to about five seconds, 100 passes of 50 ms, for the list to load; the sleep
        // lets background work run between looper passes.
        for (int i = 0; i < 100 && list.getOtherActivityListAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        JobDisplayBean job = (JobDisplayBean) list.getOtherActivityListAdapter().getItem(0);
        // The application context is used because no activity starts the screen; the caller builds
        // the screen from the returned intent.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("job", job);
    }

    /** Sets the first time off as the time dialog would, then leaves the screen, which saves. */
    private static JobLabour labourWithTimeOff(String time) throws Exception {
        JobLabour labour = Robolectric.buildActivity(JobLabour.class, jobFromList(JobLabour.class)).setup().get();
        DateTimeButton off = labour.findViewById(R.id.offTime1);
        off.setDateText(LocalDate.now().toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
        off.setTimeText(time);
        // Marks the form as changed, so leaving it goes through the save that the doc comment
        // describes.
        labour.setFormChanged(true);
        labour.onBackPressed();
        // Stops as soon as the screen finishes, when no alert has been shown, or when the latest
        // alert is no longer showing. An error alert that stays up keeps the loop running for all
        // 100 passes.
        for (int i = 0; i < 100 && !labour.isFinishing() && !ShadowAlertDialog.getShownDialogs().isEmpty()
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return labour;
    }

    private static SessionInfoTableBean savedVisit() {
        return SessionsTableBean.getInstance(1005, 1).getSessionInfo();
    }

    /** Runs the screen's work until it finishes. */
    private static void untilFinished(Activity screen) throws Exception {
        // Up to 100 passes of 50 ms each.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void labourPartAndReportAreSavedForTheVisit() throws Exception {
        JobLabour labour = labourWithTimeOff("12:30");
        assertTrue(labour.isFinishing());
        // The time off is saved as entered, and the time on stays at 08:00.
        assertEquals(new LocalTime(12, 30), savedVisit().getTimeOff1().toLocalTime());
        assertEquals(new LocalTime(8, 0), savedVisit().getTimeOn1().toLocalTime());

        // Parts tab: add a part; the stock search hands back the van's air filter.
        Intent job = labour.getIntent();
        ActivityController<SessionPartsList> listController = Robolectric.buildActivity(SessionPartsList.class,
                new Intent(job).setClass(labour, SessionPartsList.class));
        // The parts list is a tab of the completion screen, so a JobCompleteScreen parent is set
        // before setup runs.
        shadowOf(listController.get()).setParent(Robolectric.buildActivity(JobCompleteScreen.class, job).get());
        SessionPartsList parts = listController.setup().get();
        parts.addPart(null);
        Intent search = shadowOf(parts).getNextStartedActivity();
        shadowOf(parts).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED", StockHeadersTableBean.getInstance(701)));
        Intent partIntent = shadowOf(parts).getNextStartedActivity();
        // The part screen is built from the intent the list started after the search result came
        // back.
        JobPart part = Robolectric.buildActivity(JobPart.class, partIntent).setup().get();
        part.findViewById(R.id.OKButton).performClick();
        untilFinished(part);
        shadowOf(parts).receiveResult(partIntent, Activity.RESULT_OK, shadowOf(part).getResultIntent());
        ListView partList = parts.findViewById(android.R.id.list);
        // The added part is the list's only row.
        assertEquals(1, partList.getAdapter().getCount());

        // Report tab: the work report is kept with the visit.
        JobReport report = Robolectric.buildActivity(JobReport.class, new Intent(job).setClass(labour, JobReport.class)).setup().get();
        ((EditText) report.findViewById(R.id.jobreport)).setText("Boiler serviced");
        report.setFormChanged(true);
        report.onBackPressed();
        untilFinished(report);
        // The work report is stored with visit 1 of job 1005.
        assertEquals("Boiler serviced", savedVisit().getWorkReport());
    }

    /** mfox finds the air filter in the stores, which hold it in the warehouse and two vans, and takes it from the warehouse. */
    @Test
    public void partFromTheWarehouseIsAddedToTheVisitAndReachesTheServer() throws Exception {
        SessionPartsList parts = AppTestSupport.partsTab(AppTestSupport.logIn("mfox", "1357"));
        JobPart part = partFromTheStores(parts, R.id.descr, "air filt");
        // The warehouse is chosen in the main store list instead of the engineer's van.
        select(part.findViewById(R.id.mainstore), "Main warehouse");
        part.findViewById(R.id.OKButton).performClick();
        untilFinished(part);
        shadowOf(parts).receiveResult(part.getIntent(), Activity.RESULT_OK, shadowOf(part).getResultIntent());
        // Listed with the split unit from her van that the visit already had.
        assertEquals(2, ((ListView) parts.findViewById(android.R.id.list)).getAdapter().getCount());

        // The visit's completion carries its parts to the server.
        MultiEquipmentTest.signOff();
        // The chosen store reaches the server as the StoreID of the job's FLT-100 row.
        assertEquals("10", BackOfficeServer.read("Parts", "StoreID", "JobID", 1301, "PartNo", "FLT-100"));
    }

    /** mfox takes a serial-numbered thermocouple from John Smith's van for the visit, not for an item of equipment. */
    @Test
    public void serialOfAPartFromAnotherVanReachesTheServer() throws Exception {
        SessionPartsList parts = AppTestSupport.partsTab(AppTestSupport.logIn("mfox", "1357"));
        JobPart part = partFromTheStores(parts, R.id.partno, "TC");
        // Choosing the other engineers' vans entry fills the second store list with those vans.
        select(part.findViewById(R.id.mainstore), part.getString(R.string.otherEngineersVans));
        select(part.findViewById(R.id.mobilestore), "Van - John Smith");
        part.findViewById(R.id.serialNos).performClick();
        JobPartSerialNumbers serials = (JobPartSerialNumbers) AppTestSupport.follow(part);
        shadowOf((ListView) serials.findViewById(android.R.id.list)).performItemClick(1); // TC22-0002
        serials.doCommit(null);
        // The ticked serial is handed back to the part screen as its result.
        shadowOf(part).receiveResult(serials.getIntent(), Activity.RESULT_OK, shadowOf(serials).getResultIntent());
        part.findViewById(R.id.OKButton).performClick();
        untilFinished(part);
        shadowOf(parts).receiveResult(part.getIntent(), Activity.RESULT_OK, shadowOf(part).getResultIntent());

        MultiEquipmentTest.signOff();
        assertEquals("TC22-0002", BackOfficeServer.read("SerialNos", "SerialNo", "JobID", 1301));
    }

    /** Adds a part on the parts tab: searches the stores, not the van, on one field and opens the first part found. */
    private static JobPart partFromTheStores(SessionPartsList parts, int field, String text) throws Exception {
        // The parts list is a tab, so the stock search and the part screen are started by its
        // parent and read from the parent's shadow.
        Activity tabs = parts.getParent();
        parts.addPart(null);
        Intent searchIntent = shadowOf(tabs).getNextStartedActivity();
        StockSearch search = Robolectric.buildActivity(StockSearch.class, searchIntent).setup().get();
        ((TextView) search.findViewById(field)).setText(text);
        ((CheckBox) search.findViewById(R.id.vanstock)).setChecked(false);
        search.search(null);
        StockList found = (StockList) AppTestSupport.follow(search);
        shadowOf(found.getListView()).performItemClick(0);
        // Results pass back in the reverse order the screens were opened: stock list to search,
        // then search to parts list, which then has the parent open JobPart.
        shadowOf(search).receiveResult(found.getIntent(), Activity.RESULT_OK, shadowOf(found).getResultIntent());
        shadowOf(parts).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        JobPart part = Robolectric.buildActivity(JobPart.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        // Idling lets the part screen load its store lists before select reads them.
        AppTestSupport.idle(4);
        return part;
    }

    /** Picks the named store in a store list of the part screen. */
    private static void select(Spinner stores, String name) throws Exception {
        for (int i = 0; i < stores.getCount(); i++) {
            // Matches stores by name. If several share the name, the last one is selected; if none
            // matches, the selection stays as it was.
            if (name.equals(((StoresTableBean) stores.getItemAtPosition(i)).getStore())) {
                stores.setSelection(i);
            }
        }
        // Idling lets the selection listener run before the next step.
        AppTestSupport.idle(2);
    }

    @Test
    public void furtherMiscIsRecordedFromTheReport() throws Exception {
        JobReport report = Robolectric.buildActivity(JobReport.class, jobFromList(JobReport.class)).setup().get();
        report.showMisc(null);
        ActivityController<FurtherMiscList> furtherScreen = Robolectric.buildActivity(FurtherMiscList.class,
                shadowOf(report).getNextStartedActivity()).setup();
        FurtherMiscList further = furtherScreen.get();
        further.doAddMisc(null);
        // The list is paused before the item screen opens and resumed after its result arrives;
        // the count is read after the resume.
        furtherScreen.pause();
        Intent addMisc = shadowOf(further).getNextStartedActivity();
        JobMisc misc = Robolectric.buildActivity(JobMisc.class, addMisc).setup().get();
        ((EditText) misc.findViewById(R.id.description)).setText("Scaffold tower for flue");
        misc.findViewById(R.id.OKButton).performClick();
        untilFinished(misc);
        shadowOf(further).receiveResult(addMisc, Activity.RESULT_OK, shadowOf(misc).getResultIntent());
        furtherScreen.resume();
        ListView list = further.findViewById(R.id.misclist);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void furtherPartIsRecordedFromTheReport() throws Exception {
        JobReport report = Robolectric.buildActivity(JobReport.class, jobFromList(JobReport.class)).setup().get();
        report.showParts(null);
        FurtherPartsList further = (FurtherPartsList) AppTestSupport.follow(report);
        further.addPart(null);
        shadowOf(further).receiveResult(shadowOf(further).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SELECTED", StockHeadersTableBean.getInstance(701)));
        JobPart part = (JobPart) AppTestSupport.follow(further);
        part.findViewById(R.id.OKButton).performClick();
        untilFinished(part);
        // The saved further part is the first one for visit 1 of job 1005.
        assertEquals("FLT-100", FurtherPartsTableBean.getFurtherParts(1005, 1, -1).get(0).getPartNo());

        // The same part again is refused.
        further.addPart(null);
        shadowOf(further).receiveResult(shadowOf(further).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SELECTED", StockHeadersTableBean.getInstance(701)));
        JobPart again = (JobPart) AppTestSupport.follow(further);
        // Saving the same part again shows message 1 of jobPartMessages, and only one further part
        // stays stored.
        again.findViewById(R.id.OKButton).performClick();
        assertTrue(shownMessages().contains(message(R.array.jobPartMessages, 1)));
        assertEquals(1, FurtherPartsTableBean.getFurtherParts(1005, 1, -1).size());
    }

    /** The messages of the dialogs shown so far. */
    private static List<String> shownMessages() {
        List<String> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            // A dialog without the standard message view adds null, so the list keeps one entry
            // per dialog shown.
            shown.add(message == null ? null : message.getText().toString());
        }
        return shown;
    }

    private static String message(int array, int index) {
        // Reads the text from the app's string array, so the checks follow the resources' wording.
        return RuntimeEnvironment.getApplication().getResources().getStringArray(array)[index];
    }

    @Test
    public void timeOffBeforeTimeOnIsRefused() throws Exception {
        // 07:15 is before the 08:00 time on, so error 0 of jobLabourErrors is shown, nothing is
        // saved and the screen stays open.
        JobLabour labour = labourWithTimeOff("07:15");
        assertTrue(shownMessages().contains(message(R.array.jobLabourErrors, 0)));
        assertNull(savedVisit().getTimeOff1());
        assertFalse(labour.isFinishing());
    }

    @Test
    public void serialNumberedPartIsSavedOnlyWithItsSerialNumbers() throws Exception {
        // Opens JobPart directly in ADD_PART mode for stock header 702, without going through the
        // parts list.
        Intent add = jobFromList(JobPart.class).putExtra("PM", JobPart.JobPartMode.ADD_PART)
                .putExtra("SELECTED", StockHeadersTableBean.getInstance(702));
        JobPart part = Robolectric.buildActivity(JobPart.class, add).setup().get();
        part.findViewById(R.id.OKButton).performClick();
        // Saving without serial numbers is refused with message 7, and the screen stays open.
        assertTrue(shownMessages().contains(message(R.array.jobPartMessages, 7)));
        assertFalse(part.isFinishing());

        // The serial numbers button offers the van's serials for the part; one is ticked.
        part.findViewById(R.id.serialNos).performClick();
        JobPartSerialNumbers serials = (JobPartSerialNumbers) AppTestSupport.follow(part);
        ListView serialList = serials.findViewById(android.R.id.list);
        // Row 0 is the van's first serial for the part, TC22-0001.
        shadowOf(serialList).performItemClick(0);
        serials.doCommit(null);
        shadowOf(part).receiveResult(serials.getIntent(), Activity.RESULT_OK, shadowOf(serials).getResultIntent());
        part.findViewById(R.id.OKButton).performClick();
        untilFinished(part);
        // The part's id comes from the result intent, with 0 if the extra is missing.
        int partId = shadowOf(part).getResultIntent().getIntExtra("PartID", 0);
        assertEquals("TC22-0001", SerialNosTableBean.getAssignedSerialNumbers(-1, partId).get(0).getSerialNo());
    }

    /** Opens the job's equipment tab and enters a reading of the primary meter on its wheel. */
    private static JobOther readMeter(long reading) throws Exception {
        JobOther equipment = Robolectric.buildActivity(JobOther.class, jobFromList(JobOther.class)).setup().get();
        // Tapping the meter field opens a MultiDigitWheel dialog.
        equipment.findViewById(R.id.meter).performClick();
        MultiDigitWheel wheel = (MultiDigitWheel) ShadowDialog.getLatestDialog();
        // The value is set on the wheel as if it had been dialled, then confirmed with the wheel's
        // OK button.
        wheel.setCurrentValue(reading);
        wheel.findViewById(R.id.okButton).performClick();
        return equipment;
    }

    @Test
    public void meterIsReadAndManualsAreListedForTheEquipment() throws Exception {
        JobOther equipment = readMeter(1600);
        // 1600 is above the last reading of 1520, so it is saved without a question.
        assertEquals(Integer.valueOf(1600), SessionMetersTableBean.getPrimaryMeter(1005, 1).getMeter());

        ActivityController<ManualsManager> manager = manuals(equipment);
        assertEquals(2, ((ListView) manager.get().findViewById(R.id.manualslist)).getAdapter().getCount());
        manager.pause(); // leaves the screen, which stops it listening for document lists
    }

    /** Opens the equipment's manuals screen and waits for its documents and manuals to be listed. */
    static ActivityController<ManualsManager> manuals(JobOther equipment) throws Exception {
        equipment.showManuals(null);
        // started returns the intent that showManuals started; the manuals screen is built from
        // it.
        ActivityController<ManualsManager> manager = Robolectric.buildActivity(ManualsManager.class, AppTestSupport.started(equipment)).setup();
        ListView list = manager.get().findViewById(R.id.manualslist);
        // Polls until two rows are listed or 100 passes have gone by.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return manager;
    }

    @Test
    public void meterReadingBelowTheLastOneNeedsConfirming() throws Exception {
        JobOther equipment = readMeter(1500);
        TextView asked = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // 1500 is below the last reading of 1520, so the question is formatted with both numbers,
        // and nothing is saved until it is confirmed.
        assertEquals(equipment.getString(R.string.lowerMeterReading, 1500, 1520), asked.getText().toString());
        assertNull(SessionMetersTableBean.getPrimaryMeter(1005, 1).getMeter());

        // Refused, then a second lower reading is confirmed: that one is saved.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        equipment.findViewById(R.id.meter).performClick();
        MultiDigitWheel wheel = (MultiDigitWheel) ShadowDialog.getLatestDialog();
        wheel.setCurrentValue(1511L);
        wheel.findViewById(R.id.okButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(1511), SessionMetersTableBean.getPrimaryMeter(1005, 1).getMeter());
    }
}
