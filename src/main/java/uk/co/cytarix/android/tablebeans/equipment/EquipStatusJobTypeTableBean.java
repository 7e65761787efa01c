/*
 * Converts a row linking an equipment status to a job type, with a flag for whether that status is
 * the job type's default, to and from ContentValues. In both directions the superclass handles its
 * own columns first; the status is stored as its numeric code and turned back into a status
 * through EquipTableBean.EquipStatus.getStatus.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.util.Log;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.lookups.AbstractJobTypeReferenceBean;

public class EquipStatusJobTypeTableBean extends AbstractJobTypeReferenceBean {

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE = DBTable.EQUIP_STATUS_JOB_TYPES.tableName;
	
	public static final String [] COLUMNS = { "EquipStatus", "JobTypeID", "IsDefault"};
	
	
	public EquipTableBean.EquipStatus status;
	
	/**
	 * Whether this status is the default for the job type
	 */
	public Boolean isDefault = null;
	
	
	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		// Reads status.code directly, so status has to be set before this bean is written.
		values.put( "EquipStatus", Integer.valueOf( status.code));
		values.put( "IsDefault", isDefault);
	}


	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		status = EquipTableBean.EquipStatus.getStatus( getInteger( "EquipStatus", values, true));
		// An unknown code leaves status null; the row is still loaded and the problem is only
		// logged.
		if ( status == null) {
			Log.e( "EquipStatusJobType", "No status for :" + values.toString());
		}
		isDefault = getBoolean( "IsDefault", values);
	}

}
