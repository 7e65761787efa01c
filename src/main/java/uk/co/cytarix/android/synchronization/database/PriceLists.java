/*
 * Holds one price list record: a calculation type, a percentage and a value for each of three
 * categories (parts, service and misc), plus its ID and a Timestamp. Unlike PriceCatPriceList, it
 * carries no DAO session or relation code. It is the object that PriceCatPriceList.getPriceLists
 * loads and that the DAO's deep join fills. Rows from a sync DataTable become objects through
 * TableParser, which calls setFrom on a fresh instance for each ContentValues row.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class PriceLists implements SyncTable<PriceLists>{

    /**
     * Boxed, so a record can exist without an ID, but PriceCatPriceList.setPriceLists unboxes it
     * and needs it non-null.
     */
    private Long PriceListID;
    /**
     * Each category pairs a calculation type ID with a percentage and a fixed value; nothing in
     * this class chooses between them.
     */
    private Integer PriceCalcTypeIDParts;
    private Integer PriceCalcTypeIDService;
    private Integer PriceCalcTypeIDMisc;
    private Float PercentageParts;
    private Float ValueParts;
    private Float PercentageService;
    private Float ValueService;
    private Float PercentageMisc;
    private Float ValueMisc;
    /**
     * Stored as a raw Long; nothing in this class interprets it.
     */
    private Long Timestamp;

    // KEEP FIELDS - put your custom fields here

    private static final long serialVersionUID = 1L;
    // KEEP FIELDS END

    public PriceLists() {
    }

    /**
     * Leaves every field except the ID null.
     */
    public PriceLists(Long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public PriceLists(Long PriceListID, Integer PriceCalcTypeIDParts, Integer PriceCalcTypeIDService, Integer PriceCalcTypeIDMisc, Float PercentageParts, Float ValueParts, Float PercentageService, Float ValueService, Float PercentageMisc, Float ValueMisc, Long Timestamp) {
        this.PriceListID = PriceListID;
        this.PriceCalcTypeIDParts = PriceCalcTypeIDParts;
        this.PriceCalcTypeIDService = PriceCalcTypeIDService;
        this.PriceCalcTypeIDMisc = PriceCalcTypeIDMisc;
        this.PercentageParts = PercentageParts;
        this.ValueParts = ValueParts;
        this.PercentageService = PercentageService;
        this.ValueService = ValueService;
        this.PercentageMisc = PercentageMisc;
        this.ValueMisc = ValueMisc;
        this.Timestamp = Timestamp;
    }

    public Long getPriceListID() {
        return PriceListID;
    }

    public void setPriceListID(Long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public Integer getPriceCalcTypeIDParts() {
        return PriceCalcTypeIDParts;
    }

    public void setPriceCalcTypeIDParts(Integer PriceCalcTypeIDParts) {
        this.PriceCalcTypeIDParts = PriceCalcTypeIDParts;
    }

    public Integer getPriceCalcTypeIDService() {
        return PriceCalcTypeIDService;
    }

    public void setPriceCalcTypeIDService(Integer PriceCalcTypeIDService) {
        this.PriceCalcTypeIDService = PriceCalcTypeIDService;
    }

    public Integer getPriceCalcTypeIDMisc() {
        return PriceCalcTypeIDMisc;
    }

    public void setPriceCalcTypeIDMisc(Integer PriceCalcTypeIDMisc) {
        this.PriceCalcTypeIDMisc = PriceCalcTypeIDMisc;
    }

    public Float getPercentageParts() {
        return PercentageParts;
    }

    public void setPercentageParts(Float PercentageParts) {
        this.PercentageParts = PercentageParts;
    }

    public Float getValueParts() {
        return ValueParts;
    }

    public void setValueParts(Float ValueParts) {
        this.ValueParts = ValueParts;
    }

    public Float getPercentageService() {
        return PercentageService;
    }

    public void setPercentageService(Float PercentageService) {
        this.PercentageService = PercentageService;
    }

    public Float getValueService() {
        return ValueService;
    }

    public void setValueService(Float ValueService) {
        this.ValueService = ValueService;
    }

    public Float getPercentageMisc() {
        return PercentageMisc;
    }

    public void setPercentageMisc(Float PercentageMisc) {
        this.PercentageMisc = PercentageMisc;
    }

    public Float getValueMisc() {
        return ValueMisc;
    }

    public void setValueMisc(Float ValueMisc) {
        this.ValueMisc = ValueMisc;
    }

    public Long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(Long Timestamp) {
        this.Timestamp = Timestamp;
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public PriceLists setFrom(ContentValues values) {
        // Every field is boxed, so a missing key just leaves that field null instead of throwing;
        // keys are matched by exact name, including case.
        PriceListID = values.getAsLong("PriceListID");
        PriceCalcTypeIDParts = values.getAsInteger("PriceCalcTypeIDParts");
        PriceCalcTypeIDService = values.getAsInteger("PriceCalcTypeIDService");
        PriceCalcTypeIDMisc = values.getAsInteger("PriceCalcTypeIDMisc");
        // The assignment order differs from the field order, which has no effect because each key
        // is read independently.
        ValueParts = values.getAsFloat("ValueParts");
        PercentageParts = values.getAsFloat("PercentageParts");
        ValueService = values.getAsFloat("ValueService");
        PercentageService = values.getAsFloat("PercentageService");
        ValueMisc = values.getAsFloat("ValueMisc");
        PercentageMisc = values.getAsFloat("PercentageMisc");
        Timestamp = values.getAsLong("Timestamp");
        return this;
    }
    
     /**
      * Builds detached PriceLists objects in table order, one per row. An empty DataTable gives an
      * empty list, and a row that lacks every key still yields an object with all fields null.
      */
     public static class TableParser extends DataTableParser<PriceLists>{

               public AbstractList<PriceLists> getEntities(DataTable table) {
                       ArrayList<PriceLists> entities = new ArrayList<PriceLists>();
                       for (ContentValues values : table.getData()) {
                               entities.add(new PriceLists().setFrom(values));
                       }
                       return entities;
               }
            
     }
    
    // KEEP METHODS END

}
