/*
 * Describes the StockFindParts service call. It sends part number, description, manufacturer, part
 * mode and a record limit, and asks for a result flag plus header and line tables. partSearch
 * passes the raw arguments, keyed by class name, to the shared properties routine.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class StockFindParts extends MiderelWebMethod {
    private static final String METHOD_NAME = "StockFindParts";
    private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/StockFindParts";
    private static final String PART_DESCRIPTION = "PartDescription";
    private static final String REPLACEMENT_PARTS_ONLY = "ReplacementPartsOnly";
    private static final String RECORD_LIMIT = "RecordLimit";
    public static final String SERVICE_NAME = StockFindParts.class.getName();
    public static final String STOCK_FIND_PARTS_RESULT = "StockFindPartsResult";

    /**
     * The parameter order matches the array built in partSearch.
     */
    public StockFindParts(String partNo, String description, String manufacturerId, StockSearchParameters.PartMode partMode, int recordLimit) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        this.addProperty("PartNo", partNo);
        this.addProperty(PART_DESCRIPTION, description);
        this.addProperty("ManufacturerID", manufacturerId);
        // Sends the PartMode ordinal as an integer, so reordering the enum's constants changes the
        // value the server receives.
        this.addProperty(REPLACEMENT_PARTS_ONLY, partMode.ordinal());
        this.addProperty(RECORD_LIMIT, recordLimit);
        // Registered with empty values as output slots for the two tables that partSearch also
        // names.
        this.addProperty("StockHeaders", "");
        this.addProperty("StockLines", "");
    }

    /**
     * Passes the PartMode enum itself, and the constructor converts it. The result property name
     * comes first, then the same two table names that the constructor registers.
     */
    public static MiderelWebResponse partSearch(String partNo, String description, String manufacturerId, StockSearchParameters.PartMode partMode, int recordLimit) throws MiderelRemoteDataException {
        return MiderelWebMethod.getRemoteProperties(SERVICE_NAME,
                new Object[]{partNo, description, manufacturerId, partMode, recordLimit},
                STOCK_FIND_PARTS_RESULT,
                "StockHeaders",
                "StockLines");

    }
}
