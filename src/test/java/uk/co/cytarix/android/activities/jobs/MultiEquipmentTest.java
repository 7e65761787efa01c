/*
 * Runs one multi-equipment job through its equipment screens under Robolectric, then uses
 * JobTransactionsSync to push the saved changes to the back office and reads the rows it wrote.
 * equipment logs in, opens the job's expandable equipment list and taps an item, returning the
 * tabbed JobEquipment screen; tab switches that screen's tabs and returns the activity shown in
 * one. Robolectric does not pass results between the activities the tests build, so each screen's
 * result intent is handed to the screen that started it by hand, innermost first. Some tests
 * change the back office's rows before opening anything, so that the device loads the altered
 * data. signOff is package-visible, and it completes the visit and syncs it.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants.CalendarDatePicker;
import uk.co.cytarix.android.synchronization.JobTransactionsSync;
import uk.co.cytarix.android.tablebeans.jobs.EquipItemLookupTable;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.views.DateTimeButton;

/** Working on the equipment of job 1401, a multi-equipment job where the seeded engineer mrees is on site. */
@RunWith(RobolectricTestRunner.class)
public class MultiEquipmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // Called in setUp so that every test can build the tabbed screens that the helpers open.
        AppTestSupport.allowTabScreens();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in, opens the job's equipment tab and taps the given item (1 or 2), which opens its equipment screen. */
    private static JobEquipment equipment(int item) throws Exception {
        JobsList jobs = jobsList();
        // The job is the first row of the list, once jobsList has waited for it to fill.
        JobDisplayBean job = (JobDisplayBean) jobs.getOtherActivityListAdapter().getItem(0);
        JobEquipmentList list = Robolectric.buildActivity(JobEquipmentList.class,
                new Intent(jobs, JobEquipmentList.class).putExtra("job", job)).setup().get();
        ExpandableListView view = list.findViewById(android.R.id.list);
        // Group 0 holds two items; in the flat view list, child 0 is the group header, so items 1
        // and 2 are the children that item indexes.
        assertEquals(2, view.getExpandableListAdapter().getChildrenCount(0));
        view.expandGroup(0);
        AppTestSupport.idle(1);
        view.performItemClick(view.getChildAt(item), item, 0);
        // The equipment screen is built from the intent that the list's click started.
        return Robolectric.buildActivity(JobEquipment.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Shows the item screen's tab and returns the activity it holds. */
    private static Activity tab(JobEquipment equipment, String tag) throws Exception {
        ((TabHost) equipment.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        AppTestSupport.idle(10);
        // Each tab's tag is also the id of its activity in the screen's LocalActivityManager.
        return equipment.getLocalActivityManager().getActivity(tag);
    }

    @Test
    public void serviceDetailsAreSavedAndTheEquipmentMarkedDone() throws Exception {
        JobEquipment equipment = equipment(1);
        EquipmentDefinition definition = (EquipmentDefinition) tab(equipment, "Equip");

        // Service types: the annual service's next due date is moved on the date picker.
        definition.showServiceTypes(null);
        // showServiceTypes starts the service list, which is built here from that intent; tapping
        // its first row starts the editor.
        Intent listIntent = shadowOf(definition).getNextStartedActivity();
        ServiceLastDoneList services = Robolectric.buildActivity(ServiceLastDoneList.class, listIntent).setup().get();
        ListView rows = services.findViewById(android.R.id.list);
        shadowOf(rows).performItemClick(0);
        Intent editIntent = shadowOf(services).getNextStartedActivity();
        EditSvcTypeDetails edit = Robolectric.buildActivity(EditSvcTypeDetails.class, editIntent).setup().get();
        // Editing the next-due field starts the calendar picker, whose result carries the date in
        // DateUtility's internal format.
        edit.editDate(edit.findViewById(R.id.nextDue));
        Intent picker = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME, DateUtility.getInternalDate(new LocalDateTime(2031, 3, 1, 0, 0))));
        // The results are then handed back up the chain: from the editor to the service list, and
        // from the list to the definition tab.
        edit.doOK(null);
        shadowOf(services).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        services.findViewById(uk.co.cytarix.android.R.id.OKButton).performClick();
        shadowOf(definition).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(services).getResultIntent());

        // Back saves the equipment; the item is still outstanding, so the screen asks to mark it done.
        definition.onBackPressed();
        // Going back saves the equipment; the dialog that follows asks to mark the item done, and
        // its positive button says yes.
        AppTestSupport.idle(20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(20);
        // Sends the queued transactions to the server so that the asserted rows exist.
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();

        // EquipmentUpdate carried the service details, JobEquipDone the item's status.
        assertEquals("2031-03-01 00:00:00.000", BackOfficeServer.row("EquipSvcTypes", "EquipID", 403).get("NextDue"));
        // The status is read through Number so that the check holds whatever boxed type the row
        // stores; the expected value is 700.
        assertEquals(700L, ((Number) BackOfficeServer.row("JobEquip", "JobID", 1401, "EquipItemID", 1411).get("Status")).longValue());
        assertTrue(equipment.isFinishing());
    }

    /**
     * Job 1401 as a planned service, charged per item: item 1411's boiler also takes the gas safety inspection (listed
     * at 85), and choosing it on the Report tab charges the price list's special service price of 50; going back to
     * the annual service charges the list's entry for it.
     */
    @Test
    public void serviceTypeChangeIsChargedFromThePriceList() throws Exception {
        // The row is copied into a new map and given service type 5, so equipment 403 gains a
        // second service type while the original row stays unchanged.
        Map<String, Object> svc = new LinkedHashMap<>(BackOfficeServer.row("EquipSvcTypes", "EquipID", 403));
        svc.put("SvcTypeID", 5);
        BackOfficeServer.rows("EquipSvcTypes").add(svc);
        // Model 301 likewise gains a price row for service type 5.
        Map<String, Object> price = new LinkedHashMap<>(BackOfficeServer.row("MakeModelSvcTypes", "MakeModelID", 301));
        price.put("SvcTypeID", 5);
        BackOfficeServer.rows("MakeModelSvcTypes").add(price);
        // ValueService of 50 is the special service price that selecting the second service type
        // charges.
        BackOfficeServer.row("PriceLists", "PriceListID", 1).put("ValueService", 50.0);
        // Sets job type 4, the value that the test's own comment names as a planned service.
        BackOfficeServer.row("Jobs", "JobID", 1401).put("JobTypeID", 4);
        Map<String, Object> entry = new LinkedHashMap<>();
        // Adds a price list entry for equipment category 1 and service type 1, with calculation
        // type 2 and a percentage of 0.25; the second check below works out to 85 less 25%, which
        // is 63.75.
        for (Object[] c : new Object[][] { { "PriceListID", 1 }, { "PriceListItemID", 1 }, { "EquipCatID", 1 }, { "EquipTypeID", null },
                { "EquipSubTypeID", null }, { "SvcTypeID", 1 }, { "PriceCalcTypeID", 2 }, { "Value", 0.0 }, { "Percentage", 0.25 } }) {
            entry.put((String) c[0], c[1]);
        }
        BackOfficeServer.rows("PriceListService").add(entry);
        // Item 1 opens equipment item 1411, whose Report tab holds the service type spinner.
        EquipmentDetail detail = (EquipmentDetail) tab(equipment(1), "Report");
        ((Spinner) detail.findViewById(R.id.servicetypespinner)).setSelection(1);
        // Selection 1 is the added service type, and selection 0 below returns to the annual
        // service.
        AppTestSupport.idle(20);
        // stripTrailingZeros then toPlainString turns 50.00 into "50" rather than 5E+1.
        assertEquals("50", flatCharge(1411).stripTrailingZeros().toPlainString());

        // The list's entry for heating equipment's annual service takes 25% off its price of 85.
        ((Spinner) detail.findViewById(R.id.servicetypespinner)).setSelection(0);
        AppTestSupport.idle(20);
        assertEquals("63.75", flatCharge(1411).stripTrailingZeros().toPlainString());
    }

    /** The charge stored on the device for the job's item. */
    private static BigDecimal flatCharge(int equipItemId) {
        // Maps the back office item id to the device's lookup id, then reads the charge stored for
        // that item.
        return JobEquipTableBean.getInstance(EquipItemLookupTable.getLookupId(ApplicationContext.getContext().getDBManager().getDB(), equipItemId))
                .getFlatCharge();
    }

    /** Going back from the equipment's manuals screen returns no result; the equipment screen stays open. */
    @Test
    public void manualsLeftWithBackKeepTheEquipmentScreen() throws Exception {
        JobEquipment equipment = equipment(1);
        EquipmentDefinition definition = (EquipmentDefinition) tab(equipment, "Equip");
        definition.showManuals(null);
        // The manuals screen's result comes back as RESULT_CANCELED with no intent, and the
        // definition tab must not finish because of it.
        shadowOf(definition).receiveResult(AppTestSupport.started(definition), Activity.RESULT_CANCELED, null);
        assertFalse(definition.isFinishing());
    }

    /** The job detail screen's equipment menu shows the back office's history of the item's equipment. */
    @Test
    public void equipmentHistoryIsShown() throws Exception {
        JobsList jobs = jobsList();
        JobDetailScreen detail = Robolectric.buildActivity(JobDetailScreen.class,
                new Intent(jobs, JobDetailScreen.class).putExtra("job", (JobDisplayBean) jobs.getOtherActivityListAdapter().getItem(0))).setup().get();
        detail.getTabHost().setCurrentTabByTag("Equip");
        AppTestSupport.idle(20);
        ExpandableListView items = detail.findViewById(android.R.id.list);
        items.expandGroup(0);
        AppTestSupport.idle(1);
        // Child 1 is the first item, since child 0 is the group header; a long press opens the
        // item's menu, where entry 1 shows the history.
        items.getChildAt(1).performLongClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        EquipHistory history = (EquipHistory) AppTestSupport.follow(detail);
        String text = ((TextView) history.findViewById(R.id.textview)).getText().toString();
        // The text is passed as the failure message so that a mismatch shows what was actually
        // displayed.
        assertTrue(text, text.startsWith("Installed by Northfield Facilities.") && text.contains("Job 1401/1 Service  Megan Rees"));
    }

    /** Item 1412's attribute edited on its Equip tab; the retired unit marked Not Done with a reason; both reach the back office. */
    @Test
    public void retiredEquipmentIsNotDoneAndItsAttributesAreKept() throws Exception {
        // Item 2 opens equipment item 1412.
        JobEquipment equipment = equipment(2);
        EquipmentDefinition definition = (EquipmentDefinition) tab(equipment, "Equip");
        definition.attributeList(null);
        EquipAttributesList attributes = (EquipAttributesList) AppTestSupport.follow(definition);
        AppTestSupport.idle(20);
        ListView rows = attributes.getListView();
        // The second attribute row opens the attribute editor.
        shadowOf(rows).performItemClick(1);
        Intent editIntent = shadowOf(attributes).getNextStartedActivity();
        EquipAttributeEditControl edit = Robolectric.buildActivity(EquipAttributeEditControl.class, editIntent).setup().get();
        // On setup the editor starts a text entry screen at once, with the current value in
        // TextValue.
        Intent text = shadowOf(edit).getNextStartedActivity();
        assertEquals("Wall bracket", text.getStringExtra("TextValue"));
        shadowOf(edit).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("TextValue", "Ceiling cassette"));
        // The editor's result is passed to the attribute list, and the list's second row must then
        // show the new text.
        shadowOf(attributes).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        AppTestSupport.idle(20);
        assertEquals("Ceiling cassette", ((TextView) rows.getChildAt(1).findViewById(R.id.attribValue)).getText().toString());

        // Retired on the Report tab, the unit can only be Not Done; the reason is asked for on leaving.
        EquipmentDetail detail = (EquipmentDetail) tab(equipment, "Report");
        // Marking the unit retired on the Report tab leaves Not Done as the only status, which the
        // dialog below offers.
        detail.findViewById(R.id.retire).performClick();
        detail.onBackPressed();
        AppTestSupport.idle(20);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Change the status to Not Done?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(20);
        // The reason entry is started by the JobEquipment host rather than by the tab's activity;
        // the cast picks the Activity overload of shadowOf.
        Intent reason = shadowOf((Activity) equipment).getNextStartedActivity();
        assertEquals("Equipment retired", reason.getStringExtra("TextValue"));
        // The reason entry opens pre-filled with "Equipment retired", and the test replaces it
        // with its own reason.
        shadowOf((Activity) equipment).receiveResult(reason, Activity.RESULT_OK, new Intent().putExtra("TextValue", "Unit removed by the customer"));
        AppTestSupport.idle(10);
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();
        Map<String, Object> item = BackOfficeServer.row("JobEquip", "JobID", 1401, "EquipItemID", 1412);
        // After the sync, the item's row holds status 600 and the typed reason.
        assertEquals(600L, ((Number) item.get("Status")).longValue());
        assertEquals("Unit removed by the customer", item.get("ReasonNotDone"));
        assertTrue(equipment.isFinishing());

        // The visit's completion carries the item's attributes.
        signOff();
        assertEquals("Ceiling cassette", BackOfficeServer.row("EquipAttributes", "EquipID", 404, "AttributeID", 1).get("Text"));
    }

    /** Signs off the visit of the list's first job, with the customer not present, and sends its completion. */
    static void signOff() throws Exception {
        // No login happens here, so the session from the calling test's earlier login is used.
        JobsList jobs = Robolectric.buildActivity(JobsList.class).setup().get();
        AppTestSupport.idle(20);
        JobDisplayBean job = (JobDisplayBean) jobs.getOtherActivityListAdapter().getItem(0);
        JobLabour labour = Robolectric.buildActivity(JobLabour.class, new Intent(jobs, JobLabour.class).putExtra("job", job)).setup().get();
        ((DateTimeButton) labour.findViewById(R.id.offTime1)).setTimeText(DateUtility.getDisplayFormat(new LocalTime(9, 30)));
        JobCompleteTest.save(labour);
        ActivityController<CustomerSignOff> signOff = Robolectric.buildActivity(CustomerSignOff.class,
                new Intent(jobs, CustomerSignOff.class).putExtra("job", job)).setup();
        CustomerSignOff screen = signOff.get();
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Signature");
        // The customer is marked not present, so only the engineer's signature is captured.
        screen.findViewById(R.id.custnotpresent).performClick();
        screen.findViewById(R.id.engSigView).performClick();
        Intent capture = shadowOf((Activity) screen).getNextStartedActivity();
        // Pausing before the result and resuming after it copies the capture screen covering the
        // sign-off, as on a device.
        signOff.pause();
        // The signature is a blank 40×20 ARGB bitmap, converted to bytes.
        shadowOf((Activity) screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("signature",
                LangUtils.getBitmapAsByteArray(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))));
        signOff.resume();
        // Completing starts the completion work, which JobCompleteTest.run carries out, and the
        // sync then sends it.
        screen.findViewById(R.id.completeButton).performClick();
        JobCompleteTest.run(null);
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();
    }

    private static JobsList jobsList() throws Exception {
        AppTestSupport.logIn("mrees", "1357");
        JobsList jobs = Robolectric.buildActivity(JobsList.class).setup().get();
        // Idles one round at a time, for at most 100 rounds, until the list holds a row; if none
        // ever appears, the empty list is returned.
        for (int i = 0; i < 100 && jobs.getOtherActivityListAdapter().getCount() == 0; i++) {
            AppTestSupport.idle(1);
        }
        return jobs;
    }
}
