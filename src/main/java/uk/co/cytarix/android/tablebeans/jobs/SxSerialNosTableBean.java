/*
 * Reads serial number rows for a given job and part from its own table and builds each bean with
 * the inherited getBean. Parcel handling is delegated to SerialNosTableBean. TABLE and COLUMNS
 * hide the parent's constants of the same names, and CREATOR lets Android rebuild instances from a
 * Parcel through the Parcel constructor.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

@SuppressWarnings("hiding")
public class SxSerialNosTableBean extends SerialNosTableBean {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE = DBTable.S_X_SERIAL_NOS.getTableName();
	public static final String[] COLUMNS = {"JobID","PartID","SerialNo","JobEquipID","SessionID"};
	
	public static final Parcelable.Creator<SxSerialNosTableBean> CREATOR
    = new Parcelable.Creator<SxSerialNosTableBean>() {
		
		public SxSerialNosTableBean createFromParcel(final Parcel in) {
            return new SxSerialNosTableBean(in); 
        }

        public SxSerialNosTableBean[] newArray(final int size) {
            return new SxSerialNosTableBean[size];
        }
    };
	
	public SxSerialNosTableBean() {
		super();
	}

	public SxSerialNosTableBean(final Parcel in) {
		super(in);
	}
	
	/**
	 * Binds jobId then partId to the combined job and part where clause; no ordering is requested,
	 * and the result is an empty list, not null, when nothing matches.
	 */
	public static ArrayList<SxSerialNosTableBean> getSxSerialNumbers(final int jobId,
			final int partId) {
        Cursor c = null;
        ArrayList<SxSerialNosTableBean> result = new ArrayList<SxSerialNosTableBean>();
        try {
        	final DBManager db = ApplicationContext.getContext().getDBManager();
            c = db.getItems(TABLE,COLUMNS, WHERE.and(WHERE.JobId, WHERE.PartId), 
            		LangUtils.getAsStringArray(jobId, partId),null, 
                    null,null,null);
            // moveToFirst guards the do-while, so an empty cursor adds nothing to the list.
            if (c.moveToFirst()) {
                do {
                    result.add(SxSerialNosTableBean.getBean(SxSerialNosTableBean.class, c));
                } while (c.moveToNext());
            }
        } finally {
            LangUtils.closeQuietly(c);
        }       
        return result;
    }
    
}
