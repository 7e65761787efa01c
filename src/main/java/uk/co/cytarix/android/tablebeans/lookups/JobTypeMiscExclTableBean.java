/*
 * Bean for a join table linking a job type to a misc type, where the pair of IDs identifies a row
 * and there is no single key. getInstance looks up one pair using a WHERE clause held in the app's
 * string resources. getCursor copies every row into an in-memory cursor. Both loaders build beans
 * through getBean, which relies on setFrom reading the two columns by their positions in COLUMNS.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobTypeMiscExclTableBean extends LookupTableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.JOB_TYPE_MISC_EXCL.getTableName();

	/**
	 * The two columns together identify a row; setContentValues, setFrom and getCursor rely on
	 * this order.
	 */
	public static final String[] COLUMNS = { "JobTypeID", "MiscTypeID" };

	private Integer jobTypeid;
	private Integer miscTypeId;

	public Integer getJobTypeId() {
		return jobTypeid;
	}

	public void setJobTypeId(Integer jobId) {
		jobTypeid = jobId;
	}

	public Integer getMiscTypeId() {
		return miscTypeId;
	}

	public void setMiscTypeId(Integer miscId) {
		miscTypeId = miscId;
	}

	@Override
	public void setContentValues(ContentValues values) {
		putValue(COLUMNS[0], jobTypeid, values);
		putValue(COLUMNS[1], miscTypeId, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		jobTypeid = getInteger(COLUMNS[0], values, true);
		miscTypeId = getInteger(COLUMNS[1], values, true);
	}

	/**
	 * Returns null when no row matches. The IDs are bound job type first, then misc type, so the
	 * placeholders in the jobTypeMiscTypeWhere resource must follow that order.
	 */
	public static JobTypeMiscExclTableBean getInstance(Integer pJobTypeId,
			Integer pMiscTypeId) {
		Cursor c = null;
		JobTypeMiscExclTableBean lBean = null;
		Context ctx = ApplicationContext.getContext();
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// The WHERE text comes from an app string resource rather than a constant in this
			// class, so editing that resource changes this query.
			c = db.getItems(TABLE, COLUMNS,
					ctx.getString(R.string.jobTypeMiscTypeWhere),
					LangUtils.getAsStringArray(pJobTypeId, pMiscTypeId), null,
					null, null, null);
			if (c.moveToFirst())
				lBean = getBean(JobTypeMiscExclTableBean.class, c);
		} finally {
			LangUtils.closeQuietly(c);
		}
		return lBean;
	}

	/**
	 * Method that returns a cursor representing the Job Type Misc Excl table.
	 * 
	 * @return cursor representing the table.
	 * @throws SQLException
	 */
	public static Cursor getCursor() throws SQLException {
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor lC = null;
		// The database cursor is closed in the finally block, so rows are copied into this
		// in-memory cursor to keep them available to the caller.
		MatrixCursor lCursor = new MatrixCursor(COLUMNS);
		try {
			lC = db.getAllItems(TABLE, COLUMNS, COLUMNS[1]);
			if (lC.moveToFirst()) {
				do {
					JobTypeMiscExclTableBean bean = getBean(
							JobTypeMiscExclTableBean.class, lC);
					// Values are added job type first, then misc type, matching the MatrixCursor's
					// column layout.
					lCursor.newRow().add(bean.jobTypeid).add(bean.miscTypeId);
				} while (lC.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(lC);
		}
		return lCursor;
	}


}
