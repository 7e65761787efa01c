package uk.co.cytarix.android.tablebeans.jobs;

import java.io.Serializable;

import uk.co.cytarix.android.activities.equipment.Equipment;

/**
 * Implementations are Serializable, so any fields they hold must be serializable too.
 */
public interface EquipmentContext extends Serializable {

	/**
	 * The unique ID of a piece of equipment
	 * @return id
	 */
	public Integer getEquipID();
	
	/**
	 * Get related equipment object
	 */
	Equipment getEquipment();
	
	/**
	 * Get the job ID
	 */
	Integer getJobID();
	
}
