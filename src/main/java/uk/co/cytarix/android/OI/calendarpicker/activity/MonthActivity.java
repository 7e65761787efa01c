/*
 * Lets the user pick one day on a month calendar and hands it back to the caller. onCreate sets
 * the title and starting day and wires two listeners, a day tap and the OK button. Both funnel
 * into returnDate, which packs the day and finishes the activity. No field is shared except the
 * calendar view, which the OK handler reads.
 */
package uk.co.cytarix.android.OI.calendarpicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants.CalendarDatePicker;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.utilclasses.DateUtility;

/**
 * A month calendar to pick a day. It opens on the day of the INTENT_EXTRA_EPOCH extra, or today,
 * under the "title" extra. Tapping a day, or OK for the day shown selected, returns that day with
 * RESULT_OK in INTENT_EXTRA_DATETIME. Back returns RESULT_CANCELED.
 */
public class MonthActivity extends Activity {

    private CalendarView calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthcalendar);

        ((TextView) findViewById(R.id.screentitle)).setText(getIntent().getStringExtra("title"));
        calendar = (CalendarView) findViewById(R.id.calendar);
        // When the epoch extra is absent, the calendar opens on the current time.
        calendar.setDate(getIntent().getLongExtra(CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH,
                System.currentTimeMillis()));
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // month counts from 0.
                returnDate(new LocalDate(year, month + 1, dayOfMonth));
            }
        });
        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDate gives epoch milliseconds, and LocalDate(long) takes the day of that
                // instant in the default time zone, so OK returns the day the calendar currently
                // shows selected.
                returnDate(new LocalDate(calendar.getDate()));
            }
        });
    }

    /**
     * Sets the result and finishes, so the caller gets exactly one result per visit, whether from
     * a tap or from OK.
     */
    private void returnDate(LocalDate date) {
        Intent data = new Intent();
        data.putExtra(CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME,
                DateUtility.getInternalDate(date.toLocalDateTime(LocalTime.MIDNIGHT)));
        setResult(RESULT_OK, data);
        finish();
    }
}
