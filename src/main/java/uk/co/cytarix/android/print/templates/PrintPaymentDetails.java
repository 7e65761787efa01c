/*
 * Prints the charge lines and, when prices may not be shown, the payment collected and the
 * balance. prepare finds the visit date and the tax code for that date, then builds the job
 * payment bean and, unless the job is consolidated, a session payment bean for the lines. Each
 * label and amount pair is written one row apart, starting at row 10. Amounts are padded on the
 * left to 14 characters so they line up at column 600.
 */
package uk.co.cytarix.android.print.templates;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.JobPaymentBean;
import uk.co.cytarix.android.financial.SessionPaymentBean;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.utilclasses.ConversionUtils;

/**
 * The charges as the sign-off payment tab shows them: one line per charge, then the payment
 * collected and the balance when payment is collected. Labels are on the left and amounts
 * right-aligned at column 600.
 */
public class PrintPaymentDetails extends EzPrintDocument {

    public PrintPaymentDetails(JobSheetPrintJob.JobSheetPrintParameters parm) {
        super(parm);
    }

    @Override
    public void prepare() {
        final LocalDate visitDate = parm.data.sessionInfo.getVisitDate();
        final Integer taxCodeId = parm.job.getTaxCodeIdToUse(visitDate);
        // The job bean is built in both cases, because the balance below always comes from it,
        // even when the lines come from the session bean.
        final JobPaymentBean jobPayment = new JobPaymentBean(parm.data, visitDate, taxCodeId);
        // The whole consolidated job, or just this session.
        final List<Pair<String, String>> lines = parm.data.consolidate ? jobPayment.getPaymentList()
                : new SessionPaymentBean(parm.data, visitDate, taxCodeId).getPaymentList();

        int row = 10;
        for (Pair<String, String> line : lines) {
            writeBoilerPlate(line.getLeft(), row, 0);
            // Padding to 14 right-aligns amounts of up to 14 characters; longer ones are not cut
            // and run past the others.
            writeText(StringUtils.leftPad(line.getRight(), 14), row, 600);
            row += ROW_INCREMENT;
        }
        // These two lines are printed only when canShowPrices is false.
        if (!parm.data.canShowPrices) {
            final BigDecimal collected = parm.data.sessionInfo.getPaymentCollected();
            writeBoilerPlate(context.getString(R.string.paymentCollected), row, 0);
            writeText(StringUtils.leftPad(ConversionUtils.toMoneyWithSymbol(collected, 4), 14), row, 600);
            row += ROW_INCREMENT;
            // The job balance less the change in payment made at this sign-off, as on the
            // payment tab.
            final BigDecimal balance = jobPayment.getBalance().subtract(collected.subtract(parm.data.originalPaymentCollected));
            // Example: job balance 100.00, collected 30.00 and originally collected 10.00 give 100
            // - (30 - 10) = 80.00.
            writeBoilerPlate(context.getString(R.string.balance), row, 0);
            writeText(StringUtils.leftPad(ConversionUtils.toMoneyWithSymbol(balance, 4), 14), row, 600);
        }
    }
}
