/*
 * Runs on the error fields a web method returned. The constructor parses the error number, and
 * checkWebServiceReturn looks it up and lets the matching enum value change the shared server
 * status. It posts a log event on the Garage bus when the enum asks for it, and it throws once the
 * status is unclean.
 */
package uk.co.cytarix.android.usewebservice.utils;

import android.content.Intent;
import android.util.Log;

import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.enums.WebServiceExceptionEnum;
import uk.co.cytarix.android.exceptions.HandledWebServiceException;
import uk.co.cytarix.android.tablebeans.settings.ErrorLogTableBean;
import uk.co.cytarix.android.utils.db.InsertErrorEvent;
import uk.co.cytarix.android.utils.valueobjects.AppConstants;

/**
 * Acts on the error number a web service returned. Numbers known to WebServiceExceptionEnum
 * update ApplicationContext.serverStatus and, when the enum asks for it, are written to the error
 * log. If the error leaves the status unclean, the error screen is requested and the call is
 * stopped with a HandledWebServiceException carrying the user message. Any other number belongs
 * to the web method itself and is left for its caller to read.
 */
public class WebServiceErrorHandler {

	private static final String TAG = WebServiceErrorHandler.class.getSimpleName();

	private final String errorMessage;
	private final int errorNumber;
	private final String serviceName;

	public WebServiceErrorHandler(final String errorMessage, final String errorNumber, final String serviceName) {
		this.errorMessage = errorMessage;
		// A missing or non-numeric error number becomes 0.
		this.errorNumber = NumberUtils.toInt(errorNumber, 0);
		this.serviceName = serviceName;
	}

	public void checkWebServiceReturn() throws HandledWebServiceException {
		WebServiceExceptionEnum exc = WebServiceExceptionEnum.getException(errorNumber);
		// A number with no enum entry changes no shared state and throws nothing, so the web
		// method's own code sees it.
		if (exc == null) {
			Log.d(TAG, serviceName + " returned error " + errorNumber + " : " + errorMessage);
			return;
		}

		WebServerAvailability serverStatus = ApplicationContext.serverStatus;
		exc.updateServerStatus(serverStatus);
		// Set after updateServerStatus, so it replaces any number that update left.
		serverStatus.setLastErrorNumber(errorNumber);

		if (exc.needsLogging()) {
			Garage.getBus().post(new InsertErrorEvent(ErrorLogTableBean.getInstance(serviceName, errorNumber, errorMessage)));
		}

		// A known error that leaves the status clean is recorded and may be logged, but it does
		// not interrupt the call.
		if (!serverStatus.isServerClean()) {
			// The flag is set before the broadcast, so the error screen finds it when it reads the
			// status, and the message is kept through later resets until lastErrorProcessed.
			serverStatus.displayError();
			ApplicationContext.getContext().sendBroadcast(new Intent(AppConstants.SHOW_WEBSERVICE_ERROR));
			// The message carried is whatever the status holds after the enum's update.
			throw new HandledWebServiceException(serverStatus.getLastErrorMessage());
		}
	}
}
