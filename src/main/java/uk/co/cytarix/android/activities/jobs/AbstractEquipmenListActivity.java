/*
 * Base activity for job equipment tabs that turns a job part into equipment records and links each
 * one to the current job session. onCreate reads the job from the "job" intent extra, and onStart
 * reloads the job and session beans. createJobEquipForPart writes one equipment row per unit on
 * the calling thread, then passes each new id to addFoundEquipmentToJob. That method starts an
 * AddJobEquipTask, which stores the link in the background and reports back through onAddComplete
 * or onAddFailed. The class also asks for confirmation before starting an add-equipment intent,
 * and it hands tab changes to the parent TabActivity's host.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.math.BigInteger;
import java.util.ArrayList;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.AddEquipmentContext;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.financial.JobEquipAddedEvent;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNumber;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public abstract class AbstractEquipmenListActivity extends MiderelActivity implements ValidatingTabHost.ValidatableTab,
        JobAddEquipListener, AddEquipmentContext {
    private static final String TAG = AbstractEquipmenListActivity.class.getSimpleName();
    /**
     * Dialog id for the new-equipment confirmation; the args bundle must carry "code", "title" and
     * an Intent under Intent.EXTRA_INTENT.
     */
    protected static final int EQUIP_CONFIRM = 83;

    protected int jobId;
    protected int sessionId;
    protected JobTableBean jobBean;
    protected SessionsTableBean sessionBean;
    protected JobDisplayBean jobDisplayBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must hold a JobDisplayBean under "job"; if it does not, the next
        // line throws a NullPointerException.
        jobDisplayBean = (JobDisplayBean) getIntent().getSerializableExtra("job");
        jobId = jobDisplayBean.getJobID();
        sessionId = jobDisplayBean.getSessionID();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The beans are reloaded each time the activity starts, and createJobEquipForPart needs
        // jobBean for the site id, so it must only run after onStart.
        jobBean = JobTableBean.getInstance(jobId);
        sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        switch (id) {
        case EQUIP_CONFIRM:
            // The confirmed intent is started with this request code, so onActivityResult can tell
            // which request came back.
            final int returnCode = args.getInt("code");
            final Intent intent = (Intent) args.getParcelable(Intent.EXTRA_INTENT);
            return MiderelAlertDialogBuilder.getBuilder(this).setTitle(args.getString("title"))
                    .setMessage(R.string.confirmNewEquipment)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Every exit path uses removeDialog rather than dismiss, so the next
                            // showDialog builds a new dialog and captures the new args instead of
                            // reusing the first intent and title.
                            removeDialog(EQUIP_CONFIRM);
                            startActivityForResult(intent, returnCode);
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(EQUIP_CONFIRM);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    removeDialog(EQUIP_CONFIRM);
                }
            }).create();
        default:
            // Other ids go to the single-argument super method, so their args bundle is dropped.
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void onAddComplete() {
        Log.d(TAG, "JobEquip added");
    }

    @Override
    public void onAddFailed() {
        Log.d(TAG, "Listener called from db task completion");
        // Called from the task's after() on the UI thread, so the failure is reported there
        // rather than in the background work.
        getExceptionReporter().reportException(new MiderelRuntimeException(getString(R.string.errorUpdatingDatabase)));
    }

    /**
     * Creates the equipment and the JobEquip for each unit of the given job part
     *
     * @throws MiderelDatabaseException
     */
    protected void createJobEquipForPart(int jobPartId, BigInteger qty, Integer storeId, ArrayList<Parcelable> serials, EquipListFilterController.SupplyType mode)
            throws MiderelDatabaseException {
        JobPartTableBean jobPart = JobPartTableBean.getInstance(jobPartId);
        DBManager dbmgr = ApplicationContext.getContext().getDBManager();

        //create serial number list
        BigInteger remainingQty = qty;
        // Only serials flagged as selected are kept, in the order they were passed in.
        ArrayList<String> serialNos = new ArrayList<String>();
        for (Parcelable p : serials) {
            SerialNumber s = (SerialNumber) p;
            if (s.isSelected()) {
                serialNos.add(s.getSerialNo());
            }
        }

        //create a set of default service types
        boolean defaultFromMakeModel = SettingsTableManager.getBooleanValue("EquipDefaultFromMakeModel");
        ArrayList<EquipSvcTypeTableBean> svcTypes = null;
        if (defaultFromMakeModel) {
            // The one list loaded here is set on every unit created in the loop below.
            svcTypes = EquipSvcTypeTableBean.getEquipSvcTypes(jobPart.getMakeModel());
        }

        // compareTo returns 1 only while remainingQty is above zero, so a zero or negative
        // quantity creates nothing.
        while (remainingQty.compareTo(BigInteger.ZERO) == 1) {

            //create the equipment
            EquipTableBean equip = new EquipTableBean(jobPart, jobBean.getSiteID());
            equip.setCondition(EquipTableBean.EquipCondition.OPERATIONAL);

            //get next serial number
            String serialNo = serialNos.isEmpty() ? null : serialNos.get(remainingQty.intValue() - 1);
            equip.setSerialNo(serialNo);

            if (defaultFromMakeModel) {
                equip.setSvcTypes(svcTypes);
            }

            DBTransaction ct = equip.addEquipmentUpdates(new CompositeDBTransaction(true), null, null, null);

            //add to the database
            if (!dbmgr.executeTransaction(ct)) {
                ct.doLogOfError();
                throw new MiderelDatabaseException(ct.toString());
            }

            //Now create JobEquip for this Equipment
            @SuppressWarnings("ConstantConditions") Integer newId = Long.valueOf(((DBTransactionUnit.TransactionResult) ct.getResults().get(0)).getResult()
                    .longValue()).intValue();
            // This only starts a background task, so the loop moves on before this unit's JobEquip
            // is stored; each unit gets its own task.
            addFoundEquipmentToJob(newId, jobPartId, serialNo, storeId, mode);

            remainingQty = remainingQty.subtract(BigInteger.ONE);
        }
    }

    /**
     * Adds the given equipment to the job
     */
    @Override
    public void addEquipment(JobEquipTableBean jobEquipBean, final boolean isReplacement) {

        // Passes this activity as the context the static helper works against.
        JobEquipTableBean.addEquipment(this, jobBean, jobDisplayBean.getSessionTableBean(), jobEquipBean, isReplacement);
    }

    /**
     * Convenience method to add a piece of equipment to a job
     */
    protected void addFoundEquipmentToJob(Integer equipID, Integer jobPartID, String serialNo, Integer storeId,
                                          EquipListFilterController.SupplyType type) {
        Log.d(TAG, "about to creat jobEquip for j=" + jobId + ", equipId = " + equipID + ", partId = " + jobPartID
                + ", serialNo = " + serialNo);
        JobEquipTableBean jobEquip = JobEquipTableBean.createJobEquip(jobId, sessionId, equipID, jobPartID, type);
        // This activity acts as both the task's Context and its listener; handleError later casts
        // the context back to this class.
        AddJobEquipTask adder = new AddJobEquipTask(this, this, sessionId, serialNo, storeId);
        adder.execute(jobEquip);
    }

    @Override
    public ValidatingTabHost getTabHost() {
        // The activity must be hosted in a TabActivity whose host is a ValidatingTabHost;
        // otherwise these casts throw ClassCastException.
        return (ValidatingTabHost) ((TabActivity) getParent()).getTabHost();
    }

    @Override
    public void beforeChangeTab(int newTabIndex) {
        // The tab is changed straight away; this tab runs no validation before switching.
        this.getTabHost().changeTab(newTabIndex);
    }

    @Override
    public void onTabChanged() {
    }


    /**
     * Background task that adds a JobEquip to the database
     */
    protected static class AddJobEquipTask extends BetterAsyncTask<JobEquipTableBean, Void, Boolean> {
        private JobAddEquipListener listener;
        private int sessionId;
        private String serialNo;
        private Integer storeId;
        /**
         * Shown in before() on the UI thread and dismissed in after() or handleError(), whichever
         * the task reaches.
         */
        ProgressDialog progress;

        public AddJobEquipTask(Context context, JobAddEquipListener listener, Integer sessionId, String serialNo,
                               Integer storeId) {
            super(context);
            // The task's built-in dialog is turned off because before() shows its own progress
            // dialog.
            this.disableDialog();
            this.sessionId = sessionId;
            this.listener = listener;
            this.serialNo = serialNo;
            this.storeId = storeId;
        }

        @Override
        protected Boolean doCheckedInBackground(Context context, JobEquipTableBean... params)
                throws Exception {
            Log.d(TAG, "AddJobEquipTask - db transactions");
            //create composite DB transaction
            CompositeDBTransaction ct = new CompositeDBTransaction();
            // The JobEquip insert is applied as one database transaction.
            ct.setRequiresTransaction(true);

            //add the equipment to the db
            JobEquipTableBean jobEquip = params[0];
            // Only the first parameter is used; any further beans passed to execute are ignored.
            ct.addElement(jobEquip.addJobEquip(sessionId, serialNo, storeId));

            //now commit the changes
            DBManager dbmgr = ApplicationContext.getContext().getDBManager();
            Log.d(TAG, "About to do updates for adding JobEquipment");
            boolean result = dbmgr.executeTransaction(ct, true);

            //on success, notify the bus that the job equipment was added
            if (result) {
                Log.d(TAG, "Notifying bus about event");
                // The event is posted from the background thread, before after() runs on the UI
                // thread.
                Garage.getBus().post(new JobEquipAddedEvent(jobEquip));
            }

            return Boolean.valueOf(result);
        }

        @Override
        protected void before(Context context) {
            progress = PlainProgressDialog.showWithMessage(context, context.getString(R.string.retrievingDialogMessage));
        }

        @Override
        protected void after(Context context, Boolean result) {
            // The dialog is dismissed before the listener runs, so a failure report does not
            // appear behind the progress dialog.
            progress.dismiss();


            if (result.booleanValue()) {
                listener.onAddComplete();
            } else {
                listener.onAddFailed();
            }
        }

        @Override
        protected void handleError(Context context, Exception exception) {
            // Exceptions thrown in the background come here instead of after(), so the listener is
            // not called; the cast requires the task's context to be an
            // AbstractEquipmenListActivity.
            progress.dismiss();
            ((AbstractEquipmenListActivity) context).getExceptionReporter().reportException(exception);
        }
    }
}
