/*
 * Maps rows of the job contacts table, one row per contact name on a job, to beans. getContacts
 * runs one query by job id and turns each row into a bean, and getContactNames reduces that list
 * to names. setFrom copies the loaded name into storedName, and update uses that remembered name
 * to find the row before writing a possibly renamed contact, so a bean should be loaded before it
 * is updated.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

public class JobContactsTableBean extends SyncTableBean {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = JobContactsTableBean.class.getSimpleName();
	public static final String TABLE=DBTable.JOB_CONTACTS.getTableName();
	public static final String[] COLUMNS={"JobID", "ContactName"};
	
	private Integer jobID=null;
	private String contactName=null;
	// The name the row holds in the database, which picks the row that update changes.
	private String storedName=null;
	
	@Override
	public void setContentValues(ContentValues initialValues) {
		// Either field may be null, and a null is stored as a null column value.
		initialValues.put("JobID", jobID);
		initialValues.put("ContactName", contactName);
	}

	@Override
	public void setFrom(ContentValues values) {
		// setJobID takes an int, so a missing or null JobID value throws NullPointerException on
		// unboxing; every row read here must carry a JobID.
		setJobID(values.getAsInteger("JobID"));
		setContactName(values.getAsString("ContactName"));
		storedName = contactName;
	}

	public static List<JobContactsTableBean> getContacts(int jobId){
		DBManager db=ApplicationContext.getContext().getDBManager();
		Cursor cursor = null;
		List<JobContactsTableBean> result = new ArrayList<JobContactsTableBean>();
		try{
			cursor = db.getItems(TABLE, COLUMNS, WHERE.JobId.clause, LangUtils.getAsStringArray(jobId), null, null, null, null);
			// An empty result skips the loop and returns an empty list; the cursor is closed in
			// finally even if building a bean throws.
			if (cursor.moveToFirst()) {
				do {
					result.add(getBean(JobContactsTableBean.class,cursor));
				} while (cursor.moveToNext());
			} 
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		Log.d(TAG, "Found "+ result.size() + " contacts");
		return result;
	}
	
	public static List<String> getContactNames(int jobId){
		List<String> result=new ArrayList<String>();
		List<JobContactsTableBean> contacts = getContacts(jobId);
		// Names come back in the same order as the beans from getContacts.
		for (JobContactsTableBean bean:contacts){
			result.add(bean.getContactName());
		}
		return result;
		
	}
	
	public void update() {
		DBManager db=ApplicationContext.getContext().getDBManager();
		// The row is chosen by JobID and the stored name, so the job's other contacts are kept.
		db.update(TABLE, getContentValues(), "JobID = ? AND ContactName = ?", LangUtils.getAsStringArray(jobID, storedName));
		// Moving storedName to the new name lets a later update find the row again; for example,
		// stored "Smith" renamed to "Jones" matches the "Smith" row, writes "Jones", and the next
		// update matches "Jones".
		storedName = contactName;
	}

	/**
	 * Unboxes jobID, so it throws NullPointerException if no job id was ever set.
	 */
	public int getJobID() {
		return jobID;
	}

	public void setJobID(int jobID) {
		this.jobID = jobID;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	
	

}
