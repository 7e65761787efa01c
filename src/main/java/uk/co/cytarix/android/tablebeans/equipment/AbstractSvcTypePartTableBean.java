/*
 * Abstract base for rows linking a service type to a stock header with a quantity, kept in three
 * columns: SvcTypeID, StockHeaderID and Qty. The same three fields move to ContentValues, back
 * from them, and into prepared statement parameters 1 to 3 in that order. The stock and contextId
 * fields are not read or written by any of these persistence methods.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import java.math.BigInteger;

import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;

public abstract class AbstractSvcTypePartTableBean<ASTP> extends AbstractPreparedStatementBean<AbstractSvcTypePartTableBean> {

    private static final long serialVersionUID = 1L;

    /**
     * columns
     */
    protected static final String ABSTRACT_COLUMNS[] = { "SvcTypeID", "StockHeaderID", "Qty" };

    // Foreign keys:
    protected Integer svcTypeId;
    protected Integer stockHeaderId;
    /**
     * Qty is held as a BigInteger, so quantities are whole numbers.
     */
    protected BigInteger qty;

    /**
     * Stock.
     */
    public StockLinesTableBean stock;

    /**
     * Optional context id
     */
    protected Integer contextId;

    @Override
    public void setContentValues(final ContentValues values) {
        putValue("SvcTypeID", svcTypeId, values);
        putValue("StockHeaderID", stockHeaderId, values);
        putValue("Qty", qty, values);
    }

    @Override
    public void setFrom(final ContentValues values) {
        svcTypeId = getInteger("SvcTypeID", values, true);
        stockHeaderId = getInteger("StockHeaderID", values, true);
        qty = getBigInteger("Qty", values, true);
    }

    @Override
    public void bindValuesForInsert(final SQLiteStatement sql) {
        int c = 1;
        bindValue(sql, c++, svcTypeId);
        bindValue(sql, c++, stockHeaderId);
        // Qty is the third and last parameter, so c is used without incrementing.
        bindValue(sql, c, qty);
    }

    @Override
    public void bindValue(final SQLiteStatement sql, final String column, final int position) {

        // The match is by exact column name, and no superclass fallback follows, so any other name
        // binds nothing.
        if ("SvcTypeID".equals(column)) {
            bindValue(sql, position, svcTypeId);
            return;
        }

        if ("StockHeaderID".equals(column)) {
            bindValue(sql, position, stockHeaderId);
            return;
        }

        if ("Qty".equals(column)) {
            bindValue(sql, position, qty);
            return;
        }
    }

    /**
     * @return the svcTypeId
     */
    public Integer getSvcTypeId() {
        return svcTypeId;
    }

    /**
     * @return the stockHeaderId
     */
    public Integer getStockHeaderId() {
        return stockHeaderId;
    }

    /**
     * @return the qty
     */
    public BigInteger getQty() {
        return qty;
    }

}
