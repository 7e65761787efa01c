package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import welvatro.connection.Connection_Bluetooth;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.adapters.InspectionsListRow;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.synchronization.JobTransactionsSync;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

/** Job 1501: rjones, on site, does the gas safety check the back office set for the boiler's service type. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in and returns the engineer's only job from the jobs list. */
    private static JobDisplayBean onlyJob(String user) throws Exception {
        AppTestSupport.logIn(user, "1357");
        JobsList list = Robolectric.buildActivity(JobsList.class).setup().get();
        for (int i = 0; i < 100 && list.getOtherActivityListAdapter().getCount() == 0; i++) {
            AppTestSupport.idle(1);
        }
        return (JobDisplayBean) list.getOtherActivityListAdapter().getItem(0);
    }

    /** Logs in and opens the job's inspection from the report tab's Inspections button. */
    private static Inspection openInspection() throws Exception {
        JobReport report = Robolectric.buildActivity(JobReport.class,
                new Intent(RuntimeEnvironment.getApplication(), JobReport.class).putExtra("job", onlyJob("rjones"))).setup().get();
        report.showInspections(null);
        return chosenInspection(report);
    }

    /** Picks the first inspection in the chooser the given screen shows and opens it. */
    private static Inspection chosenInspection(Activity screen) throws Exception {
        AppTestSupport.idle(20);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertNotNull(open);
        Inspection inspection = Robolectric.buildActivity(Inspection.class, open).setup().get();
        AppTestSupport.idle(20);
        return inspection;
    }

    /** Answers the question in the given row of the inspection list with the code at the given place in its choices. */
    private static void answer(Inspection inspection, int row, int choice) throws Exception {
        ListView questions = inspection.findViewById(R.id.inspectionList);
        shadowOf(questions).performItemClick(row);
        AlertDialog codes = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(codes.getListView()).performItemClick(choice);
        AppTestSupport.idle(2);
    }

    /** Opens the confirm tab and presses one of its buttons. */
    private static void confirm(Inspection inspection, int button) throws Exception {
        ((TabHost) inspection.findViewById(android.R.id.tabhost)).setCurrentTabByTag(inspection.getString(R.string.confirm));
        inspection.findViewById(button).performClick();
        AppTestSupport.idle(20);
    }

    /** Does the inspection, every answer a pass, then passes the pre-sign-off checks and signs as JobCompleteTest does. */
    private static ActivityController<CustomerSignOff> inspectedAndSignedOff() throws Exception {
        Inspection inspection = openInspection();
        passAll(inspection);
        return signedOff(inspection.getIntent(), false);
    }

    /** Answers both questions with a pass and completes the inspection. */
    private static void passAll(Inspection inspection) throws Exception {
        ListView questions = inspection.findViewById(R.id.inspectionList);
        assertEquals(3, questions.getAdapter().getCount()); // the category and its two questions
        answer(inspection, 1, 1); // the choices are Fail, Pass
        answer(inspection, 2, 1);
        confirm(inspection, R.id.completeButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(40);
        assertTrue(inspection.isFinishing());
    }

    /** Passes the pre-sign-off checks for the job the intent carries, accepting their warning if warned, and signs. */
    private static ActivityController<CustomerSignOff> signedOff(Intent job, boolean warned) throws Exception {
        Activity check = Robolectric.buildActivity(PreSignOffValidatorActivity.class, new Intent(job).setClass(
                RuntimeEnvironment.getApplication(), PreSignOffValidatorActivity.class)).setup().get();
        Intent next = JobCompleteTest.run(check);
        if (warned) { // the engineer signs off all the same
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            next = JobCompleteTest.run(check);
        }
        return JobCompleteTest.signed(next, "Rosa Lopez");
    }

    /** The inspection's answers reach the back office with the completed visit. */
    @Test
    public void completedInspectionReachesTheBackOffice() throws Exception {
        CustomerSignOff screen = inspectedAndSignedOff().get();
        screen.findViewById(R.id.completeButton).performClick();
        JobCompleteTest.run(null);
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();

        assertEquals(800L, ((Number) BackOfficeServer.row("Inspections", "InspectID", 1501).get("Status")).longValue());
        for (int attribute : new int[] {1, 2}) {
            Map<String, Object> answer = BackOfficeServer.row("InspectionDetails", "InspectID", 1501, "AttributeID", attribute);
            assertEquals(1L, ((Number) answer.get("InspectCodeID")).longValue());
        }
    }

    /** The inspection document, signed on the pads, printed with the job sheet to the Bluetooth printer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pads' strokes are drawn into the signatures' bitmaps
    public void inspectionDocumentIsPrinted() throws Exception {
        JobCompleteTest.printerPicked();
        CustomerSignOff screen = inspectedAndSignedOff().get();
        screen.findViewById(R.id.printButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobCompleteTest.run(null);
        String printed = new String(Connection_Bluetooth.createClient("00:11:22:33:44:55").getWrittenData(), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("Gas safety check") && printed.contains("Gas tightness test") && printed.contains("PASS")
                && printed.contains("Rosa Lopez"));
    }

    /** Multi-equipment job 1502 (okane): the first boiler's inspection done from its equipment screen,
     *  the item marked done, the equipment inspections printed and the visit completed. */
    @Test
    public void equipmentInspectionIsDonePrintedAndUploaded() throws Exception {
        JobCompleteTest.printerPicked();
        EquipmentDetail detail = firstEquipment();
        detail.showInspections(null);
        passAll(chosenInspection(detail));

        // Back from the equipment screen asks to mark the item done.
        detail.onBackPressed();
        AppTestSupport.idle(20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(20);
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();
        assertEquals(700L, ((Number) BackOfficeServer.row("JobEquip", "JobID", 1502, "EquipItemID", 1502).get("Status")).longValue());

        CustomerSignOff screen = signedOff(detail.getIntent(), true).get();
        screen.findViewById(R.id.printButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobCompleteTest.run(null);
        String printed = new String(Connection_Bluetooth.createClient("00:11:22:33:44:55").getWrittenData(), StandardCharsets.ISO_8859_1);
        // The combined equipment inspection document, which alone prints the inspection stop number.
        assertTrue(printed, printed.contains(screen.getString(R.string.inspStopNoColon)) && printed.contains("EQ-452")
                && printed.contains("Gas tightness test") && printed.contains("PASS"));
        screen.findViewById(R.id.completeButton).performClick();
        JobCompleteTest.run(null);
        new JobTransactionsSync(ApplicationContext.getContext().getDBManager()).doTransactions();
        assertEquals(800L, ((Number) BackOfficeServer.row("Inspections", "InspectID", 1502).get("Status")).longValue());
        assertEquals(1L, ((Number) BackOfficeServer.row("InspectionDetails", "InspectID", 1502, "AttributeID", 2).get("InspectCodeID")).longValue());
    }

    /** okane's first boiler, opened from job 1502's equipment list: the equipment screen's Report tab. */
    private static EquipmentDetail firstEquipment() throws Exception {
        AppTestSupport.allowTabScreens();
        JobDisplayBean job = onlyJob("okane");
        JobEquipmentList list = Robolectric.buildActivity(JobEquipmentList.class,
                new Intent(RuntimeEnvironment.getApplication(), JobEquipmentList.class).putExtra("job", job)).setup().get();
        ExpandableListView items = list.findViewById(android.R.id.list);
        items.expandGroup(0);
        AppTestSupport.idle(1);
        items.performItemClick(items.getChildAt(1), 1, 0);
        JobEquipment equipment = Robolectric.buildActivity(JobEquipment.class, shadowOf(list).getNextStartedActivity()).setup().get();
        AppTestSupport.idle(20);
        return (EquipmentDetail) equipment.getLocalActivityManager().getActivity("Report");
    }

    /** With two more inspections outstanding on the boiler, one of them pre-visit, the engineer completes the first
     *  and picks the pre-visit one; the inspection stays open under its explanation until OK opens the next. */
    @Test
    public void nextInspectionPickedWithAnExplanationIsOpened() throws Exception {
        EquipmentDetail detail = firstEquipment();
        detail.showInspections(null);
        Inspection inspection = chosenInspection(detail);
        ApplicationContext.getContext().getDBManager().getDB().execSQL(
                "INSERT INTO InspectTemplate (InspectTemplateID, InspectTemplate, InspectTemplateTypeID) VALUES (?, ?, ?)",
                new Object[] {2, "Site survey", 1});
        int jobEquipId = InspectionsTableBean.getInstance(1502).getJobEquipID();
        InspectionsTableBean.createNewInspection(1, 1502, jobEquipId);
        int preVisit = InspectionsTableBean.createNewInspection(2, 1502, jobEquipId).getInspectID();
        answer(inspection, 1, 1);
        answer(inspection, 2, 1);
        confirm(inspection, R.id.completeButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(40);

        ListView next = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < next.getCount(); i++) {
            if (((InspectionsListRow) next.getItemAtPosition(i)).inspection.getInspectID() == preVisit) {
                shadowOf(next).performItemClick(i);
            }
        }
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        assertFalse(inspection.isFinishing());
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(1);
        assertEquals(preVisit, shadowOf(inspection).getNextStartedActivity().getIntExtra("ExtraInspectId", 0));
        assertTrue(inspection.isFinishing());
    }

    /** With answers missing, Complete only offers to finish later; Not Done asks a reason and records it. */
    @Test
    public void unfinishedInspectionIsNotCompletedAndNotDoneKeepsItsReason() throws Exception {
        Inspection inspection = openInspection();
        answer(inspection, 1, 1);
        confirm(inspection, R.id.completeButton);
        TextView asked = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(inspection.getString(R.string.inspectionNotFilledFinishLaterQ), asked.getText().toString());
        assertEquals(InspectionStatus.OUTSTANDING, InspectionsTableBean.getInstance(1501).getInspectionStatus());
        ShadowDialog.getLatestDialog().dismiss();

        confirm(inspection, R.id.notDoneButton);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // No access
        AppTestSupport.idle(20);
        InspectionsTableBean saved = InspectionsTableBean.getInstance(1501);
        assertEquals(InspectionStatus.NOT_DONE, saved.getInspectionStatus());
        assertEquals(Integer.valueOf(1), saved.getReasonNotDoneID());
    }
}
