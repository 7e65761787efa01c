/*
 * Lists the equipment on one site from a cursor built from the intent's SiteID and search
 * parameters, and returns the chosen equipment ID to the caller. Typing in the filter field,
 * scanning a barcode into it, or a fast-sync completion broadcast each re-run the query through
 * the adapter's filter. A row tap, or the first long-press menu entry, goes to doSelectFinish,
 * which checks the job loaded in onResume and may confirm through dialog 49, 50 or 51 before
 * doFinish sets the result. Adding new equipment starts another activity with request code 90, and
 * an OK result from it is passed straight back to this activity's caller.
 */
package uk.co.cytarix.android.activities.equipment.search;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.synchronization.FastSyncAsyncTask;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * This activity displays the equipment available on a site.
 * <br>
 * Anything selected from the list is returned as the activity result.
 * <br>
 */
public class SiteEquipmentList extends MiderelListActivity {


    private static final String TAG = SiteEquipmentList.class.getSimpleName();
    /**
     * COLUMNS and FIELDS are paired by index, so each cursor column fills the view at the same
     * position, e.g. "Make" goes into R.id.makemodel; the "_id" column is required by cursor
     * adapters and supplies the row ID used as the equipment ID.
     */
    private static final String[] COLUMNS = new String[]{"_id", "Make", "SerialNo", "Equip", "Location"};
    private static final int[] FIELDS = new int[]{R.id.equipId, R.id.makemodel, R.id.serialno, R.id.equip, R.id.location};
    private Toolbar toolbar;
    private Cursor cursor;
    private EquipmentListAdapter listAdapter;
    private EditText filterField;
    private ScanListener scanListener;
    /**
     * siteId and jobId are -1 when the launching intent lacks the matching extra.
     */
    private Integer siteId;
    private String siteName;
    private Integer jobId;

    private EquipmentSearchParameters parameters;
    /**
     * Null until onResume loads it from jobId; doSelectFinish calls methods on it, which relies on
     * list clicks arriving only after the activity has resumed.
     */
    private JobTableBean job = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.siteequipmentlist);

        toolbar = (Toolbar) findViewById(R.id.titletoolbar);
        setSupportActionBar(toolbar);

        filterField = (EditText) findViewById(R.id.filter);
        filterField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each edit hands the whole text to the adapter's filter, which calls runQuery below
            // off the UI thread and swaps the resulting cursor into the list.
            public void afterTextChanged(Editable s) {
                listAdapter.getFilter().filter(s);
            }
        });

        // Keeps the soft keyboard closed when the screen opens even though the filter field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getListView().setLongClickable(true);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true consumes the long press so the same touch does not also fire
            // onListItemClick.
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupMenu(position);
                return true;
            }
        });
        jobId = getIntent().getIntExtra("JobID", -1);
        siteId = getIntent().getIntExtra("SiteID", -1);
        siteName = getIntent().getStringExtra("siteName");
        parameters = (EquipmentSearchParameters) getIntent().getSerializableExtra("parameters");
        Log.d(TAG, "Setting up site list for " + siteId + ":" + siteName);
        // The first query uses an empty constraint, the same list the filter gives when the field
        // is empty.
        cursor = EquipTableBean.getSiteEquipmentCursor(siteId, "", parameters);
        startManagingCursor(cursor);
        listAdapter = new EquipmentListAdapter(
                this, R.layout.siteequiprow,
                cursor, COLUMNS, FIELDS);

        // The provider reuses siteId and parameters from the intent, so filtering only narrows by
        // the typed or scanned text.
        listAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                return EquipTableBean.getSiteEquipmentCursor(siteId, constraint, parameters);
            }
        });

        setListAdapter(listAdapter);

        TextView title = (TextView) this.findViewById(R.id.screentitle);
        title.setText(getString(R.string.siteEquipmentHeader, siteName));
    }

    /**
     * When a fast sync finishes it clears the ACTIVITIES and JOBS sync flags, then re-runs the
     * filter with the current text so the list shows synced data without losing what the user
     * typed.
     */
    private final BroadcastReceiver fastSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String mAction = intent.getAction();
            Log.d(TAG, "Received broadcast - action = " + mAction);
            if (mAction.equals("uk.co.cytarix.android.synchronization.FAST_SYNC_COMPLETED")) {
                Log.d(TAG, "Fast sync complete broadcast received - preparing job list");
                SyncStatus.ACTIVITIES.clearSyncEventStatus();
                SyncStatus.JOBS.clearSyncEventStatus();
                listAdapter.getFilter().filter(filterField.getText());
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop so broadcasts are handled only while
        // the screen is visible; the two calls must stay paired, as unregistering a receiver that
        // was never registered throws.
        registerReceiver(fastSyncReceiver, new IntentFilter("uk.co.cytarix.android.synchronization.FAST_SYNC_COMPLETED"));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(fastSyncReceiver);
        super.onStop();
    }

    @Override
    protected void onPause() {
        stopManagingCursor(cursor);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The job is reloaded on every resume, so validation in doSelectFinish uses its current
        // state, e.g. after returning from AddEquipment or the scanner.
        job = JobTableBean.getInstance(jobId);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.site_equip_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.addEquipment) {
            addEquipment();
            return true;
        } else if (itemId == R.id.refresh) {
            refreshList();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        switch (id) {
            // Dialog 49 confirms adding equipment to a multi-equipment job: yes returns it without
            // the warranty flag, no closes the dialog and leaves the list open.
            case 49:
                return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.addingEquipmentToJob).setCancelable(false).setMessage(R.string.areYouSure).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                //we need to add this equipment to the call
                                doFinish(args.getInt("EquipID"), false);
                            }
                        }).setNeutralButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create();
            // Dialog 50 is for serial-less equipment already on the job: yes adds it again, no
            // leaves the list open.
            case 50:
                return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.equipmentAlreadyExists).setCancelable(false).setMessage(R.string.equipmentAlreadyExistsOnJobAddAgain).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                //we need to add this equipment to the call
                                doFinish(args.getInt("EquipID"), false);

                            }
                        }).setNeutralButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create();
            // Dialog 51 asks whether to use the warranty job type; both buttons finish the
            // activity, yes with Warranty true and no with Warranty false.
            case 51:
                return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.equipmentUnderWarranty).setCancelable(false).setMessage(R.string.useWarrantyJobType).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                //we need to add this equipment to the call
                                doFinish(args.getInt("EquipID"), true);
                            }
                        }).setNeutralButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                doFinish(args.getInt("EquipID"), false);
                            }
                        }).create();
        }
        // Any other dialog ID is left to the superclass.
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // getItemId returns the row's "_id" value, which is the equipment ID checked by
        // doSelectFinish.
        doSelectFinish(listAdapter.getItemId(position));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A cancelled result from either AddEquipment or the scanner is ignored and the list stays
        // open.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Code 90 is the AddEquipment request; its result intent is forwarded unchanged as this
        // activity's result.
        if (requestCode == 90) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Any other request code is offered to the barcode integrator first and goes to the
            // superclass only if it was not a scan.
            if (handleScan(requestCode, resultCode, intent)) {
                return;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void showPopupMenu(final int position) {
        // The dialog title is the row's "Equip" column, read by name through the adapter's
        // ContentValues getItem.
        MiderelAlertDialogBuilder.getBuilder(this).setTitle(((ContentValues) listAdapter.getItem(position)).getAsString("Equip"))
                .setItems(R.array.equipListContextList, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        final long id = listAdapter.getItemId(position);
                        // Only the first entry of equipListContextList acts here, running the same
                        // selection as a plain tap; other entries just close the menu.
                        if (which == 0) {
                            doSelectFinish(id);
                        }
                    }
                }).create().show();
    }

    /**
     * Takes a View so it can be bound as a click handler; the listener is created before the scan
     * starts so the result lands in the filter field.
     */
    public void doScan(View v) {
        scanListener = new ScanListener(filterField);
        new IntentIntegrator(this).initiateScan();
    }

    public void clearFilter(View v) {
        // Clearing the text fires afterTextChanged, which reloads the unfiltered site list.
        filterField.setText("");
    }


    /**
     * This method handles the scan if the code has been scanned.
     *
     * @return true if the scan was handled
     */
    public boolean handleScan(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the integrator, so those
        // fall through to the caller with false.
        final IntentResult res = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // check that we're trying to get a scan
        if (res != null) {
            Log.d(TAG, "parsing scan result : Found " + res.getContents());
            // The field can be null, for instance if the activity was recreated while the scanner
            // was open, so a listener on the current filter field is made here.
            if (scanListener == null)
                scanListener = new ScanListener(filterField);
            scanListener.handleScanResult(res.getContents());
            return true;
        }
        return false;
    }


    //listener for the scan event
    private class ScanListener {
        private final TextView myView;

        ScanListener(TextView myView) {
            this.myView = myView;
        }

        void handleScanResult(String scan) {
            // Clearing the field means each listener handles one scan; null contents leave the
            // filter text as it was.
            scanListener = null;
            if (scan != null) {
                // set the text on the filter field
                myView.setText(scan);
                // Setting the text fires the filter's TextWatcher, so the scanned code immediately
                // narrows the list.
                Log.v(TAG, "Scanned Code:" + scan);
            }
        }
    }


    /**
     * This is the refresh option selected
     */
    private void refreshList() {
        // The list is re-filtered when the FAST_SYNC_COMPLETED broadcast arrives at
        // fastSyncReceiver, not when execute returns.
        final FastSyncAsyncTask sync = new FastSyncAsyncTask(SiteEquipmentList.this);
        sync.useCustomDialog(901);
        sync.execute();
    }


    /**
     * Example: an ALLOWED item on a single-equipment job within warranty at the job's due date
     * shows dialog 51, and outside warranty finishes at once; on a multi-equipment job a
     * serial-less item already on the job shows dialog 50, any other shows 49. Any validation
     * other than ALLOWED shows its message as a toast and stays on the list.
     */
    private void doSelectFinish(final long id) {
        // The long row ID is narrowed with intValue, so only IDs within int range keep their
        // value.
        final Integer equipId = Long.valueOf(id).intValue();
        final EquipTableBean equip = EquipTableBean.getInstance(equipId);
        final JobTableBean.AddEquipmentValidation isValid = job.canAddEquipment(equip);
        switch (isValid) {
            case ALLOWED:
                if (job.isJobMultiEquip()) {
                    // isEmpty is true for a null or empty serial, so only equipment without a
                    // serial number is checked for being on the job already.
                    if (StringUtils.isEmpty(equip.getSerialNo()) && JobEquipTableBean.getEquipIdInstance(jobId, equipId) != null) {
                        //show dialog asking if we want to add this piece of equipment anyway, and possible change quantity

                        Bundle b = new Bundle();
                        b.putInt("EquipID", equipId);
                        // The cached dialog is removed first so onCreateDialog runs again with
                        // this bundle; otherwise a dialog built earlier would keep the EquipID
                        // from the first selection.
                        SiteEquipmentList.this.removeDialog(50);
                        SiteEquipmentList.this.showDialog(50, b);
                    } else {
                        Bundle b = new Bundle();
                        b.putInt("EquipID", equipId);
                        SiteEquipmentList.this.removeDialog(49);
                        SiteEquipmentList.this.showDialog(49, b);
                    }
                } else {
                    //Should i be using a warranty job type
                    if (equip.warrantyApplies(job.getDueDate())) {
                        Bundle b = new Bundle();
                        b.putInt("EquipID", equipId);
                        SiteEquipmentList.this.removeDialog(51);
                        SiteEquipmentList.this.showDialog(51, b);
                    } else {
                        doFinish(equipId, false);
                    }
                }
                break;
            default:
                Toast.makeText(SiteEquipmentList.this, isValid.message(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Sets the caller's result to the equipment ID plus the Warranty flag, then closes the screen.
     */
    private void doFinish(final int equipId, final boolean useWarrantyJobType) {
        final Intent intent = new Intent();
        intent.putExtra("EquipID", equipId);
        intent.putExtra("Warranty", useWarrantyJobType);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void addEquipment() {
        Log.d(TAG, "Creating new equipment");
        final Intent addEquip = new Intent(this, AddEquipment.class);
        // JobID and SessionID are copied from the launching intent's extras, where getInt gives 0
        // for a missing key.
        addEquip.putExtra("JobID", getIntent().getExtras().getInt("JobID"));
        addEquip.putExtra("SessionID", getIntent().getExtras().getInt("SessionID"));
        addEquip.putExtra("SiteID", siteId);
        addEquip.putExtra("siteName", siteName);
        addEquip.putExtra("Make", "");
        addEquip.putExtra("Model", "");
        addEquip.putExtra("SerialNo", "");
        addEquip.putExtra("SiteEquipID", "");
        // Request code 90 links to onActivityResult, which forwards the added equipment to this
        // activity's caller.
        this.startActivityForResult(addEquip, 90);
    }


    /**
     * Returns each row as a ContentValues keyed by column name, so callers such as showPopupMenu
     * read fields like "Equip" without handling the cursor.
     */
    private static class EquipmentListAdapter extends SimpleCursorAdapter {
        public EquipmentListAdapter(Context context, int layout, Cursor c,
                                    String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public ContentValues getItem(int position) {
            ContentValues cv = new ContentValues();
            // super.getItem moves the shared cursor to the position; the row is copied into a new
            // ContentValues on every call.
            DatabaseUtils.cursorRowToContentValues((Cursor) super.getItem(position), cv);
            return cv;
        }
    }

}
