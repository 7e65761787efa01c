/*
 * Maps one make/model row between a bean and the make/model table, through ContentValues,
 * prepared-statement bindings and cursors. Row data come in through setFrom, either from a server
 * DataTable in write or from a cursor via TableBean.getBean. Data go out through setContentValues
 * or bindValuesForInsert, both in the order of the eleven COLUMNS. The classification field holds
 * the category, type and subtype ids and beans, and every write method reads through it, so it
 * must never be null. A bean built locally stays new (id 0) until resetId re-reads it by make and
 * model after it has been stored.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.lookups.AttributeCatTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.SQLUtils;

public class MakeModelTableBean extends AbstractPreparedStatementBean<MakeModelTableBean>{

	/**
	 * Holds the name of getMakeModelBean, the factory that also resolves the full classification
	 * from the lookup tables.
	 */
	public static final String GET_BEAN = "getMakeModelBean";
	private static final long serialVersionUID = 1L;
	private static final String TAG = MakeModelTableBean.class.getSimpleName();
	public static final String TABLE = DBTable.MAKE_MODEL.getTableName();
	/**
	 * The order matters: bindValuesForInsert binds positions 1 to 11 in this order, bindValue
	 * finds keys by index into this array, and write copies exactly these keys from each DataTable
	 * row, so reordering shifts every binding.
	 */
	public static final String[] COLUMNS = {"Make", "Model", "MakeModelID", "EquipCatID", "EquipTypeID", "EquipSubTypeID", 
			"EquipCat", "EquipType", "EquipSubType", "ManualPath", "Timestamp"};

	/**
	 * Zero marks an id not yet assigned by the database; isNew and resetId compare against it.
	 */
	public final static Integer INITIAL_DEFAULT_ID = Integer.valueOf(0);

	private final static String SLASH = "/";
	
	private String make = "";
	private String model = "";
	private Integer makeModelID = INITIAL_DEFAULT_ID;
	private MakeModelClassification classification;
	private String manualPath = "";
	/**
	 * Long.MIN_VALUE stands for no timestamp, and setFrom uses it again when the Timestamp value
	 * is null.
	 */
	private Long timestamp = Long.MIN_VALUE;
	
	public MakeModelTableBean(){
		// All three classification ids start at zero, so the write methods, which call through
		// classification, have an object to read before any setFrom.
		classification = new MakeModelClassification(INITIAL_DEFAULT_ID, INITIAL_DEFAULT_ID, INITIAL_DEFAULT_ID);
	}
	
	/**
	 * Used by getInstance(make, model) when no row matches; the id keeps INITIAL_DEFAULT_ID, so
	 * isNew returns true.
	 */
	private MakeModelTableBean(String make, String model){
		this();
		this.make = make;
		this.model = model;
	}
	
	public MakeModelTableBean(Integer id, String make, String model){
		this(make, model);
		this.makeModelID = id;
	}

	@Override
	public void setContentValues(ContentValues cv) {
		
		cv.put("Make", make);
		cv.put("Model", model);
		cv.put("MakeModelID", makeModelID);
		
		cv.put("EquipCatID", classification.getCatId());
		cv.put("EquipTypeID", classification.getTypeId());
		cv.put("EquipSubTypeID", classification.getSubTypeId());
		
		// The names are stored beside the ids and are read from the nested category, type and
		// subtype beans, so those must be present when writing.
		cv.put("EquipCat", classification.getCategory().getEquipCat());
		cv.put("EquipType", classification.getType().getEquipType());
		cv.put("EquipSubType", classification.getSubType().getEquipSubType());
		
		cv.put("ManualPath", manualPath);
		cv.put("Timestamp", timestamp);
	}
	
	@Override
	public void setFrom(ContentValues value) {
		this.make = value.getAsString("Make");
		this.model = value.getAsString("Model");
		// ContentValues.getAsInteger gives null for a missing or unconvertible value, and then
		// isNew returns false because null does not equal 0.
		this.makeModelID = value.getAsInteger("MakeModelID");
		this.manualPath = value.getAsString("ManualPath");
		
		// A fresh classification replaces any earlier one and reads its own id and name keys from
		// the same values.
		this.classification = new MakeModelClassification();
		classification.setFrom(value);
		// Timestamp may be a Long, a numeric String such as "12345" giving 12345L, or otherwise a
		// byte array whose first eight bytes are read as a big-endian long; any other type fails
		// the byte[] cast.
		Object temp = value.get("Timestamp");
		if(temp == null){
			this.timestamp = Long.MIN_VALUE;
		}else{
			if(temp instanceof Long){
				this.timestamp = (Long)temp;
			}else if(temp instanceof String){
				this.timestamp = Long.valueOf((String)temp);
			}else{
				this.timestamp = ByteBuffer.wrap((byte[])temp).getLong();
			}
		}

	}
	
	@Override
	public void bindValuesForInsert(SQLiteStatement statement) {
		// Clearing first means no value from an earlier row stays on a reused statement.
		statement.clearBindings();
		// Positions 1 to 11 follow COLUMNS, so the insert SQL must list its parameters in that
		// same column order.
		bindValue(statement, 1, this.make );
		bindValue(statement, 2, this.model );
		bindValue(statement, 3, this.makeModelID );
		bindValue(statement, 4, this.classification.getCatId() );
		bindValue(statement, 5, this.classification.getTypeId() );
		bindValue(statement, 6, this.classification.getSubTypeId() );
		bindValue(statement, 7, this.classification.getCategory().getEquipCat() );
		bindValue(statement, 8, this.classification.getType().getEquipType() );
		bindValue(statement, 9, this.classification.getSubType().getEquipSubType() );
		bindValue(statement, 10, this.manualPath);
		bindValue(statement, 11, this.timestamp);
	}
	
	@Override
	public void bindValue(SQLiteStatement statement, String key, int index){
		
		// The key is matched against COLUMNS by index; a key that matches none binds nothing and
		// leaves that parameter as it was.
		if(MakeModelTableBean.COLUMNS[0].equals(key)){
			bindValue(statement, index, this.make);
		}else if(MakeModelTableBean.COLUMNS[1].equals(key)){
			bindValue(statement, index, this.model);
		}else if(MakeModelTableBean.COLUMNS[2].equals(key)){
			bindValue(statement, index, this.makeModelID);
		}else if(MakeModelTableBean.COLUMNS[3].equals(key)){
			bindValue(statement, index, this.classification.getCatId());
		}else if(MakeModelTableBean.COLUMNS[4].equals(key)){
			bindValue(statement, index, this.classification.getTypeId());
		}else if(MakeModelTableBean.COLUMNS[5].equals(key)){
			bindValue(statement, index, this.classification.getSubTypeId());
		}else if(MakeModelTableBean.COLUMNS[6].equals(key)){
			bindValue(statement, index, this.classification.getCategory().getEquipCat());
		}else if(MakeModelTableBean.COLUMNS[7].equals(key)){
			bindValue(statement, index, this.classification.getType().getEquipType());
		}else if(MakeModelTableBean.COLUMNS[8].equals(key)){
			bindValue(statement, index, this.classification.getSubType().getEquipSubType());
		}else if(MakeModelTableBean.COLUMNS[9].equals(key)){
			bindValue(statement, index, this.manualPath);
		}else if(MakeModelTableBean.COLUMNS[10].equals(key)){
			bindValue(statement, index, this.timestamp);
		}
	}

	@Override
	public void onSyncComplete() throws MiderelSyncDataException {
		super.onSyncComplete();
	}

	/**
	 * Inserts each DataTable row into TABLE; null data does nothing, and so do zero rows.
	 */
	public static void write(DBManager dbm, String table, DataTable data) {
		
		if(data == null) return; 
		
		int numRows = data.getNumberOfRows();
		
		for(int i = 0; i < numRows; i++){
			ContentValues cv = new ContentValues();
			for(int j = 0; j < MakeModelTableBean.COLUMNS.length; j++){
				cv.put(MakeModelTableBean.COLUMNS[j], data.getItem(i, MakeModelTableBean.COLUMNS[j]));
			}
			MakeModelTableBean make = new MakeModelTableBean();
			// Going through setFrom converts the raw row, for example a String timestamp to a
			// Long, and builds the classification before the insert.
			make.setFrom(cv);
			
			// The insert uses the bean's values rather than cv, so only the converted values reach
			// the database.
			dbm.insertItem(TABLE, make.getContentValues());
		}
		
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Integer getMakeModelId() {
		return makeModelID;
	}

	public void setMakeModelId(Integer key) {
		this.makeModelID = key;
	}

	public String getManualPath() {
		return manualPath;
	}

	public void setManualPath(String manualPath) {
		this.manualPath = manualPath;
	}
	
	/**
	 * Joins make, a slash and model, e.g. "Acme" and "X1" give "Acme/X1"; a null model gives
	 * "Acme/" since join treats null as empty, and an empty make gives "" even when a model is
	 * set.
	 */
	public String getMakeModel(){
		
		if(StringUtils.isNotEmpty(make)){
			return StringUtils.join(new String[] {make, SLASH, model});
		}
		
		return "";
	}

	/**
	 * Each overload replaces the whole classification with one built from the given level's bean.
	 */
	public void setMakeModelClassification(EquipCatTableBean equipCatTableBean) {
		this.classification = new MakeModelClassification(equipCatTableBean);
	}
	
	public void setMakeModelClassification(EquipTypeTableBean equipTypeTableBean) {
		this.classification = new MakeModelClassification(equipTypeTableBean);
	}

	public void setMakeModelClassification(EquipSubTypeTableBean equipSubTypeTableBean) {
		this.classification = new MakeModelClassification(equipSubTypeTableBean);
	}
	
	public EquipCatTableBean getEquipCategory(){
		return this.classification.getCategory();
	}

	public EquipTypeTableBean getEquipType(){
		return this.classification.getType();
	}

	public EquipSubTypeTableBean getEquipSubType(){
		return this.classification.getSubType();
	}

	public String getEquipCat(){
		return this.classification.getCategory().getEquipCat(); 
	}

	public String getEquipCts(){
		return this.classification.getEquipCts(); 
	}

	public MakeModelClassification getClassification(){
		return this.classification;
	}
	
	/**
	 * Returns each distinct make once, sorted case-insensitively; an empty table gives an empty
	 * list, and the cursor is closed even if the query fails.
	 */
	public static List<String> getMakes() {
		
		Cursor cursor = null;
		List<String> makes = new ArrayList<String>();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE);
		qb.setDistinct(true);
		
		try {
			DBManager dbm = ApplicationContext.getContext().getDBManager();
			String[] resultColumns = new String[] { "Make" };
			cursor = dbm.query(qb, resultColumns, null, null, null, null, SQLUtils.ignoreCase("Make"));
			
			// moveToFirst is false when there are no rows, so the do-while never reads from an
			// empty cursor.
			if (cursor.moveToFirst()) {
				do {
					makes.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return makes;
	}

	/**
	 * <p>
	 * This method returns a cursor of the makes which start with constraint. If constraintOrNull is blank a
	 * cursor containing all the makes will be returned.
	 * 
	 * @param addEmptyRows Add one empty row to the cursor so that the user can select an empty value.
	 * @return Cursor
	 */
	public static Cursor getMakesCursor(CharSequence constraintOrNull, boolean addEmptyRows) {

		String filter;
		// A blank constraint becomes "%", matching every make; otherwise the constraint gets a
		// trailing wildcard for a prefix match, e.g. "Ac" gives "Ac%".
		if (StringUtils.isBlank(constraintOrNull)) {
			filter = "%";
		} else {
			filter = constraintOrNull.toString()+ "%";
		}

		String sql = ApplicationContext.getContext().getString(R.string.selectMakes);

		Cursor cursor = null;
		DBManager dbm = ApplicationContext.getContext().getDBManager();
		// The cursor is returned open, so the caller must close it; closing a MergeCursor closes
		// both parts.
		cursor = dbm.getDB().rawQuery(sql, LangUtils.getAsStringArray(filter));
		
		if (!addEmptyRows) {
			return cursor;
		} else {
			// add an empty row
			MatrixCursor emptyRowCursor = new MatrixCursor(new String[] { "_id", "Make" });
			// The row has _id -1 and an empty make and comes first, so the blank choice sits at
			// the top of the list.
			emptyRowCursor.addRow(new String[] { String.valueOf(-1), "" });
			Cursor[] mergeCursor = { emptyRowCursor, cursor }; 
			return new MergeCursor(mergeCursor);
		}
	}
	
	/**
	 * Returns a cursor of the models of {@code make} which contain constraint. If constraintOrNull is blank a
	 * cursor containing all the models of the make will be returned.
	 */
	public static Cursor getModelsCursor(String make, CharSequence constraintOrNull, boolean addEmptyRows) {

		String filter;
		// A blank constraint becomes "%%", matching every model; otherwise both sides are wrapped
		// for a contains match, e.g. "40" gives "%40%", passed after make as the second query
		// argument.
		if (StringUtils.isBlank(constraintOrNull)) {
			filter = "%%";
		} else {
			filter = "%" +constraintOrNull.toString() + "%";
		}
		String sql = ApplicationContext.getContext().getString(R.string.selectModels);
		Cursor cursor = null;
		DBManager dbm = ApplicationContext.getContext().getDBManager();
		cursor = dbm.getDB().rawQuery(sql, LangUtils.getAsStringArray(make, filter));
		
		if (!addEmptyRows) {
			return cursor;
		} else {
			// add an empty row
			MatrixCursor emptyRowCursor = new MatrixCursor(new String[] { "_id", "Model" });
			// Same blank first row as for makes, but under the Model column.
			emptyRowCursor.addRow(new String[] { String.valueOf(-1), "" });
			Cursor[] mergeCursor = { emptyRowCursor, cursor }; 
			return new MergeCursor(mergeCursor);
		}
	}

	/**
	 * <p>
	 * Gets a MakeModelTableBean for the specified {@code make} and {@code model}. If the {@code make} and 
	 * {@code model} cannot be found a new {@link MakeModelTableBean} is created which already has the {@code make} and
	 * {@code model} set.
	 */
	public static MakeModelTableBean getInstance(String make, String model) {

		// Limit "1" means that when several rows share a make and model, only the first one
		// returned is used.
		List<MakeModelTableBean> makeList = TableBean.getBeans(MakeModelTableBean.class, MakeModelTableBean.COLUMNS,
				WHERE.and(WHERE.Make, WHERE.Model), new String[] { make, model }, null, null, null, "1");

		if (makeList.isEmpty()) {
			return new MakeModelTableBean(make, model);
		} else {
			return makeList.get(0);
		}
	}

	/**
	 * <p>
	 * Gets a MakeModelTableBean for the specified {@code makeModelID}. If the {@code makeModelID} cannot be found
	 * a null value will be returned.
	 * 
	 * @param makeModelID 
	 * @return the corresponding {@link MakeModelTableBean} or null if the make model cannot be found.
	 */
	public static MakeModelTableBean getInstance(Integer makeModelID) {

		// The id is passed as text via String.valueOf, and limit "1" keeps only the first match.
		List<MakeModelTableBean> makeList = TableBean.getBeans(MakeModelTableBean.class, MakeModelTableBean.COLUMNS,
				WHERE.MakeModelId.clause, new String[] { String.valueOf(makeModelID) }, null, null, null, "1");

		if (makeList.isEmpty()) {
			return null;
		} else {
			return makeList.get(0);
		}
	}

	/**
	 * Builds the bean from the cursor's current row, then looks up the subtype by all three ids
	 * and rebuilds the classification from it, so the category, type and subtype beans come from
	 * their lookup tables.
	 */
	public static MakeModelTableBean getMakeModelBean(Class<MakeModelTableBean> beanClass, Cursor equipmentCursor) {
		
		MakeModelTableBean makeModel = TableBean.getBean(beanClass, equipmentCursor);
		
		EquipSubTypeTableBean subType = EquipSubTypeTableBean.getInstance(makeModel.classification.getCatId(), 
				makeModel.classification.getTypeId(), makeModel.classification.getSubTypeId());
		makeModel.setMakeModelClassification(subType);
		
		return makeModel;
	}
	
	/**
	 * @return true if any of the {@code make} or {@code model} is blank; false otherwise.
	 */
	public boolean isIncomplete() {
		return StringUtils.isBlank(make) || StringUtils.isBlank(model);
	}

	/**
	 * @return true if both the {@code make} and {@code model} are blank; false otherwise.
	 */
	public boolean isUnset() {
		return StringUtils.isBlank(make) && StringUtils.isBlank(model);
	}
	
	/**
	 * <p>
	 * Returns true when the {@code MakeModelTableBean} value represents a new instance. That is the {@link #makeModelID} 
	 * has not been set. Once the {@code MakeModelTableBean} is written to the database the {@link #resetId()} method should be 
	 * called to reset the {@link #makeModelID} from the database.
	 * 
	 * @return true if the bean has not yet been given an id from the database
	 */
	public boolean isNew(){
		// Uses equals, not ==, so any Integer 0 counts as new, and a null id does not.
		return INITIAL_DEFAULT_ID.equals(makeModelID);
	}
	
	public boolean matchesMake(String make){
		// An empty stored make never matches, even an empty argument; otherwise the match is exact
		// and case-sensitive.
		if (StringUtils.isEmpty(this.make)){
			return false;
		}
		return this.make.equals(make);
	}
	
	public boolean matchesModel(String model){
		if (StringUtils.isEmpty(this.model)){
			return false;
		}
		return this.model.equals(model);
	}

	/**
	 * Once a {@link MakeModelTableBean} has been written to the data base this method is used the synchronise the
	 * {@link #makeModelID} with the value assigned in the database.
	 * 
	 */
	public void resetId() {
		// If no row matches, getInstance returns a fresh bean, so the id goes back to
		// INITIAL_DEFAULT_ID.
		MakeModelTableBean m = MakeModelTableBean.getInstance(make, model);
		this.makeModelID = m.makeModelID;
		
		// The classification is taken from the stored row only when a row was found; otherwise the
		// current classification is kept.
		if (makeModelID != INITIAL_DEFAULT_ID){
			classification = m.classification;
		}
	}

	public List<AttributeCatTableBean> getAttributeCategories() {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		Map<String, String> projectionMap = new HashMap<String, String>();
		// Both joined tables have AttribCatID, so the projection map ties each output name to
		// table A's column and keeps the plain name as its alias for getBean.
		projectionMap.put("AttribCatID", "A.AttribCatID AS AttribCatID");
		projectionMap.put("AttribCat", "A.AttribCat AS AttribCat");

		qb.setProjectionMap(projectionMap);
		
		String sql =
				AttributeCatTableBean.TABLE + " A INNER JOIN "+ MakeModelAttributeCategoriesTableBean.TABLE  +
				" M ON  (A.AttribCatID =  M.AttribCatID)";
		
		qb.setTables(sql);
		qb.appendWhere("M.MakeModelID = '" + getMakeModelId() + "'");
		
		Cursor cursor = null;
		List<AttributeCatTableBean> beans = new ArrayList<AttributeCatTableBean>();
		try {
			DBManager dbm = ApplicationContext.getContext().getDBManager();
			String[] resultColumns = new String[] {
					"AttribCatID", 
					"AttribCat"};
			
			// Returns only categories linked to this bean's makeModelID, ordered by AttribCat; no
			// links give an empty list.
			cursor = dbm.query(qb, resultColumns, null, null, null, null, "AttribCat");
			
			if (cursor.moveToFirst()) {
				do {
					beans.add(TableBean.getBean(AttributeCatTableBean.class, cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		
		return beans;
	}

	public List<MakeModelMetersTableBean> getMeters() {
		
		return MakeModelMetersTableBean.getMeters(this);
	}

	public List<MakeModelAttributesTableBean> getAttributes() {
		return MakeModelAttributesTableBean.getAttributes(this);
	}

	public List<MakeModelSvcTypesTableBean> getSvcTypes() {
		return MakeModelSvcTypesTableBean.getSvcTypes(this);
	}
	
	public List<MakeModelSvcPartsTableBean> getSvcParts() {
		return MakeModelSvcPartsTableBean.getSvcParts(this);
	}

	public BigDecimal getPrice(SvcTypeTableBean serviceType) {

		MakeModelSvcTypesTableBean type = MakeModelSvcTypesTableBean.getInstance(makeModelID, serviceType.getId());
		
		// Zero when no row links this make/model to the service type; otherwise that row's price
		// per service.
		return type == null ? BigDecimal.ZERO : type.getPricePerService();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null){
			return false;
		}
		if (obj == this) {
				return true;
		}
		
		if (obj.getClass() != getClass()) {
            return false;
		}
		
		MakeModelTableBean rhs = (MakeModelTableBean) obj;
		// Make, model, manual path and timestamp play no part; two beans are equal when their ids
		// and classifications are equal.
		return new EqualsBuilder()
				.append(makeModelID, rhs.makeModelID)
				.append(classification, rhs.classification).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashing only the id agrees with equals, since equal beans always have equal ids.
		return new HashCodeBuilder(13, 29).append(makeModelID).toHashCode();
	}
}
