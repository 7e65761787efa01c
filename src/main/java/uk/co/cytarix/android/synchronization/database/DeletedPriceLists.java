/*
 * Carries the nullable PriceListID of one DELETED_PRICE_LISTS row. The one-argument constructor is
 * the one DeletedPriceListsDao uses when it builds entities from a cursor.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_PRICE_LISTS".
 */
public class DeletedPriceLists {

    private Long PriceListID;

    public DeletedPriceLists() {
    }

    public DeletedPriceLists(Long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public Long getPriceListID() {
        return PriceListID;
    }

    public void setPriceListID(Long PriceListID) {
        this.PriceListID = PriceListID;
    }

}
