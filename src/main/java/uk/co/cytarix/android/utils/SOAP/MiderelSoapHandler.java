/*
 * Runs one web method, chosen by class name through reflection, as a SOAP 1.1 call and records the
 * outcome in the shared ApplicationContext.serverStatus and the online and data-saver
 * notifications. A caller sets the class name and constructor arguments, calls executeWebservice,
 * and then reads fields of the stored response through getResult, resultValueExists or
 * getWsResult. executeWebservice builds the web method object, takes its request, parameter array
 * and optional timeouts, and passes them to getResponse. getResponse picks an HTTP or HTTPS
 * transport and turns transport and parse failures into the app's own exception types.
 * executeWebservice absorbs most of those failures into status updates and rethrows others as
 * MiderelSoapObjectException; the request, response and timeouts are instance fields reused across
 * calls.
 */
package uk.co.cytarix.android.utils.SOAP;

import android.os.Build;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.text.StrTokenizer;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.BadIPAddressException;
import uk.co.cytarix.android.exceptions.HandledWebServiceException;
import uk.co.cytarix.android.exceptions.MiderelExceptionReporter;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelSoapObjectException;
import uk.co.cytarix.android.exceptions.MiderelSoapSSLException;
import uk.co.cytarix.android.exceptions.MiderelUpgradeExistsException;
import uk.co.cytarix.android.exceptions.ServerAccessDeniedException;
import uk.co.cytarix.android.notification.MiderelDataSaverNotification;
import uk.co.cytarix.android.notification.MiderelOnlineStatusNotification;
import uk.co.cytarix.android.usewebservice.utils.WebServiceErrorHandler;
import uk.co.cytarix.android.utils.data.WebServiceData;
import uk.co.cytarix.android.utils.webmethods.CheckVersion;
import uk.co.cytarix.android.utils.webmethods.CompanyListGet;
import uk.co.cytarix.android.utils.webmethods.IsRunning;
import uk.co.cytarix.android.utils.webmethods.LogError;

public class MiderelSoapHandler {

    /**
     * Names of public no-argument methods looked up on the web method class; getRequest and
     * getParams must exist, while the two timeout getters are optional.
     */
    private static final String CONNECT_TIMEOUT_METHOD = "getConnectTimeout";
    private static final String ERROR_MESSAGE = "ErrorMessage";
    private static final String ERROR_NUMBER = "ErrorNumber";
    private static final String PARAMS_METHOD = "getParams";
    private static final String READ_TIMEOUT_METHOD = "getReadTimeout";
    private static final String REQUEST_METHOD = "getRequest";
    public static final String WEB_SERVICE_CALL = "Web service call";

    private static final String TAG = MiderelSoapHandler.class.getSimpleName();

    // Read timeout in milliseconds.
    public static int defaultReadTimeout = 45 * 1000;

    // Connect timeout in milliseconds.
    public static int defaultConnectTimeout = 10 * 1000;

    // The result
    private StringBuilder result;

    // The web service result
    SoapObject wsResult = null;

    // The web service name
    private String name = null;

    // The constructor parameters
    private Object[] constructorArgs = null;

    // The request
    private SoapObject request = null;

    // The timeouts
    private int connectTimeout = defaultConnectTimeout;
    /**
     * Both timeouts start from the static defaults and change only when the web method class
     * supplies a getter, so a value taken from one call stays in force for later calls on the same
     * instance.
     */
    private int readTimeout = defaultReadTimeout;

    /**
     * setServiceName and setConstructorParams must be called first. Failures are either turned
     * into serverStatus and notification updates with a normal return, or rethrown, depending on
     * the catch block that handles them.
     */
    public void executeWebservice() throws Exception     {
        // No data network available
        if (!ApplicationContext.networkAvailable()) {
            // This path returns before serverStatus.reset(), so wsResult is cleared here.
            wsResult = null;
            // This path returns normally without throwing, so the caller sees success with a null
            // wsResult, and a later getResult call then throws.
            ApplicationContext.serverStatus.setServerUp(false);
            ApplicationContext.serverStatus.setMessage(ApplicationContext.getContext().getString(R.string.noConnectionToServer));
            ApplicationContext.serverStatus.setTimeoutOccurred();
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            MiderelExceptionReporter.recordException(new SocketException("No data network available"), null);
            return;
        }

        // Show or clear the data saver notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The data saver check only runs on Android 7.0 (API 24) and later; older devices
            // leave the notification untouched.
            if (ApplicationContext.dataSaverEnabled()) {
                MiderelDataSaverNotification.getInstance().setDataSaverStatus();
            } else {
                MiderelDataSaverNotification.getInstance().clearStatus();
            }
        }

        // Reset the status
        ApplicationContext.serverStatus.reset();

        // Reset the result
        result = new StringBuilder();
        // Clearing wsResult means a failure before the response arrives does not leave the
        // previous call's response readable.
        wsResult = null;

		/*
		 * The actual work
		 */
        try {

            // Exempt web methods skip the upgrade and access checks
            if (!isWebMethodExemptFromChecks()) {
                // Both flags come from Preferences. Throwing here lets the matching catch blocks
                // set the status without contacting the server.
                if (Preferences.anUpgradeExists()) {
                    throw new MiderelUpgradeExistsException("Client Upgrade is waiting");
                }

                if (Preferences.isWSAccessDenied()) {
                    throw new ServerAccessDeniedException("Miderel server is refusing access");
                }
            }

            // Get an instance of the Web Method and instantiate the request and
            // parameters
            Class<?> c = Class.forName(name);

            // Check for the appropriate constructor
            Constructor<?> ct = null;
            Class<?>[] pvec = null;
            // The first declared constructor with the same number of parameters as constructorArgs
            // is taken; parameter types are not compared, so with two constructors of equal arity
            // the choice follows the order reflection reports.
            for (Constructor<?> con : c.getDeclaredConstructors()) {
                // constructorArgs and name must be set before this call. A null in either raises a
                // NullPointerException, which the generic catch turns into
                // MiderelSoapObjectException.
                if (con.getParameterTypes().length == this.constructorArgs.length) {
                    ct = con;
                    pvec = con.getParameterTypes();
                    break;
                }
            }

            // Check one was found
            if (ct == null) {
                // A constructor found here can still fail in the next step, because getConstructor
                // sees only public constructors; its NoSuchMethodException ends in the generic
                // catch.
                throw new MiderelSoapObjectException("No matching constructor found");
            }

            // Create the web method instance
            Object webMethod = c.getConstructor(pvec).newInstance(this.constructorArgs);

            // Construct the method signatures
            Class<?>[] arguments = new Class[0];
            // A missing getRequest or getParams throws NoSuchMethodException, which the generic
            // catch wraps in MiderelSoapObjectException.
            Method requestMethod = c.getMethod(REQUEST_METHOD, arguments);
            Method paramMethod = c.getMethod(PARAMS_METHOD, arguments);

            // Invoke methods
            this.request = (SoapObject) requestMethod.invoke(webMethod, (Object[]) arguments);
            // getResponse reads this array by index: element 2 is the endpoint URL and element 3
            // the SOAP action, so at least four entries are needed.
            String[] params = (String[]) paramMethod.invoke(webMethod, (Object[]) arguments);

            // Connect timeout
            try {
                // Any failure here, including a missing method or a null return that fails when
                // unboxed, is only logged, and the current value is kept.
                Method m = c.getMethod(CONNECT_TIMEOUT_METHOD, arguments);
                this.connectTimeout = (Integer) m.invoke(webMethod, (Object[]) arguments);
            } catch (Exception e) {
                Log.v(TAG, "Ignored invocation exception :" + e.getMessage());
            }

            // ReadTimeout
            try {
                Method m = c.getMethod(READ_TIMEOUT_METHOD, arguments);
                this.readTimeout = (Integer) m.invoke(webMethod, (Object[]) arguments);
            } catch (Exception e) {
                Log.v(TAG, "Ignored invocation exception :" + e.getMessage());
            }

            Log.d(TAG, "Connect Timeout = " + connectTimeout);
            Log.d(TAG, "Read Timeout = " + readTimeout);

            // Get the response
            this.wsResult = getResponse(params);

            Log.d(TAG, "No exception reported from soap ws call");

            // getResponse returns the envelope's bodyIn cast to SoapObject, which can be null
            // without an exception.
            if (this.wsResult == null) {
                throw new MiderelSoapObjectException("Soap result is null, but no other exception reported");
            }

            // Get and check for an error message from the WS
            String errorMessage = this.wsResult.hasProperty(ERROR_MESSAGE) ? this.wsResult.getProperty(ERROR_MESSAGE).toString()
                    : "There is no ErrorMessage for this Webservice";

            Log.d(TAG, errorMessage == null ? "ErrorMessage is null" : errorMessage);

            // Determine if the WS sent back an error number...
            if (this.wsResult.hasProperty(ERROR_NUMBER)) {
                String errorNumber = this.wsResult.getProperty(ERROR_NUMBER).toString();
                // toInt gives 0 for null, empty or non-numeric text, so only a non-zero number
                // runs the handler; for example "0" or "abc" is ignored and "12" is handled.
                if (NumberUtils.toInt(errorNumber, 0) != 0) {
                    Log.w(TAG, "Error number = " + errorNumber);

                    // Call the error handler
                    new WebServiceErrorHandler(errorMessage, errorNumber, name).checkWebServiceReturn();
                }
            } else {
                Log.d(TAG, "No error number in response");
            }

            // Set status to online.
            if (!this.name.endsWith(CheckVersion.class.getSimpleName())) {
                // Every successful call except CheckVersion marks the notification online;
                // CheckVersion leaves it as it was.
                MiderelOnlineStatusNotification.getInstance().setStatusOnline();
            }
        } catch (HandledWebServiceException hwse) {
            // The error has been handled. No more action needed.
            Log.d(TAG, "WebService error code dealt with : " + hwse.getMessage());
            // If the error handler above throws HandledWebServiceException, this block marks the
            // notification offline and passes the exception on unchanged.
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            throw hwse;
        } catch (BadIPAddressException b) {
            Log.d(TAG, "Bad IP Address exception");
            ApplicationContext.serverStatus.setServerUp(false);
            ApplicationContext.serverStatus.setMessage(ApplicationContext.getContext().getString(R.string.checkServerDetailSettings));
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            // The request is reported with credential fields removed from its text; see
            // obscureCredentials.
            MiderelExceptionReporter.recordException(b, obscureCredentials(this.request));
        } catch (ServerAccessDeniedException si) {
            ApplicationContext.serverStatus.setServerUp(false);
            ApplicationContext.serverStatus.setMessage(si.getError());
            // Reached from the Preferences check above or from getResponse when the reply is not
            // the expected XML; no exception report is made.
            ApplicationContext.serverStatus.setAccessAllowed(false);
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
        } catch (InvocationTargetException iae) {
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            Log.e(TAG, "Invocation Exception", iae);
            // Reflection wraps any exception thrown by the constructor, getRequest or getParams in
            // this type; timeout getter failures never reach here. The cause is appended with no
            // separator.
            throw new MiderelSoapObjectException("MiderelSoapObject invocation Exception" + iae.getCause());
        } catch (MiderelSoapSSLException ssle) {
            Log.i(TAG, "Using SSL - no connectivity : " + ssle.getMessage());
            ApplicationContext.serverStatus.setServerUp(false);
            ApplicationContext.serverStatus.setMessage(ApplicationContext.getContext().getString(R.string.securityAuthenticationAccessRefused) + ssle.getMessage());
            ApplicationContext.serverStatus.setTimeoutOccurred();
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            MiderelExceptionReporter.recordException(ssle, obscureCredentials(this.request));
        } catch (SocketTimeoutException ste) {
            // getResponse treats an empty timeout message as a read timeout. In that case the
            // server is still marked up and the notification is not changed; a non-empty message
            // means the connection was not made.
            if (StringUtils.isNotEmpty(ste.getMessage())) {
                Log.i(TAG, "Timeout - appears to be no connectivity to Miderel :" + ste.getMessage());
                String notifyText;
                // The message is compared to a string resource to tell "no device data" apart from
                // "server not contacted".
                if (ste.getMessage().equals(ApplicationContext.getContext().getString(R.string.noDataNetworkAvailable))) {
                    notifyText = ApplicationContext.getContext().getString(R.string.deviceNoDataConnectivity);
                } else {
                    notifyText = ApplicationContext.getContext().getString(R.string.miderelServerNotContacted);
                }
                ApplicationContext.serverStatus.setServerUp(false);
                ApplicationContext.serverStatus.setMessage(notifyText);
                ApplicationContext.serverStatus.setTimeoutOccurred();
                MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            } else {
                ApplicationContext.serverStatus.setServerUp(true);
                ApplicationContext.serverStatus.setMessage(ApplicationContext.getContext().getString(R.string.miderelServerNotResponding));
                ApplicationContext.serverStatus.setTimeoutOccurred();
            }
            // Status is still updated above; only the exception report is skipped when the failing
            // call is LogError.
            if (isMethodLogRequired()) {
                return;
            }
            MiderelExceptionReporter.recordException(ste, obscureCredentials(this.request));
        } catch (SocketException se) {
            // SocketTimeoutException, SocketException and EOFException all extend IOException, so
            // their blocks must come before the IOException block to get their own handling.
            Log.i(TAG, "Timeout - appears to be no connectivity to Miderel :" + se.getMessage());
            ApplicationContext.serverStatus.setServerUp(false);
            ApplicationContext.serverStatus.setMessage(ApplicationContext.getContext().getString(R.string.miderelServerNotContacted));
            ApplicationContext.serverStatus.setTimeoutOccurred();
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            if (isMethodLogRequired()) {
                return;
            }
            MiderelExceptionReporter.recordException(se, obscureCredentials(this.request));
        } catch (EOFException eofe) {
            Log.i(TAG, "Timeout - appears to be no connectivity to Miderel :" + eofe.getMessage());
            ApplicationContext.serverStatus.setServerUp(false);
            ApplicationContext.serverStatus.setMessage(ApplicationContext.getContext().getString(R.string.miderelServerNotContacted));
            ApplicationContext.serverStatus.setTimeoutOccurred();
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            if (isMethodLogRequired()) {
                return;
            }
            MiderelExceptionReporter.recordException(eofe, obscureCredentials(this.request));
        } catch (IOException ioe) {
            Log.i(TAG, "Unexpected IOException - appears to be no connectivity to Miderel :" + ioe.getMessage());
            // For a message "Broken pipe" the status text becomes the not-contacted text followed
            // by " - Broken pipe"; a null or empty message adds nothing.
            String extraMsg = StringUtils.isEmpty(ioe.getMessage()) ? "" : (" - " + ioe.getMessage());
            ApplicationContext.serverStatus.setServerUp(false);
            ApplicationContext.serverStatus.setMessage(ApplicationContext.getContext().getString(R.string.miderelServerNotContacted) + extraMsg);
            ApplicationContext.serverStatus.setTimeoutOccurred();
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            if (isMethodLogRequired()) {
                return;
            }
            MiderelExceptionReporter.recordException(ioe, obscureCredentials(this.request));
        } catch (MiderelUpgradeExistsException ee) {
            Log.i(TAG, "A client upgrade is waiting - no access to WS allowed");
            // Unlike network failures, a pending upgrade also clears access and makes no exception
            // report.
            ApplicationContext.serverStatus.setServerUp(false);
            ApplicationContext.serverStatus.setMessage(ApplicationContext.getContext().getString(R.string.doMiderelUpdate));
            ApplicationContext.serverStatus.setAccessAllowed(false);
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
        } catch (Exception e) {
            MiderelOnlineStatusNotification.getInstance().setStatusOffline();
            ApplicationContext.serverStatus.setServerUp(false);
            Log.d(TAG, "Setting server up flag to false");
            Log.e(TAG, e.toString(), e);
            // Both branches throw the same type and differ only in the message prefix chosen from
            // the exception's text.
            if (e.toString().contains("illegal property")) {
                throw new MiderelSoapObjectException("MiderelSoapObject Other Exception ", e);
            }
            throw new MiderelSoapObjectException("MiderelSoapObject exception ", e);
        }
    }

    /**
     * Fully qualified class name passed to Class.forName; the exemption and logging checks match
     * it by suffix.
     */
    public void setServiceName(String name) {
        this.name = name;
    }

    public void setConstructorParams(Object[] obj) {
        this.constructorArgs = obj;
    }

    /**
     * Reuses one StringBuilder. An empty or null input is returned as given; a missing or null
     * property, or one whose uncompressed text is exactly "anyType{}", gives null.
     */
    public String getResult(String in) {

        if (result == null) {
            result = new StringBuilder();
        } else {
            result.setLength(0);
        }

        try {
            if (this.wsResult == null) {
                // This exception is raised inside the try, so the catch below wraps it, and the
                // caller receives MiderelRuntimeException.
                throw new MiderelSoapObjectException("wsResult = null when trying to get result");
            }

            // Avoid uncertainty about whether a "null" string is being returned
            if (StringUtils.isEmpty(in)) {
                Log.d(TAG, "No result requested.  Returning empty string");
                return in;
            }

            if (wsResult.hasProperty(in) && wsResult.getProperty(in) != null) {
                result.append(WebServiceData.uncompressIfNeeded(wsResult.getProperty(in).toString()));
                // The comparison is made after uncompressing, so it applies to the final text, not
                // to the raw property value.
                if (result.toString().equals("anyType{}")) {
                    result.setLength(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving property", e);
            throw new MiderelRuntimeException("MiderelSoapObject getResult() property = " + in + " Exception:\n ", e);
        }
        return result.length() > 0 ? result.toString() : null;
    }

    /**
     * Uses the same "anyType{}" rule as getResult, but without uncompressing. A null wsResult ends
     * in MiderelRuntimeException.
     */
    public boolean resultValueExists(String in) {
        // hasProperty is checked first, so an unknown name returns false rather than throwing.
        try {
            if (wsResult.hasProperty(in) && wsResult.getProperty(in) != null) {
                return !wsResult.getProperty(in).toString().equals("anyType{}");
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving property", e);
            throw new MiderelRuntimeException("MiderelSoapObject getResult() property = " + in + " Exception:\n ", e);
        }
    }

    /**
     * params[2] is read before the try, so too short an array throws straight out of this method,
     * while params[3] fails inside the try and is wrapped as MiderelRuntimeException.
     */
    public SoapObject getResponse(final String[] params) throws Exception {

        // See if ssl is required and set up transport appropriately
        HttpTransportSE transport;

        if (Preferences.useSSL()) {
            Log.d(TAG, "Using SSL to access " + params[2]);
            transport = new MiderelHttpsTransportSE(params[2], this.connectTimeout, this.readTimeout);
        } else {
            transport = new MiderelHttpTransportSE(params[2], this.connectTimeout, this.readTimeout);
        }

        Object rawResult = null;
        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the namespace and parameter encoding that .NET web
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(this.request);

            // debug makes the transport keep the raw response text, which the generic catch logs
            // through responseDump.
            transport.debug = true;
            Log.d(TAG, "About to do http call to " + request.getName());
            Log.d(TAG, "params[3] = " + params[3]);

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            if (Preferences.isAuthentication()) {
                Log.d(TAG, "Using authentication with name and password from preferences");
                // The header value is "Basic " followed by the Base64 form of the Preferences
                // text; without authentication the same call is made with an empty header list.
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(Preferences.getAuthentication().getBytes())));
                transport.call(params[3], envelope, headerList);
            } else {
                transport.call(params[3], envelope, headerList);
            }

            Log.d(TAG, "http call to webservice completed");

            // getResponse throws SoapFault when the body is a fault; otherwise its value is only
            // used by the log in the generic catch.
            rawResult = envelope.getResponse();

            return (SoapObject) envelope.bodyIn;
        } catch (SoapFault sf) {
            // Handle within MiderelSoapHandler
            Log.e(TAG, "Soap fault encountered : ", sf);
            throw new MiderelRemoteDataException(sf);
        } catch (IOException ioe) {
            // The same message rule as in executeWebservice: an empty message is treated as a read
            // timeout and any other as a connect timeout.
            if (ioe instanceof SocketTimeoutException) {
                if (StringUtils.isEmpty(ioe.getMessage())) {
                    Log.d(TAG, "ReadTimeout");
                } else {
                    Log.d(TAG, "ConnectTimeout");
                }
            } else if (ioe instanceof EOFException) {
                Log.d(TAG, "EOF exception in http processing");
            } else {
                String msg = StringUtils.defaultString(ioe.getMessage());
                // An SSL or HTTP error becomes MiderelSoapSSLException unless it is really a
                // connect timeout or an unresolved host. In that case the original IOException is
                // rethrown.
                if (msg.contains(MiderelHttpsServiceConnectionSE.SSL_ERROR) || msg.contains("HTTP")) {
                    // Connect timeouts and unresolved hosts fall through and are rethrown as the
                    // original IOException, so executeWebservice reports them as not contacted
                    // rather than as a security refusal.
                    if (msg.contains("connect timed out at") || msg.contains("connect timed out") || msg.contains("Unable to resolve host")) {
                        Log.d(TAG, "SSL error, connection error");
                    } else {
                        throw new MiderelSoapSSLException(ioe.getMessage(), ioe);
                    }
                } else {
                    if (msg.contains("Stream closed")) {
                        Log.e(TAG, "SSL error, stream closed", ioe);
                    }
                }
                Log.e(TAG, "Unknown IO Exception", ioe);
            }
            // The original exception is rethrown so that the socket, EOF and IOException blocks in
            // executeWebservice can handle it.
            throw ioe;
        } catch (XmlPullParserException xe) {
            Log.w(TAG, "XML Pull parser exception: " + xe.getMessage());
            // A reply that cannot be parsed as XML is treated as a wrong server address, so
            // executeWebservice tells the user to check the server settings.
            throw new BadIPAddressException(); // Not Proteansystems WS
        } catch (Exception e) {

            Log.w(TAG, "general web service exception" + e.getMessage());

            Log.d("Server Response", ObjectUtils.defaultIfNull(rawResult, "No Result(result is null) ").toString());
            Log.d("Server Response Content", ObjectUtils.defaultIfNull(transport.responseDump, "No Response content(transport.responseDump is null) ").toString());

            // The exception is classified by its text: "unexpected type" means a bad address,
            // "expected: START_TAG" means access denied, and anything else is wrapped as
            // MiderelRuntimeException.
            if (e.toString().contains("unexpected type")) {
                throw new BadIPAddressException(); // Not Proteansystems WS
            } else if (e.toString().contains("expected: START_TAG")) {
                throw new ServerAccessDeniedException();
            } else {
                throw new MiderelRuntimeException(e);
            }
        }
    }

    /**
     * Null after the no-network return or after any failure before the response was stored.
     */
    public SoapObject getWsResult() {
        return wsResult;
    }

    private boolean isWebMethodExemptFromChecks() {
        // Matched by name suffix, so a fully qualified name such as a.b.CheckVersion qualifies.
        return this.name.endsWith(CheckVersion.class.getSimpleName()) || this.name.endsWith(IsRunning.class.getSimpleName()) || this.name.endsWith(CompanyListGet.class.getSimpleName());
    }

    private boolean isMethodLogRequired() {
        // Failures of the error logging call itself are not reported again
        return this.name.endsWith(LogError.class.getSimpleName());
    }

    /**
     * Removes credential fields from the request text before it is reported.
     *
     * @param request The request
     * @return string
     */
    private String obscureCredentials(SoapObject request) {
        // The null result is passed unchanged to the exception reporter.
        if (request == null) {
            return null;
        }

        // Filtering only runs when ApplicationID or Password is present; UserName is removed only
        // in that case.
        if (!request.hasProperty("ApplicationID") && !request.hasProperty("Password")) {
            return request.toString();
        }

        // Works on the request's text. For example, "Login{UserName=u; Password=p; Count=3; }"
        // splits on ";" into "Login{UserName=u", " Password=p", " Count=3" and " }".
        List<String> tokens = new StrTokenizer(request.toString(), ";").getTokenList();
        ArrayList<String> revisedList = new ArrayList<String>();
        String prefix = "";

        for (int i = 0; i < tokens.size(); i++) {
            String value = tokens.get(i);
            if (i == 0) {
                // Only the first token carries the "Name{" prefix, so it is split off at the first
                // "{" before testing; in the example the prefix becomes "Login{" and the value
                // "UserName=u".
                String[] items = StringUtils.split(value, "{", 2);
                if (items.length > 1) {
                    prefix = items[0] + "{";
                    value = items[1];
                }
            }
            // Matching is by leading text after stripping, so any property whose name starts with
            // these words, such as PasswordHint, is removed too.
            if (!StringUtils.strip(value).startsWith("Password") && !StringUtils.strip(value).startsWith("ApplicationID") && !StringUtils.strip(value).startsWith("UserName")) {
                revisedList.add(value);
            }
        }

        // Joining the prefix with the kept tokens turns the example into "Login{ Count=3; }".
        return StringUtils.join(new String[] { prefix, StringUtils.join(revisedList, ";") });
    }
}
