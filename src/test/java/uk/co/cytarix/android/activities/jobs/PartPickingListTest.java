package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

@RunWith(RobolectricTestRunner.class)
public class PartPickingListTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void jobPartsAreListedUnderTheStoreToPickFrom() throws Exception {
        AppTestSupport.logIn("jsmith", "1234");
        // As the job completion screen opens it, with the job's extras.
        PartPickingList list = Robolectric.buildActivity(PartPickingList.class,
                new Intent().putExtra("job", new JobDisplayBean(SessionsTableBean.getInstance(1002, 1)))).setup().get();
        ExpandableListAdapter stores = list.getExpandableListAdapter();
        assertEquals(1, stores.getGroupCount());
        android.view.View part = stores.getChildView(0, 0, true, null, list.getExpandableListView());
        assertEquals("FLT-100 New", ((TextView) part.findViewById(R.id.partno)).getText().toString());
        assertEquals("Bin A1", ((TextView) part.findViewById(R.id.binLocation)).getText().toString());
        android.view.View store = stores.getGroupView(0, true, null, list.getExpandableListView());
        assertEquals("Van - John Smith", ((TextView) store.findViewById(android.R.id.text1)).getText().toString());
    }

    /** A filter picked from the warehouse, by an engineer whose van holds the same filter in its own bin. */
    @Test
    public void aWarehousePartIsNotGivenTheVansBin() throws Exception {
        AppTestSupport.logIn("gevans", "1470");
        PartPickingList list = Robolectric.buildActivity(PartPickingList.class,
                new Intent().putExtra("job", new JobDisplayBean(SessionsTableBean.getInstance(1601, 1)))).setup().get();
        ExpandableListAdapter stores = list.getExpandableListAdapter();
        android.view.View store = stores.getGroupView(0, true, null, list.getExpandableListView());
        assertEquals("Main warehouse", ((TextView) store.findViewById(android.R.id.text1)).getText().toString());
        android.view.View part = stores.getChildView(0, 0, true, null, list.getExpandableListView());
        assertEquals("", ((TextView) part.findViewById(R.id.binLocation)).getText().toString());
    }
}
