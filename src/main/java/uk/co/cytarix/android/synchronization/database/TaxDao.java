/*
 * Maps Tax entities, each pairing a customer tax code id and a product tax code id with a VAT
 * code, to the TAX table through greenDAO. bindValues and the readEntity methods move the three
 * columns between entity and database in the same order as the Properties ordinals and CREATE
 * TABLE. The table has no primary key, so the Void key methods return null and rows are looked up
 * by query.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TaxDao extends AbstractDao<Tax, Void> {

    public static final String TABLENAME = "TAX";

    /**
     * Properties of entity Tax.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property CustomerTaxCodeID = new Property(0, long.class, "CustomerTaxCodeID", false, "CUSTOMER_TAX_CODE_ID");
        public final static Property ProductTaxCodeID = new Property(1, long.class, "ProductTaxCodeID", false, "PRODUCT_TAX_CODE_ID");
        public final static Property VATCode = new Property(2, String.class, "VATCode", false, "VATCODE");
    };


    public TaxDao(DaoConfig config) {
        super(config);
    }
    
    public TaxDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the index created below, so createTable with ifNotExists
        // can run on an existing schema without failing on either the table or the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index allows one row per customer and product pair: inserting a second row
        // with customer id 1 and product id 2 fails the constraint with a plain insert, while
        // greenDAO's insertOrReplace replaces the existing row.
        db.execSQL("CREATE TABLE " + constraint + "'TAX' (" + //
                "'CUSTOMER_TAX_CODE_ID' INTEGER NOT NULL ," + // 0: CustomerTaxCodeID
                "'PRODUCT_TAX_CODE_ID' INTEGER NOT NULL ," + // 1: ProductTaxCodeID
                "'VATCODE' TEXT NOT NULL );"); // 2: VATCode
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TAX_CUSTOMER_TAX_CODE_ID_PRODUCT_TAX_CODE_ID ON TAX" +
                " (CUSTOMER_TAX_CODE_ID,PRODUCT_TAX_CODE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's unique index along with the table, so no separate index drop is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TAX'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tax entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCustomerTaxCodeID());
        stmt.bindLong(2, entity.getProductTaxCodeID());
        // VATCode is bound without a null check because its column is NOT NULL; a null code makes
        // Android's bindString throw, so it must be set before an insert.
        stmt.bindString(3, entity.getVATCode());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Tax readEntity(Cursor cursor, int offset) {
        Tax entity = new Tax( //
            cursor.getLong(offset + 0), // CustomerTaxCodeID
            cursor.getLong(offset + 1), // ProductTaxCodeID
            cursor.getString(offset + 2) // VATCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tax entity, int offset) {
        entity.setCustomerTaxCodeID(cursor.getLong(offset + 0));
        entity.setProductTaxCodeID(cursor.getLong(offset + 1));
        entity.setVATCode(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Tax entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Tax entity) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
