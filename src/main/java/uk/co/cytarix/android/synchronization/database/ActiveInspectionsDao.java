/*
 * greenDAO data access object for ActiveInspections stored in the ACTIVE_INSPECTIONS table.
 * createTable and dropTable manage the schema, bindValues fills an insert or update statement from
 * an entity, and readKey and both readEntity methods read columns back from a cursor starting at a
 * given offset. INSPECT_ID sits at position 0 and STATUS at 1. That order must stay in step with
 * the Property ordinals and the binding indexes 1 and 2.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ACTIVE_INSPECTIONS.
 */
public class ActiveInspectionsDao extends AbstractDao<ActiveInspections, Long> {

	public static final String TABLENAME = "ACTIVE_INSPECTIONS";

	/**
	 * Properties of entity ActiveInspections.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property InspectID = new Property(0, Long.class, "InspectID", true, "INSPECT_ID");
		public final static Property Status = new Property(1, int.class, "Status", false, "STATUS");
	}

	public ActiveInspectionsDao(DaoConfig config) {
		super(config);
	}

	public ActiveInspectionsDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// INSPECT_ID as INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without an ID has
		// one assigned by SQLite.
		db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_INSPECTIONS' (" + //
				"'INSPECT_ID' INTEGER PRIMARY KEY ," + // 0: InspectID
				"'STATUS' INTEGER NOT NULL );"); //1: Status
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_INSPECTIONS'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ActiveInspections entity) {
		// The statement is reused for many entities, so clearing keeps a null InspectID from
		// reusing the key bound for the previous one.
		stmt.clearBindings();

		Long InspectID = entity.getInspectID();
		if (InspectID != null) {
			stmt.bindLong(1, InspectID);
		}
		// Status is a primitive int, so it is always bound, widened to long for bindLong.
		stmt.bindLong(2, entity.getStatus());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ActiveInspections readEntity(Cursor cursor, int offset) {
		ActiveInspections entity = new ActiveInspections( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // InspectID
				cursor.getInt(offset + 1) // Status
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ActiveInspections entity, int offset) {
		entity.setInspectID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setStatus(cursor.getInt(offset + 1));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(ActiveInspections entity, long rowId) {
		// After an insert, the new rowid is stored as InspectID, so an entity inserted with a null
		// ID takes the key SQLite chose.
		entity.setInspectID(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(ActiveInspections entity) {
		if (entity != null) {
			return entity.getInspectID();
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
