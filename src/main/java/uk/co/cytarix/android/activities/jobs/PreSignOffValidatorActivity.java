/*
 * Runs the checks before a customer signs off a job session. onStart loads the session info and
 * job bean, then posts doSignOff once per instance, 200 ms later. doSignOff may set the visit time
 * off. It then starts DoSignOffDataCollection, which gathers the session's remote stock use from
 * the local database and clears the stored stock quantities. If there is stock use, it asks the
 * web service for current levels. Back on the UI thread it calls performValidationAndSave. If
 * collection fails, DoSignOffValidationTask runs the validation instead. A sub-activity result
 * with request code 1 decides whether the activity finishes with RESULT_OK or RESULT_CANCELED.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static uk.co.cytarix.android.utilclasses.LangUtils.closeQuietly;
import static uk.co.cytarix.android.utilclasses.LangUtils.getAsStringArray;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.Hashtable;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.DateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.JobLabourModeHandler;
import uk.co.cytarix.android.activities.jobs.model.OkToSignCompletionHandler;
import uk.co.cytarix.android.tablebeans.jobs.EquipmentContextBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.android.utils.webmethods.StockGetLevels;

public class PreSignOffValidatorActivity extends SessionStateActivity {

	private static final String TAG = PreSignOffValidatorActivity.class.getSimpleName();
	private JobTableBean jobTableBean;
	private TextView title;
	private SessionInfoTableBean sessionInfoBean;
	/**
	 * Set on the first onStart and never reset, so a return to the foreground does not start
	 * sign-off again.
	 */
	private boolean signOffPosted;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.presignoffchecks);
		title = findViewById(R.id.screentitle);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		Log.d(TAG, "Resume completed");
	}

	@Override
	protected void onStart() {

		super.onStart();
		sessionInfoBean = sessionBean.getSessionInfo();
		jobTableBean = JobTableBean.getInstance(jobBean.getJobID());
		title.setText(getString(R.string.jobMenuTitle, jobBean.getJobID()));
		// Sign-off starts 200 ms after onStart returns. onStart also runs whenever the activity
		// becomes visible again, but sign-off is posted only once per activity instance.
		if (signOffPosted) {
			return;
		}
		signOffPosted = true;
		title.postDelayed(new Runnable() {
			@Override
			public void run() {
				doSignOff();
			}
		}, 200);
	}

	public void doClose(View v) {

		onBackPressed();
	}

	/**
	 * Any back navigation, including doClose, ends the screen with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {

		doCancelFinish();
	}

	private void doCancelFinish() {

		setResult(RESULT_CANCELED);
		finish();
	}

	private void doSuccessFinish() {

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * getCurrentFormState returns the same sessionInfoBean object, so the time-off changes below
	 * are made on that bean.
	 */
	public void doSignOff() {

		PreSignOffStateData myData = (PreSignOffStateData) getCurrentFormState();

		if (SettingsTableManager.autoSetVisitTimeOff()) {
			//set the visit time off to now, but no later than the end of the day after the visit started
			DateTime timeOff = DateTime.now();
			// The cap is based on the earliest of the four session times, or on the visit date at
			// DAY_START when there are none. For example, if the earliest time is Monday 09:00, a
			// sign-off on Wednesday 10:00 is cut back to Tuesday at DAY_END. A sign-off on Monday
			// 17:00 is kept.
			DateTime dayStart = ObjectUtils.firstNonNull(JobLabourModeHandler.calculateEarliestDateTime(myData.sessionInfo.getTimeOn1(), myData.sessionInfo.getTimeOff1(),
				myData.sessionInfo.getTimeOn2(), myData.sessionInfo.getTimeOff2()),
				myData.sessionInfo.getVisitDate().toDateTime(DateUtility.DAY_START));

			if (timeOff.isAfter(dayStart.plusDays(1).withFields(DateUtility.DAY_END))) {
				timeOff = dayStart.plusDays(1).withFields(DateUtility.DAY_END);
			}

			// The time off goes into the second slot when a second time on exists, and otherwise
			// into the first slot.
			if (myData.sessionInfo.getTimeOn2() != null) {
				myData.sessionInfo.setTimeOff2(timeOff.toLocalDateTime());
			} else {
				myData.sessionInfo.setTimeOff1(timeOff.toLocalDateTime());
			}
		}

		Log.d(TAG, "Doing validation");
		DoSignOffDataCollection task = new DoSignOffDataCollection(this);
		task.useCustomDialog(902);
		task.execute(myData);
	}

	/**
	 * Only request code 1 is handled. RESULT_OK finishes with success, and any other result
	 * finishes as cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				this.doSuccessFinish();
			} else {
				Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
				this.doCancelFinish();
			}
		}
	}

	/**
	 * Built from the fields that onStart sets, so it is valid only after onStart has run.
	 */
	@Override
	protected SessionStateActivity.StateData getCurrentFormState() {

		PreSignOffStateData stateData = new PreSignOffStateData();
		stateData.sessionInfo = sessionInfoBean;
		stateData.jobInfo = jobTableBean.jobInfo;
		stateData.session = sessionBean;
		return stateData;
	}

	@Override
	protected String getInstanceIdentifier() {
		return TAG;
	}

	/**
	 * Sets the finish-required flag on the CUSTOMER_OK_TO_SIGN_OFF mode it returns, and both
	 * sign-off tasks pass that mode to performValidationAndSave.
	 */
	protected ActivityMode getActivityMode() {
		ActivityMode result = ActivityMode.CUSTOMER_OK_TO_SIGN_OFF;
		result.setActivityFinishRequired(true);
		return result;

	}

	/**
	 * The snapshot of session, session info and equipment context that doSignOff hands to
	 * DoSignOffDataCollection.
	 */
	public static class PreSignOffStateData implements SessionStateActivity.StateData {

		private static final long serialVersionUID = 1L;
		public SessionsTableBean session;
		public SessionInfoTableBean sessionInfo;
		public EquipmentContextBean jobInfo;
	}

	/**
	 * The path used after a collection error. It calls performValidationAndSave from
	 * doCheckedInBackground, with the same mode, handler and 90000 value as the normal path.
	 */
	private static class DoSignOffValidationTask extends BetterAsyncTask<PreSignOffValidatorActivity, String, Void> {

		private static final String TAG = DoSignOffValidationTask.class.getSimpleName();

		public DoSignOffValidationTask(Context ctx) {
			super(ctx);
		}

		@Override
		protected void before(Context context) {

			super.before(context);
		}

		@Override
		protected Void doCheckedInBackground(Context context, PreSignOffValidatorActivity... params) throws Exception {

			PreSignOffValidatorActivity validatorActivity = params[0];
			validatorActivity.performValidationAndSave(validatorActivity.getActivityMode(),
				new OkToSignCompletionHandler(validatorActivity), 90000);
			return null;
		}

		@Override
		protected void after(Context ctx, Void result) {

		}

		@Override
		protected void handleError(Context ctx, Exception exception) {

			Toast.makeText(ctx,ctx.getString(R.string.exceptionInformAdministrator, exception.toString()), Toast.LENGTH_LONG).show();
			Log.w(TAG, "Error has occurred", exception);
		}
	}

	private static class DoSignOffDataCollection extends BetterAsyncTask<PreSignOffStateData, String, Void> {

		public DoSignOffDataCollection(Context ctx) {
			super(ctx);
		}

		@Override
		protected void after(Context ctx, Void arg1) {

		}

		@Override
		protected Void doCheckedInBackground(final Context context, final PreSignOffStateData... params) throws Exception {

			PreSignOffStateData data = params[0];

			// Maps each result column to the web-service type that DataTable.createDataTable uses
			// to encode the stock-use rows.
			Hashtable<String, WSType> columnsAndTypes = new Hashtable<>();

			columnsAndTypes.put("StockHeaderID", WSType.I32);
			columnsAndTypes.put("StockState", WSType.I16);
			columnsAndTypes.put("StoreID", WSType.I32);

			String stockLevelRequest;
			Cursor c = null;
			try {
				// The query takes the job id and session id as arguments. The cursor is closed in
				// finally even if building the table fails.
				String sql = context.getString(R.string.findRemoteStockUse);
				c = ApplicationContext.getContext().getDBManager().execSQLForResult(sql,
					getAsStringArray(data.sessionInfo.getJobID(), data.sessionInfo.getSessionId()));
				stockLevelRequest = DataTable.createDataTable(columnsAndTypes, c);
			} finally {
				closeQuietly(c);
			}

			// Stored stock quantities are cleared before any request is made, even when there is
			// no stock use to send.
			ApplicationContext.getContext().getSyncDaoSession().getStockQuantityDao().deleteAll();

			publishProgress("Checking for stock levels");
			// An empty request skips the web call. A response with server problems only raises a
			// toast, and validation still goes ahead.
			if (isNotEmpty(stockLevelRequest)) {
				MiderelWebResponse response = StockGetLevels.getStockLevels(stockLevelRequest);
				if (!response.serverStatus.isServerClean()) {
					publishProgress("Unable to get stock levels");
				}
			}

			// The task's context is the activity that created it, so the cast gives access to
			// performValidationAndSave. The validation is posted to the UI thread.
			final PreSignOffValidatorActivity activity = (PreSignOffValidatorActivity) context;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					//start the validation
					activity.performValidationAndSave(activity.getActivityMode(),
						new OkToSignCompletionHandler(activity), 90000);
				}
			});

			return null;
		}

		/**
		 * Shows each progress message as a short toast on the calling context.
		 */
		@Override
		protected void onProgressUpdate(String... values) {

			Toast.makeText(getCallingContext(),values[0], Toast.LENGTH_SHORT).show();
		}

		/**
		 * After reporting the error, this starts DoSignOffValidationTask on the UI thread with the
		 * same custom dialog id. Sign-off validation is still attempted.
		 */
		@Override
		protected void handleError(Context ctx, Exception exception) {

			Toast.makeText(ctx,ctx.getString(R.string.exceptionInformAdministrator, exception.toString()), Toast.LENGTH_LONG).show();
			Log.w(TAG, "Error has occurred", exception);
			final PreSignOffValidatorActivity activity = (PreSignOffValidatorActivity) ctx;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					DoSignOffValidationTask tasker = new DoSignOffValidationTask(ctx);
					tasker.useCustomDialog(902);
					tasker.execute(activity);
				}
			});

		}
	}
}
