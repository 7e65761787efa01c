/*
 * Bean for the job-action lookup table, holding an ID and its JobAction text and exposing them
 * through SimpleLookupTableBean's getId and getName. setContentValues and setFrom copy both fields
 * to and from ContentValues by position in COLUMNS. getCursor returns an in-memory copy of the
 * whole table.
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

public class JobActionsTableBean extends SimpleLookupTableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.JOB_ACTIONS.getTableName();

	public static final String JOB_ACTION = "JobAction";

	/**
	 * setContentValues, setFrom and getCursor index this array, so index 0 must stay the ID and
	 * index 1 the action text.
	 */
	public static final String[] COLUMNS = { "JobActionID", JOB_ACTION };

	private Integer id;
	private String jobAction;

    @Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer pID) {
		id = pID;
	}

    @Override
	public String getName() {
		return jobAction;
	}

	public void setJobAction(String description) {
		jobAction = description;
	}
	
	@Override
	public void setContentValues(ContentValues values) {
		values.put(COLUMNS[0], id);
		values.put(COLUMNS[1], jobAction);
		
	}

	@Override
	public void setFrom(ContentValues values) {
		id = values.getAsInteger(COLUMNS[0]);
		jobAction = values.getAsString(COLUMNS[1]);
		
	}

	/**
	 * Method that returns a cursor representing the Job Action table.
	 * 
	 * @return cursor representing the table.
	 * @throws SQLException
	 */
	public static Cursor getCursor() throws SQLException {
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor lC = null;
		// Rows are copied into this in-memory cursor so the database cursor can be closed in the
		// finally block while the caller still gets the data; an empty table yields a cursor with
		// the columns and no rows.
		MatrixCursor lCursor = new MatrixCursor(COLUMNS);
		try {
            lC = db.getAllItems(TABLE, COLUMNS, JOB_ACTION);
            if (lC.moveToFirst()) {
				do {
                    JobActionsTableBean bean = getBean(JobActionsTableBean.class, lC);


                    // Values are added in COLUMNS order to match the MatrixCursor's column layout.
                    lCursor.newRow().add(bean.id).add(
                            bean.jobAction);
                } while (lC.moveToNext());
            }
		} finally {
			LangUtils.closeQuietly(lC);
		}
		return lCursor;
	}




}
