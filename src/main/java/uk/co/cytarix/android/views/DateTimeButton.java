/*
 * A compound view that inflates a layout holding a date label and a time label and acts as one
 * clickable button. The setters store the text they show in fields. The getters return those
 * stored strings or parse them: getDate and getTime parse them into Joda values, and getDateTime
 * and getLocalDateTime combine those two results.
 */
package uk.co.cytarix.android.views;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.utilclasses.DateUtility;

public class DateTimeButton extends RelativeLayout {
  private View parentLayout;
  private TextView dateTextLabel;
  private TextView timeTextLabel;
  @SuppressWarnings("unused")
  private int timeTextSize;
  @SuppressWarnings("unused")
  private int dateTextSize;
  private String dateText;
  private String timeText;


  public DateTimeButton(Context context) {
    this(context, null);
  }

  public DateTimeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true for every event sends all touches to this layout rather than to the labels,
    // so a listener set through setViewOnClickListener fires wherever the button is tapped.
    return true;
  }

  private void setup() {
    inflate(getContext(), R.layout.date_time_button, this);
    parentLayout = findViewById(R.id.dateTimeButtonParentLayout);
    dateTextLabel = (TextView) findViewById(R.id.dateText);
    timeTextLabel = (TextView) findViewById(R.id.timeText);
    // The labels are made non-clickable and non-focusable so they never take click handling or
    // focus from the parent.
    dateTextLabel.setClickable(false);
    dateTextLabel.setFocusable(false);
    timeTextLabel.setClickable(false);
    timeTextLabel.setFocusable(false);
    setupButton();
  }

  private void setupButton() {
    dateTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    // During construction both stored texts are still null, so the labels keep what the layout
    // gives them until a setter runs.
    if (!TextUtils.isEmpty(dateText))
      dateTextLabel.setText(dateText);
    timeTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    if (!TextUtils.isEmpty(timeText))
      timeTextLabel.setText(timeText);
  }

  public void setDateText(@StringRes int stringId) {
    // The resolved string is stored so the getters and parsers see the same text the label shows.
    dateText = getContext().getString(stringId);
    dateTextLabel.setText(stringId);
  }

  public void setDateText(String text) {
    dateText = text;
    dateTextLabel.setText(text);
  }

  public void setTimeText(@StringRes int stringId) {
    timeText = getContext().getString(stringId);
    timeTextLabel.setText(stringId);
  }

  public void setTimeText(String text) {
    timeText = text;
    timeTextLabel.setText(text);
  }

  public void setViewOnClickListener(View.OnClickListener l) {
    setOnClickListener(l);
  }

  public String getFormattedDateText() {
    return dateText;
  }

  public String getFormattedTimeText() {
    return timeText;
  }

  public String getFormattedDateTimeText() {
    return getFormattedDateText() + " " + getFormattedTimeText();
  }

  public LocalDate getDate() {
    // Parses the stored date text with the day-dash display format, so it succeeds only for text
    // in that format.
    return DateUtility.DAY_DASH_DISPLAY_FORMAT.parseLocalDate(dateText);
  }

  public LocalTime getTime() {
    return DateUtility.parseTime(timeText);
  }

  public DateTime getDateTime() {
    LocalDate date = getDate();
    LocalTime t = getTime();
    DateTime result;
    // A null time gives a null result; otherwise the date and time are joined in the default time
    // zone.
    if (t != null)
      result = date.toDateTime(t);
    else
      result = null;
    return result;
  }

  public LocalDateTime getLocalDateTime() {
    LocalDateTime result = null;
    DateTime dt = getDateTime();
    if (dt != null)
      result = dt.toLocalDateTime();
    return result;
  }
}
