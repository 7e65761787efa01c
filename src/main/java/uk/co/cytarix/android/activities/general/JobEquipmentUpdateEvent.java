package uk.co.cytarix.android.activities.general;

/**
 * Notifies changes in job equipment.
 */
public class JobEquipmentUpdateEvent {

	/**
	 * Set once in the constructor; the boxed id may be null.
	 */
	private final Integer equipItemId;

	public JobEquipmentUpdateEvent(Integer equipItemID) {
		this.equipItemId = equipItemID;
	}

	/**
	 * Returns the id of the equipment item that has been updated.
	 */
	public Integer getEquipItemId() {
		return equipItemId;
	}
}
