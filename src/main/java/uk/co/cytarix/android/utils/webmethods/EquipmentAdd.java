/*
 * Sends a locally recorded new equipment item to the server's EquipmentAdd SOAP method and, when
 * the server accepts it, applies the server's ids to local data. process resolves a location id
 * and a make-model id through local lookup tables, and a visit date through session info. It then
 * calls newEquipment, which hands the bean and these values to getRemoteProperties in the
 * constructor's parameter order, and the constructor turns them into request properties. The
 * reply's EquipID, LocationID and MakeModelID fill one composite database transaction, which also
 * deletes the pending add transaction row.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.Log;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.EquipmentTransactionBean;
import uk.co.cytarix.android.synchronization.jobs.TransactionResult;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelLookup;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SiteLocationLookupTable;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class EquipmentAdd extends MiderelWebMethod {

    /**
     * Name of the reply property that holds the success flag; process reads it as a string and
     * converts it to a boolean.
     */
    public static final String EQUIP_ADD_RESULT = "EquipmentAddResult";

    private static final String METHOD_NAME = "EquipmentAdd";
    private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/" + METHOD_NAME;

    public static final String SERVICE_NAME = EquipmentAdd.class.getName();

    private static final String TAG = EquipmentAdd.class.getSimpleName();
    /**
     * The resources are read once, when the class is initialised, so
     * ApplicationContext.getContext() must already return a context by then.
     */
    private static final Resources RES = ApplicationContext.getContext().getResources();

    /**
     * tx.getCondition() is dereferenced here, so it must not be null. A null user-ref-1 id or
     * location id is sent as 0, and the other bean values are sent as given.
     */
    public EquipmentAdd(EquipmentTransactionBean tx,
                        Integer jobId,
                        @Nullable LocalDateTime jobVisitDate,
                        Integer locationId,
                        Integer makeModelId) {

        super(METHOD_NAME, SOAP_ACTION, 0, "");
        addProperty("JobID", jobId);

        // process leaves the date null when both job and session id are -1 or no session info is
        // found; the request then carries an empty string rather than omitting the property.
        String visitDateStr = jobVisitDate != null ? jobVisitDate.toString(DateUtility.SHORT_ZULU_DATE_FORMAT) : "";
        addProperty("VisitDate", visitDateStr);

        addProperty("MakeModelID", makeModelId);
        addProperty("SiteID", tx.getSiteId());
        addProperty("SerialNo", tx.getSerialNo());
        addProperty("SiteEquipID", tx.getSiteEquipId());
        addProperty("UserRef1ID", ObjectUtils.defaultIfNull(tx.getUserRef1Id(), 0));
        addProperty("UserRef2", tx.getUserRef2());
        addProperty("UserRef3", tx.getUserRef3());
        addProperty("UserRef4", tx.getUserRef4());
        addProperty("Notes", tx.getNotes());
        addProperty("Condition", tx.getCondition().getEquipConditionValue());
        addProperty("LocationID", ObjectUtils.defaultIfNull(locationId, 0));
        addProperty("Location", tx.getLocation());
        addProperty("Equip", tx.getEquip());
        addProperty("SvcTypes", tx.getSvcTypes());
        addProperty("Make", tx.getMake());
        addProperty("Model", tx.getModel());
        addProperty("EquipCatID", tx.getEquipCatId());
        addProperty("EquipTypeID", tx.getEquipTypeId());
        addProperty("EquipSubTypeID", tx.getEquipSubTypeId());

    }

    /**
     * The argument array must stay in the constructor's parameter order. The trailing names are
     * the reply properties that process reads afterwards.
     */
    public static MiderelWebResponse newEquipment(EquipmentTransactionBean bean,
                                                  Integer jobId,
                                                  @Nullable LocalDateTime visitDate,
                                                  Integer locationId,
                                                  Integer makeModelId)
            throws MiderelRemoteDataException {

        return getRemoteProperties(SERVICE_NAME, new Object[]
                {bean, jobId, visitDate, locationId, makeModelId}, EQUIP_ADD_RESULT, "EquipID", "MakeModelID", "LocationID");
    }

    public static TransactionResult process(EquipmentTransactionBean bean, TransactionResult result, DBManager db) throws MiderelRemoteDataException {
        // A null result is replaced by a fresh TransactionResult, and that object is returned
        // without being modified.
        TransactionResult myResult = ObjectUtils.defaultIfNull(result, new TransactionResult());

        //Some contextually derived location information
        Integer defaultLocationId = ObjectUtils.defaultIfNull(SiteLocationLookupTable.getLocationId(db.getDB(), bean.getLocationId()), 0);
        // Each lookup falls back to 0 when it finds nothing. These values are sent to the server
        // and are also the baseline that the returned LocationID and MakeModelID are compared
        // against.
        Integer defaultMakeModelId = ObjectUtils.defaultIfNull(MakeModelLookup.getMakeModelId(db.getDB(), bean.getMakeModelId()), 0);
        LocalDateTime visitDate = null;
        // When both ids are -1 the session lookup is skipped and visitDate stays null.
        if (bean.getJobId().intValue() != -1 || bean.getSessionId().intValue() != -1) {
            SessionInfoTableBean sessionsTableBean = SessionInfoTableBean.getInstance(bean.getJobId(), bean.getSessionId());
            if (sessionsTableBean != null) {
                // The session's visit date is combined with the current time of day, not with a
                // stored time.
                visitDate = sessionsTableBean.getVisitDate().toLocalDateTime(LocalTime.now());
            }
        }

        MiderelWebResponse response = EquipmentAdd.newEquipment(
                bean,
                bean.getJobId(),
                visitDate,
                defaultLocationId,
                defaultMakeModelId);

        // If the status is not clean, nothing is written locally and nothing is thrown, so the
        // pending add transaction row stays in place.
        if (response.serverStatus.isServerClean()) {
            // toBoolean maps null or an unrecognised string to false, which leads to the exception
            // below.
            Boolean success = BooleanUtils.toBoolean(response.getStringProperty(EQUIP_ADD_RESULT));
            if (success) {
                //Get new equipment id
                int equipId = response.getIntProperty("EquipID");
                Log.d(TAG, "EquipID " + bean.getEquipId() + " -> " + equipId);
                //Retrieve relevant parent table updates from server
                int locationID = response.getIntProperty("LocationID");
                Log.d(TAG, "locationID " + locationID);
                CompositeDBTransaction tx = new CompositeDBTransaction();
                tx.setRequiresTransaction(true);
                //Equipment location id
                if (locationID != defaultLocationId && locationID > 0) {
                    String[] args = LangUtils.getAsStringArray(locationID, bean.getLocationId());
                    tx.addElement(new UpdateTransaction(RES.getString(R.string.updateNewLocationID), args, null));
                }
                //Equipment Make Model
                int makeModelID = response.getIntProperty("MakeModelID");
                Log.d(TAG, "MakeModelID " + makeModelID);
                // This follows the same rule as the location: a positive id that differs from the
                // local lookup value queues an update.
                if (makeModelID != defaultMakeModelId && makeModelID > 0) {
                    String[] args = LangUtils.getAsStringArray(makeModelID, bean.getMakeModelId());
                    tx.addElement(new UpdateTransaction(RES.getString(R.string.updateNewMakeModelID), args, null));
                }
                //Remove Add Equipment transaction
                tx.addElement(new DeleteTransaction(EquipmentTransactionBean.TABLE, WHERE.TransactionId.clause, LangUtils.getAsStringArray(bean.getTransactionID()), 1L));
                //Now add equipment server id to local transactions
                String[] args = LangUtils.getAsStringArray(equipId, bean.getEquipId());
                // Argument order is the server id first and the local bean id second, the same
                // order the location and make-model updates use.
                tx.addElement(new UpdateTransaction(RES.getString(R.string.updateNewEquipID), args, null));
                //Apply the changes
                db.executeTransaction(tx);
            } else {
                // Reached when the server answered cleanly but reported failure. The exception
                // carries the bean text and server status, and no local change is made.
                throw new MiderelTransactionException(bean.toString(), response.serverStatus);
            }
        }

        return myResult;

    }
}
