/*
 * Reports to the web service's JobEquipDone method that one equipment item on a job is done,
 * sending the job and session IDs from the transaction bean with the given equipment item ID.
 * sendJobEquipTransaction() returns the reply's result string, or the text "false" when the server
 * status is not clean.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;

public class JobEquipDone extends MiderelWebMethod {
    public static String SERVICE_NAME = JobEquipDone.class.getName();
    protected static String METHOD_NAME = "JobEquipDone";
    protected static String SOAP_BASE = "http://www.pda-services.example/MiderelPDA/MiderelWebService/" + METHOD_NAME;
    public static String JOB_EQUIP_RESULT = "JobEquipDoneResult";

    /**
     * @param trans  JobTransactionBean that contains JobID and SessionID
     */
    public JobEquipDone(JobTransactionsBean trans, Integer eqID) {
        super(METHOD_NAME, SOAP_BASE,0, "");

        addProperty("JobID", trans.getJobID());
        addProperty("EquipItemID", eqID);
        addProperty("SessionID", trans.getSessionID());
    }

    /**
     * The array matches the constructor's two parameters. Callers get a string rather than a
     * boolean, with "false" standing in for any server failure.
     */
    public static String sendJobEquipTransaction(JobTransactionsBean bean, Integer eqID) throws MiderelRemoteDataException {
        MiderelWebResponse wr = sendRemoteData(SERVICE_NAME, new Object[]{bean, eqID}, JOB_EQUIP_RESULT);
        if (wr.serverStatus.isServerClean()) {
            return wr.getStringProperty(JOB_EQUIP_RESULT);
        }
        return "false";
    }

}
