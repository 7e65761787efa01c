/*
 * A spinner listing job cause lookup beans through a lookup adapter that setup creates. Calling
 * setup first is required, because refreshContent, add and getCurrent all use that adapter.
 * refreshContent also needs the columns and ordering that setup writes into the shared load
 * parameters.
 */
package uk.co.cytarix.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import uk.co.cytarix.android.tablebeans.lookups.JobCausesTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SimpleLookupTableBeanArrayAdapter;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

/**
 * Spinner for Causes used in Jobs
 */
public class JobCauseSpinner extends AppCompatSpinner {
  private SimpleLookupTableBeanArrayAdapter<JobCausesTableBean> adapter;

  /**
   * The same parameter object serves every refresh; setup sets its columns and sort order.
   */
  private AbstractDatabaseBean.LoadParameters<JobCausesTableBean> parms = new AbstractDatabaseBean.LoadParameters<>(JobCausesTableBean.class);

  public JobCauseSpinner(Context context) {
    super(context);
  }

  public JobCauseSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public JobCauseSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setup() {
    adapter = new SimpleLookupTableBeanArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item,
            android.R.layout.simple_spinner_dropdown_item);
    setAdapter(adapter);
    parms.columns = JobCausesTableBean.COLUMNS;
    // Causes are listed in JobCause column order.
    parms.orderBy = "JobCause";
  }

  public void refreshContent(TaskCompleteListener listener) {
    // Starts a fresh load task per call, passing it the adapter, the listener and the shared
    // parameters.
    new AbstractDatabaseBean.LoadDatabaseBeans<>(getContext(), JobCausesTableBean.class,
            adapter, listener)
            .execute(new AbstractDatabaseBean.LoadParameters[]{parms});
  }

  /**
   * Add a lookup table bean to this spinner
   *
   * @param bean the lookup bean
   */
  public void add(JobCausesTableBean bean) {
    adapter.add(bean);
  }

  /**
   * @param id
   * @return index of selected object in spinner
   */
  public int getCurrent(Integer id) {
    // Looks the id up in the adapter and returns its position.
    return adapter.getCurrent(id);
  }
}
