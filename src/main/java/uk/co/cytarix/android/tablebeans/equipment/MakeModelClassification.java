/*
 * Holds an equipment classification as category, type and sub-type ids, and attaches the matching
 * sub-type bean from which category, type and Cts are read. equals and hashCode use only the three
 * ids, so two classifications with the same ids match whether or not the sub-type has been loaded.
 * Each getter that needs the sub-type first calls checkSubTypePresent, which fetches it by the ids
 * on first use.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.utils.data.AbstractBean;

public class MakeModelClassification extends AbstractBean {

	private static final long serialVersionUID = 1L;

	private Integer catId;
	private Integer typeId;
	private Integer subTypeId;

	private EquipSubTypeTableBean equipSubType;

	public MakeModelClassification() {
	}

	/**
	 * The ids are copied out of the sub-type bean, so equality and hashing never need a database
	 * lookup.
	 */
	public MakeModelClassification(EquipSubTypeTableBean equipSubType) {
		this.equipSubType = equipSubType;
		catId = equipSubType.getEquipCatID();
		typeId = equipSubType.getEquipTypeID();
		subTypeId = equipSubType.getEquipSubTypeID();
	}

	public MakeModelClassification(EquipCatTableBean equipCat) {
		// A category on its own is wrapped in a sub-type bean built from it, and the ids are
		// whatever that bean reports.
		this(new EquipSubTypeTableBean(equipCat));
	}
	
	public MakeModelClassification(EquipTypeTableBean equipType) {
		this(new EquipSubTypeTableBean(equipType));
	}



	/**
	 * This constructor leaves equipSubType null, and the first getter that needs it loads it from
	 * these ids.
	 */
	public MakeModelClassification(Integer catId, Integer typeId,
			Integer subTypeId) {
		this.catId = catId;
		this.typeId = typeId;
		this.subTypeId = subTypeId;

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Uses exact class comparison, so an instance of a subclass never equals an instance of
		// this class.
		if (obj.getClass() != getClass()) {
			return false;
		}
		MakeModelClassification other = (MakeModelClassification) obj;

		return new EqualsBuilder().append(catId, other.catId)
				.append(typeId, other.typeId)
				.append(subTypeId, other.subTypeId).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same three ids that equals compares, so equal objects get equal hash codes.
		return new HashCodeBuilder(13, 31).append(catId).append(typeId)
				.append(subTypeId).toHashCode();
	}

	public EquipSubTypeTableBean getSubType() {
		checkSubTypePresent();
		return equipSubType;
	}
	public EquipCatTableBean getCategory() {
		checkSubTypePresent();
		return equipSubType.getEquipCategory();
	}
	public EquipTypeTableBean getType() {
		checkSubTypePresent();
		return equipSubType.getEquipType();
	}
	
	/**
	 * Get the Equipment Cts value from the SubType
	 */
	public String getEquipCts() {
		checkSubTypePresent();
		return equipSubType.getEquipCts();
	}

	

	public Integer getCatId() {
		return catId;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public Integer getSubTypeId() {
		return subTypeId;
	}

	/**
	 * Checks whether or not the Classification id's are complete and indicate a
	 * Sub-Type record
	 */
	public boolean isComplete() {
		checkSubTypePresent();
		return equipSubType.isComplete();
	}

	// Loads the Sub-Type from the ids when it has not been set yet
	private void checkSubTypePresent() {
		// Only the first call queries; later calls reuse the loaded bean. setFrom is the only
		// other place that replaces it.
		if (equipSubType == null) {
			equipSubType = EquipSubTypeTableBean.getInstance(catId, typeId,
					subTypeId);
		}
	}

	@Override
	public String toString() {
		// Prints the field as it stands and does not trigger a load, so an unloaded sub-type
		// prints as null.
		return new ToStringBuilder(this).append("EquipSubType", equipSubType)
				.toString();
	}

	@Override
	public void setFrom(ContentValues values) {
		catId = values.getAsInteger("EquipCatID");
		typeId = values.getAsInteger("EquipTypeID");
		subTypeId = values.getAsInteger("EquipSubTypeID");
		// A fresh sub-type is built from the same values, replacing any bean that was loaded
		// earlier.
		this.equipSubType = new EquipSubTypeTableBean();
		equipSubType.setFrom(values);
	}

	@Override
	public void setContentValues(ContentValues values) {
		// Only what the sub-type bean writes ends up in values. The three id fields are not
		// written here directly.
		equipSubType.setContentValues(values);
	}

}
