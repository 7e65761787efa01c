/*
 * Reads and writes further miscellaneous items for a job session, each with a description and an
 * optional link to a job equipment record. getFurtherMisc selects a session's items either for one
 * job equipment ID or, for a negative ID, only the items with no equipment. delete removes a
 * single row by MiscID.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;

import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;

public class FurtherMiscTableBean extends TableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.FURTHER_MISC.getTableName();

	public static final String[] COLUMNS = new String[] { "MiscID", "JobID",
			"SessionID", "Description", "JobEquipID" };

	/**
	 * The placeholders are filled by String.format, so the values become part of the SQL text.
	 */
	public static final String PK_WHERE = "MiscID = %s";
	public static final String DEFAULT_WHERE = "JobID = %s AND SessionID = %s";

	/*
	 * 	Fields
	 */
	private Integer id = null;
	private Integer jobID = null;
	private Integer sessionID = null;
	private String description = null;
	private Integer jobEquipID = null;

	/**
	 * For example, job 5 and session 2 with jobEquipId -1 give "JobID = 5 AND SessionID = 2 AND
	 * JobEquipID IS NULL". With 7 they give "... AND JobEquipID = 7". Zero is treated as a real
	 * equipment ID.
	 */
	public static List<FurtherMiscTableBean> getFurtherMisc(int jobId, int sessionId, int jobEquipId) { 		
		String where = String.format(DEFAULT_WHERE, jobId, sessionId);
		where += " AND " + "JobEquipID"; 
		// A negative job equip ID selects items not tied to any equipment
		if (jobEquipId < 0) {
			where += " IS NULL";
		} else {
			where += " = " +  jobEquipId;
		}
		return getBeans(FurtherMiscTableBean.class,COLUMNS,where,null,null,null,null,null);
	}

	/*
	 * Put the fields of the bean into the content values.
	 * 
	 * @see
	 * uk.co.cytarix.android.tablebeans.TableBean#setContentValues(android
	 * .content.ContentValues)
	 */
	@Override
	public void setContentValues(ContentValues values) {
		// MiscID is written as well, so a bean with no id puts NULL in that column.
		values.put("MiscID", this.id);
		values.put("JobID", this.jobID);
		values.put("SessionID", this.sessionID);
		values.put("Description", this.description);		
		values.put("JobEquipID", this.jobEquipID);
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
		// The true flag is passed only for MiscID and JobID; the other columns are read with
		// false.
		this.id = getInteger("MiscID", values, true);
		this.jobID = getInteger("JobID", values, true);
		this.sessionID = getInteger("SessionID",values,false);
		this.description = getString("Description", values, false);		
		this.jobEquipID = getInteger("JobEquipID", values, false);
	}

	/**
	 * @return the job ID
	 */
	public Integer getJobID() {
		return jobID;
	}

	public Integer getMiscID() {
		return id;
	}
	public Integer getSessionID() {
		return sessionID;
	}

	public String getDescription() {
		return description;
	}

	public Integer getJobEquipId() {
		return jobEquipID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setJobEquipID(Integer jobEquipID) {
		this.jobEquipID = jobEquipID;
	}
	
	/**
	 * Hard-deletes the row by MiscID. Because the id is unboxed, a bean whose id is null throws
	 * NullPointerException.
	 */
	public void delete() {
		ApplicationContext.getContext().getDBManager()
				.deleteItem(TABLE, "MiscID", id.intValue());
	}
	

}
