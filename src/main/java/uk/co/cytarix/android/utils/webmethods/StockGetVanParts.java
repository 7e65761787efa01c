/*
 * Requests van stock data from the StockGetVanParts service into a set of sync tables. getStock
 * first empties the local copy of each requested SyncDataTable, then calls the shared remote-data
 * routine with those same items.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.database.DaoSession;
import uk.co.cytarix.android.utils.data.SyncDataTable;

public class StockGetVanParts extends MiderelWebMethod {

    public static final String SERVICE_NAME = StockGetVanParts.class.getName();
    private static final String METHOD_NAME = "StockGetVanParts";
    private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/StockGetVanParts";

    /**
     * Registers ten sync tables as empty output slots, whichever subset a caller requests in
     * getStock.
     */
    public StockGetVanParts(String headersRequired) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        this.addProperty("StockHeadersRequired", headersRequired);
        this.addProperty(SyncDataTable.STOCK_HEADERS, "");
        this.addProperty(SyncDataTable.STOCK_LINES, "");
        this.addProperty(SyncDataTable.STOCK_SERIAL_NOS, "");
        this.addProperty(SyncDataTable.MAKE_MODELS, "");
        this.addProperty(SyncDataTable.MAKE_MODEL_METERS, "");
        this.addProperty(SyncDataTable.MAKE_MODEL_SVC_PARTS, "");
        this.addProperty(SyncDataTable.MAKE_MODEL_SVC_TYPES, "");
        this.addProperty(SyncDataTable.MAKE_MODEL_ATTRIBUTE_CATEGORIES, "");
        this.addProperty(SyncDataTable.MAKE_MODEL_ATTRIBUTES, "");
        this.addProperty(SyncDataTable.STORES, "");
    }

    /**
     * items may mix SyncDataTable values with other objects. Only the SyncDataTable ones are
     * cleared, but every item is forwarded. Clearing happens before the request, so a failed call
     * leaves those tables empty.
     */
    public static MiderelWebResponse getStock(String headersRequired, Object... items) throws MiderelRemoteDataException {
        //clear the requested sync tables before calling the server.
        DaoSession session = ApplicationContext.getContext().getSyncDaoSession();
        for (Object item : items) {
            if (item instanceof SyncDataTable) {
                SyncDataTable syncTable = (SyncDataTable) item;
                syncTable.getDao(session).deleteAll();
            }
        }
        return MiderelWebMethod.getRemoteData(SERVICE_NAME, new Object[]{headersRequired}, items);

    }
}
