/*
 * Binds the job report screen's service type, fault, action and cause spinners to the job bean
 * held by the inherited context, for a job on one piece of equipment. setUpSpinners must run
 * first: it builds the service type adapter, its query and all the listeners.
 * refreshSpinnerContent then loads each spinner in the background and attaches its listener only
 * after the stored value has been selected. Each listener writes the picked id into
 * context.jobBean.jobInfo and flags the form as changed. A job type change also toggles the
 * service type spinner and, for jobs that collect payment, reprices parts and misc items in one
 * database transaction.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobActionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobCausesTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobFaultsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupCode;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.UpdateTransaction;
import uk.co.cytarix.android.views.JobActionSpinner;
import uk.co.cytarix.android.views.JobCauseSpinner;
import uk.co.cytarix.android.views.JobFaultSpinner;

/**
 * Adds the service type, fault, action and cause spinners to the job type handling in
 * JobReportSupport, for reports on a single piece of equipment.
 */
public class SingleEquipmentJobReportSupport extends JobReportSupport {

    private JobFaultSpinner faultSpinner;
    private JobActionSpinner actionSpinner;
    private JobCauseSpinner causeSpinner;

    /**
     * Enabled only while the current job type is a service job; its label is toggled with it.
     */
    private Spinner svcSpinner;
    private TextView svcSpinnerLabel;
    private SvcTypesArrayAdapter svcAdapter;

    // The load parameters for the service type spinner
    private AbstractDatabaseBean.LoadParameters<SvcTypeTableBean> svcTypeParms = new AbstractDatabaseBean.LoadParameters<>(SvcTypeTableBean.class);

    // The listeners for the spinner selection changes
    private AdapterView.OnItemSelectedListener faultListener;
    private AdapterView.OnItemSelectedListener actionListener;
    private AdapterView.OnItemSelectedListener causeListener;
    private AdapterView.OnItemSelectedListener svcListener;

    /**
     * Looks up the five views through the inherited context, so the layout must already be in
     * place; the casts also require the layout to use these spinner classes for the three lookup
     * ids.
     */
    public SingleEquipmentJobReportSupport(JobReport jobReport, SessionInfoTableBean session, JobInfoTableBean job) {
        super(jobReport, session, job);
        // set the columns for the service type select statement
        svcTypeParms.columns = SvcTypeTableBean.COLUMNS;
        svcSpinner = (Spinner) context.findViewById(R.id.servicetypespinner);
        svcSpinnerLabel = (TextView) context.findViewById(R.id.svctypespinnerlabel);
        faultSpinner = (JobFaultSpinner) context.findViewById(R.id.faultspinner);
        actionSpinner = (JobActionSpinner) context.findViewById(R.id.actionspinner);
        causeSpinner = (JobCauseSpinner) context.findViewById(R.id.causespinner);
    }

    /**
     * Selection listeners for the spinners
     */
    public AdapterView.OnItemSelectedListener getFaultListener() {
        // Returned new on each call; setUpSpinners keeps one instance in faultListener.
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LookupCode fault = (LookupCode) parent.getItemAtPosition(pos);
                // A null id becomes Integer.MIN_VALUE so equals can be called on it. If the picked
                // fault has id 4 and 4 is already stored, nothing changes; any other pick is
                // written back and marks the form as changed.
                if (ObjectUtils.defaultIfNull(fault.getId(),Integer.MIN_VALUE).equals(context.jobBean.jobInfo.getJobFaultID()))
                    return;
                context.jobBean.jobInfo.setJobFaultID(fault.getId());
                context.setFormChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    public AdapterView.OnItemSelectedListener getActionListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LookupCode action = (LookupCode) parent.getItemAtPosition(pos);
                // Same guard as the fault listener: re-selecting the stored action id leaves the
                // job and the form flag untouched.
                if (ObjectUtils.defaultIfNull(action.getId(),Integer.MIN_VALUE).equals(context.jobBean.jobInfo.getJobActionID()))
                    return;
                context.jobBean.jobInfo.setJobActionID(action.getId());
                context.setFormChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    public AdapterView.OnItemSelectedListener getCauseListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LookupCode cause = (LookupCode) parent.getItemAtPosition(pos);
                // Same guard as the fault listener, applied to the stored cause id.
                if (ObjectUtils.defaultIfNull(cause.getId(),Integer.MIN_VALUE).equals(context.jobBean.jobInfo.getJobCauseID()))
                    return;
                context.jobBean.jobInfo.setJobCauseID(cause.getId());
                context.setFormChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    @Override
    protected void setUpJobTypeSpinner(){
        super.setUpJobTypeSpinner();
        typeListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The adapter row id is used directly as the job type id.
                Integer typeId = ((Long) id).intValue();
                if (typeId.equals(context.jobBean.jobInfo.getJobType().getJobTypeID()))
                    return;
                context.jobBean.jobInfo.setJobType(JobTypeTableBean.getInstance(typeId));
                boolean svcTypeEnable = context.jobBean.jobInfo.getJobType().isService();
                // Read before the enabled state changes, so service types are loaded only when
                // moving from a non-service type to a service type, not between two service types.
                boolean wasSvc = svcSpinner.isEnabled();
                svcSpinnerLabel.setEnabled(svcTypeEnable);
                svcSpinner.setEnabled(svcTypeEnable);
                if (!svcTypeEnable) {
                    // job type does not require a service type clear the currently selected servicetype
                    context.jobBean.jobInfo.setSvcTypeID(null);
                    // Empties the list so a disabled spinner shows no stale service type.
                    svcAdapter.clear();
                } else {
                    if (!wasSvc) {
                        // Relies on svcAdapter and svcTypeParms from setUpSpinners, so that method
                        // must have run before a job type is picked.
                        getServiceTypesTask(new TaskCompleteListener() {
                            @Override
                            public void onTaskComplete() {
                                    // Picks the new job type's default service type, or id 1 when
                                    // it has none, and attaches svcListener only after the list
                                    // has loaded.
                                    svcSpinner.setSelection(svcAdapter.getDefaultSelection(context.jobBean.jobInfo.getJobType().getDefaultSvcTypeID()));
                                svcSpinner.setOnItemSelectedListener(svcListener);
                            }
                        }).execute(svcTypeParms);
                    }
                }
                context.setFormChanged(true);
                // Flags the jobs data for synchronisation on every real job type change, whether
                // or not payment is collected.
                SyncStatus.JOBS.setSyncEventOccurred();

                if (context.jobBean.isCollectPayment()) {
                    // recalculate the prices of all the parts for the new job type
                    List<DBTransactionUnit> transactions = new ArrayList<>();
                    final JobTypeTableBean jobTypeBean = context.jobBean.jobInfo.getJobType();
                    // Each part of the job is repriced for the new job type id and queued as a
                    // single-row update keyed by JobID and PartID.
                    for (JobPartTableBean bean : JobPartTableBean.getAllPartsByJobID(jobInfo.getJobID())) {
                        bean.recalcPrices(jobTypeBean.getJobTypeID());
                        transactions.add(new UpdateTransaction(JobPartTableBean.TABLE, bean.getContentValues(), "JobID = ? AND PartID = ?",
                                LangUtils.getAsStringArray(bean.getJobID(), bean.getPartID()), DBTransaction.SINGLE_UPDATE, 3));
                    }
                    // now update the misc items that are not cost only
                    for (MiscTableBean bean : MiscTableBean.getMisc(jobInfo.getJobID(),sessionInfo.getSessionId())){
                        // Cost-only misc items keep their prices; the rest are re-typed against
                        // the new job type.
                        if (bean.isCostOnly()) continue;
                        bean.setMiscType(bean.getMiscType().getMiscTypeID(),jobTypeBean.getJobTypeID());
                        transactions.add(new UpdateTransaction((MiscTableBean.TABLE), bean.getContentValues(), "JobID = ? AND MiscID = ?",
                                LangUtils.getAsStringArray(bean.getJobID(), bean.getMiscID()), DBTransaction.SINGLE_UPDATE, 3));
                    }
                    DBManager db = ApplicationContext.getContext().getDBManager();
                    CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
                    // The updates run as one transaction, so parts and misc items are updated
                    // together or not at all.
                    dbTransaction.setRequiresTransaction(true);
                    // With no parts and no eligible misc items, the database is not touched.
                    if (transactions.size() > 0) {
                        for (DBTransactionUnit unit : transactions)
                            dbTransaction.addElement(unit);
                        if (!db.executeTransaction(dbTransaction)) {
                            // A failed update is only logged; the new job type stays set in memory
                            // and the form stays flagged as changed.
                            Log.w("JobReport", "Parts and Misc items have not been updated!");
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    @Override
    public void setUpSpinners(){
        super.setUpSpinners();
        svcAdapter = new SvcTypesArrayAdapter(context);
        svcSpinner.setAdapter(svcAdapter);
        svcListener = getServiceTypeListener();
        // Restricts the service type query to the types allowed for this job's equipment, ordered
        // by id.
        svcTypeParms.where = EquipSvcTypeTableBean.getSvcTypeWhere(jobInfo.getEquipment());
        svcTypeParms.whereArgs = EquipSvcTypeTableBean.getWhereArgs(jobInfo.getEquipment());
        svcTypeParms.orderBy = "SvcTypeID";
        faultSpinner.setup();
        faultListener = getFaultListener();
        causeSpinner.setup();
        causeListener = getCauseListener();
        actionSpinner.setup();
        actionListener = getActionListener();
    }

    @Override
    public void removeSpinnerListeners() {
        super.removeSpinnerListeners();
        svcSpinner.setOnItemSelectedListener(null);
        faultSpinner.setOnItemSelectedListener(null);
        actionSpinner.setOnItemSelectedListener(null);
        causeSpinner.setOnItemSelectedListener(null);
    }

    @Override
    public void disableSpinners() {
        super.disableSpinners();
        svcSpinner.setEnabled(false);
        faultSpinner.setEnabled(false);
        causeSpinner.setEnabled(false);
        actionSpinner.setEnabled(false);
    }

    @Override
    public void refreshSpinnerContent() {
        super.refreshSpinnerContent();
        // now refresh the contents
        if (jobInfo.getJobType().isService()) {
            // A service type can be changed only while the session is incomplete.
            svcSpinner.setEnabled(isSessionIncomplete);
            getServiceTypesTask(new TaskCompleteListener() {
                @Override
                public void onTaskComplete() {
                    // Selects the job's current service type, falling back to the job type's
                    // default and then to the first row.
                    svcSpinner.setSelection(svcAdapter.getCurrent(jobInfo.serviceType, jobInfo.getJobType().defaultSvcType));
                    svcSpinner.setOnItemSelectedListener(svcListener);
                }
            }).execute(svcTypeParms);
        } else
            svcSpinner.setEnabled(false);

        faultSpinner.refreshContent(new TaskCompleteListener() {
            @Override
            public void onTaskComplete() {
                // A blank bean is appended after loading so the spinner can show that no fault is
                // recorded.
                faultSpinner.add(new JobFaultsTableBean());
                // A null stored id is looked up as 0.
                faultSpinner.setSelection(faultSpinner.getCurrent(ObjectUtils.defaultIfNull(jobInfo.getJobFaultID(), 0)));
                faultSpinner.setOnItemSelectedListener(faultListener);
            }
        });
        // The enabled state is set straight away, before the background load has finished.
        faultSpinner.setEnabled(isSessionIncomplete);
        causeSpinner.refreshContent(new TaskCompleteListener() {
            @Override
            public void onTaskComplete() {
                causeSpinner.add(new JobCausesTableBean());
                causeSpinner.setSelection(causeSpinner.getCurrent(ObjectUtils.defaultIfNull(jobInfo.getJobCauseID(), 0)));
                causeSpinner.setOnItemSelectedListener(causeListener);
            }
        });
        causeSpinner.setEnabled(isSessionIncomplete);
        actionSpinner.refreshContent(new TaskCompleteListener() {
            @Override
            public void onTaskComplete() {
                actionSpinner.add(new JobActionsTableBean());
                actionSpinner.setSelection(actionSpinner.getCurrent(ObjectUtils.defaultIfNull(jobInfo.getJobActionID(), 0)));
                actionSpinner.setOnItemSelectedListener(actionListener);
            }
        });
        actionSpinner.setEnabled(isSessionIncomplete);

    }

    // Service Types ArrayAdapter
    public static class SvcTypesArrayAdapter extends ArrayAdapter<SvcTypeTableBean> {
        /**
         * The same list that is given to the ArrayAdapter constructor, so sorting it reorders the
         * adapter's rows.
         */
        private List<SvcTypeTableBean> items;

        public SvcTypesArrayAdapter(Context context, int resource,
                             List<SvcTypeTableBean> objects) {
            super(context, resource, objects);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Adding rows does not notify the spinner; notifyDataSetChanged has to be called to
            // sort and show them.
            setNotifyOnChange(false);
            items = objects;
        }

        public SvcTypesArrayAdapter(Context context, List<SvcTypeTableBean> beans) {
            this(context, android.R.layout.simple_spinner_item, beans);
        }

        public SvcTypesArrayAdapter(Context context) {
            this(context, android.R.layout.simple_spinner_item, new ArrayList<SvcTypeTableBean>());
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorts in natural order before the spinner redraws. ArrayAdapter.notifyDataSetChanged
            // turns automatic notification back on, so it is switched off again after the call.
            Collections.sort(items);
            super.notifyDataSetChanged();
            this.setNotifyOnChange(false);
        }

        @Override
        public void clear() {
            // Empties both the adapter and the kept list, then invalidates the data so the spinner
            // drops the old rows.
            super.clear();
            items.clear();
            notifyDataSetInvalidated();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return fillView(position, convertView, android.R.layout.simple_spinner_item, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return fillView(position, convertView, android.R.layout.simple_spinner_dropdown_item, parent);
        }

        /**
         * Reuses convertView when one is given, otherwise inflates layoutId; the root of that
         * layout must be a TextView.
         */
        private View fillView(int position, View convertView, int layoutId, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutId, parent, false);
            }
            SvcTypeTableBean bean = getItem(position);
            TextView tv = (TextView) v;
            // A row with no bean shows an empty string instead of failing.
            tv.setText(bean == null ? "" : bean.getName());
            return v;
        }

        /**
         * Searches for svcType first, then for defaultSvcType, and falls back to row 0. With rows
         * A, B, C, a current type not in the list and B as default, it returns 1; with no match at
         * all it returns 0.
         */
        public int getCurrent(SvcTypeTableBean svcType, SvcTypeTableBean defaultSvcType) {
            int i, sz;
            // first try the service type
            for (i = 0, sz = this.getCount(); i < sz; i++) {
                if (getItem(i).equals(svcType)) return i;
            }
            // then try the default
            if (defaultSvcType != null)
                for (i = 0, sz = this.getCount(); i < sz; i++) {
                    if (getItem(i).equals(defaultSvcType)) return i;
                }
            // otherwise select the first item
            return 0;
        }

        /**
         * Matches on the bean's id rather than the bean itself. With rows of ids 2 and 5 and a
         * null default, the target becomes 1, nothing matches and it returns 0; a default of 5
         * returns 1.
         */
        public int getDefaultSelection(Integer defaultSvcType) {
            int i, sz;
            defaultSvcType = ObjectUtils.defaultIfNull(defaultSvcType, 1);
            for (i = 0, sz = this.getCount(); i < sz; i++) {
                if (getItem(i).getId().equals(defaultSvcType)) return i;
            }
            return 0;
        }
    }

    /**
     * A new task is needed for each load; it fills svcAdapter from the given load parameters and
     * then calls the listener.
     */
    private AbstractDatabaseBean.LoadDatabaseBeans<SvcTypeTableBean> getServiceTypesTask(TaskCompleteListener listener){
        return new AbstractDatabaseBean.LoadDatabaseBeans<>(context, SvcTypeTableBean.class, svcAdapter, listener);
    }

    /*
     * The Service Type spinner selection changed
     */
    private AdapterView.OnItemSelectedListener getServiceTypeListener() {
        // Has no equality guard, so every selection event, including a repeat of the same type,
        // marks the form as changed.
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SvcTypeTableBean svcType = (SvcTypeTableBean) parent.getItemAtPosition(pos);
                // Stores both the id and the bean, because refreshSpinnerContent reads serviceType
                // to restore the selection.
                context.jobBean.jobInfo.setSvcTypeID(svcType.getId());
                context.jobBean.jobInfo.serviceType = svcType;
                context.setFormChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }
}
