/*
 * Shows the service types recorded as last done for one piece of equipment, and lets the user
 * edit, remove or add them before returning the list to the caller. The list arrives in the
 * "equipmentDoneService" extra and is held in a SvcLastDoneState, which is saved and restored with
 * the instance state. Every change goes to state.svcTypes first, and the adapter is then refreshed
 * from that list. Edits round-trip through EditSvcTypeDetails. Additions come from a multi-choice
 * dialog that offers only the types not yet in the list. OK returns the whole list; Cancel returns
 * nothing.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.adapters.ServiceLastDoneListAdapter;
import uk.co.cytarix.android.baseclasses.MiderelModalActivity;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Read-only mode is on when the caller asks for it or the settings forbid changes; it disables row
 * clicks and hides Cancel.
 */
public class ServiceLastDoneList extends MiderelModalActivity {

    /**
     * Dialog id passed to showDialog, handled in onCreateDialog and discarded with removeDialog.
     */
    public final static int ADD_SVC_TYPE_DIALOG = 30;
    /**
     * Request code used when launching EditSvcTypeDetails and matched in onActivityResult.
     */
    public final static int SVC_TYPE_EDITED = 40;

    private static final String TAG = ServiceLastDoneList.class.getSimpleName();
    /**
     * Null until onStart builds it from the intent or onRestoreInstanceState replaces it with the
     * saved copy.
     */
    private SvcLastDoneState state = null;

    private ListView listView;
    private TextView title;
    private Button cancelButton;
    private Button okButton;

    /**
     * Flag indicating that the list in read-only format.
     */
    private boolean readOnly;

    /**
     * The Custom Adapter.
     */
    private ServiceLastDoneListAdapter myListAdapter;

    /**
     * The Toolbar
     */
    private Toolbar toolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.setContentView(R.layout.svc_types_done_list);

        toolbar = findViewById(R.id.titletoolbar);
        delegate.setSupportActionBar(toolbar);

        listView = ((RelativeLayout) findViewById(R.id.lastdonepage)).findViewById(android.R.id.list);

        // Either condition alone is enough to make the screen read-only.
        readOnly = getIntent().getBooleanExtra("readOnly", false) || !SettingsTableManager.canModifyEquipSvcDetails();

        // Row listeners are only attached when editing is allowed, so a read-only list ignores
        // taps and long presses.
        if (!readOnly) {
            listView.setLongClickable(true);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the edit/remove menu for this row and consumes the long press.
                    showPopupMenu(position);
                    return true;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    ServiceLastDoneListAdapter adapter = (ServiceLastDoneListAdapter) listView.getAdapter();
                    edit(adapter.getItem(position), position);
                }
            });

        }

        title = findViewById(R.id.screentitle);

        okButton = findViewById(R.id.OKButton);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A read-only screen reports RESULT_CANCELED, so the caller never receives a list
                // back.
                if (readOnly) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    // Returns the working list under the same key it was received with.
                    data.putExtra("equipmentDoneService", state.svcTypes);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });

        cancelButton = findViewById(R.id.cancelButton);

        // In read-only mode OK is the only way out, so Cancel is hidden and gets no listener.
        if (readOnly) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Called when the screen is about to become visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Android calls onRestoreInstanceState after onStart, so on recreation this fresh copy
        // from the intent is replaced by the saved state before onResume refreshes the list.
        if (null == state) {
            state = new SvcLastDoneState();
            // The caller must supply the list under this key; the cast expects an ArrayList of
            // EquipSvcTypeTableBean.
            state.svcTypes = (ArrayList<EquipSvcTypeTableBean>) getIntent().getSerializableExtra("equipmentDoneService");
            // Stays -1 when no EquipID extra is given; this value is copied onto every type added
            // through the dialog.
            state.equipId = getIntent().getIntExtra("EquipID", -1);
        }
        title.setText(this.getString(R.string.equipmentServiceDetails, getIntent().getStringExtra("Equip")));

        // The adapter starts empty and is filled from state.svcTypes in onResume.
        myListAdapter = new ServiceLastDoneListAdapter(this, R.layout.svc_done_list_item, new ArrayList<>());

        listView.setAdapter(myListAdapter);
    }

    /**
     * Called when another activity (or Dialog) is launched .
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called when the user is returned to this screen.
     */
    @Override
    protected void onResume() {
        // Refreshing on every resume shows changes made while another activity or dialog was in
        // front.
        super.onResume();
        ((ServiceLastDoneListAdapter) listView.getAdapter()).refresh(state.svcTypes);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "SaveInstanceState");
        super.onSaveInstanceState(outState);
        // Stored under TAG, the same key onRestoreInstanceState reads back.
        outState.putSerializable(TAG, state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState");
        state = (SvcLastDoneState) savedInstanceState.get(TAG);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog result;

        // Only the add dialog is built here; other ids go to the superclass.
        switch (id) {
            case ADD_SVC_TYPE_DIALOG : {
                result = showAvailableSvcTypes();
                break;
            }

            default: {
                result = super.onCreateDialog(id, args);
            }
        }

        return result;
    }

    private void showPopupMenu(final int position) {

        // The adapter item supplies only the menu title; the actions below index state.svcTypes
        // with the same position.
        EquipSvcTypeTableBean lastDone = ((ServiceLastDoneListAdapter) listView.getAdapter()).getItem(position);

        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);
        builder.setTitle(lastDone.getSvcTypeName())
                .setItems(R.array.serviceLastDoneContextList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						if (!readOnly) {
							switch (which) {
							// Item 0 of serviceLastDoneContextList edits the row and item 1
							// removes it, so the array order must match these cases.
							case 0:
								// Edit details
								edit(state.svcTypes.get(position), position);
								break;
							// Removal is immediate and marks the form as changed so the change is
							// not treated as unsaved-free.
							case 1:
								// Remove
								state.svcTypes.remove(position);
								myListAdapter.refresh(state.svcTypes);
								setFormChanged(true);
								break;
							}
						}
                    }
                }).create().show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.service_last_done_optionsmenu, menu);
        return true;
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		case R.id.svcTypeAdd:
			// showDialog calls onCreateDialog, which builds the dialog through
			// showAvailableSvcTypes.
			showDialog(ADD_SVC_TYPE_DIALOG);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
        return true;
    }

    private void edit(EquipSvcTypeTableBean bean, int position) {
        // The position is kept in state so onActivityResult can replace this entry, even after the
        // activity is recreated.
        state.currentSvcType = bean;
        state.currentListPosition = position;
        Intent i = new Intent(this, EditSvcTypeDetails.class);
        i.putExtra("SvcType", bean);
        startActivityForResult(i, SVC_TYPE_EDITED);
    }

    /**
     * Builds a multi-choice list of the unused service types, sorted by name, and appends every
     * checked one to the working list on OK.
     */
    private AlertDialog showAvailableSvcTypes() {

        final ArrayList<SvcTypeTableBean> available = getSvcTypesNotYetUsed();

        // Keyed by name, so two types that share a name collapse into one entry, the later bean
        // winning.
        final Hashtable<String, SvcTypeTableBean> map = new Hashtable<String, SvcTypeTableBean>();

        for (SvcTypeTableBean bean : available) {
            map.put(bean.getName(), bean);
        }

        ArrayList<String> fileList = new ArrayList<String>(map.keySet());

        // Natural String order, which is case-sensitive.
        Collections.sort(fileList);

        final String[] listValues = fileList.toArray(new String[map.size()]);

        boolean[] selected = new boolean[listValues.length];
        Arrays.fill(selected, false);

        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);

        builder.setTitle(R.string.serviceTypes);

        // No selection listener is set; the checked rows are read from the ListView when OK is
        // pressed.
        builder.setMultiChoiceItems(listValues, selected, null);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                SparseBooleanArray sparseBooleanArray = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
                for (int i = 0; i < listValues.length; ++i) {
                    // The dialog rows were built from listValues, so index i is the same entry in
                    // both.
                    if (sparseBooleanArray.get(i)) {
                        // Each new entry is built from the chosen type and tied to the equipment
                        // id from the intent.
                        EquipSvcTypeTableBean newSvcType = new EquipSvcTypeTableBean(map.get(listValues[i]));
                        newSvcType.setEquipId(state.equipId);
                        state.svcTypes.add(newSvcType);
                    }
                }

                myListAdapter.refresh(state.svcTypes);
                setFormChanged(true);
                // showDialog caches a dialog by id, so removing it makes the next add rebuild the
                // list without the types just added.
                removeDialog(ADD_SVC_TYPE_DIALOG);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                removeDialog(ADD_SVC_TYPE_DIALOG);
            }
        });
        // Back or an outside touch also discards the cached dialog, for the same reason as OK and
        // Cancel.
        builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "Cancelling Template selector");
                removeDialog(ADD_SVC_TYPE_DIALOG);
            }
        });

        return builder.create();
    }

    /**
     * Called when the called activity returns to this job.
     *
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (ServiceLastDoneList.SVC_TYPE_EDITED):
                // Any result other than OK leaves the list untouched.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                EquipSvcTypeTableBean edited = (EquipSvcTypeTableBean) data.getSerializableExtra("SvcType");
                // The old entry is removed and the edited one is appended, so the edited row moves
                // to the end: for [A, B, C] with B edited at position 1 the list becomes [A, C,
                // B'].
                state.svcTypes.remove(state.currentListPosition);
                state.svcTypes.add(edited);
                myListAdapter.refresh(state.svcTypes);
                setFormChanged(true);
                break;
        }
    }

    /**
     * Create an ArrayList of the Service Types that are able to be assigned to Equipment.
     *
     * @return An ArrayList of SvcTypeTableBean.
     */
    private ArrayList<SvcTypeTableBean> getSvcTypesNotYetUsed() {

        ArrayList<SvcTypeTableBean> result = new ArrayList<SvcTypeTableBean>();
        // Used only as a set of the service type ids already in the list.
        HashMap<Integer, Integer> usedTypes = new HashMap<Integer, Integer>();

        for (EquipSvcTypeTableBean lastDone : state.svcTypes) {
            usedTypes.put(lastDone.getSvcTypeId(), lastDone.getSvcTypeId());
        }

        // Candidates come from getSvcTypesForTimeCalc, and any whose id is already used is
        // dropped.
        for (SvcTypeTableBean bean : SvcTypeTableBean.getSvcTypesForTimeCalc()) {
            if (!usedTypes.containsKey(bean.getId())) {
                result.add(bean);
            }
        }

        return result;
    }

    /**
     * Serializable so the whole working state, including the pending edit position, survives
     * onSaveInstanceState.
     */
    public static class SvcLastDoneState implements SessionStateActivity.StateData {

        private static final long serialVersionUID = 1L;

        public String make = "";
        public String model = "";
        public Integer equipId = null;

        /**
         * Replaced in onStart by the list from the intent.
         */
        public ArrayList<EquipSvcTypeTableBean> svcTypes = new ArrayList<EquipSvcTypeTableBean>();

        EquipSvcTypeTableBean currentSvcType = null;
        /**
         * Set by edit and read by onActivityResult to find the entry to replace.
         */
        int currentListPosition = -1;
    }
}
