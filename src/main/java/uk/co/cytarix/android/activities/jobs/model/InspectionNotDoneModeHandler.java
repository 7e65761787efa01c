/*
 * Saves the sign-off of an inspection as not done, using only the parent's validation.
 * getDBTransaction stamps the current session, the NOT_DONE status and an UPDATED record state on
 * the inspection bean. It then writes all of the bean's content values to the inspections row with
 * its InspectID.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;
import android.util.Log;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.Inspection;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Mode handler for Not Done status
 *
 */
public class InspectionNotDoneModeHandler extends InspectionSignOffModeHandler {
	private static final String TAG = InspectionNotDoneModeHandler.class.getSimpleName();

	@Override
	public void setValidation(FormValidator validator) {
		// any validations as normal
		super.setValidation(validator);
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
		final Inspection.InspectionState stateData = (Inspection.InspectionState) formData.getSessionData();
		int sessionId = stateData.sessionInfo.getSessionId();

		// set the inspection sessionID and Not Done status
		InspectionsTableBean inspectionBean = stateData.inspectionBean;
		// These three setters must run before getContentValues, because the values are read from
		// the bean afterwards. Reordering them would save the old session and status.
		inspectionBean.setSessionID(sessionId);
		inspectionBean.setStatus(InspectionStatus.NOT_DONE);
		inspectionBean.setRecordState(RecordState.UPDATED);
		ContentValues values = stateData.inspectionBean.getContentValues();

		Log.d(TAG, "DBTask for inspection Not Done sign off");
		CompositeDBTransaction result = prepareTransaction();
		// The update is keyed only on InspectID, which is formatted into the clause, so the
		// argument list is null.
		DBTransactionUnit tx = new UpdateTransaction(DBTable.INSPECTIONS.getTableName(), values, String.format(
				"InspectID = %s ", inspectionBean.getInspectID()), null, DBTransaction.SINGLE_UPDATE,
				3);
		result.addElement(tx);
		return result;
		
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
		//no op
		
	}

}
