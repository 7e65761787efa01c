package uk.co.cytarix.android.activities.equipment.search;

import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

/**
 * @see uk.co.cytarix.android.activities.jobs.SessionStateActivity
 *
 */
public class EquipmentState implements SessionStateActivity.StateData
{
	/**
	 * This state is kept as serialized session data, so new fields must be serializable too.
	 */
	private static final long serialVersionUID = 1L;

	public JobTableBean job;

	/**
	 * Index of the spinner selection
	 */
	int selection = -1;

	/**
	 * Index of the location spinner selection
	 */
	int locationSelection = -1;

	/**
	 * ID of the job in hand
	 */
	Integer jobId = 0;

	/**
	 * Equipment being replaced, or <code>null</code> if none
	 */
	public JobEquipTableBean retired = null;

	/** New equipment to add */
	public EquipTableBean bean = new EquipTableBean();

	/** Selected text position for editing */
	public int textPosition = 0;

	/** Current session */
	public SessionsTableBean session = null;

	/** 
	 * Equipment item requiring meter readings, or <code>null</code> if none
	 * */

	public JobEquipTableBean meterContext = null;

	/**
	 * Set when the make/model is being changed
	 */
	public boolean makeModelChange = false;
}
