/*
 * Validates the times of a visit with up to two on/off sessions against the visit's day and the
 * entered travel times, showing an OK dialog for each rule that is broken. The constructor fixes
 * the visit day from on1 or from the visit date, and parses both travel periods into durations.
 * timeChecks then builds the allowed day window, widened for overnight visits, and runs the checks
 * selected by the TimeType. Each helper reports one rule and returns true when it showed a
 * message.
 */
package uk.co.cytarix.android.utilclasses;

import android.content.Context;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.Period;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.model.TimeType;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class SessionTimesChecker {

    private Context context;
    /**
     * Any of these may be null; the comparisons skip null times, and so do min and max.
     */
    private DateTime on1, off1, on2, off2;
    private DateTime visitDate;
    private Duration travelTo;
    private Duration travelFrom;


    public SessionTimesChecker(Context context, LocalDate visitDate,
                               DateTime on1, DateTime off1, DateTime on2, DateTime off2,
                               CharSequence travelTo, CharSequence travelFrom) {
        this.context = context;
        this.on1 = on1;
        this.off1 = off1;
        this.on2 = on2;
        this.off2 = off2;
        // Must come after the on1 assignment, because getSingleStartDate reads on1.
        this.visitDate = getSingleStartDate(visitDate);
        // Parsed with DateUtility.PERIOD_FORMAT and converted to a standard duration; a null text
        // throws NullPointerException at toString.
        this.travelTo = Period.parse(travelTo.toString(), DateUtility.PERIOD_FORMAT).toStandardDuration();
        this.travelFrom = Period.parse(travelFrom.toString(), DateUtility.PERIOD_FORMAT).toStandardDuration();
    }

    public void timeChecks(TimeType typeCheck) {
        String[] errorMessages = ApplicationContext.getContext().getResources().getStringArray(R.array.sessionTimeErrorMessages);

        boolean isOvernightVisit = SessionInfoTableBean.isOvernightVisit(on1, off1, on2, off2);

        DateTime dayStart = visitDate.withFields(DateUtility.DAY_START);
        DateTime dayEnd = visitDate.withFields(DateUtility.DAY_END);
        // An overnight visit may end on the following day, so the upper bound moves to the end of
        // the next day.
        if (isOvernightVisit) {
            dayEnd = visitDate.plusDays(1).withFields(DateUtility.DAY_END);
        }
        // ObjectUtils.min and max skip nulls, and the day bounds keep the results non-null; for
        // example, with both on times null, earliestStart is dayEnd.
        DateTime earliestStart = ObjectUtils.min(on1, on2, dayEnd);
        DateTime latestEnd = ObjectUtils.max(off1, off2, dayStart);

        //first check for within day limits
        if (latestEnd.isAfter(dayEnd)) {
            Dialogs.showMessageWithOK(context, errorMessages[7], "", false);
            return;
        } else if (dayStart.toLocalDate().isAfter(earliestStart.toLocalDate())) {
            Dialogs.showMessageWithOK(context, errorMessages[9], "", false);
            return;
        }

        // Travel to must fit between the day start and the first on time, and travel from must fit
        // between the last off time and the day end.
        Interval maxToInterval = new Interval(dayStart, earliestStart);
        Interval maxAwayInterval = new Interval(latestEnd, dayEnd);

        if (isOvernightVisit) {
            //add some flexibility for an overnight visit
            maxToInterval = new Interval(dayStart.minusHours(23).minusMinutes(59), earliestStart);
            maxAwayInterval = new Interval(latestEnd, dayEnd.plusHours(23).plusMinutes(59));
        }
        switch (typeCheck) {
            case TRAVEL_TO:
                checkPeriod(travelTo, maxToInterval, errorMessages[0]);
                break;
            case TRAVEL_FROM:
                checkPeriod(travelFrom, maxAwayInterval, errorMessages[1]);
                break;

            // With no breaks, each case falls into the next. ON1 runs its own check and then the
            // OFF1, ON2 and OFF2 checks, stopping at the first guarded check that shows a message.
            // The ON2 and OFF2 checks always all run, so they can show several dialogs.
            case ON1:
                if (checkPeriod(travelTo, maxToInterval, errorMessages[0])) break;
            case OFF1:
                if (compareTimes(on1, off1, errorMessages[2])) break;
                if (checkPeriod(travelFrom, maxAwayInterval, errorMessages[1])) break;
            case ON2:
                compareTimes(off1, on2, errorMessages[3]);
                // compareTimes lets equal times through, so an off1 equal to on2 is caught
                // separately here.
                checkTimesNotTheSame(off1, on2, errorMessages[8]);
                checkPeriod(travelTo, maxToInterval, errorMessages[0]);
            case OFF2:
                compareTimes(on2, off2, errorMessages[2]);
                checkPeriod(travelFrom, maxAwayInterval, errorMessages[1]);
                break;
            case ALL:
                checkPeriod(travelTo, maxToInterval, errorMessages[0]);
                checkPeriod(travelFrom, maxAwayInterval, errorMessages[1]);
                compareTimes(on1, off1, errorMessages[4]);
                compareTimes(off1, on2, errorMessages[5]);
                compareTimes(on2, off2, errorMessages[6]);
                break;
        }
    }

    /**
     * Shows the message and returns true when the travel lasts longer than the interval; for
     * example, 45 minutes of travel against a 30 minute gap fails, while an equal length passes.
     */
    private boolean checkPeriod(Duration travel, Interval available, String message) {
        if (travel.isLongerThan(available.toDuration())) {
            Dialogs.showMessageWithOK(context, message, "", false);
            return true;
        }
        return false;
    }

    private boolean compareTimes(DateTime start, DateTime end, String message) {
        if (start == null || end == null) return false;
        if (start.isAfter(end)) {
            Dialogs.showMessageWithOK(context, message, "", false);
            return true;
        }
        return false;
    }

    private boolean checkTimesNotTheSame(DateTime start, DateTime end, String message) {
        if (start == null || end == null) return false;
        if (start.isEqual(end)) {
            Dialogs.showMessageWithOK(context, message, "", false);
            return true;
        }
        return false;
    }

    private DateTime getSingleStartDate(LocalDate localDate) {
        if (localDate == null) {
            throw new MiderelRuntimeException("Initial visit date cannot be null");
        }
        if (on1 == null) {
            return localDate.toDateTime(DateUtility.DAY_START);
        }
        return on1;
    }

}
