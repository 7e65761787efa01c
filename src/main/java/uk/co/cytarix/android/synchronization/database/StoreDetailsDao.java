/*
 * Maps StoreDetails entities to the STORE_DETAILS table through greenDAO, with STORE_ID as the
 * Long primary key. bindValues writes an entity's fields into a statement in column order, the two
 * readEntity methods build or refill an entity from a cursor row starting at a given offset, and
 * readKey, getKey and updateKeyAfterInsert let greenDAO track each entity by its store id.
 * Properties ordinals, CREATE TABLE columns, bind indexes and cursor offsets share one order, so
 * they must change together.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class StoreDetailsDao extends AbstractDao<StoreDetails, Long> {

    public static final String TABLENAME = "STORE_DETAILS";

    /**
     * Properties of entity StoreDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks StoreID as the primary key property.
         */
        public final static Property StoreID = new Property(0, Long.class, "StoreID", true, "STORE_ID");
        public final static Property Store = new Property(1, String.class, "Store", false, "STORE");
        public final static Property SiteID = new Property(2, Integer.class, "SiteID", false, "SITE_ID");
        public final static Property Van = new Property(3, short.class, "Van", false, "VAN");
        public final static Property Longitude = new Property(4, Float.class, "Longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(5, Float.class, "Latitude", false, "LATITUDE");
        public final static Property Phone = new Property(6, String.class, "Phone", false, "PHONE");
    };


    public StoreDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public StoreDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes STORE_ID an alias of the SQLite rowid, so a row inserted
        // without a store id is given one by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'STORE_DETAILS' (" + //
                "'STORE_ID' INTEGER PRIMARY KEY ," + // 0: StoreID
                "'STORE' TEXT NOT NULL ," + // 1: Store
                "'SITE_ID' INTEGER," + // 2: SiteID
                "'VAN' INTEGER NOT NULL ," + // 3: Van
                "'LONGITUDE' REAL," + // 4: Longitude
                "'LATITUDE' REAL," + // 5: Latitude
                "'PHONE' TEXT);"); // 6: Phone
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STORE_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StoreDetails entity) {
        stmt.clearBindings();
 
        Long StoreID = entity.getStoreID();
        // A null StoreID is left unbound, which leaves the parameter NULL after clearBindings and
        // lets SQLite choose the id.
        if (StoreID != null) {
            stmt.bindLong(1, StoreID);
        }
        // Store and Van are bound without a null check, matching their NOT NULL columns; Android's
        // bindString rejects a null string with an exception, so Store must be set before an
        // insert.
        stmt.bindString(2, entity.getStore());
 
        Integer SiteID = entity.getSiteID();
        if (SiteID != null) {
            stmt.bindLong(3, SiteID);
        }
        stmt.bindLong(4, entity.getVan());
 
        Float Longitude = entity.getLongitude();
        if (Longitude != null) {
            // Coordinates are stored as REAL by widening the Float to double; readEntity narrows
            // them back with getFloat, so the value read equals the value written.
            stmt.bindDouble(5, Longitude);
        }
 
        Float Latitude = entity.getLatitude();
        if (Latitude != null) {
            stmt.bindDouble(6, Latitude);
        }
 
        String Phone = entity.getPhone();
        if (Phone != null) {
            stmt.bindString(7, Phone);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StoreDetails readEntity(Cursor cursor, int offset) {
        StoreDetails entity = new StoreDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // StoreID
            cursor.getString(offset + 1), // Store
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // SiteID
            cursor.getShort(offset + 3), // Van
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // Longitude
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // Latitude
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // Phone
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StoreDetails entity, int offset) {
        entity.setStoreID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStore(cursor.getString(offset + 1));
        entity.setSiteID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setVan(cursor.getShort(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setLatitude(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StoreDetails entity, long rowId) {
        // After an insert the SQLite rowid is the STORE_ID value, so it is written back into the
        // entity; for example, if SQLite assigns rowid 42 to a store inserted with a null id,
        // getStoreID() then returns 42 and 42 is returned as the key.
        entity.setStoreID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StoreDetails entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getStoreID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
