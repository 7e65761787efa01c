/*
 * Shows an hour and minute wheel dialog for a Joda LocalTime that follows the device's 12/24-hour
 * setting. prepareView sets the hour range and AM/PM wheel for the current mode, setTime converts
 * a 24-hour time into the shown form, and getCurrentTime converts it back, so both must agree on
 * the mode. While the dialog is started, an observer on the TIME_12_24 setting reads the shown
 * time in the old mode, rebuilds the view and redisplays it. OK returns the time to an optional
 * listener.
 */
package uk.co.cytarix.android.wheels;

import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.kankan.wheel.adapters.NumericTextAdapter;

public class TimeWheel extends AbstractCompoundTimeWheel {
    private static final String TAG = TimeWheel.class.getSimpleName();
    protected OnTimeSetListener timeSetListener;

    private OnChangeDateWidget onChangeDateWidget;

    /**
     * Built by the two listener constructors, or lazily in onStart for the others; registered in
     * onStart and unregistered in onStop, so it reacts only while the dialog is started.
     */
    private TimeFormatObserver tfObserver;

    public TimeWheel(Context context) {
        super(context);
    }

    public TimeWheel(Context context, int layoutDialog, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, layoutDialog, cancelable, cancelListener);
    }

    public TimeWheel(Context context, int layoutDialog) {
        super(context, layoutDialog);
    }

    public TimeWheel(Context context, int layoutDialog, OnTimeSetListener listener, CharSequence title) {
        super(context, layoutDialog, title);
        this.timeSetListener = listener;

        /**
         * Create the observer in the constructor; it is registered in onStart and removed in onStop
         */
        tfObserver = new TimeFormatObserver(this, new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                return true;
            }
        }));
    }

    /**
     * Constructor that supports a change date widget
     *
     * @param context
     * @param layoutDialog
     * @param listener
     * @param title
     * @param onChangeDate
     */
    public TimeWheel(Context context, int layoutDialog, OnTimeSetListener listener, CharSequence title, OnChangeDateWidget onChangeDate) {
        super(context, layoutDialog, title);
        this.timeSetListener = listener;

        /**
         * Create the observer in the constructor; it is registered in onStart and removed in onStop
         */
        tfObserver = new TimeFormatObserver(this, new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                return true;
            }
        }));

        this.onChangeDateWidget = onChangeDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearCurrentDialog();
                if (timeSetListener != null) {
                    timeSetListener.onTimeSet(TimeWheel.this, getCurrentTime(DateFormat.is24HourFormat(ctx)));
                }
            }
        });

        // The widget is shown and wired only when a callback was supplied; otherwise it is set to
        // GONE so it takes no layout space.
        if (onChangeDateWidget != null) {
            View v = findViewById(R.id.changeDateWidget);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onChangeDateWidget != null) {
                        onChangeDateWidget.onChangeDateWidgetSelected();
                    }
                }
            });
        } else {
            findViewById(R.id.changeDateWidget).setVisibility(View.GONE);
        }

        prepareView();
        Log.d(TAG, "Completed onCreate");
    }

    /**
     * In 12-hour mode the shown hour 1–12 becomes 0–23 using the AM/PM wheel, where item 0 is AM:
     * 3 PM gives 15, 12 AM gives 0, 12 PM stays 12. The mode is a parameter so the observer can
     * read the display in the old mode.
     */
    protected LocalTime getCurrentTime(boolean is24hr) {
        int[] period = getCurrentDisplay();
        int hour = period[0];
        if (!is24hr) {
            boolean isAm = ampm.getCurrentItem() == 0;
            if (period[0] != 12) {
                hour = isAm ? hour : hour + 12;
            } else {
                hour = isAm ? 0 : 12;
            }
        }
        return new LocalTime(hour, period[1]);
    }

    private void prepareView() {
        boolean is24hr = DateFormat.is24HourFormat(ctx);
        // Hour bounds are 0 to 23 in 24-hour mode and 1 to 12 otherwise, matching what setTime
        // writes; the AM/PM wheel is hidden in 24-hour mode.
        setAdapter(0, new NumericTextAdapter(ctx, is24hr ? 0 : 1, is24hr ? 23 : 12));
        ampm.setVisibility(is24hr ? View.GONE : View.VISIBLE);
    }

    public void setTime(LocalTime time) {
        Log.d(TAG, "displayTime:" + time);
        boolean is24hr = DateFormat.is24HourFormat(ctx);
        if (is24hr) {
            setCurrentDisplay(new int[]{time.getHourOfDay(), time.getMinuteOfHour()});
        } else {
            int hour = time.getHourOfDay();
            // Maps 0 to 12, 13–23 to 1–11 and leaves 1–12 alone; 00:45 shows 12:45 AM and 12:10
            // shows 12:10 PM, as the AM/PM item is 1 once the hour is 12 or more.
            hour = hour == 0 ? 12 : hour > 12 ? (hour - 12) : hour;
            setCurrentDisplay(new int[]{hour, time.getMinuteOfHour()});
            ampm.setCurrentItem(time.getHourOfDay() < 12 ? 0 : 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The three constructors without a listener never create the observer, so it is built here
        // before registering.
        if (tfObserver == null) {
            tfObserver = new TimeFormatObserver(this, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    return true;
                }
            }));
        }
        // false means only the exact TIME_12_24 URI is watched, not URIs below it.
        ctx.getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor(Settings.System.TIME_12_24), false, tfObserver);
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "Removing time format listener");
        // Pairs with the registration in onStart so the observer does not stay registered after
        // the dialog stops.
        ctx.getContentResolver().unregisterContentObserver(tfObserver);
        super.onStop();
    }


    public interface OnTimeSetListener {
        /**
         * Called every time a time is set, after the dialog is dismissed.
         */
        public void onTimeSet(TimeWheel view, LocalTime time);
    }

    public interface OnChangeDateWidget {
        /**
         * Callback to notify that the Change Date widget has been selected
         * The meaning of that will be dependant on the implementor
         */
        public void onChangeDateWidgetSelected();
    }

    /**
     * Class used to listen to changes that have been made in the phone settings
     */
    private static class TimeFormatObserver extends ContentObserver {
        /**
         * The wheel to refresh, not an Android Context despite its name.
         */
        private TimeWheel ctx;

        public TimeFormatObserver(TimeWheel ctx, Handler handler) {
            super(handler);
            this.ctx = ctx;
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "Time Format changed. Reloading..");
            boolean newformat = DateFormat.is24HourFormat(ApplicationContext.getContext());
            //extract whatever's currently displayed, which is still in the old format
            LocalTime t = ctx.getCurrentTime(!newformat);
            ctx.prepareView();
            ctx.setTime(t);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false skips changes this observer reports itself.
            return false;
        }
    }


}
