/*
 * Moves one activity row between the activity table and this bean: setFrom reads a ContentValues
 * row into the fields, and setContentValues writes them back under the names in COLUMNS.
 * getInstance loads a bean by ActivityID. deleteActivity queues several steps in one composite
 * transaction. submit(toDate) clips the activity to a single day and stores the result as the
 * submit start and end. populateLastSubmitted records that day once it has been submitted and
 * clears the submit window. Changing the start or end date through its setter clears the submit
 * window, and setting a submit date on the same day as the start or end moves that start or end.
 */
package uk.co.cytarix.android.tablebeans.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.model.ActivityTransactionType;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityStatus;
import uk.co.cytarix.android.activities.jobs.model.WorkingDay;
import uk.co.cytarix.android.exceptions.TimesheetSubmitException;
import uk.co.cytarix.android.synchronization.jobs.ActivityTransactionsTableBean;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class ActivityTableBean extends TableBean
{

    private static final String TAG = ActivityTableBean.class.getSimpleName();

    private static final long serialVersionUID = 1L;
    public static final String TABLE = DBTable.ACTIVITY.getTableName();
    /**
     * Column names requested by getInstance. setFrom and setContentValues use the same names.
     */
    public static final String[] COLUMNS =
            {
                    "LineID",
                    "ActivityID",
                    "ActivityTypeID",
                    "StartDate",
                    "EndDate",
                    "Notes",
                    "Status",
                    "LastSubmittedDate",
                    "SubmitStartDate",
                    "SubmitEndDate",
                    "RecordState",
                    "RecordModified"
            };

    /**
     * deleteActivity compares this to 0: a positive value means the row is kept and marked
     * deleted, and anything else means the row is deleted outright.
     */
    private Integer lineID;
    private Integer activityID;
    private Integer activityTypeID;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private String notes;
    /**
     * Null means the activity has never been submitted. getLastSubmittedDate hides the null behind
     * a fallback, but sameAs and populateLastSubmitted read the raw field.
     */
    private LocalDate lastSubmittedDate;
    /**
     * Together with submitEndDate, this is the part of the activity that falls on the day being
     * submitted, as worked out by submit.
     */
    private LocalDateTime submitStartDate;
    private LocalDateTime submitEndDate;
    private OtherActivityStatus activityStatus;
    private String recordModified;
    private RecordState recordState;


    {
        // A new bean starts with LineID 0 and state ADDED. It keeps ADDED unless setRecordState is
        // called or setFrom finds a non-null RecordState.
        lineID = 0;
        recordState = RecordState.ADDED;
    }

    public ActivityTableBean()
    {

    }

    @Override
    public void setContentValues(ContentValues cv)
    {
        putValue("LineID", lineID, cv);
        putValue("ActivityID", activityID, cv);
        putValue("ActivityTypeID", activityTypeID, cv);
        putValue("StartDate", startDate, cv);
        putValue("EndDate", endDate, cv);
        putValue("Notes", notes, cv);
        // activityStatus must be set before this runs, because getCode is called on it directly.
        putValue("Status", activityStatus.getCode(), cv);
        putValue("LastSubmittedDate", lastSubmittedDate, cv);
        putValue("SubmitStartDate", submitStartDate, cv);
        putValue("SubmitEndDate", submitEndDate, cv);
        putValue("RecordModified", recordModified, cv);
        putValue("RecordState", recordState.code, cv);
    }

    @Override
    public void setFrom(ContentValues cv)
    {
        lineID = getInteger("LineID", cv, true);
        activityID = getInteger("ActivityID", cv, false);
        activityTypeID = getInteger("ActivityTypeID", cv, true);
        startDate = getDateTime("StartDate", cv, true);
        endDate = getDateTime("EndDate", cv, true);
        notes = getString("Notes", cv, false);

        // The stored integer code is turned back into the status value by OtherActivityStatus.
        activityStatus = OtherActivityStatus.getOtherActivityStatus(getInteger("Status", cv, false));
        lastSubmittedDate = getDate("LastSubmittedDate", cv, false);
        submitStartDate = getDateTime("SubmitStartDate", cv, false);
        submitEndDate = getDateTime("SubmitEndDate", cv, false);
        recordModified = getString("RecordModified", cv, false);

        Integer rs = getInteger("RecordState", cv, false);
        // When the column is missing or null, recordState keeps its current value: ADDED on a
        // fresh bean.
        if (rs != null)
        {
            recordState = RecordState.getRecordState(cv.getAsInteger("RecordState"));
        }
    }

    /**
     * Gets a bean matching the ID passed through.
     *
     * @param leaveId the ID to match to the bean.
     * @return a constructed bean.
     * @throws SQLException
     */
    public static ActivityTableBean getInstance(int leaveId) throws SQLException
    {
        Cursor c = null;
        ActivityTableBean result = null;
        try
        {
            DBManager db = ApplicationContext.getContext().getDBManager();
            // The match is on the ActivityID column. When no row matches, moveToFirst fails and
            // null is returned.
            c = db.getItem(TABLE, "ActivityID", COLUMNS, leaveId);
            if (c.moveToFirst())
            {
                result = TableBean.getBean(ActivityTableBean.class, c);
            }
        }
        finally
        {
            // The cursor is closed even when the query or bean building throws.
            if (c != null)
            {
                c.close();
            }
        }
        return result;
    }


    public boolean deleteActivity(ActivityTransactionType transactionType)
    {
        // Stays false unless executeTransaction reports success.
        boolean result = false;
        CompositeDBTransaction trans = new CompositeDBTransaction();
        boolean exists = getLineID() > 0;

        String activityId[] = LangUtils.getAsStringArray(activityID);
        // Both branches first delete every activity-transaction row for this ActivityID.
        trans.addElement(new DeleteTransaction(ActivityTransactionsTableBean.TABLE, WHERE.ActivityId.clause, activityId,
                null));

        if (exists)
        {
            final ContentValues cvActivity = new ContentValues();
            // Soft delete: the activity row stays in the table with RecordState DELETED.
            cvActivity.put("RecordState", RecordState.DELETED.getCode());

            trans.addElement(new UpdateTransaction(TABLE, cvActivity, WHERE.ActivityId.clause, activityId, null));

            ActivityTransactionsTableBean activityTrans = new ActivityTransactionsTableBean();
            // The transaction record is built from this bean's current column values, plus the
            // transaction type code and the current time in milliseconds. It is queued after the
            // delete on the same table.
            activityTrans.setFromActivity(getContentValues());
            activityTrans.setTransactionType(transactionType.getCode());
            activityTrans.setTimestamp(new Date().getTime());
            trans.addElement(new InsertTransaction(ActivityTransactionsTableBean.TABLE, activityTrans.getContentValues(),
                    3));

        }
        else
        {
            // A row with no positive LineID is removed from the activity table outright.
            trans.addElement(new DeleteTransaction(TABLE, WHERE.ActivityId.clause, activityId, 1L));
        }
        DBManager dbman = ApplicationContext.getContext().getDBManager();

        if (dbman.executeTransaction(trans, true))
        {
            result = true;
        }

        return result;
    }


    public Integer getLineID()
    {
        return lineID;
    }

    public void setLineID(int lineID)
    {
        this.lineID = lineID;
    }

    public Integer getActivityID()
    {
        return activityID;
    }

    public void setActivityID(Integer activityID)
    {
        this.activityID = activityID;
    }

    public Integer getActivityTypeID()
    {
        return activityTypeID;
    }

    public void setActivityTypeID(int activityTypeID)
    {
        this.activityTypeID = activityTypeID;
    }

    public LocalDateTime getStartDate()
    {
        return startDate;
    }

    public void setStartDate(final LocalDateTime startDate)
    {
        // The submit window is cleared whenever the start differs from the old value, including
        // the first set and a change to null. Setting the same value keeps it.
        if (this.startDate == null || !this.startDate.equals(startDate))
        {
            submitEndDate = null;
            submitStartDate = null;
        }
        this.startDate = startDate;
    }

    public LocalDateTime getEndDate()
    {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate)
    {
        // Same rule as setStartDate: any change of end date drops the submit window.
        if (this.endDate == null || !this.endDate.equals(endDate))
        {
            submitEndDate = null;
            submitStartDate = null;
        }
        this.endDate = endDate;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public OtherActivityStatus getStatus()
    {
        return activityStatus;
    }

    public void setActivityStatus(OtherActivityStatus activityStatus)
    {
        this.activityStatus = activityStatus;
    }

    public LocalDate getLastSubmittedDate()
    {
        // Never returns null. An activity that has never been submitted reports the START_OF_TIME
        // date.
        return ObjectUtils.firstNonNull(lastSubmittedDate, DateUtility.START_OF_TIME.toLocalDate());
    }

    public void setLastSubmittedDate(LocalDate lastSubmittedDate)
    {
        this.lastSubmittedDate = lastSubmittedDate;
    }


    public LocalDateTime getSubmitStartDate()
    {
        return submitStartDate;
    }

    /**
     * Sets the submit start date. If it falls on the same day as the start date, the start date takes its value.
     *
     * @param submitStartDate the submit start date, may be null
     */
    public void setSubmitStartDate(LocalDateTime submitStartDate)
    {
        this.submitStartDate = submitStartDate;

        // The field is assigned directly, so this start change does not clear the submit window.
        // For example, with a start at 09:00 and a submit start of 10:30 on the same day, the
        // start becomes 10:30. A null only clears the submit start.
        if (this.submitStartDate != null && startDate != null && submitStartDate.toLocalDate().equals
                (startDate.toLocalDate()))
        {
            this.startDate = submitStartDate;
        }
    }

    public LocalDateTime getSubmitEndDate()
    {
        return submitEndDate;
    }

    public void setSubmitEndDate(LocalDateTime submitEndDate)
    {
        this.submitEndDate = submitEndDate;

        // Mirrors setSubmitStartDate. A submit end on the end's calendar day replaces endDate,
        // bypassing setEndDate's clearing.
        if (this.submitEndDate != null && endDate != null && submitEndDate.toLocalDate().equals(endDate.toLocalDate
                ()))
        {
            this.endDate = submitEndDate;
        }
    }

    /**
     * Works out the part of the activity that falls on the given day and stores it as the submit start and end
     * dates. Both are cleared if the activity does not overlap that day.
     *
     * @param toDate the day being submitted
     */
    public void submit(final LocalDate toDate)
    {
        // The day being submitted is taken as 00:01 to 23:59 of toDate, one minute in from each
        // midnight. startDate and endDate must be set, and end must not precede start, or Joda's
        // Interval constructor throws.
        Interval validInterval = new Interval(toDate.toDateTime(LocalTime.MIDNIGHT).plusMinutes(1),
                toDate.toDateTime(LocalTime.MIDNIGHT).plusDays(1).minusMinutes(1));

        DateTime start = startDate.toDateTime();
        DateTime end = endDate.toDateTime();
        Interval activityPeriod = new Interval(start, end);

        WorkingDay workingDay = WorkingDay.getWorkingDay(toDate);

        // Joda's overlaps needs a shared instant. An activity ending exactly at 00:01, or starting
        // at 23:59, counts as not on this day.
        if (!activityPeriod.overlaps(validInterval))
        {
            submitStartDate = null;
            submitEndDate = null;
        }
        else
        {

            // The activity began before 00:01 of toDate, so the working day's start is used.
            // Otherwise the real start is kept.
            if (validInterval.isAfter(start))
            {
                submitStartDate = toDate.toLocalDateTime(workingDay.getStart());
            }
            else
            {
                submitStartDate = startDate;
            }

            // Joda's isBefore is true when the day interval ends at or before end, that is, the
            // activity runs to 23:59 or later, so the working day's end is used. Example: an
            // activity from 20:00 the evening before until 12:00, with a working day of
            // 08:00–17:00, gives a submit window of 08:00 to 12:00.
            if (validInterval.isBefore(end))
            {
                submitEndDate = toDate.toLocalDateTime(workingDay.getEnd());
            }
            else
            {
                submitEndDate = endDate;
            }

            // A working day start after the end, or a working day end before the start, falls back to the day's bounds.
            if (submitStartDate.toLocalTime().isEqual(workingDay.getStart()) && submitStartDate.isAfter
                    (submitEndDate))
            {
                // Example: an activity from the day before that ends at 07:00, with a working day
                // starting at 08:00, would give a start after its end, so the start drops back to
                // 00:01.
                submitStartDate = validInterval.getStart().toLocalDateTime();
            }

            if (submitEndDate.toLocalTime().isEqual(workingDay.getEnd()) && submitEndDate.isBefore(submitStartDate))
            {
                // Example: an activity that starts at 18:00 and runs into the next day, with a
                // working day ending at 17:00, would give an end before its start, so the end
                // becomes 23:59.
                submitEndDate = validInterval.getEnd().toLocalDateTime();
            }
        }
    }


    /**
     * Updates the last submitted date for the activity after it has been successfully submitted. If the last submitted
     * is later than the given date then an {@link TimesheetSubmitException} is thrown. The date must fall within the date
     * range for the activity otherwise a {@link TimesheetSubmitException} is thrown.
     *
     * @param submittedDate the date that the activity was submitted to.
     * @throws TimesheetSubmitException if the {@code submittedDate} is earlier than the last submitted date or the
     *                                  {@code submittedDate} falls outside the date range for the activity.
     *
     */
    public void populateLastSubmitted(LocalDateTime submittedDate) throws TimesheetSubmitException
    {
        Log.d(TAG, "submitDate = " + submittedDate);
        Log.d(TAG, "startDate = " + startDate);
        Log.d(TAG, "endDate = " + endDate);

        // The check is against midnight at the start of the last submitted day, so submitting the
        // same day again is allowed.
        if (lastSubmittedDate != null && submittedDate.isBefore(lastSubmittedDate.toLocalDateTime(LocalTime.MIDNIGHT)))
        {
            throw new TimesheetSubmitException("Activity Id : " + activityID + "The Submitted date cannot be before " +
                    "the Last Submitted date.");
        }

        Interval activityPeriod = new Interval(startDate.toDateTime(), endDate.toDateTime());

        // The submitted instant plus one day must share time with the activity. startDate and
        // endDate must be non-null here.
        Interval submitPeriod = new Interval(submittedDate.toDateTime(), Days.ONE);
        if (!activityPeriod.overlaps(submitPeriod))
        {
            throw new TimesheetSubmitException("Activity Id : " + activityID + "The submitted date does not fall " +
                    "within the times of the Activity.");
        }

        if (submittedDate.toLocalDate().equals(endDate.toLocalDate()))
        {
            // Submitting the activity's final calendar day marks it ENDED.
            setActivityStatus(OtherActivityStatus.ENDED);
        }
        // Clearing goes through the setters, which skip their start and end adjustment on null, so
        // startDate and endDate stay unchanged.
        setLastSubmittedDate(submittedDate.toLocalDate());
        // Clear the submit period.
        setSubmitStartDate(null);
        setSubmitEndDate(null);
    }

    public void setRecordModified(String recordModified)
    {
        this.recordModified = recordModified;
    }

    public String getRecordModified()
    {
        return recordModified;
    }

    public void setRecordState(RecordState recordState)
    {
        this.recordState = recordState;
    }

    /**
     * Prints the table fields with their values.
     *
     * @return the fields and their values
     */
    @Override
    public String toString()
    {
        // name() is called on the status and the record state, so both must be non-null.
        ToStringBuilder builder =
                new ToStringBuilder(this)
                        .append("ActivityID", activityID)
                        .append("LineID", lineID)
                        .append("ActivityTypeID", activityTypeID)
                        .append("StartDate", startDate)
                        .append("EndDate", endDate)
                        .append("LastSubmittedDate", lastSubmittedDate)
                        .append("SubmitStartDate", submitStartDate)
                        .append("SubmitEndDate", submitEndDate)
                        .append("Status", activityStatus.name())
                        .append("RecordModified", recordModified)
                        .append("RecordState", recordState.name());
        return builder.toString();
    }


    /**
     * A change of type, start, end or notes needs a transaction. Status, LineID and the submit and
     * last-submitted dates are ignored. Only the final notes comparison can return false.
     * startDate and endDate must be non-null, because equals is called on them.
     */
    public boolean transactionRequired(ActivityTableBean other)
    {
        boolean result = true;

        if (ObjectUtils.notEqual(activityTypeID, other.activityTypeID))
        {
            result = true;
        }
        else if (!startDate.equals(other.startDate))
        {
            result = true;
        }
        else if (!endDate.equals(other.endDate))
        {
            result = true;
        }
        else
        {
            result = !StringUtils.equals(this.notes, other.notes);
        }


        return result;
    }

    /**
     * Null-safe field comparison through EqualsBuilder. It uses the raw lastSubmittedDate, not the
     * getter's fallback, and ignores activityID, the submit window, RecordState and
     * RecordModified.
     */
    public boolean sameAs(ActivityTableBean another)
    {
        // @formatter:off
        return new EqualsBuilder()
                .append(this.lineID, another.lineID)
                .append(notes, another.notes)
                .append(activityTypeID, another.activityTypeID)
                .append(activityStatus, another.activityStatus)
                .append(startDate, another.startDate)
                .append(endDate, another.endDate)
                .append(lastSubmittedDate, another.lastSubmittedDate)
                .isEquals();
        // @formatter:on
    }

}
