/*
 * Requests a make/model manual by model ID and filename through the MakeModelGetManual web
 * service, with getManual as the entry point.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MakeModelGetManual extends MiderelWebMethod {

	private static final String METHOD_NAME = "MakeModelGetManual";

	private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/MakeModelGetManual";

	public static final String SERVICE_NAME = MakeModelGetManual.class.getName();
	
	public static final String MAKE_MODEL_GET_MANUAL_RESULT = "MakeModelGetManualResult";

	public MakeModelGetManual(int errorNumber, String errorMessage,
			Integer makeModelID, String filename) {
		super(METHOD_NAME, SOAP_ACTION, errorNumber, errorMessage);
		addProperty("MakeModelID", makeModelID);
		addProperty("Filename", filename);
	}
	
	public static MiderelWebResponse getManual(Integer makeModelID, String filename) throws MiderelRemoteDataException {
		// The array mirrors the constructor's four parameters, with 0 and an empty string as error
		// number and message; only MakeModelGetManualResult is requested back.
		return MiderelWebMethod.getRemoteProperties(SERVICE_NAME, 
				new Object[]{0, "", makeModelID, filename}, MAKE_MODEL_GET_MANUAL_RESULT);
	}

}
