/*
 * Builds a table to send to the web service. Column headers, each a name and a WSType, are fixed
 * first, and rows are then added as ContentValues. serialiseTable writes it all as one
 * SPACER-separated string: the column count, each column's name and type, then every row's values
 * in header order, with no marker between rows. Adding a row before any column exists, or a column
 * after any row, throws MiderelRuntimeException, so the headers must be complete before the first
 * row.
 */
package uk.co.cytarix.android.utils.data;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.utilclasses.WSType;

public class DataTable2 {
	private static final String TAG = DataTable2.class.getSimpleName();
	public static final String WS_TRUE = "-1"; 
	public static final String WS_FALSE = "0"; 
	private static final char SPACER = '\u00AA';

	/** 
	 * For cr/lf replacement, an unlikely character 
	 */
	private static final char CR_REPLACEMENT = '\u00A7';
	
	/**
	 * One column definition
	 *
	 */
	private class ColumnHeader {
		private String columnName;
		private WSType columnType;
		
		public ColumnHeader(String name, WSType type){
			columnName = name;
			columnType = type;
		}
		
		public String getName(){
			return columnName;
		}
		
		public WSType getType(){
			return columnType;
		}
	}

	/**
	 * This order is the order in which every row's fields are written; a row key with no matching
	 * header is never serialised.
	 */
	ArrayList<ColumnHeader> columnHeaders  = new ArrayList<ColumnHeader>();
	ArrayList<ContentValues> dataTable = new ArrayList<ContentValues>();

	/**
	 * Creates an empty table with no columns
	 */
	public DataTable2(){
	}
	
	public DataTable2(Hashtable<String, WSType> headers){
		this();
		setColumnHeaders(headers);
	}
	
	public void addRow(ContentValues values){
		if (columnHeaders.size() == 0 ) throw new MiderelRuntimeException("Cannot add rows to a datatable which has no columns");
		dataTable.add(values);
	}
	
	public void addColumnHeader(String columnName, WSType columnType){
		if (dataTable.size() > 0 ) throw new MiderelRuntimeException("Cannot add columns to a datatable which already contains rows");
		columnHeaders.add(new ColumnHeader(columnName, columnType));
	}
	
	public void setColumnHeaders(Hashtable<String, WSType> headers){
		if (dataTable.size() > 0 ) throw new MiderelRuntimeException("Cannot add columns to a datatable which already contains rows");
		// Column order follows the Hashtable's iteration order, not the order its entries were
		// put; addColumnHeader gives an explicit order.
		for (Map.Entry<String, WSType> header : headers.entrySet()){
			columnHeaders.add(new ColumnHeader(header.getKey(), header.getValue()));
		}
	}
	
	/**
	 * Rows are appended to those already held, so calling this twice with the same list writes
	 * each row twice. An empty list still gives the header-only string.
	 */
	public String getSerialisedTable(List<ContentValues> dataSource){
		for (ContentValues cv: dataSource){
			addRow(cv);
		}
		String serialised = getSerialisedTable();
		return  serialised; 
	}
	
	public String getSerialisedTable(){
		return serialiseTable();
	}
	
	public boolean hasData(){
		return (dataTable.size() > 0);
	}

	public static String getStringValueForDT(WSType type,  String value){
		
		// Blank or null becomes "false". "0" or "false" in any case gives WS_FALSE "0", and any
		// other value, such as "true" or "1", gives WS_TRUE "-1".
		if (type.equals(WSType.MIDEREL_BOOLEAN)){ 
			String boolString = StringUtils.defaultIfBlank(value, "false");
			if (StringUtils.equalsIgnoreCase(boolString, WS_FALSE) || StringUtils.equalsIgnoreCase(boolString, "false")){
				return WS_FALSE;
			} else {
				return WS_TRUE;
			}
		} else {
			return StringProcessor.removeSurrogates(value);
		}
	}

	/**
	 * Get a value from the table as a boolean
	 * @param value
	 * @return the boolean value of the string value</br>
	 * <b>true</b> if 'True' or any non zero value</br>
	 * <b>false</b> otherwise.
	 */
	public static boolean getBooleanFromDT(String value){
		// Blank or null becomes "0", so an empty field reads as false, while "-1" or "True" read
		// as true.
		value = StringUtils.defaultIfBlank(value, "0");
		if (value.equalsIgnoreCase("false")) return false;
		return !value.equals("0");
	}
	
	/**
	 * Serialise the table according to Web Service requirements
	 * @return
	 */
	private String serialiseTable() {
		StringBuilder encoded = new StringBuilder();
		// Write header
		encoded.append(columnHeaders.size());
		encoded.append(SPACER);

		for (ColumnHeader column : columnHeaders) {
			encoded.append(column.getName()).append(SPACER);
			encoded.append(column.getType().toString()).append(SPACER);
		}

		// Write values data
		for (ContentValues dataRow : dataTable) {
			for (ColumnHeader column: columnHeaders){
				// A missing byte array leaves the field empty, and the SPACER below is still
				// written so that later columns keep their positions.
				if (column.getType() == WSType.BYTEARRAY){
					byte[] data = dataRow.getAsByteArray(column.getName());
					if (data != null){
						String value = new String(Base64.encodeBase64(data));
						encoded.append(value);
					}
				} else {
					// A missing value is passed on as "", so a boolean column with no value is
					// sent as "0".
					encoded.append(getStringValueForDT(column.getType(), StringUtils.defaultString(dataRow.getAsString(column.getName()))));
				}
				encoded.append(SPACER);
			}
		}

		// Get the string (stripping the last spacer)
		String result = encoded.substring(0, encoded.length() - 1);
		// Mark each linefeed with the replacement character for the web service
		result = result.replace("\n", CR_REPLACEMENT + "\n");
		Log.v(TAG,  "Serialised table :" + result);
		return result;
	}
}
