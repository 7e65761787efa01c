/*
 * Validates and saves the equipment detail form of a job session. setValidation registers one
 * check that the further-work flag and its description agree. getDBTransaction builds a composite
 * transaction in three steps: it may first cancel parts and misc items for retired equipment, then
 * it updates the job equipment row, then it swaps service parts when the service type has changed.
 * postTransaction runs after the save and announces a service type change on the event bus. All
 * three methods read the same EquipmentDetailStateData held in the form data.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.EquipmentDetail;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.financial.JobEquipSvcTypeChangedEvent;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class EquipmentDetailModeHandler extends ModeHandler {
	public static final String TAG = EquipmentDetailModeHandler.class
			.getSimpleName();

	public EquipmentDetailModeHandler() {
		this.dbFinishRequired = true;

	}

	@Override
	public void setValidation(FormValidator validator) {
		SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		final EquipmentDetail.EquipmentDetailStateData data = (EquipmentDetail.EquipmentDetailStateData) formData
				.getSessionData();
		validator.add(new ValidationTask() {
			public FormValidationStatus validate(List<String> messages) {
				JobEquipTableBean equipBean = data.bean;
				// The flag and the description must agree. A set flag with a blank description
				// fails, and so does a description such as "replace hose" with the flag cleared. A
				// set flag with text passes, and so does a clear flag with blank text.
				if ((equipBean.isFurtherWorkRequired() && StringUtils
						.isBlank(equipBean.getFurtherWorkDescription()))
						|| (!equipBean.isFurtherWorkRequired() && StringUtils
								.isNotBlank(equipBean.getFurtherWorkDescription()))) {
					messages.add(ApplicationContext.getContext().getString(
							R.string.furtherWorkTextPrompt));
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
		CompositeDBTransaction result = prepareTransaction();

		EquipmentDetail.EquipmentDetailStateData state = (EquipmentDetail.EquipmentDetailStateData) formData
				.getSessionData();
		Integer jobEquipId = state.bean.getJobEquipID();

		// add transaction for cancelling parts and misc against retired item
		ApplicationContext.getContext();
		// The removal transaction is added to the composite before the row update. A null return
		// means there is nothing to cancel, so nothing is added.
		if (state.removeMaterial) {
			DBTransaction removePartsMiscTx = state.bean
					.autoRemovePartsMiscForRetirement(state.sessionId);
			if (removePartsMiscTx != null)
				result.addElement(removePartsMiscTx);
		}

		state.bean.setRecordState(RecordState.UPDATED);
		// Only these eight columns are written, keyed on the JobEquipID, so every other column of
		// the row keeps its stored value.
		ContentValues values = new ContentValues();
		AbstractBean.putValue("SvcTypeID",
				state.bean.getSvcTypeID(), values);
		AbstractBean.putValue("JobFaultID",
				state.bean.getJobFaultID(), values);
		AbstractBean.putValue("JobCauseID",
				state.bean.getJobCauseID(), values);
		AbstractBean.putValue("JobActionID",
				state.bean.getJobActionID(), values);
		AbstractBean.putValue("Notes", state.bean.getNotes(),
				values);
		AbstractBean.putValue("EquipRetired",
				state.bean.isEquipRetired(), values);
		AbstractBean.putValue("FurtherWorkRequired",
				state.bean.isFurtherWorkRequired(), values);
		AbstractBean.putValue("FurtherWorkDescription",
				state.bean.getFurtherWorkDescription(), values);

		result.addElement(new UpdateTransaction(JobEquipTableBean.TABLE,
				values, WHERE.JobEquipId.clause, LangUtils
						.getAsStringArray(jobEquipId),
				DBTransaction.SINGLE_UPDATE));

		// deal with service type change if applicable
		if (state.svcTypeChanged && !state.bean.isReplacement()) {
			// Parts are swapped only for an existing sale that has a known original service type
			// different from the current one. ObjectUtils.equals treats two nulls as equal, and
			// the origSvcType null test also guards the getId call below.
			if (!(state.bean.isNewSale() || state.origSvcType == null)
					&& !ObjectUtils.equals(state.bean.getServiceType(),
							state.origSvcType)) {
				// delete all associated parts (and return to stock)
				Iterator<JobEquipPartTableBean> jobEquipPartsIter = JobEquipPartTableBean
						.getEquipmentPartsForSvcType(state.bean.getJobEquipID(), state.origSvcType.getId()).iterator();
				// Each part of the old service type is unassigned by running its transaction
				// directly on the database. This takes effect at once, outside the composite that
				// this method returns.
				while (jobEquipPartsIter.hasNext()) {
					JobEquipPartTableBean jobEquipPart = jobEquipPartsIter
							.next();
					DBTransaction tx = jobEquipPart
							.getUnassignTransaction(state.bean);
					if (tx != null) {
						ApplicationContext ctx1 = ApplicationContext
								.getContext();
						tx.execute(ctx1.getDBManager().getDB());
					}
				}
				// re-introduce default parts
				result.addElement(state.bean.addServiceParts());
			}
		}
		return result;
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
		EquipmentDetail.EquipmentDetailStateData state = (EquipmentDetail.EquipmentDetailStateData) formData
				.getSessionData();
		// This event is posted whenever svcTypeChanged is set, even when the part swap above was
		// skipped, for example for a replacement item.
		if (state.svcTypeChanged)
			Garage.getBus().post(new JobEquipSvcTypeChangedEvent(state.bean));
	}

}
