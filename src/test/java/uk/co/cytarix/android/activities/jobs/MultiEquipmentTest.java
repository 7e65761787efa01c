package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants.CalendarDatePicker;
import uk.co.cytarix.android.synchronization.JobTransactionsSync;
import uk.co.cytarix.android.utilclasses.DateUtility;

/** Working on the equipment of job 1401, a multi-equipment job where the seeded engineer mrees is on site. */
@RunWith(RobolectricTestRunner.class)
public class MultiEquipmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.allowTabScreens();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in, opens the job's equipment tab and taps the first item, which opens its equipment screen. */
    private static JobEquipment firstEquipment() throws Exception {
        AppTestSupport.logIn("mrees", "1357");
        JobsList jobs = Robolectric.buildActivity(JobsList.class).setup().get();
        for (int i = 0; i < 100 && jobs.getOtherActivityListAdapter().getCount() == 0; i++) {
            AppTestSupport.idle(1);
        }
        JobDisplayBean job = (JobDisplayBean) jobs.getOtherActivityListAdapter().getItem(0);
        JobEquipmentList list = Robolectric.buildActivity(JobEquipmentList.class,
                new Intent(jobs, JobEquipmentList.class).putExtra("job", job)).setup().get();
        ExpandableListView view = list.findViewById(android.R.id.list);
        assertEquals(2, view.getExpandableListAdapter().getChildrenCount(0));
        view.expandGroup(0);
        AppTestSupport.idle(1);
        view.performItemClick(view.getChildAt(1), 1, 0);
        return Robolectric.buildActivity(JobEquipment.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void serviceDetailsAreSavedAndTheEquipmentMarkedDone() throws Exception {
        JobEquipment equipment = firstEquipment();
        ((TabHost) equipment.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Equip");
        AppTestSupport.idle(10);
        EquipmentDefinition definition = (EquipmentDefinition) equipment.getLocalActivityManager().getActivity("Equip");

        // Service types: the annual service's next due date is moved on the date picker.
        definition.showServiceTypes(null);
        Intent listIntent = shadowOf(definition).getNextStartedActivity();
        ServiceLastDoneList services = Robolectric.buildActivity(ServiceLastDoneList.class, listIntent).setup().get();
        ListView rows = services.findViewById(android.R.id.list);
        shadowOf(rows).performItemClick(0);
        Intent editIntent = shadowOf(services).getNextStartedActivity();
        EditSvcTypeDetails edit = Robolectric.buildActivity(EditSvcTypeDetails.class, editIntent).setup().get();
        edit.editDate(edit.findViewById(uk.co.cytarix.android.R.id.nextDue));
        Intent picker = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME, DateUtility.getInternalDate(new LocalDateTime(2031, 3, 1, 0, 0))));
        edit.doOK(null);
        shadowOf(services).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        services.findViewById(uk.co.cytarix.android.R.id.OKButton).performClick();
        shadowOf(definition).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(services).getResultIntent());

        // Back saves the equipment; the item is still outstanding, so the screen asks to mark it done.
        definition.onBackPressed();
        AppTestSupport.idle(20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(20);
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();

        // EquipmentUpdate carried the service details, JobEquipDone the item's status.
        assertEquals("2031-03-01 00:00:00.000", BackOfficeServer.row("EquipSvcTypes", "EquipID", 403).get("NextDue"));
        assertEquals(700L, ((Number) BackOfficeServer.row("JobEquip", "JobID", 1401, "EquipItemID", 1411).get("Status")).longValue());
        assertTrue(equipment.isFinishing());
    }
}
