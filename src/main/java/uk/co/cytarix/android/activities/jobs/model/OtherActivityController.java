/*
 * Validates, stores and moves "other" (non-job) activities through their states, collecting
 * user-facing error strings in a shared messages list that callers read after each operation.
 * Start, finish, cancel and delete first run a pre-check that resets the list, then save through
 * storeActivity. The public storeActivity picks a transaction type and passes to a private
 * overload, which runs ActivityValidator and then doStore, which inserts or updates through
 * JobsHelperMethods. The overlap check queries the database for activities whose times clash and
 * only ever raises warnings.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.db.JobsHelperMethods;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class OtherActivityController
{
    private static final String TAG = "OtherActivityController";
	/**
	 * Both statics are set when the class is first loaded, so ApplicationContext must already have
	 * a context and resources by then.
	 */
	private static Context CTX = ApplicationContext.getContext();
	/**
	 * Every failure message in this class is an entry picked by index from this resource array.
	 */
	private static String[] MESSAGES = CTX.getResources().getStringArray(
			R.array.activityErrorMessages);

    /**
     * Holds the messages of the most recent operation; each public operation replaces it with a
     * new list, and it stays null until one of them has run.
     */
    private ArrayList<String> messages;
	private ActivityValidator validator;

	public OtherActivityController()
	{
		super();
	}

    /**
     * Starts a new messages list and only runs the overlap check, so the result is CLEAN or
     * WARNINGS and nothing is saved.
     */
    public FormValidationStatus activityFormOnlyValidation(ActivityTableBean formActivity)
    {
        messages = new ArrayList<String>();
        return checkNoOverlap(formActivity);
    }

    public boolean storeActivity(ActivityTableBean formActivity)
    {
        // A null ID means a new activity, which is saved with no transaction type; an existing one
        // is compared with its stored copy, and MODIFY is recorded only if transactionRequired
        // says the change needs it.
        Integer fActivityId = formActivity.getActivityID();
        if (fActivityId == null)
        {
            return storeActivity(formActivity, null);
        } else
        {
            ActivityTableBean originalActivity = ActivityTableBean.getInstance(fActivityId);
            boolean createTransaction = originalActivity.transactionRequired(formActivity);
            if (createTransaction)
            {
                return storeActivity(formActivity, ActivityTransactionType.MODIFY);
            } else
            {
                return storeActivity(formActivity, null);
            }
        }
    }

    /**
     * Validation errors replace the messages list; on success doStore adds to the list only if the
     * write fails.
     */
    private boolean storeActivity(ActivityTableBean activity, ActivityTransactionType type)
    {
        messages = new ArrayList<String>();
        validator = new ActivityValidator(activity);
        boolean saveStatus = validator.validate();
        if (saveStatus)
        {
            Log.d(TAG, "validated cleanly");
            // we can save it now
            return doStore(activity, type );
        } else
        {
            messages = validator.getError();
            return saveStatus;
        }
    }

    public ArrayList<String> getMessages()
    {
        return messages;
    }

    /**
     * The branch is chosen on ID and line ID: a null ID with a line ID of -1 or more is inserted,
     * and every other case goes to the update path.
     */
    private boolean doStore(ActivityTableBean formActivity, ActivityTransactionType type)
    {
        Integer fActivityId = formActivity.getActivityID();
        boolean saved;
        if (fActivityId == null && formActivity.getLineID() > -1)
        {
            // A new row's line ID is replaced by the value from getMinLineIDFromActivity, whatever
            // the form held.
            formActivity.setLineID(JobsHelperMethods.getMinLineIDFromActivity());
            int rowResult = (int) JobsHelperMethods.insertNewActivity(formActivity);
            formActivity.setActivityID(rowResult);
            Log.d(TAG, "New activity inserted id = " + formActivity.getActivityID());
            // The insert result, cast to int, is stored as the ID even when it is -1, and -1 is
            // what marks the insert as failed.
            saved = (rowResult != -1);
            if (!saved)
            {
                messages.add(MESSAGES[15]);
            }
        } else
        {
            // existing activity - but we need to check it still exists on the PDA and
            // hasn't been uploaded
            ActivityTableBean dbBean = ActivityTableBean.getInstance(formActivity.getActivityID());
            // If the row is gone, the ID is cleared and the line ID set to 0, so the second pass
            // through storeActivity revalidates it and, with ID null and 0 > -1, takes the insert
            // branch.
            if (dbBean == null)
            {
                // must have been deleted - store it as a new rec
                formActivity.setActivityID(null);
                formActivity.setLineID(0);
                return storeActivity(formActivity, null);
            } else
            {
                // do submitted dates check
                if (dbBean.getLastSubmittedDate() != null && !formActivity.getLastSubmittedDate().isEqual(dbBean.getLastSubmittedDate()))
                {
                    // When the stored row has a submitted date and the form's date differs, the
                    // save is refused, so an older copy of the form cannot overwrite a newer
                    // submission.
                    messages.add(MESSAGES[16]);
                    return false;
                }
            }
            // The transaction type from the caller, possibly null, is passed to the update
            // unchanged.
            saved = JobsHelperMethods.updateActivity(formActivity, type);
            if (!saved)
            {
                messages.add(MESSAGES[17]);
            }
        }
        return saved;
    }

    /**
     * Refuses an activity already INPROGRESS or one whose start time is later than now, then
     * leaves the final check to EmployeeController and copies its status message on failure.
     */
    private boolean okToStart(ActivityTableBean bean) throws Exception
    {
        messages = new ArrayList<String>();
        if (bean.getStatus().equals(OtherActivityStatus.INPROGRESS))
        {
            messages.add(MESSAGES[10]);
            return false;
        }
        LocalDateTime start = bean.getStartDate();
        if (start.isAfter(LocalDateTime.now()))
        {
            messages.add(MESSAGES[11]);
            return false;
        }
        EmployeeController employee = new EmployeeController();
        boolean result = employee.okToStartActivity();
        if (!result)
        {
            messages.add(employee.getStatusMessage());
        }
        return result;
    }

    /**
     * Saves twice: first the current form values, which may record a MODIFY, then, only if that
     * worked, the INPROGRESS status under a START transaction; a failure at either step returns
     * false with messages set.
     */
    public boolean startActivity(ActivityTableBean bean) throws Exception
    {
        Log.d(TAG, "Starting activity " + bean.getActivityID());
        boolean result = false;
        if (okToStart(bean))
        {
            result = storeActivity(bean);
            if (result)
            {
                bean.setActivityStatus(OtherActivityStatus.INPROGRESS);
                result = storeActivity(bean, ActivityTransactionType.START);
            }
        }
        return result;
    }

    /**
     * The mirror of okToStart: the activity must be INPROGRESS and its end time must not be later
     * than now.
     */
    private boolean okToFinish(ActivityTableBean bean) throws Exception
    {
        messages = new ArrayList<String>();
        if (!bean.getStatus().equals(OtherActivityStatus.INPROGRESS))
        {
            messages.add(MESSAGES[18]);
            return false;
        }
        LocalDateTime end = bean.getEndDate();
        if (end.isAfter(LocalDateTime.now()))
        {
            messages.add(MESSAGES[19]);
            return false;
        }
        EmployeeController employee = new EmployeeController();
        boolean result = employee.okToFinishActivity();
        if (!result)
        {
            messages.add(employee.getStatusMessage());
        }
        return result;
    }

    /**
     * Uses the same two-save order as startActivity, setting ENDED under a FINISH transaction.
     */
    public boolean finishActivity(ActivityTableBean bean) throws Exception
    {
        Log.d(TAG, "Finishing activity " + bean.getActivityID());
        boolean result = false;
        if (okToFinish(bean))
        {
            result = storeActivity(bean);
            if (result)
            {
                bean.setActivityStatus(OtherActivityStatus.ENDED);
                result = storeActivity(bean, ActivityTransactionType.FINISH);
            }
        }
        return result;
    }


    /**
     * Only an INPROGRESS activity can be cancelled; there is no date check, and the employee check
     * is okToFinishActivity.
     */
    private boolean okToCancel(ActivityTableBean bean) throws Exception
    {
        messages = new ArrayList<String>();
        if (!OtherActivityStatus.INPROGRESS.equals(bean.getStatus()))
        {
            messages.add(MESSAGES[20]);
            return false;
        }
        EmployeeController employee = new EmployeeController();
        boolean result = employee.okToFinishActivity();
        if (!result)
        {
            messages.add(employee.getStatusMessage());
        }
        return result;
    }

    /**
     * A cancelled start moves the activity back to ENTERED under a CANCELSTART transaction, after
     * the same first save of the form values.
     */
    public boolean cancelActivity(ActivityTableBean bean) throws Exception
    {
        Log.d(TAG, "Cancelling activity " + bean.getActivityID());
        boolean result = false;
        if (okToCancel(bean))
        {
            result = storeActivity(bean);
            if (result)
            {
                bean.setActivityStatus(OtherActivityStatus.ENTERED);
                result = storeActivity(bean, ActivityTransactionType.CANCELSTART);
            }
        }
        return result;
    }


    /**
     * The last submitted date equal to the date part of DateUtility.START_OF_TIME is the marker
     * for a never-submitted activity.
     */
    public boolean okToDelete(ActivityTableBean bean)
    {
        messages = new ArrayList<String>();
        if (bean.getStatus().equals(OtherActivityStatus.INPROGRESS))
        {
            messages.add(MESSAGES[21]);
            return false;
        }
        // only unsubmitted activities may be deleted
        if (!bean.getLastSubmittedDate().equals(DateUtility.START_OF_TIME.toLocalDate()))
        {
            messages.add(MESSAGES[12]);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Deletion goes through the bean with a DELETE transaction and is skipped entirely if
     * okToDelete fails.
     */
    public boolean deleteActivity(ActivityTableBean bean) throws Exception
    {
        Log.d(TAG, "Deleting activity " + bean.getActivityID());
        boolean result = false;
        if (okToDelete(bean))
        {
            result = bean.deleteActivity(ActivityTransactionType.DELETE);
        }
        return result;
    }

    /**
     * Reads the shared messages list without resetting it, so callers must create it first, as
     * activityFormOnlyValidation does.
     */
    private FormValidationStatus checkNoOverlap(ActivityTableBean formActivity)
    {
        FormValidationStatus result = FormValidationStatus.CLEAN;// no- activity
        // overlap -default is ok
        Integer fActivityId = formActivity.getActivityID();
        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor c = null;
        // do an sql for activities timewise that might overlap
        try
        {
            // Query arguments are the form's end date, then its start date, in internal date
            // format, plus the activity's own ID when editing.
            if (fActivityId != null)
            {
                c = db.execSQLForResult(
                        CTX.getString(R.string.findOverlappingActivityForExisting),
                        LangUtils.getAsStringArray(
                                DateUtility.getInternalDate
                                        (formActivity.getEndDate()),
                                DateUtility.getInternalDate
                                        (formActivity.getStartDate()), fActivityId));

            } else
            {
                c = db.execSQLForResult(CTX.getString(R.string.findOverlappingActivityForNew),
                        LangUtils.getAsStringArray(DateUtility.getInternalDate
                                        (formActivity.getEndDate()),
                                DateUtility.getInternalDate(formActivity.getStartDate())));

            }
            // Any matching row gives WARNINGS, but only the first row's times, from columns 0 and
            // 1, are shown in the message.
            if (c.getCount() > 0)
            {
                result = FormValidationStatus.WARNINGS;
                c.moveToFirst();
                String startDate = DateUtility.parseDateTime(c.getString(0)).toString(DateUtility.DISPLAY_DATE_TIME_FORMAT);
                String endDate = DateUtility.parseDateTime(c.getString(1)).toString(DateUtility.DISPLAY_DATE_TIME_FORMAT);
                messages.add(String.format(MESSAGES[22], startDate, endDate));
            }
        } finally
        {
            // Runs in the finally block, so the cursor is released even when parsing a date
            // throws.
            LangUtils.closeQuietly(c);
        }
        return result;
    }

    /**
     * Marks the activity submitted, then saves it through the public storeActivity path.
     */
    public boolean populateAndStoreSubmitDates(ActivityTableBean activity, LocalDate submitDate)
    {
        activity.submit(submitDate);
        storeActivity(activity);
        // Success is judged by an empty messages list rather than by storeActivity's return value.
        return (messages.size() == 0);
    }

    /**
     * Joins the messages with newlines and no trailing newline, for example ["a", "b"] gives
     * "a\nb" and an empty list gives "".
     */
    public String getMessagesAsString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.size(); i++)
        {
            sb.append(messages.get(i));
            if (i != messages.size() - 1)
            {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

}
