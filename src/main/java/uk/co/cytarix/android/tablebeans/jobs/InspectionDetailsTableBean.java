/*
 * Represents one answer in an inspection: the inspect code and notes given for one attribute,
 * keyed by the pair of inspect ID and attribute ID, with a record state and a mandatory flag. Rows
 * are read and written through ContentValues. The related attribute, code, dependency list and
 * template ID are pulled from lookup tables, either eagerly by the static loaders or lazily by the
 * getters, and cached in fields that are never persisted. Deletion either removes the row or only
 * marks it DELETED, depending on whether the inspect ID shows the inspection exists only locally.
 * getJSONValues adds attribute names and a Pass or Fail result to the synced values.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectAttributeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectAttributeTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectCodeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateCatTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateLinesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class InspectionDetailsTableBean extends SyncTableBean<InspectionDetailsTableBean> implements
        Validatable<InspectionDetailsTableBean> {
    /**
     * Names the static factory getInspectionDetailsBean defined below.
     */
    protected static final String GET_BEAN = "getInspectionDetailsBean";
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    private static final String TAG = InspectionDetailsTableBean.class.getSimpleName();

    public static final String TABLE = DBTable.INSPECTION_DETAILS.getTableName();

    public static final String[] COLUMNS = new String[]{"InspectID",
            "AttributeID", "InspectCodeID",
            "Notes", "RecordState","Mandatory"};

    public static final String DEFAULT_WHERE = WHERE.and(WHERE.InspectId,WHERE.AttributeId);

    /**
     * Read from a string resource when the class is first loaded, so the application context must
     * already be available at that point; getDetailsForEquip fills its placeholders with the job
     * ID, then the equipment ID.
     */
    public static final String EQUIP_WHERE = ApplicationContext.getContext().getString(R.string.inspectEquipWhere);

    private Integer inspectID = null;
    private Integer attributeID = null;
    private Integer inspectCodeID = null;
    private String notes = null;
    /**
     * Beans built from the database stay UNCHANGED unless the RecordState column is present; the
     * three-argument constructor sets ADDED.
     */
    private RecordState recordState = RecordState.UNCHANGED;
    private Boolean mandatory = null;

    /**
     * The cached lookups below are never written by setContentValues; they are filled by the
     * loaders or lazily by the getters.
     */
    private InspectAttributeTableBean attribute = null;
    private InspectCodeTableBean code = null;
    private List<InspectionDependencyTableBean> dependencies = null;
    /**
     * Null means the template has not yet been looked up; getTemplateID fills it once and reuses
     * it.
     */
    private Integer templateID = null;/*Make this null to get the value if needed.*/

    public InspectionDetailsTableBean() {
    }

    public InspectionDetailsTableBean(int inspectId, int attributeId,
                                      boolean autoComplete) {

        inspectID = Integer.valueOf(inspectId);
        attributeID = Integer.valueOf(attributeId);
        recordState = RecordState.ADDED;
        // With autoComplete, the attribute and its type are looked up to preselect the type's
        // default code; otherwise the answer starts blank.
        if (autoComplete) {
            setDefaultInspectCodeId();
        } else {
            inspectCodeID = null;
        }
    }

    @Override
    public long insert() {
        long result = ApplicationContext.getContext().getDBManager()
                .insertItem(TABLE, getContentValues());
        // A result of -1 is turned into an exception, so callers never receive it.
        if (result == -1) {
            throw new MiderelRuntimeException("Inspection Details insert failed "
                    + this.toString());
        }
        return result;
    }

    public void update() {
        update(getContentValues());
    }

    /**
     * Only the columns present in v are changed, on the row matched by inspect ID, then attribute
     * ID.
     */
    public void update(ContentValues v) {
        ApplicationContext
                .getContext()
                .getDBManager()
                .update(TABLE, v, DEFAULT_WHERE,
                        LangUtils.getAsStringArray(inspectID, attributeID));
    }

    public void delete() {
        Log.d(TAG, "Deleting Inspection Detail - id = " + inspectID + "arr id = "
                + attributeID);
        DBManager db = ApplicationContext.getContext().getDBManager();
        // Local-only rows are removed outright; any other row stays and only its RecordState
        // column becomes DELETED. The bean's own recordState field is left as it was.
        if (isLocalDataOnly()) {
            db.deleteItems(TABLE, DEFAULT_WHERE,
                    LangUtils.getAsStringArray(inspectID, attributeID));
        } else {
            ContentValues values=new ContentValues();
            values.put("RecordState", RecordState.DELETED.getCode());
            update(values);
        }
    }

    /**
     * Indicates if the current instance exists only in the local data store.
     * Such instances have no inspect ID or a negative one.
     *
     * @return true if this object is only to exist locally
     */
    public boolean isLocalDataOnly() {
        // A null ID counts as -1. For example, null or -5 gives true, while 0 or 12 gives false.
        return ObjectUtils.defaultIfNull(inspectID, -1) < 0;
    }

    /**
     * Populates the content object with the values from the current object.
     *
     * @param v the content to populate
     */
    @Override
    public void setContentValues(ContentValues v) {
        v.put("InspectID", inspectID);
        v.put("AttributeID", attributeID);
        v.put("InspectCodeID", inspectCodeID);
        v.put("Notes", notes);
        v.put("RecordState", recordState.getCode());
        v.put("Mandatory",mandatory);
    }

    /**
     * Populates the current object with the values from the content object.
     *
     * @param values the content to populate
     */
    @Override
    public void setFrom(ContentValues values) {
        setInspectID(values.getAsInteger("InspectID"));
        setAttributeID(values.getAsInteger("AttributeID"));
        inspectCodeID = getInteger("InspectCodeID", values, false);
        // Blank notes, such as only spaces, are stored as null.
        setNotes(StringUtils.isBlank(values.getAsString("Notes")) ? null : values.getAsString("Notes"));
        // When the RecordState column is absent or null, the current state is kept, which on a
        // fresh bean is UNCHANGED.
        Integer state=getInteger("RecordState",values,false);
        if (state!=null){
            recordState = RecordState.getRecordState(state);
        }
        // BooleanUtils maps null to null, 0 to false and any other integer to true.
        setMandatory(BooleanUtils.toBooleanObject(values.getAsInteger("Mandatory")));
    }

    @Override
    public void onSyncComplete() throws MiderelSyncDataException {
        super.onSyncComplete();
        // A null state left after the superclass call is reset to UNCHANGED; a non-null one is
        // kept.
        this.recordState = ObjectUtils.defaultIfNull(recordState, RecordState.UNCHANGED);
    }

    @Override
    public ContentValues getJSONValues() {

        ContentValues result = super.getJSONValues();
        // Reads the attribute field directly rather than through getAttribute, so the attribute
        // must already be loaded, as getInspectionDetailsBean, setDefaultInspectCodeId and
        // getAttribute do.
        result.put("CategoryName", attribute.getAttributeCatName());
        result.put("AttributeName", attribute.getAttribute());
        // An answer with no loaded code sends an empty value.
        result.put("AttributeValue", code == null ? "" : code.getInspectCode());
        result.put("Result", BooleanUtils.toString(isPass(), "Pass", "Fail"));

        return result;
    }

    public int getTemplateID() {
        // The first call queries the inspections table and may throw; later calls return the
        // cached value.
        if (templateID == null) {
            templateID = getInspectionTemplateID();
        }
        return templateID;
    }

    public static List<InspectionDetailsTableBean> getAttributesForInspection(int inspectId) {
        // Goes through this class's two-argument getBeans, so each bean gets its code and
        // dependencies attached.
        return getBeans(WHERE.InspectId.clause, LangUtils.getAsStringArray(inspectId));
    }

    public static List<InspectionDetailsTableBean> getDetailsForEquip(int jobId, int jobEquipId) {
        // Calls the inherited eight-argument getBeans, so these beans come back without code or
        // dependencies; the getters load code and attribute lazily.
        return getBeans(
                InspectionDetailsTableBean.class,
                COLUMNS,
                EQUIP_WHERE,
                LangUtils.getAsStringArray(jobId, jobEquipId),
                null, null, null, null);
    }

    // uses database
    private Integer getInspectionTemplateID() {
        // Reads InspectTemplateID from the first inspections row with this inspect ID. No row, or
        // a NULL value, leads to a MiderelRuntimeException after the cursor has been closed.
        Integer result = null;
        Cursor c = null;
        String[] columns = {"InspectTemplateID"};

        ContentValues v = new ContentValues();
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            c = db.getItems(InspectionsTableBean.TABLE, columns, WHERE.InspectId.clause,
                    LangUtils.getAsStringArray(inspectID), null, null, null, null);
            if (c.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(c, v);
                result = v.getAsInteger("InspectTemplateID");
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (result == null) {
            throw new MiderelRuntimeException(
                    "Expected value not found for templateId - inspection id = "
                            + inspectID);
        }
        return result;
    }

    public static InspectionDetailsTableBean getInspectionDetailsBean(Class<InspectionDetailsTableBean> clazz, Cursor cursor) {
        // The attribute is always loaded here, the code only when an ID is set; dependencies are
        // left null.
        InspectionDetailsTableBean result = AbstractDatabaseBean.getBean(clazz, cursor);

        result.attribute = InspectAttributeTableBean.getInstance(result.attributeID);

        if (result.inspectCodeID != null) {
            result.code = InspectCodeTableBean.getInstance(result.inspectCodeID);
        }
        return result;
    }


    public static List<InspectionDetailsTableBean> getBeans(String where, String[] args) {

        List<InspectionDetailsTableBean> result =
                AbstractDatabaseBean.getBeans(InspectionDetailsTableBean.class, COLUMNS, where, args, null, null, null, null);

        // Each bean costs extra queries: one for its code if set, one for the template ID and one
        // for its dependencies. getTemplateID throws if the inspection row is missing.
        for (InspectionDetailsTableBean bean : result) {
            if (bean.inspectCodeID != null) {
                bean.code = InspectCodeTableBean
                        .getInstance(bean.inspectCodeID);
            }
            bean.dependencies=InspectionDependencyTableBean.getInstances(bean.getTemplateID(), bean.attributeID);
        }

        return result;

    }

    public boolean isNotesRequired() {

        if (inspectCodeID != null) {
            // Fetches the code afresh rather than using the cached code field; with no code ID,
            // notes are never required.
            return InspectCodeTableBean.getInstance(inspectCodeID).isNotesRequired();
        } else {
            return false;
        }
    }

    public boolean isNoteNumericOnly() {

        if (inspectCodeID != null) {
            return InspectCodeTableBean.getInstance(inspectCodeID).isNoteNumericOnly();
        } else {
            return false;
        }
    }

    public String getEquivalentPrimaryKey() {
        // Only the inspect ID is used, so every attribute of one inspection shares this key; a
        // null ID gives the string "null".
        return String.valueOf(inspectID);
    }

    public boolean isNotesValid() {
        // Notes are valid when they are not required, or when they contain non-whitespace text.
        return !isNotesRequired() || !StringUtils.isBlank(notes);
    }

    public boolean isPass() {
        // With no code, the answer passes unless the completion mode is MUST_COMPLETE; for
        // example, a null code in MUST_COMPLETE mode gives false. Only the cached code field is
        // checked, so a bean whose code was never loaded counts as having none.
        boolean mustComplete = SettingsTableManager
                .getInspectionCompletionMode().equals(SettingsTableManager.InspectionCompletion.MUST_COMPLETE);
        return code == null ? !mustComplete : code.isPass();
    }

    public boolean hasCode() {
        return code != null;
    }

    @Override
    public void accept(Validator<InspectionDetailsTableBean> validator) {

        validator.validate(this);
    }

    public int getSortCategoryOrder() {
        InspectTemplateCatTableBean catBean = InspectTemplateCatTableBean.getInstance(getTemplateID(), getAttributeCatId());
        // A missing category or line row sorts as 0.
        return catBean == null ? 0 : catBean.getSortOrder();
    }

    public int getSortLineOrder() {
        InspectTemplateLinesTableBean lineBean = InspectTemplateLinesTableBean.getInstance(getTemplateID(), getAttributeID());
        return lineBean == null ? 0 : lineBean.getSortOrder();
    }

    /**
     * Sets the inspect code to the default one of the attribute's type.
     */
    public void setDefaultInspectCodeId() {
        // Reloads the attribute, then takes the default code ID of its type; code becomes null
        // when that default is null.
        attribute = InspectAttributeTableBean.getInstance(attributeID);
        inspectCodeID = InspectAttributeTypeTableBean.getInstance(getAttributeType())
                .getInspectCodeID();
        code = inspectCodeID == null ? null : InspectCodeTableBean
                .getInstance(inspectCodeID.intValue());
    }

    // Getters and setters

    public InspectAttributeTableBean getAttribute() {
        if (attribute == null) {
            attribute = InspectAttributeTableBean.getInstance(attributeID);
        }
        return attribute;
    }

    public InspectCodeTableBean getInspectCode() {
        if (code == null && inspectCodeID != null) {
            code = InspectCodeTableBean.getInstance(inspectCodeID);
        }
        return code;
    }

    public List<InspectionDependencyTableBean> getDependencies(){
        // Loads only once templateID is already cached, since getTemplateID is not called here;
        // otherwise null is returned.
        if (dependencies == null && templateID != null && attributeID != null) {
            dependencies = InspectionDependencyTableBean.getInstances(templateID, attributeID);
        }
        return dependencies;
    }

    public String getAttributeCatName() {
        return getAttribute().getAttributeCatName();
    }

    public int getAttributeCatId() {
        return getAttribute().getAttributeCatID();
    }

    public String getAttributeName() {
        return getAttribute().getAttribute();
    }

    public String getQualifiedAttributeName() {
        return getAttributeCatName() + " - " + getAttributeName();
    }

    public int getAttributeType() {
        return getAttribute().getAttributeTypeID();
    }

    public Integer getInspectID() {
        return inspectID;
    }

    public void setInspectID(Integer inspectID) {
        this.inspectID = inspectID;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        // Blank input such as "  " is stored as null, matching setFrom.
        this.notes = StringUtils.isBlank(notes) ? null : notes;
    }

    public Integer getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(Integer attributeID) {
        this.attributeID = attributeID;
    }

    public Integer getInspectCodeID() {
        return inspectCodeID;
    }

    public void setInspectCodeID(Integer inspectCodeID) {
        // Does not touch the cached code, so getInspectCode and isPass may still reflect the old
        // one; reSetInspectCodeID refreshes both.
        this.inspectCodeID = inspectCodeID;
    }

    public void reSetInspectCodeID(Integer id) {
        this.inspectCodeID = id;
        if (inspectCodeID != null) {
            code = InspectCodeTableBean.getInstance(inspectCodeID);
        } else {
            code = null;
        }
    }

    public RecordState getRecordState() {
        return recordState;
    }

    public void setRecordState(RecordState recordState) {
        this.recordState = recordState;
    }

    /**
     * @return the mandatory
     */
    public Boolean getMandatory() {
        return mandatory;
    }

    /**
     * @param mandatory the mandatory to set
     */
    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("inspectID = ");
        result.append(inspectID);
        result.append(", attributeID = ");
        result.append(attributeID);
        result.append(", inspectCodeID = ");
        result.append(inspectCodeID);
        result.append(", notes = ");
        result.append(notes);
        result.append(", recordState = ");
        result.append(recordState);
        result.append(", mandatory = ");
        result.append(mandatory);
        result.append(", ");
        return result.toString();
    }

}
