/*
 * Shows one job's pick list as an expandable list, with one group per store and one child row per
 * part. The group cursor comes from SQL.PickListGroups for jobId, and the adapter asks
 * getChildCursor for each group's parts by the group's _id. If the job has no PICK_LIST_ITEM rows
 * yet, they are built first. Tapping a part toggles its Picked flag in the database. An
 * AppCompatDelegate gives this plain ExpandableListActivity its toolbar, and jobId is kept across
 * recreation under the TAG key.
 */
package uk.co.cytarix.android.activities.jobs;

import static uk.co.cytarix.android.utilclasses.LangUtils.getAsStringArray;

import android.app.ExpandableListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.BooleanUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.exceptions.MiderelExceptionReporter;
import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.SQL;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.DeleteTransaction;

public class PartPickingList extends ExpandableListActivity implements ColumnNames, AppCompatCallback {

	private static final String TAG = PartPickingList.class.getSimpleName();
	private static DBTable PICK_LIST_ITEM = DBTable.PICK_LIST_ITEM;
	private DBManager db = null;
	private CursorTreeAdapter mAdapter;
	private int jobId;
	/**
	 * Created in onCreate before setContentView, because the toolbar and content view are
	 * installed through it rather than through the activity.
	 */
	public AppCompatDelegate delegate;
	private TextView headerTitle;
	private Toolbar toolbar;
	private MiderelExceptionReporter miderelExceptionReporter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		delegate = AppCompatDelegate.create(this, this);
		delegate.onCreate(savedInstanceState);

		miderelExceptionReporter = MiderelExceptionReporter.register(this);
		delegate.setContentView(R.layout.partpickinglist);
		headerTitle = findViewById(R.id.screentitle);
		toolbar = findViewById(R.id.titletoolbar);
		delegate.setSupportActionBar(toolbar);

		// On first creation the job comes from the "job" Intent extra. After recreation it comes
		// from the int saved by onSaveInstanceState, so the Intent is not needed again.
		if (savedInstanceState == null) {
			JobDisplayBean jobDisplayBean = (JobDisplayBean) getIntent().getSerializableExtra("job");
			jobId = jobDisplayBean.getJobID();
		} else {
			jobId = savedInstanceState.getInt(TAG);
		}

		Log.d(TAG, "Working with job:" + jobId);
		headerTitle.setText(getString(R.string.jobPickingList, jobId));
		db = ApplicationContext.getContext().getDBManager();

		// If getGroupCursor throws, the exception is reported and c stays null, because the
		// assignment never happens. The adapter is then built with a null group cursor.
		Cursor c = null;
		try {
			startManagingCursor(c = getGroupCursor());
		} catch (Exception e) {
			miderelExceptionReporter.reportException(e);
		}

		mAdapter = new MyExpandableListAdapter(this, c,
			// Use a base layout file for the groups
			R.layout.picklistgroup,
			// The view layout for each child.
			R.layout.picklistitem,
			// The columns that we'll read the group name from.
			new String[] { "Store" },
			// The field in the group view that we'll put the group name.
			new int[] { android.R.id.text1},
			// The names of the columns we're interested in for each node.
			new String[] { "PartNo", "Qty", "Description", "Location"},
			// The views that should get the columns data for children.
			new int[] { R.id.partno, R.id.partqty, R.id.partdescription, R.id.binLocation});

		setListAdapter(mAdapter);
	}

	/**
	 * Saves a tap when the job's parts all come from a single store by opening that store's group
	 * at once. With zero groups or two or more, nothing is expanded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter.getGroupCount() == 1) {
			getExpandableListView().expandGroup(0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAG, jobId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		jobId = savedInstanceState.getInt(TAG);
	}

	/**
	 * Handing the adapter a null cursor closes the current group cursor. Clearing the field drops
	 * the adapter reference when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.changeCursor(null);
		mAdapter = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.picklistmenu, menu);
		return true;
	}

	/**
	 * The checkbox is reached through the PartViewHolder that newChildView stored as the view's
	 * tag. It is toggled first so that its new state is what gets written. The id is the child
	 * row's _id, which selects the PICK_LIST_ITEM row to update. notifyDataSetChanged then redraws
	 * the children, and bindChildView sets each checkbox from the stored Picked value.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		ContentValues update = new ContentValues();

		CheckBox picked = ((PartViewHolder) v.getTag()).picked;
		picked.toggle();
		AbstractBean.putValue("Picked", picked.isChecked(), update);
		db.update(PICK_LIST_ITEM.tableName, update, WHERE._Id.clause, getAsStringArray(id));
		mAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.newPickList: {
				// Rebuilds the list from scratch, then swaps in a fresh group cursor, managed in place
				// of the old one that changeCursor closes.
				populatePickList();
				stopManagingCursor(mAdapter.getCursor());
				mAdapter.changeCursor(getGroupCursor());
				startManagingCursor(mAdapter.getCursor());
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the pick list on demand, so the first visit for a job fills PICK_LIST_ITEM before the
	 * group query runs against it.
	 */
	private Cursor getGroupCursor() {
		if (!pickListExists()) {
			populatePickList();
		}
		return db.execSQLForResult(SQL.PickListGroups.createSQL(), getAsStringArray(jobId));
	}

	/**
	 * Children are selected by store id alone. The query is given the storeId as its only
	 * argument.
	 */
	private Cursor getChildCursor(Integer storeId) {
		return db.execSQLForResult(SQL.PickListChildren.createSQL(), getAsStringArray(storeId));
	}

	private boolean pickListExists() {
		return db.getRowCount(PICK_LIST_ITEM.tableName, WHERE.JobId.clause, getAsStringArray(jobId)) > 0;
	}

	/**
	 * Both steps run in one CompositeDBTransaction marked as requiring a transaction. A
	 * DeleteTransaction on PICK_LIST_ITEM with null arguments runs first. The createPickListItems
	 * SQL then inserts rows for jobId.
	 */
	private void populatePickList() {
		CompositeDBTransaction tx = new CompositeDBTransaction();
		tx.setRequiresTransaction(true);

		tx.addElement(new DeleteTransaction(PICK_LIST_ITEM.tableName, null, null, null));
		tx.addElement(new DBTransactionUnit(null) {

			@Override
			public boolean execute(SQLiteDatabase lite) {
				// Sets the inherited hasExecuted flag before running the SQL, then reports success
				// by returning true.
				hasExecuted = true;
				lite.execSQL(ApplicationContext.getContext().getString(R.string.createPickListItems), getAsStringArray(jobId));
				return true;
			}
		});
		db.executeTransaction(tx);
	}

	public class MyExpandableListAdapter extends SimpleCursorTreeAdapter {

		public MyExpandableListAdapter(Context context, Cursor cursor, int groupLayout, int childLayout, String[] groupFrom,
				int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
		}

		/**
		 * Reads the _id column of the current group row as the store id and returns the matching
		 * part cursor.
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// Given the group, we return a cursor for all the children within
			// that group
			Integer storeId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
			return getChildCursor(storeId);
		}

		/**
		 * Each child view gets its PartViewHolder once, when it is created, so onChildClick and
		 * bindChildView can read the cached views from the tag.
		 */
		@Override
		public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			View view = super.newChildView(context, cursor, isLastChild, parent);
			PartViewHolder viewHolder = new PartViewHolder(view);
			view.setTag(viewHolder);
			return view;
		}

		/**
		 * super binds PartNo, Qty, Description and Location first. Appending afterwards means the
		 * unit suffix is added to freshly bound description text, so it does not pile up on
		 * recycled views. For example, StockUnitID 3 with symbol "m" adds the bracketFormat text
		 * for "m", while StockUnitID 0 or 1 adds nothing.
		 */
		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
			super.bindChildView(view, context, cursor, isLastChild);
			PartViewHolder holder = ((PartViewHolder) view.getTag());

			CheckBox picked = holder.picked;
			boolean checked = BooleanUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("Picked")));
			picked.setChecked(checked);
			Integer stockUnitID = cursor.getInt(cursor.getColumnIndex("StockUnitID"));
			if (stockUnitID > 1) {
				String stockUnitSymbol = cursor.getString(cursor.getColumnIndex("StockUnitSymbol"));
				holder.description.append(context.getString(R.string.bracketFormat, stockUnitSymbol));
			}
		}
	}

	/**
	 * Holds the picked checkbox and the description text of one child view.
	 */
	private static class PartViewHolder {

		CheckBox picked;
		TextView description;

		public PartViewHolder(View v) {
			picked = v.findViewById(R.id.picked);
			description = v.findViewById(R.id.partdescription);
		}
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
	}

	@Nullable
	@Override
	public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
		return null;
	}
}
