/*
 * An abstract dialog base for time pickers built from three wheels: hours 0 to 23, minutes 0 to 59
 * shown as two digits, and an AM/PM wheel. onCreate inflates the layout, binds the wheels and
 * installs the numeric adapters through setAdapter. setAdapter records each adapter so that
 * getCurrentDisplay and setCurrentDisplay can convert between wheel positions and hour and minute
 * values. The cancel button asks the owning activity to remove the dialog by the id given to the
 * constructor.
 */
package uk.co.cytarix.android.wheels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.kankan.wheel.adapters.ArrayWheelAdapter;
import uk.co.cytarix.android.kankan.wheel.adapters.NumericTextAdapter;
import uk.co.cytarix.android.kankan.wheel.adapters.WheelViewAdapter;
import uk.co.cytarix.android.kankan.wheel.widget.WheelView;

public abstract class AbstractCompoundTimeWheel extends AlertDialog {

  /**
   * Formats an hour and a minute for a header, e.g. 9 and 5 give "9:05".
   */
  protected final static String HEADER_FORMAT = "%d:%02d";
  /**
   * The AM and PM labels are read from resources once, when the class loads.
   */
  private static final String[] AM_PM = {ApplicationContext.getContext().getString(R.string.am),
          ApplicationContext.getContext().getString(R.string.pm)};

  protected Activity ctx;
  private CharSequence title;
  private int dialogId;
  protected NumericTextAdapter hoursAdapter;
  protected NumericTextAdapter minsAdapter;
  protected WheelView ampm;
  private WheelView hours;
  private WheelView mins;
  private TextView titleView;

  protected void clearCurrentDialog() {
    // Removes the dialog registered with the owning activity under dialogId.
    ctx.removeDialog(dialogId);
  }

  protected int[] getCurrentDisplay() {
    // Wheel positions are turned into values by the adapters, so the result holds real hours and
    // minutes rather than indexes.
    int hours = hoursAdapter.getValue(this.hours.getCurrentItem());
    int mins = minsAdapter.getValue(this.mins.getCurrentItem());

    return new int[]{hours, mins};
  }

  /**
   * Helper to set current values on wheels
   *
   * @param values
   */
  protected void setCurrentDisplay(int[] values) {
    // values[0] is the hour and values[1] the minute; each adapter turns its value back into a
    // wheel index.
    this.hours.setCurrentItem(hoursAdapter.getIndex(Integer.valueOf(values[0])), false);
    this.mins.setCurrentItem(minsAdapter.getIndex(Integer.valueOf(values[1])), false);

  }

  /**
   * Helper to set hours and mins
   *
   * @param wheel
   * @param adapter
   */
  protected void setAdapter(int wheel, WheelViewAdapter adapter) {
    // Index 0 selects the hour wheel and 1 the minute wheel; the adapter must be a
    // NumericTextAdapter or the cast throws ClassCastException.
    switch (wheel) {
      case 0:
        this.hours.setViewAdapter(adapter);
        this.hoursAdapter = (NumericTextAdapter) adapter;
        break;
      case 1:
        this.mins.setViewAdapter(adapter);
        this.minsAdapter = (NumericTextAdapter) adapter;
        break;
      default:
        throw new IllegalArgumentException("Can only support hours and minutes!");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {


    super.onCreate(savedInstanceState);
    setContentView(R.layout.time_widget);

    titleView = (TextView) findViewById(R.id.title);
    titleView.setText(title);
    findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clearCurrentDialog();
      }
    });
    // The wheel field must be bound before setAdapter, which calls it.
    this.hours = (WheelView) findViewById(R.id.hour);
    setAdapter(0, new NumericTextAdapter(ctx, 0, 23));
    hours.setCyclic(true);
    mins = (WheelView) findViewById(R.id.mins);
    setAdapter(1, new NumericTextAdapter(ctx, 0, 59, "%02d"));
    mins.setCyclic(true);
    ampm = (WheelView) findViewById(R.id.ampm);
    ampm.setViewAdapter(new ArrayWheelAdapter<String>(ctx, AM_PM));

  }

  /**
   * @param context
   * @param dialogId
   * @param title
   */
  protected AbstractCompoundTimeWheel(Context context, int dialogId, CharSequence title) {
    super(context);
    this.dialogId = dialogId;
    // The context must be an Activity, or this cast throws ClassCastException.
    this.ctx = (Activity) context;
    this.title = title;
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    this.title = title;
    // Before onCreate the view is not there yet; the stored title is applied once it is created.
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  public AbstractCompoundTimeWheel(Context context, int dialogId, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    this.dialogId = dialogId;
    this.ctx = (Activity) context;
  }

  public AbstractCompoundTimeWheel(Context context, int theme) {
    super(context, theme);
  }

  protected AbstractCompoundTimeWheel(Context context) {
    super(context);
  }


}
