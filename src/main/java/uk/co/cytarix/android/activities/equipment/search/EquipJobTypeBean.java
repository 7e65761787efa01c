/*
 * Non-persistent bean linking an equipment ID to a job type ID, copied to and from ContentValues
 * under the column names listed in COLUMNS.
 */
package uk.co.cytarix.android.activities.equipment.search;

import android.content.ContentValues;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

public class EquipJobTypeBean extends NonPersistentBean {

	private static final long serialVersionUID = 1L;
	public static final String[] COLUMNS = {"EquipID","JobTypeID"};

	public Integer equipId;
	public Integer jobTypeId;
	
	@Override
	public void setFrom(ContentValues values) {
		// getAsInteger returns null for a missing key, so absent columns leave the fields null.
		equipId = values.getAsInteger("EquipID");
		jobTypeId = values.getAsInteger("JobTypeID");
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put("EquipID",equipId);
		values.put("JobTypeID",jobTypeId);
	}
}
