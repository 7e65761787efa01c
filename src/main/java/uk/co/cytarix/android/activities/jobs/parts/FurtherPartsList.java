/*
 * Shows the further parts recorded for a job session, or for one piece of job equipment when a
 * JobEquipID extra is given, through a managed cursor bound to a list adapter. The list can be
 * edited only when the session is not complete and the intent does not ask for read-only. In that
 * case, tapping a row opens a six-digit wheel dialog that changes the quantity in place, and a
 * long press offers edit or delete. Adding a part chains two child activities: a stock search
 * (request 0), whose result extras go to JobPart in add mode (request 71). Direct writes requery
 * the shared cursor, as do OK results for request codes 304 and 71.
 */
package uk.co.cytarix.android.activities.jobs.parts;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.parts.validators.SessionPartSelectionValidator;
import uk.co.cytarix.android.activities.stock.search.StockSearch;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.tablebeans.jobs.FurtherPartsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.wheels.MultiDigitWheel;

/**
 * Activity which displays a job's further parts
 */

public class FurtherPartsList extends MiderelActivity{


	private ListView listView;
	private AssignedPartListAdapter myListAdapter;
	private SessionsTableBean sessionBean;
	private DBManager db;
	private Cursor cursor;
	/**
	 * Saved to and restored from instance state under the TAG key.
	 */
	private FurtherPartsTableBean selected = null;
	private boolean readOnly;
	/**
	 * Holds -1 when the intent has no JobEquipID extra, which means job-level parts. The same
	 * value goes to the query and to every JobPart launch.
	 */
	private int jobEquipId;
	private static final String TAG = FurtherPartsList.class.getSimpleName();
	/**
	 * Dialog id for the quantity wheel, used by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int QUANTITY = 1;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobparts);
        
		Object[] formatArgs;

        RelativeLayout partsPage = (RelativeLayout)findViewById(R.id.partspage);
        //hide the AvailableHeader -- not used here as nothing is available
		partsPage.findViewById(R.id.availableHeader).setVisibility(View.INVISIBLE);
		
		 listView = (ListView)partsPage.findViewById(android.R.id.list);
	       
        final JobDisplayBean jobDisplayBean = (JobDisplayBean)getIntent().getSerializableExtra("job");
		int jobId = jobDisplayBean.getJobID();
		int sessionId = jobDisplayBean.getSessionID();
		int titleResId;
		jobEquipId = getIntent().getIntExtra("JobEquipID", -1);
		sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
		Log.d(TAG, "Working with job:"+jobId+" session:"+sessionId);
		// A negative id selects the job title, formatted with the job id. Otherwise the title is
		// formatted with the equipment's Equip value.
		if(jobEquipId<0) {
			titleResId = R.string.furtherJobParts;
			formatArgs = new Object[]{jobId};
		}
		else {
			titleResId = R.string.furtherEquipParts;
			formatArgs = new Object[]{JobEquipTableBean.getInstance(jobEquipId).getEquipment().getEquip()};
			
		}
		String title = getString(titleResId, formatArgs);
		((TextView)findViewById(R.id.screentitle)).setText(title);
        
        
     // Get a cursor over all the job parts
        db = ApplicationContext.getContext().getDBManager();
       
		// The cursor is kept in a field so that later writes and child results can requery it.
		// startManagingCursor ties its lifecycle to this activity.
		startManagingCursor(cursor = FurtherPartsTableBean.getParts(db, jobId, sessionId, jobEquipId));
		
		// Then create an adapter for the cursor and assign it to the list view
		myListAdapter = new AssignedPartListAdapter(this, false,cursor);
		listView.setAdapter(myListAdapter);
        // Shown in place of the list when the cursor returns no rows.
        listView.setEmptyView(findViewById(android.R.id.empty));
    }
    
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(TAG, selected);
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	selected = (FurtherPartsTableBean)savedInstanceState.getSerializable(TAG);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart, so both the click listener and the context menu follow the current
		// intent each time the activity becomes visible.
		readOnly = getIntent().getBooleanExtra("readOnly", false);
		// Passes the row position so the quantity dialog title can find the row's stock unit
		// symbol.
		if(!sessionBean.isComplete() && ! readOnly) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					ContentValues cv = myListAdapter.getItem(position);
					editPart(cv, true, position);
				}   
			});
		}
		// When the list is not editable, adding is disabled and no context menu is registered, so
		// a long press does nothing.
		if(sessionBean.isComplete() || readOnly) {
			findViewById(R.id.addButton).setEnabled(false);
		}
		else {
			registerForContextMenu(listView);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	getMenuInflater().inflate(R.menu.basic_function, menu);
    	AdapterView.AdapterContextMenuInfo localmenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		ContentValues values = myListAdapter.getItem(localmenuInfo.position);
    	
    	// The menu header names the long-pressed row by its PartNo column.
    	menu.setHeaderTitle(getString(R.string.partMenuTitle, values.getAsString("PartNo")));
    }
    
	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		ContentValues cv = myListAdapter.getItem(menuInfo.position);
    	switch(item.getItemId()) {
    	case(R.id.delete):
    		deletePart(cv);
    		// The requery runs whether or not the delete succeeded. deletePart itself reports a
    		// failure with a dialog.
    		cursor.requery();
    		break;
    	case(R.id.edit):
    		// Position -1 is passed because this path opens JobPart rather than the quantity
    		// dialog, so the position is never read.
    		editPart(cv, false, -1);
    		break;
    	}
    	return true;
    }
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
	    switch (id) {
	    case QUANTITY:
	    	// The wheel has six digits. showDialog reuses a created dialog, so onPrepareDialog
	    	// resets its value, title and listener on every show.
	    	return new MultiDigitWheel(this, 6, null, buildQuantityDialogTitle(args));
		default:
			return super.onCreateDialog(id, args);
	    }
	}
	
	/**
	 * Build the title for the quantity dialog
	 */
	private String buildQuantityDialogTitle(Bundle args){
		// When the position is -1, no row is looked up and the unit part of the title stays empty.
		int position = args.getInt("Position");
		String stockSymbol = "";	
		if(position != -1) {
			ContentValues cv = myListAdapter.getItem(position);
    		// Only a StockUnitID greater than 1 adds a unit. For example, ID 3 with symbol "m"
    		// puts "m" through bracketFormat into the title, while ID 1 or null leaves it out.
    		if(cv.getAsInteger("StockUnitID") != null
    				&& cv.getAsInteger("StockUnitID") > 1) {
    			//stock unit id is not null and is greater than 1
    			//this means that we use unit symbols
    			String stockUnitSymbol = cv.getAsString("StockUnitSymbol");	    				
    			stockSymbol = String.format(
    					getApplicationContext().getResources().getString(R.string.bracketFormat), 
    					stockUnitSymbol);
    		}
		}
		return String.format(
				getApplicationContext().getResources().getString(R.string.quantityPickerTitle),
				stockSymbol);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, final Bundle args) {
		if(id==QUANTITY) {
			MultiDigitWheel wheel = (MultiDigitWheel)dialog;
			// Reads the "QTY" key that editPart filled from the row's Assigned column. The chosen
			// value goes back under "Qty", which updatePartQuantity reads.
			Long qty = args.getLong("QTY");
			wheel.setCurrentValue(qty);
			wheel.setTitle(buildQuantityDialogTitle(args));
			wheel.setOnDigitsSetListener(
				new MultiDigitWheel.OnDigitsSetListener(){
					public void onDigitsSet(MultiDigitWheel view, Long digits) {
						// Writes into the same Bundle that was passed to showDialog, so PartID is
						// still there for the update.
						args.putLong("Qty", digits);
						updatePartQuantity(args);
					}
				}
			);
		}
	}
	
	/**
	 * Updates the quantity of the part to the new value given in the Bundle.
	 * @param args - A Bundle containing in its PartID key, the ID of a
	 * part for which to update the quantity. In its Qty key should be 
	 * stored the new quantity. 
	 */
	protected void updatePartQuantity(final Bundle args) {
		final Integer partId = args.getInt("PartID");
		final Long qty = args.getLong("Qty");
		ContentValues values = new ContentValues();
		values.put("Qty", qty);
		DBTransactionUnit updateQuantity = new DBTransactionUnit(FurtherPartsTableBean.TABLE, values, null) {
			@Override
			public boolean execute(SQLiteDatabase lite) {
				hasExecuted = true;
				// The update matches on _id and counts as successful only when exactly one row
				// changes.
				return lite.update(getTable(), getValues(), WHERE._Id.clause, LangUtils.getAsStringArray(partId))==1;
			}
		}; 
		try {
			db.executeTransaction(updateQuantity);
		} finally {
			// The finally block makes the list requery even if executeTransaction throws.
			cursor.requery();
		}
	}

	
	private void editPart(ContentValues part, boolean quantityEdit, int position) {
		if(quantityEdit) {
			Log.d(TAG, "Starting QTY edit");
			Bundle b = new Bundle();
			// The part id comes from the row's _id column and the starting quantity from its
			// Assigned column.
			b.putInt("PartID", part.getAsInteger("_id"));
			b.putLong("QTY", part.getAsLong("Assigned"));
			b.putInt("Position", position);
			showDialog(QUANTITY, b);
		}
		else {
			Intent intent = new Intent(this, JobPart.class);
			intent.putExtra("job", getIntent().getSerializableExtra("job"));
			intent.putExtra("PM", JobPart.JobPartMode.EDIT_FURTHER_PART);
			intent.putExtra("part", part);
			intent.putExtra("JobEquipID", jobEquipId);
			// The request code is the edit mode's own returnCode, handled in onActivityResult.
			startActivityForResult(intent, JobPart.JobPartMode.EDIT_FURTHER_PART.returnCode);
		}
	}

    

	private void deletePart(ContentValues part) {
		Integer partId = AbstractBean.getInteger("_id", part, true);
		// Deletes by primary key and expects a single-row change. A false result from
		// executeTransaction shows the update-failed dialog.
		DeleteTransaction tx = new DeleteTransaction(FurtherPartsTableBean.TABLE, FurtherPartsTableBean.PK_WHERE, LangUtils.getAsStringArray(partId), DBTransaction.SINGLE_UPDATE);
		if(!db.executeTransaction(tx)) {
			ApplicationContext.showDBUpdateFailedDialog(this);
		}
	}
	
	public void addPart(View view) {
		Intent intent = new Intent(this, StockSearch.class);
		// Starts the stock search over all part modes, filtered by a session part validator. Its
		// OK result arrives as request code 0.
		intent.putExtra("mode", true);
		intent.putExtra("PM", StockSearchParameters.PartMode.ALL);
		intent.putExtra("JobID", sessionBean.getJobID());
		intent.putExtra("validator", new SessionPartSelectionValidator());
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including a cancel, is logged and dropped before the request code is
		// checked.
		if(resultCode != RESULT_OK) {
			Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
			return;
		}
		switch (requestCode) {
		case 304:
			cursor.requery();
			break;
		case 0:
			Intent intent = new Intent(this, JobPart.class);
			intent.putExtra("job", getIntent().getSerializableExtra("job"));
			intent.putExtra("JobID", sessionBean.getJobID());
			intent.putExtra("SessionID", sessionBean.getSessionId());
			intent.putExtra("PM", JobPart.JobPartMode.ADD_FURTHER_PART);
			intent.putExtra("JobEquipID", jobEquipId);
			// Copies all of the stock search's result extras into the JobPart intent, so the
			// selection made there carries through to the add screen.
			intent.putExtras(data.getExtras());
			startActivityForResult(intent, 71);
			break;
		case 71:
			cursor.requery();
			// Scrolls the list back to its first row after the requery that follows a successful
			// add.
			listView.smoothScrollToPosition(0); //jump to top
			break;
		default:
			//ignore
		}
	}
	
	
	
}
