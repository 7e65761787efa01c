/*
 * Stores inspection rows (one per job, or per job equipment item, made from an inspection
 * template) in the local SQLite database, and judges whether they are passed or complete. Beans
 * move between fields and ContentValues through setFrom and setContentValues. The static factories
 * load a row and then attach its detail rows, template, session and equipment. Pass and completion
 * checks read the `details` list, so it must be loaded before isPass, anyMissing or getJSONValues
 * run. Creation inserts the inspection row and then copies the template's lines into detail rows
 * inside one database transaction, and reset rewrites the inspection and its details through one
 * composite transaction.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.validators.InspectionDetailMandatoryValidator;
import uk.co.cytarix.android.tablebeans.jobs.validators.InspectionDetailValidator;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.android.utils.data.SQL;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 *
 * DB bean class for inspections
 *
 *
 */

public class InspectionsTableBean extends SyncTableBean<InspectionsTableBean>
        implements SignatureContext, Cloneable, Validatable<InspectionsTableBean> {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InspectionsTableBean.class.getSimpleName();
    public static final String GET_BEAN = "getInspectionsBean";
    public static final String TABLE = DBTable.INSPECTIONS.getTableName();
    /**
     * Single zero byte used as the "no signature" value. setContentValues compares each signature
     * with it and writes NULL on a match, and hasNoCustomerSignature treats it the same as null.
     */
    private static final byte[] CLEAR_ARRAY = {0};
    /**
     * Column list passed to every query in this class. It must match the names used in setFrom and
     * setContentValues, or loaded beans will miss fields.
     */
    public static final String[] COLUMNS = {
            "InspectID",
            "JobID",
            "JobEquipID",
            "InspectTemplateID",
            "Notes",
            "Recommendations",
            "RecordState",
            "SessionID",
            "CustomerNotPresent",
            "CustomerSignatureName",
            "CustomerSignature",
            "EngineerSignature",
            "ReasonNotDoneID",
            "Status"
    };
    /**
     * The where templates are filled with String.format, so the int arguments are written straight
     * into the SQL text. A NULL JobEquipID marks a job-level inspection that belongs to no
     * equipment item.
     */
    public static final String DEFAULT_WHERE = "InspectID = %s ";
    public static final String EQUIP_WHERE = "JobID = %s AND JobEquipID = %s ";
    public static final String JOB_NO_SESSION_WHERE = "JobID = %s AND JobEquipID IS NULL AND SessionID IS NULL";
    public static final String JOB_WHERE = "JobID = %s AND JobEquipID IS NULL";

    public static final String SESSION_WHERE = "JobID = %s AND JobEquipID IS NULL AND SessionID = %s ";

    /**
     * Job-level rows with a fixed Status code whose SessionID is at or below the given session.
     * For example, session 4 matches rows for sessions 1 to 4 but not 5.
     */
    public static final String COMPLETED_SESSIONS_WHERE = "JobID = %s AND JobEquipID IS NULL AND Status = 800  AND SessionID <= %s ";

    private Integer inspectID = null;
    private Integer jobID = null;
    private Integer jobEquipID = null;
    private Integer inspectTemplateID = null;

    private String notes = null;
    private String recommendations = null;
    private RecordState recordState = RecordState.UNCHANGED;
    private Integer sessionID = null;

    /**
     * Starts as false so a new bean writes a non-null CustomerNotPresent value.
     */
    private Boolean customerNotPresent = false;

    private String customerName = null;
    /**
     * Both signatures start as the CLEAR_ARRAY value, meaning "unsigned", and are saved as NULL
     * until a real signature is set.
     */
    private byte[] customerSignature = {0};
    private byte[] engineerSignature = {0};
    private Integer reasonNotDoneID = null;
    /**
     * New beans start outstanding. isOutstanding, isAwaitingConfirmation and the filters below all
     * depend on this value.
     */
    private InspectionStatus inspectionStatus = InspectionStatus.OUTSTANDING;
    // Additional info
    public ArrayList<InspectionDetailsTableBean> details = null;
    /**
     * Related objects that are not columns. The factories fill them after loading the row, and
     * isPass, anyMissing, getType and the visit checks read `details` and `template` without
     * loading them.
     */
    public SessionsTableBean session = null;
    public EquipTableBean equip = null;
    public InspectTemplateTableBean template = null;


    /** {@inheritDoc} */
    @Override
    public long insert() {
        // insertItem returns -1 on failure, and that is turned into an exception instead of a row
        // id being returned.
        long result = ApplicationContext.getContext().getDBManager().insertItem(TABLE, getContentValues());
        if (result == -1) {
            throw new MiderelRuntimeException("Inspections insert failed " + this.toString());
        }
        return result;
    }

    public void update() {
        // Writes every column from getContentValues, so unchanged fields are written again as
        // well.
        update(getContentValues());
    }

    /**
     * Updates this bean in the database using the provided ContentValues map.
     * The map should only contain updated columns.
     *
     * @param values The ContentValues map
     */
    public void update(ContentValues values) {
        // The update is keyed on this bean's inspectID, so the ID must be set before this is
        // called.
        ApplicationContext.getContext().getDBManager().updateItem(TABLE, "InspectID", this.inspectID, values);
    }

    public void delete() {
        // Deletes only the inspection row. Its detail rows are not touched here.
        Log.d(TAG, "Deleting Inspection - id = " + this.inspectID);
        DBManager db = ApplicationContext.getContext().getDBManager();
        db.deleteItem(TABLE, "InspectID", this.inspectID);
    }

    public boolean isDeletable() {
        // Negative IDs are taken as rows made on the device that have not yet received a server
        // ID, and only those can be deleted.
        return inspectID < 0;
    }

    /**
     * Converts the current object into values for saving.
     *
     * @param values Values to fill
     */
    @Override
    public void setContentValues(ContentValues values) {

        putValue("InspectID", this.inspectID, values);
        putValue("JobID", this.jobID, values);
        putValue("JobEquipID", this.jobEquipID, values);
        putValue("InspectTemplateID", this.inspectTemplateID, values);
        putValue("Notes", this.notes, values);
        putValue("Recommendations", this.recommendations, values);
        // RecordState is stored as its numeric code, and setFrom maps it back through
        // RecordState.getRecordState.
        putValue("RecordState", Integer.valueOf(this.recordState.code), values);
        putValue("SessionID", this.sessionID, values);
        putValue("CustomerSignatureName", this.customerName, values);
        // A signature equal to CLEAR_ARRAY is written as NULL, and any other array, including
        // null, is written as it is.
        putValue("CustomerSignature", Arrays.equals(customerSignature, CLEAR_ARRAY) ? null : customerSignature, values);
        putValue("EngineerSignature", Arrays.equals(engineerSignature, CLEAR_ARRAY) ? null : engineerSignature, values);
        putValue("CustomerNotPresent", this.customerNotPresent, values);
        putValue("ReasonNotDoneID", this.reasonNotDoneID, values);
        // Status is stored as the enum's code, and setFrom reads it back with
        // InspectionStatus.getStatus.
        putValue("Status", this.inspectionStatus.getCode(), values);
    }

    /**
     * Populate the bean from input values
     *
     * @param values ContentValues to set from
     */
    @Override
    public void setFrom(ContentValues values) {

        // InspectID and Status are read with the third flag set to true, unlike the other columns,
        // which are read with it set to false.
        this.inspectID = getInteger("InspectID", values, true);
        this.jobID = getInteger("JobID", values, false);
        this.jobEquipID = getInteger("JobEquipID", values, false);
        setInspectTemplateID(values.getAsInteger("InspectTemplateID"));
        this.notes = getString("Notes", values, false);
        this.recommendations = getString("Recommendations", values, false);
        // RecordState is only replaced when the column has a value, so a bean keeps its current
        // state, UNCHANGED by default, when the column is null.
        Integer state = getInteger("RecordState", values, false);
        if (null != state) {
            this.recordState = RecordState.getRecordState(values.getAsInteger("RecordState"));
        }
        this.sessionID = getInteger("SessionID", values, false);

        // getBoolean and getByteArray may give null here. A null signature is still treated as "no
        // signature" by hasNoCustomerSignature and setContentValues.
        this.customerNotPresent = getBoolean("CustomerNotPresent", values);
        this.customerName = getString("CustomerSignatureName", values, false);

        this.customerSignature = getByteArray("CustomerSignature", values, false);
        this.engineerSignature = getByteArray("EngineerSignature", values, false);
        this.reasonNotDoneID = getInteger("ReasonNotDoneID", values, false);
        this.inspectionStatus = InspectionStatus.getStatus(getInteger("Status", values, true));
    }

    @Override
    public void onSyncComplete() throws MiderelSyncDataException {
        // After the base sync handling, a null record state is replaced with UNCHANGED so later
        // code can rely on it being non-null.
        super.onSyncComplete();
        recordState = ObjectUtils.defaultIfNull(recordState, RecordState.UNCHANGED);
    }

    @Override
    public ContentValues getJSONValues() {
        ContentValues values = super.getJSONValues();
        // Adds a derived "Result" field, "Pass" or "Fail", based on isPass, which reads `details`.
        // The details must therefore be loaded before the bean is serialised.
        values.put("Result", BooleanUtils.toString(isPass(), "Pass", "Fail"));
        return values;
    }

    /** {@inheritDoc} */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();

    }

    // Static methods

    /**
     * Factory method - loads details from the table
     *
     * @param id The inspect ID
     * @return Inspections table bean
     */
    public static InspectionsTableBean getInspectionsBean(int id) {
        // getInstance returns null when no row has this ID, and the following lines then
        // dereference the bean.
        InspectionsTableBean bean = getInstance(id);

        // Now get the details
        bean.details = (ArrayList<InspectionDetailsTableBean>) InspectionDetailsTableBean.getAttributesForInspection(bean.getInspectID());
        // The template is always loaded. The session is loaded only when a SessionID is present,
        // and the equipment only for equipment-level rows, through the job equipment row.
        bean.template = InspectTemplateTableBean.getInstance(bean.inspectTemplateID);
        if (bean.sessionID != null) {
            bean.session = SessionsTableBean.getInstance(bean.jobID, bean.sessionID);
        }
        if (bean.jobEquipID != null) {
            bean.equip = JobEquipTableBean.getInstance(bean.jobEquipID).getEquipment();
        }

        return bean;
    }

    /**
     * Gets beans with the cursor
     *
     * @param cursor An inspections cursor to get the bean from
     * @return Inspections table bean
     */
    public static InspectionsTableBean getInspectionsBean(Class<InspectionsTableBean> classAndType, Cursor cursor) {

        // Builds the bean from the cursor's current row and then fills the same related fields as
        // the ID-based factory. Each call runs extra queries for details, template, session and
        // equipment.
        InspectionsTableBean bean = (InspectionsTableBean) getBean(classAndType, cursor);

        bean.details = (ArrayList<InspectionDetailsTableBean>) InspectionDetailsTableBean.getAttributesForInspection(bean.getInspectID());
        bean.template = InspectTemplateTableBean.getInstance(bean.inspectTemplateID);
        if (bean.sessionID != null) {
            bean.session = SessionsTableBean.getInstance(bean.jobID, bean.sessionID);
        }
        if (bean.jobEquipID != null) {
            bean.equip = JobEquipTableBean.getInstance(bean.jobEquipID).getEquipment();
        }

        return bean;

    }

    /**
     * Builds a bean in memory only, without saving it. It gets a fresh local ID, ADDED state and
     * outstanding status, and no detail rows. The equipment is looked up only for a positive
     * jobEquipID.
     */
    public static InspectionsTableBean createNew(Integer jobId, Integer equipItemId, Integer templateId) {
        InspectionsTableBean bean = new InspectionsTableBean();
        bean.setInspectID(SettingsTableManager.getLocalId());
        bean.setJobID(jobId);
        bean.setJobEquipID(equipItemId);
        bean.setInspectTemplateID(templateId);
        bean.setRecordState(RecordState.ADDED);
        bean.setStatus(InspectionStatus.OUTSTANDING);
        bean.template = InspectTemplateTableBean.getInstance(bean.inspectTemplateID);
        if(bean.jobEquipID != null && bean.jobEquipID > 0) {
            bean.equip = JobEquipTableBean.getInstance(bean.jobEquipID).getEquipment();
        }

        return bean;
    }

    /**
     * Creates an inspection for the given template, job and job equip. If jobEquipItemId is 0 then will not link to equip. Will create the inspection transactions for the details of the
     * template
     *
     * @param templateId
     * @param jobEquipItemId
     */
    public static InspectionsTableBean createNewInspection(final int templateId,
                                                             final int jobId,
                                                             final int jobEquipItemId) {

        // Stays null unless createNew returns, and is only read in the finally block to load the
        // saved inspection.
        Integer createdInspectID = null;
        InspectionsTableBean bean = null;
        SQLiteDatabase db = ApplicationContext.getContext().getDBManager().getDB();
        try {
            // The inspection row and its detail rows are written inside one SQLite transaction. If
            // an exception is thrown before setTransactionSuccessful, endTransaction rolls back
            // every insert.
            db.beginTransaction();

            // A jobEquipItemId of 0 becomes null, so the row is saved as a job-level inspection
            // with a NULL JobEquipID.
            createdInspectID = createNew(jobId, templateId, jobEquipItemId == 0 ? null : jobEquipItemId, db);

            if(createdInspectID == -1) {
                throw new MiderelRuntimeException(StringUtils.join("Unable to create inspection for Job:", jobId, " Template:", templateId, " JobEquip:", jobEquipItemId));
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (createdInspectID != null) {
                // The bean is loaded only after endTransaction, so it reads the committed row
                // together with its new detail rows.
                bean = getInspectionsBean(createdInspectID);
            }
        }
        return bean;
    }

    public static InspectionsTableBean getInstance(int inspectId) {

        Cursor cursor = null;

        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            // Looks up a single row by primary key, and returns null when the cursor is empty.
            String whereQuery = String.format(InspectionsTableBean.DEFAULT_WHERE, inspectId);
            cursor = db.getItems(TABLE, COLUMNS, whereQuery, null, null, null, null, null);

            if (!cursor.moveToFirst()) {
                return null;
            }
            return getInspectionsBean(InspectionsTableBean.class, cursor);
        } finally {
            // closeQuietly runs even on the early return, and the bean is fully built before the
            // cursor is closed.
            LangUtils.closeQuietly(cursor);
        }
    }

    public static InspectionsTableBean getInstanceByDependency(int jobID, int jobEquipID, int inspectTemplateID) {

        Cursor cursor = null;
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            String whereQueryStr;

            // A jobEquipID of 0 selects the job-level form of the query, which uses IS NULL and
            // takes only two format arguments. Any other value adds JobEquipID as the middle
            // argument. For example, (10, 0, 3) gives "JobID = 10 AND JobEquipID IS NULL AND
            // InspectTemplateID = 3".
            if (jobEquipID == 0) {
                whereQueryStr = "JobID = %s AND JobEquipID IS NULL AND InspectTemplateID = %s";
            } else {
                whereQueryStr = "JobID = %s AND JobEquipID = %s AND InspectTemplateID = %s";
            }

            String whereQuery;
            if (jobEquipID == 0) {
                whereQuery = String.format(whereQueryStr, jobID, inspectTemplateID);
            } else {
                whereQuery = String.format(whereQueryStr, jobID, jobEquipID, inspectTemplateID);
            }

            cursor = db.getItems(TABLE, COLUMNS, whereQuery, null, null, null, null, null);

            // Only the first matching row is returned, even if more than one row exists for the
            // same job, equipment and template.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return getInspectionsBean(InspectionsTableBean.class, cursor);
        } finally {
            LangUtils.closeQuietly(cursor);
        }
    }


    public static long getCountForEquip(int jobId, int equipItemId) {
        // Counts all inspections for the equipment item whatever their status. The outstanding
        // count below uses a where clause from string resources with bound arguments.
        return getCount(TABLE, String.format(EQUIP_WHERE, jobId, equipItemId), null);
    }

    public static long getOutstandingCountForEquip(int jobId, int equipItemId) {
        return getCount(TABLE, ApplicationContext.getContext().getString(R.string.whereOutstandingForEquipment),
                LangUtils.getAsStringArray(jobId, equipItemId));
    }

    public ArrayList<InspectionDetailsTableBean> getInspectionDetails() {
        // Loads the details lazily on first access and caches them in the public field. Later
        // changes in the database are only seen after refreshDetails.
        if (details == null) {
            details = (ArrayList<InspectionDetailsTableBean>) InspectionDetailsTableBean.getAttributesForInspection(getInspectID());
        }
        return details;
    }

    public static boolean inspectionsExistForJob(int jobId) {
        return ApplicationContext.getContext().getDBManager().getRowCount(TABLE, String.format(JOB_WHERE, jobId), null) > 0;
    }

    public static boolean inspectionAlreadyExistsForTemplate(int inspectTemplateID, int jobId, int jobEquipId) {

        String sql;
        String[] parms;
        // A jobEquipId of 0 selects the job-level check, which takes two arguments. Otherwise the
        // equipment check takes three, with the equipment ID last.
        if (jobEquipId == 0) {
            sql = ApplicationContext.getContext().getString(R.string.getExistingInspectionForTemplateJobCheck);
            parms = LangUtils.getAsStringArray(jobId, inspectTemplateID);
        } else {
            sql = ApplicationContext.getContext().getString(R.string.getExistingInspectionForTemplateEquipCheck);
            parms = LangUtils.getAsStringArray(jobId, inspectTemplateID, jobEquipId);
        }

        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor cursor = null;
        try {
            cursor = db.getDB().rawQuery(sql, parms);
            // Any returned row means an inspection already exists for this template in that scope.
            return (cursor != null && cursor.getCount() > 0);
        } finally {
            cursor.close();
        }

    }

    /**
     * Resets the inspection
     *
     * @param inspectID The inspection bean to reset
     */
    public static void reset(final int inspectID) {

        // The loaded bean already carries its details, and the loop below resets each one.
        InspectionsTableBean inspection = getInstance(inspectID);
        InspectTemplateTableBean template = InspectTemplateTableBean.getInstance(inspection.getInspectTemplateID());
        Log.d(TAG, "Resetting inspection ");
        DBManager db = ApplicationContext.getContext().getDBManager();
        // Notes and recommendations become empty strings, not null, and setToOS then clears the
        // session, the reason not done and the signatures, and sets the status to outstanding.
        inspection.notes = "";
        inspection.recommendations = "";
        inspection.setRecordState(RecordState.UPDATED);
        inspection.setToOS();

        CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
        // Every update below goes into one composite unit flagged as needing a transaction, so the
        // inspection and all its details are reset together by executeTransaction.
        dbTransaction.setRequiresTransaction(true);
        DBTransactionUnit tx1;
        // The inspection update uses the primary-key where clause with the ID formatted in. The
        // detail updates below use bound arguments of InspectID and AttributeID.
        tx1 = new UpdateTransaction(TABLE, inspection.getContentValues(),
                String.format(InspectionsTableBean.DEFAULT_WHERE, inspectID), null, 1l);
        dbTransaction.addElement(tx1);

        for (InspectionDetailsTableBean bean : inspection.details) {
            bean.setNotes("");
            bean.setRecordState(RecordState.UPDATED);

            // For auto-complete templates each detail gets its default code back. Otherwise its
            // code is cleared to null so it must be answered again.
            if (template.isAutoComplete()) {
                bean.setDefaultInspectCodeId();
            } else {
                bean.setInspectCodeID((Integer) null);
            }

            tx1 = new UpdateTransaction(DBTable.INSPECTION_DETAILS.getTableName(), bean.getContentValues(),
                    InspectionDetailsTableBean.DEFAULT_WHERE,
                    LangUtils.getAsStringArray(inspectID, bean.getAttributeID()), 1l);
            dbTransaction.addElement(tx1);
        }

        db.executeTransaction(dbTransaction);
    }

    /**
     * @return True if this is a pre visit inspection
     */
    public boolean isPreVisit() {
        return template.isPreVisit();
    }

    /**
     * @return True if this is an in visit inspection
     */
    public boolean isInVisit() {
        return template.isInVisit();
    }

    /**
     * @return True if this is a post visit inspection
     */
    public boolean isPostVisit() {
        // Surveys count as post-visit here, but getPostVisitInspections filters on the POST_VISIT
        // type, so it does not return them.
        return template.isPostVisit() || template.isSurvey();
    }

    public boolean isSurvey() {
        return template.isSurvey();
    }

    /**
     * @return The template type
     */
    public InspectTemplateTableBean.InspectTemplateType getType() {
        return template.getType();
    }

    public String getEquivalentPrimaryKey() {
        // Used as the key text for this row. It gives "null" when no ID is set.
        return String.valueOf(inspectID);
    }

    /**
     * @param jobID Job ID - job level inspections only
     * @return An array of inspection ids
     */
    public static String[] getInspectionIds(int jobID) {
        // Only job-level inspections (NULL JobEquipID) are included, ordered by InspectID, with
        // each ID converted to a string.
        List<InspectionsTableBean> list = getBeans(InspectionsTableBean.class, COLUMNS, String.format(InspectionsTableBean.JOB_WHERE, jobID), null, null, null, "InspectID", null);
        ArrayList<String> values = new ArrayList<>();
        for (InspectionsTableBean bean : list) {
            values.add(bean.getInspectID().toString());
        }
        return values.toArray(new String[values.size()]);
    }

    public static boolean hasInspections() {
        return false;
    }

    public static ArrayList<InspectionsTableBean> getInspections(final int jobId) {
        return (ArrayList<InspectionsTableBean>) getBeans(InspectionsTableBean.class, COLUMNS, String.format(InspectionsTableBean.JOB_WHERE, jobId), null, null, null, "InspectID", null);
    }

    public static ArrayList<InspectionsTableBean> getPreVisitInspections(final int jobID) {
        return getInspectionsByType(jobID, InspectTemplateTableBean.InspectTemplateType.PRE_VISIT);
    }

    public static ArrayList<InspectionsTableBean> getInVisitInspectionsForJob(final int jobID) {
        return getInspectionsByType(jobID, InspectTemplateTableBean.InspectTemplateType.IN_VISIT);
    }

    public static ArrayList<InspectionsTableBean> getPostVisitInspections(final int jobID) {
        return getInspectionsByType(jobID, InspectTemplateTableBean.InspectTemplateType.POST_VISIT);
    }

    public static InspectionsTableBean getCustomerSurvey(final int jobID, final int sessionId) {
        ArrayList<InspectionsTableBean> surveys =
                getInspectionsByTypeAndSessionID(jobID, sessionId, InspectTemplateTableBean.InspectTemplateType.CUSTOMER_SURVEY);
        // When several surveys match, the one with the lowest InspectID is returned, and null is
        // returned when there are none.
        return surveys.isEmpty() ? null : surveys.get(0);
    }

    public static ArrayList<InspectionsTableBean> getInspectionsByType(int jobId, final InspectTemplateTableBean.InspectTemplateType type) {
        ArrayList<InspectionsTableBean> result = new ArrayList<>();
        // Loads every job-level inspection for the job and filters by template type in memory.
        // getType reads `template`, so each loaded bean needs its template set.
        ArrayList<InspectionsTableBean> list = (ArrayList<InspectionsTableBean>) getBeans(InspectionsTableBean.class, COLUMNS,
                String.format(InspectionsTableBean.JOB_WHERE, jobId), null, null, null, "InspectID", null);
        for (InspectionsTableBean bean : list) {
            if (type.equals(bean.getType())) {
                result.add(bean);
            }
        }
        return result;
    }

    public static ArrayList<InspectionsTableBean> getInspectionsByTypeAndSessionID(int jobId, int sessionID, final InspectTemplateTableBean.InspectTemplateType type) {
        ArrayList<InspectionsTableBean> result = new ArrayList<>();
        // Same as getInspectionsByType, but limited to rows whose SessionID equals the given
        // session.
        ArrayList<InspectionsTableBean> list = (ArrayList<InspectionsTableBean>) getBeans(InspectionsTableBean.class, COLUMNS,
                String.format(InspectionsTableBean.SESSION_WHERE, jobId, sessionID), null, null, null, "InspectID", null);
        for (InspectionsTableBean bean : list) {
            if (type.equals(bean.getType())) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Gets outstanding inspections
     *
     * @param list The list to operate over
     * @return The list of sub items
     */
    public static ArrayList<InspectionsTableBean> getOutstanding(ArrayList<InspectionsTableBean> list) {
        return getWithStatus(list, InspectionStatus.OUTSTANDING);
    }

    public static ArrayList<InspectionsTableBean> getWithStatus(ArrayList<InspectionsTableBean> list, InspectionStatus status) {
        ArrayList<InspectionsTableBean> result = new ArrayList<>();
        for (InspectionsTableBean bean : list) {
            // Uses identity comparison on the enum, and keeps the list order.
            if (bean.getInspectionStatus() == status) {
                result.add(bean);
            }
        }
        return result;
    }

    public static ArrayList<InspectionsTableBean> getAwaitingConfirmation(ArrayList<InspectionsTableBean> list, int sessionID) {
        ArrayList<InspectionsTableBean> result = new ArrayList<>();
        for (InspectionsTableBean bean : list) {
            // Keeps outstanding inspections that have no session or belong to the given session,
            // following isAwaitingConfirmation.
            if (bean.isAwaitingConfirmation(sessionID)) {
                result.add(bean);
            }
        }
        return result;
    }

    public static ArrayList<InspectionsTableBean> getConfirmedForJobLevel(int jobID) {
        ArrayList<InspectionsTableBean> result = new ArrayList<>();
        for (InspectionsTableBean bean : getInspections(jobID)) {
            // Keeps job-level, non-survey inspections whose status is anything other than
            // outstanding, such as completed or not done.
            if (!bean.isSurvey() && !bean.isOutstanding() && bean.getJobEquipID() == null) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Gets the outstanding inspections for the given equipment
     *
     * @param jobId      Job
     * @param jobEquipID Job equip
     */
    public static ArrayList<InspectionsTableBean> getOutstandingForEquipment(int jobId, int jobEquipID) {
        // A jobEquipID of 0 falls back to the job-level inspections through getInspections.
        return getOutstanding(getInspections(jobId, jobEquipID));
    }

    /**
     * Gets the inspections for the given equipment except for OS
     *
     * @param jobId      Job
     * @param jobEquipID Job equip
     */
    public static ArrayList<InspectionsTableBean> getNonOutstandingForEquipment(int jobId, final int jobEquipID) {
        ArrayList<InspectionsTableBean> result = new ArrayList<>();
        for (InspectionsTableBean bean : getInspections(jobId, jobEquipID)) {
            if (!bean.isOutstanding()) {
                result.add(bean);
            }
        }

        return result;
    }

    /**
     * Returns true if all equipment has pass status
     *
     * @param jobId      Job
     * @param jobEquipId Job equip
     * @return True if all pass
     */
    public static boolean allPassedForEquipmentSQL(final int jobId, final int jobEquipId) {
        DBManager db = ApplicationContext.getContext().getDBManager();
        // Counts rows that failed, using a where clause from string resources. The result is true
        // when that count is zero, which includes an equipment item with no inspections.
        return 0 == db.getRowCount(TABLE, ApplicationContext.getContext().getString(R.string.whereNotPassedForEquipment)
                , LangUtils.getAsStringArray(jobId, jobEquipId));
    }


    /**
     * Returns true if all equipment has pass status
     *
     * @param jobId      Job
     * @param jobEquipId Job equip
     * @return True if all pass
     */
    public static boolean allPassedForEquipment(int jobId, int jobEquipId) {

        // Returns false at the first inspection that is outstanding, not done or failed. An empty
        // list gives true.
        for (InspectionsTableBean bean : getInspections(jobId, jobEquipId)) {
            if (bean.isOutstanding() || bean.isNotDone()) {
                return false;
            }
            if (!bean.isPass()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the confirmed inspections for the given session
     *
     * @param jobId     Job
     * @param sessionID Session ID
     */
    public static ArrayList<InspectionsTableBean> getConfirmedForSession(int jobId, int sessionID) {
        ArrayList<InspectionsTableBean> result = new ArrayList<>();
        for (InspectionsTableBean bean : getInspections(jobId)) {
            // Integer.valueOf(...).equals handles a null SessionID on the bean, which then simply
            // does not match.
            if (!bean.isOutstanding() && !bean.isSurvey() && Integer.valueOf(sessionID).equals(bean.getSessionID())) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Gets a DBTransaction to clear the session ID of the inspections for the equipment with given jobequip
     *
     * @param transSessionId
     * @return The update transaction
     */
    public static DBTransactionUnit getClearEquipInspectionsTX(Integer transSessionId, Integer jobEquipId) {
        // The SQL comes from string resources, and the arguments are bound in this order: session
        // ID, then job equipment ID.
        return new UpdateTransaction(ApplicationContext.getContext().getString(R.string.updateEquipInspectionsClearSessionID)
                , LangUtils.getAsStringArray(transSessionId, jobEquipId), null);
    }

    /**
     * Gets a DBTransaction to set the session ID of the inspections for the equipment with given jobequip
     *
     * @param transSessionId
     * @return The update transaction
     */
    public static DBTransactionUnit getSetEquipInspectionsTX(Integer transSessionId, Integer jobEquipId) {
        return new UpdateTransaction(ApplicationContext.getContext().getString(R.string.updateEquipInspectionsSetSessionID)
                , LangUtils.getAsStringArray(transSessionId, jobEquipId), null);
    }

    /**
     * Gets the inspections for an equipment item, or the job level inspections if jobEquipId is 0
     *
     * @param jobId      Job ID
     * @param jobEquipId Job equip ID
     * @return The list of inspection table beans
     */
    public static ArrayList<InspectionsTableBean> getInspections(int jobId, int jobEquipId) {
        Log.d(TAG, "Getting inspections - job id = " + jobId + " equip item id = " + jobEquipId);

        // A jobEquipId of 0 means job-level, so the job-only overload is used and the NULL
        // JobEquipID clause applies.
        if (jobEquipId != 0) {
            return (ArrayList<InspectionsTableBean>) getBeans(InspectionsTableBean.class, COLUMNS, String.format(InspectionsTableBean.EQUIP_WHERE, jobId,
                    jobEquipId), null, null, null, "InspectID", null);
        } else {
            return getInspections(jobId);
        }

    }

    /**
     * Gets the inspections for an equipment item
     * Note this shouldn't return job level inspections
     *
     * @param jobId      Job ID
     * @param jobEquipId Job equip ID
     * @return The list of inspection table beans
     */
    public static ArrayList<InspectionsTableBean> getInspectionsForEquipment(int jobId, int jobEquipId) {
        Log.d(TAG, "Getting inspections - job id = " + jobId + " equip item id = " + jobEquipId);
        // Always uses the equipment where clause. With a jobEquipId of 0 it matches rows whose
        // JobEquipID is 0, not NULL, so job-level rows are never returned.
        return (ArrayList<InspectionsTableBean>) getBeans(InspectionsTableBean.class, COLUMNS, String.format(InspectionsTableBean.EQUIP_WHERE, jobId,
                jobEquipId), null, null, null, "InspectID", null);

    }

    /**
     * Gets the job level inspections where SessionID is NULL
     *
     * @param jobId      Job ID
     * @param jobEquipId Job equip ID
     * @return The list of inspection table beans
     */
    public static ArrayList<InspectionsTableBean> getJobInspectionsWithNoSessionID(int jobId, int jobEquipId) {
        Log.d(TAG, "Getting inspections - job id = " + jobId + " equip item id = " + jobEquipId);
        // jobEquipId only appears in the log line. The query selects job-level rows whose
        // SessionID is NULL.
        return (ArrayList<InspectionsTableBean>) getBeans(InspectionsTableBean.class, COLUMNS, String.format(InspectionsTableBean.JOB_NO_SESSION_WHERE,
                jobId), null, null, null, "InspectID", null);

    }

    /**
     * Gets the job level inspections for the given session
     *
     * @param jobId      Job ID
     * @param jobEquipId Job equip ID
     * @param sessionID  SessionID
     * @return The list of inspection table beans
     */
    public static ArrayList<InspectionsTableBean> getSessionInspections(int jobId, int jobEquipId, final int sessionID) {
        Log.d(TAG, "Getting inspections - job id = " + jobId + " equip item id = " + jobEquipId + " session id = " + sessionID);
        // jobEquipId is only logged, and the query uses just the job and session IDs.
        return (ArrayList<InspectionsTableBean>) getBeans(InspectionsTableBean.class, COLUMNS, String.format(InspectionsTableBean.SESSION_WHERE, jobId,
                sessionID), null, null, null, "InspectID", null);

    }

    /**
     * Gets the completed job level inspections for sessions upto the given session id
     *
     * @param jobId      Job ID
     * @param jobEquipId Job equip ID
     * @param sessionID  SessionID to return completed sessions tasks for
     * @return The list of inspection table beans
     */
    public static ArrayList<InspectionsTableBean> getCompletedSessionsInspections(int jobId, final int jobEquipId, final int sessionID) {
        Log.d(TAG, "Getting inspections - job id = " + jobId + " equip item id = " + jobEquipId + " and status completed for session id <= " + sessionID);
        return (ArrayList<InspectionsTableBean>) getBeans(InspectionsTableBean.class, COLUMNS, String
                .format(InspectionsTableBean.COMPLETED_SESSIONS_WHERE, jobId, sessionID), null, null, null, "InspectID", null);
    }

    public static boolean inspectionsExist(int jobId, int jobEquipId) {
        long count;

        // A jobEquipId of 0 checks job-level rows, and any other value checks that equipment item.
        if (jobEquipId != 0) {
            count = getCount(TABLE, String.format(InspectionsTableBean.EQUIP_WHERE, jobId, jobEquipId), null);
        } else {
            count = getCount(TABLE, String.format(JOB_WHERE, jobId), null);
        }

        return count > 0;

    }

    /**
     * Sets the completed status, linking session inspections to the given session
     */
    public void setCompleted(final int sessionId) {
        // Marking as completed clears any reason not done, because the two states exclude each
        // other.
        setStatus(InspectionStatus.COMPLETED);
        setReasonNotDoneID(null);
        // Only job-level inspections are linked to the session. Equipment inspections keep their
        // SessionID.
        if(isSessionInspection()) {
            setSessionID(sessionId);
        }
        // Marked UPDATED so the change is picked up as modified. The bean itself is not saved
        // here.
        setRecordState(RecordState.UPDATED);
    }

    public void refreshDetails() {
        // Reloads the details from the database and replaces any cached list, including one with
        // unsaved changes.
        details = (ArrayList<InspectionDetailsTableBean>) InspectionDetailsTableBean.getAttributesForInspection(getInspectID());
    }

    public String getTemplateName() {
        // Reads `template`, which must have been loaded first.
        return template.getInspectTemplate();
    }

    // Getters / Setters

    public Integer getInspectID() {
        return inspectID;
    }

    public void setInspectID(Integer inspectID) {
        this.inspectID = inspectID;
    }

    public Integer getJobID() {
        return jobID;
    }

    public void setJobID(Integer jobID) {
        this.jobID = jobID;
    }

    public Integer getInspectTemplateID() {
        return inspectTemplateID;
    }

    public void setInspectTemplateID(Integer inspectTemplateID) {
        this.inspectTemplateID = inspectTemplateID;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(String recommendations) {
        this.recommendations = recommendations;
    }

    public void setCustomerName(String customerSignatureName) {
        this.customerName = customerSignatureName;
    }

    public void setCustomerSignature(byte[] signature) {
        // An empty array becomes CLEAR_ARRAY, and any other array is stored as given. A null
        // argument stays null, because the default CLEAR_ARRAY has length 1. For example, new
        // byte[0] becomes CLEAR_ARRAY, while null stays null. Both are saved as NULL.
        customerSignature = ((byte[]) ObjectUtils.defaultIfNull(signature, CLEAR_ARRAY)).length == 0 ? CLEAR_ARRAY : signature;
    }

    public void setEngineerSignature(final byte[] signature) {
        // Same rules as setCustomerSignature: an empty array becomes the clear value, and null is
        // kept.
        engineerSignature = ((byte[]) ObjectUtils.defaultIfNull(signature, CLEAR_ARRAY)).length == 0 ? CLEAR_ARRAY : signature;
    }

    public void setCustomerNotPresent(Boolean customerNotPresent) {
        this.customerNotPresent = customerNotPresent;
    }

    public Integer getJobEquipID() {
        return jobEquipID;
    }

    public void setJobEquipID(Integer jobEquipId) {
        this.jobEquipID = jobEquipId;
    }

    @Override
    public String getCustomerSignatureName() {
        return customerName;
    }

    @Override
    public byte[] getCustomerSignature() {
        return customerSignature;
    }

    @Override
    public byte[] getEngineerSignature() {
        return engineerSignature;
    }

    @Override
    public Boolean getCustomerNotPresent() {
        return customerNotPresent;
    }

    public Integer getSessionID() {
        return sessionID;
    }

    public void setSessionID(Integer sessionID) {
        this.sessionID = sessionID;
    }

    public Integer getReasonNotDoneID() {
        return reasonNotDoneID;
    }

    public void setReasonNotDoneID(Integer reasonNotDoneID) {
        this.reasonNotDoneID = reasonNotDoneID;
    }

    public InspectionStatus getInspectionStatus() {
        return inspectionStatus;
    }

    public void setStatus(InspectionStatus inspectStatus) {
        this.inspectionStatus = inspectStatus;
    }

    public boolean isOutstanding() {
        return InspectionStatus.OUTSTANDING.equals(inspectionStatus);
    }

    public boolean isNotDone() {
        return InspectionStatus.NOT_DONE.equals(inspectionStatus);
    }

    public boolean isComplete() {
        return InspectionStatus.COMPLETED.equals(inspectionStatus);
    }

    public boolean hasNoCustomerSignature() {
        // Null and the single zero byte both count as unsigned.
        return (getCustomerSignature()== null || Arrays.equals(getCustomerSignature(), CLEAR_ARRAY));
    }

    public boolean isSessionInspection() {
        // An inspection with no JobEquipID is job-level and can take a session ID in setCompleted.
        return jobEquipID == null;
    }

    public boolean isAwaitingConfirmation(final int session) {
        // An outstanding inspection with no session is awaiting confirmation for any session.
        if (isOutstanding() && sessionID == null) {
            return true;
        }

        // Otherwise it must be outstanding and belong to this session. For example, with session
        // 5, a SessionID of 5 gives true and a SessionID of 3 gives false.
        return (isOutstanding() && ObjectUtils.defaultIfNull(sessionID, -1) == session);
    }

    /**
     * Checks whether every detail of this inspection is a pass.
     *
     * @return True if inspection has only pass controls set.
     */
    public boolean isPass() {
        // Starts as true, so an inspection with an empty details list counts as a pass. Each loop
        // pass overwrites the value and stops at the first detail that fails.
        boolean passed = true;
        for (InspectionDetailsTableBean detail : details) {
            passed = detail.isPass();
            if (!passed) {
                break;
            }
        }
        return passed;
    }

    /**
     * Gets whether the equipment items details are all passes.
     * @param equipItemId Equipment item ID
     * @return True if inspection has only pass controls set.
     */
    public static boolean isPassForEquip(final int jobID, final int equipItemId) {
        // Checks the details of every inspection for the equipment item, not just one inspection.
        // No details means a pass.
        boolean passed = true;
        for (InspectionDetailsTableBean detail : InspectionDetailsTableBean.getDetailsForEquip(jobID,equipItemId)) {
            passed = detail.isPass();
            if (!passed) {
                break;
            }
        }
        return passed;
    }

    /**
     * Determine whether this inspection has all passes, and all notes have been filled in (if necessary).
     * This also does not take into account who is signing the inspection.  This must be done seperately.
     * @return True if auto confirmation is valid.
     */
    public boolean isPassForAutoConfirm() {
        boolean passed = true;
        for (InspectionDetailsTableBean detail : details) {
            // Each detail must pass and have valid notes. The first failure stops the loop.
            passed = detail.isPass() && detail.isNotesValid();
            if (!passed) {
                break;
            }
        }
        return passed;
    }

    /**
     * Does the inspection have any missed answers
     *
     * @return True if we have a gap
     */
    public boolean anyMissing() {
        // How missing answers are judged depends on the inspection completion setting read here.
        SettingsTableManager.InspectionCompletion completionMode = SettingsTableManager.getInspectionCompletionMode();

        InspectionDetailValidator errorValidator = new InspectionDetailValidator(FormValidationStatus.ERRORS);
        for (InspectionDetailsTableBean detail : details) {
            // Runs the validator over every detail first, so all the flags below reflect the whole
            // inspection.
            detail.accept(errorValidator);
        }

        // Missing notes count as missing in every mode, including for pre-visit inspections.
        if(errorValidator.isMissingNotes()) return true;

        // Pre-visit inspections ignore the completion mode and count as missing when they have
        // details that are not all complete.
        if (isPreVisit()) {
            return errorValidator.doDetailsExist() && errorValidator.isNotComplete();
        }

        // An inspection without details has nothing to answer, so it is not treated as missing.
        if (!errorValidator.doDetailsExist()) {
            return false;
        }

        switch (completionMode) {
            case ALL_OR_NOTHING:
                // In this mode only a partly answered inspection is missing. Not started and fully
                // complete both pass.
                return !(errorValidator.isNotStarted() || errorValidator.isComplete());
            case ALLOW_PARTIAL:
                // Partial answers are allowed, so only an inspection with nothing answered is
                // missing.
                return errorValidator.isNotStarted();
            case MUST_COMPLETE:
                // Every detail must be answered, so an inspection that is not started or not
                // complete is missing.
                return errorValidator.isNotStarted() || errorValidator.isNotComplete();
        }
        return false;
    }

    /**
     * Has any mandatory details that need completing?
     *
     * @return True if any details that must have an answer have not been answered.
     */
    public boolean hasMandatoryAttributesThatNeedCompleting() {
        final SettingsTableManager.InspectionCompletion completionMode = SettingsTableManager.getInspectionCompletionMode();

        // Mandatory details are only checked separately when partial completion is allowed. The
        // other modes already require the answers through anyMissing.
        if (completionMode == SettingsTableManager.InspectionCompletion.ALLOW_PARTIAL) {
            final InspectionDetailMandatoryValidator errorValidator = new InspectionDetailMandatoryValidator(FormValidationStatus.ERRORS);
            for (InspectionDetailsTableBean detail : details) {
                detail.accept(errorValidator);
            }
            return !errorValidator.isComplete();
        } else {
            return false;
        }
    }

    /**
     * Accepts a validator to operate over the bean
     *
     * @param validator To accept
     */
    @Override
    public void accept(Validator<InspectionsTableBean> validator) {
        validator.validate(this);
    }

    public RecordState getRecordState() {
        return recordState;
    }

    public void setRecordState(RecordState recordState) {
        this.recordState = recordState;
    }

    /**
     * Clears the reason, the session and all signing data, and moves the status back to
     * outstanding. The caller still has to save the bean.
     */
    public void setToOS() {
        setReasonNotDoneID(null);
        setSessionID(null);
        clearSigningInfo();
        setRecordState(RecordState.UPDATED);
        setStatus(InspectionStatus.OUTSTANDING);
    }

    public void clearSigningInfo() {

        customerNotPresent = false;
        customerName = null;
        // New arrays equal to CLEAR_ARRAY, so they are saved as NULL and read as unsigned.
        customerSignature = new byte[]{0};
        engineerSignature = new byte[]{0};
        setRecordState(RecordState.UPDATED);
    }

    @Override
    public String toString() {
        return "inspectID = " + this.inspectID +
                ", jobID = " + this.jobID +
                ", jobEquipID = " + this.jobEquipID +
                ", inspectTemplateID = " + this.inspectTemplateID +
                ", notes = " + this.notes +
                ", recommendations = " + this.recommendations;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        InspectionsTableBean rhs = (InspectionsTableBean) obj;

        // Equality uses only the job ID and inspection ID, so two beans for the same row are equal
        // even when their other fields differ. hashCode uses the same two fields.
        return new EqualsBuilder().append(this.jobID, rhs.jobID).append(this.inspectID, rhs.inspectID).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(this.jobID).append(this.inspectID).toHashCode();
    }

    /**
     * Writes through the caller's database handle and does not open its own transaction, so the
     * caller must wrap the call to make the inserts all-or-nothing. It returns the new ID, or -1
     * if any insert fails.
     */
    public static Integer createNew(Integer jobID,
                                    Integer inspectTemplateID,
                                    Integer jobEquipID,
                                    SQLiteDatabase db) {
        Log.d(TAG, "Create inspections for new equipment");

        ContentValues inspection = new ContentValues();

        // Create the new inspection row
        Integer inspectID = SettingsTableManager.getLocalId();
        inspection.put("InspectID", inspectID);
        inspection.put("JobID", jobID);
        // JobEquipID is left out when null so the column stays NULL, which is how the job-level
        // where clauses find the row.
        if (jobEquipID != null) {
            inspection.put("JobEquipID", jobEquipID);
        }
        inspection.put("InspectTemplateID", inspectTemplateID);
        inspection.put("CustomerNotPresent", false);
        inspection.put("RecordState", RecordState.ADDED.code);
        inspection.put("Status", InspectionStatus.OUTSTANDING.getCode());

        // CONFLICT_FAIL makes a clash with an existing key return -1 here instead of replacing the
        // existing row.
        if (db.insertWithOnConflict(TABLE, "", inspection, SQLiteDatabase.CONFLICT_FAIL) == -1)
            return -1;

        Cursor c = null;
        // Now add the attributes
        try {

            // Selects the template's lines. Each row is copied column by column into a detail row,
            // so the query's columns must match the detail table.
            c = db.rawQuery(SQL.GetInspectionLines.createSQL(), LangUtils.getAsStringArray(inspectTemplateID));
            if (c.moveToFirst()) {
                do {
                    ContentValues detail = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, detail);
                    // Each copied line is tied to the new inspection and marked ADDED.
                    detail.put("InspectID", inspectID);
                    detail.put("RecordState", RecordState.ADDED.code);
                    // A failed detail insert returns -1 right away and leaves earlier inserts to
                    // the caller's transaction.
                    if (db.insertWithOnConflict(
                            InspectionDetailsTableBean.TABLE, "", detail, SQLiteDatabase.CONFLICT_FAIL)
                            == -1)
                        return -1;

                } while (c.moveToNext());
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        Log.d(TAG, "inspection transactions added");
        return inspectID;
    }
}
