/*
 * Bean for the job-cause lookup table, pairing a JobCauseID with its JobCause text behind the
 * SimpleLookupTableBean getId and getName contract. Fields move to and from ContentValues by index
 * into COLUMNS. getCursor copies every row into a standalone cursor that outlives the database
 * query.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobCausesTableBean extends SimpleLookupTableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.JOB_CAUSES.getTableName();

	public static final String JOB_CAUSE = "JobCause";

	/**
	 * Index 0 is read as the ID and index 1 as the cause text throughout this class, so reordering
	 * breaks setFrom and getCursor.
	 */
	public static final String[] COLUMNS = { "JobCauseID", JOB_CAUSE };

	private Integer id;
	private String jobCause;

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer pID) {
		id = pID;
	}

	@Override
	public String getName() {
		return jobCause;
	}

	public void setJobCause(String description) {
		jobCause = description;
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put(COLUMNS[0], id);
		values.put(COLUMNS[1], jobCause);

	}

	@Override
	public void setFrom(ContentValues values) {
		id = values.getAsInteger(COLUMNS[0]);
		jobCause = values.getAsString(COLUMNS[1]);
	}


	/**
	 * Method that returns a cursor representing the Job Cause table.
	 * 
	 * @return cursor representing the table.
	 * @throws SQLException
	 */
	public static Cursor getCursor() throws SQLException {
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor lC = null;
		// In-memory copy that stays usable after the database cursor is closed below; if the table
		// has no rows it holds only the column names.
		MatrixCursor lCursor = new MatrixCursor(COLUMNS);
		try {
			lC = db.getAllItems(TABLE, COLUMNS, JOB_CAUSE);
			if (lC.moveToFirst()) {
				do {
					JobCausesTableBean bean = getBean(
							JobCausesTableBean.class, lC);
					// Each row is first built as a bean through getBean, then its two fields are
					// added in the same order as COLUMNS.
					lCursor.newRow().add(bean.id).add(bean.jobCause);
				} while (lC.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(lC);
		}
		return lCursor;
	}


}
