/*
 * Sends a batch of recorded positions to the UpdatePositionHistory service and reports only
 * whether the server answered cleanly.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class UpdatePositionHistory extends MiderelWebMethod {
    public static final String POSITIONS = "Positions";
    public static final String SERVICE_NAME = UpdatePositionHistory.class.getName();
    private static final String METHOD_NAME = "UpdatePositionHistory";
    private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/UpdatePositionHistory";

    public UpdatePositionHistory(String positions) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        this.addProperty(POSITIONS, positions);
    }

    /**
     * Returns an empty string when the server status is clean and "false" otherwise, so callers
     * test the text rather than a boolean.
     */
    public static String sendPositions(String positions) throws MiderelRemoteDataException {
        MiderelWebResponse response = sendRemoteData(SERVICE_NAME, new String[]{positions}, "");
        return response.serverStatus.isServerClean() ? "" : "false";
    }

}
