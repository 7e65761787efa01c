/*
 * Maps InspectionValues entities to the INSPECTION_VALUES SQLite table through greenDAO's
 * AbstractDao, with Void as the key type, so each key method returns null. bindValues writes
 * fields to statement positions 1–5 and both readEntity methods read cursor columns in the same
 * order, so the Properties ordinals, the CREATE TABLE column order and these methods must stay
 * aligned. Deep loads build one cached SELECT that left-joins JOB_INSPECTIONS on INSPECT_ID.
 * loadCurrentDeep then reads this table's columns first and the joined columns from the offset
 * after them. attachEntity and the deep-query methods read the session field, which only the
 * two-argument constructor sets.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class InspectionValuesDao extends AbstractDao<InspectionValues, Void> {

    public static final String TABLENAME = "INSPECTION_VALUES";

    /**
     * Properties of entity InspectionValues.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal (first argument) equals the column's position in the table and its cursor
         * offset in readEntity, from 0 to 4.
         */
        public final static Property InspectID = new Property(0, long.class, "InspectID", false, "INSPECT_ID");
        public final static Property AttributeID = new Property(1, int.class, "AttributeID", false, "ATTRIBUTE_ID");
        /**
         * A boxed Integer, so a NULL column value survives the round trip as null instead of 0.
         */
        public final static Property InspectCodeID = new Property(2, Integer.class, "InspectCodeID", false, "INSPECT_CODE_ID");
        public final static Property Notes = new Property(3, String.class, "Notes", false, "NOTES");
        /**
         * Stored as an INTEGER column holding 1 or 0, since SQLite has no boolean type.
         */
        public final static Property Mandatory = new Property(4, Boolean.class, "Mandatory", false, "MANDATORY");
    }

    /**
     * Stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * The deep SELECT text, built on first use by getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    public InspectionValuesDao(DaoConfig config) {
        super(config);
    }
    
    public InspectionValuesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so a repeated call with
        // true leaves both in place.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index below makes each (INSPECT_ID, ATTRIBUTE_ID) pair appear at most once,
        // so SQLite rejects a second row with the same pair.
        db.execSQL("CREATE TABLE " + constraint + "'INSPECTION_VALUES' (" + //
                "'INSPECT_ID' INTEGER NOT NULL ," + // 0: InspectID
                "'ATTRIBUTE_ID' INTEGER NOT NULL ," + // 1: AttributeID
                "'INSPECT_CODE_ID' INTEGER," + // 2: InspectCodeID
                "'NOTES' TEXT," + // 3: Notes
                "'MANDATORY' INTEGER);"); // 4: Mandatory
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_INSPECTION_VALUES_INSPECT_ID_ATTRIBUTE_ID ON INSPECTION_VALUES" +
                " (INSPECT_ID,ATTRIBUTE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INSPECTION_VALUES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InspectionValues entity) {
        // Clearing first means a nullable field that is skipped below stays NULL, instead of
        // keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getInspectID());
        stmt.bindLong(2, entity.getAttributeID());
 
        Integer InspectCodeID = entity.getInspectCodeID();
        if (InspectCodeID != null) {
            stmt.bindLong(3, InspectCodeID);
        }
 
        String Notes = entity.getNotes();
        if (Notes != null) {
            stmt.bindString(4, Notes);
        }
 
        Boolean Mandatory = entity.getMandatory();
        if (Mandatory != null) {
            // True is bound as 1 and false as 0. readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(5, Mandatory ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(InspectionValues entity) {
        super.attachEntity(entity);
        // Gives the entity its session, so its own relation lookups and DAO calls work once it is
        // loaded or inserted.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no primary key, so no key can be read from a row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public InspectionValues readEntity(Cursor cursor, int offset) {
        // Column i is read at offset + i. A plain load passes offset 0. For example, a NULL in
        // column 3 gives Notes null, and a stored 0 in column 4 gives Mandatory false.
        InspectionValues entity = new InspectionValues( //
            cursor.getLong(offset + 0), // InspectID
            cursor.getInt(offset + 1), // AttributeID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // InspectCodeID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Notes
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // Mandatory
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InspectionValues entity, int offset) {
        // Overwrites every field of an existing instance from the same column positions used by
        // the constructor path.
        entity.setInspectID(cursor.getLong(offset + 0));
        entity.setAttributeID(cursor.getInt(offset + 1));
        entity.setInspectCodeID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setNotes(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMandatory(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(InspectionValues entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(InspectionValues entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Rows may still be updated even though there is no key.
        return true;
    }

    /** Selects also deep (recursive w/o paths) joined entities in single join statements. Might impact performance for 1-to-n. */
    protected String getSelectDeep() {
        // Built lazily and only once, because the column lists of both DAOs are fixed.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The joined columns come after this table's five columns, which is the order
            // loadCurrentDeep relies on when it computes its offset.
            SqlUtils.appendColumns(builder, "T0", daoSession.getJobInspectionsDao().getAllColumns());
            builder.append(" FROM INSPECTION_VALUES T");
            // A LEFT JOIN keeps rows with no matching job inspection; their T0 columns come back
            // NULL.
            builder.append(" LEFT JOIN JOB_INSPECTIONS T0 ON T.'INSPECT_ID'=T0.'INSPECT_ID'");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected InspectionValues loadCurrentDeep(Cursor cursor, boolean lock) {
        InspectionValues entity = loadCurrent(cursor, 0, lock);
        // The joined entity starts after this table's columns. With five columns, JobInspections
        // is read from index 5.
        int offset = getAllColumns().length;

        JobInspections jobInspection = loadCurrentOther(daoSession.getJobInspectionsDao(), cursor, offset);
        // Without a joined row the relation is left untouched.
        if (jobInspection != null) {
            entity.setJobInspections(jobInspection);
        }

        return entity;    
    }

    /** Reads a single entity with all 1-to-1 relations in a single join statement. */
    public InspectionValues loadDeep(Long key) {
        assertSinglePk();
        // A null key gives null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this single read is not inside an outer identity-scope
            // lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available data from the given cursor and returns a list of new entity objects. */
    public List<InspectionValues> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<InspectionValues> list = new ArrayList<InspectionValues>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries.
            // That is why each row is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The finally block releases the lock even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether or not reading succeeds, so callers pass ownership of it here.
     */
    protected List<InspectionValues> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }   

    /** A raw-style query where you can pass any WHERE clause and arguments and read the entity tables as well. */
    public List<InspectionValues> queryDeep(String where, String... selectionArg) {
        // The caller's text is appended straight after the SELECT, so it must start with the WHERE
        // keyword; its ? placeholders are bound from selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
