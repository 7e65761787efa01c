package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.R;

/**
 * An enum to represent the possible statuses that a Field Engineer/Technician can have 
 * <ul>
 * <li>Unassigned</li>
 * <li>Assigned</li>
 * <li>En route</li>
 * <li>On site</li>
 * <li>Other Duties</li>
 * <li>Unavailable</li>
 * <li>Inactive</li>
 * </ul>
 *
 */
public enum EmployeeStatus {
	/**
	 * The codes are not contiguous, and toString returns the code. OTHERDUTIES and UNAVAILABLE
	 * share the same message.
	 */
	UNASSIGNED (100, R.string.engNotAssigned),
	ASSIGNED (200, R.string.engNotOnActivity),
	ENROUTE (300, R.string.engEnRoute),
	ONSITE (400, R.string.engOnSite),
	OTHERDUTIES (600, R.string.engNotAvailable),
	UNAVAILABLE (800, R.string.engNotAvailable),
	INACTIVE (900, R.string.engInactive);
	
	private final int statusCode;
	private int statusText;
	
	EmployeeStatus(final int status, final int text){
		statusCode = status;
		statusText = text;
	}
	
	public int getCode(){
		return statusCode;
	}
	
	public int getStatusText(){
		return statusText;
	}
	
	@Override
	public String toString(){
		return String.valueOf(statusCode);
	}
	
	/**
	 * Maps a code to its status, so 400 gives ONSITE. Any code not listed throws
	 * IllegalArgumentException.
	 */
	public static Enum<EmployeeStatus> getEmployeeStatus(int i) { 
        
        for(EmployeeStatus status : EmployeeStatus.values()) { 
                
            if(status.getCode() == i) {
                
                return status; 
            } 
        } 
        throw new IllegalArgumentException("Status code " + i + " not recognised"); 
    } 
}
