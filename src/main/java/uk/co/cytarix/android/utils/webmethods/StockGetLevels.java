/*
 * Asks the StockGetLevels service for quantities of the given parts and receives them into the
 * STOCK_QUANTITIES sync table.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utils.data.SyncDataTable;

public class StockGetLevels extends MiderelWebMethod {

    public static final String STOCK_LEVELS = "StockLevels";
    public static final String SERVICE_NAME = StockGetLevels.class.getName();
    public static final String STOCK_LEVELS_REQUIRED = "StockLevelsRequired";
    private static final String METHOD_NAME = "StockGetLevels";
    private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/StockGetLevels";

    /**
     * partNos is sent as a single string, exactly as given.
     */
    public StockGetLevels(String partNos) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        this.addProperty(STOCK_LEVELS_REQUIRED, partNos);
        this.addProperty(SyncDataTable.STOCK_QUANTITIES);
    }

    /**
     * Unlike StockGetPart and StockGetVanParts, this call does not clear the local sync table
     * before the request.
     */
    public static MiderelWebResponse getStockLevels(String inPartNos) throws MiderelRemoteDataException {
        return getRemoteData(SERVICE_NAME, new Object[]{inPartNos}, SyncDataTable.STOCK_QUANTITIES);

    }
}
