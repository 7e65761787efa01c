/*
 * Gives Bean implementations a ContentValues view filled by their own setContentValues, which is
 * both returned on request and used as their toString text.
 */
package uk.co.cytarix.android.utils.data;

import android.content.ContentValues;

public abstract class NonPersistentBean implements Bean {
	private static final long serialVersionUID = 1L;

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		this.setContentValues(cv);
		return cv;
	}
	
	@Override
	public String toString(){
		final ContentValues values = new ContentValues();
		this.setContentValues(values);
		return values.toString();
	}
}
