/*
 * Two stock level filters: in stock only, or all.
 */
package uk.co.cytarix.android.activities.stock;

enum StockLevelFilterType {
    IN_STOCK, ALL
}
