/*
 * Base for turning a DataTable into a list of entities of type T. Subclasses supply getEntities,
 * and getHeader builds a column header string.
 */
package uk.co.cytarix.android.synchronization.database;

import java.util.AbstractList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

public abstract class DataTableParser<T> {
	protected static final char SPACER = (char)170;
	public abstract AbstractList<T> getEntities(DataTable dataTable);
	
	public String getDataTable(List<T> entities){
		return "";
	}
	
	protected String getHeader(Pair<String, WSType>[] colDefs){
		// Example: two columns give the count "2", then for each column SPACER, its name, SPACER
		// and the string form of its WSType.
		StringBuilder h = new StringBuilder(Integer.toString(colDefs.length));
		for (Pair<String, WSType> col : colDefs)
			h.append(SPACER).append(col.getKey()).append(SPACER).append(col.getValue());
		return h.toString();
	}
	

}
