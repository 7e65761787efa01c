/*
 * Maps rows of the job documents table, each keyed by a job id and an item id and carrying a
 * description, to beans. getInstance fetches one row by both keys, getDocsForJob fetches every row
 * for a job through the inherited getBeans, and setContentValues and setFrom convert between a
 * bean and its three columns.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

public class JobDocumentsTableBean extends TableBean {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE=DBTable.JOB_DOCUMENTS.getTableName();
	
	
	public static final String DEFAULT_WHERE = "JobID = %s AND ItemID = %s";
	public static final String[]COLUMNS={"JobID", "ItemID", "Description"};
	public static final String JOB_WHERE = WHERE.JobId.clause;
	
	private Integer jobID=null;
	private Integer itemID= null;
	private String description=null;
	
	public JobDocumentsTableBean(){
		
	}
	
	/**
	 * The int arguments are boxed into the Integer fields, so a bean built here has both keys set.
	 */
	public JobDocumentsTableBean(int job, int item, String desc){
		this.jobID=job;
		this.itemID=item;
		this.description=desc;
	}
	
	public static JobDocumentsTableBean getInstance(int jobId, int itemId){
		JobDocumentsTableBean result = null;
		Cursor c = null;
		try {
			DBManager db =ApplicationContext.getContext().getDBManager();
			c = db.getItems(TABLE, COLUMNS, DEFAULT_WHERE, LangUtils.getAsStringArray(jobId,itemId), null, null, null, null);
			// Only the first matching row is read; with no match the method returns null, and the
			// cursor is closed either way.
			if(c.moveToFirst()){
				result = getBean(JobDocumentsTableBean.class, c);
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}
	

	public static List<JobDocumentsTableBean> getDocsForJob(int jobId){
		return getBeans(JobDocumentsTableBean.class, COLUMNS, JOB_WHERE, LangUtils.getAsStringArray(jobId), null, null, null, null);
	}


	@Override
	public void setContentValues(ContentValues values) {
		values.put("JobID", jobID);
		values.put("ItemID", itemID);
		values.put("Description", description);
		
	}
	@Override
	public void setFrom(ContentValues values) {
		jobID = getInteger("JobID", values, true);
		itemID=getInteger("ItemID", values, false);
		description=getString("Description", values, false);
	}

	/**
	 * Returns null for a bean made with the no-argument constructor and never loaded.
	 */
	public Integer getJobID() {
		return jobID;
	}

	public Integer getItemID() {
		return itemID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Renders the bean as its column values, so two beans holding the same three values print
	 * alike.
	 */
	public String toString(){
		return this.getContentValues().toString();
	}
}
