/*
 * Maps one equipment row to a bean and converts it between ContentValues, cursors and
 * prepared-statement bindings. It also looks up the row's make/model, site location, service
 * types, attributes, meters and job types. The static getInstance methods load a bean by key, by
 * make/model plus site plus optional serial number, or by equipment number, and getEquipBean
 * attaches the service types and resolves the user reference 1 record. Saving goes through
 * addEquipmentUpdates, which queues an inner EquipmentDBTransactionUnit on a
 * CompositeDBTransaction. When executed, that unit inserts any new location and make/model with
 * their lookup rows, then inserts a new equipment row with its defaults, or rewrites an existing
 * row when its changeable values differ from the stored copy. Default job and service types come
 * from SQL resources and depend on whether a maintenance contract or warranty covers a given due
 * date.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.StringRes;
import android.util.Log;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.Equipment;
import uk.co.cytarix.android.activities.equipment.search.EquipmentSearchParameters;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.financial.EquipmentPriceCalculator;
import uk.co.cytarix.android.financial.PriceCalculator;
import uk.co.cytarix.android.synchronization.jobs.EquipmentTransactionBean;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipAttributesInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SiteLocationLookupTable;
import uk.co.cytarix.android.tablebeans.jobs.SiteLocationsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.AttributeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.StringProcessor;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Typed on itself through AbstractPreparedStatementBean, so the inherited helpers such as getBean
 * and putValue work with EquipTableBean, and it exposes its editable fields through the Equipment
 * interface.
 */
public class EquipTableBean extends AbstractPreparedStatementBean<EquipTableBean> implements Equipment {

    /**
     * Holds the name of the static getEquipBean factory declared further down.
     */
    public static final String GET_BEAN = "getEquipBean";

    private static final long serialVersionUID = 1L;

    private static final String TAG = EquipTableBean.class.getSimpleName();

    /**
     * The table name comes from the DBTable enum, so this constant and the name used for the
     * lookup table in execute share one source.
     */
    public static final String TABLE = DBTable.EQUIP.tableName;

    /**
     * getInstance passes exactly these columns to getItem and getItems, so a column left out here
     * is never read into setFrom when a bean is loaded.
     */
    public static final String[] DB_COLUMNS = new String[]{"EquipID", "SiteEquipID", "SerialNo", "SiteID", "LocationID", "Location", "MakeModelID", "UserRef1EquipID", "UserRef2Equip", "Notes",
            "Condition", "JobHistory", "Asset", "MaintContractID", "MaintContractTypeID", "StartDate", "EndDate", "PurchaseWarrantyStart", "PurchaseWarrantyLength", "PurchaseMeterRead",
            "PurchaseWarrantyLengthMeter", "SalesWarrantyStart", "SalesWarrantyLength", "SaleMeterRead", "SalesWarrantyLengthMeter","Status", "RecordState", "Timestamp", "UserRef3Equip",
            "UserRef4Equip", "StatusDesc"};

    /**
     * COLUMNS adds the UserRef1Equip name, which DB_COLUMNS lacks. setContentValues removes that
     * key again, so the name is never written to the equipment row.
     */
    public static final String[] COLUMNS = ArrayUtils.addAll(DB_COLUMNS, new String[]{"UserRef1Equip"});

    /**
     * Used by update and by the service-type delete in execute, each time with equipID as the only
     * argument.
     */
    public static final String PK_WHERE = WHERE.EquipId.clause;

    /**
     * One calculator instance shared by every bean of this class.
     */
    public static final  PriceCalculator<EquipTableBean> CALC = new EquipmentPriceCalculator();

    public  static final String NO_LOCATION = "No Location";

    /**
     * Null until setFrom reads a stored row or the insert path in execute assigns the new row id.
     */
    private Integer equipID;
    private Integer siteId;

    /**
     * Left null by the default constructor. setContentValues and getChangeContentValues call
     * getEquipConditionValue on it, so a condition must be set before either runs or a
     * NullPointerException follows.
     */
    private EquipCondition condition;

    /**
     * ADDED by default, which makes isNew true. The insert path stores UNCHANGED in the row it
     * writes.
     */
    private RecordState recordState;

    /**
     * Equipment number shown to users. While it is null, getEquip asks EquipLookup, and a new
     * insert writes "TEMP" plus the new id into the lookup table instead.
     */
    private String equip;

    private Long timestamp;

    /**
     * Both warranty details and the maintenance contract read and write their own columns through
     * setFrom and setContentValues, and they decide whether warrantyApplies and
     * maintenanceContractApplies are true for a date.
     */
    private PurchaseWarrantyDetail purchaseWarrantyDetail;
    private SalesWarrantyDetail salesWarrantyDetail;

    private MaintenanceContract maintenanceContract;

    /**
     * Replaced wholesale by getEquipBean after loading and merged by resetSvcTypes. On insert each
     * entry is written with the new equipment id.
     */
    private ArrayList<EquipSvcTypeTableBean> svcTypes;

    /**
     * Filled lazily by getMakeModel from makeModelID. execute reads this field directly after
     * calling getMakeModel so that it is loaded.
     */
    private MakeModelTableBean makeModel = null;
    /**
     * Supplies the LocationID and Location columns through its own setContentValues and setFrom. A
     * new location with only a name is inserted by execute.
     */
    private SiteLocationsTableBean siteLocation;
    /**
     * After a cursor load only its id may be set. getEquipBean swaps it for the full record when
     * that id is not null.
     */
    private EquipUserRef1TableBean ref1;


    private String  siteEquipID,
                    serialNo,
                    userRef2Equip,
                    userRef3Equip,
                    userRef4Equip,
                    notes,
                    jobHistory,
                    statusDesc;

    private Integer makeModelID;

    /**
     * Stored as a Boolean but unboxed by isAsset, so setFrom must not leave it null if isAsset is
     * called afterwards.
     */
    private Boolean asset;

    /**
     * Defaults to COP. Its numeric code is what is written to the Status column.
     */
    private EquipStatus status;

    /**
     * Builds an unsaved bean with empty nested detail beans and lists, so setFrom and
     * setContentValues can delegate to them without null checks.
     */
    public EquipTableBean() {
        equipID = siteId = null;
        siteEquipID = serialNo = userRef2Equip = userRef3Equip = userRef4Equip = notes = jobHistory = statusDesc = null;
        makeModelID = null;
        asset = Boolean.FALSE;
        status = EquipStatus.COP;
        condition = null;  // What would be a default ?
        recordState = RecordState.ADDED;
        equip = null;
        // Stays Long.MIN_VALUE until setFrom reads a stored Timestamp.
        timestamp = Long.MIN_VALUE;
        purchaseWarrantyDetail = new PurchaseWarrantyDetail();
        salesWarrantyDetail = new SalesWarrantyDetail();
        maintenanceContract = new MaintenanceContract();
        siteLocation = new SiteLocationsTableBean();
        ref1 = new EquipUserRef1TableBean();
        svcTypes = new ArrayList<>();
    }

    /**
     * Uses setMakeModel rather than assigning the field, so makeModelID and the make/model bean
     * stay in step.
     */
    public EquipTableBean(JobPartTableBean part, Integer siteId) {
        this();
        this.siteId = siteId;
        setMakeModel(part.getMakeModel());
    }

    /**
     * Loads the row and then replaces the make/model with a freshly read instance for the stored
     * id, instead of waiting for the lazy load in getMakeModel.
     */
    public static EquipTableBean getEquipmentWithMakeModel(int equipID) {
        EquipTableBean equipTableBean = getInstance(Integer.valueOf(equipID));
        equipTableBean.setMakeModel(MakeModelTableBean.getInstance(equipTableBean.getMakeModelID()));
        return equipTableBean;
    }

    /**
     * The nested warranty, contract, location and reference beans write their own keys into the
     * same ContentValues.
     */
    @Override
    public void setContentValues(ContentValues values) {
        putValue("EquipID", equipID, values);
        putValue("SiteID", siteId, values);
        putValue("SiteEquipID", siteEquipID, values);
        putValue("SerialNo", serialNo, values);
        siteLocation.setContentValues(values);
        putValue("MakeModelID", makeModelID, values);
        ref1.setContentValues(values);
        putValue("UserRef2Equip", userRef2Equip, values);
        putValue("UserRef3Equip", userRef3Equip, values);
        putValue("UserRef4Equip", userRef4Equip, values);
        putValue("Notes", notes, values);
        putValue("Condition", Integer.valueOf(condition.getEquipConditionValue()), values);
        putValue("Status", Integer.valueOf(status.code), values);
        putValue("RecordState", Integer.valueOf(recordState.code), values);
        putValue("Timestamp", timestamp, values);
        putValue("Asset", asset, values);
        putValue("JobHistory", jobHistory, values);
        putValue("StatusDesc", statusDesc, values);
        purchaseWarrantyDetail.setContentValues(values);
        salesWarrantyDetail.setContentValues(values);
        maintenanceContract.setContentValues(values);
        // Runs after every nested bean has written, so CustomerID and UserRef1Equip are absent
        // from the result whatever the nested beans add.
        values.remove("CustomerID");
        values.remove("UserRef1Equip");
    }


    /**
     * The reverse of setContentValues: own columns first, then the nested beans read theirs from
     * the same values.
     */
    @Override
    public void setFrom(ContentValues values) {
        equipID = getInteger("EquipID", values, false);
        siteId = getInteger("SiteID", values, true);
        siteEquipID = getString("SiteEquipID", values, false);
        serialNo = getString("SerialNo", values, false);
        makeModelID = getInteger("MakeModelID", values, true);
        siteLocation.setFrom(values);
        ref1.setFrom(values);
        userRef2Equip = getString("UserRef2Equip", values, false);
        userRef3Equip = getString("UserRef3Equip", values, false);
        userRef4Equip = getString("UserRef4Equip", values, false);
        notes = getString("Notes", values, false);
        // The stored integer is mapped back through EquipCondition.getEquipCondition, and an
        // unknown code gives null.
        condition = EquipCondition.getEquipCondition(getInteger("Condition", values, false));
        status = EquipStatus.getStatus(getInteger("Status", values, true));
        statusDesc = getString("StatusDesc", values, false);
        // RecordState is only overwritten when the column is present. Otherwise the bean keeps its
        // previous state, which is ADDED on a fresh bean.
        Integer stateCode = getInteger("RecordState", values, false);
        if (stateCode != null)
            recordState = RecordState.getRecordState(values.getAsInteger("RecordState"));
        asset = getBoolean("Asset", values);
        // Accepts Timestamp as a Long, as a decimal string ("42" becomes 42L) or as a byte array
        // whose first eight bytes are read as a big-endian long by ByteBuffer's default order.
        Object t = values.get("Timestamp");
        if (t instanceof Long)
            timestamp = (Long) t;
        else if (t instanceof String)
            timestamp = Long.valueOf((String) t);
        else
            timestamp = ByteBuffer.wrap((byte[]) t).getLong();
        jobHistory = getString("JobHistory", values, false);
        purchaseWarrantyDetail.setFrom(values);
        salesWarrantyDetail.setFrom(values);
        maintenanceContract.setFrom(values);
    }

    /**
     * Bindings are cleared first so that no value from a previously bound row survives in a
     * position this call leaves untouched. Positions 1 to 30 must line up with the column order of
     * the prepared insert statement.
     */
    @Override
    public void bindValuesForInsert(SQLiteStatement sql) {
        sql.clearBindings();
        bindValue(sql, 1, equipID);
        bindValue(sql, 2, siteEquipID);
        bindValue(sql, 3, serialNo);
        bindValue(sql, 4, siteId);
        bindValue(sql, 5, siteLocation.getLocationId());
        bindValue(sql, 6, siteLocation.getLocation());
        bindValue(sql, 7, makeModelID);
        bindValue(sql, 8, ref1.getId());
        bindValue(sql, 9, userRef2Equip);
        bindValue(sql, 10, notes);
        bindValue(sql, 11, jobHistory);
        bindValue(sql, 12, asset);
        bindValue(sql, 13, maintenanceContract.getMaintenanceContractId());
        bindValue(sql, 14, maintenanceContract.getContractTypeId());
        bindValue(sql, 15, maintenanceContract.getStartDate());
        bindValue(sql, 16, maintenanceContract.getEndDate());
        bindValue(sql, 17, purchaseWarrantyDetail.start);
        // A zero-month purchase warranty is bound as NULL, so 12 months binds 12 and 0 binds null.
        bindValue(sql, 18, NumberUtils.INTEGER_ZERO.equals(Integer.valueOf(purchaseWarrantyDetail.length.getMonths()))  ? null : Integer.valueOf(purchaseWarrantyDetail.length.getMonths()));
        bindValue(sql, 19, purchaseWarrantyDetail.read);
        bindValue(sql, 20, purchaseWarrantyDetail.lengthMeter);
        bindValue(sql, 21, salesWarrantyDetail.start);
        // Same zero-to-null rule for the sales warranty length, written with the condition
        // inverted.
        bindValue(sql, 22, !NumberUtils.INTEGER_ZERO.equals(Integer.valueOf(salesWarrantyDetail.length.getMonths())) ? Integer.valueOf(salesWarrantyDetail.length.getMonths()) : null);
        bindValue(sql, 23, salesWarrantyDetail.read);
        bindValue(sql, 24, salesWarrantyDetail.lengthMeter);
        bindValue(sql, 25, Integer.valueOf(status.code));
        bindValue(sql, 26, Integer.valueOf(recordState.code));
        bindValue(sql, 27, timestamp);
        bindValue(sql, 28, userRef3Equip);
        bindValue(sql, 29, userRef4Equip);
        bindValue(sql, 30, statusDesc);
    }

    /**
     * Binds one named column at a given position. A name not matched in this chain leaves that
     * position as it was, so callers must only pass names handled here.
     */
    @Override
    public void bindValue(SQLiteStatement sql, String column, int position) {
        if ("EquipID".equals(column))
            bindValue(sql, position, equipID);
        else if ("SiteEquipID".equals(column))
            bindValue(sql, position, siteEquipID);
        else if ("SerialNo".equals(column))
            bindValue(sql, position, serialNo);
        else if ("SiteID".equals(column))
            bindValue(sql, position, siteId);
        else if ("LocationID".equals(column))
            bindValue(sql, position, siteLocation.getLocationId());
        else if ("Location".equals(column))
            bindValue(sql, position, siteLocation.getLocation());
        else if ("MakeModelID".equals(column))
            bindValue(sql, position, makeModelID);
        else if ("UserRef1EquipID".equals(column))
            bindValue(sql, position, ref1.getId());
        else if ("UserRef2Equip".equals(column))
            bindValue(sql, position, userRef2Equip);
        else if ("UserRef3Equip".equals(column))
            bindValue(sql, position, userRef3Equip);
        else if ("UserRef4Equip".equals(column))
            bindValue(sql, position, userRef4Equip);
        else if ("Notes".equals(column))
            bindValue(sql, position, notes);
        else if ("JobHistory".equals(column))
            bindValue(sql, position, jobHistory);
        else if ("Asset".equals(column))
            bindValue(sql, position, asset);
        else if ("MaintContractID".equals(column))
            bindValue(sql, position, maintenanceContract.getMaintenanceContractId());
        else if ("MaintContractTypeID".equals(column))
            bindValue(sql, position, maintenanceContract.getContractTypeId());
        else if ("StartDate".equals(column))
            bindValue(sql, position, maintenanceContract.getStartDate());
        else if ("EndDate".equals(column))
            bindValue(sql, position, maintenanceContract.getEndDate());
        else if ("PurchaseWarrantyStart".equals(column))
            bindValue(sql, position, purchaseWarrantyDetail.start);
        else if ("PurchaseWarrantyLength".equals(column))
            bindValue(sql, position, !NumberUtils.INTEGER_ZERO.equals(Integer.valueOf(purchaseWarrantyDetail.length.getMonths())) ? Integer.valueOf(purchaseWarrantyDetail.length.getMonths()) : null);
        else if ("PurchaseMeterRead".equals(column))
            bindValue(sql, position, purchaseWarrantyDetail.read);
        else if ("PurchaseWarrantyLengthMeter".equals(column))
            bindValue(sql, position, purchaseWarrantyDetail.lengthMeter);
        else if ("SalesWarrantyStart".equals(column))
            bindValue(sql, position, salesWarrantyDetail.start);
        else if ("SalesWarrantyLength".equals(column))
            bindValue(sql, position, !NumberUtils.INTEGER_ZERO.equals(Integer.valueOf(salesWarrantyDetail.length.getMonths())) ? Integer.valueOf(salesWarrantyDetail.length.getMonths()) : null);
        else if ("SaleMeterRead".equals(column))
            bindValue(sql, position, salesWarrantyDetail.read);
        else if ("SalesWarrantyLengthMeter".equals(column))
            bindValue(sql, position, salesWarrantyDetail.lengthMeter);
        else if ("Status".equals(column))
            bindValue(sql, position, Integer.valueOf(status.code));
        else if ("RecordState".equals(column))
            bindValue(sql, position, Integer.valueOf(recordState.code));
        else if ("Timestamp".equals(column))
            bindValue(sql, position, timestamp);
        else if ("StatusDesc".equals(column))
            bindValue(sql, position, statusDesc);
    }


    /**
     * After the base sync handling, notes are converted from the web-service text format to plain
     * line feeds, so notes shown or edited on the device use LF line breaks.
     */
    @Override
    public void onSyncComplete() throws MiderelSyncDataException {
        super.onSyncComplete();
        notes = StringProcessor.importFromWSFormatToLf(notes);
    }

    /**
     * Takes the id from the given bean so makeModelID and makeModel always agree. A null argument
     * throws.
     */
    @Override
    public void setMakeModel(MakeModelTableBean makeModel) {
        makeModelID = makeModel.getMakeModelId();
        this.makeModel = makeModel;
    }


    /**
     * Loads the make/model once from makeModelID and caches it. It returns null only when both are
     * unset.
     */
    @Override
    public MakeModelTableBean getMakeModel() {
        if (makeModel == null && makeModelID != null)
            makeModel = MakeModelTableBean.getInstance(makeModelID);
        return makeModel;
    }

    /**
     * Prefers an explicitly set number and otherwise derives it through EquipLookup on every call.
     */
    public String getEquip() {
        return equip == null ? EquipLookup.getEquip(this) : equip;
    }

    public void setEquip(String equip) {
        this.equip = equip;
    }

    public void setEquipId(Integer equipId) {
        this.equipID = equipId;
    }

    public Integer getEquipId() {
        return equipID;
    }

    @Override
    public String getSiteEquipID() {
        return siteEquipID;
    }

    @Override
    public void setSiteEquipID(String siteEquipID) {
        this.siteEquipID = siteEquipID;
    }

    @Override
    public String getSerialNo() {
        return serialNo;
    }

    @Override
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Goes through getMakeModel rather than the field, so after setMakeModel the id of the
     * assigned bean is returned, and null when no make/model is known.
     */
    public Integer getMakeModelID() {
        MakeModelTableBean mm = getMakeModel();
        return mm == null ? null : mm.getMakeModelId();
    }

    /**
     * Both category and type are read from the make/model, so these two getters need a make/model
     * to exist.
     */
    public String getEquipCat() {
        return getMakeModel().getEquipCategory().getEquipCat();
    }

    public String getEquipType() {
        return getMakeModel().getEquipType().getEquipType();
    }

    @Override
    public Integer getUserRef1EquipID() {
        return this.ref1.getId();
    }

    public String getUserRef1Equip() {
        return this.ref1.getName();
    }

    public EquipUserRef1TableBean getEquipUserRef1() {
        return this.ref1;
    }

    @Override
    public void setEquipUserRef1(EquipUserRef1TableBean ref) {
        this.ref1 = ref;
    }

    @Override
    public String getUserRef2Equip() {
        return userRef2Equip;
    }

    @Override
    public void setUserRef2Equip(String userRef2Equip) {
        this.userRef2Equip = userRef2Equip;
    }

    @Override
    public String getUserRef3Equip() {
        return userRef3Equip;
    }

    @Override
    public void setUserRef3Equip(String userRef3Equip) {
        this.userRef3Equip = userRef3Equip;
    }

    @Override
    public String getUserRef4Equip() {
        return userRef4Equip;
    }

    @Override
    public void setUserRef4Equip(String userRef4Equip) {
        this.userRef4Equip = userRef4Equip;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public EquipCondition getCondition() {
        return condition;
    }

    @Override
    public void setCondition(EquipCondition condition) {
        this.condition = condition;
    }

    public EquipStatus getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getHistory() {
        return jobHistory;
    }

    /**
     * Always uses the job-type query for equipment outside a maintenance contract.
     */
    public Cursor getSupportedJobTypesNoMaint() {
        return getSupportedJobTypes(false);
    }

    /**
     * The maintenance query takes equipID three times and the plain query once. The caller owns
     * the returned cursor and must close it.
     */
    private Cursor getSupportedJobTypes(boolean maintenanceApplies) {
        return maintenanceApplies ?
                ApplicationContext.getContext().getDBManager().execSQLForResult(ApplicationContext.getContext().getResources().getString(R.string.findMaintenanceEquipmentJobTypes),
                        LangUtils.getAsStringArray(equipID, equipID, equipID)) :
                ApplicationContext.getContext().getDBManager().execSQLForResult(ApplicationContext.getContext().getResources().getString(R.string.findEquipmentJobTypes),
                        LangUtils.getAsStringArray(equipID));
    }

    /**
     * Only the ADDED state counts as new. This choice decides whether execute inserts or updates.
     */
    @Override
    public boolean isNew() {
        return RecordState.ADDED.equals(recordState);
    }


    /**
     * Returns the Attributes Collection. These are static attributes and NOT from the session
     *
     * @return the Attributes Collection
     */
    public List<EquipAttributesTableBean> getAllAttributes() {
        return EquipAttributesTableBean.getAllAttributes(equipID);
    }

    /**
     * Category-restricted form of the static attribute list, keyed by this equipment's id.
     */
    public List<? extends AbstractEquipAttributesTableBean> getAllAttributes(int catId) {
        return EquipAttributesTableBean.getAllAttributesForCategory(equipID, catId);
    }


    /**
     * Returns a count of All the Attributes Collection
     *
     * @return a count of All the Attributes Collection
     */
    public long getCountOfAllAttributes() {
        return EquipAttributesTableBean.getCountOfAllAttributes(equipID);
    }


    /**
     * Returns the Attributes Collection from the session.
     *
     * @param session the session
     * @return the Attributes Collection
     */
    public List<EquipAttributesInfoTableBean> getAllInfoAttributes(SessionsTableBean session) {
        return EquipAttributesInfoTableBean.getAllAttributes(session.getJobID(), session.getSessionId(), equipID);
    }


    /**
     * Returns the Attributes Collection from the session restricted to those in the given Category
     *
     * @param session the session
     * @return the Attributes Collection
     */
    public List<EquipAttributesInfoTableBean> getAllInfoAttributes(SessionsTableBean session, int catId) {
        return EquipAttributesInfoTableBean.getAllAttributesForCategory(session.getJobID(), session.getSessionId(), equipID, catId);
    }


    /**
     * Returns a count of All the Attributes Collection
     *
     * @return a count of All the Attributes Collection
     */
    public long getCountOfAllInfoAttributes(SessionsTableBean session) {
        return EquipAttributesInfoTableBean.getCountOfAllAttributes(session.getJobID(), session.getSessionId(), equipID);
    }

    /**
     * Returns true if no info attributes exist
     *
     * @return true if no info attributes exist
     */
    public boolean noInfoAttributesExist(SessionsTableBean session) {
        return EquipAttributesInfoTableBean.noInfoAttributesExist(session.getJobID(), session.getSessionId(), equipID);
    }

    /**
     * The two unused-attribute lists and resetAttributeInfo are scoped by the session's job and
     * session ids together with this equipment's id.
     */
    public Collection<AttributeTableBean> getAllUnusedAttributes(SessionsTableBean session) {
        return AttributeTableBean.getAllUnusedAttributes(session.getJobID(), session.getSessionId(), equipID);
    }

    public Collection<AttributeTableBean> getAllUnusedAttributesForCategory(SessionsTableBean session, int catId) {
        return AttributeTableBean.getAllUnusedAttributesForCategory(session.getJobID(), session.getSessionId(), equipID, catId);
    }

    public void resetAttributeInfo(SessionsTableBean session) {
        EquipAttributesInfoTableBean.resetEquipAttributeInfo(session.getJobID(), session.getSessionId(), equipID);
    }


    /**
     * @return Returns the equipmentServiceIntervals.
     */
    @Override
    public ArrayList<EquipSvcTypeTableBean> getSvcTypes() {
        return svcTypes;
    }

    @Override
    public void setSvcTypes(ArrayList<EquipSvcTypeTableBean> equipmentServiceIntervals) {
        this.svcTypes = equipmentServiceIntervals;
    }

    /**
     * Merges the stored service types with those of a new make/model. Stored entries matched
     * through compareTo are kept as they are, with their recorded state, and unmatched new entries
     * are appended. For example, stored {A, B} and new {B, C} give {stored B, new C}. Entries
     * found only in the stored list drop out of the list but not out of the database.
     */
    @Override
    public void resetSvcTypes(ArrayList<EquipSvcTypeTableBean> newSvcTypes) {
        // An empty model name on the cached make/model ends the merge and leaves svcTypes
        // unchanged. This reads the makeModel field directly, so the make/model must already be
        // loaded.
        if (StringUtils.isEmpty(makeModel.getModel())) {
            // A new Equipment Item ?
            return;
        }
        Log.d(TAG, "Resetting the svc types.");
        ArrayList<EquipSvcTypeTableBean> result = new ArrayList<>();
        // Those that exist in both the new and the original lists
        for (EquipSvcTypeTableBean current : svcTypes) {  // The database values
            // Todo This could be improved using the indexOf and contains methods
            for (EquipSvcTypeTableBean newSvcType : newSvcTypes) { // The new make/model svctypes, the ideal, if we like
                if (newSvcType.compareTo(current) == 0) {
                    result.add(current);
                    break;
                }
            }
        }
        // Add new svc type from the new list
        for (EquipSvcTypeTableBean newSvcType : newSvcTypes) {
            boolean found = false;
            for (EquipSvcTypeTableBean svcType : svcTypes) {
                if (svcType.compareTo(newSvcType) == 0) {
                    found = true;
                    break;
                }
            }
            if (!found)
                result.add(newSvcType);
        }
        // Both passes read the old svcTypes, so the field is replaced only once the merge is
        // complete.
        svcTypes = result;

        // TODO Delete old svctypes
    }

    /**
     * Also true when the list is empty, because then no entry can fail isLastServiceSet.
     */
    public boolean allSvcTypesCompleted() {
        for (EquipSvcTypeTableBean lastDone : getSvcTypes()) {
            if (!lastDone.isLastServiceSet())
                return false;
        }

        return true;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer id) {
        this.siteId = id;
    }

    /**
     * Writes every column from getContentValues in one update transaction matched by the primary
     * key, and raises MiderelRuntimeException when the DB manager reports failure. Related rows
     * such as service types are not touched.
     */
    @Override
    public void update() {
        CompositeDBTransaction tx = new CompositeDBTransaction();
        tx.setRequiresTransaction(true);
        tx.addElement(new UpdateTransaction(TABLE, getContentValues(), PK_WHERE, LangUtils.getAsStringArray(equipID), DBTransaction.SINGLE_UPDATE));
        if (!ApplicationContext.getContext().getDBManager().executeTransaction(tx))
            throw new MiderelRuntimeException("DB Transaction failed :" + tx);
    }

    @Override
    public void setLocation(SiteLocationsTableBean location) {
        siteLocation = location;
    }

    @Override
    public SiteLocationsTableBean getLocation() {
        return siteLocation;
    }

    public void setRecordState(RecordState state) {
        this.recordState = state;
    }

    /**
     * Unboxes asset, so it throws if setFrom left it null.
     */
    public boolean isAsset() {
        return asset;
    }

    /**
     * Runs the supported service-type query on every call and reports whether it returned
     * anything.
     */
    public boolean isServiceable() {
        return EquipSvcTypeTableBean.getSvcTypes(this).size() > 0;
    }

    /**
     * The choice runs in order. First comes a supported type matching start's id or start's
     * default id. Next, when warranty applies and useWarranty is set, the last supported type
     * whose default id equals warrantyJobTypeId replaces it. Otherwise a start type equal to the
     * warranty type is dropped. Then the SQL default is used, and finally the first supported
     * type. With no supported types and no SQL default, get(0) throws IndexOutOfBoundsException.
     */
    public JobTypeTableBean getDefaultJobType(JobTypeTableBean start, LocalDateTime dueDate, boolean useWarranty, Integer warrantyJobTypeId) {
        JobTypeTableBean result = null;
        List<JobTypeTableBean> supportedJobTypes = getSupportedJobTypes(dueDate);
        for (JobTypeTableBean supported : supportedJobTypes) {
            if (start.getJobTypeID().equals(supported.getJobTypeID()) || start.getDefaultTypeID().equals(supported.getJobTypeID())) {
                result = supported;
                break;
            }
        }
        // Override if warranty applies and we use use warrantied jobtypes
        if (warrantyApplies(dueDate) && useWarranty) {
            // There is no break here, so when several types share the warranty default id, the
            // last one in the list's iteration order wins.
            for (JobTypeTableBean jt : supportedJobTypes) {
                if (ObjectUtils.equals(jt.getDefaultTypeID(), warrantyJobTypeId)) {
                    result = jt;
                }
            }

        } else {
            // Without an active, enabled warranty, a start type equal to the warranty job type is
            // never kept, so the default lookup below picks the type instead.
            if (ObjectUtils.equals(start.getJobTypeID(), warrantyJobTypeId)) {  // TODO Warranty must be exact, maybe we should introduce a WARRANTY attribute on the jobtype
                result = null;
            }
        }
        // Find a best default
        if (result == null)
            result = getDefaultJobType(dueDate);
        return result != null ? result :  supportedJobTypes.get(0);
    }

    /**
     * Returns the job type for the first column of the first row of the default query, picking the
     * maintenance-contract form when the contract covers the due date. Returns null when no row
     * comes back.
     */
    private JobTypeTableBean getDefaultJobType(LocalDateTime dueDate) {
        JobTypeTableBean jobType = null;
        String sql;
        String[] args;
        if (maintenanceContractApplies(dueDate)) {
            sql = ApplicationContext.getContext().getString(R.string.findDefaultJobTypeForMaintenanceContract);
            args = LangUtils.getAsStringArray(equipID, equipID, equipID);
        } else {
            sql = ApplicationContext.getContext().getString(R.string.findDefaultJobType);
            args = LangUtils.getAsStringArray(equipID);
        }
        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor c = null;
        try {
            c = db.execSQLForResult(sql, args);
            if (c.moveToFirst()) {
                jobType = JobTypeTableBean.getInstance(c.getInt(0));
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return jobType;
    }

    /**
     * Collects job types into a Hashtable keyed by id, so duplicates from the cursor collapse to
     * one entry. Column 0 is the job type. Column 2 is a default job type that is added only when
     * a maintenance contract applies.
     */
    public List<JobTypeTableBean> getSupportedJobTypes(LocalDateTime dueDate) {
        Hashtable<Integer, JobTypeTableBean> supported = new Hashtable<>();
        Cursor c = null;
        boolean maintApplies = maintenanceContractApplies(dueDate);
        try {
            c = getJobTypes(dueDate);
            while (c.moveToNext()) {
                int jobTypeId = c.getInt(0);
                supported.put(jobTypeId, JobTypeTableBean.getInstance(jobTypeId));
                if (maintApplies) {
                    int defaultJobTypeId = c.getInt(2);
                    if (!supported.containsKey(defaultJobTypeId))
                        supported.put(defaultJobTypeId, JobTypeTableBean.getInstance(defaultJobTypeId));
                }
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        // The list follows the Hashtable's iteration order, not the cursor's, so the "first"
        // supported type used by getDefaultJobType is whichever the table yields first.
        ArrayList<JobTypeTableBean> supportedJobTypes = new ArrayList<>(supported.values());

        return supportedJobTypes;
    }

    /**
     * Only service job types get a service type, and any other job type returns null. A requested
     * svcType that this equipment supports wins. Failing that, the job type's own default is used,
     * even if unsupported, and the first supported service type is used last.
     */
    public SvcTypeTableBean getDefaultSvcType(JobTypeTableBean jobType, SvcTypeTableBean svcType) {
        SvcTypeTableBean result = null;
        if (jobType.isService()) {
            result = jobType.defaultSvcType;  // Todo could turn this into a lookup
            List<SvcTypeTableBean> supportedSvcTypes = EquipSvcTypeTableBean.getSvcTypes(this);
            if (supportedSvcTypes.contains(svcType))
                result = svcType;
            if (result == null) {
                if (supportedSvcTypes.size() > 0)
                    result = supportedSvcTypes.get(0);
            }
        }

        return result;
    }

    /**
     * Maps the first row of the due query to an EquipSvcTypeTableBean and returns its service type
     * id, or null when nothing is due.
     */
    public Integer getSvcTypeIdNextDue() {
        Integer id = null;
        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor c = null;
        try {
            c = db.execSQLForResult(ApplicationContext.getContext().getString(R.string.equipSvcTypesDue), LangUtils.getAsStringArray(equipID));
            if (c.moveToFirst()) {
                id = getBean(EquipSvcTypeTableBean.class, c).getSvcTypeId();
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return id;

    }

    /**
     * Gets the data that can be updated
     *
     * @return the data that can be updated
     */
    private ContentValues getChangeContentValues() {
        // Used in execute to compare the pending state with the stored copy and as the body of the
        // equipment transaction record, so both sides must be built by this same method.
        ContentValues cv = new ContentValues();
        putValue("EquipID", equipID, cv);
        putValue("SiteID", getSiteId(), cv);
        putValue("LocationID", siteLocation.getLocationId(), cv);
        String value = siteLocation.getLocation();
        // An empty location name is stored as null, so "" and null compare equal when a stored
        // copy is compared with pending changes.
        putValue("Location", StringUtils.isEmpty(value) ? null : value, cv);
        putValue("SerialNo", serialNo, cv);
        // A user reference 1 id of null or 0 is written as null, while a non-zero id such as 7 is
        // written as 7.
        putValue("UserRef1EquipID", ObjectUtils.defaultIfNull(ref1.getId(), Integer.valueOf(0)).intValue() != 0  ? ref1.getId() : null, cv);
        putValue("UserRef2Equip", userRef2Equip, cv);
        putValue("UserRef3Equip", userRef3Equip, cv);
        putValue("UserRef4Equip", userRef4Equip, cv);
        putValue("Notes", notes, cv);
        putValue("Condition", Integer.valueOf(condition.getEquipConditionValue()), cv);
        putValue("SiteEquipID", siteEquipID, cv);

        // Called for its side effect of loading the makeModel field that the following lines
        // dereference.
        getMakeModel();
        putValue("MakeModelID", makeModel.getMakeModelId(), cv);
        putValue("Make", makeModel.getMake(), cv);
        putValue("Model", makeModel.getModel(), cv);
        putValue("EquipCatID", makeModel.getClassification().getCatId(), cv);
        putValue("EquipTypeID", makeModel.getClassification().getTypeId(), cv);
        putValue("EquipSubTypeID", makeModel.getClassification().getSubTypeId(), cv);
        // Service types are flattened to a single value, and execute compares that value as a
        // string to detect a changed service-type set.
        putValue("SvcTypes", EquipSvcTypeTableBean.getAsDataTable(getSvcTypes()), cv);
        return cv;
    }


    /**
     * The boolean overload is chosen by whether the maintenance contract covers the due date. The
     * caller closes the cursor.
     */
    @Override
    public Cursor getJobTypes(LocalDateTime dueDate) {
        return getSupportedJobTypes(maintenanceContractApplies(dueDate));
    }

    public boolean maintenanceContractApplies(LocalDateTime dueDate) {
        return maintenanceContract.isUnderWarranty(dueDate);
    }


    public MaintenanceContract getMaintenanceContract() {
        return maintenanceContract;

    }

    /**
     * Reads the first meter's reading, with null treated as 0, and reports true if either the
     * sales or the purchase warranty is active on that date and reading. The equipment must have
     * at least one meter row, otherwise get(0) throws.
     */
    public boolean warrantyApplies(LocalDateTime dueDate) {
        BigInteger primaryMeterReading = BigInteger.valueOf(ObjectUtils.defaultIfNull(getMeters().get(0).getMeter(), 0).longValue());
        return salesWarrantyDetail.isActive(dueDate, primaryMeterReading) || purchaseWarrantyDetail.isActive(dueDate, primaryMeterReading);
    }

    /**
     * A make/model with no price for the service type yields zero instead of null.
     */
    public BigDecimal getSvcPrice(SvcTypeTableBean serviceType) {
       return ObjectUtils.defaultIfNull(getMakeModel().getPrice(serviceType), BigDecimal.ZERO);
    }

    /**
     * Assets can always be updated. Other equipment only when its status allows it, which among
     * the listed statuses is STOCK and ON_SALES_ORDER.
     */
    public boolean allowEquipUpdate() {
        return isAsset() || status.allowUpdate();
    }


    /**
     * The numeric value is what setContentValues stores in the Condition column, and the string
     * resource supplies the display text.
     */
    public enum EquipCondition {
        OPERATIONAL(0, R.string.outOfActionOperational),
        NEEDS_WORK(1, R.string.outOfActionNeedsWork),
        OUT_OF_ACTION(-1, R.string.outOfAction);

        private int equipConditionValue;
        private int equipConditionPrintStr;

        EquipCondition(int equipConditionValue, @StringRes int equipConditionPrintStr) {
            this.equipConditionValue = equipConditionValue;
            this.equipConditionPrintStr = equipConditionPrintStr;
        }

        public int getEquipConditionValue() {
            return equipConditionValue;
        }

        public int getEquipConditionPrintStr() {
            return equipConditionPrintStr;
        }

        /**
         * Linear search over the three values. A code with no match returns null, so the bean's
         * condition can end up null after setFrom.
         */
        public static EquipCondition getEquipCondition(int code) {

            for (EquipCondition s : EquipCondition.values()) {
                if (s.equipConditionValue == code) return s;
            }
            // TODO Add an Unknown value ? For now return null.
            return null;
        }

        /**
         * Returns the localised resource text rather than the constant name, so toString depends
         * on the application context.
         */
        @Override
        public String toString() {
            return ApplicationContext.getContext().getString(equipConditionPrintStr);
        }
    }

    /**
     * Codes are the values stored in the Status column. Only STOCK and ON_SALES_ORDER are built
     * with allowUpdate set to true.
     */
    public enum EquipStatus {
        RETIRED(25), RETURNED(35), ON_ORDER(50), ENTRY(100), STOCK(200, true), ON_SALES_ORDER(250, true),  HIRE(400), RESERVE(500),
        ON_HIRE(600), INSPECT(700), CROSS_HIRE(750), SOLD(800), RENTAL(850), COP(900), COP_RETIRED(950);

        int code;
        boolean allowUpdate;

        EquipStatus(int code) {
            this(code, false);
        }

        EquipStatus(int code, boolean allowUpdate) {
            this.code = code;
            this.allowUpdate = allowUpdate;
        }

        public boolean allowUpdate() {
            return allowUpdate;
        }

        /**
         * Returns null for a code that matches no constant.
         */
        public static EquipStatus getStatus(int code) {
            for (EquipStatus s : EquipStatus.values()) {
                if (s.code == code) return s;
            }

            return null;
        }

      
    }

    /**
     * A null key returns null. A key with no row returns a fresh default bean, not null, whose
     * ADDED state makes isNew true, so callers cannot tell a missing row by a null check.
     */
    public static EquipTableBean getInstance(Integer key) {
        if (key == null)
            return null;
        Cursor cursor = null;
        EquipTableBean result = new EquipTableBean();
        DBManager db = ApplicationContext.getContext().getDBManager();
        try {
            cursor = db.getItem(TABLE, "EquipID", DB_COLUMNS, key.intValue());
            if (cursor.moveToFirst()) {
                result = getEquipBean(EquipTableBean.class, cursor);
            }
        } finally {
            LangUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * After the generic cursor mapping, loads the service types for the new bean and swaps the
     * id-only user reference 1 for the full record when an id is present.
     */
    public static EquipTableBean getEquipBean(Class<EquipTableBean> beanClass, Cursor cursor) {
        EquipTableBean result = AbstractDatabaseBean.getBean(beanClass, cursor);
        result.svcTypes = EquipSvcTypeTableBean.getEquipSvcTypes(result);
        if (result.ref1.getId() != null)
            result.ref1 = EquipUserRef1TableBean.getInstance(result.ref1.getId());

        return result;
    }

    /**
     * Matches on make/model and site, and adds the serial-number clause only for a non-empty
     * serial. Otherwise any serial matches. The parameters follow the placeholders: make/model id,
     * site id, then serial. Only the first matching row is returned, and null when none match.
     */
    public static EquipTableBean getInstance(Integer makeModelId, String serialNo, Integer siteId) {
        String query = ApplicationContext.getContext().getResources().getString(R.string.findSpecificEquipOnSite);
        Object[] parms = new Object[]{makeModelId, siteId};
        if (StringUtils.isNotEmpty(serialNo)) {
            query = StringUtils.join(new String[]{query, " AND ", WHERE.SerialNo.clause});
            parms = ArrayUtils.add(parms, serialNo);
        }
        EquipTableBean result = null;
        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor c = null;
        try {
            c = db.getItems(TABLE, DB_COLUMNS, query, LangUtils.getAsStringArray(parms), null, null, null, null);
            if (c.moveToFirst()) {
                result = getEquipBean(EquipTableBean.class, c);
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return result;
    }


    /**
     * Looks up by equipment number through the SQL resource and returns null when no row matches.
     */
    public static EquipTableBean getInstance(String equip) {
        EquipTableBean result = null;
        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor c = null;
        try {
            c = db.execSQLForResult(ApplicationContext.getContext().getString(R.string.findEquipByEquipNo), LangUtils.getAsStringArray(equip));
            if (c.moveToFirst()) {
                result = getEquipBean(EquipTableBean.class, c);
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return result;
    }

    /**
     * Updates or inserts equipment in one transaction
     *
     * @param result  the transaction to append inserts/updates to
     * @param retired the equipment to retire
     * @return the given transaction with the equipment update appended
     */
    public DBTransaction addEquipmentUpdates(CompositeDBTransaction result, JobEquipTableBean retired, Integer jobId, Integer sessionId) {
        String newLoc = siteLocation.getLocation();
        if (StringUtils.isNotEmpty(newLoc) && siteLocation.isNew()) {
            SiteLocationsTableBean existing = SiteLocationsTableBean.getLocation(siteId.intValue(), newLoc);
            if (existing != null)
                setLocation(existing);
            else {
                siteLocation.setCustomerId(siteId);
            }
        }
        result.addElement(new EquipmentDBTransactionUnit(TABLE, getContentValues(), retired, equip, jobId, sessionId));
        return result;

    }



    /**
     * Non-static, so execute reads and writes the enclosing bean's fields, assigning makeModelID
     * and equipID from newly inserted row ids.
     */
    private class EquipmentDBTransactionUnit extends DBTransactionUnit {

        JobEquipTableBean retired = null;
        private String equip;
        private Integer jobId;
        private Integer sessionId;

        public EquipmentDBTransactionUnit(String table, ContentValues values, JobEquipTableBean retired, String equip, Integer jobId, Integer sessionId) {
            super(table, values);
            this.retired = retired;
            this.equip = equip;
            // A missing job or session id becomes -1, which is the value written to the equipment
            // transaction record.
            this.jobId = jobId == null ? -1 : jobId.intValue();
            this.sessionId = sessionId != null ? sessionId.intValue() : -1;
        }

        /**
         * Runs the steps in a fixed order: new location, then make/model, then the equipment
         * insert or update. Each write's row id or count goes through setResult, and execute
         * returns false as soon as transactionSucceeded reports failure.
         */
        @Override
        public boolean execute(SQLiteDatabase db) {
            // Marked as executed before any write, so it stays marked even when a later step
            // fails.
            hasExecuted = true;
            String location = getValues().getAsString("Location");
            Integer locationId = getValues().getAsInteger("LocationID");
            // A location name without an id means a new location. A SiteLocations row is inserted
            // under the equipment's site, then a lookup row, and the new id goes into the values
            // so the equipment row points at it.
            if (StringUtils.isNotEmpty(location) && locationId == null) {
                ContentValues cv = new ContentValues();
                cv.put("CustomerID", getValues().getAsInteger("SiteID"));
                cv.put("Location", location);
                Log.v(TABLE, "Adding Insert tx for SiteLocation " + cv);
                setResult(Long.valueOf(db.insertOrThrow(SiteLocationsTableBean.TABLE, "", cv)));
                if (!transactionSucceeded())
                    return false;
                locationId = getResult().getResult().intValue();
                getValues().put("LocationID", locationId);
                // The same values are reused for the lookup row. CustomerID stays, and the name is
                // replaced by LookupID holding the new location id.
                cv.remove("Location");
                cv.put("LookupID", locationId); // NB This is weird, the id from the SiteLocationTable
                Log.v(TABLE, "Adding Insert tx for SiteLocationLookup " + cv);
                setResult(Long.valueOf(db.insertOrThrow(SiteLocationLookupTable.TABLE, "", cv)));
                if (!transactionSucceeded())
                    return false;
            }
            ContentValues mm = EquipTableBean.this.getMakeModel().getContentValues();
            // A new make/model has its id removed so the database assigns one. That id is then
            // used for the equipment values and as LookupID of a lookup row whose MakeModelID is
            // null.
            if (makeModel.isNew()) {
                mm.remove("MakeModelID");
                Log.v(TABLE, "Adding Insert tx for MakeModel " + mm);
                setResult(Long.valueOf(db.insertOrThrow(MakeModelTableBean.TABLE, "", mm)));
                if (!transactionSucceeded())
                    return false;
                makeModelID = getResult().getResult().intValue();
                getValues().put("MakeModelID", makeModelID);
                ContentValues cv = new ContentValues();
                cv.put("LookupID", makeModelID);  // Lookup id is same as MakeModelID at this stage
                cv.putNull("MakeModelID");
                Log.v(TABLE, "Adding Insert tx for MakeModelLookup " + cv);
                setResult(Long.valueOf(db.insertOrThrow(MakeModelLookup.TABLE, "", cv)));
                if (!transactionSucceeded())
                    return false;
                // When the MakeModelDefaultSvcTypes setting is on, default service types for the
                // new make/model are created by one SQL statement whose outcome is not passed to
                // setResult.
                if (SettingsTableManager.getBooleanValue("MakeModelDefaultSvcTypes"))
                    db.execSQL(ApplicationContext.getContext().getString(R.string.insertMakeModelSvcTypes), LangUtils.getAsStringArray(makeModelID));
            } else { // Makemodel has been updated
                // An existing make/model is rewritten with its current values on every save,
                // whether or not they changed.
                makeModelID = makeModel.getMakeModelId();
                Log.v(TABLE, "Adding Update tx for MakeModel " + mm);
                setResult(Long.valueOf(db.update(MakeModelTableBean.TABLE, mm, WHERE.MakeModelId.clause, LangUtils.getAsStringArray(makeModelID))));
                if (!transactionSucceeded())
                    return false;
                getValues().put("MakeModelID", makeModelID);
            }
            // Built after the make/model step, and then LocationID and MakeModelID are overwritten
            // with the ids resolved above, because the bean's location object does not receive the
            // newly inserted location id.
            ContentValues changes = getChangeContentValues();
            if (locationId == null)
                changes.putNull("LocationID");
            else
                changes.put("LocationID", locationId);

            changes.put("MakeModelID", makeModelID);

            // New equipment: the database assigns EquipID, the derived Equip number is left out,
            // and the row is stored as UNCHANGED.
            if (EquipTableBean.this.isNew()) {
                getValues().remove("EquipID");
                getValues().remove("Equip"); // Equip is derived
                getValues().put("RecordState", Integer.valueOf(RecordState.UNCHANGED.code));
                Log.v(TABLE, "Adding Insert tx for Equip " + getValues());
                setResult(Long.valueOf(db.insertOrThrow(getTable(), "", getValues())));
                if (!transactionSucceeded())
                    return false;
                // Sets the enclosing bean's equipID, so all later rows in this branch and the
                // caller's bean use the new id.
                equipID = getResult().getResult().intValue();
                ContentValues cv = new ContentValues();
                cv.putNull("EquipID");
                cv.put("LookupID", equipID);  // Lookup id is same as EquipID at this stage
                // Without an equipment number the lookup row gets "TEMP" plus the id, for example
                // "TEMP57" for id 57.
                cv.put("Equip", ObjectUtils.defaultIfNull(equip, "TEMP" + String.valueOf(equipID)));
                Log.v(TABLE, "Adding Insert tx for EquipLookup " + cv);
                setResult(Long.valueOf(db.insertOrThrow(DBTable.EQUIP_LOOKUP.tableName, "", cv)));
                if (!transactionSucceeded())
                    return false;
                // The transaction record carries the change values as a NEW transaction with the
                // current time in milliseconds, the job and session ids (-1 when absent), and an
                // empty Equip number when none is set.
                changes.put("TransTypeID", Integer.valueOf(EquipmentTransactionBean.EquipmentTransactionType.NEW.code));
                changes.put("Timestamp", Long.valueOf(new Date().getTime()));
                changes.put("JobID", jobId);
                changes.put("SessionID", sessionId);
                changes.put("EquipID", equipID);
                changes.put("Equip", ObjectUtils.defaultIfNull(equip, ""));
                Log.v(TABLE, "Adding Insert tx for EquipmentTransaction " + changes);
                setResult(Long.valueOf(db.insertOrThrow(EquipmentTransactionBean.TABLE, "", changes)));
                if (!transactionSucceeded())
                    return false;
                // Each service type takes the new equipment id before insertion. A failure stops
                // the loop, and the check after the loop returns false.
                for (EquipSvcTypeTableBean svcType : svcTypes) {
                    svcType.setEquipId(equipID);
                    Log.v(TABLE, "Adding Insert tx for EquipSvcType " + svcType.getContentValues());
                    setResult(Long.valueOf(db.insertOrThrow(EquipSvcTypeTableBean.TABLE, "", svcType.getContentValues())));
                    if (!transactionSucceeded())
                        break;
                }
                if (!transactionSucceeded())
                    return false;
                // Now insert the defaults
                if (SettingsTableManager.getBooleanValue("EquipDefaultFromMakeModel")) { // TODO Should really check if the makeModel is new ?
                    ContentValues values = new ContentValues();
                    List<MakeModelMetersTableBean> meters = makeModel.getMeters();
                    // One meter per make/model meter. A make/model without meters gets a single
                    // meter with id 1, name "Meter" and type 1.
                    if (!meters.isEmpty()) {
                        for (MakeModelMetersTableBean meter : meters) {
                            values = new ContentValues();
                            values.put("EquipID", equipID);
                            values.put("MeterID", meter.getMeterID());
                            values.put("MeterName", meter.getMeterName());
                            values.put("MeterTypeID", meter.getMeterTypeID());
                            values.put("RecordState", Integer.valueOf(RecordState.ADDED.code));
                            Log.v(TABLE, "Adding Insert tx for EquipMeter " + values);
                            setResult(Long.valueOf(db.insertOrThrow(EquipMetersTableBean.TABLE, "", values)));
                            if (!transactionSucceeded())
                                break;
                        }
                    } else {
                        values.put("EquipID", equipID);
                        values.put("MeterID", Integer.valueOf(1));
                        values.put("MeterName", "Meter");
                        values.put("MeterTypeID", Integer.valueOf(1));
                        values.put("RecordState", Integer.valueOf(RecordState.ADDED.code));
                        setResult(Long.valueOf(db.insertOrThrow(EquipMetersTableBean.TABLE, "", values)));
                    }
                    if (!transactionSucceeded())
                        return false;
                    for (MakeModelAttributesTableBean att : makeModel.getAttributes()) {
                        values = new ContentValues();
                        values.put("EquipID", equipID);
                        values.put("AttributeID", att.getAttributeId());
                        BigDecimal attValue = att.getValue();
                        if (attValue == null)
                            values.putNull("Value");
                        else
                            values.put("Value", attValue.toPlainString());
                        values.put("Text", att.getText());
                        Log.v(TABLE, "Adding Insert tx for  EquipAttribute " + values);
                        setResult(Long.valueOf(db.insertOrThrow(EquipAttributesTableBean.TABLE, "", values)));
                        if (!transactionSucceeded())
                            break;
                    }
                    if (!transactionSucceeded())
                        return false;
                    // The service-part loop stops on a failed insert, and the final
                    // transactionSucceeded check below turns that into a false return.
                    for (AbstractSvcTypePartTableBean part : makeModel.getSvcParts()) {
                        values = new ContentValues();
                        AbstractBean.putValue("EquipID", equipID, values);
                        AbstractBean.putValue("SvcTypeID", part.getSvcTypeId(), values);
                        AbstractBean.putValue("StockHeaderID", part.getStockHeaderId(), values);
                        AbstractBean.putValue("Qty", part.getQty(), values);

                        Log.v(TABLE, "Adding Insert tx for  EquipSvcPart " + values);
                        setResult(Long.valueOf(db.insertOrThrow(EquipSvcPartsTableBean.TABLE, "", values)));
                        if (!transactionSucceeded())
                            break;
                    }
                } else { // Default values do not apply, but a single meter must be set.
                    ContentValues values = new ContentValues();
                    values.put("EquipID", equipID);
                    values.put("MeterID", Integer.valueOf(1));
                    values.put("MeterName", "Meter");
                    values.put("MeterTypeID", Integer.valueOf(1));
                    values.put("RecordState", Integer.valueOf(RecordState.ADDED.code));
                    setResult(Long.valueOf(db.insertOrThrow(EquipMetersTableBean.TABLE, "", values))); //TODO This should throw an exception
                }
                // Points the retired job-equipment row at the new equipment and records the
                // update's row count as the result.
                if (retired != null) {
                    retired.setReplacementEquipID(equipID);
                    ContentValues values = new ContentValues();
                    values.put("ReplacementEquipID", retired.getReplacementEquipID());
                    int updateResult = db.update(JobEquipTableBean.TABLE, values, JobEquipTableBean.DEFAULT_WHERE, LangUtils.getAsStringArray(retired.getJobEquipID()));
                    setResult(Long.valueOf((long) updateResult));
                }
                // On success the unit's final result is the new equipment id rather than the id of
                // the last inserted row.
                if (transactionSucceeded())
                    setResult(Long.valueOf(equipID.longValue()));
                return transactionSucceeded();
            }

            // Update the original record values if different
            EquipTableBean saved = EquipTableBean.getInstance(equipID);   // TODO This would make a good method on the DBTransactionUnit
            ContentValues savedEquip = saved.getChangeContentValues();

            if (!changes.equals(savedEquip)) {  // Something other than the equip attributes have changed.
                Log.d(TAG, "Updating Equipment Details");
                // The full captured values replace the row, which must affect exactly one row or
                // the unit fails.
                if (db.update(TABLE, getValues(), PK_WHERE, LangUtils.getAsStringArray(equipID)) != 1)
                    return false;
                // Hacky way to compare svctypes. Make model and equip values are within the equipBean
                // but only the svctype Ids are present in the image of the DB
                // Todo Compare with two equip beans.
                if (!changes.getAsString("SvcTypes").equals(savedEquip.getAsString("SvcTypes"))) {
                    setResult(Long.valueOf((long) db.delete(EquipSvcTypeTableBean.TABLE, PK_WHERE, LangUtils.getAsStringArray(equipID))));
                    if (!transactionSucceeded())
                        return false;
                    for (EquipSvcTypeTableBean svcType : getSvcTypes()) {
                        setResult(Long.valueOf(db.insertOrThrow(EquipSvcTypeTableBean.TABLE, "", svcType.getContentValues())));
                        if (!transactionSucceeded())
                            break;
                    }
                }
                // The UPDATE transaction record takes the stored copy's equipment number, not the
                // pending one.
                changes.put("Timestamp", Long.valueOf(new Date().getTime()));
                changes.put("TransTypeID", Integer.valueOf(EquipmentTransactionBean.EquipmentTransactionType.UPDATE.code));
                changes.put("JobID", jobId);
                changes.put("SessionID", sessionId);
                changes.put("Equip", saved.getEquip());
                setResult(Long.valueOf(db.insertOrThrow(EquipmentTransactionBean.TABLE, "", changes)));
                JobTableBean jobBean = JobTableBean.getInstance(jobId);
                // TODO : Could be enhanced to handle parts that may have been entered after the initial equipment parts
                // The reason for this check is that parts assigned will need to be `unassigned` if they are to be removed
                // If the job is not a service job, then they won't have been assigned.
                if (SettingsTableManager.getBooleanValue("EquipDefaultFromMakeModel") && jobBean.isJobMultiEquip() && jobBean.jobType.isService()) {
                    SQLiteDatabase lite = ApplicationContext.getContext().getDBManager().getDB();
                    JobEquipTableBean jobEquipBean = JobEquipTableBean.getEquipIdInstance(jobId, equipID);
                    //TODO: This could also be better if restricted to parts only (not the svc price)
                    if (!saved.getMakeModelID().equals(changes.getAsInteger("MakeModelID"))) {
                        // Unassign existing parts ...
                        Log.d(TAG, "Unassigning old parts");
                        // The new make/model's service parts then replace this equipment's default
                        // parts, written with replaceOrThrow, and addServiceParts adds them to the
                        // job equipment.
                        for (JobEquipPartTableBean jobEquipPart : JobEquipPartTableBean.getEquipmentParts(jobEquipBean.getJobEquipID())) {
                            DBTransaction transaction = jobEquipPart.getUnassignTransaction(jobEquipBean);
                            if (transaction != null && !transaction.execute(lite)) {
                                setResult(-1L);
                                return false; // TODO Should log the reason
                            }
                        }
                        // Now update the defaults
                        db.delete(EquipSvcPartsTableBean.TABLE, WHERE.EquipId.clause, LangUtils.getAsStringArray(equipID));
                        // And Insert the new, ideally need to do an update if already exists.
                        for (AbstractSvcTypePartTableBean part : MakeModelTableBean.getInstance(changes.getAsInteger("MakeModelID")).getSvcParts()) {
                            ContentValues values = new ContentValues();

                            AbstractBean.putValue("EquipID", equipID, values);
                            AbstractBean.putValue("SvcTypeID", part.getSvcTypeId(), values);
                            AbstractBean.putValue("StockHeaderID", part.getStockHeaderId(), values);
                            AbstractBean.putValue("Qty", part.getQty(), values);
                            Log.v(TAG, "Adding Insert tx for  EquipSvcPart " + values);
                            setResult(Long.valueOf(db.replaceOrThrow(EquipSvcPartsTableBean.TABLE, "", values)));
                            if (!transactionSucceeded())
                                break;
                        }


                        DBTransaction transaction = jobEquipBean.addServiceParts(); // This will add the default parts for this equipment
                        if (transaction != null && !transaction.execute(ApplicationContext.getContext().getDBManager().getDB())) {
                            setResult(-1L);
                            return false; // TODO Should log the reason
                        }
                    }
                }
            }
            // Reached when nothing changed or every update step passed. The result becomes the
            // equipment id.
            if (transactionSucceeded())
                setResult(Long.valueOf(equipID.longValue()));
            return transactionSucceeded();
        }
    }


    /**
     * @return the cursor for equipment on the site matching the given search parameters
     */
    public static Cursor getSiteEquipmentCursor(Integer siteId, EquipmentSearchParameters parameters) {
        // Each search value is bound twice, so the SQL resource must hold eleven placeholders in
        // this order: site, make, make, model, model, serial, serial, equipment number twice, then
        // customer equipment number twice.
        DBManager db = ApplicationContext.getContext().getDBManager();

        String[] whereArgs = LangUtils.getAsStringArray(siteId, parameters.makeModel.getMake(), parameters.makeModel.getMake(), parameters.makeModel.getModel(), parameters.makeModel.getModel(),
                parameters.serialNo, parameters.serialNo, parameters.equipNo, parameters.equipNo, parameters.custEquipNo, parameters.custEquipNo);
        return db.execSQLForResult(ApplicationContext.getContext().getString(R.string.findEquipBySite), whereArgs);
    }

    /**
     * @param constraint text to filter on
     * @return the cursor for equipment on the site for the given constraint string
     */
    public static Cursor getSiteEquipmentCursor(Integer siteId, CharSequence constraint, EquipmentSearchParameters parameters) {
        // A null or empty constraint falls back to the unfiltered search.
        if (constraint == null || constraint.length() == 0)
            return getSiteEquipmentCursor(siteId, parameters);

        DBManager db = ApplicationContext.getContext().getDBManager();
        // The constraint is wrapped for LIKE matching, so "ab" becomes "%ab%". It is bound five
        // times ahead of the search values, and the site id comes last, sixteen arguments in all.
        String likeString = "%" + constraint.toString() + "%";
        String[] args = LangUtils.getAsStringArray(likeString, likeString, likeString, likeString, likeString, parameters.makeModel.getMake(), parameters.makeModel.getMake(), parameters.makeModel.getModel(),
                parameters.makeModel.getModel(), parameters.serialNo, parameters.serialNo, parameters.equipNo, parameters.equipNo, parameters.custEquipNo, parameters.custEquipNo, siteId);
        return db.execSQLForResult(ApplicationContext.getContext().getString(R.string.filterFindEquipBySite), args);

    }

    /**
     * Runs a fresh query on each call. warrantyApplies reads the first meter from this list.
     */
    public List<EquipMetersTableBean> getMeters() {
        return EquipMetersTableBean.getMetersForEquip(equipID);
    }
}
