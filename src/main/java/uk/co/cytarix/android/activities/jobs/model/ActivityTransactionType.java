package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.exceptions.UnknownActivityTypeException;

/**
 * Defines the possible types of activity transaction
 * 
 *
 */
public enum ActivityTransactionType {
	/**
	 * getActivityTransaction maps codes back to these constants, so each code must stay unique.
	 */
	ADD(0), MODIFY(1), DELETE(2), START(3), CANCELSTART(4), FINISH(5);
	
	private final int code;
	
	private ActivityTransactionType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Provide the Activity Transaction Type that matches the given
	 * code.
	 * 
	 * @param code of the type of activity transaction required.
	 * @return the matching activity transaction type.
	 * @throws UnknownActivityTypeException if an unknown code is requested. 
	 */
	public static ActivityTransactionType getActivityTransaction(int code) throws UnknownActivityTypeException {
		// The first constant whose code matches is returned. An unknown code throws a checked
		// exception rather than returning null.
		for (ActivityTransactionType type: ActivityTransactionType.values()) {
			if (code == type.getCode())
				return type; 
		}
		
		throw new UnknownActivityTypeException("No Activity Type with code " + code);
	}
	
}
