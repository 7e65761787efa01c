/*
 * Requests the list of documents held for an equipment record. getDocuments logs the id and passes
 * an error number of 0, an empty error message and the id to getRemoteProperties in the
 * constructor's parameter order.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.util.Log;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class EquipmentGetDocuments extends MiderelWebMethod {

    public static final String EQUIP_GET_DOCS_RESULT = "EquipGetDocumentsResult";

    private static final String METHOD_NAME = "EquipGetDocuments";
    private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/" + METHOD_NAME;
    public static final String SERVICE_NAME = EquipmentGetDocuments.class.getName();

    private static final String TAG = EquipmentGetDocuments.class.getSimpleName();

    /**
     * The error number and message go to the base class. The equipment id is the only request
     * property.
     */
    public EquipmentGetDocuments(final int errorNumber,
                                 final String errorMessage,
                                 final Integer equipId) {

        super(METHOD_NAME, SOAP_ACTION, errorNumber, errorMessage);
        addProperty("EquipID", equipId);
    }

    public static MiderelWebResponse getDocuments(final Integer equipId)
            throws MiderelRemoteDataException {

        Log.d(TAG, "calling equip get documents with equip id = " + equipId);
        // The leading 0 and "" fill the constructor's errorNumber and errorMessage parameters.
        return getRemoteProperties(SERVICE_NAME, new Object[]{0, "", equipId}, EQUIP_GET_DOCS_RESULT);
    }
}
