/*
 * Static helpers that move job sync data between DataTable form and JobSyncActiveItem objects.
 * getSummary turns each row into an item through the item type. createRequiredItemsDT and
 * createSessionsReceivedDT build and serialise tables to send, and getJobTypeDetails groups job
 * type IDs by job ID. Both builders replace the shared static headerTable before using it. The db
 * field is only stored and returned.
 */
package uk.co.cytarix.android.attic;

import android.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

/**
 * This class encapsulates the functionality and data required to convert 
 * the result of the job sync web service into the constituent dataset 
 * of JobSyncActiveItem.
 * 
 * @deprecated
 */
@Deprecated
public class MiderelJobSyncWSMessage {
	
	private final static String TAG = "MiderelJobSyncWSMessage";	
	static ArrayList<Pair<String, String>> headerTable = new ArrayList<Pair<String, String>>();
	DBManager db;

	public DBManager getDb() {
		return db;
	}

	public void setDb(DBManager db) {
		this.db = db;
	}



	/**
	 * Converts every row to an item; the first bad row aborts with MiderelSyncDataException
	 * carrying the whole table, so no partial list is returned.
	 */
	public static ArrayList<JobSyncActiveItem> getSummary(JobSyncActiveItem.ItemType type, DataTable dt) throws MiderelSyncDataException {

		int numberOfRows = dt.getNumberOfRows();

		Log.d(TAG,"Rows retrieved = " + numberOfRows);

		ArrayList<JobSyncActiveItem> result = new ArrayList<JobSyncActiveItem>();		

		// Row indexes run from 0 to numberOfRows minus 1; an empty table gives an empty list.
		for (int i = 0; i < numberOfRows; i++){
			try{
				JobSyncActiveItem jsdd = type.getItem(i, dt);
				result.add(jsdd);
			}
			catch(Exception e){
				throw new MiderelSyncDataException("Invalid data encountered : " + dt);
			}
		}
		return result;
	}
	
	
	public static String createRequiredItemsDT(JobSyncActiveItem.ItemType type, 
			Hashtable<String, JobSyncActiveItem.RequiredJobItem> items){
		
		// The header comes from the type's required columns and types; for PARTS_EQUIP that is
		// JobID typed I32 alone.
		headerTable = DataTable.buildHeader(type.getRequiredColumns(), 
				type.getRequiredColumnTypes());
		
		ArrayList<ArrayList<String>> dataTable = new ArrayList<ArrayList<String>>();
		
		// Hashtable.elements gives the values in no defined order, so rows are not written in
		// insertion order, and the keys are never written.
		Enumeration<JobSyncActiveItem.RequiredJobItem> required = items.elements();
		JobSyncActiveItem.RequiredJobItem item;
		while(required.hasMoreElements()){			
			item = required.nextElement();
			ArrayList<String> dataRow = new ArrayList<String>();
			JobSyncActiveItem requiredItem = item.getJobSyncDetailRequired();
			// Cells are added in this order: primary ID, then secondary ID only if the type uses
			// one, then the New flag only if the type requires it.
			dataRow.add(String.valueOf(requiredItem.getPrimaryID()));
			if (type.isSecondaryIdUsed()){
				dataRow.add(String.valueOf(requiredItem.getSecondaryID()));	
			}
			if (type.isColumnForNewUsed()){
				// isNew is true unless setToUpdate was called; WSType.MIDEREL_BOOLEAN converts the
				// boolean text into the table's value format.
				dataRow.add(WSType.MIDEREL_BOOLEAN.getDataTableValue(String.valueOf(item.isNew())));	
			}
			
			dataTable.add(dataRow);		       	
		}

		DataTable dt = new DataTable(headerTable, dataTable);
		return dt.getSerialisedTable();
	}

	/**
	 * In each inner list, index 0 is the job ID and index 1 is the session ID; for example,
	 * [[12,3]] gives one row "12","3". Extra entries are ignored, and a list shorter than two
	 * throws IndexOutOfBoundsException.
	 */
	public static String createSessionsReceivedDT(ArrayList<ArrayList<Integer>> items){
		String requiredColumns[] = 
			{
			"JobID",
			"SessionID"
			};
		
		// These types are passed as strings from WSType.toString, whereas createRequiredItemsDT
		// passes WSType lists.
		String requiredColumnTypes[] = {
				WSType.I32.toString(), 
				WSType.I32.toString()
		};
		headerTable = DataTable.buildHeader(requiredColumns, requiredColumnTypes);
		
		ArrayList<ArrayList<String>> dataTable = new ArrayList<ArrayList<String>>();
		
		for(ArrayList<Integer> item : items){			
			ArrayList<String> dataRow = new ArrayList<String>();
			dataRow.add(String.valueOf(item.get(0)));
			dataRow.add(String.valueOf(item.get(1)));						
			dataTable.add(dataRow);		       	
		}

		DataTable dt = new DataTable(headerTable, dataTable);
		return dt.getSerialisedTable();
	}

	public static Hashtable<Integer, ArrayList<Integer>> getJobTypeDetails(DataTable dataTable){
		Hashtable<Integer, ArrayList<Integer>> result = new Hashtable<Integer, ArrayList<Integer>>();

		// A null table or a table with no rows gives an empty map.
		if (dataTable == null) return result;

		if(dataTable.getNumberOfRows() == 0) return result;

		int numRows = dataTable.getNumberOfRows();
		int numCols = dataTable.getColumnCount();

		Log.d("MiderelJobSyncWSMessage","Rows = " + numRows + ", cols = " + numCols);


		// For example, rows (5,1), (5,2) and (7,1) give {5:[1,2], 7:[1]}; duplicate pairs are
		// kept, so (5,1) twice gives [1,1].
		for (int i = 0 ; i < numRows; i++){

			// Cells are read by position, with column 0 as the job ID and column 1 as the job type
			// ID; non-numeric text throws NumberFormatException.
			Integer jobId = Integer.valueOf(dataTable.getItemAt(i,0).toString());
			Integer jobTypeId = Integer.valueOf(dataTable.getItemAt(i,1).toString());

			if(result.containsKey(jobId)){
				result.get(jobId).add(jobTypeId);
			}
			else{
				ArrayList<Integer> types = new ArrayList<Integer>();
				types.add(jobTypeId);
				result.put(jobId, types);					
			}
		}

		return result;

	}



}
