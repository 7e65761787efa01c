/*
 * Maps SiteLocationDetails onto the SITE_LOCATION_DETAILS SQLite table through greenDAO's
 * AbstractDao, with Void as the key type because the entity has no primary key of its own.
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared
 * statement, and the two readEntity methods build or refill an entity from a cursor. All of them
 * share one column order: the Properties ordinals, the CREATE TABLE column list, the 1-based bind
 * indexes and the 0-based cursor offsets must stay in step.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SITE_LOCATION_DETAILS.
*/
public class SiteLocationDetailsDao extends AbstractDao<SiteLocationDetails, Void> {

    public static final String TABLENAME = "SITE_LOCATION_DETAILS";

    /**
     * Properties of entity SiteLocationDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must equal the column positions in createTable and the cursor offsets in
         * readEntity. The false flag marks that none of them is a primary key.
         */
        public final static Property CustomerID = new Property(0, long.class, "CustomerID", false, "CUSTOMER_ID");
        public final static Property LocationID = new Property(1, long.class, "LocationID", false, "LOCATION_ID");
        public final static Property Location = new Property(2, String.class, "Location", false, "LOCATION");
    };


    public SiteLocationDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public SiteLocationDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so a repeat call with
        // ifNotExists true leaves an existing schema untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index created next on (CUSTOMER_ID, LOCATION_ID) makes the pair act as the
        // natural key. Inserting a second row with, say, customer 5 and location 12 fails with a
        // constraint error instead of duplicating the pairing.
        db.execSQL("CREATE TABLE " + constraint + "'SITE_LOCATION_DETAILS' (" + //
                "'CUSTOMER_ID' INTEGER NOT NULL ," + // 0: CustomerID
                "'LOCATION_ID' INTEGER NOT NULL ," + // 1: LocationID
                "'LOCATION' TEXT NOT NULL );"); // 2: Location
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SITE_LOCATION_DETAILS_CUSTOMER_ID_LOCATION_ID ON SITE_LOCATION_DETAILS" +
                " (CUSTOMER_ID,LOCATION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SITE_LOCATION_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SiteLocationDetails entity) {
        // The statement is reused across inserts, so earlier bindings are cleared first; here all
        // three columns are then bound every time.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCustomerID());
        stmt.bindLong(2, entity.getLocationID());
        // Location is NOT NULL in the schema and bindString rejects a null argument, so an entity
        // with a null Location cannot be written.
        stmt.bindString(3, entity.getLocation());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so null is returned for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public SiteLocationDetails readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which lets the same
        // mapping read columns that sit after others in a wider query.
        SiteLocationDetails entity = new SiteLocationDetails( //
            cursor.getLong(offset + 0), // CustomerID
            cursor.getLong(offset + 1), // LocationID
            cursor.getString(offset + 2) // Location
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SiteLocationDetails entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructing
        // overload.
        entity.setCustomerID(cursor.getLong(offset + 0));
        entity.setLocationID(cursor.getLong(offset + 1));
        entity.setLocation(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(SiteLocationDetails entity, long rowId) {
        // The SQLite rowId is dropped because the entity has no field to hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SiteLocationDetails entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
