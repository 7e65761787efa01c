/*
 * Collects validation outcomes into a set and tracks the most severe status seen, which only rises
 * from CLEAN to WARNINGS to ERRORS. CLEAN outcomes are never stored.
 */
package uk.co.cytarix.android.utilclasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.text.StrBuilder;

import uk.co.cytarix.android.enums.FormValidationStatus;

public class ValidationResult implements Serializable {
    private static final long serialVersionUID = 1L;
	
	private FormValidationStatus status = FormValidationStatus.CLEAN;
	/**
	 * Because this is a set, an outcome equal to one already held is stored once, and toString and
	 * getMessageList do not follow the order in which outcomes were added.
	 */
	private HashSet<ValidationOutcome> results = new HashSet<ValidationOutcome>();

	public void addToResult(final ValidationOutcome valid) {
		// ERRORS falls through into the WARNINGS case, whose test then fails, so an error is never
		// lowered to a warning. A CLEAN outcome returns before it is stored, and any other status
		// is stored without changing the overall status.
		switch (valid.getStatus()) {
		case CLEAN: return;
		case ERRORS: if (status != FormValidationStatus.ERRORS)  status = FormValidationStatus.ERRORS;
		case WARNINGS: if (status == FormValidationStatus.CLEAN)  status = FormValidationStatus.WARNINGS; break;
			default:
		}
		
		results.add(valid);
		
	}
	
	public void addAll(HashSet<ValidationOutcome> outcomes) {
		for (ValidationOutcome outcome: outcomes) {
			addToResult(outcome);
		}
	}

	public HashSet<ValidationOutcome> getResults() {
		return results;
	}
	
	public boolean isClean() {
		return status == FormValidationStatus.CLEAN;
	}
	public boolean isError() {
		return status == FormValidationStatus.ERRORS;
	}
	public boolean isWarning() {
		return status == FormValidationStatus.WARNINGS;
	}

    @Override
    public String toString() {
        StrBuilder s = new StrBuilder();
        s.appendWithSeparators(results, "\n");

        return s.toString();
    }

    public List<String> getMessageList() {

        List<String> messages = new ArrayList<>();
        for(ValidationOutcome result : results) {
            messages.add(result.getMessage());
        }

        return messages;
    }
}
