package uk.co.cytarix.android.attic;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

/**
 * One synced record: key ids, modification time, status and timestamp, read from a row according
 * to its ItemType.
 */
@Deprecated
public class JobSyncActiveItem {
	private int primaryID  = 0;
	private int secondaryID  = 0;
	private String recordDateTime  = "";
	private byte[] timestamp;
	private int status = 0;

	private ItemType type;

	public JobSyncActiveItem(ItemType type){
		this.type = type;
	}

	public int getPrimaryID() {
		return this.primaryID;
	}
	public int getSecondaryID() {
		return this.secondaryID;
	}
	public String getRecordDateTime() {
		return this.recordDateTime;
	}

	public byte[] getTimestamp() {
		return this.timestamp;
	}
	public int getStatus() {    		
		return this.status;    	
	}


	@Override
	public String toString(){ 	   		
		return type.toString() + 
				": 1st id = " + this.getPrimaryID() +
				", 2nd id = " + this.getSecondaryID() +
				", recorded date = " + this.getRecordDateTime()
				;	    	    	
	}

	/**
	 * PARTS_EQUIP joins both ids with a hyphen, e.g. 12 and 0 give "12-0"; other types use the
	 * primary id alone.
	 */
	public String getEquivalentPrimaryKey(){
		String result;
		switch (type){
		case PARTS_EQUIP: result = String.valueOf(primaryID) + "-" + String.valueOf(secondaryID); break;		
		default: result = String.valueOf(primaryID);
		}
		return result;
	}

	/**
	 * Builds a quoted, comma-separated key list, e.g. keys 5 and 9 give '5','9'; an empty list
	 * gives an empty string.
	 */
	public static String getEquivalentPrimaryIds(ArrayList<JobSyncActiveItem> items){
		StringBuilder result = new StringBuilder();
		for(JobSyncActiveItem item : items){
			result.append("'");
			result.append(item.getEquivalentPrimaryKey());
			result.append("'");
			result.append(",");
		}
		// remove last comma from list.
		if (result.length() > 0){
			result.deleteCharAt(result.length()-1);
		}
		return result.toString();
	}

	/**
	 * Obtains a list of the primary Ids held by the input parameter.
	 * 
	 * @param items The detail list to obtain only the primary keys for.
	 * 
	 * @return A list containing the primary Ids of the given items.
	 */
	public static ArrayList<String> getPrimaryIds(ArrayList<JobSyncActiveItem> items){
		ArrayList<String> result = new ArrayList<String>();
		for(JobSyncActiveItem item : items){
			result.add(String.valueOf(item.getPrimaryID()));
		}
		return result;
	}


	/**
	 * 
	 * This class is designed to provide a means by which the sync logic can mark what
	 * Job Items need to be updated with what, back to the server.
	 * 
	 * The actual content of the class is either a Job Item was previously synched or
	 * it wasn't e.g. it was created since the last sync.
	 *
	 *
	 */
	public static class RequiredJobItem {
		private JobSyncActiveItem item;
		/**
		 * True until setToUpdate() is called; true means the record is to be created rather than
		 * updated.
		 */
		private boolean createNew;
		
		public RequiredJobItem(JobSyncActiveItem aItem){
			item = aItem;	
			createNew = true;
		}
		
		public void setToUpdate(){
			createNew = false;
		}
		
		public boolean isNew(){
			return this.createNew;
		}
		
		public JobSyncActiveItem getJobSyncDetailRequired(){
			return item;
		}
	}
	


	/**
	 * Each constant describes one synced table; its constructor arguments fix the table name, the
	 * select columns and the columns sent back.
	 */
	public enum ItemType implements ColumnNames {
		/**
		 * Table PartsEquip with columns JobID, PartID and EquipItemID, of which only JobID is
		 * required, no secondary id and no New column. Secondary id, status and record time are
		 * fixed at 0, 0 and empty, so only JobID is read from a row.
		 */
		PARTS_EQUIP(false, 1, false,
				"PartsEquip",
				"JobID",
				"PartID",
				"EquipItemID")
				{
					@Override
					protected int getSecondaryId(int row, DataTable dt){
						return 0;
					}
					@Override
					protected int getStatus(int row, DataTable dt) {
						int result = 0;
						return result;
					}
					@Override
					protected String getRecordDateTime(int row, DataTable dt) {
						return "";
					}
				}		
		;

		// true if a secondary id is required for whatever keeps
		// track of a unique record in the table.
		private boolean secondaryIdUsed = false;
		// true if a column is required to be returned that will
		// instruct the server to update a table record or add a
		// new one. 
		private boolean columnForNewRequired = false;
		// this the list of columns that a typical select statement
		// for an item type would use.
		private ArrayList<String> columns;
		// this is the list of columns that needs to be present after
		// filtering those not used.
		private ArrayList<String> requiredColumns;
		// This IS the data types that corresponds to the columns.
		// It is used as dataTable header "column type" i.e. second
		// row when creating data table.
		private ArrayList<WSType> requiredColumnTypes;
		// the name of the db table that holds the active job sync
		// items for the given ItemType.
		private String table;
		
		/**
		 *
		 * @param secondaryIdInUse a boolean to denote whether a secondary id 
		 * is used for the table. 
		 * @param columnsInRequiredTable the number of leading columns that are required columns.
		 * @param columnForNew whether a "New" column is added to the required columns.
		 * @param strings the table name followed by the column names.
		 */
		ItemType(boolean secondaryIdInUse, int columnsInRequiredTable, boolean columnForNew, String... strings){
			secondaryIdUsed = secondaryIdInUse;
			columnForNewRequired = columnForNew;
			columns = new ArrayList<String>();
			requiredColumns = new ArrayList<String>();
			requiredColumnTypes = new ArrayList<WSType>();
			// strings[0] is the table name and must exist. Column i, counted from 1, is required
			// when i <= columnsInRequiredTable; e.g. 1 for PARTS_EQUIP keeps JobID alone, typed
			// I32.
			int i=0;
			table = strings[i];
			i++;
			while(i < strings.length){
				columns.add(strings[i]);	
				// after the table name comes the column names.
				// these are restricted in number to the 
				// columns required on the mobile device db mirror
				// table.
				if (i <= columnsInRequiredTable){
					requiredColumns.add(strings[i]);	
					requiredColumnTypes.add(WSType.I32);
				}										
				i++;
			}
			// New is appended after the id columns, so a row must supply its value last.
			if (columnForNewRequired){
				requiredColumns.add("New");
				requiredColumnTypes.add(WSType.MIDEREL_BOOLEAN);
			}
		}			

		
		/**
		 * These getters return the enum's own lists, so a change by a caller alters the constant
		 * for every user.
		 */
		public ArrayList<String> getColumns() {
			return columns;
		}

		public ArrayList<String> getRequiredColumns() {
			return requiredColumns;
		}

		public ArrayList<WSType> getRequiredColumnTypes() {
			return requiredColumnTypes;
		}

		public String getTable() {
			return table;
		}

		public boolean isSecondaryIdUsed() {
			return secondaryIdUsed;
		}

		public boolean isColumnForNewUsed() {
			return columnForNewRequired;
		}


		/**
		 * Reads one row through the overridable getters, so each constant decides which columns it
		 * needs; parse errors propagate to the caller.
		 */
		public JobSyncActiveItem getItem(int row, DataTable dt){
			JobSyncActiveItem item = new JobSyncActiveItem(this);
			
			item.primaryID = getPrimaryId(row, dt);    	
						
			item.secondaryID = getSecondaryId(row, dt);

			item.recordDateTime = getRecordDateTime(row, dt);    	

			item.status = getStatus(row, dt);; 

			item.timestamp = getTimestamp(row, dt);
			
			return item;	    			
		}
		
		protected int getStatus(int row, DataTable dt){
			return Integer.parseInt(dt.getItem(row, "Status"));
		}

		protected String getRecordDateTime(int row, DataTable dt){
			return dt.getItem(row, "RecordModified");
		}    	

		protected int getSecondaryId(int row, DataTable dt){
			return Integer.parseInt(dt.getItem(row, getSecondaryKeyColumn()));
		}    	

		/**
		 * A type that keeps the default getSecondaryId must override this to name its secondary
		 * key column.
		 */
		protected String getSecondaryKeyColumn(){
			return "";
		}    	

		private int getPrimaryId(int row, DataTable dt){
			return Integer.parseInt(dt.getItem(row, getPrimaryKeyColumn()));
		}   
		
		protected String getPrimaryKeyColumn(){
			return "JobID";
		}    	


		/**
		 * The default is an empty array, never null.
		 */
		protected byte[] getTimestamp(int row, DataTable dt){
			return new byte[0];
		}
		
		/**
		 * e.g. PARTS_EQUIP gives "SELECT JobID,PartID,EquipItemID FROM PartsEquip".
		 */
		public String getSelectStatement(){
			return "SELECT " + StringUtils.join(this.getColumns(), ",") 
					+ StringUtils.join(new String[]{" FROM ", this.getTable()});
		}

	}
}
