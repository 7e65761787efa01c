/*
 * Event carrying the job equipment bean just added to a job; the bus delivers it to the matching
 * job equipment price handler.
 */
package uk.co.cytarix.android.financial;

import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;

/**
 * @see JobEquipmentPriceCalculator#calculatePrice(JobEquipAddedEvent)
 *
 */
public class JobEquipAddedEvent extends AbstractJobEquipPriceEvent  {


	private JobEquipTableBean context;
	
	public JobEquipAddedEvent(JobEquipTableBean context)
	{
		this.context = context ;
	}
	
	@Override
	public JobEquipTableBean getContext() {
		return this.context ;
	}

}
