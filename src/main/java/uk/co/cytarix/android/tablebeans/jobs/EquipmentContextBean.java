package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;

import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;

/**
 * Base bean linking a job to a piece of equipment, holding the fault, cause,
 * action and service type recorded for it, with lazy access to the equipment.
 */
public abstract class EquipmentContextBean<C> extends SyncTableBean<EquipmentContextBean> implements EquipmentContext {

	public static final String NO_LOCATION = "No Location";

	private static final long serialVersionUID = 1L;

	/**
	 * The order matches the keys written by setContentValues.
	 */
	public static final String[] ABSTRACT_COLUMNS = new String[] { "JobID",
			"JobFaultID", "JobCauseID", "JobActionID", "EquipID", "SvcTypeID" };

	/*
	 * Fields
	 */
	protected Integer jobID = null;
	public SvcTypeTableBean serviceType = null;
	private Integer jobFaultID = null;
	private Integer jobCauseID = null;
	private Integer jobActionID = null;
	private Integer equipID = null;
	protected Integer svcTypeID = null;
	
	/**
	 * Lazy initialisation
	 */
	private EquipTableBean equip;

	/**
	 * @return the jobID
	 */
	public Integer getJobID() {
		return jobID;
	}

	/**
	 * @param jobID
	 *            the jobID to set
	 */
	protected void setJobID(Integer jobID) {
		this.jobID = jobID;
	}
	
	/**
	 * @return Primary key selection string.
	 */
	public abstract String getPrimaryKeyWhere();
	
	/**
	 * @return Primary key selection arguments.
	 */
	public abstract String[] getPrimaryKeyWhereArgs();

	/*
	 * Put the fields of the bean into the content values.
	 * 
	 * @see
	 * uk.co.cytarix.android.tablebeans.TableBean#setContentValues(android
	 * .content.ContentValues)
	 */
	@Override
	public void setContentValues(ContentValues values) {
		values.put("JobID", this.jobID);
		values.put("JobFaultID", this.jobFaultID);
		values.put("JobCauseID", this.jobCauseID);
		values.put("JobActionID", this.jobActionID);
		values.put("EquipID", this.equipID);
		values.put("SvcTypeID", this.svcTypeID);

	}

	/*
	 * Set the fields on the bean using the content values (if provided).
	 * 
	 * @see
	 * uk.co.cytarix.android.utils.db.Table#setFrom(android.content
	 * .ContentValues)
	 */
	@Override
	public void setFrom(ContentValues values) {
		// Only JobID is read with the flag set to true. The other IDs may be absent.
		this.jobID = getInteger("JobID", values, true);
		this.jobFaultID = getInteger("JobFaultID", values, false);
		this.jobCauseID = getInteger("JobCauseID", values, false);
		this.jobActionID = getInteger("JobActionID", values, false);
		this.equipID = getInteger("EquipID", values, false);
		this.equip = null;
		this.svcTypeID = getInteger("SvcTypeID", values, false);

	}

	public Integer getJobCauseID() {
		return jobCauseID;
	}

	public void setJobCauseID(Integer jobCauseID) {
		this.jobCauseID = jobCauseID;
	}

	public Integer getJobActionID() {
		return jobActionID;
	}

	public void setJobActionID(Integer jobActionID) {
		this.jobActionID = jobActionID;
	}

	/**
	 * @return the jobFaultID
	 */
	public Integer getJobFaultID() {
		return jobFaultID;
	}

	/**
	 * @param jobFaultID
	 *            the jobFaultID to set
	 */
	public void setJobFaultID(Integer jobFaultID) {
		this.jobFaultID = jobFaultID;
	}

	/**
	 * @return the equipID
	 */
	public Integer getEquipID() {
		return equipID;
	}

	/**
	 * @param equipID
	 *            the equipID to set
	 */
	public void setEquipID(Integer equipID) {
		this.equipID = equipID;
		this.equip = null;
	}

	public Integer getSvcTypeID() {
		return svcTypeID;
	}

	public void setSvcTypeID(Integer svcTypeID) {
		this.svcTypeID = svcTypeID;
	}

	/**
	 * @return return the site ID of the job
	 */
	public Integer getSiteId() {
		// Loads the job on every call, because the site ID is not cached.
		return JobTableBean.getInstance(this.jobID).getSiteID();
	}

	/**
	 * Determine whether there is known equipment
	 * 
	 * @return - true if we have a record of the equipment
	 */
	public boolean hasEquipment() {
		return (equipID != null);
	}

	/**
	 * Get the equipment for this record.
	 * 
	 * @return equipment bean, or null if no equipment is set
	 */
	public EquipTableBean getEquipment() {
		if (equipID == null) {
			equip = null;
		} else if (equip == null) {
			equip = EquipTableBean.getInstance(equipID);
		}
		return equip;
	}

	/**
	 * Force the re-load of the equipment
	 */
	public void reloadEquipment() {
		// Always queries again, even when a bean is already cached.
		this.equip = EquipTableBean.getInstance(equipID);
	}
	
	

	/**
	 * Retrieve the equipment status description. Will return empty string if
	 * the equipment has not been specified.
	 * 
	 * @return equipment status description
	 */
	public String getEquipGeneralStatus() {
		// Goes through getEquipment, so it may load the equipment on first use.
		EquipTableBean equip = getEquipment();
		return (equip != null ? equip.getStatusDesc() : "");
	}

}
