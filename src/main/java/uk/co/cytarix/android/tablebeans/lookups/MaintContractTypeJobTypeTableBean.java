/*
 * Bean for a row linking a maintenance contract type to a job type; the superclass's setFrom and
 * setContentValues run first and this class adds the MaintContractTypeID column in both
 * directions. TABLE and COLUMNS are the static fields LookupTableBean.write reads by reflection
 * when loading this table.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.content.res.Resources;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;

public class MaintContractTypeJobTypeTableBean extends AbstractJobTypeReferenceBean {
	private static final long serialVersionUID = 1L;
	private static final Resources RES = ApplicationContext.getContext().getResources();
	public static final String TABLE = DBTable.MAINT_CONTRACT_TYPE_JOB_TYPES.tableName;
	public static final String[] COLUMNS = new String[]{"MaintContractTypeID", "JobTypeID"};

	public Integer contractId;

	public MaintContractTypeJobTypeTableBean() {
		super();
	}

	@Override
	public void setContentValues(ContentValues contentValues) {
		super.setContentValues(contentValues);
		contentValues.put("MaintContractTypeID", contractId);
	}

	@Override
	public void setFrom(ContentValues contentValues) {
		super.setFrom(contentValues);
		this.contractId = getInteger("MaintContractTypeID", contentValues, true);
	}
	
}
