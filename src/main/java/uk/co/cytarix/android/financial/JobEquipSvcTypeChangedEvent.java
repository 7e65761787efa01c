/*
 * Event carrying a job equipment bean whose service type has changed; posting it on the bus leads
 * to that item being repriced.
 */
package uk.co.cytarix.android.financial;

import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;

/**
 * @see JobEquipmentPriceCalculator#calculatePrice(JobEquipSvcTypeChangedEvent)
 *
 */
public class JobEquipSvcTypeChangedEvent extends AbstractJobEquipPriceEvent {


	private JobEquipTableBean context;
	
	public JobEquipSvcTypeChangedEvent(JobEquipTableBean context)
	{
		this.context = context ;
	}
	
	@Override
	public JobEquipTableBean getContext() {
		return this.context ;
	}

}
