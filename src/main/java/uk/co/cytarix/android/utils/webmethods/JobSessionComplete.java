/*
 * Sends a finished job session to the remote JobSessionComplete web method and then brings the
 * local database in line with what was sent. process asks DataTableResolver for one serialised
 * data table per kind of record; the resolver loads the job, job info and session rows once in its
 * constructor, and each getter chooses multi-equipment or single-equipment SQL from
 * job.isJobMultiEquip(). Attachment files flagged for upload are streamed in Base64 chunks before
 * the completion call. Only when the server status is clean and the result is not "false" does
 * JobCompleteHandler mark sent rows unchanged, renumber meters from the NewMeters table the server
 * returns, and delete completed local rows, attachment files and the processed transaction.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.attachments.SessionAttachmentBean;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.synchronization.jobs.TransactionResult;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SxSerialNosTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.data.DataTable2;
import uk.co.cytarix.android.utils.data.SyncDataTable;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Web method whose request carries one named string property per data table of a completed
 * session, plus the NewMeters property whose value comes back in the response.
 */
public class JobSessionComplete extends MiderelWebMethod {

    /**
     * Log tag shared by every log call in this class, including those in the nested classes.
     */
    private static final String TAG = JobSessionComplete.class.getSimpleName();

    /**
     * Fully qualified class name, passed to getRemoteData in sendJobCompleteTransaction.
     */
    public static final String SERVICE_NAME = JobSessionComplete.class.getName();
    /**
     * The SOAP action and method name are handed to the superclass constructor by each instance.
     */
    private static String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/JobSessionComplete";
    private static String METHOD_NAME = "JobSessionComplete";
    /**
     * Key under which the response's result string is read in process.
     */
    public static final String JOB_SESSION_COMPLETE_RESULT = "JobSessionCompleteResult";
    private static final String JOB = "Job";
    private static final String SESSION = "Session";
    private static final String INSPECTION = "Inspection";
    private static final String FURTHER_PARTS = "FurtherParts";
    private static final String FURTHER_MISC = "FurtherMisc";
    /**
     * Used three times: added as a property with no value in the constructor, passed as the last
     * argument to getRemoteData, and read back from the response as a data table in
     * processResults.
     */
    public static final String NEW_METERS = "NewMeters";
    public static final String JOB_PARTS_EQUIP = "JobPartsEquip";
    public static final String JOB_ATTACHMENTS = "Attachments";

    /**
     * Resources are fetched from the application context once, when the class is initialised.
     * Every SQL statement and WHERE clause run here, apart from the job-part delete at the end of
     * processResults, is a string resource looked up through this field, so the SQL text is not in
     * this file.
     */
    private static final Resources RES = ApplicationContext.getContext().getResources();


    /**
     * Each argument is a serialised data table, or an empty string when the resolver has nothing
     * to send for that kind of record. Property names come partly from local constants and partly
     * from SyncDataTable names, and are added in a fixed order.
     */
    public JobSessionComplete(String job, String session,
                              String parts, String serialNos, String sxSerialNos, String misc, String inspection,
                              String furtherParts, String furtherMisc, String inspectionDetails,
                              String equipAttributes, String meters, String jobEquip, String jobEquipParts, String attachments) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        addProperty(JOB, job);
        addProperty(SESSION, session);
        addProperty(SyncDataTable.PARTS.name, parts);
        addProperty(SyncDataTable.SERIAL_NOS.name, serialNos);
        addProperty("SXSerialNos", sxSerialNos);
        addProperty(SyncDataTable.MISC.name, misc);
        addProperty(INSPECTION, inspection);
        addProperty(FURTHER_PARTS, furtherParts);
        addProperty(FURTHER_MISC, furtherMisc);
        addProperty(SyncDataTable.INSPECTION_DETAILS.name, inspectionDetails);
        addProperty("EquipAttributes", equipAttributes);
        addProperty("Meters", meters);
        addProperty(SyncDataTable.JOB_EQUIP.name, jobEquip);
        // NewMeters is the only property added without a value; the same name is later read from
        // the response as a data table of meter ID mappings.
        addProperty(NEW_METERS);
        addProperty(JOB_PARTS_EQUIP, jobEquipParts);
        addProperty(JOB_ATTACHMENTS, attachments);
    }

    /**
     * Packs the fifteen tables into an Object array that keeps the same order as the constructor's
     * parameters, and hands it to getRemoteData together with the service name, the result key and
     * the NewMeters name.
     */
    public static MiderelWebResponse sendJobCompleteTransaction(String job, String session,
                                                                String parts, String serialNos, String sxSerialNos, String misc,
                                                                String inspection, String furtherParts, String furtherMisc, String inspectionDetails,
                                                                String equipAttributes, String meters, String jobEquip, String jobEquipParts,
                                                                String attachments) throws MiderelRemoteDataException {
        Object[] args = new Object[]{job, session, parts, serialNos, sxSerialNos, misc, inspection,
                furtherParts, furtherMisc, inspectionDetails, equipAttributes, meters, jobEquip, jobEquipParts, attachments};
        return getRemoteData(SERVICE_NAME, JOB_SESSION_COMPLETE_RESULT, args, NEW_METERS);
    }

    /**
     * Builds every table for the transaction's job and session, uploads attachments, sends the
     * completion, and on a clean, accepted reply applies the local cleanup. Any exception thrown
     * along the way leaves the local database untouched by this method.
     */
    public static TransactionResult process(JobTransactionsBean tx, TransactionResult result, DBManager db) throws MiderelRemoteDataException {
        // The result returned is the one passed in, or a new TransactionResult when null is given;
        // the fallback object is constructed on every call because its argument is evaluated
        // before defaultIfNull runs.
        TransactionResult myResult = ObjectUtils.defaultIfNull(result, new TransactionResult());
        // The resolver's constructor queries the job, job info and session rows straight away, so
        // every getter below works from that snapshot.
        DataTableResolver resolver = new DataTableResolver(tx.getJobID(), tx.getSessionID(), db);
        String job = resolver.getCompleteJobsDT(tx);
        String session = resolver.getCompleteSessionDT();
        String jobEquip = resolver.getCompleteJobEquipDT();
        String jobAssignedParts = resolver.getCompleteAssignedPartsDT();
        String parts = resolver.getCompletePartsDT();
        String serialNos = resolver.getCompleteSerialNosDT();
        String sxSerialNos = resolver.getCompleteSxSerialNosDT();
        String misc = resolver.getCompleteMiscDT();
        String furtherParts = resolver.getCompleteFurtherPartsDT();
        String furtherMisc = resolver.getCompleteFurtherMiscDT();
        String inspection = resolver.getCompleteInspectionsDT();
        String inspectionDetails = resolver.getCompleteInspectionDetailsDT();
        String meters = resolver.getCompleteMetersDT();
        String equipAttributes = resolver.getCompleteEquipAttributesDT();

        // Uploads run only when the attachments table string is non-empty. uploadAttachment throws
        // on any failed chunk or unreadable file, and that exception leaves process before the
        // completion call is made, so nothing is sent and nothing is cleaned up.
        String attachments = resolver.getCompleteAttachmentsDT();
        if (StringUtils.isNotEmpty(attachments)) {
            List<SessionAttachmentBean> attachmentBeans = SessionAttachmentBean.getSessionAttachments(tx.getJobID(), tx.getSessionID());
            // Upload any attachments
            for (SessionAttachmentBean att : attachmentBeans) {
                uploadAttachment(att, db);
            }
        }
        // The assigned-parts table goes into the jobEquipParts parameter, which the constructor
        // sends under the JobPartsEquip name.
        MiderelWebResponse wsResult = sendJobCompleteTransaction(job, session, parts, serialNos, sxSerialNos, misc,
                inspection, furtherParts, furtherMisc, inspectionDetails,
                equipAttributes, meters, jobEquip, jobAssignedParts, attachments);
        // When the server status is not clean the method returns without touching the local
        // database, so the transaction row stays in place.
        if (wsResult.serverStatus.isServerClean()) {
            // defaultString turns a missing result into an empty string, so the equals check
            // cannot fail on null. Only the exact text "false" throws a
            // MiderelTransactionException carrying the transaction and server status; an empty or
            // any other value continues to the cleanup.
            String webResult = StringUtils.defaultString(wsResult.getStringProperty(JOB_SESSION_COMPLETE_RESULT));
            if (webResult.equals("false")) {
                throw new MiderelTransactionException(tx.toString(), wsResult.serverStatus);
            } else {
                if(StringUtils.isNotEmpty(webResult)) {
                    Log.d(TAG, "Job Complete WS returned the following :" + wsResult);
                }
            }
            // The handler receives the response so it can read NewMeters. It is also given the
            // same inspection and parts strings that were sent, so the rows deleted or marked
            // unchanged match what the server received.
            JobCompleteHandler handler = new JobCompleteHandler(wsResult, db);
            handler.processResults(tx, inspection, parts);
        }
        return myResult;
    }

    /**
     * Applies the local database changes after the server has accepted a completion. jobId,
     * sessionId, job and jobInfo stay unset until prepare runs at the start of processResults.
     */
    private static class JobCompleteHandler {

        private DBManager db;
        private MiderelWebResponse response;
        private Integer jobId;
        private Integer sessionId;
        private JobTableBean job;
        private JobInfoTableBean jobInfo;

        public JobCompleteHandler(MiderelWebResponse response, DBManager db) {
            this.response = response;
            this.db = db;
        }

        /**
         * Loads the job row and then its job info row by JobID, closing each cursor in a finally
         * block. jobInfo is attached to the job only when a job info row exists.
         */
        private void prepare(Integer jobId, Integer sessionId) {
            Cursor c = null;
            this.jobId = jobId;
            this.sessionId = sessionId;
            try {
                c = db.getItem("Jobs", "JobID", JobTableBean.COLUMNS, Integer.toString(jobId));
                if (c.moveToFirst()) {
                    job = AbstractDatabaseBean.getBean(JobTableBean.class, c);
                }
            } finally {
                LangUtils.closeQuietly(c);
            }
            try {
                c = db.getItem(DBTable.JOB_INFO.tableName, "JobID", JobInfoTableBean.COLUMNS, Integer.toString(jobId));
                if (c.moveToFirst()) {
                    jobInfo = AbstractDatabaseBean.getBean(JobInfoTableBean.class, c);
                    job.jobInfo = jobInfo;
                }
            } finally {
                LangUtils.closeQuietly(c);
            }
        }

        @SuppressWarnings("null")
        void processResults(JobTransactionsBean tx, String inspectionDT, String senPartsDT) throws MiderelRemoteDataException {
            prepare(tx.getJobID(), tx.getSessionID());
            String sql;
            String[] args;
            // Shared values that set RecordState to the UNCHANGED code. They are reused for the
            // serial number update and for every inspection row kept below.
            ContentValues unchanged = new ContentValues();
            unchanged.put("RecordState", RecordState.UNCHANGED.getCode());
            // Only multi-equipment jobs run this first statement; single-equipment jobs skip
            // straight to the part statements.
            if (job.isJobMultiEquip()) {
                sql = RES.getString(R.string.updateEquipMultiOnCompletedSessions);
                args = LangUtils.getAsStringArray(jobId, sessionId);
                db.execSQL(sql, args);
            }
            // These four statements all bind (jobId, sessionId). The delete of completed local
            // session parts runs last of the four, after the session, equipment and local part
            // updates.
            sql = RES.getString(R.string.updateCompletedSessionParts);
            db.execSQL(sql, LangUtils.getAsStringArray(jobId, sessionId));
            sql = RES.getString(R.string.updateCompletedEquipParts);
            db.execSQL(sql, LangUtils.getAsStringArray(jobId, sessionId));
            sql = RES.getString(R.string.updateCompletedLocalParts);
            db.execSQL(sql, LangUtils.getAsStringArray(jobId, sessionId));
            sql = RES.getString(R.string.deleteCompletedLocalSessionParts);
            db.execSQL(sql, LangUtils.getAsStringArray(jobId, sessionId));
            // The multi-equipment misc statement binds the pair twice, so for job 12 and session 3
            // its arguments are {"12","3","12","3"}; the single variant gets {"12","3"}. This
            // mirrors the argument shapes that getCompleteMiscDT uses when building the table.
            if (job.isJobMultiEquip()) {
                sql = RES.getString(R.string.updateCompletedMiscMulti);
                args = LangUtils.getAsStringArray(jobId, sessionId, jobId, sessionId);
            } else {
                sql = RES.getString(R.string.updateCompletedMisc);
                args = LangUtils.getAsStringArray(jobId, sessionId);
            }
            db.execSQL(sql, args);
            // Completed meters are updated before any renumbering, so that statement still sees
            // the meter IDs the device has been using.
            sql = RES.getString(R.string.updateCompletedJobEquipMeters);
            db.execSQL(sql, LangUtils.getAsStringArray(jobId, sessionId));
            // Each NewMeters row maps a local MeterID to the server's NewMeterID. For example, a
            // row with MeterID 7 and NewMeterID 1051 rewrites every JobEquipMeters row whose
            // MeterID is 7 to 1051. A missing response table skips this step.
            DataTable newMeters = response.getDataTable(NEW_METERS);
            if (newMeters != null) {
                int oldId;
                int newId;
                try {
                    for (int i = 0; i < newMeters.getNumberOfRows(); i++) {
                        // An empty ID makes Validate.notEmpty throw IllegalArgumentException, and
                        // non-numeric text makes Integer.valueOf throw NumberFormatException,
                        // which is a subclass of it. Both are rethrown as
                        // MiderelTransactionException, and rows updated before the failing row
                        // keep their new IDs.
                        oldId = Integer.valueOf(Validate.notEmpty(newMeters.getItem(i, "MeterID")));
                        newId = Integer.valueOf(Validate.notEmpty(newMeters.getItem(i, "NewMeterID")));
                        ContentValues meterValues = new ContentValues();
                        meterValues.put("MeterID", newId);
                        db.update(JobEquipMetersTableBean.TABLE, meterValues, "MeterID =  ? ",
                                LangUtils.getAsStringArray(oldId));

                    }
                } catch (IllegalArgumentException iae) {
                    throw new MiderelTransactionException("New Meters - Mandatory value missing - " + iae.getMessage());
                }
            }
            // One WHERE clause and one argument pair serve both the serial number update and the
            // job equip part delete.
            String where = RES.getString(R.string.equipWhereDone);
            args = LangUtils.getAsStringArray(jobId, sessionId);
            db.update(SerialNosTableBean.TABLE, unchanged, where, args);
            db.deleteItems(JobEquipPartTableBean.TABLE, where, args);
            // Removes the processed transaction row by its TransactionID.
            db.deleteItem(JobTransactionsBean.TABLE, "TransactionID", tx.getTransactionID().intValue());
            // The inspection table sent to the server is parsed again to drive the cleanup. An
            // empty string or a table with no rows skips this block completely.
            if (StringUtils.isNotEmpty(inspectionDT)) {
                DataTable inspectionTable = new DataTable(inspectionDT);
                if (inspectionTable.getNumberOfRows() > 0) {
                    List<InspectionsTableBean> inspections = inspectionTable.loadBeans(InspectionsTableBean.class);
                    // All inspection changes are gathered into one composite transaction that is
                    // flagged to require a database transaction, and they are executed together by
                    // executeTransaction after the loop.
                    CompositeDBTransaction tx2 = new CompositeDBTransaction();
                    tx2.setRequiresTransaction(true);
                    String table = InspectionsTableBean.TABLE;
                    String where2 = WHERE.InspectId.clause;
                    for (InspectionsTableBean insp : inspections) {
                        Integer inspectId = insp.getInspectID();
                        // Inspections with a negative InspectID are deleted. Zero and positive IDs
                        // are marked unchanged and then run through the completed-inspection and
                        // completed-details statements. For example, InspectID -2 gives one
                        // delete, while 15 gives three updates.
                        if (inspectId < 0) {
                            tx2.addElement(new DeleteTransaction(table, where2, LangUtils.getAsStringArray(inspectId), DBTransaction.SINGLE_UPDATE));
                        } else {
                            tx2.addElement(new UpdateTransaction(table, unchanged, where2, LangUtils.getAsStringArray(inspectId), DBTransaction.SINGLE_UPDATE));
                            // These updates take raw SQL from resources with the inspection ID as
                            // their only argument, rather than a table name and content values.
                            UpdateTransaction completedInsps = new UpdateTransaction(RES.getString(R.string.updateCompletedInspection), LangUtils.getAsStringArray(inspectId), null);
                            tx2.addElement(completedInsps);
                            UpdateTransaction completedDets = new UpdateTransaction(RES.getString(R.string.updateCompletedInspectionDetails), LangUtils.getAsStringArray(inspectId), null);
                            tx2.addElement(completedDets);
                        }
                    }
                    db.executeTransaction(tx2);
                }
            }

            // Attachment files for the job and session are removed from the vault. An IOException
            // is only logged, so the attachment rows below are still deleted even when files
            // remain on disk.
            try {
                FileVault.JOB_ATTACHMENT.removeAll(tx.getJobID(), tx.getSessionID());
            } catch (IOException ioe) {
                Log.w(TAG, "Unable to delete job attachment files :", ioe);
            }
            sql = RES.getString(R.string.deleteCompletedJobAttachments);
            args = LangUtils.getAsStringArray(jobId, sessionId);
            db.execSQL(sql, args);

            //Delete all job parts when uploaded successfully
            List<String> partIdsList = new ArrayList<>();
            // Job parts are cleaned up only when a parts table was sent; an empty string skips the
            // whole block.
            if (!TextUtils.isEmpty(senPartsDT)) {
                DataTable ds = new DataTable(senPartsDT);
                int rowCount = ds.getNumberOfRows();
                //Get a list of job parts from uploaded parts
                for (int iRow = 0; iRow < rowCount; iRow++) {
                    String partid = ds.getItem(iRow, "PartID");
                    // Hyphens are stripped from each PartID, so a sent value of "-12" is matched
                    // as "12".
                    partid = partid.replace("-", "");
                    partIdsList.add(partid);
                }
                String[] splitPartIdsArray = partIdsList.toArray(new String[partIdsList.size()]);
                List<String> mArgs = new ArrayList<>();
                mArgs.add(String.valueOf(jobId));
                mArgs.addAll(Arrays.asList(splitPartIdsArray));
                // The argument array is the job ID followed by the part IDs in table order; for
                // job 40 and sent parts "-12" and "7" it is {"40","12","7"}. The statement below
                // is built only when at least one ID was collected, with one ? per ID in the IN
                // list. It deletes only job parts whose PartID also appears as a LookupID in
                // JobPartLookup with a null PartID.
                String[] fooArgs = mArgs.toArray(new String[0]);

                // build the sql using the original list size as the "IN" clause placeholder
                if (partIdsList.size() > 0) {
                    // create sql
                    sql = "DELETE FROM JobParts WHERE JobID = ? AND PartID IN ("
                            + TextUtils.join(",",
                            Collections.nCopies(partIdsList.size(), "?"))+")"
                            +"AND EXISTS(select * from JobPartLookup " +
                            "                   where JobPartLookup.LookupID = JobParts.PartID" +
                            "                   AND JobPartLookup.PartID is null)";
                    // fire delete
                    db.execSQL(sql, fooArgs);
                    Log.d("SessionComplete", "Job parts cleaned up");
                }
            }
        }
    }

    /**
     * Produces the serialised tables for one job session. The constructor loads job, jobInfo and
     * session once; every getter then reads job.isJobMultiEquip() and binds jobId and sessionId,
     * except the job table, which also binds the transaction ID, and the SX serial table, which
     * binds only the job ID.
     */
    private static class DataTableResolver {

        private Integer jobId;
        private Integer sessionId;
        private DBManager db = null;
        private JobTableBean job = null;
        private JobInfoTableBean jobInfo = null;
        private SessionsTableBean session = null;

        public DataTableResolver(Integer jobId, Integer sessionId, DBManager db) {
            this.jobId = jobId;
            this.sessionId = sessionId;
            this.db = db;
            prepare();
        }

        /**
         * Loads the job by JobID, its job info by JobID, and the session by JobID and SessionID,
         * closing each cursor in a finally block. A field stays null when its row is not found.
         */
        private void prepare() {
            Cursor c = null;
            try {
                c = db.getItem(DBTable.JOBS.tableName, "JobID", JobTableBean.COLUMNS, Integer.toString(jobId));
                if (c.moveToFirst()) {
                    job = AbstractDatabaseBean.getBean(JobTableBean.class, c);
                }
            } finally {
                LangUtils.closeQuietly(c);
            }
            try {
                c = db.getItem(DBTable.JOB_INFO.tableName, "JobID", JobInfoTableBean.COLUMNS, Integer.toString(jobId));
                if (c.moveToFirst()) {
                    jobInfo = AbstractDatabaseBean.getBean(JobInfoTableBean.class, c);
                    job.jobInfo = jobInfo;
                }
            } finally {
                LangUtils.closeQuietly(c);
            }
            String whereClause = WHERE.and(WHERE.JobId, WHERE.SessionId);
            try {
                c = db.getItems(DBTable.SESSIONS.tableName, SessionsTableBean.COLUMNS,
                        whereClause, LangUtils.getAsStringArray(jobId, sessionId), null, null, null, null);
                if (c.moveToFirst()) {
                    session = AbstractDatabaseBean.getBean(SessionsTableBean.class, c);
                }
            } finally {
                LangUtils.closeQuietly(c);
            }
        }

        /**
         * The columns added only for single-equipment jobs (fault, cause, action, service type,
         * equipment and job type) appear instead in the per-item table from getCompleteJobEquipDT
         * when the job is multi-equipment.
         */
        String getCompleteJobsDT(JobTransactionsBean tx) {
            Log.d(TAG, "Creating Jobs DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("JobID", WSType.I32);
            columnsAndTypes.put("CustomerTaxCodeID", WSType.I32);
            columnsAndTypes.put("Reference", WSType.STR);
            columnsAndTypes.put("Directions", WSType.STR);
            columnsAndTypes.put("JobFinished", WSType.MIDEREL_BOOLEAN);

            if (!job.isJobMultiEquip()) {
                columnsAndTypes.put("JobFaultID", WSType.I32);
                columnsAndTypes.put("JobCauseID", WSType.I32);
                columnsAndTypes.put("JobActionID", WSType.I32);
                columnsAndTypes.put("SvcTypeID", WSType.I32);
                columnsAndTypes.put("EquipID", WSType.I32);
                columnsAndTypes.put("JobTypeID", WSType.I32);
                columnsAndTypes.put("JobTypeIDOld", WSType.I32);
            }
            String sql = RES.getString(R.string.getCompletedJobInfo);
            // The bound arguments are the transaction ID first and then the job ID.
            String[] parameters = LangUtils.getAsStringArray(tx.getTransactionID(), jobId);
            return getDataTable(sql, parameters, columnsAndTypes);
        }

        /**
         * Should only send one row
         */
        String getCompleteSessionDT() {
            Log.d(TAG, "Creating Sessions DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("SessionID", WSType.I32);
            columnsAndTypes.put("VisitDate", WSType.DATETIME);
            columnsAndTypes.put("TimeOn1", WSType.DATETIME);
            columnsAndTypes.put("TimeOff1", WSType.DATETIME);
            columnsAndTypes.put("TimeOn2", WSType.DATETIME);
            columnsAndTypes.put("TimeOff2", WSType.DATETIME);
            columnsAndTypes.put("TravelTime1Actual", WSType.DATETIME);
            columnsAndTypes.put("TravelTime2Actual", WSType.DATETIME);
            columnsAndTypes.put("MileageActual", WSType.I32);
            columnsAndTypes.put("CustomerNotPresent", WSType.MIDEREL_BOOLEAN);
            columnsAndTypes.put("CustomerSignatureName", WSType.STR);
            columnsAndTypes.put("CustomerSignature", WSType.BYTEARRAY);
            columnsAndTypes.put("EngineerSignature", WSType.BYTEARRAY);
            columnsAndTypes.put("FollowUpVisit", WSType.MIDEREL_BOOLEAN);
            columnsAndTypes.put("PaymentCollected", WSType.DECIMAL);
            columnsAndTypes.put("PaymentMethod", WSType.I16);
            columnsAndTypes.put("TravelTime", WSType.DATETIME);
            columnsAndTypes.put("Mileage", WSType.I32);
            columnsAndTypes.put("WorkReport", WSType.STR);
            if (!job.isJobMultiEquip()) {
                columnsAndTypes.put("FurtherWorkRequired", WSType.MIDEREL_BOOLEAN);
                columnsAndTypes.put("FurtherWorkDescription", WSType.STR);
            }
            columnsAndTypes.put("Status", WSType.I16);
            // This table is built by hand rather than from a cursor, because the Status value
            // comes from the session loaded in prepare and not from the session info row.
            DataTable2 dt = new DataTable2();
            dt.setColumnHeaders(columnsAndTypes);
            String whereClause = WHERE.and(WHERE.JobId, WHERE.SessionId);
            Cursor c = null;
            //Get Data
            SessionInfoTableBean infoBean = new SessionInfoTableBean();
            try {
                c = db.getItems(SessionInfoTableBean.TABLE, SessionInfoTableBean.COLUMNS,
                        whereClause, LangUtils.getAsStringArray(jobId, sessionId), null, null, null, null);
                if (c.moveToFirst()) {
                    infoBean = AbstractDatabaseBean.getBean(SessionInfoTableBean.class, c);
                }
            } finally {
                LangUtils.closeQuietly(c);
            }
            ContentValues cv = infoBean.getContentValues();
            // The session's status code overwrites any Status value taken from the info bean.
            cv.put("Status", session.getStatus().getCode());
            dt.addRow(cv);
            return dt.getSerialisedTable();
        }

        /**
         * Single-equipment jobs send an empty string here; their equipment columns travel in the
         * job table instead.
         */
        String getCompleteJobEquipDT() {
            Log.d(TAG, "Creating Job Equip DT for complete transaction");
            if (!job.isJobMultiEquip()) {
                return "";
            } else {
                Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
                columnsAndTypes.put("EquipItemID", WSType.I32);
                columnsAndTypes.put("JobFaultID", WSType.I32);
                columnsAndTypes.put("JobCauseID", WSType.I32);
                columnsAndTypes.put("JobActionID", WSType.I32);
                columnsAndTypes.put("SvcTypeID", WSType.I32);
                columnsAndTypes.put("EquipID", WSType.I32);
                columnsAndTypes.put("FurtherWorkRequired", WSType.MIDEREL_BOOLEAN);
                columnsAndTypes.put("FurtherWorkDescription", WSType.STR);
                columnsAndTypes.put("EquipRetired", WSType.MIDEREL_BOOLEAN);
                columnsAndTypes.put("SalePartID", WSType.I32);
                columnsAndTypes.put("ReplacementPartID", WSType.I32);
                columnsAndTypes.put("ReplacementEquipID", WSType.I32);
                columnsAndTypes.put("Notes", WSType.STR);
                columnsAndTypes.put("Status", WSType.I16);
                columnsAndTypes.put("ReasonNotDone", WSType.STR);
                String sql = RES.getString(R.string.getCompletedJobEquip);
                return getDataTable(sql, LangUtils.getAsStringArray(jobId, sessionId), columnsAndTypes);
            }
        }

        /**
         * Assigned parts are sent only for multi-equipment jobs, and an empty string is returned
         * otherwise.
         */
        String getCompleteAssignedPartsDT() {
            Log.d(TAG, "Creating Job Assigned Parts DT for complete transaction");
            if (!job.isJobMultiEquip()) {
                return "";
            } else {
                Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
                columnsAndTypes.put("EquipItemID", WSType.I32);
                columnsAndTypes.put("PartID", WSType.I32);
                columnsAndTypes.put("Qty", WSType.I32);
                columnsAndTypes.put("RecordState", WSType.I16);
                columnsAndTypes.put("StoreID", WSType.I32);
                String sql = RES.getString(R.string.getCompleteAssignedParts);
                String[] args = LangUtils.getAsStringArray(jobId, sessionId);
                return getDataTable(sql, args, columnsAndTypes);
            }
        }

        String getCompletePartsDT() {
            Log.d(TAG, "Creating Parts DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("PartID", WSType.I32);
            columnsAndTypes.put("SessionID", WSType.I32);
            columnsAndTypes.put("StockHeaderID", WSType.I32);
            columnsAndTypes.put("StockState", WSType.I16);
            columnsAndTypes.put("Qty", WSType.I32);
            columnsAndTypes.put("SX", WSType.MIDEREL_BOOLEAN);
            columnsAndTypes.put("EngineerPurchase", WSType.MIDEREL_BOOLEAN);
            columnsAndTypes.put("UnitCost", WSType.DECIMAL);
            columnsAndTypes.put("RecordState", WSType.I16);
            columnsAndTypes.put("PriceUsed", WSType.DECIMAL);
            columnsAndTypes.put("DiscUsed", WSType.DECIMAL);
            columnsAndTypes.put("FixedPrice", WSType.MIDEREL_BOOLEAN);
            columnsAndTypes.put("StoreID", WSType.I32);
            columnsAndTypes.put("Notes", WSType.STR);
            String sql = RES.getString(R.string.getCompletedParts);
            String[] args = LangUtils.getAsStringArray(jobId, sessionId);
            return getDataTable(sql, args, columnsAndTypes);
        }

        /**
         * The column set is the same for both job kinds; only the SQL resource changes.
         */
        String getCompleteSerialNosDT() {
            Log.d(TAG, "Creating Serial Nos DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("PartID", WSType.I32);
            columnsAndTypes.put("SerialNo", WSType.STR);
            columnsAndTypes.put("EquipItemID", WSType.I32);

            String sql;
            if (job.isJobMultiEquip()) {
                sql = RES.getString(R.string.getCompletedSerialNosMulti);
            } else {
                sql = RES.getString(R.string.getCompletedSerialNos);
            }
            return getDataTable(sql, LangUtils.getAsStringArray(jobId, sessionId), columnsAndTypes);
        }

        /**
         * Unlike the other getters, this one queries the SX serial numbers table directly and
         * filters by JobID alone, so every row for the job is sent whatever the session.
         */
        String getCompleteSxSerialNosDT() {
            Log.d(TAG, "Creating SX SerialNos DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("PartID", WSType.I32);
            columnsAndTypes.put("SerialNo", WSType.STR);
            // The requested columns come from the Hashtable key set, so their order follows the
            // Hashtable's iteration order rather than the order the keys were added.
            String[] columns = columnsAndTypes.keySet().toArray(new String[columnsAndTypes.size()]);
            Cursor c = null;
            try {
                c = db.getItems(SxSerialNosTableBean.TABLE, columns, WHERE.JobId.clause,
                        LangUtils.getAsStringArray(jobId), null, null, null, null);
                return DataTable.createDataTable(columnsAndTypes, c);
            } finally {
                LangUtils.closeQuietly(c);
            }
        }

        String getCompleteMiscDT() {
            Log.d(TAG, "Creating Misc DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            String sql;
            String[] args;
            columnsAndTypes.put("MiscID", WSType.I32);
            columnsAndTypes.put("Description", WSType.STR);
            columnsAndTypes.put("EngineerPurchase", WSType.MIDEREL_BOOLEAN);
            columnsAndTypes.put("Cost", WSType.DECIMAL);
            columnsAndTypes.put("RecordState", WSType.I16);
            columnsAndTypes.put("EquipItemID", WSType.I32);
            columnsAndTypes.put("MiscTypeID", WSType.I32);

            // As in processResults, the multi-equipment statement binds the job and session pair
            // twice.
            if (job.isJobMultiEquip()) {
                sql = RES.getString(R.string.getCompletedMiscMulti);
                args = LangUtils.getAsStringArray(jobId, sessionId, jobId, sessionId);
            } else {
                sql = RES.getString(R.string.getCompletedMisc);
                args = LangUtils.getAsStringArray(jobId, sessionId);
            }
            return getDataTable(sql, args, columnsAndTypes);
        }

        String getCompleteFurtherPartsDT() {
            Log.d(TAG, "Creating Further Parts DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("PartID", WSType.I32);
            columnsAndTypes.put("StockHeaderID", WSType.I32);
            columnsAndTypes.put("Qty", WSType.I32);
            String sql;
            // The EquipItemID column is added only for multi-equipment jobs, together with the
            // matching multi-equipment SQL.
            if (job.isJobMultiEquip()) {
                columnsAndTypes.put("EquipItemID", WSType.I32);
                sql = RES.getString(R.string.getCompletedFurtherPartsMulti);
            } else {
                sql = RES.getString(R.string.getCompletedFurtherParts);
            }
            String[] args = LangUtils.getAsStringArray(jobId, sessionId);
            return getDataTable(sql, args, columnsAndTypes);
        }

        String getCompleteFurtherMiscDT() {
            Log.d(TAG, "Creating Further Misc DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("MiscID", WSType.I32);
            columnsAndTypes.put("Description", WSType.STR);
            String sql;
            // Same pattern as the further parts table: EquipItemID and the multi-equipment SQL are
            // used only for multi-equipment jobs.
            if (job.isJobMultiEquip()) {
                columnsAndTypes.put("EquipItemID", WSType.I32);
                sql = RES.getString(R.string.getCompletedFurtherMiscMulti);
            } else {
                sql = RES.getString(R.string.getCompletedFurtherMisc);
            }
            String[] args = LangUtils.getAsStringArray(jobId, sessionId);
            return getDataTable(sql, args, columnsAndTypes);
        }

        String getCompleteMetersDT() {
            Log.d(TAG, "Creating Meters DT for complete transaction");
            String sql;
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("MeterID", WSType.I32);
            columnsAndTypes.put("MeterName", WSType.STR);
            columnsAndTypes.put("Meter", WSType.I32);
            columnsAndTypes.put("MeterTypeID", WSType.I32);
            // Multi-equipment jobs add EquipItemID so each meter reading is tied to an equipment
            // item.
            if (job.isJobMultiEquip()) {
                columnsAndTypes.put("EquipItemID", WSType.I32);
                sql = RES.getString(R.string.getCompletedMetersMulti);
            } else {
                sql = RES.getString(R.string.getCompletedMeters);
            }
            String[] args = LangUtils.getAsStringArray(jobId, sessionId);
            return getDataTable(sql, args, columnsAndTypes);
        }

        /**
         * process uses the emptiness of this string to decide whether any attachment upload is
         * attempted at all.
         */
        String getCompleteAttachmentsDT() {
            Log.d(TAG, "Creating Attachments DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("JobID", WSType.I32);
            columnsAndTypes.put("SessionID", WSType.I32);
            columnsAndTypes.put("Filename", WSType.STR);
            columnsAndTypes.put("Description", WSType.STR);
            columnsAndTypes.put("Filelength", WSType.I32);
            String sql = RES.getString(R.string.getCompletedJobAttachments);
            String[] args = LangUtils.getAsStringArray(jobId, sessionId);

            return getDataTable(sql, args, columnsAndTypes);
        }

        String getCompleteEquipAttributesDT() {
            Log.d(TAG, "Creating Equip Attributes DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("AttributeID", WSType.I32);
            columnsAndTypes.put("EquipID", WSType.I32);
            columnsAndTypes.put("Value", WSType.DECIMAL);
            columnsAndTypes.put("Text", WSType.STR);
            columnsAndTypes.put("RecordState", WSType.I16);
            String sql;
            // Both variants bind the same (jobId, sessionId) pair; only the SQL resource differs.
            if (job.isJobMultiEquip()) {
                sql = RES.getString(R.string.getCompletedEquipAttrMulti);
            } else {
                sql = RES.getString(R.string.getCompletedEquipAttr);
            }
            String[] args = LangUtils.getAsStringArray(jobId, sessionId);
            return getDataTable(sql, args, columnsAndTypes);
        }

        String getCompleteInspectionDetailsDT() {
            Log.d(TAG, "Creating Inspection Details DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("InspectID", WSType.I32);
            columnsAndTypes.put("AttributeID", WSType.I32);
            columnsAndTypes.put("InspectCodeID", WSType.I32);
            columnsAndTypes.put("Notes", WSType.STR);
            columnsAndTypes.put("RecordState", WSType.I16);
            String[] args;
            String sql;
            // The multi-equipment statement binds the job and session pair twice, like the misc
            // and inspections queries.
            if (job.isJobMultiEquip()) {
                sql = RES.getString(R.string.getCompletedInspectionDetailsMulti);
                args = LangUtils.getAsStringArray(jobId, sessionId, jobId, sessionId);
            } else {
                sql = RES.getString(R.string.getCompletedInspectionDetails);
                args = LangUtils.getAsStringArray(jobId, sessionId);
            }
            return getDataTable(sql, args, columnsAndTypes);
        }

        /**
         * Built by hand so that a query with no rows returns an empty string. processResults
         * relies on that empty string to skip the inspection cleanup.
         */
        String getCompleteInspectionsDT() {
            Log.d(TAG, "Creating Inspections DT for complete transaction");
            Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
            columnsAndTypes.put("InspectID", WSType.I32);
            columnsAndTypes.put("EquipItemID", WSType.I32);
            columnsAndTypes.put("InspectTemplateID", WSType.I32);
            columnsAndTypes.put("Notes", WSType.STR);
            columnsAndTypes.put("Recommendations", WSType.STR);
            columnsAndTypes.put("RecordState", WSType.I16);
            columnsAndTypes.put("SessionID", WSType.I32);
            columnsAndTypes.put("CustomerNotPresent", WSType.MIDEREL_BOOLEAN);
            columnsAndTypes.put("CustomerSignatureName", WSType.STR);
            columnsAndTypes.put("CustomerSignature", WSType.BYTEARRAY);
            columnsAndTypes.put("EngineerSignature", WSType.BYTEARRAY);
            columnsAndTypes.put("ReasonNotDoneID", WSType.I32);
            columnsAndTypes.put("Status", WSType.I16);
            boolean headersRequired = true;
            DataTable2 dt = new DataTable2();
            String[] args;
            String sql;
            if (job.isJobMultiEquip()) {
                sql = RES.getString(R.string.getCompletedInspectionsMulti);
                args = LangUtils.getAsStringArray(jobId, sessionId, jobId, sessionId);
            } else {
                sql = RES.getString(R.string.getCompletedInspections);
                args = LangUtils.getAsStringArray(jobId, sessionId);
            }
            Cursor c = null;
            try {
                c = db.execSQLForResult(sql, args);
                while (c.moveToNext()) {
                    // Headers are set once, just before the first row, so the table stays without
                    // data when the cursor is empty.
                    if (headersRequired) {
                        dt.setColumnHeaders(columnsAndTypes);
                        headersRequired = false;
                    }
                    ContentValues cv = new ContentValues();
                    // Copies every column of the current cursor row into the values added to the
                    // table.
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    dt.addRow(cv);
                }
            } finally {
                LangUtils.closeQuietly(c);
            }
            // An empty string is returned unless at least one row was added.
            return dt.hasData() ? dt.getSerialisedTable() : "";
        }

        /**
         * Shared helper that runs the SQL, serialises the cursor against the given column types,
         * and closes the cursor in a finally block after the string has been built.
         */
        private String getDataTable(String sql, String[] args, Hashtable<String, WSType> columnsAndTypes) {
            Cursor c = null;
            try {
                c = db.execSQLForResult(sql, args);
                return DataTable.createDataTable(columnsAndTypes, c);
            } finally {
                LangUtils.closeQuietly(c);
            }
        }
    }

    /**
     * Streams the file in Base64 chunks and then clears its Upload flag. A missing file or a read
     * error becomes a MiderelRuntimeException rather than a remote-data error.
     */
    private static void uploadAttachment(SessionAttachmentBean attachment, DBManager db) throws MiderelRemoteDataException {
        File file = attachment.getFile();
        String filename = file.getName();
        // Only attachments flagged for upload are read and sent; the others are just logged.
        if (attachment.toBeUploaded()) {
            Log.i(TAG, "Uploading " + filename);
            int offset = 0;
            // Reads go through a 50000-byte buffer. Each chunk is copied into an array of the
            // exact length read, so a short final read does not send stale bytes.
            byte[] buffer = new byte[50000];
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file), 50000);
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    byte[] uploadBytes = new byte[bytesRead];
                    System.arraycopy(buffer, 0, uploadBytes, 0, bytesRead);
                    // Each chunk is Base64-encoded and sent with its byte offset in the file. For
                    // example, a 120000-byte file read in full chunks goes up as 50000 bytes at
                    // offset 0, 50000 at offset 50000 and 20000 at offset 100000.
                    boolean success = JobSessionUploadAttachment.uploadFile(attachment.getJobId(), attachment.getSessionId(), filename,
                            new String(Base64.encodeBase64(uploadBytes)), offset);
                    // A rejected chunk closes the stream and throws with the application's server
                    // status. The Upload flag stays set, so the attachment is still marked for
                    // upload afterwards.
                    if (!success) {
                        in.close();
                        throw new MiderelRemoteDataException("Upload of attachment file data failed.", ApplicationContext.serverStatus);
                    }
                    // The offset advances by the bytes actually read, so it stays correct even
                    // when a read returns fewer bytes than the buffer holds.
                    offset += bytesRead;
                }
                Log.i(TAG, "Upload of " + file.getName() + " complete.");
                // Only after every chunk has been accepted is the Upload flag cleared and the
                // attachment row replaced.
                ContentValues cv = attachment.getContentValues();
                cv.put("Upload", Boolean.FALSE);
                db.replaceItem(SessionAttachmentBean.TABLE, cv);
            } catch (FileNotFoundException e) {
                throw new MiderelRuntimeException("Attachment " + file.getName() + " not found.", "Attachment " + file.getName() + " not found.");
            } catch (IOException e) {
                throw new MiderelRuntimeException("IOException encountered for attachment " + file.getName(), "IOException for " + file.getName(), e);
            } finally {
                // Closes the stream on every path, including after the explicit close on a failed
                // chunk.
                IOUtils.closeQuietly(in);
            }
        } else {
            Log.i(TAG, "Upload of " + file.getName() + " not necessary.");
        }
    }

}
