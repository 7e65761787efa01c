/*
 * Holds one queued equipment change as a row of the equipment transactions table and sends it to
 * the server. setFrom fills the fields from a database row and setContentValues writes them back
 * under the same column keys. processTransaction reads the stored transaction type code and hands
 * the whole bean, the caller's result and the DBManager to EquipmentUpdate or EquipmentAdd. The
 * type code and fields must therefore be loaded, usually through setFrom, before
 * processTransaction runs. The DBManager it receives is kept in a transient field, so it is not
 * serialized with the bean.
 */
package uk.co.cytarix.android.synchronization.jobs;

import android.content.ContentValues;
import android.util.Log;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.utils.webmethods.EquipmentAdd;
import uk.co.cytarix.android.utils.webmethods.EquipmentUpdate;

/**
 * A bean to store the equipment transaction
 */
public class EquipmentTransactionBean extends AbstractTransactionBean {

	/**
	 * Enum to denote the type of equipment transaction.
	 */
	public static enum EquipmentTransactionType {

		/**
		 * These codes are the values stored in the TransTypeID column: 0 selects an update of
		 * existing equipment and 1 selects an add.
		 */
		UPDATE(0), NEW(1);

		public int code;

		EquipmentTransactionType(int equipmentTransactionType) {
			this.code = equipmentTransactionType;
		}

		/**
		 * Scans the constants in declaration order and returns the first whose code matches. For
		 * example, get(1) returns NEW, and get(2) matches nothing and throws.
		 */
		public static EquipmentTransactionType get(int code) {
			for (EquipmentTransactionType value : EquipmentTransactionType
					.values()) {
				if (code == value.code) {
					return value;
				}
			}
			// An unknown code is reported as an unchecked MiderelRuntimeException, so callers of
			// processTransaction need no checked handler for it.
			throw new MiderelRuntimeException("No Equipment Transaction Type "
					+ "with code " + code);
		}

	}

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = EquipmentTransactionBean.class
			.getSimpleName();

	private Integer equipId;
	private Integer jobId;
	private Integer sessionId;

	private String equip;

	private Integer makeModelId;
	private Integer siteId;
	private String make;
	private String model;
	private Integer equipCatId;
	private Integer equipTypeId;
	private Integer equipSubTypeId;
	private String serialNo;
	private String siteEquipId;

	private Integer userRef1ID;
	private String userRef1;
	private String userRef2;
	private String userRef3;
	private String userRef4;
	private String notes;
	/**
	 * Stored as an integer through getEquipConditionValue in setContentValues and mapped back
	 * through EquipCondition.getEquipCondition in setFrom.
	 */
	private EquipTableBean.EquipCondition condition;

	private Integer locationID;
	private String location;
	
	private String svcTypes;

	public static final String TABLE = DBTable.EQUIPMENT_TRANSACTIONS.getTableName();

	/**
	 * The abstract columns come first, followed by the equipment columns. Each name matches a key
	 * used in setContentValues and setFrom, so a column added here also needs entries in both
	 * methods.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(
			AbstractTransactionBean.ABSTRACT_COLUMNS, "EquipID",
			"JobID", "SessionID", 
			"Equip", "MakeModelID",
			"SiteID", 
			"Make", "Model",
			"EquipCatID", "EquipTypeID",
			"EquipSubTypeID", "SerialNo",

			"SiteEquipID", "UserRef1EquipID",
			"UserRef1Equip", "UserRef2Equip",
			"UserRef3Equip", "UserRef4Equip",
			"Notes", "Condition", "LocationID", "Location", "SvcTypes");

	// helper variable the database
	private transient DBManager db;

	/**
	 * Dispatches on the stored transaction type. The work of sending the change and updating local
	 * tables happens in the EquipmentUpdate or EquipmentAdd call, not in this class.
	 */
	@Override
	public TransactionResult processTransaction(DBManager dbManager,
			TransactionResult result) throws MiderelRemoteDataException {
		// This fallback is replaced in both enum branches by the value that the chosen process
		// call returns.
		TransactionResult myResult = ObjectUtils.defaultIfNull(result,
				new TransactionResult());
		// Kept for the duration of the call only and marked transient, so every processTransaction
		// call must supply a fresh DBManager.
		this.db = dbManager;

		Log.d(TAG, "Transaction Id = " + getTransactionID());

		// getTransactionType returns an Integer, which is unboxed to call get(int). A row whose
		// TransTypeID is null therefore fails with a NullPointerException before any lookup.
		final EquipmentTransactionType type = EquipmentTransactionType
				.get(getTransactionType());

		switch (type) {
		case UPDATE:

			// Passes the caller's result as given, together with this bean, so the update code
			// reads the equipment details from the getters.
			myResult = EquipmentUpdate.process(this, result, db);
			break;
		case NEW:

			// Same contract as the update branch: the add code receives the bean and returns the
			// result that processTransaction hands back.
			myResult = EquipmentAdd.process(this, result, db);
			break;
		default:

			String message = "Equipment Transaction Type "
					+ getTransactionType() + " not known";
			throw new MiderelRuntimeException(message);
		}

		return myResult;
	}

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);

		values.put("EquipID", equipId);
		values.put("JobID", jobId);
		values.put("SessionID", sessionId);
		values.put("Equip", equip);
		values.put("MakeModelID", makeModelId);
		values.put("SiteID", siteId);
		values.put("Make", make);
		values.put("Model", model);
		values.put("EquipCatID", equipCatId);
		values.put("EquipTypeID", equipTypeId);
		values.put("EquipSubTypeID", equipSubTypeId);
		values.put("SerialNo", serialNo);
		values.put("SiteEquipID", siteEquipId);
		values.put("UserRef1EquipID", userRef1ID);
		values.put("UserRef1Equip", userRef1);
		values.put("UserRef2Equip", userRef2);
		values.put("UserRef3Equip", userRef3);
		values.put("UserRef4Equip", userRef4);
		values.put("Notes", notes);
		// condition must be set beforehand, for example by setFrom, because a null condition makes
		// this call throw a NullPointerException.
		values.put("Condition", condition.getEquipConditionValue());
		values.put("Location", location);
		values.put("LocationID", locationID);
		values.put("SvcTypes", svcTypes);

	}

	@Override
	public void setFrom(ContentValues values) {

		super.setFrom(values);

		this.equipId = values.getAsInteger("EquipID");
		this.jobId = values.getAsInteger("JobID");
		this.sessionId = values.getAsInteger("SessionID");
		this.equip = values.getAsString("Equip");
		this.makeModelId = values.getAsInteger("MakeModelID");
		// SiteID, UserRef1EquipID and LocationID are read through the shared getInteger helper
		// with its flag set to false, while the other integer columns use
		// ContentValues.getAsInteger directly.
		this.siteId = getInteger("SiteID", values, false);
		this.make = values.getAsString("Make");
		this.model = values.getAsString("Model");
		this.equipCatId = values.getAsInteger("EquipCatID");
		this.equipTypeId = values.getAsInteger("EquipTypeID");
		this.equipSubTypeId = values.getAsInteger("EquipSubTypeID");
		this.serialNo = values.getAsString("SerialNo");
		this.siteEquipId = values.getAsString("SiteEquipID");
		this.userRef1ID = getInteger("UserRef1EquipID", values, false);
		this.userRef1 = values.getAsString("UserRef1Equip");
		this.userRef2 = values.getAsString("UserRef2Equip");
		this.userRef3 = values.getAsString("UserRef3Equip");
		this.userRef4 = values.getAsString("UserRef4Equip");
		this.notes = values.getAsString("Notes");
		// Reverses the integer encoding used in setContentValues, turning the stored Condition
		// value back into an EquipCondition constant.
		this.condition = EquipTableBean.EquipCondition.getEquipCondition(values
				.getAsInteger("Condition"));
		this.locationID = getInteger("LocationID", values, false);
		this.location = values.getAsString("Location");
		this.svcTypes = values.getAsString("SvcTypes");

	}

	/**
	 * @return the equipId
	 */
	public Integer getEquipId() {
		return equipId;
	}

	/**
	 * Sets the equipment ID associated with this transaction.
	 * 
	 * @param id
	 *            The new ID of the Equipment item to which this transaction
	 *            applies
	 */
	public void setEquipId(Integer id) {
		this.equipId = id;
	}

	/**
	 * @return the jobId
	 */
	public Integer getJobId() {
		return jobId;
	}

	/**
	 * @return the sessionId
	 */
	public Integer getSessionId() {
		return sessionId;
	}

	/**
	 * @return the equip
	 */
	public String getEquip() {
		return equip;
	}

	/**
	 * @return the makeModelId
	 */
	public Integer getMakeModelId() {
		return makeModelId;
	}

	public Integer getSiteId() {
		return siteId;
	}

	/**
	 * @return the make
	 */
	public String getMake() {
		return make;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @return the equipCatId
	 */
	public Integer getEquipCatId() {
		return equipCatId;
	}

	/**
	 * @return the equipTypeId
	 */
	public Integer getEquipTypeId() {
		return equipTypeId;
	}

	/**
	 * @return the equipSubTypeId
	 */
	public Integer getEquipSubTypeId() {
		return equipSubTypeId;
	}

	/**
	 * @return the serialNo
	 */
	public String getSerialNo() {
		return serialNo;
	}

	/**
	 * @return the siteEquipId
	 */
	public String getSiteEquipId() {
		return siteEquipId;
	}

	/**
	 * @return the locationId
	 */
	public Integer getLocationId() {
		return locationID;
	}
	
	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}
	

	/**
	 * @return the userRef1Id
	 */
	public Integer getUserRef1Id() {
		return userRef1ID;
	}

	/**
	 * @return the userRef1
	 */
	public String getUserRef1() {
		return userRef1;
	}

	/**
	 * @return the userRef2
	 */
	public String getUserRef2() {
		return userRef2;
	}

	/**
	 * @return the userRef3
	 */
	public String getUserRef3() {
		return userRef3;
	}

	/**
	 * @return the userRef4
	 */
	public String getUserRef4() {
		return userRef4;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @return the condition
	 */
	public EquipTableBean.EquipCondition getCondition() {
		return condition;
	}
	
	public String getSvcTypes() {
		return svcTypes;
	}

	@Override
	public String toString() {
		// The superclass fields come first, then the equipment fields. Condition is printed
		// through its print string, so toString also needs a non-null condition.
		return new ToStringBuilder(this)
				.appendSuper(super.toString())
				.append("EquipID", this.equipId)
				.append("JobID", this.jobId)
				.append("SessionID", this.sessionId)
				.append("MakeModelID", this.makeModelId)
				.append("Make", this.make)
				.append("Model", this.model)
				.append("EquipCatID", this.equipCatId)
				.append("EquipTypeID", this.equipTypeId)
				.append("EquipSubTypeID", this.equipSubTypeId)
				.append("SerialNo", this.serialNo)
				.append("SiteEquipID", this.siteEquipId)
				.append("UserRef1ID", this.userRef1ID)
				.append("UserRef2", this.userRef2)
				.append("UserRef3", this.userRef3)
				.append("UserRef4", this.userRef4)
				.append("Notes", this.notes)
				.append("Condition",
						this.condition.getEquipConditionPrintStr())
						.append("SiteID", this.siteId)
						.append("LocationID", this.locationID)
						.append("Location", this.location).toString();
	}

}
