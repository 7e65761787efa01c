/*
 * Shows an hours-and-minutes wheel dialog for a Joda Period and hands the chosen period to a
 * listener when OK is pressed. setPeriod pushes a period's hours and minutes into the inherited
 * display array. getCurrentPeriod reads that array back as hours at index 0 and minutes at index
 * 1. The OK handler installed in onCreate passes the result on.
 */
package uk.co.cytarix.android.wheels;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.joda.time.Period;

import uk.co.cytarix.android.R;

/**
 * A dialog to display a time period and let the user change it
 *
 */
public class PeriodWheel extends AbstractCompoundTimeWheel {
    private static final String TAG = PeriodWheel.class.getSimpleName();
    /**
     * Set only by the constructor that takes it; when null, pressing OK still runs
     * clearCurrentDialog but notifies no one.
     */
    private OnPeriodSetListener periodSetListener;

    // Constructors
    public PeriodWheel(Context context) {
        super(context);
    }

    public PeriodWheel(Context context, int layoutDialog, CharSequence title) {
        super(context, layoutDialog, title);
    }

    public PeriodWheel(Context context, int theme, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, theme, cancelable, cancelListener);
    }

    public PeriodWheel(Context context, int theme) {
        super(context, theme);
    }

    public PeriodWheel(Context context, int layoutDialog, OnPeriodSetListener listener, CharSequence title) {
        super(context, layoutDialog, title);
        this.periodSetListener = listener;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearCurrentDialog();
                if (periodSetListener != null) {
                    periodSetListener.onPeriodSet( PeriodWheel.this, getCurrentPeriod());
                }
            }
        });
    }

    protected Period getCurrentPeriod() {
        int[] period = getCurrentDisplay();
        // The four-int Period constructor takes hours, minutes, seconds and millis, so a display
        // of {1, 30} gives 1 hour 30 minutes with zero seconds.
        return new Period(period[0],period[1],0,0);
    }

    public void setPeriod(Period period) {
        Log.d(TAG, "Period:" + period);
        // Reads the hours and minutes fields as stored, without normalising; any days, seconds or
        // millis in the period are not shown.
        setCurrentDisplay( new int[] {period.getHours(), period.getMinutes()});
    }

    /**
     * Callback interface for receiving notifications about a period being set.
     */
    public interface OnPeriodSetListener {
        /**
         * Called every time a period is set, after the dialog is dismissed.
         */
        public void onPeriodSet(PeriodWheel view, Period period);

    }
}
