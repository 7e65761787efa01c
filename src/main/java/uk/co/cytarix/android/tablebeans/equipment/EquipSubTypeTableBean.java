/*
 * Represents an equipment subtype row keyed by three ids (category, type and subtype) and keeps
 * the category and type beans it belongs to. Rows are loaded by full key, by category and type
 * pair, or by a "cat/type" filter string. The reflective loader fills the linked category and type
 * through their own lookups, while setFrom builds them from the same ContentValues. Equality and
 * hashing use only the three ids, and an id of zero or less counts as unset, which getInstance and
 * isComplete both check.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

/**
 * Bean for equipment subtypes, an equipment subtype is only unique within an equipment category and an equipment type
 */
public class EquipSubTypeTableBean extends LookupTableBean<EquipSubTypeTableBean> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.EQUIP_SUB_TYPE.getTableName();
    public static final String[] COLUMNS = {"EquipCatID", "EquipTypeID", "EquipSubTypeID", "EquipSubType"};
    /**
     * Zero marks an unset key; the id fields start at this value, so a newly built bean is not
     * complete.
     */
    private static final Integer DEFAULT_KEY = 0;
    /**
     * Matches every subtype of one category and type pair; the arguments are the category id, then
     * the type id.
     */
    public static final String TYPE_WHERE = "EquipCatID = ? AND EquipTypeID = ?  ";

    public static final String DEFAULT_WHERE = "EquipCatID = ? AND EquipTypeID = ? AND EquipSubTypeID = ? ";
    
    /**
     * Joins category name, type name and subtype name with slashes, so "A", "B" and "C" give
     * "A/B/C".
     */
    private static final String TXT_FORMAT = "%1$s/%2$s/%3$s";
    /**
     * Where clause used to match against a filter
     */
    public static final String FILTER_TYPE_WHERE = " EquipCatID || '/' || EquipTypeID = ? ";
    private Integer equipCatID = DEFAULT_KEY;

    private Integer equipTypeID = DEFAULT_KEY;

    private Integer equipSubTypeID = DEFAULT_KEY;

    private String equipSubType = StringUtils.EMPTY;

	public static final String GET_BEAN = "getEquipSubTypeBean";

    public EquipSubTypeTableBean(){
    	
    }

    /**
     * Linked beans, filled by the constructors, setFrom or getEquipSubTypeBean; the getters
     * replace a null with an empty bean.
     */
    EquipCatTableBean category = null;
    EquipTypeTableBean type = null;
    
    /**
     * Only the category id is set here; the type and subtype ids stay at 0, so the bean is
     * incomplete.
     */
    public EquipSubTypeTableBean(EquipCatTableBean cat) {
    	this.equipCatID = cat.getEquipCatID();
    	category = cat;
    }
    
    /**
     * Takes both ids and the category from the type bean, leaving only the subtype id unset.
     */
    public EquipSubTypeTableBean(EquipTypeTableBean equipType) {
    	this.equipCatID = equipType.getEquipCatID();
    	this.equipTypeID = equipType.getEquipTypeID();
    	this.category = equipType.getEquipCategory();
    	this.type = equipType;
    }

    @Override
    public void setContentValues(ContentValues values) {
        values.put("EquipCatID", equipCatID);
        values.put("EquipTypeID", equipTypeID);
        values.put("EquipSubTypeID", equipSubTypeID);
        values.put("EquipSubType", equipSubType);
    }

    @Override
    public void setFrom(ContentValues values) {

        // Ids are read without defaults, so a missing column leaves that id null rather than 0.
        equipCatID = values.getAsInteger("EquipCatID");
        equipTypeID = values.getAsInteger("EquipTypeID");
        equipSubTypeID = values.getAsInteger("EquipSubTypeID");
        equipSubType = values.getAsString("EquipSubType");
        // The linked type and category are built from these same values rather than looked up, so
        // they hold only what this row carries.
        type = new EquipTypeTableBean();
        type.setFrom(values);
        category = new EquipCatTableBean();
        category.setFrom(values);
    }

    public Integer getEquipCatID() {
        return equipCatID;
    }

    public void setEquipCatID(Integer equipCatID) {
        this.equipCatID = equipCatID;
    }

    public Integer getEquipTypeID() {
        return equipTypeID;
    }

    public void setEquipTypeID(Integer equipTypeID) {
        this.equipTypeID = equipTypeID;
    }

    public Integer getEquipSubTypeID() {
        return equipSubTypeID;
    }

    public void setEquipSubTypeID(Integer equipSubTypeID) {
        this.equipSubTypeID = equipSubTypeID;
    }

    public String getEquipSubType() {
        return equipSubType;
    }

    public void setEquipSubType(String equipSubType) {
        this.equipSubType = equipSubType;
    }

    
    public String getEquipCts() {
    	// Goes through the getters, so a missing category or type gives an empty bean's name
    	// rather than a null dereference.
    	return String.format( TXT_FORMAT, getEquipCategory().getEquipCat(), getEquipType().getEquipType(), equipSubType);
    }

    public static EquipSubTypeTableBean getInstance( Integer equipCatId, Integer equipTypeId, Integer equipSubTypeId) {
    	EquipSubTypeTableBean result = new EquipSubTypeTableBean();
    	// The ids are unboxed here, so none may be null; any id below 1 returns an empty bean
    	// without querying.
    	if ( equipCatId.intValue() < 1 || equipTypeId.intValue() < 1 || equipSubTypeId.intValue() < 1) {
    		return result;
    	}
    	DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor cursor = null;
    	try {
    		cursor = db.getItems(TABLE, COLUMNS, DEFAULT_WHERE, LangUtils.getAsStringArray( equipCatId, equipTypeId, equipSubTypeId), null, null, null, null);
    		// Only the first matching row is used; with no match the empty bean made above is
    		// returned.
    		if ( cursor.moveToFirst()) {
    			result = getEquipSubTypeBean(EquipSubTypeTableBean.class, cursor);
    		}
		} finally {
			// The cursor is closed in finally, so it is released even when building the bean
			// throws.
			LangUtils.closeQuietly(cursor);
		}
    	return result;
    }

    /**
     * Called via reflection to populate data within bean.
     * @param beanClazz
     *            - the bean class to create
     * @param cursor
     *            - the cursor containing data
     * @return a new instance of the bean populated will all data for the current row in the cursor
     */
    public static EquipSubTypeTableBean getEquipSubTypeBean(Class<EquipSubTypeTableBean> beanClazz, Cursor cursor) {
    	
        // After the generic column fill, the category and type are fetched by id, which adds two
        // lookups for each row loaded this way.
        EquipSubTypeTableBean bean = TableBean.getBean(beanClazz, cursor);

        bean.category = EquipCatTableBean.getInstance(bean.equipCatID);
        bean.type = EquipTypeTableBean.getInstance(bean.equipCatID, bean.equipTypeID);
        
        return bean;
    }

	public static List<EquipSubTypeTableBean> getAllEquipSubTypes() {
		// Returns every subtype row with no filter and no ordering.
		return getBeans( EquipSubTypeTableBean.class, COLUMNS, null, null, null, null, null, null);
	}
	
	public static List<EquipSubTypeTableBean> getEquipSubTypesForType( Integer equipCatId, Integer equipTypeId) {
		// Results are ordered by subtype name.
		return getBeans( EquipSubTypeTableBean.class, COLUMNS, TYPE_WHERE, LangUtils.getAsStringArray( equipCatId, equipTypeId), null, null, "EquipSubType", null);
	}

	/**
	 * Retrieve all EquipSubTypes for an EquipCat and EquipType, the filter is passed as a string in the form - 99/99
	 * @param equipCt
	 * @return the matching subtypes, or an empty list if the filter is empty
	 */
	public static List<EquipSubTypeTableBean> getEquipSubTypesForTypeByFilter( String equipCt) {
		// A null or empty filter returns a new empty list without querying.
		if ( StringUtils.isEmpty( equipCt)) {
			return new ArrayList<EquipSubTypeTableBean>();
		}
		// FILTER_TYPE_WHERE joins the two ids with a slash in SQL, so the filter "3/7" matches
		// rows with EquipCatID 3 and EquipTypeID 7.
		return getBeans( EquipSubTypeTableBean.class, COLUMNS, FILTER_TYPE_WHERE, new String[] {equipCt}, null, null, "EquipSubType", null);
	}

	@Override
	public String toString() {
		// A null category or type is printed as an empty string.
		return new ToStringBuilder( this)
		.append( "category", ObjectUtils.defaultIfNull( category, "").toString())
		.append( "type", ObjectUtils.defaultIfNull( type, "").toString())
		.append( "subtype" , equipSubType)
		
		.toString(); 
	}


	/**
	 * @return true, this bean is an equipment subtype
	 */
	public boolean isEquipSubType() {
		return true;
	}

	public EquipCatTableBean getEquipCategory() {
		// When unset, a new empty bean is returned on each call and is not stored back in the
		// field.
		return ObjectUtils.defaultIfNull( category, new EquipCatTableBean());
	}

	public EquipTypeTableBean getEquipType() {
		return ObjectUtils.defaultIfNull( type, new EquipTypeTableBean());
	}

	/**
	 * EquipSubType is complete if it has an EquipCatID, an EquipTypeID and an EquipSubTypeID
	 * @return true if all ids are > 0
	 */
	public boolean isComplete() {
		// With category 2, type 5 and subtype 0 this returns false, because every id must be above
		// zero.
		return ( equipCatID > DEFAULT_KEY && equipTypeID > DEFAULT_KEY && equipSubTypeID > DEFAULT_KEY);
	}

	@Override
	public boolean equals(Object obj) {
		if ( obj == null) {
			return false;
		}
		if ( obj == this) {
			return true;
		}
		// Requires the exact same class, so an instance of a subclass is never equal to this one.
		if ( obj.getClass() != getClass()) {
			 return false;
		}
		EquipSubTypeTableBean bean = (EquipSubTypeTableBean) obj;
		// Compares only the three ids; the name and the linked beans are ignored, which keeps this
		// consistent with hashCode.
		return new EqualsBuilder()
			.append(equipCatID, bean.equipCatID)
			.append(equipTypeID, bean.equipTypeID)
			.append(equipSubTypeID, bean.equipSubTypeID)
			.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same three ids as equals, so equal beans always get equal hash codes.
		return new HashCodeBuilder(37,31)
		    .append(equipCatID)
			.append(equipTypeID)
			.append(equipSubTypeID)
		    .toHashCode();

	}

}
