/*
 * Sends one stored error record to the LogError web service and records on it whether the send
 * worked. The constructor turns the record's fields, device details and Base64 logcat text into
 * request properties. sendError runs the call and reads back a boolean, and SendErrorLogTask does
 * this in the background and then saves the outcome on the record.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.tablebeans.settings.ErrorLogTableBean;
import uk.co.cytarix.android.utils.valueobjects.AppConstants;

public class LogError extends MiderelWebMethod {

	public static final String SERVICE_NAME = LogError.class.getName();
	public static final String METHOD_NAME = "LogError";
	
	public static final String LOG_ERROR_RESULT = "LogErrorResult";

	private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/LogError";
	
	public static final String ERROR_TYPE = "ErrorType";
	public static final String STACK_TRACE = "StackTrace";
	public static final String ERROR_SOURCE = "ErrorSource";
	public static final String DATA = "Data";
	public static final String VERSION_MAJOR = "VersionMajor";
	public static final String VERSION_MINOR = "VersionMinor";
	public static final String VERSION_BUILD_NO = "VersionBuildNo";
	public static final String VERSION_REVISION = "VersionRevision";
	public static final String DEVICEINFO = "DeviceInfo";
	public static final String LOGCAT = "LogCat";
	
	public LogError(ErrorLogTableBean eltb) {
		// The record's error number and message fill the base error slots rather than named
		// properties.
		super(METHOD_NAME, SOAP_ACTION, eltb.getErrorNumber(), eltb.getErrorMessage());
		addProperty(VERSION_MAJOR, eltb.getVersionMajor());
		addProperty(VERSION_MINOR, eltb.getVersionMinor());
		addProperty(VERSION_BUILD_NO, eltb.getVersionBuildNo());
		addProperty(VERSION_REVISION, eltb.getVersionRevision());
		addProperty(ERROR_SOURCE, eltb.getErrorSource());
		// defaultString turns a null into an empty string, so these three properties are never
		// null.
		addProperty(ERROR_TYPE, StringUtils.defaultString(eltb.getErrorType()));
		addProperty(STACK_TRACE, StringUtils.defaultString(eltb.getStackTrace()));
		addProperty(DATA, StringUtils.defaultString(eltb.getData()));
		addProperty("Timestamp", eltb.getTimeStamp());
		// Joined with no separator: system properties, a blank line, device info, a blank line.
		addProperty(DEVICEINFO, StringUtils.join(new String[]{
				AppConstants.getSystemProperties(),"\n\n",
				AppConstants.getDeviceInfo(),"\n\n"}) );
		// Stays empty when the record has no zipped logcat; otherwise the bytes become Base64 text
		// so they can travel as a string property.
		String sLogCat = "";
		byte[] bytLogCat = eltb.getLogCatZipped();
		if(bytLogCat != null) {
			sLogCat = new String(Base64.encodeBase64(bytLogCat));
		}
		addProperty(LOGCAT, sLogCat);		
	}
	
	public static boolean sendError(ErrorLogTableBean eltb) throws MiderelRemoteDataException {
		MiderelWebResponse pwr = sendRemoteData(SERVICE_NAME,
				new Object[]{eltb},
				LogError.LOG_ERROR_RESULT);
		// When the server status is not clean the result property is not read and false is
		// returned.
		if(pwr.serverStatus.isServerClean()) {
			return pwr.getBooleanProperty(LogError.LOG_ERROR_RESULT);
		}
		else {
			return false;
		}
	}
	
	public static class SendErrorLogTask extends BetterAsyncTask<Void, Void, Boolean> {
		
		private ErrorLogTableBean error;
		
		public SendErrorLogTask(Context ctx, ErrorLogTableBean error) {
			super(ctx);
			this.error = error;
		}

		

		@Override
		protected Boolean doCheckedInBackground(Context context, Void... params)
				throws Exception {
			// With no network or an unclean server status the call is skipped and false is
			// returned, so after() stores the record as unsent without raising an error.
			if(ApplicationContext.networkAvailable() && ApplicationContext.serverStatus.isServerClean()) {
				return sendError(error);
			}
			else {
				return false;
			}
			
		}

		@Override
		protected void after(Context context, Boolean sent) {
			error.setSent(sent);
			error.update();
		}
	
		@Override
		protected void handleError(Context context, Exception e) {
			// An exception thrown in the background, for example by sendError, ends here: it is
			// logged and the record is stored as unsent.
			Log.e(SERVICE_NAME, "Error sending error log", e);
			error.setSent(false);
			error.update();
		}



		
		
	}

}
