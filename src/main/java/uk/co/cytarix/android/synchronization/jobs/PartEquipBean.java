/*
 * Holds the job, part and equipment item ids of a part's equipment, copies them to and from
 * ContentValues by their fixed COLUMNS positions, and joins them into a composite string key.
 */
package uk.co.cytarix.android.synchronization.jobs;

import android.content.ContentValues;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

/**
 * Bean class to hold Parts Equipment data.
 * 
 *
 */
public class PartEquipBean extends NonPersistentBean {

	private static final long serialVersionUID = 1L;
	
	public static final String[] COLUMNS = new String[]{"JobID","PartID", "EquipItemID"};
	
	public Integer jobId;
	public Integer partId;
	public Integer equipItemId;
	
	/**
	 * @see uk.co.cytarix.android.utils.data.NonPersistentBean#setFrom(android.content.ContentValues)
	 */
	@Override
	public void setFrom(ContentValues cv) {
		this.jobId = cv.getAsInteger(COLUMNS[0]);
		this.partId = cv.getAsInteger(COLUMNS[1]);
		this.equipItemId = cv.getAsInteger(COLUMNS[2]);
	}

	/**
	 * @see uk.co.cytarix.android.utils.data.NonPersistentBean#setContentValues(android.content.ContentValues)
	 */
	@Override
	public void setContentValues(ContentValues cv) {
		cv.put(COLUMNS[0], jobId);
		cv.put(COLUMNS[1], partId);
		cv.put(COLUMNS[2], equipItemId);
	}
	
    /**
     * Joins the three ids with dashes, e.g. jobId 7, partId 12, equipItemId 3 gives "7-12-3"; a
     * null id appears as "null".
     */
    public String getCompositeKey(){
    	return jobId + "-" +  partId + "-" + equipItemId;
    }

}
