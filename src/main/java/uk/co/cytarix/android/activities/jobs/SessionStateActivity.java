package uk.co.cytarix.android.activities.jobs;

import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.activities.jobs.tasks.SessionStateActivityValidator;
import uk.co.cytarix.android.baseclasses.MiderelModalActivity;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

/**
 * Base activity from which all use-case activities can derive
 */
public abstract class SessionStateActivity extends MiderelModalActivity implements
		ActivityInterface {

	private static final String TAG = SessionStateActivity.class.getSimpleName();

    /**
     * Extra passed in containing the job to use
     */
    public static final String EXTRA_JOB = "job";


	protected SessionsTableBean sessionBean;

	protected JobTableBean jobBean;

	/**
	 * Current display bean, used to update the currently opened item in the list activity when swiping
	 * between jobs/sessions
	 */
    protected JobDisplayBean jobDisplayBean;

	/**
	 * Form state for the subclass. Its contents are defined by the StateData implementation.
	 */
	protected StateData state;

	/**
	 * Holds form data
	 */
	public static class SessionStateFormData {
		/**
		 * Pairs the session bean with a snapshot of the form state for the validator.
		 */
		private SessionsTableBean mSessionBean;
		private StateData mStateData;

		public SessionStateFormData(final SessionsTableBean sessionBean) {
			mSessionBean = sessionBean;

		}

		public SessionsTableBean getSessionBean() {
			return mSessionBean;
		}

		public void setSessionData(final StateData state) {
			mStateData = state;
		}

		public StateData getSessionData() {
			return mStateData;
		}

		/**
		 * Null parts are left out of the text.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SessionStateFormData [");
			if (mSessionBean != null) {
				builder.append("mSessionBean=");
				builder.append(mSessionBean);
				builder.append(", ");
			}
			if (mStateData != null) {
				builder.append("mStateData=");
				builder.append(mStateData);
			}
			builder.append("]");
			return builder.toString();
		}

	}

	/**
	 * Interface to use for Session state data
	 */
	public interface StateData extends Serializable {
		// this interface is empty
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called when the activity is visible to the User
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Beans are looked up only when launching. Otherwise the beans already held or restored
		// from the bundle are kept. The launching intent must carry a JobDisplayBean under
		// EXTRA_JOB.
		if (isLaunching()) {
            jobDisplayBean = (JobDisplayBean)getIntent().getSerializableExtra(EXTRA_JOB);

            int jobId = jobDisplayBean.getJobID();
            int sessionId = jobDisplayBean.getSessionID();

			Log.v(TAG, "using JobId :" + jobId + " SessionId:" + sessionId);

			sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
			jobBean = JobTableBean.getInstance(jobId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Return the JobTableBean used in this activity
     * @return JobTableBean
     */
    public JobTableBean getJobTableBean() {
        return jobBean;
    }

    /**
     * Return the JobDisplayBean used in this activity
     * @return JobDisplayBean
     */
    public JobDisplayBean getJobDisplayBean() {
        return jobDisplayBean;
    }

	/**
	 * Gets the State data for the current activity
	 * 
	 * @return StateData - the state data for the current activity
	 */
    protected abstract StateData getCurrentFormState();

	protected abstract String getInstanceIdentifier();

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		Log.d("SessionStateActivity", "Saving state..");

		super.onSaveInstanceState(outState);

		// The keys "JobID" and "SessionID" hold whole beans, not ids. onRestoreInstanceState reads
		// the same keys.
		outState.putSerializable("JobID", jobBean);
		outState.putSerializable("SessionID", sessionBean);
		// Form state is saved under the subclass key. This class does not read it back.
		outState.putSerializable(getInstanceIdentifier(),
				getCurrentFormState());
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// If a key is absent, the bean already held is kept.
		if (savedInstanceState.containsKey("JobID")) {
			jobBean = (JobTableBean) savedInstanceState.get("JobID");
		}

		if (savedInstanceState.containsKey("SessionID")) {
			sessionBean = (SessionsTableBean) savedInstanceState
					.get("SessionID");
		}
	}

    /**
     * Validation and save are delegated to SessionStateActivityValidator. The result is whatever
     * processSession returns.
     */
    public boolean performValidationAndSave(final ActivityMode mode, final SaveCompletionHandler handler) {

        /*
         * Create and execute the save task.
         */
        SessionStateActivityValidator validator = new SessionStateActivityValidator(this, mode, handler);

        return validator.processSession(getInitialisedFormData());

    }

    /**
     * Initiate the performValidationAndSave process with a specific Async task timeout in milliseconds.
     * @param mode Activity mode
     * @param handler Callback handler
     * @param timeoutMS The specific timeout in milliseconds.
     * @return True on success, otherwise false.
     */
    public boolean performValidationAndSave(final ActivityMode mode, final SaveCompletionHandler handler, final long timeoutMS) {

        Log.d(TAG, "Doing validation with timeout = " + timeoutMS);

        /*
         * Create and execute the save task.
         */
        SessionStateActivityValidator validator = new SessionStateActivityValidator(this, mode, handler);

        // Must be set before processSession starts the task.
        validator.setTaskTimeout(timeoutMS);

        return validator.processSession(getInitialisedFormData());

    }

	/**
	 * Uses the default completion handler for this activity.
	 */
	protected boolean performValidationAndSave(final ActivityMode mode) {
		return performValidationAndSave(mode, SaveCompletionHandler.getDefaultHandler(this));
	}

	/**
	 * Reloads both beans from the ids in the current session bean, which must already be set. The
	 * job id is taken from the reloaded session.
	 */
	protected void reloadSession() {
		sessionBean = SessionsTableBean.getInstance(sessionBean.getJobID(),
				sessionBean.getSessionId());
		jobBean = JobTableBean.getInstance(sessionBean.getJobID());
	}

	/**
	 * Requires sessionBean to be loaded.
	 */
	protected boolean isComplete() {
		return sessionBean.getSessionStatus().isComplete();
	}

	/**
	 * getCurrentFormState is called here, so the form data reflects the form at the moment of the
	 * call.
	 */
	protected SessionStateFormData getInitialisedFormData() {
		SessionStateFormData formData = new SessionStateFormData(this.sessionBean);
		formData.setSessionData(getCurrentFormState());

		return formData;
	}
}
