/*
 * Translates DeletedMisc objects to and from the DELETED_MISC table through greenDAO's
 * AbstractDao. Table setup is done by static methods. Insert binding, cursor reading and key
 * handling are instance overrides, and all of them work on the single MISC_ID column at position
 * 0.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DELETED_MISC".
*/
public class DeletedMiscDao extends AbstractDao<DeletedMisc, Long> {

    public static final String TABLENAME = "DELETED_MISC";

    /**
     * Properties of entity DeletedMisc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Position 0 and the column MISC_ID tie this property to the first cursor column read
         * below, and true marks it as the key.
         */
        public final static Property MiscID = new Property(0, Long.class, "MiscID", true, "MISC_ID");
    };

    public DeletedMiscDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedMiscDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'DELETED_MISC',
        // so calling it against a schema that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_MISC' (" + //
                "'MISC_ID' INTEGER PRIMARY KEY );"); // 0: MiscID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_MISC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedMisc entity) {
        stmt.clearBindings();
 
        Long MiscID = entity.getMiscID();
        if (MiscID != null) {
            stmt.bindLong(1, MiscID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeletedMisc readEntity(Cursor cursor, int offset) {
        DeletedMisc entity = new DeletedMisc( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // MiscID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedMisc entity, int offset) {
        // Refills an instance the caller already holds instead of allocating a new one. It applies
        // the same rule as the allocating readEntity above: a NULL column becomes null.
        entity.setMiscID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeletedMisc entity, long rowId) {
        entity.setMiscID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedMisc entity) {
        if(entity != null) {
            // A null entity yields a null key instead of a NullPointerException.
            return entity.getMiscID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
