/*
 * Sends a job-add-equipment transaction to the web service and records the server's answer
 * locally. process() loads the job equipment row and, if it has a sales part, works out which part
 * ID and stock line to send. It then resolves the server equipment ID and calls addEquip(). After
 * an accepted reply, it deletes the queued row, stores the returned equipment item ID and, for a
 * part new to the server, stores the returned part ID, all in one database transaction. A rejected
 * reply or a failed database write throws.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.content.res.Resources;
import android.util.Log;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.synchronization.jobs.TransactionResult;
import uk.co.cytarix.android.tablebeans.equipment.EquipLookup;
import uk.co.cytarix.android.tablebeans.jobs.FurtherMiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.FurtherPartsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartLookup;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SxSerialNosTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * SOAP connector class which will be used to connect to the MiderelWebService
 * which will process {@value #JOB_ADD_EQUIP_RESULT} transaction requests
 */
public class JobAddEquip extends MiderelWebMethod {
    private static final String TAG = JobAddEquip.class.getSimpleName();
    public static final String SERVICE_NAME = JobAddEquip.class.getName();
    private static final String METHOD_NAME = "JobAddEquip";
    private static final String SOAP_ACTION = "http://www.pda-services.example/MiderelPDA/MiderelWebService/" + METHOD_NAME;
    private static final Resources RES = ApplicationContext.getContext().getResources();

    public static final String JOB_ADD_EQUIP_RESULT = METHOD_NAME + "Result";
    public static final String FAILURE_MESSAGE = "FailureMessage";

    /**
     * Sends EquipItemID as -1 and PartID as 0 when there is no sales part. StockHeaderID and
     * StockState are also 0 when there is no stock line.
     */
    public JobAddEquip(int job, int equip, Integer salesPartId, StockLinesTableBean stockLine) {
        super(METHOD_NAME, SOAP_ACTION);
        addProperty("JobID", job);
        addProperty("EquipID", equip);
        addProperty(FAILURE_MESSAGE, "");
        addProperty(JOB_ADD_EQUIP_RESULT, true);
        addProperty("EquipItemID", -1);
        addProperty("PartID", ObjectUtils.defaultIfNull(salesPartId, NumberUtils.INTEGER_ZERO));
        addProperty("StockHeaderID", stockLine == null ? NumberUtils.INTEGER_ZERO : stockLine.getStockHeaderID());
        addProperty("StockState", stockLine == null ? NumberUtils.INTEGER_ZERO.intValue() :
                stockLine.getStockState().getId());
    }

    /**
     * Reads back the result, the new equipment item ID, the part ID and the failure message. The
     * array follows the constructor's parameter order.
     */
    private static MiderelWebResponse addEquip(Integer jobID, Integer equipID, Integer salesPartID,
                                               StockLinesTableBean stockLine) throws MiderelRemoteDataException {
        MiderelWebResponse wr = getRemoteProperties(SERVICE_NAME,
                new Object[]{jobID, equipID, salesPartID, stockLine},
                JOB_ADD_EQUIP_RESULT, "EquipItemID", "PartID", FAILURE_MESSAGE);
        return wr;
    }

    private static String[] TABLES = new String[]{
            FurtherMiscTableBean.TABLE,
            FurtherPartsTableBean.TABLE,
            InspectionsTableBean.TABLE,
            JobTransactionsBean.TABLE,
            MiscTableBean.TABLE,
            SxSerialNosTableBean.TABLE,
            SerialNosTableBean.TABLE,
    };

    /**
     * The job equipment row for the bean must exist, because getSalePartID() is called on it
     * without a null check. Returns the caller's result object, or a new one, unchanged. A
     * response that is not clean leaves the queued row in place.
     */
    public static TransactionResult process(JobTransactionsBean bean, TransactionResult in, DBManager db) throws MiderelRemoteDataException {
        TransactionResult result = ObjectUtils.defaultIfNull(in, new TransactionResult());
        Integer jobId = bean.getJobID();
        JobEquipTableBean jobEquip = JobEquipTableBean.getInstance(bean.getJobEquipId());
        Integer salesPartID = jobEquip.getSalePartID();
        StockLinesTableBean stockLine = null;
        // A null sales part skips part handling, so no part update is queued later. For example, a
        // local sales part 12 with no server part ID is sent as -12. If 12 maps to server part
        // 340, then 340 is sent.
        if (salesPartID != null) {
            JobPartTableBean jobPart = JobPartTableBean.getInstance(salesPartID);
            stockLine = jobPart.getStockLine();
            Integer partID = JobPartLookup.getPartId(db.getDB(), salesPartID);
            // a part not yet known to the server is sent as a negative local ID
            salesPartID = NumberUtils.INTEGER_ZERO.equals(partID) ?
                    Integer.valueOf(salesPartID * -1) : partID;
        }
        // The bean's local equipment ID is resolved to the ID the server knows before the call.
        Integer equipID = EquipLookup.getEquipId(db.getDB(), bean.getEquipId());

        MiderelWebResponse response = addEquip(jobId, equipID, salesPartID, stockLine);

        if (response.serverStatus.isServerClean()) {
            // BooleanUtils.toBoolean(String) is false for null or unrecognised text, so such
            // replies throw as rejections.
            final Boolean success = BooleanUtils.toBoolean(response.getStringProperty(JOB_ADD_EQUIP_RESULT));
            if (!success) {
                throw new MiderelTransactionException(bean.toString(), response.serverStatus);
            }
            final int equipItemID = response.getIntProperty("EquipItemID");
            Log.d(TAG, "EquipItemID " + equipItemID);

            // on success then store the equipment item ID
            // returned from the webservice

            final CompositeDBTransaction compositeTransaction = new CompositeDBTransaction();
            // The delete and the updates below are committed or rolled back together.
            compositeTransaction.setRequiresTransaction(true);

            // FIRST DELETE THE SERVER TRANSACTION RECORD
            final long delete_priority = DBTransaction.SINGLE_UPDATE;

            // Uses the single-update priority for removing this transaction's row from the job
            // transactions table, matched by transaction ID.
            final DeleteTransaction deleteTransaction =
                    new DeleteTransaction(JobTransactionsBean.TABLE, WHERE.TransactionId.clause,
                            LangUtils.getAsStringArray(bean.getTransactionID()), delete_priority);
            compositeTransaction.addElement(deleteTransaction);

            // THEN UPDATE THE JOBEQUIPTABLEBEAN
            final String[] args = LangUtils.getAsStringArray(equipItemID, bean.getJobEquipId());

            // Writes the server's equipment item ID against the job equipment row identified by
            // the bean's job equipment ID.
            compositeTransaction.addElement(new
                    UpdateTransaction(RES.getString(R.string.updateNewEquipItemID), args, null));

            // THEN UPDATE THE JOBPARTTABLEBEAN
            if (salesPartID != null && salesPartID < 0) {
                final int partId_new = response.getIntProperty("PartID");
                final String[] args_p = LangUtils.getAsStringArray(partId_new, jobEquip.getSalePartID());
                compositeTransaction.addElement(new
                        UpdateTransaction(RES.getString(R.string.updateNewPartID), args_p, null));
            }
            // Unlike the remote failure above, a failed local write throws an unchecked runtime
            // exception.
            if (!db.executeTransaction(compositeTransaction)) {
                throw new MiderelRuntimeException("Unable to handle Adding Equipment to job");
            }
        }
        return result;
    }
}
