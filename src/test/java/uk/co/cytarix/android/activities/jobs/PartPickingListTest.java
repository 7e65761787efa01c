/*
 * Robolectric tests that open the part picking list for a seeded job and read back what its
 * expandable list shows, with stores as groups and parts as children. Each test logs in a seeded
 * engineer through the shared helper, builds the activity with a JobDisplayBean extra, and then
 * inspects the adapter's rendered rows. The back-office server is started before every test and
 * stopped after it.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

@RunWith(RobolectricTestRunner.class)
public class PartPickingListTest {

    @Before
    public void setUp() throws Exception {
        // The login in each test and the activity's data loading both depend on this server, so it
        // must be running before any test body starts.
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in and opens the picking list of the job's first visit as the job completion screen does, with the job's extras. */
    private static PartPickingList open(String user, String pin, int jobId) throws Exception {
        AppTestSupport.logIn(user, pin);
        // setup() takes the activity through create, start and resume, so its adapter is already
        // filled when the caller reads it.
        return Robolectric.buildActivity(PartPickingList.class,
                new Intent().putExtra("job", new JobDisplayBean(SessionsTableBean.getInstance(jobId, 1)))).setup().get();
    }

    @Test
    public void jobPartsAreListedUnderTheStoreToPickFrom() throws Exception {
        PartPickingList list = open("jsmith", "1234", 1002);
        ExpandableListAdapter stores = list.getExpandableListAdapter();
        // All of job 1002's parts come from one store, so exactly one group is expected.
        assertEquals(1, stores.getGroupCount());
        // Passing a null convertView makes the adapter inflate a new row; child (0, 0) is the
        // first part under the first store.
        android.view.View part = stores.getChildView(0, 0, true, null, list.getExpandableListView());
        assertEquals("FLT-100 New", ((TextView) part.findViewById(R.id.partno)).getText().toString());
        assertEquals("Bin A1", ((TextView) part.findViewById(R.id.binLocation)).getText().toString());
        android.view.View store = stores.getGroupView(0, true, null, list.getExpandableListView());
        assertEquals("Van - John Smith", ((TextView) store.findViewById(android.R.id.text1)).getText().toString());
    }

    /** A new pick list from the menu leaves the screen no closed cursor to requery when the engineer comes back to it. */
    @Test
    public void aNewPickListLeavesNoClosedCursorToRequery() throws Exception {
        PartPickingList list = open("jsmith", "1234", 1002);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.newPickList));
        // Every cursor the activity manages must still be open after the rebuild, because a closed
        // one would be requeried when the activity is shown again.
        for (Cursor managed : shadowOf(list).getManagedCursors()) {
            assertFalse(managed.isClosed());
        }
        // After the new pick list the parts are still grouped under a single store.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    /** A filter picked from the warehouse, by an engineer whose van holds the same filter in its own bin. */
    @Test
    public void aWarehousePartIsNotGivenTheVansBin() throws Exception {
        PartPickingList list = open("gevans", "1470", 1601);
        ExpandableListAdapter stores = list.getExpandableListAdapter();
        android.view.View store = stores.getGroupView(0, true, null, list.getExpandableListView());
        assertEquals("Main warehouse", ((TextView) store.findViewById(android.R.id.text1)).getText().toString());
        android.view.View part = stores.getChildView(0, 0, true, null, list.getExpandableListView());
        // The empty bin text shows that the van's bin for the same filter was not carried over to
        // the warehouse row.
        assertEquals("", ((TextView) part.findViewById(R.id.binLocation)).getText().toString());
    }
}
