/*
 * Contract for serializable synced entities that fill themselves from a ContentValues row and
 * return themselves.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.io.Serializable;

import uk.co.cytarix.android.tablebeans.ColumnNames;

public interface SyncTable<S> extends Serializable, ColumnNames {
	public S setFrom(ContentValues values);
}
