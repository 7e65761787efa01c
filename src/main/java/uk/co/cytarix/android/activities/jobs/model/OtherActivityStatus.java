/*
 * Maps activity status codes to the four states, and back again; toString gives the code, so
 * INPROGRESS prints as "300".
 */
package uk.co.cytarix.android.activities.jobs.model;

public enum OtherActivityStatus {
	NEW(0), ENTERED(100), INPROGRESS(300), ENDED(700);

	private final int statusCode;

	OtherActivityStatus(int status) {
		statusCode = status;
	}

	public int getCode() {
		return statusCode;
	}

	public String toString() {
		return String.valueOf(statusCode);
	}

	/**
	 * Scans all values in turn; a code with no match, such as 200, throws
	 * IllegalArgumentException.
	 */
	public static OtherActivityStatus getOtherActivityStatus(int code) {
		for (OtherActivityStatus status : values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		throw new IllegalArgumentException("Status code " + code
				+ " not recognised");
	}

}
