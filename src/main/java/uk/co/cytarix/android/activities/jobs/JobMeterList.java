/*
 * Shows the meters held by a job meter context passed in the launching intent, and lets the user
 * enter readings, rename, change the type of, add, delete and reset those meters. onStart reads
 * the "meterContext" and "readOnly" extras and builds a MeterListAdapter, which reloads the meters
 * from the context and re-sorts them on each refresh. Edits go through managed dialogs keyed by
 * numeric ids. onCreateDialog builds each dialog once, and onPrepareDialog loads the data for each
 * showing from the args Bundle. List positions refer to the adapter's sorted order at that moment,
 * and currentPosition carries the chosen position from onPrepareDialog to the rename button
 * handler.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.equipment.MeterTypesTableBean;
import uk.co.cytarix.android.tablebeans.jobs.AbstractMeterTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MeterContext;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class JobMeterList extends MiderelListActivity {
    private static final String TAG = JobMeterList.class.getSimpleName();

    private List<MeterTypesTableBean> meterTypes;
    /**
     * Deserialized from the intent in onStart. It supplies the adapter's meters and receives the
     * newMeter, resetMeters and getMetersWithoutReadings calls.
     */
    private MeterContext<? extends JobMetersTableBean> meterContext;
    private MeterListAdapter myListAdapter;

    private Toolbar toolbar;
    /**
     * Passed to every refresh: true sorts by meter name, false sorts by reading date.
     */
    private boolean sortByName = true;
    /**
     * Flips the "more/less detail" menu title and tells the adapter whether rows show the extra
     * section with the reading date.
     */
    private boolean moreDetails = false;
    boolean readOnly = false;
    private boolean canCreateMeters;
    /**
     * Set in onStart to false when the context forbids editing or readOnly is set. It hides the
     * add and reset menu items.
     */
    private boolean isEditable = true;
    /**
     * Set by onPrepareDialog for ids 601 and 602. The rename handler in getMeterDialog reads it
     * later, so the rename dialog must be prepared before its OK button is pressed.
     */
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sessionmeters);
        toolbar = (Toolbar) findViewById(R.id.titletoolbar);
        setSupportActionBar(toolbar);

        getListView().setLongClickable(true);
        // Returning true consumes the long press, so a long press opens only the popup menu and
        // does not also trigger onListItemClick.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                showPopupMenu(position);
                return true;
            }

        });

        // Read once per creation. It combines with isEditable to decide whether the add item is
        // visible.
        canCreateMeters = SettingsTableManager.canCreateEquipMeters();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start, so the flags and the adapter always match the current intent.
        readOnly = getIntent().getBooleanExtra("readOnly", false);
        meterContext = (MeterContext<? extends JobMetersTableBean>) getIntent().getSerializableExtra("meterContext");
        Log.d(TAG, "Working with meterContext:" + meterContext);
        // Example: a context that allows editing, launched with readOnly=true, gives isEditable
        // false.
        isEditable = meterContext.isMeterEditable() && !readOnly;

        ((TextView) findViewById(R.id.screentitle)).setText(meterContext.getListTitle());
        // The adapter starts empty. onResume fills it through refresh.
        myListAdapter = new MeterListAdapter(this, R.layout.meterlistitem, meterContext);
        getListView().setAdapter(myListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume so that changes saved while the activity was hidden appear.
        myListAdapter.refresh(sortByName);
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when every meter has a reading. Otherwise dialog 50 asks first, and
        // its Continue button calls finish().
        if (meterContext.getMetersWithoutReadings().isEmpty()) {
            super.onBackPressed();
        } else {
            showDialog(50);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sessionmetersmenu, menu);
        menu.findItem(R.id.add).setVisible(canCreateMeters && isEditable);
        menu.findItem(R.id.reset).setVisible(isEditable);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // onPrepareOptionsMenu runs before each display of the menu, so the title and checked sort
        // item follow the current flags.
        menu.findItem(R.id.moreDetails).setTitle(moreDetails ? R.string.lessDetail :
                                                 R.string.moreDetail);
        SubMenu submenu = menu.findItem(R.id.sortby).getSubMenu();
        if (sortByName) {
            submenu.findItem(R.id.name).setChecked(true);
        } else {
            submenu.findItem(R.id.read).setChecked(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item reaches the refresh at the end. For add and reset that refresh runs
        // as the dialog opens, and their own handlers refresh again after acting.
        switch (item.getItemId()) {
        case R.id.add:
            showDialog(604);
            break;
        case R.id.moreDetails:
            moreDetails = !moreDetails;
            // setEnhanced only stores the flag. The refresh below calls notifyDataSetChanged,
            // which redraws the rows in the new mode.
            myListAdapter.setEnhanced(moreDetails);
            break;
        case R.id.name:
            sortByName = true;
            break;
        case R.id.read:
            sortByName = false;
            break;
        case R.id.reset:
            showDialog(49);
            break;
        default:
            // Unhandled items, such as the sort submenu parent, return false without a refresh.
            return false;
        }

        myListAdapter.refresh(sortByName);
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Uses the same test as isEditable, so taps do nothing in read-only mode.
        if (meterContext.isMeterEditable() && !readOnly) {
            setMeterReading(position);
        }
    }

    /**
     * This displays the context menu 
     * 
     * @param position the position within the list of meters.
     */
    private void showPopupMenu(final int position) {
        final JobMetersTableBean meter = (JobMetersTableBean) myListAdapter.getItem(position);
        String[] menuStrArr = getResources().getStringArray(R.array.jobMeterContextList);
        ArrayList<String> menuItems = new ArrayList<String>(Arrays.asList(menuStrArr));
        Iterator<String> it = menuItems.iterator();

        // Drops the rename and delete entries for meters that are not local. The text is compared
        // case-insensitively with the string resources, so the filter depends on the array holding
        // those same texts.
        while (it.hasNext()) {
            String str = it.next();
            if ((str.equalsIgnoreCase(getResources().getString(R.string.renameMeter)) || str.equalsIgnoreCase(getResources().getString(R.string.delete))) && !meter.isLocal()) {
                it.remove();
            }
        }

        String[] finalMenuStr = menuItems.toArray(new String[menuItems.size()]);

        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);

        builder.setTitle(meter.getMeterName());
        builder.setItems(finalMenuStr, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                JobMetersTableBean meter = (JobMetersTableBean) myListAdapter.getItem(position);
                // Indexes refer to the filtered list. For a non-local meter, entries after removed
                // ones move up, so index 1 goes to type editing instead of renaming.
                switch (which) {
                case 0:
                    setMeterReading(position);
                    break;

                case 1:
                    if (meter.isLocal()) {
                        editMeterName(position);
                        //Force the lable containing the meter name to update
                        myListAdapter.refresh(sortByName);
                    } else {
                        editMeterType(position);
                    }
                    break;

                case 2:
                    editMeterType(position);
                    break;

                case 3:
                    deleteMeter(meter);
                    //Force the lable containing the meter name to update
                    myListAdapter.refresh(sortByName);
                    break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * This initiates the meter reading edit for the specified meter at the specified position
     * within the list 
     * 
     * @param position the position within the list for the meter that is to be
     * updated 
     */
    private void setMeterReading(int position) {
        Bundle bundle = new Bundle();
        JobMetersTableBean meter = (JobMetersTableBean) myListAdapter.getItem(position);
        // A null reading becomes "" and then 0. Example: a reading of 1234 becomes "1234", then
        // 1234L, which is the wheel's starting value.
        String reading = ((Serializable) ObjectUtils.defaultIfNull(meter.getMeter(), "")).toString();
        Long readingValue;
        if (StringUtils.isEmpty(reading)) {
            readingValue = 0L;
        } else {
            readingValue = Long.valueOf(reading);
        }
        bundle.putLong("reading", readingValue);
        bundle.putInt("pos", position);
        // The Bundle reaches onPrepareDialog, which configures the wheel for this meter each time
        // it is shown.
        showDialog(601, bundle);
    }

    /**
     * This initiates the meter name edit for the specified meter at the specified position
     * within the list 
     * 
     * @param position the position within the list for the meter that is to be
     * updated 
     */
    private void editMeterName(int position) {
        Bundle bundle = new Bundle();
        // Only the name is needed here, so the base bean type is enough.
        AbstractMeterTableBean meter = (AbstractMeterTableBean) myListAdapter.getItem(position);
        bundle.putString("MeterName", meter.getMeterName());
        bundle.putInt("pos", position);
        showDialog(602, bundle);
    }

    /**
     * This initiates the meter type edit for the specified meter at the specified position
     * within the list 
     * 
     * @param position the position within the list for the meter that is to be
     * updated 
     */
    private void editMeterType(final int position) {
        final JobMetersTableBean meter = (JobMetersTableBean) myListAdapter.getItem(position);
        String currentType = meter.newType.getMeterType();
        final String[] typeNames = getMeterTypes();
        // binarySearch gives a correct index only if getMeterTypes returns names in ascending
        // order. A type that isn't found yields a negative index.
        int selected = Arrays.binarySearch(typeNames, currentType);

        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);

        builder.setTitle(meter.getMeterName());
        builder.setCancelable(true);
        builder.setSingleChoiceItems(typeNames, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                // Takes the name from the dialog's list view, which shows the same typeNames
                // array.
                String typename = (String) ((AlertDialog) dialog).getListView().getItemAtPosition(pos);
                // getMeterType searches the meterTypes cache that getMeterTypes filled just above.
                meter.setMeterTypeID(getMeterType(typename).getMeterTypeID());
                // The finally block repaints the type label even if update throws; the exception
                // still propagates and dialog.cancel is then skipped.
                try {
                    meter.update();
                }
                finally {
                    //Refresh the adapter to force the Meter Types label to be repainted.
                    myListAdapter.refresh(sortByName);
                }
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * This deletes the specified meter
     * 
     * @param meter the meter that is to be deleted 
     */
    private void deleteMeter(JobMetersTableBean meter) {
        // The caller refreshes the adapter afterwards so the row disappears.
        meter.delete();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The per-show data for ids 601, 602 and 604 is applied in onPrepareDialog, because these
        // dialog objects are kept and reused between showings.
        switch (id) {
        //Edit Meter Reading
        case 601:
            // Created without a listener; onPrepareDialog sets the value, title and listener for
            // each meter.
            MultiDigitWheel meter = new MultiDigitWheel(this, 0x9, null, null);
            return meter;

        //New Meter
        case 604:
            // 604 and 602 share one layout; getMeterDialog picks the button behaviour from the id.
            return getMeterDialog(id);

        //Rename Meter
        case 602:
            return getMeterDialog(id);

        //Are you sure you want to reset the meters?
        case 49:
            AlertDialog.Builder healthBuilder = MiderelAlertDialogBuilder.getBuilder(this);
            healthBuilder
                .setTitle(R.string.resetMeters)
                .setMessage(R.string.resetMetersQ)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            })
                .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Clears the readings through the context, then reloads the list so the
                    // cleared values show.
                    meterContext.resetMeters();
                    myListAdapter.refresh(sortByName);
                    dialog.cancel();
                }
            });
            return healthBuilder.create();

        case 50:
            AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);
            builder
                .setTitle(R.string.meterReadings)
                .setMessage(R.string.metersWithoutReadingsContinue)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            })
                .setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    // Closes the activity, skipping the unread-meter check that onBackPressed
                    // would run again.
                    finish();
                }
            });
            return builder.create();

        // Built from args only when created, so both buttons and cancelling call removeDialog(51); otherwise a
        // later showDialog(51) would reuse the old readings and bean.
        case 51:
            int prevReading = args.getInt("MeterOld", 0);
            final int newReading = args.getInt("reading", 0);
            final JobMetersTableBean jobMeter = (JobMetersTableBean) args.getSerializable("jobMeter");

            AlertDialog.Builder conBuilder = MiderelAlertDialogBuilder.getBuilder(this);
            conBuilder
                .setTitle(R.string.meterReading)
                .setMessage(getString(R.string.lowerMeterReading, newReading, prevReading))
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    removeDialog(51);
                }
            })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    updateMeter(jobMeter, newReading);
                    removeDialog(51);
                }
            })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    removeDialog(51);
                }
            });
            return conBuilder.create();

        default:
            return super.onCreateDialog(id, args);
        }
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog, Bundle args) {
        switch (id) {
        case 601:
            Long reading = args.getLong("reading");
            // Stored for the rename path as well. The wheel listener below uses the captured bean
            // instead.
            currentPosition = args.getInt("pos");
            final JobMetersTableBean bean = (JobMetersTableBean) myListAdapter.getItem(currentPosition);
            MultiDigitWheel wheel = (MultiDigitWheel) dialog;
            wheel.setCurrentValue(reading);

            //Work out a good scroll position to show
            wheel.setHorizontalScrollPosition(66);
            wheel.setTitle(bean.getMeterName());
            // A new listener is installed on each showing, so it always refers to the meter just
            // chosen.
            wheel.setOnDigitsSetListener(new MultiDigitWheel.OnDigitsSetListener() {

                public void onDigitsSet(MultiDigitWheel view, Long digits) {
                    Log.d(TAG, "new reading is :" + digits);
                    // A lower reading than before needs confirmation through dialog 51, which
                    // receives the old reading, the new reading and the bean. Otherwise the
                    // reading is saved at once.
                    if (bean.isSmallerReading(digits.intValue())) {
                        final Bundle bundle = new Bundle();
                        bundle.putInt("MeterOld", bean.getMeterOld());
                        bundle.putInt("reading", digits.intValue());
                        bundle.putSerializable("jobMeter", bean);
                        showDialog(51, bundle);
                    } else {
                        updateMeter(bean, digits.intValue());
                    }
                }
            });
            return;

        case 604:
            AlertDialog alert = ((AlertDialog) dialog);
            EditText newMeterName = (EditText) dialog.findViewById(R.id.edit);
            // Clears any name left from the previous use, because the dialog object is reused.
            newMeterName.setText("");
            alert.setTitle(R.string.newMeterName);
            // The null listener only changes the label. The real click handling is attached in the
            // onShow listener of getMeterDialog.
            alert.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.create), (DialogInterface.OnClickListener) null);
            break;

        case 602:
            currentPosition = args.getInt("pos");
            AlertDialog alert2 = ((AlertDialog) dialog);
            EditText meterName = (EditText) dialog.findViewById(R.id.edit);
            meterName.setText(args.getString("MeterName"));
            alert2.setTitle(R.string.editMeterName);
            // Id 602 returns here like 601, while 604 breaks out and still calls the superclass.
            alert2.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.OK), (DialogInterface.OnClickListener) null);
            return;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * This updates the specified meter the the new meter reading and then refreshes the list 
     * 
     * @param meter the meter that is to be updated 
     * @param newReading the new meter reading 
     */
    protected void updateMeter(JobMetersTableBean meter, int newReading) {
        // finally reloads the list even when update throws, and the exception still reaches the
        // caller.
        try {
            meter.setMeter(newReading);
            meter.update();
        } finally {
            myListAdapter.refresh(sortByName);
        }
    }

    /**
     * This constructs the appropriate used for renaming a meter and
     * also for the creation of a new meter. 
     * 
     * @param dialogType the type of dialog. If this is 602 then we
     * are editing an existing meter name, if it is 604 we are creating
     * a new meter. 
     * @return the Dialog that has been constructed. 
     */
    private Dialog getMeterDialog(final int dialogType) {
        //Build the basic dialog.
        final AlertDialog alert =
            MiderelAlertDialogBuilder
            .getBuilder(this)
            .setTitle(R.string.editMeterName)
            .setCancelable(false)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int id) {

            dialog.cancel();
        }
    })

            .setPositiveButton(R.string.OK, (DialogInterface.OnClickListener) null)
            .setView(LayoutInflater.from(this).inflate(R.layout.simpleedittext, null))
            .create();

        // The button only exists once the dialog is shown, so the handler is attached in onShow.
        // This replaces the button's default click handling, so the dialog closes only through
        // dlg.dismiss() after a successful save.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                final AlertDialog dlg = (AlertDialog) dialog;
                final EditText meterName = (EditText) dlg.findViewById(R.id.edit);
                //Force the keyboard to pop up.
                meterName.postDelayed(new Runnable() {

                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(meterName, 0);
                    }
                }, 200);

                //Handler for the save button. Its action depends on the dialog type.
                View.OnClickListener handler = null;
                Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);

                // 602 renames the meter at currentPosition, and 604 inserts a new meter built by
                // the context. For any other id the handler stays null.
                switch (dialogType) {
                case 602:
                    handler = new View.OnClickListener() {

                        public void onClick(View v) {
                            // The position is read at click time, from the value onPrepareDialog
                            // stored when this rename dialog was shown.
                            final JobMetersTableBean meter = (JobMetersTableBean) myListAdapter.getItem(currentPosition);
                            meter.setMeterName(meterName.getText().toString());
                            // A duplicate name raises SQLiteConstraintException. The toast appears
                            // and the dialog stays open for another try, while finally still
                            // refreshes.
                            try {
                                meter.update();
                                dlg.dismiss();
                            } catch (SQLiteConstraintException sce) {
                                Toast.makeText(JobMeterList.this, R.string.meterNameExists, Toast.LENGTH_LONG).show();
                            } finally {
                                myListAdapter.refresh(sortByName);
                            }
                        }
                    };
                    break;

                case 604:
                    handler = new View.OnClickListener() {

                        public void onClick(View v) {
                            final String name = meterName.getText().toString();
                            Log.d(TAG, "Creating new Meter :" + name);
                            try {
                                // newMeter creates the bean for this context, and insert stores
                                // it.
                                meterContext.newMeter(name).insert();
                                dlg.dismiss();
                            } catch (SQLiteConstraintException sce) {
                                Toast.makeText(JobMeterList.this, R.string.meterNameExists, Toast.LENGTH_LONG).show();
                            } catch (MiderelDatabaseException pde) {
                                // The checked database error is rethrown unchecked, after finally
                                // has refreshed the list.
                                throw new MiderelRuntimeException(pde);
                            } finally {
                                myListAdapter.refresh(sortByName);
                            }
                        }
                    };
                    break;
                }

                button.setOnClickListener(handler);

            }
        });

        return alert;
    }

    /**
     * This returns the meter types as a String array of the meter type names
     * 
     * @return the meter types as a String array 
     */
    private String[] getMeterTypes() {
        // Loads the types on first use and keeps them for the life of the activity, so
        // getMeterType can only find names once this has run.
        if (meterTypes == null) {
            meterTypes = MeterTypesTableBean.getAll();
        }
        String[] types = new String[meterTypes.size()];

        for (int i = 0; i < types.length; i++) {
            types[i] = meterTypes.get(i).getMeterType();
        }

        return types;
    }

    /**
     * This returns the meter type for the specified meter type name
     * 
     * @param typeName the name of the meter type
     * @return the meter type 
     */
    protected MeterTypesTableBean getMeterType(String typeName) {
        // Matches exactly and case-sensitively, and returns null when no type has that name.
        for (MeterTypesTableBean meterType : meterTypes) {
            if (meterType.getMeterType().equals(typeName)) {
                return meterType;
            }
        }
        return null;
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and reused when the row
     * is recycled.
     */
    static class MeterViewHolder {
        TextView meter, oldReading, newReading, oldType, newType, readDate;
        View extra;
        public MeterViewHolder(View row) {
            meter = (TextView) row.findViewById(R.id.meter);
            oldReading = (TextView) row.findViewById(R.id.oldreading);
            newReading = (TextView) row.findViewById(R.id.newreading);
            oldType = (TextView) row.findViewById(R.id.oldmetertype);
            newType = (TextView) row.findViewById(R.id.newmetertype);
            readDate = (TextView) row.findViewById(R.id.readingdate);
            extra = row.findViewById(R.id.extra);
        }

        /**
         * Fills the row from the bean each time it is bound. The reading-date section is shown
         * only in expanded mode.
         */
        public void setContent(Context context, JobMetersTableBean bean, boolean expanded) {
            meter.setText(bean.getMeterName());
            // A missing old reading shows the "unknown" string, while a missing new reading shows
            // blank.
            oldReading.setText(((Serializable) ObjectUtils.defaultIfNull(bean.getMeterOld(),
                context.getString(R.string.unknown))).toString());
            newReading.setText(((Serializable) ObjectUtils.defaultIfNull(bean.getMeter(), "")).toString());
            oldType.setText(bean.oldType.getMeterType());
            newType.setText(bean.newType.getMeterType());
            if (expanded) {
                extra.setVisibility(View.VISIBLE);
                LocalDate read = bean.getMeterRead();
                readDate.setText(read != null ? read.toString(DateUtility.DAY_DISPLAY_FORMAT) : ""); //$NON-NLS-1$
            } else {
                extra.setVisibility(View.GONE);
            }
        }

    }


    /**
     * The list passed to the superclass is also kept in meters, so clear, addAll and sort in
     * refresh act on the data the adapter displays.
     */
    public static class MeterListAdapter extends ArrayAdapter<JobMetersTableBean> {
        private LayoutInflater inflater;
        private List<JobMetersTableBean> meters;
        private MeterContext<? extends JobMetersTableBean> meterContext;
        private boolean expanded = false;
        private Comparator<JobMetersTableBean> nameComparator = new Comparator<JobMetersTableBean>() {

            public int compare(JobMetersTableBean lhs, JobMetersTableBean rhs) {
                // Uses String.compareTo, so the order is case-sensitive: "Zone" sorts before
                // "attic".
                return lhs.getMeterName().compareTo(rhs.getMeterName());
            }

        };

        private Comparator<JobMetersTableBean> dateComparator = new Comparator<JobMetersTableBean>() {

            public int compare(JobMetersTableBean lhs, JobMetersTableBean rhs) {
                // ObjectUtils.compare puts null dates first, so meters that have never been read
                // appear at the top.
                return ObjectUtils.compare(lhs.getMeterRead(), rhs.getMeterRead());
            }

        };

        public MeterListAdapter(Context context, int layoutId, List<JobMetersTableBean> meters) {
            super(context, layoutId, meters);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.meters = meters;
        }

        public void setEnhanced(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * The only constructor that sets meterContext, which refresh needs.
         */
        public MeterListAdapter(Context context, int layoutId, MeterContext<? extends JobMetersTableBean> meterContext) {
            this(context, layoutId, new ArrayList<JobMetersTableBean>());
            this.meterContext = meterContext;
        }

        /**
         * clear() empties the shared list. The context's meters are then added straight to it and
         * sorted in place, and notifyDataSetChanged redraws the list.
         */
        public void refresh(boolean nameSort) {
            clear();
            meters.addAll(meterContext.getMeters());
            Collections.sort(meters, nameSort ? nameComparator : dateComparator);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // Inflates only when no row is recycled, and attaches the holder as the tag so
                // later binds skip the view lookups.
                row = inflater.inflate(R.layout.meterlistitem, null);
                row.setTag(new MeterViewHolder(row));
            }

            MeterViewHolder holder = (MeterViewHolder) row.getTag();
            holder.setContent(getContext(), (JobMetersTableBean) getItem(position), expanded);
            return row;
        }

    }
}
