/*
 * Reports to the web service's JobEquipNotDone method that one equipment item on a job was not
 * done. It sends the job ID, session ID and reason not done from the transaction bean, along with
 * the given equipment item ID. sendJobEquipTransaction() returns the reply's result string, or
 * "false" when the server status is not clean.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;

public class JobEquipNotDone extends MiderelWebMethod {
    public static String SERVICE_NAME = JobEquipNotDone.class.getName();
    protected static String METHOD_NAME = "JobEquipNotDone";
    protected static String SOAP_BASE = "http://www.pda-services.example/MiderelPDA/MiderelWebService/" + METHOD_NAME;
    public static String JOB_EQUIP_RESULT = "JobEquipNotDoneResult";

    /**
     * @param trans  JobTransactionBean that contains JobID, SessionID and ReasonNotDone
     */
    public JobEquipNotDone(JobTransactionsBean trans, Integer eqID) {
        super(METHOD_NAME, SOAP_BASE, 0, "");

        addProperty("JobID", trans.getJobID());
        addProperty("EquipItemID", eqID);
        addProperty("SessionID", trans.getSessionID());
        addProperty("ReasonNotDone", trans.getReasonNotDone());

    }

    /**
     * The array follows the constructor's parameters. Any unclean server status comes back as the
     * string "false" and is not thrown.
     */
    public static String sendJobEquipTransaction(JobTransactionsBean bean, Integer eqID) throws MiderelRemoteDataException {
        MiderelWebResponse wr = sendRemoteData(SERVICE_NAME, new Object[]{bean,eqID}, JOB_EQUIP_RESULT);
        if (wr.serverStatus.isServerClean()) {
            return wr.getStringProperty(JOB_EQUIP_RESULT);
        }

        return "false";
    }

}
