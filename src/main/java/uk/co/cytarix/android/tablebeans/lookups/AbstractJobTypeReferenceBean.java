/*
 * Lookup bean base that holds a single job-type id and moves it to and from the JobTypeID column
 * of a ContentValues row.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;

public abstract class AbstractJobTypeReferenceBean extends LookupTableBean {

	private static final long serialVersionUID = 1L;
	
	public Integer	jobTypeId;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("JobTypeID", jobTypeId);		
	}

	@Override
	public void setFrom(ContentValues values) {
		jobTypeId = getInteger("JobTypeID", values, true);
	}
}
