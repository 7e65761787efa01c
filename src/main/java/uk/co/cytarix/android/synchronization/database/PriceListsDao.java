/*
 * Maps PriceLists entities to and from the PRICE_LISTS SQLite table through greenDAO's
 * AbstractDao, keyed by the Long PriceListID column. The static createTable and dropTable helpers
 * manage the schema. bindValues writes an entity into a prepared statement, and the two readEntity
 * methods read a cursor row back; all of them use the column order fixed by the Properties
 * ordinals. A null field is left unbound on write and comes back as null on read, so every column
 * here accepts NULL. After an insert, the row id SQLite assigns becomes the entity's key.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRICE_LISTS".
*/
public class PriceListsDao extends AbstractDao<PriceLists, Long> {

    public static final String TABLENAME = "PRICE_LISTS";

    /**
     * Properties of entity PriceLists.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position, read at cursor offset plus ordinal and bound at
         * statement index ordinal plus one; for example, ValueParts (ordinal 5) is read at
         * offset+5 and bound at index 6. Only PriceListID carries the primary-key flag.
         */
        public final static Property PriceListID = new Property(0, Long.class, "PriceListID", true, "PRICE_LIST_ID");
        public final static Property PriceCalcTypeIDParts = new Property(1, Integer.class, "PriceCalcTypeIDParts", false, "PRICE_CALC_TYPE_IDPARTS");
        public final static Property PriceCalcTypeIDService = new Property(2, Integer.class, "PriceCalcTypeIDService", false, "PRICE_CALC_TYPE_IDSERVICE");
        public final static Property PriceCalcTypeIDMisc = new Property(3, Integer.class, "PriceCalcTypeIDMisc", false, "PRICE_CALC_TYPE_IDMISC");
        public final static Property PercentageParts = new Property(4, Float.class, "PercentageParts", false, "PERCENTAGE_PARTS");
        public final static Property ValueParts = new Property(5, Float.class, "ValueParts", false, "VALUE_PARTS");
        public final static Property PercentageService = new Property(6, Float.class, "PercentageService", false, "PERCENTAGE_SERVICE");
        public final static Property ValueService = new Property(7, Float.class, "ValueService", false, "VALUE_SERVICE");
        public final static Property PercentageMisc = new Property(8, Float.class, "PercentageMisc", false, "PERCENTAGE_MISC");
        public final static Property ValueMisc = new Property(9, Float.class, "ValueMisc", false, "VALUE_MISC");
        public final static Property Timestamp = new Property(10, Long.class, "Timestamp", false, "TIMESTAMP");
    };


    public PriceListsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is only passed to the base class; this DAO keeps no field of its own for it.
     */
    public PriceListsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating the table again on an existing database does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes PRICE_LIST_ID an alias of SQLite's rowid, so an insert with
        // the key left NULL gets a generated id, which updateKeyAfterInsert then copies back into
        // the entity.
        db.execSQL("CREATE TABLE " + constraint + "'PRICE_LISTS' (" + //
                "'PRICE_LIST_ID' INTEGER PRIMARY KEY ," + // 0: PriceListID
                "'PRICE_CALC_TYPE_IDPARTS' INTEGER," + // 1: PriceCalcTypeIDParts
                "'PRICE_CALC_TYPE_IDSERVICE' INTEGER," + // 2: PriceCalcTypeIDService
                "'PRICE_CALC_TYPE_IDMISC' INTEGER," + // 3: PriceCalcTypeIDMisc
                "'PERCENTAGE_PARTS' REAL," + // 4: PercentageParts
                "'VALUE_PARTS' REAL," + // 5: ValueParts
                "'PERCENTAGE_SERVICE' REAL," + // 6: PercentageService
                "'VALUE_SERVICE' REAL," + // 7: ValueService
                "'PERCENTAGE_MISC' REAL," + // 8: PercentageMisc
                "'VALUE_MISC' REAL," + // 9: ValueMisc
                "'TIMESTAMP' INTEGER);"); // 10: Timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRICE_LISTS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PriceLists entity) {
        // The statement is reused across entities, and clearing resets every parameter to NULL;
        // without it, a value bound for the previous entity would stay on any position this entity
        // leaves unbound.
        stmt.clearBindings();
 
        // A null key stays unbound, which makes it NULL, so on insert SQLite picks the rowid
        // itself.
        Long PriceListID = entity.getPriceListID();
        if (PriceListID != null) {
            stmt.bindLong(1, PriceListID);
        }
 
        Integer PriceCalcTypeIDParts = entity.getPriceCalcTypeIDParts();
        if (PriceCalcTypeIDParts != null) {
            // The Integer is unboxed and widened to long for bindLong; the same pattern applies to
            // the other two type ids at indexes 3 and 4.
            stmt.bindLong(2, PriceCalcTypeIDParts);
        }
 
        Integer PriceCalcTypeIDService = entity.getPriceCalcTypeIDService();
        if (PriceCalcTypeIDService != null) {
            stmt.bindLong(3, PriceCalcTypeIDService);
        }
 
        Integer PriceCalcTypeIDMisc = entity.getPriceCalcTypeIDMisc();
        if (PriceCalcTypeIDMisc != null) {
            stmt.bindLong(4, PriceCalcTypeIDMisc);
        }
 
        Float PercentageParts = entity.getPercentageParts();
        if (PercentageParts != null) {
            // Float values are widened to double for the REAL column, and readEntity narrows them
            // back with getFloat.
            stmt.bindDouble(5, PercentageParts);
        }
 
        Float ValueParts = entity.getValueParts();
        if (ValueParts != null) {
            stmt.bindDouble(6, ValueParts);
        }
 
        Float PercentageService = entity.getPercentageService();
        if (PercentageService != null) {
            stmt.bindDouble(7, PercentageService);
        }
 
        Float ValueService = entity.getValueService();
        if (ValueService != null) {
            stmt.bindDouble(8, ValueService);
        }
 
        Float PercentageMisc = entity.getPercentageMisc();
        if (PercentageMisc != null) {
            stmt.bindDouble(9, PercentageMisc);
        }
 
        Float ValueMisc = entity.getValueMisc();
        if (ValueMisc != null) {
            stmt.bindDouble(10, ValueMisc);
        }
 
        Long Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            // Index 11 is Timestamp's ordinal 10 plus one, the last parameter of the statement.
            stmt.bindLong(11, Timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row whose entity columns do not start at column
        // 0; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PriceLists readEntity(Cursor cursor, int offset) {
        // Each isNull check turns SQL NULL into Java null rather than whatever the cursor would
        // return for a NULL column. The arguments follow the Properties ordinals 0 to 10 in order.
        PriceLists entity = new PriceLists( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // PriceListID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // PriceCalcTypeIDParts
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // PriceCalcTypeIDService
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // PriceCalcTypeIDMisc
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // PercentageParts
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // ValueParts
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // PercentageService
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // ValueService
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // PercentageMisc
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // ValueMisc
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // Timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PriceLists entity, int offset) {
        // Overwrites every field of an existing instance, the key included, with the same column
        // mapping and null handling as the constructing version above.
        entity.setPriceListID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPriceCalcTypeIDParts(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPriceCalcTypeIDService(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPriceCalcTypeIDMisc(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPercentageParts(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setValueParts(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setPercentageService(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setValueService(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setPercentageMisc(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setValueMisc(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setTimestamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PriceLists entity, long rowId) {
        // Because PRICE_LIST_ID aliases the rowid, the row id is the key. For example, if an
        // entity with a null ID is inserted and SQLite assigns row 7, the entity's PriceListID
        // becomes 7 and 7 is returned.
        entity.setPriceListID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PriceLists entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getPriceListID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that these entities can be updated in place.
        return true;
    }
    
}
