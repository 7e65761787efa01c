/*
 * Shows and edits one job equipment record, chosen by the "JobEquipID" intent extra, and hands
 * field display, meter readings, scans and most dialogs to an EquipmentSupport helper. onStart
 * builds the EquipmentState on first use and creates the helper. onResume pushes that state into
 * the helper and registers on the event bus, and onPause undoes both. Leaving with unsaved changes
 * validates and saves first. An update event for the shown equipment raises dialog 96, which
 * reloads the record from storage.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.EquipmentSupport;
import uk.co.cytarix.android.activities.equipment.search.EquipmentState;
import uk.co.cytarix.android.activities.general.EquipmentAddedEvent;
import uk.co.cytarix.android.activities.general.EquipmentUpdateEvent;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class EquipmentDefinition extends TabAwareSessionStateActivity {

    private static final String TAG = EquipmentDefinition.class.getSimpleName();

    /**
     * Rebuilt in every onStart with the job's site ID, so onResume, onPause and the dialog code
     * always work with the helper made for the current start.
     */
    private EquipmentSupport equipSupport;

    /**
     * Read from the "JobEquipID" extra in onStart, or -1 when the extra is absent. onTabChanged
     * and the post-save path reload the record by this ID.
     */
    private int jobEquipId;

    private int jobId;

    /**
     * Recomputed in each onResume from the "readOnly" extra or a completed session. It is passed
     * to the helper and to the service-types screen.
     */
    private boolean readOnly = false;

    /**
     * Filled in onCreate from the addEquipmentErrors array. showServiceTypes uses entry 0 as the
     * title of its refusal message.
     */
    private String[] messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.equip_definition);

        // The create button in the shared layout is not used here. INVISIBLE hides it but, unlike
        // GONE, still keeps its space in the layout.
        findViewById(R.id.create).setVisibility(View.INVISIBLE);
        messages = getResources().getStringArray(R.array.addEquipmentErrors);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An existing state object is kept as it is. Only when none exists is one built from the
        // stored job equipment row and the current job.
        if (state == null) {
            EquipmentState myData = new EquipmentState();
            jobEquipId = getIntent().getIntExtra("JobEquipID", -1);
            myData.meterContext = JobEquipTableBean.getInstance(jobEquipId);
            myData.bean = myData.meterContext.getEquipment();
            myData.job = jobBean;
            state = myData;
        }
        // Made after state is set, so the onResume that follows can hand it the bean and meter
        // context at once.
        equipSupport = new EquipmentSupport(this, jobBean.getSiteID(), false, false);
    }

    @Override
    protected void onPause() {
        // Pausing the helper and unregistering mirror onResume, so bus events reach this screen
        // only while it is in the foreground.
        equipSupport.onPause();
        Garage.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onTabChanged() {
        EquipmentState myData = (EquipmentState) state;

        // Refetches the job equipment row and its equipment by ID instead of reusing the in-memory
        // beans, so the page shows what is stored.
        JobEquipTableBean context =  JobEquipTableBean.getInstance(jobEquipId);
        myData.meterContext = context;
        myData.bean = EquipTableBean.getInstance(context.getEquipID());

        //Set Equipment into our page
        equipSupport.onResume(myData.bean, myData.meterContext, readOnly);
        // Fields accept input only when the screen is not read-only and the session is not
        // complete.
        equipSupport.setEnabled(!readOnly && !isComplete());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EquipmentState myData = (EquipmentState) state;
        readOnly = getIntent().getBooleanExtra("readOnly", false) || isComplete();

        //Set Equipment into our page
        equipSupport.onResume(myData.bean, myData.meterContext, readOnly);
        equipSupport.setEnabled(!readOnly && !isComplete());

        // Registered last, after the helper holds the bean, so equipUpdated can compare equipment
        // IDs as soon as events arrive.
        Garage.getBus().register(this);
    }

    /**
     * IDs 51, 80, 81, 601, 801 and 802 are built by the helper. 96 is the reload prompt and 747
     * the create-failure message. Any other ID goes to the base class.
     */
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        switch (id) {
            case 51:
            case 80:
            case 81:
            case 601:
            case 801:
            case 802:
                return equipSupport.onCreateDialog(id, args);
            case 96:
                // Pauses the helper before swapping in the reloaded bean, then resumes it so the
                // page is redrawn from the fresh record.
                final DialogInterface.OnClickListener okButtonHandler = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        equipSupport.onPause();
                        EquipmentState myData = (EquipmentState) state;
                        myData.meterContext.reloadEquipment();
                        myData.bean = myData.meterContext.getEquipment();
                        equipSupport.onResume(myData.bean, myData.meterContext, readOnly);
                    }
                };

                // Not cancelable, so the only way out is OK, which always reloads.
                return MiderelAlertDialogBuilder.getBuilder(this)
                        .setTitle(R.string.syncCompleted)
                        .setCancelable(false)
                        .setMessage(R.string.equipModifiedDoReload)
                        .setPositiveButton(R.string.OK, okButtonHandler).create();
            case 747:
                final DialogInterface.OnClickListener okButtonHandler1 = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                };

                // Placeholder message; the real text is set in onPrepareDialog
                return MiderelAlertDialogBuilder.getBuilder(this).setTitle(
                        R.string.cannotCreateEquipment).setCancelable(false)
                        .setMessage("exception").setPositiveButton(R.string.OK,
                                okButtonHandler1).create();
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * 80, 81 and 96 have no case here and fall to the base class. 601 is shown as a
     * MultiDigitWheel and is set up here rather than by the helper.
     */
    protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
        switch (id) {
            case 601:
                // Bundle.getLong returns 0 when "reading" is missing, so the wheel then starts at
                // zero.
                final Long reading = args.getLong("reading");
                ((MultiDigitWheel) dialog).setCurrentValue(reading);
                ((MultiDigitWheel) dialog).setHorizontalScrollPosition(66);
                break;

            case 51:
            case 801:
            case 802:
                equipSupport.onPrepareDialog(id, dialog, args);
                break;

            case 747:
                // Callers must put the exception in args as a Serializable under "exception". Its
                // message replaces the placeholder each time the dialog is shown.
                final Exception e = (Exception) args.getSerializable("exception");
                ((AlertDialog) dialog).setMessage(e.getMessage());
                break;
            default:
                super.onPrepareDialog(id, dialog, args);
        }
    }

    /* Button handlers */
    public void showMeter(final View v) {
        equipSupport.showMeter();
    }//showMeter

    /**
     * Like the other View handlers here, this is a layout click target that only forwards to the
     * helper.
     */
    public void otherMeters(final View view) {
        equipSupport.otherMeters();
    }

    public void showServiceTypes(final View v) {
        // getCurrentFormState first copies the on-screen values into the bean, so the make/model
        // checks below see unsaved edits.
        EquipmentState myState = (EquipmentState) getCurrentFormState();
        // Both refusals show the same message: a new make/model when settings forbid creating one,
        // or an incomplete make/model.
        if (myState.bean.getMakeModel().isNew() && !SettingsTableManager.canCreateMakeModel()) {
            Dialogs.showMessageWithOK(this, messages[0], getString(R.string.cannotViewServiceDetails), false);
            return;
        }
        if (myState.bean.getMakeModel().isIncomplete()) {
            Dialogs.showMessageWithOK(this, messages[0], getString(R.string.cannotViewServiceDetails), false);
            return;
        }

        final Intent intent = new Intent(this, ServiceLastDoneList.class);
        intent.putExtra("equipmentDoneService", myState.bean.getSvcTypes());
        intent.putExtra("EquipID", myState.bean.getEquipId());
        intent.putExtra("Equip", myState.bean.getEquip());
        intent.putExtra("readOnly", readOnly);

        // Request code 130 makes onActivityResult store the returned service types and mark the
        // form changed.
        startActivityForResult(intent, 130);
    }

    @Override
    public void onBackPressed() {
        // Without changes the default back behaviour runs. With changes, leaving waits for
        // performValidationAndSave to call saveOk.
        if (isFormChanged()) {
            performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {
                @Override
                public void saveOk(Intent data) {
                    // After saving, the session and job equipment are read again so the state
                    // reflects the stored record.
                    sessionBean = SessionsTableBean.getInstance(sessionBean.getJobID(), sessionBean.getSessionId());
                    JobEquipTableBean jobEquipBean = JobEquipTableBean.getInstance(jobEquipId);
                    ((EquipmentState) state).meterContext = jobEquipBean;
                    ((EquipmentState) state).bean = jobEquipBean.getEquipment();

                    // An incomplete session with equipment still flagged by isOS asks the parent
                    // to show dialog 96 with "backRequested", instead of finishing.
                    if (!isComplete() && jobEquipBean.isOS()) {
                        Bundle b = new Bundle();
                        b.putBoolean("backRequested", true);
                        getParent().showDialog(96, b);
                    } else {
                        finish();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    public void showManuals(View v) {
        equipSupport.showManuals();
    }

    public void attributeList(View view) {
        equipSupport.attributeList();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 75 is handled before the cancel check, so data may be null here. The manual path
        // changes only when the extra is present.
        if (requestCode == 75) {
            if (data != null && data.getStringExtra("manualPath") != null) {
                ((EquipmentState) state).bean.getMakeModel().setManualPath(data.getStringExtra("manualPath"));
            }
            return;
        }

        // A cancelled result is ignored for every request code except 75, which is handled above.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 130:
                // A non-cancelled 130 result is expected to carry the service list under
                // "equipmentDoneService".
                Serializable ret = data.getSerializableExtra("equipmentDoneService");
                ((EquipmentState) state).bean.setSvcTypes((ArrayList) ret);
                // Marking the form changed makes onBackPressed save the new service types.
                setFormChanged(true);
                break;
            default:
                // Other request codes go to the helper first. Only codes it does not consume,
                // shown by a false return, reach the base class.
                if (equipSupport.handleScan(requestCode, resultCode, data)) {
                    return;
                }

                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void doScan(View view) {
        equipSupport.doScan(view);
    }

    @Override
    public ActivityMode getActivityMode() {
        return ActivityMode.EQUIPMENT_DEFINITION;
    }

    @Override
    protected SessionStateActivity.StateData getCurrentFormState() {
        EquipmentState myState = (EquipmentState) state;
        // Flushes the helper's fields into the bean before returning the same state object, so the
        // caller sees current edits.
        equipSupport.saveState(myState.bean);

        return myState;
    }

    @Override
    protected String getInstanceIdentifier() {
        // TAG, the class's simple name, also serves as this screen's instance identifier.
        return TAG;
    }

    @Subscribe
    public void equipUpdated(EquipmentUpdateEvent evt) {
        Integer updatedEquip = evt.getEquipId();
        // Integer IDs are compared with equals, so matching values match even as separate objects.
        if (((EquipmentState)state).bean.getEquipId().equals(updatedEquip)) {
            Log.v(TAG, "Equipment Updated! Forcing reload.");
            // Otto calls subscribers on the posting thread, which may not be the UI thread, so
            // showing the dialog is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    showDialog(96);
                }
            });
        }
    }

    @Subscribe
    public void equipAdded(EquipmentAddedEvent evt) {
        // Only logged; the shown list is not changed.
        Log.v(TAG, "Equipment Added!!");
    }
}
