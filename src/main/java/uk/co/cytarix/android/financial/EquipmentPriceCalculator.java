/*
 * Listens on the application bus for make or model changes to a piece of equipment and reprices
 * that equipment's outstanding job equipment. Each item goes through the job equipment charge
 * calculation. The update transactions that are not null are gathered into one composite, which
 * the database manager then runs. The calculator registers with the bus in its constructor and
 * unregisters in finalize.
 */
package uk.co.cytarix.android.financial;

import android.database.Cursor;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;

/**
 * Responds to events when the make and model of a piece of equipment are changed.
 * 
 * All un-allocated jobequip attached to the equip will be priced.
 * 
 *
 */
public class EquipmentPriceCalculator implements PriceCalculator<EquipTableBean> {

	private static final String TAG = EquipmentPriceCalculator.class.getSimpleName();
	
	/** The equipment that has had the change */
	private EquipTableBean bean ;
	
	public EquipmentPriceCalculator() {super(); Garage.getBus().register(this);}	

	@Override
	protected void finalize() throws Throwable {Garage.getBus().unregister(this); super.finalize();}

	@Subscribe
	public void handleMakeModelPricing(EquipmentMakeModelChangedEvent event)
	{
	     Log.d(TAG,"Calculating Prices for change of make and model");

	     Cursor jobEquipCursor = null ;
	     CompositeDBTransaction tx = new CompositeDBTransaction();
	     
	     try {
		     // The event's equipment is kept in a field, so each later event overwrites it.
		     bean = event.getContext() ;
		     
		     
		     List<JobEquipTableBean> jobEquips = JobEquipTableBean.getOutstandingJobEquipmentFor(bean) ;
			 
		     for (JobEquipTableBean jobEquip : jobEquips)
				{
		     		DBTransaction price = JobEquipmentPriceCalculator.setChargeFor(jobEquip) ;
		     		// A null result means the job is not a chargeable multi-equipment service job,
		     		// so nothing is queued for that item.
		     		if (price != null) tx.addElement(price) ;
				}
		     
		     Log.d(TAG, "Found " + tx.getElements().size() + " items to update") ;
	    	 // The composite is executed even when it is empty, for example when no outstanding
	    	 // items were found.
	    	 ApplicationContext.getContext().getDBManager().executeTransaction(tx) ;
			
	     } finally {
	    	 LangUtils.closeQuietly(jobEquipCursor) ;
	     }
	   
	}
}
