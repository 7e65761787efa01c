/*
 * Checks one part line. A zero quantity is an error, and for an assigned part that needs serial
 * numbers, the quantity must equal the number of serial numbers. A clean outcome is added only
 * when neither check raised an error.
 */
package uk.co.cytarix.android.tablebeans.jobs.validators;

import android.content.Context;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.AssignedPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.Material;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.ValidationOutcome;
import uk.co.cytarix.android.utilclasses.ValidationResult;

public class MaterialValidator extends AbstractValidator<Material> {
	
	public MaterialValidator(FormValidationStatus type, ValidationResult result) {
		super(type, result);
	}
	
	public MaterialValidator(FormValidationStatus type) {
		this(type, new ValidationResult());
	}

	@Override
	public void validate(Validatable<Material> i) {
		boolean isClean = true;
		Context ctx = ApplicationContext.getContext();
		Material material = (Material)i;
		// Comparing from the Integer side means a null quantity gives false here rather than an
		// exception.
		if (Integer.valueOf(0).equals(material.getQty())) {
			isClean = false;
			result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS,ctx.getString(R.string.dashPartsWithZeroQty)));
			
		}
		if (material instanceof AssignedPartTableBean) {			
			AssignedPartTableBean am = (AssignedPartTableBean)material;
			JobPartTableBean part = am.getPart();
			if (part.isSerialNoItem()) {		
					int serialNoCount = am.getSerialNumbers().size();
					// Example: quantity 3 with two serial numbers adds an error naming the part
					// number and description. Quantity 0 with no serial numbers passes this test
					// and fails only the zero check.
					if (am.getQty() == null || am.getQty().intValue() != serialNoCount ) {
						isClean = false;
						result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS,ctx.getString(R.string.dashPartsQtyDiffers,part.getPartNo(), part.getDescription())));
					}
			}
		}
		
		if (isClean) {
			result.addToResult(ValidationOutcome.cleanOutcome());
		}
		
	}
}
