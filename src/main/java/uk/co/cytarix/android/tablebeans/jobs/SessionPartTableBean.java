/*
 * Row bean for the session-parts table that adds a job id and a session id to the fields of the
 * assigned-part bean. Each override first lets the parent handle its own columns, then handles
 * these two, so the parent's values always come first in inserts and ContentValues. A static
 * helper builds the parts cursor for one session from string-resource SQL. The query changes with
 * whether the parts are finished and, for unfinished ones, whether they are active.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validator;

public class SessionPartTableBean extends AssignedPartTableBean<SessionPartTableBean> {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE =  DBTable.SESSION_PARTS.tableName;
	/**
	 * JobID and SessionID are appended after the inherited columns, so they take the last two
	 * places in the column list.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS, 
			new String [] {
		"JobID",
		"SessionID"
	});
	
	private Integer jobId;
	private Integer sessionId;
	
	public SessionPartTableBean() {}
	
	public SessionPartTableBean(Integer jobId, Integer sessionId) {
		this.jobId = jobId;
		this.sessionId = sessionId;
	}
	
	@Override
	public void bindValuesForInsert(SQLiteStatement prepareForInsert) {
		super.bindValuesForInsert(prepareForInsert);
		// The fixed positions 5 and 6 must line up with where JobID and SessionID sit in the
		// insert statement after the parent's bound columns. Reordering COLUMNS or the parent's
		// binds shifts them.
		bindValue(prepareForInsert, 5, jobId);
		bindValue(prepareForInsert, 6, sessionId);
	}

	@Override
	public void bindValue(SQLiteStatement stmt, String column, int index) {
		// Binds by column name; any name other than these two falls through to the parent, which
		// covers the inherited columns.
		if ("JobID".equals(column))
			bindValue(stmt, index, jobId);
		else if ("SessionID".equals(column))
			bindValue(stmt, index, sessionId);
		else 
			super.bindValue(stmt, column, index);
	}

	@Override
	public void setContentValues(ContentValues contentValues) {
		super.setContentValues(contentValues);
		putValue("JobID", jobId, contentValues);
		putValue("SessionID", sessionId, contentValues);
	}

	@Override
	public void setFrom(ContentValues src) {
		super.setFrom(src);
		jobId = getInteger("JobID", src, true);
		sessionId = getInteger("SessionID", src, true);
	}

	@Override
	public Integer getJobId() {
		return jobId;
	}

    public Integer getSessionId() {
		return sessionId;
	}

	@Override
	public void accept(Validator<Material> validator) {
		
	}

	@Override
	public List<SerialNosTableBean> getSerialNumbers() {
		// Serial numbers are looked up by this row's job and session plus the inherited part id.
		return SerialNosTableBean.getAssignedSerialNumbers(jobId, sessionId, partId);
	}
	
	public static Cursor getParts(DBManager db, int jobId, int sessionId, boolean active, boolean finished) {
		Context c = ApplicationContext.getContext();
        String[] sql2Params;
        // The argument count must match the placeholders of the chosen query. The finished query
        // takes job then session, while the open query takes job, session, session, session, job
        // in that order.
        if (finished) {
            sql2Params = LangUtils.getAsStringArray(jobId, sessionId);
        } else {
            sql2Params = LangUtils.getAsStringArray(jobId, sessionId, sessionId, sessionId, jobId);
        }
		// The finished query ignores active. Otherwise active fills the format slot with an empty
		// string, which drops the extra where clause, and inactive inserts that clause.
		String sql = finished ? c.getString(R.string.completedSessionPartsQuery) 
				: c.getString(R.string.sessionPartsQuery, 
						active ? "" : c.getString(R.string.sessionPartsQuery_se_where_clause));
        return db.execSQLForResult(sql, sql2Params);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
		.append("JobID", jobId)
		.append("SessionID", sessionId)
		.appendSuper(super.toString())
		.toString();
	}
}
