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
import uk.co.cytarix.android.synchronization.FastSyncAsyncTask;
import uk.co.cytarix.android.tablebeans.equipment.EquipLookup;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;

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
        Activity menu = AppTestSupport.logIn("jsmith", "1234");
        // As the add-job screen opens it for the chosen site.
        Activity search = Robolectric.buildActivity(EquipmentSearch.class, new Intent(menu, EquipmentSearch.class)
                .putExtra("SiteID", 501).putExtra("siteName", "Riverside Surgery").putExtra("serviceType", false)).setup().get();
        ((TextView) search.findViewById(R.id.serialno)).setText("X200-9999");
        ((EquipmentSearch) search).addEquipment(null);
        AddEquipment add = (AddEquipment) AppTestSupport.follow(search);
        ((TextView) add.findViewById(R.id.make)).setText("Acme");
        ((TextView) add.findViewById(R.id.model)).setText("Boiler X200");
        AppTestSupport.idle(6);
        add.createEquipment(null);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(30);
        int localId = shadowOf(add).getResultIntent().getIntExtra("EquipID", 0);
        assertEquals("X200-9999", EquipTableBean.getInstance(localId).getSerialNo());

        // The next sync sends it; the local id is then looked up as the server's new one.
        new FastSyncAsyncTask(menu).execute();
        AppTestSupport.idle(60);
        String serverId = BackOfficeServer.read("Equip", "EquipID", "SerialNo", "X200-9999");
        assertEquals("501", BackOfficeServer.read("Equip", "SiteID", "EquipID", serverId));
        assertEquals(serverId, String.valueOf(EquipLookup.getEquipId(localId)));
    }
}
