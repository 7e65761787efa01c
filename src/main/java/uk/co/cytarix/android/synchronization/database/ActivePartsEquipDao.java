/*
 * Maps ActivePartsEquip to the ACTIVE_PARTS_EQUIP table, which has no primary key of its own and
 * relies on a unique index over its three ID columns. Besides the plain row mapping greenDAO uses,
 * it builds a cached SELECT that left-joins the job, part and equipment tables, and
 * loadCurrentDeep reads each joined row's column blocks in that same order to fill the entity's
 * relations from one query. Entities it attaches receive the DaoSession so their lazy getters and
 * delete, update and refresh work.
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

/**
 * The Void key type means entities have no identity key: readKey, getKey and updateKeyAfterInsert
 * all return null.
 */
public class ActivePartsEquipDao extends AbstractDao<ActivePartsEquip, Void> {

    /**
     * Properties of entity ActivePartsEquip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        public final static Property PartID = new Property(1, long.class, "PartID", false, "PART_ID");
        public final static Property EquipItemID = new Property(2, long.class, "EquipItemID",
                false, "EQUIP_ITEM_ID");
    }

    public static final String TABLENAME = "ACTIVE_PARTS_EQUIP";
    /**
     * Set only by the two-argument constructor; deep loading and attachEntity need it to reach the
     * other DAOs and to hand the session to entities.
     */
    private DaoSession daoSession;
    /**
     * Built once by getSelectDeep and reused for every deep query.
     */
    private String selectDeep;

    public ActivePartsEquipDao(DaoConfig config) {
        super(config);
    }

    public ActivePartsEquipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? ("IF NOT EXISTS ") : "";
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_PARTS_EQUIP' (" +
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'PART_ID' INTEGER NOT NULL ," + // 1: PartID
                "'EQUIP_ITEM_ID' INTEGER NOT NULL );"); // 2: EquipItemID
        // The index makes each JobID, PartID and EquipItemID combination unique, so inserting a
        // duplicate triple fails with a constraint error; ifNotExists applies to the index as
        // well.
        db.execSQL("CREATE UNIQUE INDEX " + constraint +
                "IDX_ACTIVE_PARTS_EQUIP_JOB_ID_PART_ID_EQUIP_ITEM_ID ON ACTIVE_PARTS_EQUIP" +
                " (JOB_ID,PART_ID,EQUIP_ITEM_ID);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_PARTS_EQUIP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ActivePartsEquip entity) {
        // Clears earlier bindings before binding the three IDs at positions 1 to 3, matching the
        // column order in createTable.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobID());
        stmt.bindLong(2, entity.getPartID());
        stmt.bindLong(3, entity.getEquipItemID());
    }

    @Override
    protected void attachEntity(ActivePartsEquip entity) {
        super.attachEntity(entity);
        // Handing over the session lets the entity resolve its relations and reach this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public ActivePartsEquip readEntity(Cursor cursor, int offset) {
        ActivePartsEquip entity = new ActivePartsEquip(
                cursor.getLong(offset + 0), // JobID
                cursor.getLong(offset + 1), // PartID
                cursor.getLong(offset + 2) // EquipItemID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ActivePartsEquip entity, int offset) {
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setPartID(cursor.getLong(offset + 1));
        entity.setEquipItemID(cursor.getLong(offset + 2));
    }

    @Override
    protected Void updateKeyAfterInsert(ActivePartsEquip entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(ActivePartsEquip entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * @see #loadDeep(Long)
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The column blocks are listed as this table, then ACTIVE_JOBS, ACTIVE_PARTS and
            // ACTIVE_JOB_EQUIP; loadCurrentDeep depends on exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getActiveJobsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getActivePartsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getActiveJobEquipDao().getAllColumns());
            builder.append(" FROM ACTIVE_PARTS_EQUIP T");
            // LEFT JOIN keeps rows whose related record is missing, leaving that block's columns
            // null.
            builder.append(" LEFT JOIN ACTIVE_JOBS T0 ON T.'JOB_ID'=T0.'JOB_ID'");
            builder.append(" LEFT JOIN ACTIVE_PARTS T1 ON T.'PART_ID'=T1.'PART_ID'");
            builder.append(" LEFT JOIN ACTIVE_JOB_EQUIP T2 ON T.'EQUIP_ITEM_ID'=T2" +
                    ".'EQUIP_ITEM_ID'");
            // The trailing space lets callers append a clause such as WHERE directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected ActivePartsEquip loadCurrentDeep(Cursor cursor, boolean lock) {
        ActivePartsEquip entity = loadCurrent(cursor, 0, lock);
        // Related blocks start after this table's columns: with 3 columns here and n in
        // ACTIVE_JOBS, the jobs block starts at 3 and the parts block at 3 plus n.
        int offset = getAllColumns().length;

        ActiveJobs activeJobs = loadCurrentOther(daoSession.getActiveJobsDao(), cursor, offset);
        // The null check matters because setActiveJobs throws on null; when no job is read from
        // the block the relation stays unresolved, so the lazy getter can load it later.
        if (activeJobs != null) {
            entity.setActiveJobs(activeJobs);
        }
        offset += daoSession.getActiveJobsDao().getAllColumns().length;

        ActiveParts activeParts = loadCurrentOther(daoSession.getActivePartsDao(), cursor, offset);
        if (activeParts != null) {
            entity.setActiveParts(activeParts);
        }
        offset += daoSession.getActivePartsDao().getAllColumns().length;

        ActiveJobEquip activeJobEquip = loadCurrentOther(daoSession.getActiveJobEquipDao(), cursor,
                offset);
        if (activeJobEquip != null) {
            entity.setActiveJobEquip(activeJobEquip);
        }

        return entity;
    }

    public ActivePartsEquip loadDeep(Long key) {
        // The WHERE built below compares a single primary-key column against one argument, which
        // this check requires.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            boolean available = cursor.moveToFirst();
            // An empty result yields null, and more than one row raises IllegalStateException with
            // the row count.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor
                        .getCount());
            }
            // Passes lock true because this single read does not already hold the identity scope
            // lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads all available elements from the given cursor deeply as entity objects.
     *
     * @param cursor The cursor to read from
     * @return A new list containing the entities
     */
    public List<ActivePartsEquip> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ActivePartsEquip> list = new ArrayList<ActivePartsEquip>(count);

        if (cursor.moveToFirst()) {
            // Locks the identity scope once for the whole loop and reserves room for every row,
            // which is why each row is read with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<ActivePartsEquip> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor even when reading throws.
            cursor.close();
        }
    }

    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<ActivePartsEquip> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the join clauses, so it must start with a keyword such
        // as WHERE and name this table's columns through the alias T; selectionArg fills its ?
        // placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
