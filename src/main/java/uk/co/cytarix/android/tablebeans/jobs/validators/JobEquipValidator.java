/*
 * Validates one piece of job equipment. It loads the equipment's inspections by job and equipment
 * ID and runs the sign-off check on each, then runs the material check on each of its parts. Child
 * outcomes are copied into this validator's result. The status type is passed down, so an errors
 * pass also collects warnings.
 */
package uk.co.cytarix.android.tablebeans.jobs.validators;

import java.util.ArrayList;

import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.Material;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.ValidationResult;

public class JobEquipValidator extends AbstractValidator<JobEquipTableBean> {

	public JobEquipValidator(FormValidationStatus validationType, ValidationResult result) {
		super(validationType, result);
	}

	public JobEquipValidator(FormValidationStatus validationType) {
		this(validationType, new ValidationResult());
	}

	@Override
	public void validate(Validatable<JobEquipTableBean> i) {
		JobEquipTableBean equip = (JobEquipTableBean) i;	
	
		ArrayList<Validatable<InspectionsTableBean>> inspections = new ArrayList<Validatable<InspectionsTableBean>>();
		inspections.addAll(InspectionsTableBean
				.getInspections(equip.getJobID(), equip.getJobEquipID()));
	
		if (inspections.size() > 0) {		
			// One child validator serves all inspections of this equipment; the parts below work
			// the same way.
			AbstractValidator<InspectionsTableBean> iv = new InspectionSignOffValidator(this.type);
			for (Validatable<InspectionsTableBean> v : inspections) {
				v.accept(iv);
				result.addAll(iv.getResult().getResults());
			}	
			inspections.clear();
		}	
	
		// Parts are copied into a list typed as Validatable so that each can accept the material
		// check.
		ArrayList<Validatable<Material>> material = new ArrayList<Validatable<Material>>();
		material.addAll(equip.getParts());
		
		if (material.size() > 0) {
			AbstractValidator<Material> mv = new MaterialValidator(this.type);
			for (Validatable<Material> m : material) {
				m.accept(mv);
				result.addAll(mv.getResult().getResults());
			}
		}	
	}

}
