/*
 * A spinner listing miscellaneous type lookup beans that an engineer may add, through a lookup
 * adapter built in setup. setup must run before refreshContent, add or getCurrent, because they
 * all use the adapter. It also sets the columns, the Description ordering and the where clause
 * that refreshContent passes to the database load.
 */
package uk.co.cytarix.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.tablebeans.lookups.MiscTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SimpleLookupTableBeanArrayAdapter;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

/**
 * Spinner for Misc Types that an engineer may add
 */
public class MiscTypeSpinner extends AppCompatSpinner {
  /**
   * Resolved once, when the class loads, from the application context, so that context must exist
   * before this spinner is first used. setup applies it as the where clause of every load.
   */
  private static final String ADD_ENGINEER_WHERE = ApplicationContext.getContext().getString(R.string.whereEngineerAddTrue);
  private SimpleLookupTableBeanArrayAdapter<MiscTypeTableBean> adapter;
  private AbstractDatabaseBean.LoadParameters<MiscTypeTableBean> parms = new AbstractDatabaseBean.LoadParameters<>(MiscTypeTableBean.class);

  public MiscTypeSpinner(Context context) {
    super(context);
  }

  public MiscTypeSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MiscTypeSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setup() {
    adapter = new SimpleLookupTableBeanArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item,
            android.R.layout.simple_spinner_dropdown_item);
    setAdapter(adapter);
    parms.columns = MiscTypeTableBean.COLUMNS;
    parms.orderBy = "Description";
    // Restricts loads to the rows matched by the resource-defined where clause.
    parms.where = ADD_ENGINEER_WHERE;
  }

  public void refreshContent(TaskCompleteListener listener) {
    // Each refresh runs a new load task with the adapter, the listener and the shared filtered
    // parameters.
    new AbstractDatabaseBean.LoadDatabaseBeans<>(getContext(), MiscTypeTableBean.class,
            adapter, listener)
            .execute(new AbstractDatabaseBean.LoadParameters[]{parms});
  }

  /**
   * Add a lookup table bean to this spinner
   *
   * @param bean the lookup bean
   */
  public void add(MiscTypeTableBean bean) {
    adapter.add(bean);
  }

  /**
   * @param id
   * @return index of selected object in spinner
   */
  public int getCurrent(Integer id) {
    // Returns the adapter's position for the given id.
    return adapter.getCurrent(id);
  }
}
