/*
 * Robolectric tests that walk the stock search screens the way a user would: login, main menu,
 * StockSearch, StockList, then PartDetail and from there OtherStores or SerialNos.
 * AppTestSupport.follow returns the activity that the previous screen started, which chains the
 * steps together. Results come from a seeded BackOfficeServer. Some tests change its rows before
 * acting, to set up obsolete parts or serials that have since been removed. One test builds
 * StockSearch directly with a job's extras and checks the result it hands back when a part is
 * picked.
 */
package uk.co.cytarix.android.activities.stock.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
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
import uk.co.cytarix.android.activities.jobs.parts.validators.SessionPartSelectionValidator;
import uk.co.cytarix.android.activities.stock.OtherStores;
import uk.co.cytarix.android.activities.stock.PartDetail;
import uk.co.cytarix.android.activities.stock.display.SerialNos;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;

@RunWith(RobolectricTestRunner.class)
public class StockSearchTest {

    @Before
    public void setUp() throws Exception {
        // A fresh back-office server is started for every test, so rows changed by one test are
        // not seen by the next.
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in, opens the stock search from the main menu and looks for a description, in the van or in the stores. */
    private static Activity search(String user, String pin, String description, boolean van) throws Exception {
        // logIn returns the main menu activity, whose stock button starts the search screen that
        // follow then picks up.
        Activity menu = AppTestSupport.logIn(user, pin);
        menu.findViewById(R.id.stock).performClick();
        Activity search = AppTestSupport.follow(menu);
        ((TextView) search.findViewById(R.id.descr)).setText(description);
        ((CheckBox) search.findViewById(R.id.vanstock)).setChecked(van);
        ((StockSearch) search).search(null);
        // search(null) is called directly with no View, so the text and checkbox values set above
        // are the search criteria.
        return search;
    }

    /** Picks the first part of the list and opens its detail. */
    private static Activity firstPart(Activity search) throws Exception {
        // Callers must pass a description that matches exactly one part, because the count is
        // asserted to be 1 before row 0 is tapped.
        StockList list = (StockList) AppTestSupport.follow(search);
        ListView parts = list.getListView();
        assertEquals(1, parts.getCount());
        shadowOf(parts).performItemClick(0);
        return AppTestSupport.follow(list);
    }

    @Test
    public void storeSearchFindsPartAndItsLevelsInOtherStores() throws Exception {
        Activity detail = firstPart(search("jsmith", "1234", "boiler", false));
        assertEquals("X200-NEW", ((TextView) detail.findViewById(R.id.partno)).getText().toString());
        // The detail opens on the NEW tab, and the store holds 2 of this part in that state.
        assertEquals("2", ((TextView) detail.findViewById(R.id.qty)).getText().toString());
        // A state the store holds none of shows nothing in stock.
        ((PartDetail) detail).getTabHost().setCurrentTabByTag("USED");
        assertEquals("0", ((TextView) detail.findViewById(R.id.qty)).getText().toString());
        ((PartDetail) detail).getTabHost().setCurrentTabByTag("NEW");

        ((PartDetail) detail).searchOtherStores(null);
        // searchOtherStores starts the OtherStores screen, and follow picks it up.
        OtherStores stores = (OtherStores) AppTestSupport.follow(detail);
        ListView rows = stores.getListView();
        // The search store itself is not listed, so the warehouse is the only other store holding
        // the part.
        assertEquals(1, rows.getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Main warehouse", ((TextView) row.findViewById(R.id.store)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.free)).getText().toString());
    }

    @Test
    public void vanPartShowsItsSerialNumbers() throws Exception {
        Activity detail = firstPart(search("jsmith", "1234", "thermo", true));
        // The back office has since taken one of the van's three serials off it; the screen asks.
        BackOfficeServer.rows("StockSerialNos").removeIf(r -> "TC22-0001".equals(r.get("SerialNo")));
        detail.findViewById(R.id.serialNos).performClick();
        SerialNos serials = (SerialNos) AppTestSupport.follow(detail);
        ListView rows = serials.getListView();
        // The serial list fills asynchronously, so the looper is idled for at most 100 rounds,
        // stopping as soon as any row appears.
        for (int i = 0; i < 100 && rows.getCount() == 0; i++) {
            AppTestSupport.idle(1);
        }
        // Three serials less the one just removed leaves two, and TC22-0002 is now the first.
        assertEquals(2, rows.getCount());
        assertEquals("TC22-0002", rows.getAdapter().getItem(0));
    }

    @Test
    public void vanPartThatIsAlsoOnAJobIsFoundInTheVan() throws Exception {
        // mfox's one split unit is also the part of her job 1301.
        Activity detail = firstPart(search("mfox", "1357", "split", true));
        // The split unit is found in the van search even though it is also linked to a job.
        assertEquals("CA9-NEW", ((TextView) detail.findViewById(R.id.partno)).getText().toString());
    }

    /** On a visit's part search, a part tapped after declining an obsolete one is taken, without the obsolete dialog again. */
    @Test
    public void partTappedAfterDecliningAnObsoleteOneIsTaken() throws Exception {
        // StockHeader 702 is marked obsolete in the back office before login, so the data the app
        // loads includes that flag.
        BackOfficeServer.row("StockHeaders", "StockHeaderID", 702).put("Obsolete", -1L);
        Activity menu = AppTestSupport.logIn("jsmith", "1234");
        // The activity is built directly with JobID, PartMode and validator extras, which is how a
        // visit's part search is started instead of the menu path.
        StockSearch search = Robolectric.buildActivity(StockSearch.class, new Intent(menu, StockSearch.class).putExtra("JobID", 1001)
                .putExtra("PM", StockSearchParameters.PartMode.ALL).putExtra("validator", new SessionPartSelectionValidator())).setup().get();
        ((TextView) search.findViewById(R.id.partno)).setText("-");
        ((CheckBox) search.findViewById(R.id.vanstock)).setChecked(false);
        search.search(null);
        StockList list = (StockList) AppTestSupport.follow(search);
        ListView parts = list.getListView();
        // The parts are tapped in this order: TC-22 first, then FLT-100.
        for (String partNo : new String[] {"TC-22", "FLT-100"}) {
            for (int i = 0; i < parts.getCount(); i++) {
                // Each list item is a StockHeadersTableBean, and only the row whose part number
                // matches is tapped.
                if (partNo.equals(((StockHeadersTableBean) parts.getItemAtPosition(i)).getPartNo())) {
                    shadowOf(parts).performItemClick(i);
                }
            }
            // Idling the main looper lets the tap either show its dialog or finish the list before
            // the state is checked.
            ShadowLooper.idleMainLooper();
            // If the list is not finishing, a dialog held the pick, and it is declined with the
            // negative button.
            if (!list.isFinishing()) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        // The list finishing after FLT-100 shows that part was accepted without a second obsolete
        // prompt.
        assertTrue("the obsolete dialog came back for a part that is not obsolete", list.isFinishing());
        // The picked part number is returned to the caller in the SELECTED extra of the result
        // intent.
        assertEquals("FLT-100", shadowOf(list).getResultIntent().getStringExtra("SELECTED"));
    }

    @Test
    public void storeSearchWithoutCriteriaAsksForThem() throws Exception {
        // An empty description with the van box unchecked gives a store search with no criteria at
        // all.
        Activity search = search("jsmith", "1234", "", false);
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog's message must be the enterSearchCriteria string itself.
        assertEquals(search.getString(R.string.enterSearchCriteria), message.getText().toString());
        // No results screen is started when criteria are missing.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
