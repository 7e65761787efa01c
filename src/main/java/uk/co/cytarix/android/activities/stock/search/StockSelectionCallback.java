/*
 * Marker type with no methods that StockSearch passes to the validator's setCallback.
 */
package uk.co.cytarix.android.activities.stock.search;

public interface StockSelectionCallback {
}
