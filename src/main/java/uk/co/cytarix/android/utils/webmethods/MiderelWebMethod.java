/*
 * Builds a ksoap2 request for one web method and runs calls through MiderelSoapHandler, turning
 * its results into a MiderelWebResponse. Constructors fill a SoapObject with properties in a fixed
 * order and fill a four-slot params array, and subclasses then append their own fields. The three
 * static helpers share one flow: configure a handler, execute it, copy
 * ApplicationContext.serverStatus into the response, and read results only when that status is
 * clean. Any exception raised inside that flow is rethrown as MiderelRemoteDataException.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.util.Log;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.database.DaoSession;
import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.SOAP.MiderelSoapHandler;
import uk.co.cytarix.android.utils.data.DataTableNames;
import uk.co.cytarix.android.utils.data.SyncDataTable;
import uk.co.cytarix.android.utils.valueobjects.AppConstants;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;

/**
 * Base for the SOAP web methods. Each subclass builds its request in a constructor. The static
 * helpers give MiderelSoapHandler the subclass name and an argument array that must follow that
 * constructor's parameter order.
 */
public abstract class MiderelWebMethod implements ColumnNames, DataTableNames {

	private static final String LOADED = "Loaded %1$s records for table %2$s";
	private static final String NAMESPACE = "http://www.fieldservice.example/MobilePDA/MobileWebService";
	public static final String USER_NAME = "UserName";
	public static final String PASSWORD = "Password";
	private static final String DEVICE_NAME = "DeviceName";
	private static final String COMPANY_ID = "CompanyID";
	public static final String NEW_PASSWORD = "NewPassword";
	public static final String APP_ID = "ApplicationID";
	public static final String ERROR_NUMBER = "ErrorNumber";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String RETURN_MESSAGE = "ReturnMessage";
	/**
	 * Returned by the subclasses' string helpers in place of a result when the server status is
	 * not clean.
	 */
	public static final String FAILED = "false";
	private static final String TAG = MiderelWebMethod.class.getSimpleName();
	/**
	 * Slot order set by every constructor: 0 namespace, 1 method name, 2 URL, 3 SOAP action.
	 */
	private String[] params = new String[4];
	private SoapObject request;

	/**
	 * On a clean status, stores responseKey's result with addProperty, then processes each request
	 * in order. A String request is read as a string table and kept only if non-null. Any other
	 * object is cast to SyncDataTable, marshalled with the same params and the sync DAO session,
	 * and kept only if marshal returns non-null; an object of another type raises
	 * ClassCastException, which is wrapped like any other failure. On a status that is not clean,
	 * the response carries only serverStatus.
	 */
	protected static MiderelWebResponse getRemoteData(
			final String serviceName, final String responseKey,
			final Object[] params, final Object... requests)
			throws MiderelRemoteDataException {
		MiderelSoapHandler pso = new MiderelSoapHandler();
		pso.setServiceName(serviceName);
		pso.setConstructorParams(params);
		final MiderelWebResponse response = new MiderelWebResponse();
		try {
			pso.executeWebservice();
			// The global status is read after execution, and it alone decides whether any result
			// is read.
			response.serverStatus = new WebServerAvailability(
					ApplicationContext.serverStatus);
			if (response.serverStatus.isServerClean()) {
				response.addProperty(responseKey,
						pso.getResult(responseKey));
				// The session is fetched only on a clean status, just before the requests that may
				// need it for marshalling.
				DaoSession session = ApplicationContext.getContext().getSyncDaoSession();
				for (Object request : requests) {
					Log.d(TAG, "Processing data for : " + request);
					// this is a string for the result
					if (request instanceof String) {
						String result = pso.getResult(request.toString());
						if (result != null) {
							response.addTable(request.toString(), result);
						}
					} else {
						SyncDataTable t = (SyncDataTable) request;
						// this is a sync table for a valid entity
						String result = t.marshal(pso.getResult(t.name), params, session);
						if (result != null) {
							response.addSyncTable(t, result);
						}
					}
				}

			}
			return response;
		} catch (Exception e) {
			// The cause's message becomes the wrapped exception's message.
			throw new MiderelRemoteDataException(e.getMessage(), e);
		}
	}

	protected static MiderelWebResponse getRemoteData(
			final String serviceName, final Object[] params,
			final Object ... requests)
			throws MiderelRemoteDataException {
		// Delegates with an empty response key, so every result the caller wants must be listed in
		// requests.
		return getRemoteData(serviceName, "", params, requests);
	}
	
	/**
	 * Unlike getRemoteData, results go into a property map. A String request is stored even when
	 * its result is null. A sync table's marshalled result is stored under its name and, when
	 * non-null, is also added as a sync table. The map is attached only on a clean status, so
	 * otherwise no property map is set.
	 */
	protected static MiderelWebResponse getRemoteProperties(final String serviceName,
			final Object[] params, final Object... requests) throws MiderelRemoteDataException {
		MiderelSoapHandler pso = new MiderelSoapHandler();
		pso.setServiceName(serviceName);
		pso.setConstructorParams(params);
		final MiderelWebResponse response = new MiderelWebResponse();
		final HashMap<String, Object> properties = new HashMap<>();
		try {
			// Fetched before execution here, so a failure to get the session is also wrapped, and
			// no call is made.
			DaoSession session = ApplicationContext.getContext().getSyncDaoSession();
			pso.executeWebservice();
			response.serverStatus = new WebServerAvailability(
					ApplicationContext.serverStatus);
			if (response.serverStatus.isServerClean()) {
				for (Object request : requests) {
					// this is a string for the result
					if (request instanceof String) {
						properties.put(request.toString(),
								pso.getResult(request.toString()));
					} else {
						SyncDataTable t = (SyncDataTable) request;
						// this is a sync table for a valid entity
						String result = t.marshal(pso.getResult(t.name), params, session);
						properties.put(t.name, result);
						if (result != null) {
							response.addSyncTable(t, result);
						}
					}
				}
				response.setProperties(properties);
			}
			return response;
		} catch (Exception e) {
			throw new MiderelRemoteDataException(e);
		}
	}
	
	/**
	 * Reads the single result for responseKey. Unlike getRemoteProperties, the property map is
	 * always set, and it is empty when the status is not clean.
	 */
	protected static MiderelWebResponse sendRemoteData(final String serviceName,
			final Object[] params, final String responseKey)
			throws MiderelRemoteDataException {
		MiderelSoapHandler pso = new MiderelSoapHandler();
		pso.setServiceName(serviceName);
		pso.setConstructorParams(params);
		final MiderelWebResponse response = new MiderelWebResponse();
		final HashMap<String, Object> properties = new HashMap<String, Object>();
		try {
			pso.executeWebservice();
			response.serverStatus = new WebServerAvailability(
					ApplicationContext.serverStatus);
			if (response.serverStatus.isServerClean()) {
				properties.put(responseKey, pso.getResult(responseKey));
			}
			response.setProperties(properties);
			return response;
		} catch (Exception e) {
			throw new MiderelRemoteDataException(e);
		}
	}

	/**
	 * Uses the credentials stored in AppVariables. SoapObject keeps properties in the order they
	 * are added: ApplicationID, UserName, Password (omitted for LogError), DeviceName, CompanyID.
	 * Subclass fields come after these, so MakeModelGetManuals, through the four-argument
	 * constructor, ends with ErrorNumber, ErrorMessage, MakeModelID, ManualPath.
	 */
	public MiderelWebMethod(String methodName, String soapAction) {
		request = new SoapObject(NAMESPACE, methodName);
		AppVariables av = AppVariables.getInstance();
		params[0] = NAMESPACE;
		params[1] = methodName;
		params[2] = av.getWebServiceUrl();
		params[3] = soapAction;
		addProperty(APP_ID, AppConstants.getApplicationID());
		addProperty(USER_NAME, av.getUserName());
		if (okToSendPassword(methodName)) {
			addProperty(PASSWORD, av.getPassword());
		}
		addProperty(DEVICE_NAME, av.getDeviceName());
		addProperty(COMPANY_ID, av.getCompanyID());
	}

	/**
	 * Takes the user name and password as arguments instead of the stored ones. Unlike the
	 * four-argument form, it places ErrorNumber and ErrorMessage right after ApplicationID, before
	 * the user fields.
	 */
	public MiderelWebMethod(String methodName, String soapAction,
			int errorNumber, String errorMessage, String userName,
			String password) {
		request = new SoapObject(NAMESPACE, methodName);
		AppVariables av = AppVariables.getInstance();
		params[0] = NAMESPACE;
		params[1] = methodName;
		params[2] = av.getWebServiceUrl();
		params[3] = soapAction;
		addProperty(APP_ID, AppConstants.getApplicationID());
		addProperty(ERROR_NUMBER, errorNumber);
		addProperty(ERROR_MESSAGE, errorMessage);
		addProperty(USER_NAME, userName);
		if (okToSendPassword(methodName)) {
			addProperty(PASSWORD, password);
		}
		addProperty(DEVICE_NAME, av.getDeviceName());
		addProperty(COMPANY_ID, av.getCompanyID());
	}

	/**
	 * Same order as the six-argument form, with NewPassword appended last.
	 */
	public MiderelWebMethod(String methodName, String soapAction,
			int errorNumber, String errorMessage, String userName,
			String password, String newPassword) {
		request = new SoapObject(NAMESPACE, methodName);
		AppVariables av = AppVariables.getInstance();
		params[0] = NAMESPACE;
		params[1] = methodName;
		params[2] = av.getWebServiceUrl();
		params[3] = soapAction;
		addProperty(APP_ID, AppConstants.getApplicationID());
		addProperty(ERROR_NUMBER, errorNumber);
		addProperty(ERROR_MESSAGE, errorMessage);
		addProperty(USER_NAME, userName);
		if (okToSendPassword(methodName)) {
			addProperty(PASSWORD, password);
		}
		addProperty(DEVICE_NAME, av.getDeviceName());
		addProperty(COMPANY_ID, av.getCompanyID());
		addProperty(NEW_PASSWORD, newPassword);
	}

	/**
	 * Sets only the endpoint data, with an explicit URL, and adds no properties, so every request
	 * field is left to the subclass.
	 */
	public MiderelWebMethod(String methodName, String soapAction, String url) {
		request = new SoapObject(NAMESPACE, methodName);
		params[0] = NAMESPACE;
		params[1] = methodName;
		params[2] = url;
		params[3] = soapAction;
	}

	public MiderelWebMethod(String methodName, String soapAction,
			int errorNumber, String errorMessage) {
		// Error fields are appended after CompanyID here.
		this(methodName, soapAction);
		addProperty(ERROR_NUMBER, errorNumber);
		addProperty(ERROR_MESSAGE, errorMessage);
	}

	public SoapObject getRequest() {
		return request;
	}

	/**
	 * Returns the internal array itself, so writes by the caller change this object's slots.
	 */
	public String[] getParams() {
		return params;
	}

	/**
	 * Both timeouts return the handler's shared defaults; a subclass may override either method to
	 * change it for one web method.
	 */
	public Integer getConnectTimeout() {
		return MiderelSoapHandler.defaultConnectTimeout;
	}

	public Integer getReadTimeout() {
		return MiderelSoapHandler.defaultReadTimeout;
	}

	/**
	 * Wraps the key and value in a PropertyInfo so both are set explicitly.
	 */
	protected void addProperty(final String key, final Object value) {
		request.addProperty(getRequestProperty(key, value));
	}
	
	protected void addProperty(final SyncDataTable table, final Object value) {
		// The table's name is used as the property name.
		request.addProperty(table.name, value);
	}

	protected void addProperty(final String key) {
		// no value, put empty string
		request.addProperty(getRequestProperty(key, ""));
	}

	protected void addProperty(final SyncDataTable key) {
		// no value, put empty string
		addProperty(key, "");
	}
	
	private static PropertyInfo getRequestProperty(final String key,
			final Object value) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(key);
		pi.setValue(value);
		return pi;

	}

	/**
	 * Exact, case-sensitive match against an excluded list that holds only LogError, so every
	 * other method name gets the Password property.
	 */
	private boolean okToSendPassword(final String webMethod) {
		String[] noPasswordUsed = { "LogError" };
		return !ArrayUtils.contains(noPasswordUsed, webMethod);
	}
}
