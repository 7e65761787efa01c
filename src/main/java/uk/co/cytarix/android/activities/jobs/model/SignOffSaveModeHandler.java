/*
 * Sign-off form mode: checks the signatures and builds the database writes for the customer
 * sign-off screen. A session that is already complete is left alone. No validation task is added
 * for it, and getDBTransaction returns a DummyTransaction. Otherwise the save updates the session
 * and job rows in one composite transaction. It also returns each post-visit inspection to
 * OUTSTANDING with no session. Both methods cast the form's session data to
 * CustomerSignOff.CustSignOffStateData, so they work only with sign-off form data.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.CustomerSignOff;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.DummyTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class SignOffSaveModeHandler extends ModeHandler
{
	private final static String TAG = SignOffSaveModeHandler.class.getSimpleName();

	public SignOffSaveModeHandler()
	{
		// Sets the inherited dbFinishRequired flag to true for this mode.
		dbFinishRequired = true;
	}

	public void setValidation(FormValidator validator)
	{
		final CustomerSignOff.CustSignOffStateData state = (CustomerSignOff.CustSignOffStateData) validator.getFormData()
				.getSessionData();
		// The setting is read once, when setValidation is called, not each time the task runs.
		final boolean keepSignature = 
				SettingsTableManager.getBooleanValue("AllowSignOffBeforeComplete");
		if (state.session.isComplete())
		{
			// we NEVER allow the PDA to update a completed session
			Log.d(TAG,"Session is complete - no validations");
		} else
		{
		validator.add(new ValidationTask()
		{

			@Override
			public FormValidationStatus validate(List<String> messages)
			{
				byte[] custSig = state.sessionInfo.getCustomerSignature();
				byte[] engSig = state.sessionInfo.getEngineerSignature();

				boolean custSigObtained = false;
				boolean engSigObtained = false;
				// A signature counts as present only if its byte array has more than one byte, so
				// null, empty and single-byte arrays are all treated as absent.
				if (custSig != null && custSig.length > 1)
				{
					custSigObtained = true;
				}
				if (engSig != null && engSig.length > 1)
				{
					engSigObtained = true;
				}
				// Either signature is enough: with AllowSignOffBeforeComplete true the form is
				// CLEAN, otherwise it gets ERRORS and asks the user to clear the signature.
				if (custSigObtained | engSigObtained)
				{
					if (keepSignature)
					{
						return FormValidationStatus.CLEAN;
					} else
					{
						messages.add(ModeHandler.CTX.getString(R.string.pleaseClearSignature));
						return FormValidationStatus.ERRORS;
					}
				} else
					return FormValidationStatus.CLEAN;
			}
		});
		}
	}

	public DBTransaction getDBTransaction(final SessionStateActivity.SessionStateFormData formData)
	{
		final CustomerSignOff.CustSignOffStateData state = (CustomerSignOff.CustSignOffStateData) formData.getSessionData();
		if (state.session.isComplete())
		{
			// we NEVER allow the PDA to update a completed session
			Log.d(TAG,"Session is complete - no db update");
			return new DummyTransaction();
		}
		else
		{
		CompositeDBTransaction tx = new CompositeDBTransaction();
		// The composite is marked as needing a database transaction, so the session update, the
		// job update and the inspection resets are run together as one unit.
		tx.setRequiresTransaction(true);
        SessionInfoTableBean session = state.sessionInfo;
        JobInfoTableBean job = state.jobInfo;
		// Update job and session - preserve all other settings
		String sessionWhere = WHERE.and(WHERE.JobId, WHERE.SessionId);

		// The session row is matched on both job ID and session ID, and the whole bean's content
		// values are written.
		tx.addElement(new UpdateTransaction(SessionInfoTableBean.TABLE,
				session.getContentValues(), sessionWhere, LangUtils
				.getAsStringArray(session.getJobID(), session.getSessionId()),
				DBTransaction.SINGLE_UPDATE));

		// The job row is keyed by the session's job ID, not by an ID read from the job bean.
		tx.addElement(new UpdateTransaction(JobInfoTableBean.TABLE,
				job.getContentValues(), WHERE.JobId.clause, LangUtils
				.getAsStringArray(session.getJobID()),
				DBTransaction.SINGLE_UPDATE));

		// Add a transaction to remove issue inspections from this session -
		// return to OUTSTANDING and unassign

		tx.addElement(new DBTransactionUnit(null)
		{

			@Override
			public boolean execute(SQLiteDatabase lite)
			{
				// Sets hasExecuted itself, since this unit runs its own updates instead of using
				// the base class's statement.
				hasExecuted = true;
				// put them back as OUTSTANDING with no session
				for (InspectionsTableBean inspect : state.postVisitInspections)
				{
					// The beans are changed in memory as well as in the table, so
					// state.postVisitInspections shows the reset values after the save.
					inspect.setSessionID(null);
					inspect.setStatus(InspectionStatus.OUTSTANDING);
					lite.update(InspectionsTableBean.TABLE,
							inspect.getContentValues(), WHERE.InspectId.clause,
							LangUtils.getAsStringArray(inspect.getInspectID()));
				}
				// Returns true whatever row counts the updates report.
				return true;
			}
		});
		
		return tx;
		}
	}

	/**
	 * Nothing needs doing after a successful sign-off save.
	 */
	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData)
	{
	}

}
