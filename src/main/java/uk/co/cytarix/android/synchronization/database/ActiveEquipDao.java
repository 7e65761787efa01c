/*
 * greenDAO data access object for ActiveEquip stored in the ACTIVE_EQUIP table. createTable and
 * dropTable manage the schema, bindValues writes an entity into an insert or update statement, and
 * readKey and both readEntity methods read it back from a cursor at a column offset. Column order
 * is fixed, with EQUIP_ID at position 0 and TIMESTAMP at 1. This matches the Property ordinals and
 * the binding indexes 1 and 2.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ACTIVE_EQUIP.
 */
public class ActiveEquipDao extends AbstractDao<ActiveEquip, Long> {

	public static final String TABLENAME = "ACTIVE_EQUIP";

	/**
	 * Properties of entity ActiveEquip.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property EquipID = new Property(0, Long.class, "EquipID", true, "EQUIP_ID");
		public final static Property Timestamp = new Property(1, Long.TYPE, "Timestamp", false, "TIMESTAMP");
	}

	public ActiveEquipDao(DaoConfig config) {
		super(config);
	}

	public ActiveEquipDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// An INTEGER PRIMARY KEY column is SQLite's rowid alias, so inserting without an ID lets
		// SQLite choose one.
		db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_EQUIP' (" + //
				"'EQUIP_ID' INTEGER PRIMARY KEY ," + // 0: EquipID
				"'TIMESTAMP' INTEGER NOT NULL );"); //1: Timestamp
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_EQUIP'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ActiveEquip entity) {
		// The statement is reused across entities, so clearing stops a null EquipID from
		// inheriting the previous entity's bound key.
		stmt.clearBindings();

		Long EquipID = entity.getEquipID();
		if (EquipID != null) {
			stmt.bindLong(1, EquipID);
		}
		stmt.bindLong(2, entity.getTimestamp());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ActiveEquip readEntity(Cursor cursor, int offset) {
		ActiveEquip entity = new ActiveEquip( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // EquipID
				cursor.getLong(offset + 1) // Timestamp
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ActiveEquip entity, int offset) {
		entity.setEquipID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setTimestamp(cursor.getLong(offset + 1));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(ActiveEquip entity, long rowId) {
		// After an insert, the rowid SQLite produced becomes the entity's EquipID, so an entity
		// inserted with a null ID gains its key.
		entity.setEquipID(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(ActiveEquip entity) {
		if (entity != null) {
			return entity.getEquipID();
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
