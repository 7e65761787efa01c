/*
 * Requests one document for an equipment record by equipment id and file name. getDocument sends
 * an error number of 0 and an empty error message ahead of these two values, in the constructor's
 * parameter order, and names the result property to read back.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

/**
 * Gets a document associated with the given equipment based on id and file name
 */

public class EquipmentGetDocument extends MiderelWebMethod {

    public static final String EQUIP_GET_DOCUMENT_RESULT = "EquipGetDocumentResult";

    private static final String METHOD_NAME = "EquipGetDocument";
    private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/" + METHOD_NAME;
    public static final String SERVICE_NAME = EquipmentGetDocument.class.getName();

    /**
     * The error number and message are passed to the base class unchanged. Only the equipment id
     * and file name become request properties.
     */
    public EquipmentGetDocument(final int errorNumber,
                                final String errorMessage,
                                final Integer equipId,
                                final String fileName) {

        super(METHOD_NAME, SOAP_ACTION, errorNumber, errorMessage);
        addProperty("EquipID", equipId);
        addProperty("Filename", fileName);

    }

    public static MiderelWebResponse getDocument(final Integer equipId,
                                                 final String fileName)
            throws MiderelRemoteDataException {

        // Array order must match the constructor: error number, error message, equipment id, file
        // name.
        return getRemoteProperties(SERVICE_NAME, new Object[]{0, "", equipId, fileName}, EQUIP_GET_DOCUMENT_RESULT);
    }

}
