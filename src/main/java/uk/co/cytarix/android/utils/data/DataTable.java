package uk.co.cytarix.android.utils.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrTokenizer;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.utilclasses.WSType;

/**
 * Holds a table in the web service text format. It has the column count, then a name and a type
 * for each column, then every value row by row, all separated by SPACER.
 */
public class DataTable {
	private static final String TAG = DataTable.class.getSimpleName();
	public static final String WS_TRUE = "-1"; 
	public static final String WS_FALSE = "0"; 
	private static final char SPACER = '\u00AA';
	ArrayList<Pair<String, String>> headerTable = new ArrayList<Pair<String,String>>();
	ArrayList<String> colNames  = new ArrayList<String>();
	ArrayList<ArrayList<String>> dataTable = new ArrayList<ArrayList<String>>();
	private int columnCount;
	private int numberOfRows;
	private String dataString;

	/** 
	 * For cr/lf replacement, an unlikely character 
	 */
	private static final char CR_REPLACEMENT = '\u00A7';

	/**
	 * Constructor takes a web service datastring
	 * @param data - the datastring in web service format. This string is already stored in the object, but may be used for other purposes (e.g. serialisation & deserialisation). 
	 */
	public DataTable(String data){
		dataString = data;
		// The string must start with the count followed by SPACER. Without a SPACER, indexOf gives
		// -1 and substring throws.
		String columns = dataString.substring(0, dataString.indexOf(SPACER));
		columnCount = Integer.valueOf(columns);
		populateTable();
		numberOfRows = dataTable.size();
	}
	

	public DataTable(ArrayList<Pair<String, String>> header, ArrayList<ArrayList<String>> table){
		headerTable = header;
		dataTable = table;
		dataString = serialiseTable();
	}
	
	public static String createDataTable(Hashtable<String, WSType> columnsAndTypes, Cursor dataItems){
		// A null or empty cursor gives an empty string rather than a header-only table.
		if (dataItems == null || dataItems.getCount() == 0) return "";
		ArrayList<Pair<String, String>> headerTable = buildHeader(columnsAndTypes);
		ArrayList<ArrayList<String>> dataTable = new ArrayList<ArrayList<String>>();
		while (dataItems.moveToNext()){
			ArrayList<String> dataRow = new ArrayList<String>(); 
			// The header and every row enumerate the same unmodified Hashtable, so the values line
			// up with their column names.
			Enumeration<String> columns = columnsAndTypes.keys();
			while (columns.hasMoreElements()) { 
				String columnName = columns.nextElement();
				WSType type = columnsAndTypes.get(columnName);
				dataRow.add(type.getDataTableValueFromCursor(dataItems, columnName));
			}
			dataTable.add(dataRow);
		}
		DataTable dt = new DataTable(headerTable, dataTable);
		return dt.getSerialisedTable();
	}

	/**
	 * Get a value from the table as a boolean
	 * @param value
	 * @return the boolean value of the string value</br>
	 * <b>true</b> if 'True' or any non zero value</br>
	 * <b>false</b> otherwise.
	 */
	public static boolean getBooleanFromDT(String value){
		// Blank becomes "0". "0" and "false" in any case are false; anything else, including
		// WS_TRUE "-1", is true.
		value = StringUtils.defaultIfBlank(value, "0");
		if (value.equalsIgnoreCase("false")) return false;
		return !value.equals("0");
	}

	private String serialiseTable() {
		StringBuilder encoded = new StringBuilder();
		// Write header
		columnCount = headerTable.size();
		encoded.append(Integer.toString(columnCount));
		encoded.append(SPACER);

		for (int i = 0, leni = headerTable.size(); i < leni; i++) {
			Pair<String, String> hdr = headerTable.get(i);
			encoded.append(hdr.getLeft()).append(SPACER);
			encoded.append(hdr.getRight()).append(SPACER);
		}

		// Write values data
		for (int i = 0, leni = dataTable.size(); i < leni; i++) {
			ArrayList<String> dataRow = dataTable.get(i);
			for (int k = 0, lenh = dataRow.size(); k < lenh; k++) {
				encoded.append(dataRow.get(k)).append(SPACER);
			}
		}

		// Get the string (stripping the last spacer)
		String result = encoded.substring(0, encoded.length() - 1);
		// Mark each linefeed with the replacement character for the web service
		result = result.replace("\n", CR_REPLACEMENT + "\n");
		// Each surrogate half becomes '[' or ']', so a character outside the basic plane comes
		// back as "[]".
		result = StringProcessor.removeSurrogates(result);
		Log.v(TAG,  "Serialised table :" + result);
		return result;
	}


	/**
	 * Returns the Serialised (web service) table of data
	 * @return
	 */
	public String getSerialisedTable(){
		return dataString;
	}

	/**
	 * Removes the first row of data
	 */
	public void removeFirstDataRow(){
		if (dataTable.size() > 0) dataTable.remove(0);
		numberOfRows = dataTable.size();
	}

	public String getColumnName(int column){
		return headerTable.get(column).getLeft();
	}

	/**
	 * Get a column based on its name 
	 * @param columnName
	 * @return
	 */
	public int getColumnIndex(String columnName){
		// Returns -1 when the column is absent. Names match case-sensitively.
		return colNames.indexOf(columnName);
	}

	/**
	 * Returns true if the column is within the table
	 * @param columnName
	 * @return
	 */
	public boolean columnExists(String columnName){
		return (getColumnIndex(columnName) > -1);
	}

	public String getColumnDataType(int column){
		return headerTable.get(column).getRight();
	}

	public String getItemAt(int row, int column){
		return dataTable.get(row).get(column);
	}

	public String getItem(int row, String columnName){
		return (columnExists(columnName))? getItemAt(row, getColumnIndex(columnName)) : null;
	}

	public Object getItemObject(int row, String columnName){
		return (columnExists(columnName))? getItemAtObject(row, getColumnIndex(columnName)) : null;
	}

	public Object getItemAtObject(int row, int column){
		String type = getColumnDataType(column);
		// The type name is compared case-insensitively. An empty byte-array value gives null;
		// otherwise the value is decoded from Base64.
		if (type.equalsIgnoreCase(WSType.BYTEARRAY.toString())){
			String byteString = getItemAt(row, column);
			if (StringUtils.isNotEmpty(byteString)) {
				return Base64.decode(byteString, Base64.DEFAULT);
			} else {
				return null;
			}
		} else {
			return getItemAt(row, column);
		}
	}

	public int getColumnCount(){
		return columnCount;
	}

	public int getNumberOfRows(){
		return numberOfRows;
	}

	private void populateTable(){
		// Empty tokens are kept so that an empty value still takes up its column position.
		StrTokenizer toke = new StrTokenizer(dataString, SPACER).setIgnoreEmptyTokens(false);
		String[] datTokens = toke.getTokenArray();
		int headerStart = 1;
		// Token 0 is the column count, so the headers take the next 2 * columnCount tokens.
		// Example: "2ªIDªIntegerªNameªStringª1ªA" gives headerEnd 5 and one data row of "1" and
		// "A".
		int headerEnd = headerStart + (columnCount * 2);
		String[] colHeaders = ArrayUtils.subarray(datTokens, headerStart, headerEnd);
		// Create headers
		colNames = new ArrayList<String>();
		for (int i = 0; i < colHeaders.length; i= i+2){
			colNames.add(colHeaders[i]);
			headerTable.add(Pair.of(colHeaders[i], colHeaders[i+1]));
		}
		String[] colData = ArrayUtils.subarray(datTokens, headerEnd, datTokens.length);
		if (colData.length == 0) return; //This table has no data
		// Now create data items
		ArrayList<String> dataRow = new ArrayList<String>();
		int colCnt = 1;
		for (int i = 0; i < colData.length; i++){
			// Undoes the linefeed marking added on serialisation.
			String value = StringUtils.defaultString(colData[i]).replace(CR_REPLACEMENT + "\n", "\n");
			dataRow.add(value);
			colCnt++;
			// A row is closed once columnCount values have been collected. Values left over after
			// the last full row are not added.
			if (colCnt > columnCount){
				dataTable.add(dataRow);
				dataRow = new ArrayList<String>();
				colCnt = 1;
			}
		}
	}
	
	private ArrayList<Pair<String, WSType>> getColumnDefinitions(){
		ArrayList<Pair<String, WSType>> result = new ArrayList<Pair<String, WSType>>();
		for (int col = 0; col < headerTable.size(); col++){
			result.add(Pair.of(headerTable.get(col).getLeft(), WSType.getWSType(headerTable.get(col).getRight())));
		}
		return result;
	}
	
	public List<ContentValues> getData(){
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		ArrayList<Pair<String, WSType>> colDefs = getColumnDefinitions();
		ContentValues values;

		for (int i = 0; i < numberOfRows; i++){
			// Construct the content values from the row data
			values = new ContentValues();
			for (Pair<String, WSType> col : colDefs){
				final String colName = col.getLeft();
				String value = getItem(i, colName);
				// Null or empty values are stored as SQL NULL instead of being converted.
				if (StringUtils.isNotEmpty(value)){
					switch (col.getRight()) {
					case BYTEARRAY:
						if ("Timestamp".equals(colName)){
							// A Timestamp column is read as a big-endian long from the first eight
							// decoded bytes. Fewer than eight bytes throws.
							long ts = ByteBuffer.wrap(Base64.decode(value, Base64.DEFAULT)).getLong();
							values.put(colName, ts);
						} else {
							values.put(colName, Base64.decode(value, Base64.DEFAULT));
						}
						break;
					default:
						AbstractBean.putValue(colName, value, values);
						break;
					}
				} else {
					values.putNull(colName);
				}
			}
			result.add(values);
		}
		return result;
	}
	
	public <B extends Bean> List<B> loadBeans(Class<B> beanClass){
		ArrayList<B> result = new ArrayList<B>();
		try {
			for (ContentValues data: getData()){
				// Bean classes need an accessible no-argument constructor. Reflection failures are
				// rethrown as MiderelRuntimeException.
				B bean = beanClass.newInstance();
				bean.setFrom(data);
				result.add(bean);
			}
			return result;
		} catch (IllegalAccessException e) {
			throw new MiderelRuntimeException(e);
		} catch (InstantiationException e) {
			throw new MiderelRuntimeException(e);
		}
	}
	/**
	 * Creates the header table from 2 string arrays
	 * @param name
	 * @param type
	 */
	public static ArrayList<Pair<String, String>> buildHeader(String[] name, String[] type){
		ArrayList<Pair<String, String>> headerTable = new ArrayList<Pair<String,String>>();
		// type must have at least as many entries as name.
		for (int i = 0; i < name.length; i++){
			headerTable.add(Pair.of(name[i], type[i]));
		}
		return headerTable;
	}

	/**
	 * Creates the header table from a hashtable where the key is the column name, and the value is the datatype (WSType)
	 * @param columnsAndTypes
	 */
	public static ArrayList<Pair<String, String>> buildHeader(Hashtable<String, WSType> columnsAndTypes){
		ArrayList<Pair<String, String>> headerTable = new ArrayList<Pair<String,String>>();
		// Column order follows the Hashtable's enumeration, not insertion order.
		Enumeration<String> keys = columnsAndTypes.keys();
		while (keys.hasMoreElements()){
			String key = keys.nextElement();
			headerTable.add(Pair.of(key, columnsAndTypes.get(key).toString()));
		}
		return headerTable;
	}

	/**
	 * Creates the header table from 2 ArrayLists
	 * @param name
	 * @param type
	 */
	public static ArrayList<Pair<String, String>> buildHeader(ArrayList<String> name, ArrayList<WSType> type){
		ArrayList<Pair<String, String>> headerTable = new ArrayList<Pair<String,String>>();
		for (int i = 0; i < name.size(); i++){
			headerTable.add(Pair.of(name.get(i), type.get(i).toString()));
		}
		return headerTable;
	}

	/**
	 * A callable implementation to populate a DataTable for the TableName specified
	 *
	 */
	public static class TableResolver implements Callable<Pair<String, DataTable>> {
		private String tableName;
		private String tableData;

		public TableResolver(String table, String tabData){
			tableName = table;
			tableData = tabData;
		}
		@Override
		public Pair<String, DataTable> call() throws Exception {
			// Null or empty data still returns the table name, paired with null, so callers can
			// tell which table had nothing.
			if (StringUtils.isNotEmpty(tableData))return Pair.of(tableName, new DataTable(tableData));
			return Pair.of(tableName, null);
		}

	}
	@Override
	public String toString() {
		// Debug layout: column names on the first line, then one row per line, each value followed
		// by SPACER.
		StringBuilder sb = new StringBuilder();
		
		for (String h: colNames){
			sb.append(h).append(SPACER);
		}
		sb.append("\n");
		for (ArrayList<String> row : dataTable){
			for (String d: row){
				sb.append(d).append(SPACER);
			}
			sb.append("\n");
		}
		return sb.toString();
	}


}
