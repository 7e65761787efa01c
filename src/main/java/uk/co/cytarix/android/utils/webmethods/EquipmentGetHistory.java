/*
 * Requests the history of one equipment record. getEquipmentHistory passes the id to
 * getRemoteProperties, and the constructor sends it as EquipID.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

/**
 * Gets the history for the given equipment record
 */

public class EquipmentGetHistory extends MiderelWebMethod {

    public static final String EQUIPMENT_HISTORY_RESULT = "EquipmentGetHistoryResult";

    private static final String METHOD_NAME = "EquipmentGetHistory";
    private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/" + METHOD_NAME;
    public static final String SERVICE_NAME = EquipmentGetHistory.class.getName();

    public EquipmentGetHistory(final long equipId) {

        super(METHOD_NAME, SOAP_ACTION, 0, "");
        addProperty("EquipID", equipId);

        // Registered with a name only, like the return tables in EquipmentFind; it is the same
        // string as EQUIPMENT_HISTORY_RESULT.
        addProperty("EquipmentGetHistoryResult");
    }

    /**
     * Takes a boxed Long while the constructor takes a primitive long.
     */
    public static MiderelWebResponse getEquipmentHistory(final Long equipId)
            throws MiderelRemoteDataException {

        return getRemoteProperties(SERVICE_NAME, new Object[]{equipId}, EQUIPMENT_HISTORY_RESULT);
    }

}
