/*
 * Maps one inspection-dependency row, which links an attribute within an inspection template to a
 * dependent inspect code and dependent template, to and from ContentValues. getInstances queries
 * on the template and attribute IDs and turns every matching row into a bean, so one attribute in
 * one template may have several dependencies. The Timestamp column is carried as a raw byte array
 * in both directions.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;

public class InspectionDependencyTableBean extends LookupTableBean {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    public static final String TABLE = DBTable.INSPECTION_DEPENDENCIES.getTableName();

    public static final String[] COLUMNS = new String[]{"AttributeID", "OriginalInspectTemplateID",
            "DependentInspectCodeID", "DependentInspectTemplateID", "Timestamp"};

    /**
     * Template ID comes first and attribute ID second; callers must supply arguments in that
     * order.
     */
    public static final String PK_WHERE = "OriginalInspectTemplateID= ? AND AttributeID= ?";

    // The ID of the inspection attribute
    private Integer attributeID = null;
    // The ID of the Inspection template this attribute is in
    private Integer originalInspectTemplateID = null;
    // The inspect code the dependency relates to
    private Integer dependentInspectCodeID = null;
    // The ID of the inspection template the dependency relates to
    private Integer dependentInspectTemplateID = null;
    /**
     * Raw bytes of the Timestamp column; setFrom and setContentValues pass the array through
     * without conversion.
     */
    private byte[] timeStamp = null;

    /**
     * Returns an empty list, never null, when no row matches.
     */
    public static List<InspectionDependencyTableBean> getInstances(int templateID, int attributeID) {
        Cursor c = null;
        List<InspectionDependencyTableBean> deps = new ArrayList<InspectionDependencyTableBean>();
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            // Values follow the order in PK_WHERE: template first, then attribute.
            String[] whereValues = {String.valueOf(templateID), String.valueOf(attributeID)};
            c = db.getItems(DBTable.INSPECTION_DEPENDENCIES.getTableName(), COLUMNS, PK_WHERE, whereValues, null, null, null, null);
            // Starting from the cursor's initial position before the first row, moveToNext visits
            // every row, including the first.
            while (c.moveToNext()) {
                deps.add(getBean(InspectionDependencyTableBean.class, c));
            }
        } finally {
            // The cursor is closed even if building a bean throws.
            if (c != null) {
                c.close();
            }
        }
        return deps;
    }

    @Override
    public void setContentValues(ContentValues v) {

        v.put("AttributeID", attributeID);
        v.put("OriginalInspectTemplateID", originalInspectTemplateID);
        v.put("DependentInspectCodeID", dependentInspectCodeID);
        v.put("DependentInspectTemplateID", dependentInspectTemplateID);
        v.put("Timestamp", timeStamp);
    }

    @Override
    public void setFrom(ContentValues v) {
        setAttributeID(v.getAsInteger("AttributeID"));
        setOriginalInspectTemplateID(v.getAsInteger("OriginalInspectTemplateID"));
        // Only this column goes through the base-class getInteger helper; the rest are read
        // directly with getAsInteger, which yields null for a missing key.
        setDependentInspectCodeID(getInteger("DependentInspectCodeID", v, false));
        setDependentInspectTemplateID(v.getAsInteger("DependentInspectTemplateID"));
        // The cast throws ClassCastException if the value is not a byte array; a missing or null
        // value passes through as null.
        byte[] value = (byte[]) v.get("Timestamp");
        setTimeStamp(value);
    }

    public Integer getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(Integer attributeID) {
        this.attributeID = attributeID;
    }

    public Integer getOriginalInspectTemplateID() {
        return originalInspectTemplateID;
    }

    public void setOriginalInspectTemplateID(Integer originalInspectTemplateID) {
        this.originalInspectTemplateID = originalInspectTemplateID;
    }

    public Integer getDependentInspectCodeID() {
        return dependentInspectCodeID;
    }

    public void setDependentInspectCodeID(Integer dependentInspectCodeID) {
        this.dependentInspectCodeID = dependentInspectCodeID;
    }

    public Integer getDependentInspectTemplateID() {
        return dependentInspectTemplateID;
    }

    public void setDependentInspectTemplateID(Integer dependentInspectTemplateID) {
        this.dependentInspectTemplateID = dependentInspectTemplateID;
    }

    public byte[] getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(byte[] timeStamp) {
        this.timeStamp = timeStamp;
    }

}
