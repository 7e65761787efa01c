/*
 * Turns numeric web service error codes into constants, each of which applies its own effect to a
 * WebServerAvailability and can supply a localised message from a string resource. getException
 * resolves a code to a constant, and that constant's updateServerStatus and needsLogging then say
 * how to react. Credential and client failures clear the password and stop the app. Server-side
 * faults deny access and mark the server down, and the account cases also log out. The maintenance
 * and upgrade cases only mark the server down, and three codes do nothing at all.
 */
package uk.co.cytarix.android.enums;

import android.util.Log;

import java.util.EnumSet;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;

public enum WebServiceExceptionEnum {
	/**
	 * BADLOGIN, UNKNOWNCLIENTAPPLICATION and UNKNOWNCOMPANY share this sequence, and none of them
	 * changes the server-up flag.
	 */
	BADLOGIN(32000,R.string.userNotValid){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.clearPassword();
			serverStatus.terminateApp();
			serverStatus.setAccessAllowed(false);
		}
    },
	NODATAFILE(32001,R.string.serverErrorTellAdmin){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.setAccessAllowed(false);
			serverStatus.setServerUp(false);
		}

    },
	DATAFILEVERSION(32002,R.string.serverBeingUpgraded){

		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.setAccessAllowed(false);
			serverStatus.setServerUp(false);
		}

		@Override
		public boolean needsLogging() {
			return false;
		}
    },
	MAINTENANCEMODE(32003,R.string.serverBeingMaintained){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.setServerUp(false);
		}

		@Override
		public boolean needsLogging() {
			return false;
		}
    },
	/**
	 * These three codes have empty handlers that never call getMessage, so their zero message id
	 * is not resolved here.
	 */
	LICENCING(32004,0){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
		}
	},
	ALREADYCONNECTED(32005,0){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
		}
	},
	NOTCONNECTED(32006,0){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
		}
	},
	/**
	 * The three account cases (locked, expired and substandard password) also log out with the
	 * same message, but unlike BADLOGIN they keep the stored password.
	 */
	ACCOUNTLOCKED(32008,R.string.accountLocked){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.terminateApp();
			serverStatus.setAccessAllowed(false);
			serverStatus.setServerUp(false);
			serverStatus.logout(getMessage());
		}
	},
	PASSWORDEXPIRED(32009,R.string.passwordExpired){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.terminateApp();
			serverStatus.setAccessAllowed(false);
			serverStatus.setServerUp(false);
			serverStatus.logout(getMessage());
		}
	},
	PASSWORDSUBSTANDARD(32010,R.string.passwordSubstandard){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.terminateApp();
			serverStatus.setAccessAllowed(false);
			serverStatus.setServerUp(false);
			serverStatus.logout(getMessage());
		}
	},
	SERVERFATAL(32766,R.string.serverErrorTellAdmin){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.setAccessAllowed(false);
			serverStatus.setServerUp(false);
		}
	},
	SERVERGENERAL(32767,R.string.serverErrorTellAdmin){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.setAccessAllowed(false);
			serverStatus.setServerUp(false);

		}
	},
	UNKNOWNCLIENTAPPLICATION(32768,R.string.applicationNotAuthorised){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {

			serverStatus.setMessage(getMessage());
			serverStatus.clearPassword();
			serverStatus.terminateApp();
			serverStatus.setAccessAllowed(false);

		}

    },
	UNKNOWNCOMPANY(32769,R.string.unknownCompany){
		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.clearPassword();
			serverStatus.terminateApp();
			serverStatus.setAccessAllowed(false);
		}

    },
	/**
	 * Like MAINTENANCEMODE, this leaves the access flag as it was and only marks the server down,
	 * and neither case asks for logging.
	 */
	INCOMPATIBLEPROTEANCOM(32770,R.string.serverBeingUpgraded){

		@Override
		public void updateServerStatus(WebServerAvailability serverStatus) {
			serverStatus.setMessage(getMessage());
			serverStatus.setServerUp(false);
		}

		@Override
		public boolean needsLogging() {
			return false;
		}
    };

	private final int code;
	private final int messageId;

    private static final String TAG = "WebServiceExceptionEnum";

	WebServiceExceptionEnum(int code, int messageId){
		this.code=code;
		this.messageId=messageId;
	}

	/**
	 * Looks up the text on each call rather than caching it.
	 */
	protected String getMessage(){
		return ApplicationContext.getContext().getString(messageId);
	}
	public int getCode() {
        return code;
    }

	public abstract void updateServerStatus(WebServerAvailability serverStatus);

	/**
	 * Scans every constant in declaration order and returns the first one whose code matches,
	 * logging its name at debug level. The codes are distinct, so at most one can match. Unknown
	 * codes, including 32007, which no constant uses, give null.
	 */
	public static WebServiceExceptionEnum getException(int errorNumber) {
		for (WebServiceExceptionEnum exc : EnumSet.allOf(WebServiceExceptionEnum.class)) {
            if (exc.getCode() == errorNumber) {
                Log.d(TAG, "Error exception located " + exc.name());
                return exc;
            }
		}
		return null;
	}

	/**
	 * Defaults to true, and only DATAFILEVERSION, MAINTENANCEMODE and INCOMPATIBLEPROTEANCOM
	 * return false.
	 */
	public boolean needsLogging(){
		return true;
	}
}
