/*
 * Link row between a make/model and an attribute category. It maps both ids to ContentValues and
 * to prepared statements, and getAttributeCategories loads the links for one make/model.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;

public class MakeModelAttributeCategoriesTableBean extends AbstractPreparedStatementBean {

	private static final long serialVersionUID = 1L;

	/** The name of the table represented by this class.*/
	public static final String TABLE = DBTable.MAKE_MODEL_ATTRIBUTE_CATEGORIES.getTableName();
	/** The list of columns in this table, used to create query SQL.*/
	public static final String[] COLUMNS = new String[] {
			"MakeModelID",
			"AttribCatID"};
	
	/**
	 * Both ids start as null; the int getters unbox them, so calling a getter before setFrom or a
	 * setter throws NullPointerException.
	 */
	private Integer makeModelID;
	private Integer attribCatID;




	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean#setContentValues(android.content.ContentValues)
	 */
	@Override
	public void setContentValues(ContentValues values) {
		values.put("MakeModelID", makeModelID);
		values.put("AttribCatID", attribCatID);
	}

	@Override
	public void setFrom(ContentValues values) {
		makeModelID = values.getAsInteger("MakeModelID");
		attribCatID = values.getAsInteger("AttribCatID");
	}

	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		// Positions follow COLUMNS order: 1 for the make/model id, 2 for the category id.
		bindValue(sql,1,makeModelID);
		bindValue(sql,2,attribCatID);					
	}

	@Override
	public void bindValue(SQLiteStatement statement, String columnName, int columnIndex) {
		// A column name other than the two here binds nothing.
		if ("MakeModelID".equals(columnName)) {
			bindValue(statement,columnIndex,makeModelID);
		}else if ("AttribCatID".equals(columnName)) {
			bindValue(statement,columnIndex,attribCatID);
		}		
	}
	
	public int getMakeModelID() {
		return makeModelID;
	}

	public void setMakeModelID(int makeModelID) {
		this.makeModelID = makeModelID;
	}
	
	public int getAttribCatID() {
		return attribCatID;
	}

	public void setAttribCatID(int attribCatID) {
		this.attribCatID = attribCatID;
	}

	/**
	 * A null make/model returns an empty list without querying; otherwise its id must be non-null,
	 * because it is turned into the single query argument.
	 */
	public static List<MakeModelAttributeCategoriesTableBean> getAttributeCategories(MakeModelTableBean makeModel) {
		if (makeModel == null) {
			return new ArrayList<MakeModelAttributeCategoriesTableBean>();
		}
		return getBeans(MakeModelAttributeCategoriesTableBean.class, COLUMNS, "MakeModelID = ?", new String []{makeModel.getMakeModelId().toString()}, null, null, null, null);
	}
}
