/*
 * Shows and edits the parts assigned to one job session. A cursor from SessionPartTableBean feeds
 * AssignedPartListAdapter, and row taps or context-menu actions go to editPart, which opens either
 * the quantity wheel dialog or the JobPart screen. Wheel results pass through the listener bound
 * in onPrepareDialog to updatePartQuantity or unassignPart. Each of those writes inside a
 * DBManager transaction, then reloads remote store data and requeries the cursor. Adding a part
 * runs StockSearch, forwards its result to JobPart in add mode, and onActivityResult applies each
 * returned result according to its request code.
 */
package uk.co.cytarix.android.activities.jobs.parts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.general.DatabaseConnector;
import uk.co.cytarix.android.activities.jobs.AbstractEquipmenListActivity;
import uk.co.cytarix.android.activities.jobs.EquipListFilterController;
import uk.co.cytarix.android.activities.jobs.JobCompleteScreen;
import uk.co.cytarix.android.activities.jobs.parts.validators.SessionPartMultiSelectionValidator;
import uk.co.cytarix.android.activities.jobs.parts.validators.SessionPartSelectionValidator;
import uk.co.cytarix.android.activities.stock.search.StockSearch;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.ReplaceTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class SessionPartsList extends AbstractEquipmenListActivity implements DatabaseConnector {
	private static final String TAG = SessionPartsList.class.getSimpleName();
	/**
	 * Dialog ids for showDialog: the quantity wheel and the insufficient-stock confirmation.
	 */
	private static final int QUANTITY = 1;
	private static final int STOCK_WARNING = 2;
	
	/**
	 * Kept across instance-state save and restore under the TAG key, and cleared when a stock
	 * search returns a result.
	 */
	private JobPartTableBean selected = null;
	
	/**
	 * Taken from the job display bean in onCreate. It changes the list columns, menu entries, edit
	 * routing and whether server parts are soft-deleted.
	 */
	private boolean multiEquipment = false;
	
	private AssignedPartListAdapter myListAdapter;
	
	private DBManager db;
	private Cursor cursor;
	private ListView listView;
	private TextView headerTitle;
	private Toolbar toolbar;
	/**
	 * When true, addPart does nothing and every edit opens the full JobPart screen instead of the
	 * quantity wheel.
	 */
	private boolean readOnlyMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate.setContentView(R.layout.jobparts);
        headerTitle = (TextView)findViewById(R.id.screentitle);
        toolbar = (Toolbar)findViewById(R.id.titletoolbar);
        delegate.setSupportActionBar(toolbar);
        RelativeLayout partsPage = (RelativeLayout)findViewById(R.id.partspage);
        listView = (ListView)partsPage.findViewById(android.R.id.list);
        multiEquipment = jobDisplayBean.isMultiEquip();
        partsPage.findViewById(R.id.availableHeader).setVisibility(multiEquipment ? View.VISIBLE : View.INVISIBLE);
        // Read-only when the launching intent sets "mode" or the session is already complete.
        readOnlyMode = getIntent().getBooleanExtra("mode", false) || SessionsTableBean.getInstance(jobId, sessionId).isComplete();
        Log.d(TAG,"Working with job:"+jobId+" session:"+sessionId);
		db = ApplicationContext.getContext().getDBManager();
		// The activity manages the cursor's lifecycle; every write below ends with
		// cursor.requery() so the list shows the new rows.
		startManagingCursor(cursor = SessionPartTableBean.getParts(db, jobId, sessionId, multiEquipment, readOnlyMode));
		myListAdapter = new AssignedPartListAdapter(this, multiEquipment, cursor);
        listView.setAdapter(myListAdapter);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // A tap asks for a quantity edit, but editPart can still switch to the full edit screen
        // for serial, equipment or read-only cases.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				ContentValues cv = myListAdapter.getItem(position);
				editPart(cv,true,position);
			}
		});

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable(TAG, selected);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	selected = (JobPartTableBean) savedInstanceState.getSerializable(TAG);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// The long-press menu is only offered for sessions that are not complete; for complete
		// sessions the add button is removed.
		if(!sessionBean.isComplete()){
	        registerForContextMenu(listView);			
		}else{
			findViewById(R.id.addButton).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		headerTitle.setText(getString(R.string.jobParts,jobBean.getJobID()));
		// Remote store data is reloaded on every resume so the adapter's stock figures match the
		// database after returning from other screens.
		myListAdapter.setRemoteStoreData(JobPartTableBean.getRemoteStoreData(this, jobId, sessionId));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sessionpartslistmenu, menu);
        // The first item of sessionpartslistmenu is only shown in multi-equipment mode.
        menu.getItem(0).setVisible(multiEquipment);
        return true;
    }
    
	protected Class<? extends Activity> getEffectiveActivity(){
		// Depends on a parent activity, because getParent() is dereferenced directly.
		return (Class<? extends Activity>) getParent().getClass();
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.session_parts_list_context_menu, menu);
      
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      ContentValues values = myListAdapter.getItem(info.position);
      
      // MakeModelID marks an equipment part; "Assigned" is unboxed, so the row must carry that
      // column.
      boolean isEquipPart = values.getAsInteger("MakeModelID") != null;
      boolean isAssigned = values.getAsInteger("Assigned") > 0;
      // Integer.compareTo returns -1, 0 or 1, so comparing with 1 means ServerID is greater than
      // zero.
      boolean isServerPart = values.getAsInteger("ServerID").compareTo(NumberUtils.INTEGER_ZERO)==1;
      
      // The label follows unassignPart: a server part is soft-deleted to zero (outside
      // multi-equipment mode), while a local part is removed outright.
      menu.findItem(R.id.delete).setTitle(isServerPart ? R.string.unassign : R.string.remove);
      menu.findItem(R.id.delete).setVisible(isAssigned);
      // An equipment part in multi-equipment mode gets its edit entry relabelled for conversion;
      // otherwise a server part with nothing assigned offers the assign entry.
      if(isEquipPart && multiEquipment){
          menu.findItem(R.id.edit).setTitle(R.string.convertToEquip);
      }else if(isServerPart && !isAssigned){
    	  menu.findItem(R.id.assign).setVisible(true);
      }
      menu.setHeaderTitle(getString(R.string.partMenuTitle,values.getAsString("PartNo")));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ContentValues cv = myListAdapter.getItem(info.position);
    	switch (item.getItemId()) {
    	// quantityEdit false always leads to the full JobPart screen, and position -1 leaves the
    	// dialog title without a unit symbol.
    	case R.id.edit:
    		editPart(cv,false,-1);
    		break;
    	case R.id.assign:
    		editPart(cv,true,info.position);
    		break;
    	case R.id.delete:
    		// After removal, store figures and the cursor are refreshed so the list and stock
    		// match the database.
    		unassignPart(cv);
			myListAdapter.setRemoteStoreData(JobPartTableBean.getRemoteStoreData(this, jobId, sessionId));
			cursor.requery();
    		break;
    	}
    	return true;
      }
    
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
    	switch (id) {
		case QUANTITY:
			// Six-digit wheel. Its current value and listener are bound in onPrepareDialog,
			// because this method runs only once per id until removeDialog is called.
			return new MultiDigitWheel(this, 6, null,
					buildQuantityDialogTitle(args));
		// The listeners capture args, so removeDialog is needed; otherwise a later showDialog
		// would reuse a dialog bound to stale arguments.
		case STOCK_WARNING:
			final int dialogId = id;
			final Bundle stockArgs = args;
			return MiderelAlertDialogBuilder
					.getBuilder(this)
					.setTitle(getString(R.string.pleaseRespond))
					.setMessage(R.string.insufficientVanStock)
					.setCancelable(false)
					.setPositiveButton(R.string.Continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(dialogId);
									// The listener already stored the chosen Qty in args, so
									// continuing commits that value.
									updatePartQuantity(stockArgs);
								}
							})
					.setNegativeButton(R.string.back,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(dialogId);
									// Going back writes nothing and requeries so the row shows its
									// stored quantity again.
									cursor.requery();
								}
							}).create();
		// Generic message dialog whose title and message come from the "T" and "M" arguments.
		case 10:
			final int di = id;
			return MiderelAlertDialogBuilder
					.getBuilder(this)
					.setTitle(args.getString("T"))
					.setMessage(args.getString("M"))
					.setCancelable(false)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(di);
								}
							}).create();
		default:
			return super.onCreateDialog(id, args);
		}
	}

	/**
	 * Position -1 means no list row, so the title gets no unit suffix. For a row whose StockUnitID
	 * is 2, its StockUnitSymbol is wrapped by bracketFormat and placed into quantityPickerTitle;
	 * units with an ID of 1 or less add nothing.
	 */
	private String buildQuantityDialogTitle(final Bundle args) {
		int position = args.getInt("Position");
		String stockSymbol = "";
		if(position != -1){
			ContentValues cv = myListAdapter.getItem(position);
			if(cv.getAsInteger("StockUnitID")!=null && cv.getAsInteger("StockUnitID")>1){
				String stockUnitSymbol = cv.getAsString("StockUnitSymbol");
				stockSymbol = String.format(getApplicationContext().getResources().getString(R.string.bracketFormat),stockUnitSymbol);
			}
		}
		String result = String.format(getApplicationContext().getResources().getString(R.string.quantityPickerTitle),stockSymbol);
		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		// Runs on every show, so the wheel always starts from this call's Qty and its listener
		// closes over this call's arguments.
		case QUANTITY:{
			final MultiDigitWheel wheel = (MultiDigitWheel)dialog;
			final Long qty = args.getLong("Qty");
			final Integer storeId = args.getInt("StoreID");
			final Integer assignmentId = args.getInt("AssignmentID");
			final Integer partId = args.getInt("PartID");
			final int serverId = args.getInt("ServerID");
			final boolean engineerPurchase = args.getBoolean("EngineerPurchase");
			final boolean bookedOut = args.getBoolean("BookedOut");
			// Stock and the new quantity are compared as BigInteger so the subtraction cannot
			// overflow.
			final BigInteger stockQty = BigInteger.valueOf(args.getLong("Stock"));
			
			wheel.setCurrentValue(qty);
			wheel.setTitle(buildQuantityDialogTitle(args));
			final MultiDigitWheel.OnDigitsSetListener listener;
			wheel.setOnDigitsSetListener(listener  = new MultiDigitWheel.OnDigitsSetListener(){

				public void onDigitsSet(MultiDigitWheel view,
						Long digits) {
					final BigInteger newQty = BigInteger.valueOf(digits);
					final Integer defaultStoreId = SettingsTableManager.getDefaultStoreID();
					// A warning is shown only for stock drawn from the default store that is
					// neither an engineer purchase nor booked out, and only when the new quantity
					// exceeds stock. With stock 3, choosing 5 gives 5 - 3 = 2 > 0 and shows the
					// warning; choosing 3 gives 0 and falls through.
					if(!engineerPurchase && !bookedOut && storeId.equals(defaultStoreId) && newQty.subtract(stockQty).signum() > 0){
						args.putLong("Qty", digits);
						showDialog(STOCK_WARNING,args);
					}else if(BigInteger.ZERO.equals(newQty)){
						final ContentValues values = new ContentValues();
						values.put("AssignmentID", assignmentId);
						values.put("_id", partId);
						values.put("ServerID",serverId);
						if(serverId < 1){
							Toast.makeText(SessionPartsList.this,
									SessionPartsList.this.getString(R.string.removingPart),
									Toast.LENGTH_SHORT).show();
						}
						unassignPart(values);
						myListAdapter.setRemoteStoreData(JobPartTableBean.getRemoteStoreData(SessionPartsList.this, jobId, sessionId));
						cursor.requery();
					}else{
						// Any other quantity is stored into args and written at once.
						args.putLong("Qty", digits);
						updatePartQuantity(args);
					}
				}});
		}
			break;
		}
	}
	
	/**
	 * Bundle.getInt returns 0 for a missing key, so AssignmentID 0 means no session-part row
	 * exists yet and an insert is needed.
	 */
	protected void updatePartQuantity(final Bundle args){
		final Integer sessionPartId = args.getInt("AssignmentID");
		final Integer partId = args.getInt("PartID");
		final Integer serverId = args.getInt("ServerID");
		final Integer storeID = args.getInt("StoreID");
		final Long qty = args.getLong("Qty");
		final ContentValues values = new ContentValues();
		values.put("Qty", qty);
		
		try{
			db.executeTransaction(new DBTransactionUnit(SessionPartTableBean.TABLE,values,null) {
				
				@Override
				public boolean execute(SQLiteDatabase lite) {
					boolean result = hasExecuted = true;
					// For a local job part (ServerID 0) the job part's own Qty is updated first.
					// This runs before the insert branch adds further fields, so only Qty is
					// written; if the count is anything other than one row, the method returns
					// false before touching the session part.
					if (serverId.intValue() == 0){
						int count = lite.update(DBTable.JOB_PARTS.tableName, getValues(),
								WHERE.PartId.clause,
								LangUtils.getAsStringArray(partId));
						if (count != 1)
							return false;
					}
						
					// An existing assignment is updated by its _id; a count other than one marks
					// the transaction as failed.
					if (sessionPartId > 0){
						int count = lite.update(getTable(),getValues(),WHERE._Id.clause,LangUtils.getAsStringArray(sessionPartId));
						if (count != 1)
							result = false;
					}
					else{	// Add
						getValues().put("JobID",jobId);
						getValues().put("SessionID",sessionId);
						getValues().put("PartID", partId);
						// New rows for local parts are marked ADDED and rows for server parts
						// UPDATED, the same rule as in onActivityResult.
						getValues().put("RecordState", (serverId==0?RecordState.ADDED:RecordState.UPDATED).code);
						getValues().put("StoreID", storeID);
						lite.insertWithOnConflict(getTable(),"",getValues(),SQLiteDatabase.CONFLICT_FAIL);
					}
					return result;
				}
			});
		}finally{
			// Runs even when the transaction fails or throws, so the list always reflects what was
			// actually stored.
			myListAdapter.setRemoteStoreData(JobPartTableBean.getRemoteStoreData(this, jobId, sessionId));
			cursor.requery();
		}
	}

    private void editPart(ContentValues part,boolean quantityEdit,int position){
		boolean edit = !quantityEdit;
		// Missing ids default to 0 and a missing StoreID defaults to the settings' default store.
		// Stock is read as an Integer and widened to long.
		final int partId = ObjectUtils.defaultIfNull(part.getAsInteger("_id"), NumberUtils.INTEGER_ZERO);
		final int makeModelId = ObjectUtils.defaultIfNull(part.getAsInteger("MakeModelID"), NumberUtils.INTEGER_ZERO);
		final int assignmentId = ObjectUtils.defaultIfNull(part.getAsInteger("AssignmentID"), NumberUtils.INTEGER_ZERO);
		final int serverId = ObjectUtils.defaultIfNull(part.getAsInteger("ServerID"), NumberUtils.INTEGER_ZERO);
		final int storeId = ObjectUtils.defaultIfNull(part.getAsInteger("StoreID"), SettingsTableManager.getDefaultStoreID());
		final long stockQty = ObjectUtils.defaultIfNull(part.getAsInteger("Stock"), NumberUtils.INTEGER_ZERO);
		final boolean serial = AbstractBean.getBoolean("SerialNoItem", part);
		final boolean engineerPurchase = AbstractBean.getBoolean("EngineerPurchase", part);
		final boolean bookedOut = AbstractBean.getBoolean("BookedOut", part);
		// Serial-numbered items, equipment parts in multi-equipment mode and read-only mode always
		// open the full screen, even from a tap.
		if(serial || ( makeModelId != 0 && multiEquipment) || readOnlyMode){
			edit=true;
		}
		if(edit){
			Intent intent = new Intent(this,JobPart.class);
			intent.putExtra("job", getIntent().getSerializableExtra("job"));
			final JobPart.JobPartMode mode = makeModelId!=0 && multiEquipment ? 
				JobPart.JobPartMode.NEW_EQUIPMENT : JobPart.JobPartMode.EDIT_PART;
			intent.putExtra("PM", mode);
			intent.putExtra("part", part);
			intent.putExtra("AssignmentID", assignmentId);
			intent.putExtra("StoreID", storeId);
			intent.putExtra("BookedOut", bookedOut);
			switch(mode){
				case NEW_EQUIPMENT:
					// Equipment conversion goes through dialog 83, which this class's
					// onCreateDialog does not handle, so it falls to the superclass. The wrapped
					// intent and request code 305 are passed in the arguments.
					Bundle args = new Bundle();
					args.putParcelable(Intent.EXTRA_INTENT, intent);
					args.putString("title",getString(R.string.partMenuTitle,part.getAsString("PartNo")));
					args.putInt("code", 305);
					showDialog(83,args);
					break;
				case EDIT_PART:
					// The result comes back to onActivityResult under request code 303.
					startActivityForResult(intent, 303);
					break;
			}
		}else{
			Log.d(TAG,"Starting QTY edit");
			final Bundle args = new Bundle();
			args.putInt("AssignmentID", assignmentId);
			args.putInt("PartID", partId);
			args.putInt("ServerID", serverId);
			args.putInt("StoreID", storeId);
			args.putBoolean("EngineerPurchase", engineerPurchase);
			args.putBoolean("BookedOut", bookedOut);
			args.putLong("Stock", stockQty);
			// Without an assignment the wheel starts from "Available", otherwise from "Assigned".
			// getAsLong is unboxed, so the chosen column must be present.
			final long qty = part.getAsLong(assignmentId==0 ? "Available" : "Assigned");
			args.putLong("Qty", qty);
			args.putInt("Position", position);
			showDialog(QUANTITY, args);
		}
    }
    
    /**
     * The row values must carry "_id", "AssignmentID" and "ServerID". The whole removal, including
     * cleanup of the parent part and stock header, runs in one transaction.
     */
    private void unassignPart(ContentValues part){
		db.executeTransaction(new DBTransactionUnit(SessionPartTableBean.TABLE, part,null) {
			public boolean execute(SQLiteDatabase lite) {
				boolean result = hasExecuted = true;
				final Integer partId = AbstractBean.getInteger("_id", getValues(), true);
				final Integer assignmentId = AbstractBean.getInteger("AssignmentID", getValues(), true);
				final String where = WHERE._Id.clause;
				final String[] args = LangUtils.getAsStringArray(assignmentId);
				// Outside multi-equipment mode a server part keeps its session row, with Qty 0 and
				// the DELETED record state, instead of being removed.
				final boolean isServerPart = getValues().getAsInteger("ServerID").compareTo(NumberUtils.INTEGER_ZERO)>0;
			    if (isServerPart && !multiEquipment){
					ContentValues update = new ContentValues();
					update.put("Qty", 0);
					update.put("RecordState", RecordState.DELETED.code);
					int count = lite.update(getTable(),update,where, args);
					if (count != 1)
						result = false;
					return result;
			    }else{
					// Otherwise the session-part row is hard-deleted by assignment id; only server
					// parts stop here once the delete succeeds.
					int count = lite.delete(getTable(),where, args);
					if (count != 1)
						result = false;
					else{
						setResult(1L);
						//delete parent if it can now be deleted
						if(!isServerPart){
							final String[] whereArgs = LangUtils
									.getAsStringArray(partId);
							// get use count;
							long useCount = 0;
							try {
								// longForQuery throws SQLiteDoneException when the query yields no
								// row; that leaves the count at 0, so the part is treated as
								// unused.
								useCount = DatabaseUtils.longForQuery(lite,
										SessionPartsList.this.getString(R.string.partUse), whereArgs);
							} catch (SQLiteDoneException e) {/* ignore exception */
							}
							if (useCount == 0) {
								// If not used delete from header (local code)
								long stockHeaderId = DatabaseUtils
										.longForQuery(lite,
												SessionPartsList.this.getString(R.string.stockHeaderForPart),
												whereArgs);
								// Stock header rows matching whereUnusedStockForHeader are removed
								// before the job part itself, and the job-part delete must hit
								// exactly one row.
								lite.delete(
										StockHeadersTableBean.TABLE,
										SessionPartsList.this.getString(R.string.whereUnusedStockForHeader),
										LangUtils
												.getAsStringArray(stockHeaderId));
								count = lite
										.delete(JobPartTableBean.TABLE,
												WHERE.PartId.clause,
												LangUtils
														.getAsStringArray(partId));
								if (count != 1)
									result = false;
							}
						}
					}
			    }
				// A step that has already failed is not overridden; otherwise the outcome is
				// whatever transactionSucceeded() reports.
				if (result)
					result = transactionSucceeded();
				return result;
			}}, true);
	}
    
	/**
	 * Button handler for adding a part; it does nothing in read-only mode.
	 */
	public void addPart(View view) {
		if(readOnlyMode){
			return;
		}
		Intent intent = new Intent(this, StockSearch.class);
		intent.putExtra("mode", true);
		intent.putExtra("JobID", jobId);
		intent.putExtra("SiteID", jobBean.getSiteID());
		// In multi-equipment mode the search is limited to plain parts and uses the
		// multi-selection validator. Its result returns under request code 0.
		intent.putExtra("PM", multiEquipment ? StockSearchParameters.PartMode.PART_ONLY : StockSearchParameters.PartMode.ALL);
		intent.putExtra("validator", multiEquipment ? new SessionPartMultiSelectionValidator() : new SessionPartSelectionValidator());
		startActivityForResult(intent, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed sub-activity is ignored, so nothing is written and the list is
		// not refreshed.
		if (resultCode != RESULT_OK) {
			Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
			return;
		}
		switch(requestCode){
			case 0:
			{
				// The search result is not stored here. Its extras, plus the job, go to JobPart in
				// add mode, and that screen's result returns as 71.
				selected = null;
				Intent intent = new Intent(this,JobPart.class);
				intent.putExtra("PM", JobPart.JobPartMode.ADD_PART);
				intent.putExtras(data.getExtras());
				intent.putExtra("job", getIntent().getSerializableExtra("job"));
				startActivityForResult(intent,71);
			}
			break;
			case 303:{
				final BigInteger qty = (BigInteger)data.getSerializableExtra("Qty");
				final int pid = data.getIntExtra("PartID", 0);
				final Integer sid = (Integer)data.getSerializableExtra("StoreID");
				final Integer stockContainerId = (Integer)data.getSerializableExtra("AssignmentID");
				final boolean engineerPurchase = data.getBooleanExtra("EngineerPurchase", false);
				// A record is only written for a positive quantity and a real part id; in either
				// case the list is refreshed afterwards.
				if(qty.signum()>0 && pid!=0){
					final ContentValues values = new ContentValues();
					AbstractBean.putValue("JobID", jobId, values);
					AbstractBean.putValue("SessionID", sessionId, values);
					AbstractBean.putValue("PartID", pid, values);
					AbstractBean.putValue("Qty", qty, values);
					// Engineer purchases are stored without a store.
					AbstractBean.putValue("StoreID", engineerPurchase ? null : sid, values);
					// _id is set only for a positive assignment id, so the replace overwrites that
					// session row; otherwise a new row is created.
					if(stockContainerId !=null &&  stockContainerId.compareTo(NumberUtils.INTEGER_ZERO)>0){
						AbstractBean.putValue("_id", stockContainerId, values);
					}
					AbstractBean.putValue("RecordState", (JobPartTableBean.getInstance(pid).isLocal() ? RecordState.ADDED : RecordState.UPDATED).code, values);
					db.executeTransaction(new ReplaceTransaction(SessionPartTableBean.TABLE,values));
				}
				myListAdapter.setRemoteStoreData(JobPartTableBean.getRemoteStoreData(this, jobId, sessionId));
				cursor.requery();
			}
			break;
			case 71:{
				final BigInteger qty = (BigInteger)data.getSerializableExtra("Qty");
				final int pid = data.getIntExtra("PartID", 0);
				final Integer sid = (Integer)data.getSerializableExtra("StoreID");
				final JobPartTableBean part = JobPartTableBean.getInstance(pid);
				if(qty.signum()>0 && pid!=0){
					final ContentValues values = new ContentValues();
					AbstractBean.putValue("JobID", jobId, values);
					AbstractBean.putValue("SessionID", sessionId, values);
					AbstractBean.putValue("PartID", pid, values);
					AbstractBean.putValue("RecordState", (part.isLocal() ? RecordState.ADDED : RecordState.UPDATED).code, values);
					AbstractBean.putValue("Qty",qty,values);
					AbstractBean.putValue("StoreID", sid, values);
					// A new assignment is inserted with CONFLICT_FAIL, and the list is then
					// scrolled back to its first row.
					db.executeTransaction(new InsertTransaction(SessionPartTableBean.TABLE,values,SQLiteDatabase.CONFLICT_FAIL));
				}
				myListAdapter.setRemoteStoreData(JobPartTableBean.getRemoteStoreData(this, jobId, sessionId));
				cursor.requery();
				listView.smoothScrollToPosition(0);
			}
			break;
			case 305:{
				try {
					// Creates job equipment from the part, quantity, store and serial numbers as
					// supplied equipment, then flags a new sale and switches to the equipment tab.
					// A database error is only printed and skips those two steps.
					createJobEquipForPart(data.getIntExtra("PartID",0),(BigInteger)data.getSerializableExtra("Qty"),(Integer)data.getSerializableExtra("StoreID"),data.getParcelableArrayListExtra("serialnos"),EquipListFilterController.SupplyType.SUPPLIED);
					ApplicationContext.getContext().setNewSale(true);
					getTabHost().setCurrentTabByTag(JobCompleteScreen.TabDetail.EQUIPMENT.tab);
				} catch (MiderelDatabaseException e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, "New Equip Part defined");
			}
			break;
		}
	}
}
