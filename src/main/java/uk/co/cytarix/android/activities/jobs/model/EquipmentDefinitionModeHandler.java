/*
 * Validates and saves an equipment definition within a job session. The first check covers the
 * make and model. Where settings allow creating a make/model, a new one must be complete and
 * classified; where they don't, a new one is an error. For existing equipment, it is compared with
 * the stored record. In both allowed cases it sets makeModelChange in the shared state. The second
 * check requires service types on multi-equipment service jobs. getDBTransaction lets the
 * equipment bean add its updates, and postTransaction posts a make/model changed event to the bus
 * only when validation set the flag.
 */
package uk.co.cytarix.android.activities.jobs.model;

import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.search.EquipmentState;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.financial.EquipmentMakeModelChangedEvent;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class EquipmentDefinitionModeHandler extends ModeHandler {

	@Override
	public void setValidation(final FormValidator validator) {
		SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		final EquipmentState data = (EquipmentState) formData.getSessionData();
		// The setting is read once, when the tasks are set up, not each time validation runs.
		final boolean canCreateMakeModel = SettingsTableManager.canCreateMakeModel();
		validator.add(new ValidationTask() {
			
			@Override
			public FormValidationStatus validate(List<String> messages) {
				final MakeModelTableBean makeModel = data.bean.getMakeModel();
				if (canCreateMakeModel && makeModel.isNew()){
					if (makeModel.isIncomplete()){
						messages.add(ApplicationContext.getContext().getString(R.string.pleaseSelectMakeModel));
						return FormValidationStatus.ERRORS;	
					} else if (!makeModel.getClassification().isComplete()){
						messages.add(ModeHandler.CTX.getString(R.string.makeModelNotClassified));
						return FormValidationStatus.ERRORS;
					} else {
						// Validation records the change in the shared state for postTransaction to
						// read after the save.
						data.makeModelChange = true;
						return FormValidationStatus.CLEAN;
					}
				} else if (makeModel.isNew() && !canCreateMakeModel) {
					messages.add(ApplicationContext.getContext().getString(R.string.pleaseSelectMakeModel));
					return FormValidationStatus.ERRORS;
				} else if (!data.bean.isNew()) {
					EquipTableBean existing = EquipTableBean.getInstance(data.bean.getEquipId());
					data.makeModelChange = !data.bean.getMakeModel().equals(existing.getMakeModel());
				}
				return FormValidationStatus.CLEAN;
			}
		});
		
		validator.add(new ValidationTask() {
			
			@Override
			public FormValidationStatus validate(List<String> messages) {
				// All three conditions must hold: a multi-equipment job, a service job type and an
				// empty service-type list.
				if (data.job.isJobMultiEquip() && data.job.jobType.isService() && data.bean.getSvcTypes().isEmpty()){
					messages.add(ApplicationContext.getContext().getString(R.string.addServiceDetails));
					return FormValidationStatus.ERRORS;
				} else {
					return FormValidationStatus.CLEAN;
				}
			}
		});
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
		CompositeDBTransaction result = prepareTransaction();
		EquipmentState state = (EquipmentState) formData.getSessionData();
		// The bean adds its updates to the prepared transaction, using the job and session IDs of
		// the current session bean.
		return state.bean.addEquipmentUpdates(result, null, (formData.getSessionBean().getJobID()), formData.getSessionBean().getSessionId());
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
		// The flag is set only by the first validation task, so the event depends on validation
		// having run before the save.
		if (((EquipmentState) formData.getSessionData()).makeModelChange){
			Garage.getBus().post(new EquipmentMakeModelChangedEvent(((EquipmentState) formData.getSessionData()).bean));
		}

	}

}
