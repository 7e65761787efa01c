/*
 * Holds one row of price data as a plain entity and builds it from the ContentValues rows of a
 * DataTable. TableParser walks the table's rows in order, creating each entity with the
 * no-argument constructor and filling it through setFrom. The six-argument constructor, getters
 * and setters are what PartsPriceListDao uses to read and write the table.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table "PARTS_PRICE_LIST": the price of one stock line (stock header and stock
 * state) on a price list. SyncSQL.InsertPartPrices copies these rows into PriceListParts.
 */
public class PartsPriceList implements SyncTable<PartsPriceList> {

    private static final long serialVersionUID = 1L;

    /**
     * PriceListID, StockHeaderID and StockState are primitives and never null; together they form
     * the unique index key of the table.
     */
    private long PriceListID;
    private long StockHeaderID;
    private int StockState;
    private Integer PriceCalcTypeID;
    private Float Value;
    private Float Percentage;

    public PartsPriceList() {
    }

    /**
     * Argument order matches the DAO's column order, so readEntity passes cursor columns offset +
     * 0 to offset + 5 straight through.
     */
    public PartsPriceList(long PriceListID, long StockHeaderID, int StockState, Integer PriceCalcTypeID, Float Value, Float Percentage) {
        this.PriceListID = PriceListID;
        this.StockHeaderID = StockHeaderID;
        this.StockState = StockState;
        this.PriceCalcTypeID = PriceCalcTypeID;
        this.Value = Value;
        this.Percentage = Percentage;
    }

    public long getPriceListID() {
        return PriceListID;
    }

    public void setPriceListID(long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public long getStockHeaderID() {
        return StockHeaderID;
    }

    public void setStockHeaderID(long StockHeaderID) {
        this.StockHeaderID = StockHeaderID;
    }

    public int getStockState() {
        return StockState;
    }

    public void setStockState(int StockState) {
        this.StockState = StockState;
    }

    public Integer getPriceCalcTypeID() {
        return PriceCalcTypeID;
    }

    public void setPriceCalcTypeID(Integer PriceCalcTypeID) {
        this.PriceCalcTypeID = PriceCalcTypeID;
    }

    public Float getValue() {
        return Value;
    }

    public void setValue(Float Value) {
        this.Value = Value;
    }

    public Float getPercentage() {
        return Percentage;
    }

    public void setPercentage(Float Percentage) {
        this.Percentage = Percentage;
    }

    @Override
    public PartsPriceList setFrom(ContentValues values) {
        // The three key columns are unboxed into primitives, so each must be present; the other
        // three may be absent and become null.
        PriceListID = values.getAsLong("PriceListID");
        StockHeaderID = values.getAsLong("StockHeaderID");
        StockState = values.getAsInteger("StockState");
        PriceCalcTypeID = values.getAsInteger("PriceCalcTypeID");
        Value = values.getAsFloat("Value");
        // Example: values holding only PriceListID 5, StockHeaderID 9 and StockState 1 give an
        // entity whose PriceCalcTypeID, Value and Percentage are null, which PartsPriceListDao
        // then stores as NULL.
        Percentage = values.getAsFloat("Percentage");
        return this;
    }

    public static class TableParser extends DataTableParser<PartsPriceList> {

        @Override
        public AbstractList<PartsPriceList> getEntities(DataTable table) {
            // A new list on each call, one entity per row in table order; an empty table gives an
            // empty list, and a row lacking a key column ends the whole parse with the exception
            // thrown by setFrom.
            ArrayList<PartsPriceList> entities = new ArrayList<PartsPriceList>();
            for (ContentValues values : table.getData()) {
                entities.add(new PartsPriceList().setFrom(values));
            }
            return entities;
        }
    }

}
