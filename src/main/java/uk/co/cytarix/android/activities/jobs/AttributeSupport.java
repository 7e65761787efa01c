/*
 * Opens the equipment attribute list for a job. When the equipment has no attribute info for the
 * session, it first downloads the details on a background thread behind a progress dialog.
 * handleAttributes stores the job, session, equipment and read-only flag in fields that the
 * download runnable and startAttributeListActivity read later, so it must run before either of
 * them.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipAttributesInfoTableBean;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

public class AttributeSupport implements IntentConstants
{

	private static final String TAG = AttributeSupport.class.getSimpleName();

	private boolean readOnly;

	private MiderelActivity context;

	private JobDisplayBean jobDisplayBean;

	private int jobId;

	private int sessionId;

	private EquipTableBean equip;

	private ProgressDialog dialog;

	/**
	 * @param context
	 */
	public AttributeSupport( final MiderelActivity context )
	{
		super();
		this.context = context;

	}

	public void handleAttributes( final JobDisplayBean jdb, final EquipTableBean equip, final boolean readOnlyMode )
	{
		Log.d(TAG, "Showing attribute List");
		readOnly = readOnlyMode;
		this.jobDisplayBean = jdb;
		this.jobId = jdb.getJobID();
		this.sessionId = jdb.getSessionID();
		this.equip = equip;
		// Without attribute info, the list opens only after the download succeeds.
		if ( equip.noInfoAttributesExist(jdb.getSessionTableBean()) ) {
			/*
			 * download the attribute information first, then show the list
			 */

			dialog = PlainProgressDialog.showWithMessage(context, R.string.loadingAttributeDetails);

			new Thread(populateInfoThread).start();

		}
		else {
			startAttributeListActivity();
		}

	}
	private Runnable populateInfoThread = new Runnable()
	{
		@Override
		public void run()
		{
			try {
				EquipAttributesInfoTableBean.populateAttributeInfo(jobId, sessionId, equip.getEquipId());

				dialog.dismiss();

				startAttributeListActivity();
			}
			catch ( final Throwable t ) {
				dialog.dismiss();
				context.getExceptionReporter().reportException(t);
			}
		}
	};

	private void startAttributeListActivity()
	{
		final Intent intent = new Intent(context, EquipAttributesList.class);
		intent.putExtra("job", jobDisplayBean);
		intent.putExtra("listDisplayMode", false);
		intent.putExtra("readOnly", readOnly);
		intent.putExtra("Equip", equip);
		// Request code 400: the result returns to the context activity's onActivityResult.
		context.startActivityForResult(intent, 400);
	}
}
