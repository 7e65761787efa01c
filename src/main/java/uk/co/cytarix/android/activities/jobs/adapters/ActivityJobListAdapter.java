/*
 * Adapts a list of job-list display beans for an Android list view, letting each bean decide how
 * its row is inflated, which holder it uses and how it is filled, so activity and job entries can
 * look different. getItemViewType splits items into two view types by whether the bean is an
 * ActivityDisplayBean, and getJobCount counts the other beans. Sync data errors raised while a row
 * is filled are passed to the constructor's context, which must implement
 * MiderelExceptionInterface.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.displaybeans.ActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobListDisplayBean;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;

public class ActivityJobListAdapter extends ArrayAdapter<JobListDisplayBean> {

    @SuppressWarnings("unused")
    private final static String TAG = ActivityJobListAdapter.class.getSimpleName();

    /**
     * View type ids from getItemViewType: activity beans get 0 and every other bean gets 1.
     */
    private final static int VIEW_TYPE_ACTIVITY = 0;
    private final static int VIEW_TYPE_JOB = 1;
    private final static int VIEW_TYPE_MAX_COUNT = VIEW_TYPE_JOB + 1;

    private LayoutInflater inflater;
    private ArrayList<JobListDisplayBean> items;
    private boolean shortDisplay;
    private Context context;
    /**
     * Resources are taken once from the application context when the adapter is built, then handed
     * to each bean's prepareView.
     */
    Resources r = ApplicationContext.getContext().getResources();

    public ActivityJobListAdapter(final Context context, final int textViewResourceId,
                                  final ArrayList<JobListDisplayBean> joblistDisplayBeans) {
        super(context, textViewResourceId, joblistDisplayBeans);
        this.items = joblistDisplayBeans;
        this.context = context;
        // The inflater comes from the application context, not from the context passed to the
        // constructor.
        this.inflater =
                (LayoutInflater) ApplicationContext.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        JobListDisplayBean itemBean = items.get(position);
        // The bean chooses between reusing convertView and inflating a new row, then supplies the
        // holder for whichever view results.
        View view = itemBean.getView(convertView, inflater);
        final JobListDisplayBean.ViewHolder viewHolder = itemBean.getViewHolder(view);
        try {
            itemBean.prepareView(viewHolder, r);
        } catch (MiderelSyncDataException e) {
            ((MiderelExceptionInterface) this.context).reportException(e);
        }
        return view;
    }

    @Override
    public int getCount() {
        // Reads the same list object given to the constructor, so changes made to that list show
        // up in the count.
        return items.size();
    }

    /**
     * Get all the jobs that match - ignore all the other display beans
     */
    public int getJobCount() {
        int count = 0;
        for (JobListDisplayBean item : items) {
            // Example: items [activity, job, job] give a count of 2.
            if (!(item instanceof ActivityDisplayBean)) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(final int position) {
        JobListDisplayBean itemBean = items.get(position);

        if (itemBean instanceof ActivityDisplayBean) {
            return VIEW_TYPE_ACTIVITY;
        } else {
            return VIEW_TYPE_JOB;
        }
    }

    public void setDisplayMode(final boolean b) {
        this.shortDisplay = b;
    }

}
