/*
 * Gathers a job sheet's materials. It picks the session IDs to include, fetches misc items per
 * session and one part summary for all of them, then writes the details. The price flag groups as
 * (collectPayment and isInvoice) or (canShowPrices and priceTabDisplayed), since && binds tighter
 * than ||. For example, with isInvoice false but canShowPrices and priceTabDisplayed both true,
 * prices still print.
 */
package uk.co.cytarix.android.print.templates;

import java.util.ArrayList;

import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.AssignedPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

/**
 * The parts and misc items of the signed-off session, or of every session consolidated with it.
 * Prices are printed when they were shown at sign-off.
 */
public class SessionMaterialDetails extends PrintMaterialDetails {

    public SessionMaterialDetails(JobSheetPrintJob.JobSheetPrintParameters parm) {
        // Fresh lists are set before anything is loaded, because the steps below only add to them.
        parts = new ArrayList<>();
        sxParts = new ArrayList<>();
        misc = new ArrayList<>();

        final SessionsTableBean session = parm.data.session;
        final ArrayList<Integer> sessionIds = new ArrayList<>();
        // With consolidation the IDs come from getConsolidatedSessions for this job and session;
        // otherwise only the signed-off session's own ID is used.
        if (parm.data.consolidate) {
            for (SessionsTableBean bean : SessionsTableBean.getConsolidatedSessions(session.getJobID(), session.getSessionId())) {
                sessionIds.add(bean.getSessionId());
            }
        } else {
            sessionIds.add(session.getSessionId());
        }
        for (Integer sessionId : sessionIds) {
            misc.addAll(MiscTableBean.getMisc(session.getJobID(), sessionId));
        }
        // Parts take one summary call over every collected ID, whereas misc items were fetched one
        // session at a time.
        loadParts(AssignedPartTableBean.getPartSummary(session.getJobID(), sessionIds));

        // The same test as the sign-off screen uses for its price column.
        writeDetails(parm.data.collectPayment && parm.data.isInvoice || parm.data.canShowPrices && parm.data.priceTabDisplayed);
    }
}
