/*
 * A dialog that lets the user enter a whole number on a row of digit wheels, each 0 to 9, with the
 * rightmost holding the units. onCreate builds numWheels wheels into the axle list inside a
 * horizontal scroller. setCurrentValue and getCurrentValue convert between a number and the wheel
 * positions, so both need onCreate to have run first. OK dismisses the dialog and passes the
 * current value to the optional listener; cancel only dismisses it.
 */
package uk.co.cytarix.android.wheels;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Validate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.kankan.wheel.adapters.NumericTextAdapter;
import uk.co.cytarix.android.kankan.wheel.widget.WheelView;

/**
 * Wheel with variable number of digits
 */
public class MultiDigitWheel extends AlertDialog {
  private static final String TAG = MultiDigitWheel.class.getSimpleName();

  /**
   * Stays 1 unless the constructor taking a listener and a title sets it.
   */
  private int numWheels = 1;
  private String title;
  private ArrayList<WheelView> axle;
  private OnDigitsSetListener digitListener;
  /**
   * One layout params object is shared by every wheel.
   */
  private LinearLayout.LayoutParams wheelParams;
  private HorizontalScrollView hScroll;

  public MultiDigitWheel(Context context) {
    super(context);
  }

  public MultiDigitWheel(Context context, int theme) {
    super(context, theme);
  }

  public MultiDigitWheel(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public MultiDigitWheel(Context context, int numWheels,
                         OnDigitsSetListener digitListener, String title) {
    this(context);
    this.digitListener = digitListener;
    this.numWheels = numWheels;
    this.title = title;

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.multiwheel_widget);
    TextView t = (TextView) findViewById(R.id.title);

    t.setText(title);
    wheelParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    wheelParams.setMargins(1, 3, 1, 3);
    ViewGroup axleLayout = (ViewGroup) findViewById(R.id.axle);
    axle = new ArrayList<WheelView>(numWheels);
    for (int i = 0; i < numWheels; i++) {
      WheelView w = getWheel();
      axle.add(w);
      axleLayout.addView(w);
    }
    findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        MultiDigitWheel.this.dismiss();
        // The listener is optional; without one, OK simply closes the dialog.
        if (digitListener != null)
          digitListener.onDigitsSet(MultiDigitWheel.this,
                  getCurrentValue());
      }
    });
    findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        MultiDigitWheel.this.dismiss();
      }
    });
    hScroll = (HorizontalScrollView) findViewById(R.id.hscroll);

    // scroll fully right after a short delay
    hScroll.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Showing the right end keeps the least significant digits in view when the row is wider
        // than the screen.
        hScroll.fullScroll(View.FOCUS_RIGHT);
      }
    }, 100);


  }

  /**
   * @param title the title to set
   */
  public void setTitle(String title) {
    // Overloads rather than overrides the CharSequence setTitle. onCreate uses the stored title,
    // and the label is updated only if the layout is already present.
    this.title = title;
    TextView t = (TextView) findViewById(R.id.title);

    if (t != null)
      t.setText(title);
  }

  /**
   * @param digitListener the digitListener to set
   */
  public void setOnDigitsSetListener(OnDigitsSetListener digitListener) {
    this.digitListener = digitListener;
  }

  /**
   * @param current the current value to set
   */
  public void setCurrentValue(Long current) throws IllegalArgumentException {
    // Digits are queued least significant first, e.g. 407 queues 7, 0, 4. Zero or a negative value
    // queues nothing, so every wheel ends at 0.
    ConcurrentLinkedQueue<Long> stack = new ConcurrentLinkedQueue<Long>();
    Long value = current;
    while (value > 0) {
      stack.add(value % 10);
      value /= 10;
    }
    // Having more digits than wheels throws IllegalArgumentException before any wheel moves.
    Validate.isTrue(numWheels >= stack.size(), ApplicationContext.getContext()
                    .getString(R.string.valueTooLargeForWidget),
            value.longValue());
    Log.d(TAG, "value stack:" + stack);

    // Working from the rightmost wheel, each poll yields the next higher digit, and an empty queue
    // yields null, which becomes 0. With five wheels, 407 becomes 0 0 4 0 7.
    for (int i = numWheels - 1; i >= 0; i--) {
      WheelView w = axle.get(i);
      NumericTextAdapter adapter = (NumericTextAdapter) w.getViewAdapter();

      w.setCurrentItem(adapter.getIndex(Integer.valueOf(
              ((Number) ObjectUtils.defaultIfNull(stack.poll(), Integer.valueOf(0))).intValue())));
    }
  }

  /**
   * @return the current value
   */
  public Long getCurrentValue() {
    BigDecimal result = BigDecimal.ZERO;
    BigDecimal multiplier = BigDecimal.ONE;
    // Adds each digit times a power of ten from right to left, e.g. wheels 0 4 0 7 give 7 + 0*10 +
    // 4*100 + 0*1000 = 407.
    for (int i = numWheels - 1; i >= 0; i--) {
      WheelView w = axle.get(i);
      NumericTextAdapter adapter = (NumericTextAdapter) w.getViewAdapter();
      int num = adapter.getValue(w.getCurrentItem()).intValue();
      result = result.add(multiplier.multiply(new BigDecimal(num)));
      multiplier = multiplier.multiply(BigDecimal.TEN);
    }
    return result.longValue();
  }

  private WheelView getWheel() {
    final int px_left = 15;
    // Converts 15 dp to pixels with rounding, e.g. density 1.5 gives 22.5 + 0.5 = 23 px.
    float scale = getContext().getResources().getDisplayMetrics().density;
    int px_int = (int) (px_left * scale + 0.5f);
    Log.d(TAG, "Device dependent wheel padding = " + px_int);
    WheelView w = new WheelView(getContext());
    w.setLayoutParams(wheelParams);
    w.setViewAdapter(new NumericTextAdapter(getContext(), 0, 9));
    w.setVisibleItems(3);
    w.setCyclic(true);
    w.setPadding(px_int);
    // Drags that are at least as horizontal as vertical are consumed, so the wheel does not turn
    // on sideways movement. Down events and mostly vertical drags pass through to the wheel.
    w.setOnTouchListener(new View.OnTouchListener() {
      private float currentX;
      private float currentY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            currentX = event.getX();
            currentY = event.getY();
            result = false;
            break;
          case MotionEvent.ACTION_MOVE:
            float deltaX = event.getX() - currentX;
            float deltaY = event.getY() - currentY;
            currentX = event.getX();
            currentY = event.getY();
            if (Math.abs(deltaX) >= Math.abs(deltaY))
              result = true;
            else
              result = false;
            break;
        }
        return result;

      }
    });
    return w;
  }

  public void setHorizontalScrollPosition(int position) {
    // fullScroll takes a focus direction such as View.FOCUS_LEFT or View.FOCUS_RIGHT, not a pixel
    // offset. hScroll is only assigned in onCreate.
    hScroll.fullScroll(position);
  }

  /**
   * Interface to allow call backs when digits are set
   */
  public interface OnDigitsSetListener {

    /**
     * Receives the dialog and the number built from the wheels when OK is pressed.
     */
    void onDigitsSet(MultiDigitWheel picker, Long digits);

  }
}
