/*
 * Sends a job ID and equipment item ID to the web service's JobEquipOutstanding method. Unlike the
 * done and not-done requests, it sends no session ID. sendJobEquipTransaction() returns the
 * reply's result string, or "false" when the server status is not clean.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;

public class JobEquipOutstanding extends MiderelWebMethod {
    public static final String SERVICE_NAME = JobEquipOutstanding.class.getName();
    protected static String METHOD_NAME = "JobEquipOutstanding";
    protected static String SOAP_BASE = "http://www.pda-services.example/MiderelPDA/MiderelWebService/" + METHOD_NAME;
    public static final String JOB_EQUIP_RESULT = METHOD_NAME + "Result";

    /**
     * @param trans  JobTransactionBean that contains JobID
     */
    public JobEquipOutstanding(JobTransactionsBean trans, Integer eqID) {
        super(METHOD_NAME, SOAP_BASE, 0, "");

        addProperty("JobID", trans.getJobID());
        addProperty("EquipItemID", eqID);
    }

    /**
     * The array lines up with the constructor's two parameters. An unclean server status yields
     * the string "false".
     */
    public static String sendJobEquipTransaction(JobTransactionsBean bean, Integer eqID) throws MiderelRemoteDataException {
        MiderelWebResponse wr = sendRemoteData(SERVICE_NAME, new Object[]{bean, eqID}, JOB_EQUIP_RESULT);
        if (wr.serverStatus.isServerClean()) {
            return wr.getStringProperty(JOB_EQUIP_RESULT);
        }

        return "false";
    }
}
