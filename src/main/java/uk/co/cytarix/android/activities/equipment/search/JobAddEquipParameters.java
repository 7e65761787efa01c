package uk.co.cytarix.android.activities.equipment.search;

import java.io.Serializable;

public class JobAddEquipParameters implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Id of the job we're adding equipment to */
	public Integer jobId = 0;

	/** Id of the equipment to be added */
	public Integer equipId = 0;

	/**
	 * The int arguments are boxed into the Integer fields, so neither field is null after
	 * construction.
	 */
	public JobAddEquipParameters(int jobId, int equipId)
	{
		this.jobId = jobId;
		this.equipId = equipId;
	}
}
