/*
 * Robolectric tests for equipment added on the device and carried to the back-office server by a
 * sync. Each test logs in, works through the screens as an engineer would, runs a
 * FastSyncAsyncTask from the screen after login, and then checks the server tables and the
 * device's lookups from local ids to server ids. The server starts before every test and stops
 * after it.
 */
package uk.co.cytarix.android.activities.equipment.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.parts.JobPart;
import uk.co.cytarix.android.activities.jobs.parts.SessionPartsList;
import uk.co.cytarix.android.synchronization.FastSyncAsyncTask;
import uk.co.cytarix.android.tablebeans.equipment.EquipLookup;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipItemLookupTable;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;

@RunWith(RobolectricTestRunner.class)
public class AddEquipmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void equipmentAddedFromSearchIsSavedAndSentToServer() throws Exception {
        // The screen reached after login serves as the context for intents and for the sync.
        Activity menu = AppTestSupport.logIn("jsmith", "1234");
        // As the add-job screen opens it for the chosen site.
        Activity search = Robolectric.buildActivity(EquipmentSearch.class, new Intent(menu, EquipmentSearch.class)
                .putExtra("SiteID", 501).putExtra("siteName", "Riverside Surgery").putExtra("serviceType", false)).setup().get();
        AddEquipment add = added((EquipmentSearch) search, "X200-9999");
        // AddEquipment reports the local id of the new equipment in its result; a missing extra
        // gives 0.
        int localId = shadowOf(add).getResultIntent().getIntExtra("EquipID", 0);
        assertEquals("X200-9999", EquipTableBean.getInstance(localId).getSerialNo());

        // The next sync sends it; the local id is then looked up as the server's new one.
        new FastSyncAsyncTask(menu).execute();
        AppTestSupport.idle(60);
        // Finds the server's EquipID from the Equip row whose SerialNo matches, so the new row is
        // found by its serial number alone.
        String serverId = BackOfficeServer.read("Equip", "EquipID", "SerialNo", "X200-9999");
        // The site passed to the search screen must be the new equipment's site on the server.
        assertEquals("501", BackOfficeServer.read("Equip", "SiteID", "EquipID", serverId));
        // After the sync, EquipLookup maps the local id to the server's id.
        assertEquals(serverId, String.valueOf(EquipLookup.getEquipId(localId)));
    }

    /** Adds an Acme Boiler X200 with the serial number from the search screen, as the engineer would, and confirms it. */
    public static AddEquipment added(EquipmentSearch search, String serialNo) throws Exception {
        ((TextView) search.findViewById(R.id.serialno)).setText(serialNo);
        // Called directly with a null view, in place of the button click that would pass the
        // button.
        search.addEquipment(null);
        AddEquipment add = (AddEquipment) AppTestSupport.follow(search);
        ((TextView) add.findViewById(R.id.make)).setText("Acme");
        ((TextView) add.findViewById(R.id.model)).setText("Boiler X200");
        // Lets pending looper and background work run before the equipment is created.
        AppTestSupport.idle(6);
        add.createEquipment(null);
        // One looper pass shows the confirmation dialog raised by createEquipment, and its
        // positive button is pressed next.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Thirty rounds, about 1.5 seconds, for the save to finish before the result is read.
        AppTestSupport.idle(30);
        return add;
    }

    /** Job 1301 is a multi-equipment job mfox is on; its part CA9-NEW is a split unit, fitted as new equipment. */
    @Test
    public void partFittedAsNewEquipmentIsAddedToTheJobOnTheServer() throws Exception {
        Activity menu = AppTestSupport.logIn("mfox", "1357");
        // The parts tab belongs to the first job in this user's jobs list.
        SessionPartsList parts = AppTestSupport.partsTab(menu);
        // The row's context menu offers "convert to equipment" for it.
        AppTestSupport.contextItem(parts, R.id.edit, null, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the conversion prompt is confirmed, one looper pass lets the tab start JobPart.
        // The context item above passes row 0 with a null list.
        ShadowLooper.idleMainLooper();
        // A tab's screen starts others through its tab host.
        Intent fit = shadowOf(parts.getParent()).getNextStartedActivity();
        // The parts tab's parent is the tab screen, so the JobPart intent is read from the
        // parent's shadow.
        JobPart part = Robolectric.buildActivity(JobPart.class, fit).setup().get();
        part.findViewById(R.id.OKButton).performClick();
        AppTestSupport.idle(10);
        // The tab and JobPart are built separately, so JobPart's result is delivered to the parts
        // tab by hand.
        shadowOf(parts).receiveResult(fit, Activity.RESULT_OK, shadowOf(part).getResultIntent());
        AppTestSupport.idle(20);

        new FastSyncAsyncTask(menu).execute();
        // Eighty rounds, about four seconds, for this sync.
        AppTestSupport.idle(80);
        // The server's JobEquip row for the job names the equipment created from the fitted part.
        String equipId = BackOfficeServer.read("JobEquip", "EquipID", "JobID", 1301);
        assertEquals("503", BackOfficeServer.read("Equip", "SiteID", "EquipID", equipId));
        // The device's job equipment row is now known by the server's item, for that equipment.
        Integer local = EquipItemLookupTable.getLookupId(ApplicationContext.getContext().getDBManager().getDB(),
                Integer.valueOf(BackOfficeServer.read("JobEquip", "EquipItemID", "JobID", 1301)));
        // The device lookup from the server's EquipItemID gives the local job equipment row. Its
        // equipment id, mapped through EquipLookup, must be that server equipment.
        assertEquals(equipId, String.valueOf(EquipLookup.getEquipId(JobEquipTableBean.getInstance(local).getEquipID())));
    }
}
