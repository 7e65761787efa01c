/*
 * A spinner listing job action lookup beans through a lookup adapter that setup creates. setup
 * must run before refreshContent, add or getCurrent, since all three use the adapter.
 * refreshContent also relies on the columns and sort order that setup writes into the shared load
 * parameters.
 */
package uk.co.cytarix.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import uk.co.cytarix.android.tablebeans.lookups.JobActionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SimpleLookupTableBeanArrayAdapter;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

/**
 * Spinner for Actions used in Jobs
 */
public class JobActionSpinner extends AppCompatSpinner {
  private SimpleLookupTableBeanArrayAdapter<JobActionsTableBean> adapter;
  /**
   * Reused by every refresh; setup fills in its columns and sort order.
   */
  private AbstractDatabaseBean.LoadParameters<JobActionsTableBean> parms = new AbstractDatabaseBean.LoadParameters<>(JobActionsTableBean.class);

  public JobActionSpinner(Context context) {
    super(context);
  }

  public JobActionSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public JobActionSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setup() {
    adapter = new SimpleLookupTableBeanArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item,
            android.R.layout.simple_spinner_dropdown_item);
    setAdapter(adapter);
    parms.columns = JobActionsTableBean.COLUMNS;
    // Loaded actions are sorted by the JobAction column.
    parms.orderBy = "JobAction";
  }

  public void refreshContent(TaskCompleteListener listener) {
    // Each call starts a new load task with the same parameters, handing it the adapter and the
    // caller's listener.
    new AbstractDatabaseBean.LoadDatabaseBeans<>(getContext(),
            JobActionsTableBean.class, adapter, listener)
            .execute(new AbstractDatabaseBean.LoadParameters[]{parms});
  }

  /**
   * Add a lookup table bean to this spinner
   *
   * @param bean the lookup bean
   */
  public void add(JobActionsTableBean bean) {
    adapter.add(bean);
  }

  /**
   * @param id
   * @return index of selected object in spinner
   */
  public int getCurrent(Integer id) {
    // Delegates to the adapter, which maps the lookup id to a position in its list.
    return adapter.getCurrent(id);
  }
}
