/*
 * Fetches the manual information for one make/model ID through getRemoteProperties, and reads two
 * string results back into the response's property map.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MakeModelGetManuals extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MakeModelGetManuals";
	private static final String METHOD_NAME = "MakeModelGetManuals";
	public static final String MAKE_MODEL_GET_MANUALS_RESULT = METHOD_NAME
			+ "Result";
	public static final String SERVICE_NAME = MakeModelGetManuals.class.getName();

	public MakeModelGetManuals(int errorNumber, String errorMessage,
			Integer makeModelID) {
		super(METHOD_NAME, SOAP_ACTION, errorNumber, errorMessage);
		addProperty("MakeModelID", makeModelID);
		addProperty("ManualPath", "");
	}

	public static MiderelWebResponse getManuals(Integer makeModelID) throws MiderelRemoteDataException {
		// The array mirrors the constructor's order: error number 0, an empty error message, then
		// the ID. Both the method result and ManualPath are requested as plain strings, so each
		// key is put in the map even when its value is null.
		return getRemoteProperties(SERVICE_NAME, new Object[] { 0, "", makeModelID }, MAKE_MODEL_GET_MANUALS_RESULT,
				"ManualPath");
	}
}
