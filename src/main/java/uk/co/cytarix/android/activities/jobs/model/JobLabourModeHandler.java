/*
 * Validates and saves the labour times, travel periods and mileage entered for one job session.
 * setValidation registers two tasks on the form validator: one enforces the order of up to two
 * arrive/depart pairs, a two-day span and travel limits derived from those times; the other, only
 * with timesheets enabled, warns when the visit overlaps another session. getDBTransaction turns
 * the same state data into one update of the session info row keyed by job and session id, and
 * dbErrorHandler maps a failed expected update to one message before deferring to the base
 * handler.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.JobLabour;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class JobLabourModeHandler extends ModeHandler {


    /**
     * Messages from R.array.jobLabourErrors, indexed 0 to 7 by the validation tasks, so the array
     * needs at least eight entries.
     */
    private String[] errorMessages;


    /**
     * <p>
     * Default Constructor
     * </p>
     */
    public JobLabourModeHandler(){
        super();
        this.dbFinishRequired = true;
        this.errorMessages = CTX.getResources().getStringArray(R.array.jobLabourErrors);
    }


    /** {@inheritDoc} */
    @Override
    public void setValidation(final FormValidator v) {
        final SessionStateActivity.SessionStateFormData formData = v.getFormData();
        // Both captured values are read by the anonymous tasks when validate runs, so they see the
        // state data's fields as they are then, not as they were at registration.
        final JobLabour.JobLabourStateData data = (JobLabour.JobLabourStateData) formData.getSessionData();

        v.add(new ValidationTask() {
            // Holds the list passed to validate so the checkPeriod helpers can append to it; it is
            // only set once validate starts.
            private List<String> messages;

            @Override
            public FormValidationStatus validate(List<String> messageList) {
                messages = messageList;

                // Each optional LocalDateTime is converted in the default time zone; a null stays
                // null and is skipped by the later checks.
                DateTime start1 = null;
                if (data.timeOn1 != null) {
                    start1 = data.timeOn1.toDateTime();
                }
                DateTime end1 = null;
                if (data.timeOff1 != null) {
                    end1 = data.timeOff1.toDateTime();
                }
                DateTime start2 = null;
                if (data.timeOn2 != null) {
                    start2 = data.timeOn2.toDateTime();
                }
                DateTime end2 = null;
                if (data.timeOff2 != null) {
                    end2 = data.timeOff2.toDateTime();
                }

                // If no dates, finish validation
                if (ObjectUtils.min(start1, end1, start2, end2) == null) {
                    // ObjectUtils.min ignores nulls and returns null only when all four are null,
                    // so this exits only when no time was entered.
                    return FormValidationStatus.CLEAN;
                }

                // These six checks require the non-null times to run in the order start1, end1,
                // start2, end2, each pair compared only when both are set; e.g. start1 10:00 with
                // end1 09:00 adds errorMessages[0]. Once they pass, the first non-null time in
                // that order is the earliest and the last is the latest, which the day bounds
                // below rely on.
                checkPeriod(start1, end1, errorMessages[0]);
                checkPeriod(start2, end2, errorMessages[0]);
                checkPeriod(start1, start2, errorMessages[1]);
                checkPeriod(end1, start2, errorMessages[2]);
                checkPeriod(start1, end2, errorMessages[0]);
                checkPeriod(end1, end2, errorMessages[3]);

                // Ordering errors stop here, so travel limits are only worked out from a
                // consistent sequence of times.
                if(messages.size() > 0){
                    return FormValidationStatus.ERRORS;
                }

                Period travelTo = data.periodTo;
                Period travelFrom = data.periodFrom;

                // dayStart is the first non-null time with DateUtility.DAY_START fields applied,
                // dayEnd the last with DAY_END fields applied; neither is null because at least
                // one time exists.
                DateTime dayStart = calculateEarliestDateTime(start1, end1, start2, end2);
                DateTime dayEnd = calculateLatestDateTime(start1, end1, start2, end2);
                DateTime latestEndCalculatedFromEarliestStart = dayStart.plusDays(1).withFields(DateUtility.DAY_END);

                // The visit may run onto the next calendar day but no further: start1 on Monday
                // with end2 on Wednesday puts dayEnd after Tuesday's bound, so errorMessages[7] is
                // returned at once.
                if(dayEnd.isAfter(latestEndCalculatedFromEarliestStart)){
                    messages.add(errorMessages[7]);
                    return FormValidationStatus.ERRORS;
                }

                // Take the latest job end / earliest job start and work backwards to find the max travel
                DateTime latestEnd = ObjectUtils.max(start1, end1, start2, end2);
                DateTime earliestStart = ObjectUtils.min(start1, end1, start2, end2);

                // Outbound travel must fit between dayStart and the first time, return travel
                // between the last time and dayEnd; e.g. if DAY_START yields midnight, a 07:00
                // arrival allows at most seven hours of travel to the job.
                Interval maxAwayInterval = new Interval(latestEnd, dayEnd);
                Interval maxToInterval = new Interval(dayStart, earliestStart);

                // For an overnight visit, as SessionInfoTableBean.isOvernightVisit decides, each
                // window is stretched outward by 23 hours 59 minutes, so travel may reach into the
                // previous or following day.
                if(SessionInfoTableBean.isOvernightVisit(start1, end1, start2, end2)){
                    maxAwayInterval = new Interval(latestEnd, dayEnd.plusHours(23).plusMinutes(59));
                    maxToInterval = new Interval(dayStart.minusHours(23).minusMinutes(59), earliestStart);
                }

                // Period.toStandardDuration counts days as 24 hours; the outbound leg adds
                // errorMessages[4] and the return leg errorMessages[5].
                checkPeriod(travelTo.toStandardDuration(), maxToInterval, errorMessages[4]);
                checkPeriod(travelFrom.toStandardDuration(), maxAwayInterval, errorMessages[5]);

                return messages.isEmpty() ? FormValidationStatus.CLEAN : FormValidationStatus.ERRORS;

            }

            // Adds msg only when travel strictly exceeds the interval's length, so travel exactly
            // filling the window passes.
            private void checkPeriod(Duration travel, Interval interval, String msg){
                if(travel.isLongerThan(interval.toDuration())){
                    messages.add(msg);
                }
            }

            /**
             * Simple comparison to check that s1 is not after s2.
             *
             * @param s1      - First Date/Time
             * @param s2      - Second Date/Time
             * @param message - Validation message attributed to any failing of this check
             */
            private void checkPeriod(DateTime s1, DateTime s2, String message) {
                if (s1 == null || s2 == null) {
                    return; // only invalid if both not null and S2 before S1
                }

                if (s1.isAfter(s2)) {
                    messages.add(message);
                }
            }
        });


        // A clash with another session is reported as WARNINGS rather than ERRORS, and nothing is
        // checked while timesheets are disabled.
        v.add(new ValidationTask() {
            @Override
            public FormValidationStatus validate(List<String> messages) {
                // If timesheets disabled, always return clean.
                // Otherwise warn if the visit overlaps another session
                if(SettingsTableManager.isUseTimesheets()){
                    SessionInfoTableBean info = new SessionInfoTableBean();
                    info.setJobId(formData.getSessionBean().getJobID());
                    info.setSessionId(formData.getSessionBean().getSessionId());
                    if (data.timeOn1 != null) {
                        info.setTimeOn1(data.timeOn1);
                    }
                    if (data.timeOn2 != null) {
                        info.setTimeOn2(data.timeOn2);
                    }
                    if (data.timeOff1 != null) {
                        info.setTimeOff1(data.timeOff1);
                    }
                    if (data.timeOff2 != null) {
                        info.setTimeOff2(data.timeOff2);
                    }

                    // The visit date comes from the first arrival's date when set, otherwise from
                    // the form's separate visitDate.
                    if(info.getTimeOn1() == null){
                        info.setVisitDate(data.visitDate);
                    } else{
                        info.setVisitDate(info.getTimeOn1().toLocalDate());
                    }

                    info.setTravelTime1Actual(data.periodTo.toString(DateUtility.PERIOD_FORMAT));
                    info.setTravelTime2Actual(data.periodFrom.toString(DateUtility.PERIOD_FORMAT));

                    // Only the first overlapping session is named, with its job id and its visit
                    // range start and end in SIMPLE_TIME_FORMAT.
                    ArrayList<SessionInfoTableBean> overlaps = SessionInfoTableBean.getOverlappingSessions(info);
                    if(BooleanUtils.negate(overlaps.isEmpty())){
                        SessionInfoTableBean visit = overlaps.get(0);

                        messages.add(String.format(errorMessages[6],
                                visit.getJobID(),
                                visit.getVisitDateRange().getStart().toString(DateUtility.SIMPLE_TIME_FORMAT),
                                visit.getVisitDateRange().getEnd().toString(DateUtility.SIMPLE_TIME_FORMAT)
                        ));

                        return FormValidationStatus.WARNINGS;
                    }
                }

                return FormValidationStatus.CLEAN;
            }
        });
    }


    /**
     * <p>
     * Calculate the earliest date time for visit based on the arrival and depart date times passed
     * in.
     * </p>
     *
     * @param start1 - Arrival date time 1
     * @param end1   - Depart date time 1
     * @param start2 - Arrival date time 2
     * @param end2   - Depart date time 2
     *
     * @return - Earliest DateTime of visit (start of the day of the first given date).
     */
    private static DateTime calculateEarliestDateTime(DateTime start1, DateTime end1, DateTime start2, DateTime end2) {
        // Takes the first non-null argument in the order start1, end1, start2, end2 without
        // comparing values, so it is the earliest only when the times already run in that order;
        // null when all four are null.
        DateTime earliestDayStart = null;

        if (start1 != null) {
            earliestDayStart = start1.withFields(DateUtility.DAY_START);
        }
        if (end1 != null && earliestDayStart == null) {
            earliestDayStart = end1.withFields(DateUtility.DAY_START);
        }
        if (start2 != null && earliestDayStart == null) {
            earliestDayStart = start2.withFields(DateUtility.DAY_START);
        }
        if (end2 != null && earliestDayStart == null) {
            earliestDayStart = end2.withFields(DateUtility.DAY_START);
        }
        return earliestDayStart;
    }

    /**
     * <p>
     * Convenience method to convert any nullable LocalDateTimes to DateTimes.
     * </p>
     *
     * @param start1 - Arrival date time 1
     * @param end1   - Depart date time 1
     * @param start2 - Arrival date time 2
     * @param end2   - Depart date time 2
     *
     * @return - Earliest DateTime of visit (start of the day of the first given date).
     *
     * @see #calculateEarliestDateTime(DateTime, DateTime, DateTime, DateTime)
     */
    public static DateTime calculateEarliestDateTime(LocalDateTime start1, LocalDateTime end1, LocalDateTime start2, LocalDateTime end2) {

        // Each value is converted in the default time zone with null passed through;
        // getDBTransaction uses this overload for the stored visit date.
        return calculateEarliestDateTime(start1 != null ? start1.toDateTime() : null,
                end1 != null ? end1.toDateTime() : null,
                start2 != null ? start2.toDateTime() : null,
                end2 != null ? end2.toDateTime() : null);
    }



    /**
     * <p>
     * Calculate the latest date time for visit based on the arrival and depart date times passed in.
     * </p>
     *
     * @param start1 - Arrival date time 1
     * @param end1   - Depart date time 1
     * @param start2 - Arrival date time 2
     * @param end2   - Depart date time 2
     *
     * @return - Latest DateTime of visit (end of the day of the last given date).
     */
    private DateTime calculateLatestDateTime(DateTime start1, DateTime end1, DateTime start2, DateTime end2) {
        // Mirror of calculateEarliestDateTime: the first non-null of end2, start2, end1, start1
        // with DAY_END fields applied, or null when all four are null.
        DateTime earliestDayEnd = null;

        if (end2 != null) {
            earliestDayEnd = end2.withFields(DateUtility.DAY_END);
        }
        if (start2 != null && earliestDayEnd == null) {
            earliestDayEnd = start2.withFields(DateUtility.DAY_END);
        }
        if (end1 != null && earliestDayEnd == null) {
            earliestDayEnd = end1.withFields(DateUtility.DAY_END);
        }
        if (start1 != null && earliestDayEnd == null) {
            earliestDayEnd = start1.withFields(DateUtility.DAY_END);
        }
        return earliestDayEnd;
    }

    /** {@inheritDoc} */
    @Override
    public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
        SessionsTableBean sessionBean = formData.getSessionBean();
        JobLabour.JobLabourStateData sessionData = (JobLabour.JobLabourStateData) formData.getSessionData();

        CompositeDBTransaction result = prepareTransaction();
        // A completed session gets the prepared transaction with no session info update added.
        if(sessionBean.isComplete()){
            return result;
        }

        final DBTransactionUnit tx;

        ContentValues sessionInfo = new ContentValues();

        LocalDateTime timeOn1 = sessionData.timeOn1;
        LocalDateTime timeOff1 = sessionData.timeOff1;
        LocalDateTime timeOn2 = sessionData.timeOn2;
        LocalDateTime timeOff2 = sessionData.timeOff2;

        DateTime earliestDateTime = calculateEarliestDateTime(timeOn1, timeOff1, timeOn2, timeOff2);
        if (earliestDateTime == null) {
            // With no times entered, VisitDate falls back to the form's visit date at the current
            // local time of day.
            earliestDateTime = sessionData.visitDate.toDateTime(LocalTime.now());
        }

        // Every time column is written, so a cleared time is stored as null rather than keeping
        // its old value.
        sessionInfo.put("VisitDate", earliestDateTime.toString(DateUtility.INTERNAL_DATE_FORMAT));
        sessionInfo.put("TimeOn1", timeOn1 != null ? timeOn1.toString(DateUtility.INTERNAL_DATE_FORMAT) : null);
        sessionInfo.put("TimeOff1", timeOff1 != null ? timeOff1.toString(DateUtility.INTERNAL_DATE_FORMAT) : null);
        sessionInfo.put("TimeOn2", timeOn2 != null ? timeOn2.toString(DateUtility.INTERNAL_DATE_FORMAT) : null);
        sessionInfo.put("TimeOff2", timeOff2 != null ? timeOff2.toString(DateUtility.INTERNAL_DATE_FORMAT) : null);

        // Mileage is only overwritten for jobs without standard mileage, while MileageActual
        // always records the entered figure.
        if(BooleanUtils.negate(sessionData.job.isStandardMileage())){
            sessionInfo.put("Mileage", sessionData.mileage);
        }
        sessionInfo.put("MileageActual", sessionData.mileage);

        Period timeTo = sessionData.periodTo;
        Period timeFrom = sessionData.periodFrom;
        final Period travelTime;
        // Standard travel time keeps the period already on the session info; otherwise the two
        // legs are summed, and normalizedStandard turns e.g. 45 plus 30 minutes into 1 hour 15
        // minutes before formatting.
        if(sessionData.job.isStandardTravelTime()){
            travelTime = sessionBean.getSessionInfo().getTravelPeriod();
        } else{
            travelTime = timeTo.plus(timeFrom);
        }

        sessionInfo.put("TravelTime", DateUtility.getInternalTime(travelTime.normalizedStandard()));
        sessionInfo.put("TravelTime1Actual", DateUtility.getInternalTime(timeTo));
        sessionInfo.put("TravelTime2Actual", DateUtility.getInternalTime(timeFrom));

        // Arguments are job id then session id, in that order, for JOB_SESSION_WHERE.
        String[] whereArgs = LangUtils.getAsStringArray(sessionBean.getJobID(), sessionBean.getSessionId());

        tx = new UpdateTransaction(DBTable.SESSION_INFO.getTableName(), sessionInfo, JOB_SESSION_WHERE, whereArgs, DBTransaction.SINGLE_UPDATE, 3);

        result.addElement(tx);
        return result;
    }


    /** {@inheritDoc} */
    @Override
    public void dbErrorHandler(List<DBTransactionUnit.TransactionResult> results, ArrayList<String> messages) {
        for(DBTransactionUnit.TransactionResult r : results){
            // The first failed result with an expected outcome that was not met adds
            // cannotSaveUnassigned and returns, skipping the base handler and the remaining
            // results.
            if(!r.transactionSucceeded() && r.getExpectedResult() != null && r.expectedUpdateFailed()){
                messages.add(CTX.getString(R.string.cannotSaveUnassigned));
                return;
            }
        }
        super.dbErrorHandler(results, messages);
    }

    /** {@inheritDoc} */
    @Override
    public void postTransaction(SessionStateActivity.SessionStateFormData data) {
        // no-op
    }

}
