/*
 * Maps the active price list entity to an SQLite table with two columns, a nullable integer
 * primary key and a required timestamp, through greenDAO's AbstractDao. The static methods create
 * and drop the table. The overrides bind entity fields to statement parameters, read rows back at
 * a cursor offset and write the SQLite row ID back after insert. Column order 0 and 1 is shared by
 * Properties, createTable, bindValues and both readEntity methods.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ActivePriceListsDao extends AbstractDao<ActivePriceLists, Long> {

    public static final String TABLENAME = "ACTIVE_PRICE_LISTS";

    /**
     * Properties of entity ActivePriceLists.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 and 1 are the column positions that readKey and readEntity add to the
         * cursor offset, so they must follow the column order in createTable.
         */
        public final static Property PriceListID = new Property(0, Long.class, "PriceListID", true, "PRICE_LIST_ID");
        public final static Property Timestamp = new Property(1, long.class, "Timestamp", false, "TIMESTAMP");
    }


    public ActivePriceListsDao(DaoConfig config) {
        super(config);
    }

    public ActivePriceListsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // If ifNotExists is true, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_PRICE_LISTS' (" + //
                "'PRICE_LIST_ID' INTEGER PRIMARY KEY ," + // 0: PriceListID
                "'TIMESTAMP' INTEGER NOT NULL );"); // 1: Timestamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_PRICE_LISTS'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
	protected void bindValues(SQLiteStatement stmt, ActivePriceLists entity) {
        // Bindings are cleared first so a null PriceListID leaves parameter 1 unbound, which
        // SQLite treats as NULL. For an INTEGER PRIMARY KEY column, SQLite then assigns the row ID
        // itself.
        stmt.clearBindings();

        Long PriceListID = entity.getPriceListID();
        if (PriceListID != null) {
            stmt.bindLong(1, PriceListID);
        }
        stmt.bindLong(2, entity.getTimestamp());
    }

    /** @return The Long PK for this entity */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is at offset + 0. A NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ActivePriceLists readEntity(Cursor cursor, int offset) {
        // The argument order matches the two-argument constructor: the nullable ID first, then the
        // timestamp.
        ActivePriceLists entity = new ActivePriceLists( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // PriceListID
                cursor.getLong(offset + 1) // Timestamp
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActivePriceLists entity, int offset) {
        entity.setPriceListID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActivePriceLists entity, long rowId) {
        // The ID column is an INTEGER PRIMARY KEY, so the row ID SQLite returns is the key.
        // Storing it on the entity keeps later updates and deletes pointed at the same row.
        entity.setPriceListID(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ActivePriceLists entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getPriceListID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
