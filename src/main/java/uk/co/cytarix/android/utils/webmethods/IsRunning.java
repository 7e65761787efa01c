/*
 * Asks the web service's IsRunning method whether the service is running, either at the default
 * address or at a given URL. Both public helpers go through isRunning(Object[]), whose array
 * matches one of the two constructors. The answer is false whenever the server status is not
 * clean.
 */
package uk.co.cytarix.android.utils.webmethods;

/**
 * SOAP connector class which will be used to connect to the MiderelWebService
 * in order to check whether it running or not
 */
@SuppressWarnings("unused")
public class IsRunning extends MiderelWebMethod {
    public static final String SERVICE_NAME = IsRunning.class.getName();
    private static final String METHOD_NAME = "IsRunning";
    private static final String SOAP_ACTION = "http://www.pda-services.example/MiderelPDA/MiderelWebService/" + METHOD_NAME;

    public static final String IS_RUNNING_RESULT = METHOD_NAME + "Result";

    public IsRunning() {
        super(METHOD_NAME, SOAP_ACTION);

    }

    public IsRunning(String url) {
        super(METHOD_NAME, SOAP_ACTION, url);
    }

    public static boolean isRunning() throws Exception {
        return isRunning(new Object[0]);
    }

    public static boolean isRunningAt(String url) throws Exception {
        return isRunning(new Object[]{url});
    }

    /**
     * An empty array lines up with the no-argument constructor and a one-element array with the
     * URL constructor. The result defaults to false, so a response that is not clean reads as "not
     * running".
     */
    static boolean isRunning(Object[] params) throws Exception {
        boolean result = false;
        MiderelWebResponse response = sendRemoteData(SERVICE_NAME,
                params, IS_RUNNING_RESULT);
        if (response.serverStatus.isServerClean()) {
            result = response.getBooleanProperty(IS_RUNNING_RESULT);
        }
        return result;
    }
}
