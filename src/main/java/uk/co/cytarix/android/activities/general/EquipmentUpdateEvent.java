/*
 * Holds one Integer equipment id, set only by the constructor; it may be null.
 */
package uk.co.cytarix.android.activities.general;

public class EquipmentUpdateEvent {
	
	private Integer equipId;
	
	public EquipmentUpdateEvent(Integer equipId){
		this.equipId = equipId;
	}

	public Integer getEquipId() {
		return equipId;
	}
}
