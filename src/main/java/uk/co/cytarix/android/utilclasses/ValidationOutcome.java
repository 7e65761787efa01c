/*
 * Pairs a validation status with its display message and gives the pair value semantics. Equality
 * and hashing both read the message, allowing null, and then the status.
 */
package uk.co.cytarix.android.utilclasses;

import java.io.Serializable;

import uk.co.cytarix.android.enums.FormValidationStatus;

/**
 * One finding of a validation: its status and the message shown for it. Outcomes with the same
 * status and message are equal, so a ValidationResult keeps them once.
 */
public class ValidationOutcome implements Serializable {
	private static final long serialVersionUID = 1L;

	private final FormValidationStatus status;
	private final String message;

	public ValidationOutcome(FormValidationStatus status, String message) {
		this.status = status;
		this.message = message;
	}

	/**
	 * A CLEAN outcome with no message; ValidationResult.addToResult ignores it.
	 */
	public static ValidationOutcome cleanOutcome() {
		return new ValidationOutcome(FormValidationStatus.CLEAN, null);
	}

	public FormValidationStatus getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-based combination, with a null message hashing as 0, so two outcomes
		// that equals accepts always hash alike.
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An instanceof test rather than a class comparison, so an instance of a subclass can
		// equal a plain outcome with the same fields.
		if (!(obj instanceof ValidationOutcome)) {
			return false;
		}
		ValidationOutcome other = (ValidationOutcome) obj;
		if (message == null) {
			if (other.message != null) {
				return false;
			}
		} else if (!message.equals(other.message)) {
			return false;
		}
		// The status is compared by reference with ==, so two null statuses also match.
		return status == other.status;
	}

	/**
	 * The message alone, as ValidationResult.toString joins them for display.
	 */
	@Override
	public String toString() {
		// Returns null for a message-less outcome such as cleanOutcome.
		return message;
	}

}
