package uk.co.cytarix.android.tablebeans;

import android.content.ContentValues;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.utils.data.DataTable;

/**
 * A TableBean subclass used to support data sync.
 *
 */
public abstract class SyncTableBean<S> extends TableBean<SyncTableBean> {

	/**
	 * Changing this stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = SyncTableBean.class.getSimpleName();
	/**
	 * This is a format string with one %s placeholder, so it needs exactly one argument.
	 */
	protected static final String VALIDATE = "Mandatory value missing - %s";

	public SyncTableBean() {
	}

    /**
     * Convert to a list of SyncTableBeans from the database response.
     *
	 * @param beanType the bean class to create
	 * @param table the data to read from
	 * @param shrink currently unused
	 * @return a list of SyncTableBeans
	 * @throws MiderelSyncDataException
     */
    public static <B extends SyncTableBean >List<B> read(Class<B> beanType, DataTable table, boolean shrink) throws MiderelSyncDataException {
        
        Log.d(TAG, "Reading data for " + beanType.getSimpleName());
        //create the greater list result
        List<B> all = new ArrayList<>();

          
        //return empty list if source is empty
        if(table==null) return all;
        // A null table or one with zero rows returns the empty list, and no onSyncComplete hook
        // runs.
        if(table.getNumberOfRows() == 0) return all;
        
        //read the rows into a list
        all = table.loadBeans(beanType);

        // Hooks run only after every row has loaded. An exception from any bean ends the read and
        // no list is returned.
        for(B bean : all) {
        	bean.onSyncComplete();
        }

        return all;
    
    }
    
    /**
     * Return a list of objects marshalled from the database.
     * @param beanType
     * @param table
     * @throws MiderelSyncDataException 
     */
    public static <B extends SyncTableBean> List<B> read(Class<B> beanType, DataTable table) throws MiderelSyncDataException {
    	// The shrink flag is not read, so both overloads behave the same.
    	return read(beanType, table, true);
    }
    
    
    /**
     * Override this if any work needs to be done directly after reading
     * @throws MiderelSyncDataException 
     */
	public void onSyncComplete() throws MiderelSyncDataException {}

    
    /**
     * Get the timestamp from the given values
     */
    public static Long getTimestamp(ContentValues values) {
    	
    	Long result = null;
    	// If the key is absent, timestamp is null and falls to the byte[] branch, where wrap
    	// throws NullPointerException.
    	Object timestamp = values.get(ColumnNames.TIMESTAMP);
		if(timestamp instanceof Long) {
			result = (Long) timestamp;
		}
		else if(timestamp instanceof String) {
			// A non-numeric string throws NumberFormatException.
			result = Long.valueOf((String) timestamp);
		}
		else {
			// Any type other than Long, String or byte[] throws ClassCastException here.
			byte[] bytes = (byte[]) timestamp;
			//get the byte contents
			//big endian style
			result = ByteBuffer.wrap(bytes).getLong();
		}
		return result;
    }

}
