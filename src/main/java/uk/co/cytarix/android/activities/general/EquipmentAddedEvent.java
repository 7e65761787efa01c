/*
 * Holds two Integer ids, oldId and newId, set only by the constructor; either may be null.
 */
package uk.co.cytarix.android.activities.general;

public class EquipmentAddedEvent {

	private Integer oldId;
	private Integer newId;

	public EquipmentAddedEvent(Integer oldId, Integer newId) {
		this.oldId = oldId;
		this.newId = newId;
	}

	public Integer getOldId() {
		return oldId;
	}

	public Integer getNewId() {
		return newId;
	}
}
