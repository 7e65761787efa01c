/*
 * Works out the money owed for one visit session. The constructor stores the job, session and
 * session info, then calculate fetches the labour, mileage and flat-charge VAT rates for the visit
 * date, fills a total for each charge category, and derives net, VAT, total and balance from them.
 * Each category is held in a SummaryValue, which works VAT out from its rate, or in a
 * SummaryValueWithVatValue, which also sums VAT given line by line. add folds another session's
 * bean into this one, and getPaymentList turns the figures into label and money-text pairs for
 * display.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.CustomerSignOff;
import uk.co.cytarix.android.tablebeans.jobs.AssignedPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.ChargeableMaterial;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.ConversionUtils;
import uk.co.cytarix.android.utils.data.NonPersistentBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class SessionPaymentBean extends NonPersistentBean {
	
	private static final long serialVersionUID = 1L;
	private final static String TAG = SessionPaymentBean.class.getSimpleName();
	private JobTableBean job;
	private SessionsTableBean session;
	private SessionInfoTableBean sessionInfo;
	private LabourRateTableBean ratesBean;
	private SummaryValue flatCharge = new SummaryValue();
	private SummaryValueWithVatValue totalLabour = new SummaryValueWithVatValue();
	/**
	 * Seeded with zero entries for all three labour types in calculate; add and the per-type
	 * getters look each key up and expect it to be present.
	 */
	private HashMap<LabourRateTableBean.LabourType,SummaryValue> labourTotals = new HashMap<>();
	private SummaryValue mileage = new SummaryValue();
	private SummaryValueWithVatValue partsTotal = new SummaryValueWithVatValue();
	private SummaryValueWithVatValue miscTotal = new SummaryValueWithVatValue();
	// fields that make up the invoice summary.
	private BigDecimal summaryNet = BigDecimal.ZERO;
	private BigDecimal summaryVat = BigDecimal.ZERO;
	private BigDecimal total = BigDecimal.ZERO;
	private BigDecimal balance = BigDecimal.ZERO;
	private BigDecimal paymentsCollected = BigDecimal.ZERO;
	/**
	 * VAT rates for the customer tax code paired with product codes held in settings, read once
	 * per calculation; they also fix the rate held by flatCharge, mileage and totalLabour.
	 */
	private BigDecimal labourTaxRate;
	private BigDecimal mileageTaxRate;
	private BigDecimal flatChargeTaxRate;
	/**
	 * Read from settings at construction and handed to each part's getTotalPrice.
	 */
	private boolean use4DigitPartPricing;
	/**
	 * One (description, formatted price) pair per misc line, placed between parts and the net
	 * figure by getPaymentList.
	 */
	private List<Pair<String,String>> miscItems = new ArrayList<> ();

 	private SessionPaymentBean () {}

	/**
	 * The other two constructors delegate here. calculate runs last, so job, session, sessionInfo
	 * and the pricing flag must be set before it. taxCodeId is unboxed to int for the rate
	 * lookups, so it must not be null.
	 */
	public SessionPaymentBean ( final JobTableBean jobBean,
			final SessionsTableBean session, final SessionInfoTableBean sessionInfo,
			final LocalDate visitDate, final Integer taxCodeId )  {
		this.job = jobBean;
		this.session = session;
		this.sessionInfo = sessionInfo;
		Log.d(TAG, "Processing session = " + session.getSessionId());
		use4DigitPartPricing = SettingsTableManager.use4DigitPartPricing();
		calculate (taxCodeId, visitDate);
	}
	
	public  SessionPaymentBean (final CustomerSignOff.CustSignOffStateData state, final LocalDate visitDate, final Integer taxCodeId) {
		// Reloads the job from the database by the id held in the sign-off state.
		this (JobTableBean.getInstance(state.jobInfo.getJobID().intValue()),
				state.session, state.sessionInfo, visitDate, taxCodeId);
	}
	
	
	
	public SessionPaymentBean( final JobTableBean jobBean, final SessionsTableBean session, 
			final LocalDate visitDate, final Integer taxCodeId)  {
		this(jobBean, session, session.getSessionInfo(), visitDate, taxCodeId);
	}

	/**
	 * Rebuilds the categories, then adds in only those the job type enables, so a disabled
	 * category stays at zero; misc lines are read whatever the job type. The order matters: rates
	 * come first because the summary objects capture them, then the categories, then net, VAT,
	 * total and balance, which read the finished categories.
	 */
	private void calculate(final Integer taxCodeIdToUse, final LocalDate visitDate){
		// Get tax rates
		 labourTaxRate = TaxCodeTableBean.getVatRate(taxCodeIdToUse,
				SettingsTableManager.getLabourVatRateId(),visitDate);
		 mileageTaxRate = TaxCodeTableBean.getVatRate(taxCodeIdToUse,
				SettingsTableManager.getMileageVatRateId(),visitDate);
		 flatChargeTaxRate = TaxCodeTableBean.getVatRate(taxCodeIdToUse,
				 SettingsTableManager.getFlatChargeVatRateId(), visitDate);
		 Log.v(TAG, "Tax rates - labour, mileage and flat charge : " +
				 	StringUtils.join(new String [] {labourTaxRate.toPlainString(), " ", mileageTaxRate.toPlainString(), ", ", flatChargeTaxRate.toPlainString()}) 
				 );
		 // Flat charge and mileage keep only a rate; their VAT is worked out on demand from the
		 // running value, not summed line by line.
		 flatCharge = new SummaryValue(flatChargeTaxRate);

		 mileage = new SummaryValueWithVatValue(mileageTaxRate);

		 // All three labour keys are seeded so that the per-type getters and add find an entry
		 // even when the job type has no labour.
		 labourTotals = new HashMap<>();
		 labourTotals.put(LabourRateTableBean.LabourType.STANDARD_HOURS, new SummaryValue(labourTaxRate));
		 labourTotals.put(LabourRateTableBean.LabourType.INITIAL_HOURS, new SummaryValue(labourTaxRate));
		 labourTotals.put(LabourRateTableBean.LabourType.TRAVEL, new SummaryValue(labourTaxRate));
		
		 // Parts has no rate: each part's VAT is looked up with that part's own tax code and
		 // stored.
		 partsTotal = new SummaryValueWithVatValue();
		 totalLabour = new SummaryValueWithVatValue(labourTaxRate);
		
		ratesBean = LabourRateTableBean.getInstance( session.getLabourChargeId () );
		
	  	if (job.jobType.isInvoice()) {
	  		// Multi-equipment service jobs charge per finished piece of equipment in this session.
	  		// Each charge is rounded to two places before summing, so 12.345 becomes 12.34 under
	  		// HALF_EVEN.
	  		if (job.jobType.isService() && job.isJobMultiEquip()){
	  			final List<JobEquipTableBean> doneEquipment = JobEquipTableBean
	  					.getDoneEquipment(job.getJobID(),sessionInfo.getSessionId());
	  			for (final JobEquipTableBean jobEquip : doneEquipment) {
	  				 flatCharge.addValue(jobEquip.getFlatCharge().setScale(2, RoundingMode.HALF_EVEN));
	  			}
	  		} else {
		  		BigDecimal bd1 = session.getFlatCharge();
	            flatCharge.addValue(bd1.setScale(2, RoundingMode.HALF_EVEN));
	  		}
	  		Log.v(TAG, " Flat charge = " + flatCharge.toString());
	    }
		
	  	if (job.jobType.isMileage()) {
	  		// Mileage rate times whole miles, rounded to pence: a rate of 0.45 over 37 miles gives
	  		// 16.65.
	  		final BigDecimal bd1 = (ratesBean.getMileageRate().multiply(new BigDecimal (sessionInfo.getMileage().intValue())));
            mileage.addValue(bd1.setScale(2, RoundingMode.HALF_EVEN));
            Log.v(TAG, " Mileage = " + mileage.toString());
	  	}
	  	
	  	if (job.jobType.isLabour()) {
	  		// Replaces the seeded map with labourCalc's result. Each entry goes through the
	  		// add(SummaryValue) overload, so its VAT is computed from its own rate and rounded
	  		// before being added to the labour VAT.
	  		labourTotals = ratesBean.labourCalc(sessionInfo, labourTaxRate, job.jobType.isTravel().booleanValue());
	  		for (final SummaryValue labour : labourTotals.values()) {
				totalLabour.add(labour);					
			}
	  		Log.v(TAG, " Labour = " + totalLabour.toString() );
	  	}
	  	
	  	if (job.jobType.isParts()) {
	  		// we want a summary for this session only  
	  		final ArrayList<Integer> sessions = new ArrayList<>();
	  		sessions.add( sessionInfo.getSessionId() );
	  		final List<ChargeableMaterial> parts = AssignedPartTableBean.getPartSummary(job.getJobID(), sessions);
	 		for (final ChargeableMaterial part : parts) {
	 			final BigDecimal totalPrice = part.getTotalPrice(use4DigitPartPricing);
	 			partsTotal.addValue(totalPrice);
	 			// The part's tax code serves as the product code, so parts in one session can
	 			// carry different rates; each VAT amount is rounded before it is summed.
	 			partsTotal.addVatValue(VatCodeTableBean.VATCalculator.getVAT(totalPrice,visitDate, taxCodeIdToUse,part.getTaxCode()));
	 		}
	 		Log.v(TAG, " Parts = " + partsTotal.toString());
	 	}
		
	  	// Job-level misc lines, then equipment misc lines, both feed miscTotal and miscItems;
	  	// their VAT comes already worked out from each misc bean rather than from a rate.
	  	for (final MiscTableBean miscBean : MiscTableBean.getMisc (job.getJobID().intValue(),
	  			sessionInfo.getSessionId().intValue() )) {
			miscTotal.addValue(miscBean.getPrice());
			miscTotal.addVatValue(miscBean.getVatValue());
			miscItems.add(Pair.of(miscBean.getDescription(), ConversionUtils.toMoneyWithSymbol(miscBean.getPrice(), Integer.valueOf(4))));
			Log.d(TAG, "Job Level adding " + miscBean.getDescription() + " to misc list - value " +
					 ConversionUtils.toMoneyWithSymbol(miscBean.getCost(), Integer.valueOf(4))); 			
		}
	  	
	  	for (final MiscTableBean miscBean : MiscTableBean.getAllEquipMisc (job.getJobID(),
	  			sessionInfo.getSessionId()) ) {
	  		Log.d(TAG, "Doing misc for session " + sessionInfo.getSessionId());
			miscTotal.addValue(miscBean.getPrice());
			miscTotal.addVatValue(miscBean.getVatValue());
			miscItems.add(Pair.of(miscBean.getDescription(), ConversionUtils.toMoneyWithSymbol(miscBean.getPrice(), Integer.valueOf(4))));
			Log.d(TAG, "adding " + miscBean.getDescription() + " to misc list - value " +
					 ConversionUtils.toMoneyWithSymbol(miscBean.getCost(), Integer.valueOf(4)));
		}
		
 		paymentsCollected = sessionInfo.getPaymentCollected();
 		Log.v (TAG,"payments collected = " +  paymentsCollected.toPlainString() );

  	    // Net is the sum of the five category values. Mileage is included here, though
  	    // getPaymentList shows no mileage row.
  	    summaryNet = flatCharge.getValue().add (totalLabour.getValue()).
  	    		add(partsTotal.getValue()).add(mileage.getValue().
	  				add (miscTotal.getValue()));
		
  	    // VAT comes from two sources: flat charge and mileage recompute it from their rates, while
  	    // labour, parts and misc use the VAT summed as entries were added.
  	    summaryVat = flatCharge.getVatValue().add (totalLabour.getStoredVatValue()).
  	    		add(partsTotal.getStoredVatValue()).add(mileage.getVatValue().
	  				add (miscTotal.getStoredVatValue()));
	  	    
  	    // For example, net 100.00 and VAT 20.00 give a total of 120.00; with 50.00 already
  	    // collected, the balance is 70.00.
  	    total = summaryNet.add(summaryVat);
  	    balance = total.subtract(paymentsCollected);
	  	    
 	}
	
	/**
	 * Merges another session's figures into this bean and returns this bean, so calls can be
	 * chained; other is left unchanged. Summary fields are summed directly, not recomputed from
	 * the merged categories. Both beans must hold all three labour keys, since each is looked up
	 * and its value read.
	 */
	public SessionPaymentBean add (final SessionPaymentBean other ) {
		
		// Only the net value is added; flat-charge VAT is then computed from this bean's rate on
		// the combined value.
		flatCharge.add(other.flatCharge);
		// The argument's static type picks the SummaryValueWithVatValue overload, so the stored
		// VAT is carried across as well.
		totalLabour.add(other.totalLabour);
		labourTotals.get(LabourRateTableBean.LabourType.STANDARD_HOURS)
			.add(other.labourTotals.get(LabourRateTableBean.LabourType.STANDARD_HOURS));
		labourTotals.get(LabourRateTableBean.LabourType.INITIAL_HOURS)
			.add(other.labourTotals.get(LabourRateTableBean.LabourType.INITIAL_HOURS));
		labourTotals.get(LabourRateTableBean.LabourType.TRAVEL)
			.add(other.labourTotals.get(LabourRateTableBean.LabourType.TRAVEL));		
		mileage.add(other.mileage);
		partsTotal.add(other.partsTotal);
		miscTotal.add(other.miscTotal);
		
		summaryNet=	summaryNet.add(other.summaryNet);
		summaryVat=summaryVat.add(other.summaryVat);
		total=total.add(other.total);
		balance=balance.add(other.balance);
		paymentsCollected=paymentsCollected.add(other.paymentsCollected);
		// Misc lines from other are appended after this bean's own lines.
		miscItems.addAll(other.miscItems);
		return this;
	}

	/**
	 * Builds the display rows in a fixed order: call-out fee, labour, parts, each misc line, net,
	 * VAT, total. Labels come from string resources through the application context.
	 */
	public List<Pair<String,String>> getPaymentList () {
		final Context ctx = ApplicationContext.getContext();
		final ArrayList<Pair<String,String>> result = new ArrayList<> ();
		result.add(Pair.of(ctx.getString(R.string.callOutFee), ConversionUtils.toMoneyWithSymbol (getFlatCharge(), 
				Integer.valueOf(4))));
 	   result.add(Pair.of(ctx.getString (R.string.labour), ConversionUtils.toMoneyWithSymbol (getLabour(),
				Integer.valueOf(4))));
 	   result.add(Pair.of(ctx.getString(R.string.parts), ConversionUtils.toMoneyWithSymbol (getPartsTotal(),
				Integer.valueOf(4))));
 	   result.addAll(miscItems);
 	   result.add(Pair.of(ctx.getString(R.string.summaryNetValue), ConversionUtils.toMoneyWithSymbol (getSummaryNet(),
				Integer.valueOf(4))));
 	   result.add(Pair.of(ctx.getString(R.string.summaryVatValue), ConversionUtils.toMoneyWithSymbol (getSummaryVat(),
				Integer.valueOf(4))));
 	   result.add(Pair.of(ctx.getString(R.string.totalValuePayable), ConversionUtils.toMoneyWithSymbol (getTotal(),
				Integer.valueOf(4))));
 	   return result;
	}
	
    /**
     * Running net amount plus a VAT rate. VAT is never stored here; it is derived from the current
     * value each time it is asked for. The no-argument constructor leaves the rate at zero, so its
     * VAT is zero.
     */
    public static class  SummaryValue {
    	protected BigDecimal value = BigDecimal.ZERO;
		private BigDecimal taxRate = BigDecimal.ZERO;

    	public SummaryValue () {}
    	
		public  SummaryValue (final BigDecimal rate) {
			this ();
			taxRate = rate;
		}
		
		/**
		 * Adds only the other's value; this object's rate, not the other's, then applies to the
		 * combined total.
		 */
		public SummaryValue add(final SummaryValue other) {
			addValue (other.value);
			return this;
		}

		public void addValue(final BigDecimal val) {
			value = value.add(val);
		}
		
		public BigDecimal getValue () {
			return value;
		}
		
		public BigDecimal getVatValue () {
	  	    // Rounded to two places with HALF_EVEN: 33.33 at a rate of 0.20 gives 6.666, which is
	  	    // returned as 6.67.
	  	    return value.multiply(taxRate).setScale(2,RoundingMode.HALF_EVEN);
		}
		@Override
		public String toString () {
			return StringUtils.join(new String [] { "Value = ",
					value.toPlainString(), " @ ",
					taxRate.toPlainString(),", vat =  ", getVatValue().toPlainString()});
		}
    }
    
    /**
     * Adds a separately summed VAT amount, read by getStoredVatValue, for categories whose VAT is
     * found line by line. The inherited getVatValue still works from the rate and ignores the
     * stored amount.
     */
    public static class SummaryValueWithVatValue extends  SummaryValue {
    	private BigDecimal vatValue = BigDecimal.ZERO;
    	
    	public SummaryValueWithVatValue () {super ();}
    	public SummaryValueWithVatValue (final BigDecimal rate) {super (rate);}
    	public void addVatValue (final BigDecimal val) {
    		vatValue = vatValue.add(val);
    	}
    	
		/**
		 * Chosen when the argument's static type is SummaryValueWithVatValue; it copies the
		 * other's stored VAT.
		 */
		public SummaryValueWithVatValue add(final SummaryValueWithVatValue other) {
			addValue (other.value);
			addVatValue (other.vatValue);
			return this;
		}
		
		/**
		 * Chosen for a plain SummaryValue argument; it turns the other's rate-based VAT into
		 * stored VAT here.
		 */
		@Override
		public SummaryValueWithVatValue add(final SummaryValue other) {
			addValue (other.value);
			addVatValue (other.getVatValue());
			return this;
		}
		
		public BigDecimal getStoredVatValue () {
			return vatValue;
		}
		
		@Override
		public String toString () {
			return StringUtils.join(new String [] { "Value = ",
					value.toPlainString(),", vat =  ", getStoredVatValue().toPlainString()});
		}
	}
        
	public BigDecimal getFlatCharge() {
		return flatCharge.getValue(); 
	}

	public BigDecimal getFlatChargeVatValue() {
		return flatCharge.getVatValue();
	}

	public SummaryValueWithVatValue getTotalLabour() {
		return totalLabour;
	}
	
	public BigDecimal getLabour() {
		return totalLabour.getValue();
	}

	/**
	 * Reads from the seeded map or from labourCalc's map; the key must be present in it.
	 */
	public BigDecimal getStdHoursLabour() {
		return labourTotals.get(LabourRateTableBean.LabourType.STANDARD_HOURS).getValue();
	}

	public BigDecimal getInitialHoursLabour() {
		return labourTotals.get(LabourRateTableBean.LabourType.INITIAL_HOURS).getValue();
	}

	public BigDecimal getTravelLabour() {
		return labourTotals.get(LabourRateTableBean.LabourType.TRAVEL).getValue();
	}

	public SummaryValue getMileage() {
		return mileage;
	}
	
	/**
	 * @return the paymentCollected
	 */
	public BigDecimal getPaymentCollected() {
		return paymentsCollected;
	}

	public BigDecimal getPartsTotal() {
		return partsTotal.getValue();
	}

	public BigDecimal getPartsVatValue() {
		return partsTotal.getStoredVatValue();
	}
	
	public BigDecimal getMiscTotal () {
		return miscTotal.getValue();
	}

	public BigDecimal getMiscVatValue () {
		return miscTotal.getStoredVatValue();
	}

	/**
	 * @return the misc items
	 */
	public List<Pair<String,String>> getMiscItems() {
		return miscItems;
	}

	/**
	 * @return the net
	 */
	public BigDecimal getSummaryNet() {
		return summaryNet;
	}

	/**
	 * @return the vat
	 */
	public BigDecimal getSummaryVat() {
		return summaryVat;
	}

	/**
	 * @return the total
	 */
	public BigDecimal getTotal() {
		return total;
	}

	/**
	 * @return the balance
	 */
	public BigDecimal getBalance() {
		return balance;
	}

	/**
	 * Balance after a further payment, worked out without changing the stored balance: a balance
	 * of 70.00 and a payment of 30.00 give 40.00.
	 */
	public BigDecimal getBalance(final BigDecimal paymentMade) {
		return balance.subtract(paymentMade);
	}

	/**
	 * Discount is a fraction of the price: quantity 3 at 10.00 with a discount of 0.15 gives 30.00
	 * × 0.85 = 25.50, kept to four places as 25.5000 when to4Digits is set.
	 */
	public static BigDecimal calcQtyPrice(final BigInteger qty, final BigDecimal price, 
			final BigDecimal discount, final boolean to4Digits) {
		final BigDecimal quantity = new BigDecimal (qty);
		BigDecimal bd1 = price.multiply(quantity);	
		bd1 = bd1.multiply(BigDecimal.ONE.subtract(discount));
		return bd1.setScale(to4Digits?4:2, RoundingMode.HALF_EVEN);
	}
	
	/**
	 * Both methods are empty; every figure comes from calculate at construction, not from
	 * ContentValues.
	 */
	@Override
	public void setFrom(final ContentValues values) {		
	}

	@Override
	public void setContentValues (final ContentValues values) {		
	}
}
