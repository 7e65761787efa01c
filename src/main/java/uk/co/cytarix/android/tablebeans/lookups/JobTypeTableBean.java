/*
 * Maps one row of the job types table to a bean and back, turning integer flag columns into
 * Booleans on read and into integers on write, and the JobCatID column into a JobCategory. setFrom
 * and setContentValues use the column names listed in COLUMNS. getInstance and getDefaultJobTypes
 * query the table through the application's DBManager, build each bean with getJobTypeBean, and
 * close the cursor in a finally block. getJobTypeBean also loads the linked service type whenever
 * a default service type id is present, so each loaded bean can cost a second query. Equality and
 * hashing use only jobTypeID, while sorting uses the name ignoring case.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobTypeTableBean extends LookupTableBean<JobTypeTableBean>
		implements Comparable<JobTypeTableBean> {
	/**
	 * @return Returns the defaultSvcTypeID.
	 */
	public Integer getDefaultSvcTypeID() {
		return defaultSvcTypeID;
	}

	/**
	 * Categories stored as codes 1 to 4 in the JobCatID column; fromId depends on the constants
	 * staying in code order, so code n is values()[n - 1].
	 */
	public static enum JobCategory {
		ABUSE(1),
		CALLOUT(2), 
		REPAIR(3), 
		SERVICE(4);
		public int code;
		
		private JobCategory(int code){
			this.code = code;
		}
		
		/**
		 * For example id 3 gives values()[2], which is REPAIR; an id below 1 or above 4 throws
		 * ArrayIndexOutOfBoundsException, and a null id throws NullPointerException when unboxed.
		 */
		public static JobCategory fromId(Integer id){
			//alternatively could use EnumUtils (apache commons)
			return values()[id - 1];
		}
	}
	
	public static final String GET_BEAN = "getJobTypeBean";
	private static final long serialVersionUID = 1L;

	private Integer jobTypeID;
	private String jobTypeName;
	private Boolean equipValue;
	private Integer defaultTypeID;
	private Integer defaultSvcTypeID;
	private Boolean invoice;
	private Boolean labour;
	private Boolean rechargeLabour;
	private Boolean parts;
	private Boolean mileage;
	private Boolean travel;
	private String jobGroup;
	private JobCategory jobCategory;
	private Boolean misc;
	private Boolean rechargeMisc;
	private Boolean costMisc;

	public static final String TABLE = DBTable.JOB_TYPES.getTableName();
	public static final String[] COLUMNS = new String[] { "JobTypeID",
			"JobTypeName", "EquipValue", "DefaultTypeID", "DefaultSvcTypeID",
			"Invoice", "Labour", "RechargeLabour", "Parts", "Mileage",
			"Travel", "JobGroup", "JobCatID", "Misc", "RechargeMisc",
			"CostMisc" };

	public Integer getJobTypeID() {
		return this.jobTypeID;
	}

	public void setJobTypeID(Integer jobTypeID) {
		this.jobTypeID = jobTypeID;
	}

	public String getJobTypeName() {
		return this.jobTypeName;
	}

	public Boolean isEquipValue() {
		return this.equipValue;
	}

	public Integer getDefaultTypeID() {
		return this.defaultTypeID;
	}

	/**
	 * Unboxes the field, so calling this before setFrom has filled it throws NullPointerException.
	 */
	public boolean isInvoice() {
		return this.invoice;
	}

	public boolean isLabour() {
		return this.labour;
	}
	
	public boolean isRechargeLabour() {
		return this.rechargeLabour;
	}

	public boolean isChargeable() {
		// Because || short-circuits, rechargeLabour is only unboxed when invoice is false.
		return this.invoice || this.rechargeLabour;
	}
	
	public Boolean isParts() {
		return this.parts;
	}

	public Boolean isMileage() {
		return this.mileage;
	}

	public Boolean isTravel() {
		return this.travel;
	}

	public String getJobGroup() {
		return this.jobGroup;
	}

	public Boolean isMisc() {
		return this.misc;
	}

	public Boolean isRechargeMisc() {
		return this.rechargeMisc;
	}

	public Boolean isCostMisc() {
		return this.costMisc;
	}

	@Override
	public void setContentValues(ContentValues values) {
		// Flags are written as 1 or 0 by BooleanUtils.toIntegerObject, with null staying null; the
		// category code and the last four columns go through the inherited putValue helper.
		values.put("JobTypeID", this.jobTypeID);
		values.put("JobTypeName", this.jobTypeName);
		values.put("EquipValue", BooleanUtils.toIntegerObject(this.equipValue));
		values.put("DefaultTypeID", this.defaultTypeID);
		values.put("DefaultSvcTypeID", this.defaultSvcTypeID);
		values.put("Invoice", BooleanUtils.toIntegerObject(this.invoice));
		values.put("Labour", BooleanUtils.toIntegerObject(this.labour));
		values.put("Parts", BooleanUtils.toIntegerObject(this.parts));
		values.put("Mileage", BooleanUtils.toIntegerObject(this.mileage));
		values.put("Travel", BooleanUtils.toIntegerObject(this.travel));
		values.put("JobGroup", this.jobGroup);
		// jobCategory must be set here or this throws NullPointerException; the stored value is
		// the enum code, the same number fromId reads back.
		putValue("JobCatID", this.jobCategory.code, values);
		
		putValue("RechargeLabour", this.rechargeLabour, values);
		putValue("Misc", this.misc, values);	
		putValue("RechargeMisc", this.rechargeMisc, values);	
		putValue("CostMisc", this.costMisc, values);	
		
	}

	/**
	 * Any non-zero value counts as true and both 0 and a missing value count as false, so flags
	 * read through this helper are never null.
	 */
	private static boolean toFlag(Integer value) {
		return value != null && value.intValue() != 0;
	}

	@Override
	public void setFrom(ContentValues values) {
		this.jobTypeID = values.getAsInteger("JobTypeID");
		this.jobTypeName = values.getAsString("JobTypeName");
		this.equipValue = toFlag(values.getAsInteger("EquipValue"));
		this.defaultTypeID = values.getAsInteger("DefaultTypeID");
		// Read as a string so that a blank value becomes null instead of a parse failure: "12"
		// gives 12 and "  " gives null, while non-numeric text throws NumberFormatException.
		this.defaultSvcTypeID = NumberUtils
				.createInteger(StringUtils.defaultIfBlank(values.getAsString("DefaultSvcTypeID"), null));
		this.invoice = toFlag(values.getAsInteger("Invoice"));
		this.labour = toFlag(values.getAsInteger("Labour"));
		this.parts = toFlag(values.getAsInteger("Parts"));
		this.mileage = toFlag(values.getAsInteger("Mileage"));
		this.travel = toFlag(values.getAsInteger("Travel"));
		this.jobGroup = values.getAsString("JobGroup");
		// The stored code must be 1 to 4 for fromId to succeed.
		this.jobCategory = JobCategory.fromId(getInteger("JobCatID", values, true));
		
		this.rechargeLabour = getBoolean("RechargeLabour", values);
		this.misc = getBoolean("Misc", values);
		this.rechargeMisc = getBoolean("RechargeMisc", values);
		this.costMisc = getBoolean("CostMisc", values);
	}

	/**
	 * Returns the job type with the given id, or an empty job type if none
	 * is found.
	 */
	public static JobTypeTableBean getInstance(Integer jobTypeId) {
		// Starting from an empty bean means an unknown id yields a bean whose fields are all null
		// rather than null itself; the cursor is closed even when the query or mapping throws.
		Cursor cursor = null;
		JobTypeTableBean jobTypes = new JobTypeTableBean();
		try {
			DBManager dbMan = ApplicationContext.getContext().getDBManager();
			cursor = dbMan.getItem(TABLE, "JobTypeID", COLUMNS, jobTypeId);
			if (cursor.moveToFirst()) {
				jobTypes = getJobTypeBean(JobTypeTableBean.class, cursor);
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return jobTypes;
	}
	
	public static JobTypeTableBean getJobTypeBean(Class<JobTypeTableBean> jobTypeBeanClass, Cursor cursor){
		JobTypeTableBean bean = TableBean.getBean(jobTypeBeanClass, cursor);
		// The service type is only fetched when an id is present, so defaultSvcType stays null
		// otherwise.
		if (bean.defaultSvcTypeID != null) {
			bean.defaultSvcType = SvcTypeTableBean.getInstance(bean.defaultSvcTypeID);
		}
		return bean;
	}
	
	/**
	 * finds job types which are "default" job type i.e. where jobTypeID and DefaultTypeID
	 * are equal.
	 * @return
	 */
	public static List<JobTypeTableBean> getDefaultJobTypes() {
		List<JobTypeTableBean> jobTypes = new ArrayList<JobTypeTableBean>();
		// load the default job types
		Cursor cursor = null;
		try {
			DBManager dbMan = ApplicationContext.getContext().getDBManager();
			// The condition compares two columns of the same row, selecting rows that are their
			// own default type, the same test isDefault applies to a loaded bean.
			cursor = dbMan.getItems(TABLE, COLUMNS, "JobTypeID = DefaultTypeID", null,
					null, null, null, null);
			// moveToFirst guards the do-while so an empty result gives an empty list instead of
			// reading a row that is not there.
			if (cursor.moveToFirst()) {
				do {
					JobTypeTableBean bean = getJobTypeBean(JobTypeTableBean.class, cursor);
					jobTypes.add(bean);
				} while (cursor.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return jobTypes;
	}

	/**
	 * Returns an open cursor for the SQL held in the findStandardJobTypes string resource; the
	 * caller owns it and must close it.
	 */
	public static Cursor findStandardJobTypes() {
		return ApplicationContext.getContext().getDBManager().execSQLForResult(
			ApplicationContext.getContext().getString(R.string.findStandardJobTypes), null);
	}

	@Override
	public int compareTo(final JobTypeTableBean another) {
		// A null name on either bean throws NullPointerException. Ordering by name differs from
		// equals, which compares ids, so two types with the same name compare as 0 while staying
		// unequal.
		return jobTypeName.compareToIgnoreCase(another.jobTypeName);
	}

	@Override
	public int hashCode() {
		// Hashes only jobTypeID to stay consistent with equals; 7 and 11 are the builder's initial
		// value and multiplier.
		return new HashCodeBuilder(7, 11).append(this.jobTypeID).toHashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		// Exact class match, so an instance of a subclass never equals a JobTypeTableBean.
		if (o.getClass() != getClass()) {
			return false;
		}
		final JobTypeTableBean rhs = (JobTypeTableBean) o;
		return new EqualsBuilder().append(this.jobTypeID, rhs.jobTypeID).isEquals();

	}

	public boolean isService() {
		return JobCategory.SERVICE.equals(this.jobCategory);
	}

	/**
	 * returns true if jobTypeID = default job type id - i.e. this is the
	 * default job for this job type.
	 * 
	 * @return
	 */
	public boolean isDefault() {
		// Null-safe comparison: two null ids count as default, while a null jobTypeID with a set
		// defaultTypeID does not.
		return this.jobTypeID == null ? this.defaultTypeID == null : this.jobTypeID.equals(this.defaultTypeID);
	}

	public String toString() {
		return new ToStringBuilder(this).append("JobTypeID", this.jobTypeID)
				.append("JobTypeName", this.jobTypeName).toString();
	}

	/**
	 * Set only by getJobTypeBean in this class, from defaultSvcTypeID.
	 */
	public SvcTypeTableBean defaultSvcType;
}
