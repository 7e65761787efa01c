/*
 * Maps VAT entities, each a VAT code with an effective date and a rate, to the VAT table through
 * greenDAO. bindValues and the readEntity methods carry the columns in the order of the Properties
 * ordinals and CREATE TABLE, and with no primary key the Void key methods return null.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class VATDao extends AbstractDao<VAT, Void> {

    public static final String TABLENAME = "VAT";

    /**
     * Properties of entity VAT.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property VATCode = new Property(0, String.class, "VATCode", false, "VATCODE");
        public final static Property EffectiveDate = new Property(1, String.class, "EffectiveDate", false, "EFFECTIVE_DATE");
        public final static Property VATRate = new Property(2, float.class, "VATRate", false, "VATRATE");
    };


    public VATDao(DaoConfig config) {
        super(config);
    }
    
    public VATDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix also guards the unique index creation, so a repeated createTable with
        // ifNotExists fails on neither the table nor the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index permits several rates per code as long as each has a different
        // EFFECTIVE_DATE: rows (A, date1) and (A, date2) can coexist, but a second (A, date1)
        // fails a plain insert. EFFECTIVE_DATE is TEXT, so equal dates written in different
        // formats count as distinct.
        db.execSQL("CREATE TABLE " + constraint + "'VAT' (" + //
                "'VATCODE' TEXT NOT NULL ," + // 0: VATCode
                "'EFFECTIVE_DATE' TEXT NOT NULL ," + // 1: EffectiveDate
                "'VATRATE' REAL NOT NULL );"); // 2: VATRate
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VAT_VATCODE_EFFECTIVE_DATE ON VAT" +
                " (VATCODE,EFFECTIVE_DATE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VAT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VAT entity) {
        stmt.clearBindings();
        // Both strings are bound unconditionally to match their NOT NULL columns; a null value
        // makes Android's bindString throw.
        stmt.bindString(1, entity.getVATCode());
        stmt.bindString(2, entity.getEffectiveDate());
        // The float rate is widened to double for the REAL column and narrowed back by getFloat
        // when read, giving the same float.
        stmt.bindDouble(3, entity.getVATRate());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public VAT readEntity(Cursor cursor, int offset) {
        VAT entity = new VAT( //
            cursor.getString(offset + 0), // VATCode
            cursor.getString(offset + 1), // EffectiveDate
            cursor.getFloat(offset + 2) // VATRate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VAT entity, int offset) {
        entity.setVATCode(cursor.getString(offset + 0));
        entity.setEffectiveDate(cursor.getString(offset + 1));
        entity.setVATRate(cursor.getFloat(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(VAT entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(VAT entity) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
