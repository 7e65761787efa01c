/*
 * Bean for the job-fault lookup table, holding a JobFaultID and its JobFault text. getInstance
 * loads one fault by ID. getCursor copies the whole table into an in-memory cursor. Both read rows
 * through getBean, which fills the bean via setFrom using the positions in COLUMNS.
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

public class JobFaultsTableBean extends SimpleLookupTableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.JOB_FAULTS.getTableName();

	public static final String JOB_FAULT = "JobFault";

	public static final String[] COLUMNS = { "JobFaultID", JOB_FAULT };

	private Integer id;
	private String jobFault;

	@Override
    public Integer getId() {
		return id;
	}

	public void setId(Integer pID) {
		id = pID;
	}

	@Override
    public String getName() {
		return jobFault;
	}

	public void setJobFault(String description) {
		jobFault = description;
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put(COLUMNS[0], id);
		values.put(COLUMNS[1], jobFault);

	}

	@Override
	public void setFrom(ContentValues values) {
		id = values.getAsInteger(COLUMNS[0]);
		jobFault = values.getAsString(COLUMNS[1]);

	}

	public static JobFaultsTableBean getInstance(Integer pJobFaultId)
			throws SQLException {
		// A null ID returns null before any database access.
		if (pJobFaultId == null)
			return null;
		Cursor c = null;
		// Starts as an empty bean, so when no row matches, the caller gets an object whose id and
		// jobFault are null rather than null itself.
		JobFaultsTableBean lBean = new JobFaultsTableBean();

		DBManager db = ApplicationContext.getContext().getDBManager();
		try {
			// Looks up by the JobFaultID column; only the first returned row is used.
			c = db.getItem(TABLE, COLUMNS[0], COLUMNS, pJobFaultId);
			if (c.moveToFirst())
				lBean = getBean(JobFaultsTableBean.class, c);
		} finally {
			LangUtils.closeQuietly(c);
		}
		return lBean;
	}



	/**
	 * Method that returns a cursor representing the Job fault table.
	 * 
	 * @return cursor representing the table.
	 * @throws SQLException
	 */
	public static Cursor getCursor() throws SQLException {
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor lC = null;
		// Rows are copied here so the result survives the closeQuietly call on the database
		// cursor; with no rows the caller gets an empty cursor, not null.
		MatrixCursor lCursor = new MatrixCursor(COLUMNS);
		try {
			lC = db.getAllItems(TABLE, COLUMNS, JOB_FAULT);
			if (lC.moveToFirst()) {
				do {
					JobFaultsTableBean bean = getBean(
							JobFaultsTableBean.class, lC);

					// Columns are added in COLUMNS order: ID first, then fault text.
					lCursor.newRow().add(bean.id).add(bean.jobFault);
				} while (lC.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(lC);
		}
		return lCursor;
	}

}
