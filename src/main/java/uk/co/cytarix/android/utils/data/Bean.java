/*
 * Contract for serializable beans whose state round-trips through ContentValues: setContentValues
 * writes the fields out and setFrom reads them back.
 */
package uk.co.cytarix.android.utils.data;

import android.content.ContentValues;

import java.io.Serializable;

import uk.co.cytarix.android.tablebeans.ColumnNames;

public interface Bean extends Serializable, ColumnNames {

	public static final String COLUMNS_FIELD = "COLUMNS";

	public void setFrom(ContentValues values);

	public void setContentValues(ContentValues values);

}
