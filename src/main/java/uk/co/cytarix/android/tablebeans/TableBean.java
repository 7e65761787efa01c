package uk.co.cytarix.android.tablebeans;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

/**
 * BaseColumns supplies the _ID and _COUNT column constants to every subclass.
 */
public abstract class TableBean<T> extends AbstractDatabaseBean<TableBean> implements BaseColumns {

	private static final long serialVersionUID = 1L;
	public static final String TAG = TableBean.class.getSimpleName();

	//CONSTRUCTION
	public TableBean() {
	}

	/**
	 * Insert this record into the database.
	 * @throws MiderelDatabaseException 
	 */
	public long insert() throws MiderelDatabaseException {
		return insert(ApplicationContext.getContext().getDBManager());
	}

	/**
	 * Insert this record into the given database.
	 * @throws MiderelDatabaseException 
	 */
	public long insert(DBManager db) throws MiderelDatabaseException {
		try {
			// The concrete subclass picks the table, because the name comes from getClass().
			return db.insertItem(getTableName(getClass()), getContentValues());
		}catch (SQLiteConstraintException e) {
			// A constraint failure logs the offending values, then is rethrown unwrapped so
			// callers can catch it by type. This catch must stay ahead of the Exception catch.
			Log.w("DBCONSTRAINT", getContentValues().toString());
			throw e;
		}catch (Exception e) {
			// Every other failure is wrapped in the checked MiderelDatabaseException.
			throw new MiderelDatabaseException("Unable to insert new Table bean", e);
		}
	}

	/**
	 * Insert or replace this record in the database.
	 * @throws MiderelDatabaseException 
	 */
	public long replace() throws MiderelDatabaseException {
		return replace(ApplicationContext.getContext().getDBManager());
	}

	/**
	 * Insert or replace this record in the given database.
	 * @throws MiderelDatabaseException 
	 */
	public long replace(DBManager db) throws MiderelDatabaseException {
		try {
			return db.replaceItem(getTableName(getClass()), getContentValues());
		}catch (SQLiteConstraintException e) {
			// Constraint failures pass through unwrapped here and, unlike in insert, without
			// logging.
			throw e;
		}catch (Exception e) {
			throw new MiderelDatabaseException("Unable to insert/replace new Table bean", e);
		}
	}

    /**
     * Delete all rows of the given bean's table in the database
     * @param db 
     * @param bean the bean class whose table is cleared
     */
    public static void deleteAll(DBManager db, Class<? extends TableBean> bean) {
    	final String dataTable = TableBean.getTableName(bean);
        // A null where clause with null arguments deletes every row in the table.
        db.deleteItems(dataTable, null, null);
    }
    
    /**
     * Bind the given object into the preparedstatement.
     */
    public static void bindValue(SQLiteStatement sql, int position, Object obj) {
    	// A null is bound directly and never reaches the type lookup.
    	if(obj == null) {
			sql.bindNull(position);
		} else {
			// Bind positions in SQLiteStatement start at 1.
			AbstractBean.ContentType.get(obj).bindValue(sql, position, obj);
		}
    }

}
