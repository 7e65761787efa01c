/*
 * Serves the list of reasons an inspection was not done, as single beans, as a sorted list or as a
 * cursor. getInstance and getCursor read through DBManager and convert each row with getBean.
 * getCursor copies the rows into an in-memory MatrixCursor, so the database cursor can be closed
 * before returning. The id is an Integer, and the reason text is exposed through the getName
 * override.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;

import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class InspectReasonNotDoneTableBean extends SimpleLookupTableBean
{
    private static final long serialVersionUID = 1L;
    public static final String TABLE = DBTable.INSPECT_REASON_NOT_DONE.getTableName();
    public static final String[] COLUMNS = { "ReasonNotDoneID","ReasonNotDone" };

    private Integer id;
    private String reasonNotDone;

    @Override
    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    @Override
    public String getName()
    {
        return reasonNotDone;
    }

    public void setReasonNotDone(String reasonNotDone)
    {
        this.reasonNotDone = reasonNotDone;
    }

    @Override
    public void setContentValues(ContentValues values)
    {
        values.put("ReasonNotDoneID", this.id);
        values.put("ReasonNotDone", this.reasonNotDone);
    }

    public static InspectReasonNotDoneTableBean getInstance(Integer key) throws SQLException
    {
    	// A null key returns null without touching the database.
    	if (key == null){
    		return null;
    	}
    	
        Cursor cursor = null;
        // Starts as an empty bean, so an id with no matching row returns a bean with a null id and
        // name rather than null.
        InspectReasonNotDoneTableBean result = new InspectReasonNotDoneTableBean();
        final DBManager db = ApplicationContext.getContext().getDBManager();
        try
        {
            cursor = db.getItem(TABLE, "ReasonNotDoneID", COLUMNS, key.intValue());
            if (cursor.moveToFirst())
            {
            	result = getBean(InspectReasonNotDoneTableBean.class, cursor);
            }
        }
        finally
        {
            LangUtils.closeQuietly(cursor);
        }
        return result;
    }

    @Override
    public void setFrom(ContentValues values)
    {
        this.id = values.getAsInteger("ReasonNotDoneID");
        this.reasonNotDone = values.getAsString("ReasonNotDone");
    }

    public static Cursor getCursor() throws SQLException
    {
        final DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor cursor = null;
        // Uses the same column names as the table, so readers of the returned cursor can look up
        // ReasonNotDoneID and ReasonNotDone.
        MatrixCursor result = new MatrixCursor(COLUMNS);
        try
        {
            cursor = db.getAllItems(TABLE, COLUMNS, "ReasonNotDone");
            if (cursor.moveToFirst())
            {
                do
                {
                    final InspectReasonNotDoneTableBean bean = getBean(InspectReasonNotDoneTableBean.class, cursor);
                    // The column order in each row must match COLUMNS: the id first, then the
                    // reason text.
                    result.newRow().add(bean.id).add(bean.reasonNotDone);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            // The source cursor is closed here. The returned MatrixCursor holds its own copy of
            // the rows and stays readable.
            LangUtils.closeQuietly(cursor);
        }
        return result;
    }
    
    public static List<InspectReasonNotDoneTableBean> getAll(){
    	// Returns every reason, with ReasonNotDone passed as the sort column.
    	return getBeans(InspectReasonNotDoneTableBean.class, COLUMNS, null, null, null, null, "ReasonNotDone", null);
    }

}
