/*
 * Lists the parts assigned to one job equipment item and lets the user add parts, change
 * quantities or unassign them, writing every change to the local SQLite database. onCreate builds
 * a managed cursor and adapter for the item, and onResume, the delete menu action and tab changes
 * call resetView, which reloads the equipment bean and its retirement flags before requerying. Row
 * taps and the edit menu go through editPart, which either opens the JobPart screen or shows a
 * quantity wheel whose listener calls updatePartQuantity or unassignPart. Adding a part chains
 * StockSearch to JobPart through onActivityResult, which then calls assignPart. Each write runs
 * inside a DBTransactionUnit and is followed by a cursor requery.
 */
package uk.co.cytarix.android.activities.jobs.parts;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.general.DatabaseConnector;
import uk.co.cytarix.android.activities.jobs.AbstractEquipmenListActivity;
import uk.co.cytarix.android.activities.jobs.JobEquipment;
import uk.co.cytarix.android.activities.jobs.ValidatingTabHost;
import uk.co.cytarix.android.activities.jobs.parts.validators.JobEquipPartSelectionValidator;
import uk.co.cytarix.android.activities.stock.search.StockSearch;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.synchronization.jobs.EquipmentTransactionBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartLookup;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNumber;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.SQL;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Fields such as jobId, sessionId, sessionBean and jobBean are not declared in this class, so they
 * are inherited from AbstractEquipmenListActivity and must be set before onCreate reads them here.
 */
public class JobEquipPartsList extends AbstractEquipmenListActivity implements DatabaseConnector {

	private static final String TAG = JobEquipPartsList.class.getSimpleName();

	/**
	 * Dialog constants
	 */
	private static final int QUANTITY = 1;
	/**
	 * Confirmation dialog that is shown when a new quantity exceeds the stock held in the default
	 * store.
	 */
	private static final int STOCK_WARNING = 2;
	/**
	 * One message dialog reused for every blocked action; its message and title resource ids
	 * travel in the args bundle under "msg" and "title".
	 */
	private static final int ADD_PART_DISABLED = 10;
	private AssignedPartListAdapter myListAdapter;
	private JobEquipPartTableBean selected = null;
	/**
	 * Reloaded by resetView so that the menu, editPart, assignPart and addPart see the current
	 * retirement, replacement and new-sale state.
	 */
	private JobEquipTableBean jobEquip;
	/**
	 * Holds -1 when the launching intent carries no "JobEquipID" extra.
	 */
	private int jobEquipId;
	/**
	 * Managed by the activity and requeried after every database write, so the list always shows
	 * stored values rather than the values being edited.
	 */
	private Cursor cursor;
	private boolean readOnlyMode;
	private ListView listView;
	private Button addButton;
	private Toolbar titleBar;
	/**
	 * Both flags are refreshed together with jobEquip in resetView.
	 */
	private boolean isEquipRetired;
	private boolean canEquipBeRetired;
	private DBManager db;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.jobparts);

		this.listView = (ListView) ((RelativeLayout) this.findViewById(R.id.partspage)).findViewById(android.R.id.list);
		this.titleBar = (Toolbar) this.findViewById(R.id.titletoolbar);
		this.titleBar.setVisibility(View.GONE);
		this.addButton = (Button) this.findViewById(R.id.addButton);

		// Get Job Equip ID from the intent
		this.jobEquipId = this.getIntent().getIntExtra("JobEquipID", -1);
		
		// The screen is read-only when the caller asks for it or when the session is already
		// complete; this fetches the session bean itself because sessionBean is only assigned on
		// the next line.
		readOnlyMode = getIntent().getBooleanExtra("readOnly", false) || SessionsTableBean.getInstance(jobId, sessionId).isComplete();
		
		this.sessionBean = SessionsTableBean.getInstance(jobId, sessionId);

		Log.d(TAG, "Working with job:" + jobId + " session:" + sessionId + " equipItemId = "
				+ this.jobEquipId);
		
		// The DB manager must be obtained before the cursor is built, because getParts queries
		// through it.
		db=ApplicationContext.getContext().getDBManager();
		
		// startManagingCursor ties the cursor's lifecycle to this activity. readOnlyMode is passed
		// to the query as well, so the rows it returns may differ in read-only mode.
		this.startManagingCursor(cursor=JobEquipPartTableBean.getParts(db,jobId, this.jobEquipId, readOnlyMode));
		
		this.myListAdapter = new AssignedPartListAdapter(this, true, cursor);
		this.listView.setAdapter(this.myListAdapter);
		
		// Required when list is empty
		this.listView.setEmptyView(this.findViewById(android.R.id.empty));

		// tapping on an item
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// A tap asks for a quantity edit and passes the row position, so the wheel title
				// can show that row's stock unit symbol.
				final ContentValues cv = JobEquipPartsList.this.myListAdapter.getItem(position);
				
				editPart(cv, true, position);
			}
		});
		 
		// Only registerForContextMenu belongs to the if branch. An editable list gets the edit and
		// delete menu, and a read-only list loses the add button instead.
		if (!readOnlyMode)
			//enable the context menu
			this.registerForContextMenu(this.listView);
		
			
		else
			//hide the add button
			this.addButton.setVisibility(View.GONE);
		
		
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selected bean is written under the TAG key and read back from the same key in
		// onRestoreInstanceState.
		outState.putSerializable(TAG, selected);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selected = (JobEquipPartTableBean) savedInstanceState.getSerializable(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Remote store data is fetched again on every resume so that the adapter shows current
		// figures before resetView requeries.
		this.myListAdapter.setRemoteStoreData(JobPartTableBean.getRemoteStoreData(this, jobId, sessionId));
		
		this.resetView();
	}
	
	
	/**
	 * Reloads the equipment row from the database, because assignPart and unassignPart can change
	 * its retired flag and replacement part, and then refreshes the list.
	 */
	private void resetView(){
				
		this.jobEquip = JobEquipTableBean.getInstance(jobEquipId);
		isEquipRetired=jobEquip.isEquipRetired();
		canEquipBeRetired=jobEquip.canBeRetired(sessionId);
		this.cursor.requery();

	}
	

	@Override
	protected Class<? extends Activity> getEffectiveActivity() {
		// The effective activity is the parent container's class; onBackPressed compares it with
		// JobEquipment to decide how back is handled.
		return (Class<? extends Activity>) this.getParent().getClass();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		this.getMenuInflater().inflate(R.menu.basic_function, menu);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu position indexes the same adapter rows that the list shows.
		final ContentValues values = this.myListAdapter.getItem(info.position);
		
		if (values.getAsInteger("MakeModelID")!=null) {}
		
		// this shows the delete menu item IFF the part has been assigned to the equipment
		final boolean isAssigned = values.getAsInteger("Assigned") > 0;
		
		// A positive ServerID marks a part that the server already knows about. For example,
		// ServerID 5 gives compareTo 1, so the delete item reads "unassign", while ServerID 0
		// gives "remove".
		final boolean isServerPart = ((values.getAsInteger("ServerID")).compareTo(NumberUtils.INTEGER_ZERO)==1);
		
		menu.findItem(R.id.delete).setTitle(isServerPart ? R.string.unassign : R.string.remove);
		menu.findItem(R.id.delete).setVisible(isAssigned);
		
		// The row that is the equipment's sale part can never be removed, and its edit item only
		// views details.
		if (values.getAsInteger("_id").equals(jobEquip.getSalePartID())){
			menu.findItem(R.id.delete).setVisible(false);
			menu.findItem(R.id.edit).setTitle(R.string.viewDetails);
		}
		
		else {
			// A server part that is not yet assigned to this equipment is offered as "assign"
			// rather than "edit".
			int editTitle = (isServerPart && !isAssigned) ? R.string.assign : R.string.edit;
			menu.findItem(R.id.edit).setTitle(editTitle);
		}
		menu.setHeaderTitle(this.getString(R.string.partMenuTitle, values.getAsString("PartNo")));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final ContentValues cv = this.myListAdapter.getItem(info.position);

		// Delete is followed by resetView because unassigning can clear the equipment's
		// replacement ids. Edit passes quantityEdit false, so the full JobPart screen always
		// opens.
		switch (item.getItemId()) {
			case R.id.delete:
				unassignPart(cv);
				this.resetView();
				break;

			case R.id.edit:
				editPart(cv, false, -1);
				break;

			default:
		}

		return true;
	}

	@Override
	public void onBackPressed() {

		// When hosted in JobEquipment, a normal back is allowed only if the session is complete or
		// the equipment is not OS. Otherwise the parent shows its own dialog with backRequested
		// set.
		if (getEffectiveActivity() == JobEquipment.class) {

			final JobEquipTableBean jobEquipBean = JobEquipTableBean.getInstance(this.jobEquipId);

			if (this.sessionBean.isComplete() || !jobEquipBean.isOS()) {
				super.onBackPressed();
				return;
			}

			final Bundle b = new Bundle();
			b.putBoolean("backRequested", true);
			this.getParent().showDialog(96, b);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		switch (id) {
			case QUANTITY:
				return new MultiDigitWheel(this, 6, null, this.buildQuantityDialogTitle(args));
			case ADD_PART_DISABLED:
				return Dialogs.newMessageWithOK(this, args.getInt("msg"), args.getInt("title"), false);
			case STOCK_WARNING:
				// The same bundle, already holding the new Qty, is captured so that Continue can
				// pass it straight to updatePartQuantity.
				final Bundle stockArgs = args;
				return MiderelAlertDialogBuilder.getBuilder(this).setTitle(this.getString(R.string.pleaseRespond))
						.setMessage(R.string.insufficientVanStock).setCancelable(false)
						.setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// The dialog is removed rather than dismissed, so the next
								// showDialog builds it again.
								JobEquipPartsList.this.removeDialog(id);
								JobEquipPartsList.this.updatePartQuantity(stockArgs);
							}
						}).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								JobEquipPartsList.this.removeDialog(id);
								// Requerying on Back puts the list back to the stored quantity,
								// discarding the wheel value.
								JobEquipPartsList.this.cursor.requery();
							}
						}).create();
		}
		return super.onCreateDialog(id, args);
	}

	private String buildQuantityDialogTitle(final Bundle args) {
		// Position -1 means there is no list row to look at, so the title has no unit symbol.
		final int position = args.getInt("Position");
		String stockSymbol = "";

		if (position != -1) {
			final ContentValues cv = this.myListAdapter.getItem(position);
			// Only a StockUnitID above 1 adds a bracketed unit symbol; a null id or an id of 1
			// leaves stockSymbol empty inside quantityPickerTitle.
			if (cv.getAsInteger("StockUnitID") != null && cv.getAsInteger("StockUnitID") > 1) {
				//existing symbol
				final String stockUnitSymbol = cv.getAsString("StockUnitSymbol");
				
				stockSymbol=String.format(this.getApplicationContext().getResources().getString(R.string.bracketFormat), stockUnitSymbol);
					
				
			}
		}
		return String.format(this.getApplicationContext().getResources().getString(R.string.quantityPickerTitle), stockSymbol);
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		// onPrepareDialog runs on every showDialog, so reused dialog instances get fresh values
		// and a fresh listener each time.
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
			case ADD_PART_DISABLED:
				((AlertDialog) dialog).setMessage(this.getString(args.getInt("msg")));
				dialog.setTitle(args.getInt("title"));
				break;
			case QUANTITY:
				final MultiDigitWheel wheel = (MultiDigitWheel) dialog;
				// These keys come from the bundle that editPart builds; a missing int key reads as
				// 0.
				Long qty = args.getLong("Qty");
				final Integer storeId = args.getInt("StoreID");
				final Integer assignmentId = args.getInt("AssignmentID");
				final Integer partId = args.getInt("PartID");
				final int serverId = args.getInt("ServerID");
				final boolean engineerPurchase = args.getBoolean("EngineerPurchase");
				final boolean bookedOut = args.getBoolean("BookedOut");
				final BigInteger stockQty = BigInteger.valueOf(args.getLong("Stock"));
				

				wheel.setCurrentValue(qty);
				wheel.setTitle(buildQuantityDialogTitle(args));
				
				// The listener is replaced on each prepare, so it captures the current bundle and
				// part.
				wheel.setOnDigitsSetListener(new MultiDigitWheel.OnDigitsSetListener() {

				@Override
				public void onDigitsSet(MultiDigitWheel view, Long digits) {

					final BigInteger newQty = BigInteger.valueOf(digits);
					final Integer defaultStoreId = SettingsTableManager.getDefaultStoreID();
					// Warn only for ordinary stock taken from the default store. For example, with
					// stock 2 and a new quantity of 5, 5 - 2 = 3 is positive, so STOCK_WARNING is
					// shown with Qty 5 stored in args.
					if (!engineerPurchase && !bookedOut && storeId.equals(defaultStoreId)
					&& (newQty.subtract(stockQty).signum() > 0)) {
						args.putLong("Qty", digits);
						JobEquipPartsList.this.showDialog(STOCK_WARNING, args);
					} else if (BigInteger.ZERO.equals(newQty)) {
						final ContentValues values = new ContentValues();
						values.put("AssignmentID", assignmentId);
						values.put("_id", partId);
						values.put("ServerID", serverId);
						// The toast is shown only for local parts (ServerID below 1), whose
						// assignment row is deleted rather than flagged.
						if (serverId < 1)
							Toast.makeText(JobEquipPartsList.this, JobEquipPartsList.this.getString(R.string.removingPart), Toast.LENGTH_SHORT).show();
						unassignPart(values);
						JobEquipPartsList.this.cursor.requery();
					} else {
						// Any other quantity is stored straight away without a warning.
						args.putLong("Qty", digits);
						JobEquipPartsList.this.updatePartQuantity(args);
					}
				}
				});
		}
	}

	/**
	 * Writes the new Qty in one transaction. A local part (ServerID 0) also has its JOB_PARTS row
	 * updated first, and exactly one row must change, otherwise the unit returns false. An
	 * existing assignment (id above 0) is then updated and must match one row; otherwise a new
	 * assignment row is inserted.
	 */
	protected void updatePartQuantity(final Bundle args) {
		final Integer sessionPartId = args.getInt("AssignmentID");
		final Integer partId = args.getInt("PartID");
		final Integer serverId = args.getInt("ServerID");
		final Long qty = args.getLong("Qty");
		final Integer storeID = args.getInt("StoreID");
		final ContentValues values = new ContentValues();
		values.put("Qty", qty);
		
		try {

			this.db.executeTransaction(new DBTransactionUnit(JobEquipPartTableBean.TABLE, values, null) {

				@Override
				public boolean execute(SQLiteDatabase lite) {
					hasExecuted = true;
					if (serverId.intValue() == 0) {
						int updated = lite.update(DBTable.JOB_PARTS.tableName, getValues(), 
								WHERE.PartId.clause, LangUtils.getAsStringArray(partId));

						if (updated != 1) {
							return false;
						}
					}

					if (sessionPartId > 0) {
						return lite.update(getTable(), getValues(), WHERE._Id.clause, LangUtils.getAsStringArray(sessionPartId)) == 1;
					} else {
						// These keys are added only after the JOB_PARTS update, so that table
						// receives nothing but Qty from the shared values map.
						getValues().put("JobEquipID", jobEquipId);
						getValues().put("PartID", partId);
						getValues().put("StoreID", storeID);
						// A new assignment for a local part is recorded as ADDED, and one for a
						// server part as UPDATED.
						getValues().put("RecordState",
								serverId.intValue() == 0 ? RecordState.ADDED.code : RecordState.UPDATED.code);
						lite.insertWithOnConflict(getTable(), "", getValues(), SQLiteDatabase.CONFLICT_FAIL);
						return true;
					}
				}
			});
		} finally {
			// The requery runs in finally, so the list reflects the database whether the
			// transaction committed or threw.
			this.cursor.requery();
		}
	}

	// Edit the current part
	private void editPart(final ContentValues part, final boolean quantityEdit, int position) {
		boolean edit = !quantityEdit;
		
		int makeModelId = ObjectUtils.defaultIfNull(part.getAsInteger("MakeModelID"), 0);
		Integer partId = ObjectUtils.defaultIfNull(part.getAsInteger("_id"), NumberUtils.INTEGER_ZERO);
		int assignmentId = ObjectUtils.defaultIfNull(part.getAsInteger("AssignmentID"), NumberUtils.INTEGER_ZERO).intValue();
		int serverId = ObjectUtils.defaultIfNull(part.getAsInteger("ServerID"), NumberUtils.INTEGER_ZERO).intValue();
		int storeId = ObjectUtils.defaultIfNull(part.getAsInteger("StoreID"), SettingsTableManager.getDefaultStoreID()).intValue();
		long stockQty = ObjectUtils.defaultIfNull(part.getAsInteger("Stock"), NumberUtils.INTEGER_ZERO).longValue();
		boolean serial = AbstractBean.getBoolean("SerialNoItem", part);
		boolean engineerPurchase = AbstractBean.getBoolean("EngineerPurchase", part);
		boolean bookedOut = AbstractBean.getBoolean("BookedOut", part);
		
		final JobPart.JobPartMode mode = (makeModelId == 0) ? JobPart.JobPartMode.EDIT_PART : JobPart.JobPartMode.REPLACE_EQUIPMENT;
		
		// "Assigned" must be present in the row, because its value is read as a primitive long.
		BigInteger assigned = BigInteger.valueOf(part.getAsLong("Assigned"));
		
		//for retired Equipment, prevent assigning further parts or a different replacement part to the one that is already assigned
				if (isEquipRetired && mode.equals(JobPart.JobPartMode.EDIT_PART) && BigInteger.ZERO.equals(assigned) ) {
					final Bundle args = new Bundle();
					args.putInt("msg", R.string.cannotAssignPartToRetiredEquipment);
					args.putInt("title", R.string.retiredEquipment);
					this.showDialog(ADD_PART_DISABLED, args);
				}
				else if (isEquipRetired && mode.equals(JobPart.JobPartMode.REPLACE_EQUIPMENT) && !partId.equals(ObjectUtils.defaultIfNull(jobEquip.getReplacementPartID(), partId))){
				final Bundle args = new Bundle();
				args.putInt("msg", R.string.replacementPartAlreadyAssigned);
				args.putInt("title", R.string.retiredEquipment);
				this.showDialog(ADD_PART_DISABLED, args);
				}
			
				//for New Sale Equipment, prevent replacement parts
				else if (jobEquip.isNewSale() && mode.equals(JobPart.JobPartMode.REPLACE_EQUIPMENT) && !partId.equals(jobEquip.getSalePartID())){
				final Bundle args = new Bundle();
				args.putInt("msg", R.string.cannotAssignReplacementPartToNewSaleEquipment);
				args.putInt("title", R.string.newSale);
				this.showDialog(ADD_PART_DISABLED, args);
				}
				
				else {
		// Are we doing a quantity edit?
		if (serial || makeModelId != 0 || this.readOnlyMode)
			edit = true;

		if (edit) {

			final Intent intent = new Intent(this, JobPart.class);
			intent.putExtra("job", this.getIntent().getSerializableExtra("job"));
			intent.putExtra("PM", JobPart.JobPartMode.EDIT_PART);
			// The part screen is also read-only when the equipment is not OS.
			intent.putExtra("readOnly", this.readOnlyMode || !this.jobEquip.isOS());
			intent.putExtra("part", part);
			intent.putExtra("AssignmentID", assignmentId);
			intent.putExtra("JobEquipID", this.jobEquipId);
			intent.putExtra("StoreID", storeId);
			intent.putExtra("BookedOut", bookedOut);

			// Result 303 is handled in onActivityResult by the same branch as an added part.
			this.startActivityForResult(intent, 303);
		} else {
			Log.d(TAG, "Starting QTY edit");
			final Bundle b = new Bundle();
			
			b.putInt("AssignmentID", assignmentId);
			b.putInt("PartID", partId);
			b.putInt("ServerID", serverId);
			b.putInt("StoreID", storeId);
			b.putBoolean("EngineerPurchase", engineerPurchase);
			b.putBoolean("BookedOut", bookedOut);
			b.putLong("Stock", stockQty);
			// An unassigned row starts the wheel at 1; an assigned row starts at its current
			// assigned quantity.
			b.putLong("Qty", assignmentId == 0 ? 1L : part.getAsLong("Assigned"));
			b.putInt("Position", position);
			this.showDialog(QUANTITY, b);
		}
		}
	}

	// Assign the part to the current equipment
	private void assignPart(final Integer assignmentId, final JobPartTableBean part, final BigInteger qty,
			final ArrayList<Parcelable> serials, final Integer storeId) {
		this.db.executeTransaction(new DBTransactionUnit(null) {
			@Override
			public boolean execute(SQLiteDatabase lite) {
				hasExecuted = true;

				ContentValues values = new ContentValues();

				AbstractBean.putValue("JobEquipID", JobEquipPartsList.this.jobEquipId, values);
				AbstractBean.putValue("PartID", part.getPartID(), values);
				AbstractBean.putValue("Qty", qty, values);
				AbstractBean.putValue("StoreID", storeId, values);
				// A local part is recorded as ADDED and a server part as UPDATED.
				AbstractBean.putValue("RecordState",
						part.isLocal() ? RecordState.ADDED.code : RecordState.UPDATED.code, values);
				// The existing assignment id is reused only when it is positive, so replace
				// overwrites that row; a null or 0 id creates a new row.
				if (assignmentId != null && assignmentId.compareTo(NumberUtils.INTEGER_ZERO) > 0) {
					AbstractBean.putValue("_id", assignmentId, values); // preserve
																		// the
																		// assignment
																		// id
				}
				// The row id from replaceOrThrow is recorded, and transactionSucceeded then
				// decides whether the remaining steps run.
				setResult(lite.replaceOrThrow(JobEquipPartTableBean.TABLE, "", values));

				if (!transactionSucceeded())
					return false;

				// Holds the last selected serial number; when several are selected, only the last
				// one reaches the equipment update below.
				String serialNumber="";
				
				// reassign the selected serial numbers to the currently selected
				// equipment
				if (serials != null) {
					for (final Parcelable p : serials) {

						final SerialNumber sNo = (SerialNumber) p;
						// Only ticked serials are written, each replace linking that serial to
						// this equipment for the job and part.
						if (sNo.isSelected()) {
							values = new ContentValues();
							AbstractBean.putValue("JobID", part.getJobID(), values);
							AbstractBean.putValue("PartID", part.getPartID(), values);
							//capture the serial number for use later
							serialNumber=sNo.getSerialNo();
							AbstractBean.putValue("SerialNo", serialNumber, values);
							AbstractBean.putValue("JobEquipID", JobEquipPartsList.this.jobEquipId, values);
							AbstractBean.putValue("RecordState", RecordState.ADDED.code,
									values);
							setResult(lite.replaceOrThrow(SerialNosTableBean.TABLE, "", values));
						}
					}
				}
				
				//if this is a replacement part that is not also a sale part
				if(part.isReplacementPart() && !jobEquip.isNewSale()){
					//update the record to retired and record which part it was replaced with
					jobEquip.setEquipRetired(true);
					jobEquip.setReplacementPartID(part.getPartID());
					final int result=lite.updateWithOnConflict(JobEquipTableBean.TABLE, jobEquip.getContentValues(), 
					WHERE.JobEquipId.clause, 
					LangUtils.getAsStringArray(jobEquipId),
					SQLiteDatabase.CONFLICT_FAIL);
					
					setResult(result==1?1L:-1L);
				}
				
				
				// The equipment's current serial is read first, and the equipment is updated only
				// when it differs from the chosen serial; an update that does not hit exactly one
				// row fails the transaction.
				if (jobEquip.isNewSale()){
					if(StringUtils.isNotEmpty(serialNumber)){
				 
						// The cursor is closed in finally, even if the query or the updates throw.
						Cursor c=null;
						final ContentValues equip=new ContentValues();
				    	final String[] args=LangUtils.getAsStringArray(jobEquip.getEquipID());
				    	try {
							c = lite.rawQuery(SQL.EquipSerialNumberUpdated.createSQL(), args);
							if (c.moveToFirst()) {
								DatabaseUtils.cursorRowToContentValues(c, equip);

								if (!StringUtils.equals(serialNumber, equip.getAsString("SerialNo"))) {
									//update equip:
									values = new ContentValues();
									values.put("SerialNo", serialNumber);

									if (lite.updateWithOnConflict(EquipTableBean.TABLE, values,
											WHERE.EquipId.clause, args, SQLiteDatabase.CONFLICT_FAIL)==1){
										

										// values already holds the new SerialNo; the transaction
										// fields and the equipment descriptors copied from the
										// queried row are added to it.
										values.put("Timestamp", (new Date()).getTime());
										values.put("TransTypeID",EquipmentTransactionBean.EquipmentTransactionType.UPDATE.code);
										values.put("EquipID", jobEquip.getEquipID());
										values.put("Equip", equip.getAsString("Equip"));
										values.put("MakeModelID", equip.getAsInteger("MakeModelID"));
										values.put("EquipCatID", equip.getAsInteger("EquipCatID"));
										values.put("EquipTypeID", equip.getAsInteger("EquipTypeID"));
										values.put("EquipSubTypeID", equip.getAsInteger("EquipSubTypeID"));

										setResult(lite.insertWithOnConflict(EquipmentTransactionBean.TABLE, "", values, SQLiteDatabase.CONFLICT_FAIL));
									}else
										return false;
								}
							}
						} finally {
							LangUtils.closeQuietly(c);
						}

					}
					
				}

				return this.transactionSucceeded();
			}
		}, true);
	}

	// unassign
	private void unassignPart(final ContentValues part) {

		this.db.executeTransaction(new DBTransactionUnit(null) {

			@Override
			public boolean execute(SQLiteDatabase lite) {

				hasExecuted = true;

				Integer partId = AbstractBean.getInteger("_id", part, true);
				Integer assignmentId = AbstractBean.getInteger("AssignmentID", part, true);

				ContentValues values = new ContentValues();

				values.putNull("JobEquipID");

				/* We clear all serial nos matching this job/part here */
				long c = lite.updateWithOnConflict(SerialNosTableBean.TABLE, values,
						WHERE.and(WHERE.JobEquipId, WHERE.PartId), LangUtils.getAsStringArray(
								JobEquipPartsList.this.jobEquipId, partId), SQLiteDatabase.CONFLICT_FAIL);

				// Nulling JobEquipID on zero matching serial rows is allowed; only a -1 result
				// aborts.
				if (c == -1) {
					return false;
				}
				
				if(isEquipRetired){
					//must clear down the replacement part id and replacement equip id when unassigning for a retired item.
					values = new ContentValues();
					values.putNull("ReplacementPartID");
					values.putNull("ReplacementEquipID");
					int result=lite.updateWithOnConflict(JobEquipTableBean.TABLE, values, 
							WHERE.JobEquipId.clause, 
							LangUtils.getAsStringArray(jobEquipId),
							SQLiteDatabase.CONFLICT_FAIL);
					
					// The equipment row must match exactly once, otherwise everything is rolled
					// back.
					if(result!=1)return false;

				}

				String where = WHERE._Id.clause;
				String[] args = LangUtils.getAsStringArray(assignmentId);

				// Delete the part if not server part, else update to deleted
				final boolean isServerPart = (part.getAsInteger("ServerID")).compareTo(NumberUtils.INTEGER_ZERO)>0;
				
				if (isServerPart) {
					values = new ContentValues();
					values.put("Qty", 0);
					values.put("RecordState", RecordState.DELETED.code);
					// A server assignment is kept with Qty 0 and DELETED state rather than
					// removed, and exactly one row must match.
					if (lite.update(JobEquipPartTableBean.TABLE, values, where, args) != 1) {
						return false;
					}
				} else if (lite.delete(JobEquipPartTableBean.TABLE, where, args) != 1) {
					return false;
				}

				this.setResult(1L);
				// Housekeeping step - get rid of part if unused
				if (JobPartLookup.getPartId(lite,partId) < 1) {
					String[] whereArgs = LangUtils.getAsStringArray(partId);
					long useCount = 0L;
					// A query that returns no row raises SQLiteDoneException, which leaves
					// useCount at 0 and so treats the part as unused.
					try {
						useCount = DatabaseUtils.longForQuery(lite, JobEquipPartsList.this.getString(R.string.partUse),
								whereArgs);
					} catch (SQLiteDoneException e) {
						// ignore
					}
					if (useCount == 0L) {
						// The part's stock header id selects the unused stock rows to delete, and
						// then exactly one part row must be deleted.
						long stockHeaderId = DatabaseUtils.longForQuery(lite,
								JobEquipPartsList.this.getString(R.string.stockHeaderForPart), whereArgs);
						lite.delete(StockHeadersTableBean.TABLE,
								JobEquipPartsList.this.getString(R.string.whereUnusedStockForHeader),
								LangUtils.getAsStringArray(stockHeaderId));
						if (lite.delete(JobPartTableBean.TABLE, WHERE.PartId.clause, whereArgs) != 1) {
							return false;
						}
					}
				}
				
				this.setResult(1L);
				return this.transactionSucceeded();
			}
		}, true);
	}

	// Add part clicked
	public void addPart(final View view) {
		// launch StockSearch
		if (this.readOnlyMode)
			return;

		final Intent intent = new Intent(this, StockSearch.class);
		intent.putExtra("mode", true); // mode turned on for jobs
		intent.putExtra("SiteID", this.jobBean.getSiteID());
		
		StockSearchParameters.PartMode pm = StockSearchParameters.PartMode.SELECT;
			
		//prevent assignment of stock items to new sale/ retired items
		if (jobEquip.isNewSale() || jobEquip.hasReplacementPart())
			pm = StockSearchParameters.PartMode.PART_ONLY;

		intent.putExtra("PM", pm);
		intent.putExtra("JobID", this.jobId);
		intent.putExtra("validator", new JobEquipPartSelectionValidator(isEquipRetired));
		intent.putExtra("ctx", jobEquip);
		this.startActivityForResult(intent, 0);

	}

	/**
	 * Results other than OK are ignored. Request 0 (stock search) forwards all the returned extras
	 * to JobPart in ADD_PART mode as request 71. Requests 71 and 303 assign the chosen part, and
	 * 70 only refreshes the list.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
			return;
		}

		Bundle args = null;
		switch (requestCode) {
			case 0: // StockSearch
				
				final Intent intent = new Intent(this, JobPart.class);
				intent.putExtra("job", this.getIntent().getSerializableExtra("job"));
				intent.putExtra("JobID", this.sessionBean.getJobID());
				intent.putExtra("SessionID", this.sessionBean.getSessionId());
				intent.putExtra("PM", JobPart.JobPartMode.ADD_PART);
				intent.putExtra("JobEquipID", this.jobEquipId);
				intent.putExtras(data.getExtras());
				this.startActivityForResult(intent, 71);
				break;
			case 71: // JobPart
			case 303: // partEdit

				// Qty is expected as a BigInteger extra.
				final BigInteger qty = (BigInteger) data.getSerializableExtra("Qty");
				final ArrayList<Parcelable> serials = data.getParcelableArrayListExtra("serialnos");
				final int partId = data.getIntExtra("PartID", 0);

				final Integer storeId = (Integer) data.getSerializableExtra("StoreID");
				
				final Integer assignmentId = (Integer) data.getSerializableExtra("AssignmentID");
				final boolean engineerPurchase = data.getBooleanExtra("EngineerPurchase", false);

				// A part is assigned only when the quantity is positive and a part id was
				// returned, but the list is requeried in every case.
				if (qty.signum()==1 && partId != 0) {

					JobPartTableBean part = JobPartTableBean.getInstance(partId);

					args = new Bundle();
					args.putSerializable("part", part);
					args.putParcelableArrayList("serialnos", serials);
					// An engineer purchase is stored with no StoreID.
					assignPart(assignmentId, part, qty, serials, engineerPurchase ? null : storeId);
				}
				this.cursor.requery();
				break;
			case 70: // PartLookup
				this.cursor.requery();
				break;
		}
	}

	@Override
	public ValidatingTabHost getTabHost() {
		// The parent must be a TabActivity whose tab host is a ValidatingTabHost.
		return (ValidatingTabHost) ((TabActivity) this.getParent()).getTabHost();
	}

	@Override
	public void beforeChangeTab(int index) {
		// The tab switch is handed straight to the host's changeTab.
		this.getTabHost().changeTab(index);
	}

	@Override
	public void onTabChanged() {
		// Returning to this tab reloads the equipment flags and the list.
		this.resetView();
	}

}
