/*
 * Sends one equipment change to the web service's EquipmentUpdate method and, on success, applies
 * the server's replies to the local database. process() first resolves the bean's local equipment,
 * location and make/model IDs to server IDs and picks a visit date. It then calls
 * updateEquipment(), which passes the values through getRemoteProperties() and reads back the
 * result, failure message and any new location and make/model IDs. A rejected update throws. An
 * accepted update writes the new IDs and deletes the queued transaction row in one database
 * transaction.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.Log;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.enums.JobEquipStatus;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.EquipmentTransactionBean;
import uk.co.cytarix.android.synchronization.jobs.TransactionResult;
import uk.co.cytarix.android.tablebeans.equipment.EquipLookup;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelLookup;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SiteLocationLookupTable;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * SOAP connector class which will be used to connect to the MiderelWebService
 * which will process EquipmentUpdate transaction requests
 */
public class EquipmentUpdate extends MiderelWebMethod {
    private static final String TAG = EquipmentUpdate.class.getSimpleName();
    /**
     * The full class name is the key handed to getRemoteProperties() in updateEquipment().
     */
    public static final String SERVICE_NAME = EquipmentUpdate.class.getName();
    private static final String METHOD_NAME = "EquipmentUpdate";
    private static final String SOAP_ACTION = "http://www.pda-services.example/MiderelPDA/MiderelWebService/" + METHOD_NAME;
    /**
     * Resolved once when the class loads, so the application context must already be set up the
     * first time this class is used.
     */
    private static final Resources RES = ApplicationContext.getContext().getResources();

    public static final String JOB_ADD_RESULT = "JobAddResult";
    /**
     * Evaluates to "EquipmentUpdateResult", the reply property that process() reads as the success
     * flag.
     */
    public static final String RESULT = METHOD_NAME + "Result";
    public static final String FAILURE_MESSAGE = "FailureMessage";

    /**
     * @param jobID          the job the equipment belongs to
     * @param visitDate      the date the work was done
     * @param equipID        existing equipment the equipment from which this record was derived
     * @param locationID     existing equipment site location
     * @param makeModelID    existing make model
     */
    public EquipmentUpdate(EquipmentTransactionBean bean, Integer jobID, @Nullable LocalDateTime visitDate, Integer equipID, Integer locationID, Integer makeModelID) {
        // The 0 and empty string are the error code and description given to the base class, the
        // same pair JobGetDocument receives as constructor arguments.
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        addProperty("EquipID", equipID);
        addProperty("MakeModelID", makeModelID);
        addProperty("JobID", jobID);
        // A null visit date, which process() leaves whenever it cannot choose a date, is sent as
        // an empty string rather than a formatted date.
        addProperty("VisitDate", (visitDate != null) ?
                visitDate.toString(DateUtility.SHORT_ZULU_DATE_FORMAT) : "");
        addProperty("Make", bean.getMake());
        addProperty("Model", bean.getModel());
        addProperty("EquipCatID", bean.getEquipCatId());
        addProperty("EquipTypeID", bean.getEquipTypeId());
        addProperty("EquipSubTypeID", bean.getEquipSubTypeId());
        addProperty("SerialNo", bean.getSerialNo());
        addProperty("SiteEquipID", bean.getSiteEquipId());
        // A missing first user reference is sent as 0 instead of null.
        addProperty("UserRef1ID", ObjectUtils.defaultIfNull(bean.getUserRef1Id(), 0));
        addProperty("UserRef2", bean.getUserRef2());
        addProperty("UserRef3", bean.getUserRef3());
        addProperty("UserRef4", bean.getUserRef4());
        addProperty("Notes", bean.getNotes());
        // The bean's condition must be non-null here, because its value is read without a check.
        addProperty("Condition", bean.getCondition().getEquipConditionValue());
        // process() has already turned a missing location lookup into 0, and this default covers
        // any other caller that passes null.
        addProperty("LocationID", ObjectUtils.defaultIfNull(locationID, 0));
        addProperty("Location", bean.getLocation());
        addProperty("SvcTypes", bean.getSvcTypes());
        // Added with no value, so the reply's failure text has a slot to come back in.
        addProperty(FAILURE_MESSAGE);
    }
    /**
     * @param jobID          the job the equipment belongs to
     * @param visitDate      the date the work was done
     * @param equipID        existing equipment the equipment from which this record was derived
     * @param locationID     existing equipment site location
     * @param makeModelID    existing make model
     */
    public static MiderelWebResponse updateEquipment(EquipmentTransactionBean bean, Integer jobID, @Nullable LocalDateTime visitDate, Integer equipID,
                                                     Integer locationID, Integer makeModelID) throws MiderelRemoteDataException {
        // The argument array matches the constructor's parameters one for one, so changes to
        // either must be made in both. The names after RESULT pick the reply properties to read
        // back, including the server's location and make/model IDs.
        MiderelWebResponse wr = getRemoteProperties(SERVICE_NAME,
                new Object[]{bean, jobID, visitDate, equipID, locationID, makeModelID},
                RESULT,
                FAILURE_MESSAGE,
                "MakeModelID",
                "LocationID");
        return wr;
    }

    /**
     * Returns the caller's result object, or a fresh one when it is null, without changing it. If
     * the server status is not clean, nothing is written and the queued transaction row stays for
     * a later attempt.
     */
    public static TransactionResult process(EquipmentTransactionBean bean, TransactionResult in, DBManager db) throws MiderelRemoteDataException {
        TransactionResult result = ObjectUtils.defaultIfNull(in, new TransactionResult());

        Integer equipID = EquipLookup.getEquipId(db.getDB(), bean.getEquipId());
        // Lookups that find no server ID fall back to 0, which marks the location or make/model as
        // new to the server. A server ID above 0 that differs from this one is then written back
        // below.
        Integer locationID = ObjectUtils.defaultIfNull(SiteLocationLookupTable.getLocationId(db.getDB(), bean.getLocationId()), 0);
        Integer makeModelID = ObjectUtils.defaultIfNull(MakeModelLookup.getMakeModelId(db.getDB(), bean.getMakeModelId()), 0);

        //check what job/ session combination exist for this transaction
        SessionInfoTableBean sessionsTableBean = null;
        JobEquipTableBean jobEquipTableBean = null;
        LocalDateTime visitDate = null;
        // A job or session ID of -1 means there is none. When both are -1, the visit date stays
        // null and is sent as an empty string.
        if (bean.getJobId() != -1 || bean.getSessionId() != -1) {
            sessionsTableBean = SessionInfoTableBean.getInstance(bean.getJobId(), bean.getSessionId());
            //change visit date from date added to when actually done
            jobEquipTableBean = JobEquipTableBean.getEquipIdInstance(bean.getJobId(), bean.getEquipId());
            //if linked to a finished jobEquip record then use the transaction timestamp
            if (jobEquipTableBean != null) {
                // When the linked job equipment row has any status other than these two, the visit
                // date stays null. The session date is not tried in that case.
                if (jobEquipTableBean.getStatus() == JobEquipStatus.ATTEMPTED_DONE || jobEquipTableBean.getStatus() == JobEquipStatus.DONE) {
                    // The bean's timestamp is converted to a local date-time in the device's
                    // default time zone.
                    visitDate = new DateTime(bean.getTimestamp()).toLocalDateTime();
                }
            } else if (sessionsTableBean != null) {
                //just job and session then use that
                visitDate = sessionsTableBean.convertVisitDateToDateTime();
            }
        }
        MiderelWebResponse response = updateEquipment(bean, bean.getJobId(), visitDate, equipID, locationID, makeModelID);

        // BooleanUtils.toBoolean(String) gives true only for values such as "true", "yes", "on",
        // "y" or "t", in any letter case. Null or any other text counts as failure and throws.
        if (response.serverStatus.isServerClean()) {
            final Boolean success = BooleanUtils.toBoolean(response.getStringProperty(RESULT));
            if (!success) {
                throw new MiderelTransactionException(bean.toString(), response.serverStatus);
            }
            // on success then store any new location / make model IDs
            // returned from the webservice
            final int locationID_NEW = response.getIntProperty("LocationID");
            Log.d(TAG, "LocationID " + locationID_NEW);

            final CompositeDBTransaction compositeTransaction = new CompositeDBTransaction();
            compositeTransaction.setRequiresTransaction(true);

            // For example, a location sent as 0 that comes back as 57 queues an update that
            // replaces the local location ID with 57. A returned 57 when 57 was sent, or a
            // returned 0, queues nothing.
            if (locationID_NEW != locationID && locationID_NEW > 0) {
                final String[] args = LangUtils.getAsStringArray(locationID_NEW, bean.getLocationId());
                compositeTransaction.addElement(new
                        UpdateTransaction(RES.getString(R.string.updateNewLocationID), args, null));
            }

            final int makeModelID_NEW = response.getIntProperty("MakeModelID");
            Log.d(TAG, "MakeModelID " + makeModelID_NEW);

            // Follows the same rule as for the location: the make/model ID is written only when it
            // is positive and differs from what was sent.
            if (makeModelID_NEW != makeModelID && makeModelID_NEW > 0) {
                final String[] args = LangUtils.getAsStringArray(makeModelID_NEW, bean.getMakeModelId());
                compositeTransaction.addElement(new
                        UpdateTransaction(RES.getString(R.string.updateNewMakeModelID), args, null));
            }

            // finally, delete the server transaction record
            final long DELETE_PRIORITY = 1L;
            // Removes this transaction's queued row from the equipment transaction table, matched
            // by its transaction ID.
            DeleteTransaction deleteTransaction = new DeleteTransaction(
                    EquipmentTransactionBean.TABLE,
                    WHERE.TransactionId.clause,
                    LangUtils.getAsStringArray(bean.getTransactionID()), DELETE_PRIORITY);

            compositeTransaction.addElement(deleteTransaction);

            // Because the composite transaction requires a transaction, the ID updates and the
            // delete are executed together in one database transaction.
            db.executeTransaction(compositeTransaction);
        }
        return result;
    }
}
