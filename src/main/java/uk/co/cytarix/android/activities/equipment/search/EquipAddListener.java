/*
 * Callback for an equipment add's outcome: success with its ID, or failure.
 */
package uk.co.cytarix.android.activities.equipment.search;

public interface EquipAddListener {
	void onAddComplete(Integer equipId);
	void onAddFailed();

}
