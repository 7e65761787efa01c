/*
 * Holds three Integer ids, jobId, oldId and newId, set only by the constructor and read through
 * getters; any of them may be null.
 */
package uk.co.cytarix.android.activities.general;

public class EquipmentAddedToJobEvent {

	private Integer jobId;
	private Integer oldId;
	private Integer newId;
	
	public EquipmentAddedToJobEvent(Integer jobId, Integer oldId, Integer newId){
		this.jobId = jobId;
		this.oldId = oldId;
		this.newId = newId;
	}

	public Integer getJobId() {
		return jobId;
	}

	public Integer getOldId() {
		return oldId;
	}

	public Integer getNewId() {
		return newId;
	}
}
