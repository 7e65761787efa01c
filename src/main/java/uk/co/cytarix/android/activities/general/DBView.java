/*
 * Lists the schema's SQL views, each pairing a view name with the resource id of its CREATE
 * statement. createSchema runs those statements in declaration order, reading each one from the
 * application's string resources when it runs.
 */
package uk.co.cytarix.android.activities.general;

import android.database.sqlite.SQLiteDatabase;

import uk.co.cytarix.android.R;

public enum DBView {

	SESSION_LIST("SessionList", R.string.createSessionList_161), ASSIGNED_PARTS("AssignedParts", R.string.createAssignedParts_138), REMOTE_EQUIP("RemoteEquip", R.string.createRemoteEquip_169), REMOTE_LOCATIONS(
			"RemoteLocations", R.string.createRemoteLocations_143), REMOTE_PARTS("RemoteParts", R.string.createRemoteParts_164), REMOTE_MODELS("RemoteModels", R.string.createRemoteModels_134), REMOTE_JOB_EQUIP(
			"RemoteJobEquip", R.string.createRemoteJobEquip_134);

	private int sqlId = Integer.MIN_VALUE;
	public String viewName;

	private DBView(String text, int sqlId) {
		this.viewName = text;
		this.sqlId = sqlId;
	}

	public String getViewName() {
		return this.viewName;
	}

	public void create(SQLiteDatabase db) {
		db.execSQL(getCreateSql());
	}

	private String getCreateSql() {
		return ApplicationContext.getContext().getString(sqlId);
	}

	/**
	 * If the views select from tables, call this after DBTable.createSchema. The first failing
	 * statement throws and stops the loop.
	 */
	public static void createSchema(SQLiteDatabase db) {
		for (DBView view : DBView.values()) {
			view.create(db);
		}
	}
}
