/*
 * Fetches one part's header, lines and stock levels from the StockGetPart service. It empties the
 * local STOCK_LEVELS sync table before each request.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.database.DaoSession;
import uk.co.cytarix.android.utils.data.SyncDataTable;

public class StockGetPart extends MiderelWebMethod {

    public static final String STOCK_HEADER = "StockHeader";
    public static final String SERVICE_NAME = StockGetPart.class.getName();
    private static final String METHOD_NAME = "StockGetPart";
    private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/StockGetPart";


    public StockGetPart(String partNo) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        this.addProperty("PartNo", partNo);
        this.addProperty(STOCK_HEADER);
        this.addProperty("StockLines");
        this.addProperty(SyncDataTable.STOCK_LEVELS);
    }

    /**
     * The local STOCK_LEVELS rows are deleted before the request. If the request throws, that
     * table is left empty.
     */
    public static MiderelWebResponse getStockLevels(String inPartNo) throws MiderelRemoteDataException {

        DaoSession session = ApplicationContext.getContext().getSyncDaoSession();
        SyncDataTable.STOCK_LEVELS.getDao(session).deleteAll();

        return MiderelWebMethod.getRemoteData(SERVICE_NAME, new Object[]{inPartNo}, SyncDataTable.STOCK_LEVELS);
    }

}
