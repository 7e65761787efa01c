package uk.co.cytarix.android.financial;

import android.util.Log;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Calculates the value to be paid for the equipment being serviced on a particular job.
 * When a prospective piece of equipment is added, the relevant price is established and stored against the job equip item.
 * 
 *
 */
public class JobEquipmentPriceCalculator implements PriceCalculator<JobEquipTableBean> {

	private static final String TAG = JobEquipmentPriceCalculator.class.getSimpleName();
	/**
	 * Read once, when the class is loaded, so the application context must already exist by then.
	 */
	private static final String SQL = ApplicationContext.getContext().getString(R.string.updateJobEquipCharge);
	private JobEquipTableBean bean;
	

	
	public JobEquipmentPriceCalculator() {
		super();
		Garage.getBus().register(this);
	}

	/**
	 * Prices equipment that has been added to a job.
	 * 
	 * @param event
	 *            An indication that equipment has been added to a job
	 */
	@Subscribe
	public synchronized void calculatePrice(JobEquipAddedEvent event) {

		bean = event.getContext();
		Log.d(TAG, "Calculating Prices for equipment added to job");
		priceUpdate(JobEquipmentPriceCalculator.setChargeFor(bean), event);

	}

	/**
	 * See {@link JobEquipSvcTypeChangedEvent} for details of what triggers the
	 * calculation of a price.
	 * 
	 * @param event
	 *            An indication that the service type has been changed
	 */
	@Subscribe
	public synchronized void calculatePrice(JobEquipSvcTypeChangedEvent event) {

		bean = event.getContext();
		Log.d(TAG, "Calculating Prices for change of service type");
		priceUpdate(JobEquipmentPriceCalculator.setChargeFor(bean), event);

	}


	private static void  priceUpdate(DBTransaction tx, PriceEvent<JobEquipTableBean> event) {

		// A null transaction means the job did not qualify, so nothing is written.
		if (tx != null) ApplicationContext.getContext().getDBManager().executeTransaction(tx);
		
	}
	
	
	/**
	 * Assigns the appropriate charge to the equipment against the job
	 * in the context of the job, the customers price list and the service type
	 * 
	 * @param jobEquip
	 * 		The job equipment to be charge 
	 * 
	 * @return
	 * 		A transaction to update the equipment
	 */
	public static DBTransaction setChargeFor(JobEquipTableBean jobEquip)
	{
		Log.d(TAG, "Updating prices on " + jobEquip) ;
		BigDecimal flatCharge ;
		JobTableBean job = JobTableBean.getInstance(jobEquip.getJobID() ) ;
		JobTypeTableBean jobType = job.jobType ;
		// Only chargeable service jobs with multiple equipment get a flat charge. Any other job
		// returns null and leaves the row unchanged.
		if (job.isJobMultiEquip() && jobType.isService() && jobType.isChargeable())
		{
			flatCharge = BigDecimal.ZERO ;
			PriceListTableBean priceList = PriceListTableBean.getInstance(job.getPriceListId()) ;
			// The customer's price list takes precedence. A missing price on either path becomes
			// zero rather than null.
			if (priceList != null) { flatCharge = ObjectUtils.defaultIfNull(priceList.getSvcPrice(jobEquip), BigDecimal.ZERO) ; }
			else {
				// fall back to the flat charge for the equipment unit
				flatCharge = ObjectUtils.defaultIfNull(jobEquip.getEquipment().getSvcPrice(jobEquip.getServiceType()), BigDecimal.ZERO) ;
			}
			
			Log.d(TAG, "New flat charge value :" + flatCharge);
			// The in-memory bean is updated now. The database row changes only when the returned
			// transaction runs.
			jobEquip.setFlatCharge(flatCharge) ;
			// Argument order follows the SQL placeholders: charge first, then the job equipment
			// id.
			return new UpdateTransaction(SQL,LangUtils.getAsStringArray(flatCharge, jobEquip.getJobEquipID()), DBTransaction.SINGLE_UPDATE) ;
		}
		return null ;
	}
	
	@Override
	protected void finalize() throws Throwable {
		Garage.getBus().unregister(this);
		super.finalize();
	}

}
