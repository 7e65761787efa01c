/*
 * Two sort orders, by distance or by name.
 */
package uk.co.cytarix.android.activities.stock;

enum SortType {
    DISTANCE, NAME
}
