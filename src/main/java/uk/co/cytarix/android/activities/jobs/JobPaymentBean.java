/*
 * Builds one payment summary for a whole job by turning each session that
 * SessionsTableBean.getConsolidatedSessions returns for the given session into a
 * SessionPaymentBean and merging them into a single accumulator. VAT, grand total, balance,
 * display rows and the debug text are all derived from that accumulator each time they are
 * requested, so nothing is cached. getTotal reuses getLabourVat, and getBalance combines getTotal
 * with getPaymentsCollected. If no sessions come back, the accumulator stays null and every getter
 * fails, so callers need at least one session.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.financial.SessionPaymentBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.ConversionUtils;
import uk.co.cytarix.android.utils.data.NonPersistentBean;

public class JobPaymentBean extends NonPersistentBean  {
    private static final long serialVersionUID = 3074781899539280225L;
    private static final String TAG=JobPaymentBean.class.getSimpleName();

    /**
     * Accumulator for the job: the first session's bean is used directly and each later session is
     * passed to its add method.
     */
    private SessionPaymentBean consolidatedPayments=null;
    /**
     * Copied from the job at construction; it decides which labour VAT figure getLabourVat
     * returns.
     */
    private boolean invSessionSummary;

    private JobPaymentBean(){

    }

    public JobPaymentBean(final JobTableBean jobBean, final SessionsTableBean session, final LocalDate visitDate, final Integer taxCodeId)
    {
        Log.d(TAG,"Creating JobPaymentBean");
        invSessionSummary = jobBean.isInvSessionSummary();
        // Looks sessions up by the given session's job ID and session ID; the job, visit date and
        // tax code passed in are applied to every one of them.
        List< SessionsTableBean> consolidatedSessions =SessionsTableBean.getConsolidatedSessions( session.getJobID(), session.getSessionId());
        for(SessionsTableBean sessionBean: consolidatedSessions ){
          SessionPaymentBean sessionPayment = new SessionPaymentBean(jobBean, sessionBean, visitDate, taxCodeId);
          // Without this null check the first bean would have nothing to be added to; it seeds the
          // accumulator instead of starting from a zero bean.
          if (consolidatedPayments==null)
              consolidatedPayments=sessionPayment;
          else
              consolidatedPayments.add(sessionPayment);
        }
        Log.d(TAG, "JobPayment Bean completed");
    }

    public JobPaymentBean(final CustomerSignOff.CustSignOffStateData state, final LocalDate visitDate, final Integer taxCodeId)
    {
		// Looks the job up again from its ID rather than taking a job bean from the state, then
		// builds the summary from the state's current session.
		this(JobTableBean.getInstance(state.jobInfo.getJobID()), state.session, visitDate, taxCodeId);
    }

    // Labour plus mileage VAT; with a session summary invoice the labour VAT is calculated on the total
    public BigDecimal getLabourVat(){
        Log.d(TAG,"InvSessionSummary = "+invSessionSummary);
        Log.d(TAG,"Getting Total labour vat value - labour value = "+consolidatedPayments.getTotalLabour());
        Log.d(TAG,"  normal summed VAT value = "+consolidatedPayments.getTotalLabour().getStoredVatValue());
        Log.d(TAG,"  InvSession VatValue (ie calc at end) = "+consolidatedPayments.getTotalLabour().getVatValue());
        Log.d(TAG," ");
        Log.d(TAG,"Getting Mileage vat value - mileage value = "+consolidatedPayments.getMileage());
        Log.d(TAG,"  normal summed VAT value = "+consolidatedPayments.getMileage().getVatValue());
        Log.d(TAG,"  InvSession VatValue (ie calc at end) = "+consolidatedPayments.getMileage().getVatValue());

        // Mileage VAT comes from getVatValue in both branches, so only the labour part changes:
        // getVatValue on the summed labour when summary invoicing is on, otherwise
        // getStoredVatValue.
        if (invSessionSummary)
            return consolidatedPayments.getTotalLabour().getVatValue().add(consolidatedPayments.getMileage().getVatValue());
        else
            return consolidatedPayments.getTotalLabour().getStoredVatValue().add(
                    consolidatedPayments.getMileage().getVatValue());
    }

    /**
     * Net is flat charge, labour, mileage, parts and misc; VAT is added separately, with mileage
     * VAT arriving through getLabourVat. For example, 50 + 100 + 10 + 30 + 0 = 190 net, plus 38
     * VAT, gives 228.
     */
    public BigDecimal getTotal()
    {
        BigDecimal summaryNet= consolidatedPayments.getFlatCharge()
                .add(consolidatedPayments.getTotalLabour().getValue())
                .add(consolidatedPayments.getMileage().getValue())
                .add(consolidatedPayments.getPartsTotal().add(consolidatedPayments.getMiscTotal()));
        BigDecimal summaryVat=consolidatedPayments.getFlatChargeVatValue()
                .add(getLabourVat())
                .add(consolidatedPayments.getPartsVatValue().add(consolidatedPayments.getMiscVatValue()));
        BigDecimal total=summaryNet.add(summaryVat);
        return total;
    }

    /**
     * Rows are built in display order: call-out fee, labour, parts, the bean's own misc rows
     * inserted unchanged, net, VAT and total, with every amount formatted by toMoneyWithSymbol
     * with the argument 4. The labour row uses getLabour, while getTotal uses getTotalLabour plus
     * mileage.
     */
    public List<Pair<String,String>> getPaymentList() {
        Context ctx = ApplicationContext.getContext();
        ArrayList<Pair<String,String>> result = new ArrayList<Pair<String, String>>();
        result.add(Pair.of(ctx.getString(R.string.callOutFee), ConversionUtils.toMoneyWithSymbol(consolidatedPayments.getFlatCharge(), 4)));
        result.add(Pair.of(ctx.getString(R.string.labour), ConversionUtils.toMoneyWithSymbol(consolidatedPayments.getLabour(), 4)));
        result.add(Pair.of(ctx.getString(R.string.parts), ConversionUtils.toMoneyWithSymbol(consolidatedPayments.getPartsTotal(), 4)));
        result.addAll(consolidatedPayments.getMiscItems());
        result.add(Pair.of(ctx.getString(R.string.summaryNetValue), ConversionUtils.toMoneyWithSymbol(consolidatedPayments.getSummaryNet(), 4)));

        // Same VAT sum as in getTotal, recomputed here so that the VAT row can be shown on its
        // own.
        BigDecimal summaryVat = consolidatedPayments.getFlatChargeVatValue()
                .add(getLabourVat())
                .add(consolidatedPayments.getPartsVatValue().add(consolidatedPayments.getMiscVatValue()));
        result.add(Pair.of(ctx.getString(R.string.summaryVatValue), ConversionUtils.toMoneyWithSymbol(summaryVat, 4)));

        result.add(Pair.of(ctx.getString(R.string.totalValuePayable), ConversionUtils.toMoneyWithSymbol(getTotal(), 4)));
        return result;
    }

    public BigDecimal getBalance()
    {
        // Total due minus what the merged sessions record as collected; for example, 228 − 100 =
        // 128.
        return getTotal().subtract(getPaymentsCollected());
    }

    public BigDecimal getPaymentsCollected()
    {
        return consolidatedPayments.getPaymentCollected();
    }

    public SessionPaymentBean getConsolidatedPaymentBean(){
        Log.d(TAG,"Using consolidated bean");
        return consolidatedPayments;
    }

    @Override
    public String toString()
    {
        final String EOL = "\n";
        String flatCharge  = EOL+ "Job Total - Flat charge     "   +consolidatedPayments.getFlatCharge().toPlainString();
        String flatChargeVat  = EOL+ "Job Total - Flat charge vat "   +consolidatedPayments.getFlatChargeVatValue().toPlainString();
        // The labour line prints labour and mileage added together, which matches how getLabourVat
        // combines their VAT.
        String labourCharge  = EOL+ "Job Total - Labour charge   "    +consolidatedPayments.getTotalLabour().getValue().add(consolidatedPayments.getMileage().getValue()).toPlainString();
        String labourVat  = EOL+ "Job Total - Labour vat      "       +getLabourVat();
        String partsCharge  = EOL+ "Job Total - Parts charge    "     +consolidatedPayments.getPartsTotal().toPlainString();
        String partsVat  = EOL+ "Job Total - Parts vat       "        +consolidatedPayments.getPartsVatValue().toPlainString();
        String miscCharge  = EOL+ "Job Total - Misc charge     "      +consolidatedPayments.getMiscTotal().toPlainString();
        String miscVat  = EOL+ "Job Total - Misc vat        "        +consolidatedPayments.getMiscVatValue().toPlainString();
        return flatCharge+flatChargeVat+labourCharge+labourVat+partsCharge+partsVat+miscCharge+miscVat;
    }

    @Override
    public void setFrom(ContentValues values) {

    }

    @Override
    public void setContentValues(ContentValues values) {

    }
}
