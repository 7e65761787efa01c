/*
 * Holds one MODELS row describing an equipment make and model with its category, type and sub-type
 * names and IDs, a manual path and a timestamp. Values arrive either from the DAO layer or from
 * synchronization data through TableParser, which turns each row of a DataTable into a Models via
 * setFrom. Unlike ModelSvcTypes it keeps no DaoSession, so it has no relation accessors and no
 * delete, update or refresh of its own.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class Models implements SyncTable<Models>{
    private static final long serialVersionUID = 1L;

	// KEEP FIELDS - put your custom fields here
    private Long MakeModelID;
    private String Make;
    private String Model;
    private int EquipCatID;
    private String EquipCat;
    private int EquipTypeID;
    private String EquipType;
    private int EquipSubTypeID;
    private String EquipSubType;
    private String ManualPath;
    /**
     * Read from synchronization data as a long; nothing in this class interprets it.
     */
    private long Timestamp;
	// KEEP FIELDS END


    public Models() {
    }

    /**
     * Builds a model carrying only its ID, with every other field at its Java default.
     */
    public Models(Long MakeModelID) {
        this.MakeModelID = MakeModelID;
    }

    public Models(Long MakeModelID, String Make, String Model, int EquipCatID, String EquipCat, int EquipTypeID, String EquipType, int EquipSubTypeID, String EquipSubType, String ManualPath, long Timestamp) {
    	this.MakeModelID = MakeModelID;
        this.Make = Make;
        this.Model = Model;
        this.EquipCatID = EquipCatID;
        this.EquipCat = EquipCat;
        this.EquipTypeID = EquipTypeID;
        this.EquipType = EquipType;
        this.EquipSubTypeID = EquipSubTypeID;
        this.EquipSubType = EquipSubType;
        this.ManualPath = ManualPath;
        this.Timestamp = Timestamp;
    }

	// KEEP METHODS - put your custom methods here
    public Long getMakeModelID() {
        // Returns the boxed ID, which can be null; ModelSvcTypes.setModels unboxes it and throws
        // NullPointerException in that case.
        return MakeModelID;
    }

    public void setMakeModelID(Long MakeModelID) {
        this.MakeModelID = MakeModelID;
    }

    public String getMake() {
        return Make;
    }

    public void setMake(String Make) {
        this.Make = Make;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String Model) {
        this.Model = Model;
    }

    public int getEquipCatID() {
        return EquipCatID;
    }

    public void setEquipCatID(int EquipCatID) {
        this.EquipCatID = EquipCatID;
    }

    public String getEquipCat() {
        return EquipCat;
    }

    public void setEquipCat(String EquipCat) {
        this.EquipCat = EquipCat;
    }

    public int getEquipTypeID() {
        return EquipTypeID;
    }

    public void setEquipTypeID(int EquipTypeID) {
        this.EquipTypeID = EquipTypeID;
    }

    public String getEquipType() {
        return EquipType;
    }

    public void setEquipType(String EquipType) {
        this.EquipType = EquipType;
    }

    public int getEquipSubTypeID() {
        return EquipSubTypeID;
    }

    public void setEquipSubTypeID(int EquipSubTypeID) {
        this.EquipSubTypeID = EquipSubTypeID;
    }

    public String getEquipSubType() {
        return EquipSubType;
    }

    public void setEquipSubType(String EquipSubType) {
        this.EquipSubType = EquipSubType;
    }

    public String getManualPath() {
        return ManualPath;
    }

    public void setManualPath(String ManualPath) {
        this.ManualPath = ManualPath;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long Timestamp) {
        this.Timestamp = Timestamp;
    }

	// KEEP METHODS END
    
    
    public Models setFrom(ContentValues values) {
    	// Reference fields take whatever the map holds, null included; the int and long fields
    	// unbox, so a missing or null EquipCatID, EquipTypeID, EquipSubTypeID or Timestamp throws
    	// NullPointerException. Keys must match the synchronization column names exactly,
    	// including case.
    	MakeModelID = values.getAsLong("MakeModelID");
    	Make = values.getAsString("Make");
    	Model = values.getAsString("Model");
    	EquipCatID = values.getAsInteger("EquipCatID");
    	EquipCat = values.getAsString("EquipCat");
    	EquipTypeID = values.getAsInteger("EquipTypeID");
    	EquipType = values.getAsString("EquipType");
    	EquipSubTypeID = values.getAsInteger("EquipSubTypeID");
    	EquipSubType = values.getAsString("EquipSubType");
    	ManualPath = values.getAsString("ManualPath");
    	Timestamp = values.getAsLong("Timestamp");
		// Returning this lets TableParser build and fill each entity in one expression.
		return this;
	}

	public static class TableParser extends DataTableParser<Models>
	{
		/**
		 * A fresh, unattached Models is made for every data row, keeping row order; duplicate rows
		 * in the data become separate objects.
		 */
		public AbstractList<Models> getEntities(DataTable dataTable){
			ArrayList<Models> entities = new ArrayList<Models>();
			for (ContentValues values : dataTable.getData()) {
				entities.add(new Models().setFrom(values));
			}
			return entities;
		}
	}

}
