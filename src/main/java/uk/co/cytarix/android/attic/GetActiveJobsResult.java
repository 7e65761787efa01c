package uk.co.cytarix.android.attic;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * The objective of this class is to isolate the storage of retrieved information and
 * allow it to be examined to determine the validity of the information including
 * the trapping of errors caused by the return of a soap web service error.
 * 
 * The information set by this class are the various datasets for active jobs:
 * jobs, sessions, parts, misc, equipment and inspections.
 */
public class GetActiveJobsResult {
	private String errorMessage="";
	/**
	 * -1 means no error number has been set; only 0 counts as a good result.
	 */
	private int errorNumber=-1;
	/**
	 * Each table stays null until a non-null table is passed to its setter.
	 */
	DataTable jobs=null;
	DataTable sessions=null;
	DataTable parts=null;
	DataTable misc=null;
	DataTable equip=null;
	DataTable inspections=null;
	

	/**
	 * This method will return an error message if one has been
	 * set or an empty string otherwise.
	 * @return  An error message if one has been set or an empty string.
	 */
	public String getErrorMessage(){
		return errorMessage;
	}
	

	/**
	 * 
	 * A mutator method used to set the content of the error
	 * message. Ideally to be only used for unrecoverable
	 * failures such as web service hosting external DBs going
	 * down. 
	 * 
	 * @param errorMessage  The error message to be set.
	 */
	public void setErrorMessage(String errorMessage){
		this.errorMessage = errorMessage;
	}


	/**
	 * 
	 * This method will return -1 if no error number has been set,
	 * otherwise the number that was set. Commonly used to
	 * determine the validity of the result.
	 * 
	 * 
	 * @return  The error number set.
	 */
	public int getErrorNumber(){
		return errorNumber;
	}

	/**
	 * A mutator method used to set the error
	 * number on this result. A null value is ignored.
	 * 
	 * @param errorNumber  The error number to be set.
	 */
	public void setErrorNumber(String errorNumber){
		if (errorNumber != null){
			// Throws NumberFormatException if the text is not an integer, and the previous number
			// is kept.
			this.errorNumber = Integer.parseInt(errorNumber);
		}
	}

	public DataTable getJobs() {
		return jobs;
	}


	/**
	 * A null argument is ignored, so a table that has been set cannot be cleared here; the other
	 * table setters work the same way.
	 */
	public void setJobs(DataTable jobs) {
		if (jobs != null){
			this.jobs = jobs;
		}
	}


	public DataTable getSessions() {
		return sessions;
	}


	public void setSessions(DataTable sessions) {
		if (sessions != null){
			this.sessions = sessions;
		}
	}


	public DataTable getParts() {
		return parts;
	}


	public void setParts(DataTable parts) {
		if (parts != null){
			this.parts = parts;
		}
	}


	public DataTable getMisc() {
		return misc;
	}


	public void setMisc(DataTable misc) {
		if (misc != null){			
			this.misc = misc;
		}
	}


	public DataTable getEquip() {
		return equip;
	}


	public void setEquip(DataTable equip) {
		if (equip != null){			
			this.equip = equip;
		}
	}


	public DataTable getInspections() {
		return inspections;
	}


	public void setInspections(DataTable inspections) {
		if (inspections != null){			
			this.inspections = inspections;
		}
	}	
	

	/**
	 * True only when an error number of 0 was set; the initial -1 counts as not ok.
	 */
	public boolean isResultOk(){
		return errorNumber == 0;
	}
}
