/*
 * Drives the add-job screen after a login. The site and equipment are chosen on search screens it
 * starts, the drop-downs and order number are filled, and the create item is pressed. Each search
 * is built as its own activity, so helpers pause the add-job screen, hand the search result back
 * by hand and resume it, as returning would. Tests then read the new job from the back office, and
 * once from the local job table after a sync.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.search.AddEquipment;
import uk.co.cytarix.android.activities.equipment.search.AddEquipmentTest;
import uk.co.cytarix.android.activities.equipment.search.EquipmentSearch;
import uk.co.cytarix.android.activities.jobs.model.JobListSelector;
import uk.co.cytarix.android.activities.site.SiteSearch;
import uk.co.cytarix.android.synchronization.FastSyncAsyncTask;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;

@RunWith(RobolectricTestRunner.class)
public class AddJobTest {
    private Activity menu;
    /**
     * Kept as a controller so the tests can pause and resume the screen around each search.
     */
    private ActivityController<AddJob> addJob;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        menu = AppTestSupport.logIn("jsmith", "1234");
        // As the jobs list's "new job" option opens it.
        addJob = Robolectric.buildActivity(AddJob.class, new Intent(menu, AddJob.class)
                .putExtra("dateSelector", JobListSelector.ALL)).setup();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Lets the search screen the add-job screen started (as it pauses) find matches, picks the first and goes back. */
    private void pickFirst(Activity search) throws Exception {
        // Gives the search time to load its matches before the first row is clicked.
        AppTestSupport.idle(40);
        ListView list = search.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(0);
        // The result goes in as the add-job screen's activity result, and the screen resumes
        // afterward, in the order of a return from a started screen.
        shadowOf((Activity) addJob.get()).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        addJob.resume();
        AppTestSupport.idle(10);
    }

    private void chooseSite(String name) throws Exception {
        addJob.get().siteSearch(null);
        // Paused as it would be when the search comes to the front, so pickFirst's resume pairs
        // with it.
        addJob.pause();
        SiteSearch sites = (SiteSearch) AppTestSupport.follow(addJob.get());
        ((TextView) sites.findViewById(R.id.site)).setText(name);
        sites.search(null);
        pickFirst(sites);
    }

    /** Picks the entry shown with the given name in one of the screen's drop-downs. */
    private void pick(int dropDown, String name) throws Exception {
        Spinner spinner = addJob.get().findViewById(dropDown);
        // If several entries show the name, the last one is selected. If none does, the selection
        // stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString())) {
                spinner.setSelection(i);
            }
        }
        AppTestSupport.idle(10);
    }

    private String createAndRead() throws Exception {
        shadowOf((Activity) addJob.get()).clickMenuItem(R.id.create);
        AppTestSupport.idle(40);
        // Reads the outcome from the message of the dialog that follows, whether it confirms or
        // refuses.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void jobForFoundSiteAndEquipmentReachesServerAndJobList() throws Exception {
        chooseSite("oakwood");
        addJob.get().equipSearch(null);
        addJob.pause();
        EquipmentSearch equip = (EquipmentSearch) AppTestSupport.follow(addJob.get());
        equip.search(null);
        pickFirst(equip);
        assertEquals("EQ-402", ((TextView) addJob.get().findViewById(R.id.equip)).getText().toString());
        pick(R.id.typespinner, "Planned service");
        pick(R.id.servicetypespinner, "Gas safety inspection");
        ((TextView) addJob.get().findViewById(R.id.orderno)).setText("PO-900");

        assertEquals(addJob.get().getString(R.string.toBeDownloaded), createAndRead());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) addJob.get()).getResultCode());

        // The jobs list syncs when a new job was added.
        new FastSyncAsyncTask(menu).execute();
        AppTestSupport.idle(80);
        // Finds the job by its order number as reference, then checks its equipment and service
        // type on the server.
        String jobId = BackOfficeServer.read("Jobs", "JobID", "Reference", "PO-900");
        assertEquals("402", BackOfficeServer.read("Jobs", "EquipID", "JobID", jobId));
        assertEquals("5", BackOfficeServer.read("Jobs", "SvcTypeID", "JobID", jobId));
        assertEquals("Oakwood School", JobTableBean.getInstance(Integer.parseInt(jobId)).getSiteName());
    }

    @Test
    public void jobForEquipmentAddedOnTheWayReachesServerWithIt() throws Exception {
        chooseSite("oakwood");
        addJob.get().equipSearch(null);
        addJob.pause();
        EquipmentSearch search = (EquipmentSearch) AppTestSupport.follow(addJob.get());
        // New equipment is added from the search. Its result goes to the search first, and then
        // the search's result goes to the add-job screen.
        AddEquipment add = AddEquipmentTest.added(search, "CA9-5555");
        shadowOf(search).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf((Activity) addJob.get()).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        addJob.resume();
        AppTestSupport.idle(10);
        ((TextView) addJob.get().findViewById(R.id.orderno)).setText("PO-901");

        assertEquals(addJob.get().getString(R.string.toBeDownloaded), createAndRead());
        String equipId = BackOfficeServer.read("Equip", "EquipID", "SerialNo", "CA9-5555");
        assertEquals(equipId, BackOfficeServer.read("Jobs", "EquipID", "Reference", "PO-901"));
    }

    @Test
    public void jobTypeNeedingEquipmentIsRefusedWithoutItAndOneNeedingNoneIsMade() throws Exception {
        chooseSite("oakwood");
        // With no equipment chosen, creating is refused with entry 3 of the add-job errors, and
        // the screen stays open.
        assertEquals(addJob.get().getResources().getStringArray(R.array.addJobErrors)[3], createAndRead());
        assertFalse(addJob.get().isFinishing());

        ShadowDialog.getLatestDialog().dismiss();
        pick(R.id.typespinner, "Site survey");
        ((TextView) addJob.get().findViewById(R.id.orderno)).setText("PO-902");
        assertEquals(addJob.get().getString(R.string.toBeDownloaded), createAndRead());
        assertEquals("5", BackOfficeServer.read("Jobs", "JobTypeID", "Reference", "PO-902"));
        // A job made without equipment has no equipment id on the server.
        assertNull(BackOfficeServer.read("Jobs", "EquipID", "Reference", "PO-902"));
    }
}
