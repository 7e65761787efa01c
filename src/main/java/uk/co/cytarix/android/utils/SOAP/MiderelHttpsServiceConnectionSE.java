/*
 * Adapts an HttpsURLConnection to ksoap2's ServiceConnection so SOAP calls can run over HTTPS with
 * certificates the app keeps in its own keystore. The constructor opens the connection, wraps
 * hostname checks, picks an SSL socket factory by Android version and sets timeouts; ksoap2 then
 * drives the request through the interface methods. Most I/O failures are rethrown as IOException
 * whose message starts with the localized SSL_ERROR text, keeping only the original message and
 * not the original exception.
 */
package uk.co.cytarix.android.utils.SOAP;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.ksoap2.HeaderProperty;
import org.ksoap2.transport.ServiceConnection;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelSoapSSLException;
import uk.co.cytarix.android.helpers.KeystoreHelper;
import uk.co.cytarix.android.utils.http.MiderelSSLSocketFactory;

public class MiderelHttpsServiceConnectionSE implements ServiceConnection {
    private static final String TLS = "TLS";
	private static final String TAG = MiderelHttpsServiceConnectionSE.class.getSimpleName();
    /**
     * Default timeout for socket read operations.
     */
    private int readTimeout = 20000;
    
    /**
     * Opened in the constructor and used by every method; openConnection does not connect, so
     * settings can still change until connect or a stream call.
     */
    private HttpsURLConnection connection;

    /**
     * Creates a service connection to the HTTPS URL
     * @param proxy may be null
     * @param host
     * @param port
     * @param file
     * @throws IOException
     */
    public MiderelHttpsServiceConnectionSE(Proxy proxy, String host, int port, String file, int connectionTimeout) throws IOException {
        if (proxy == null) {
            connection = (HttpsURLConnection) new URL(MiderelHttpsTransportSE.PROTOCOL, host, port, file).openConnection();
        }else{
        	connection = (HttpsURLConnection) new URL(MiderelHttpsTransportSE.PROTOCOL, host, port, file).openConnection(proxy);            	
        }
        // The platform verifier is captured before being replaced, so a host passes if the normal
        // name check passes or, failing that, if the server's leaf certificate is in the app
        // keystore.
        final HostnameVerifier platformVerifier = connection.getHostnameVerifier();
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return platformVerifier.verify(hostname, session) || isInstalledServerCertificate(session);
            }
        });
        
        try {
        	// API 21 is Lollipop: older versions use MiderelSSLSocketFactory, newer ones a plain
        	// TLS SSLContext; both build their trust managers from the app keystore.
        	if (Build.VERSION.SDK_INT < 21) {
        		connection.setSSLSocketFactory(getPreLollipopSSLSocketFactory());
        	} else {
        		connection.setSSLSocketFactory(getLollipopOnwardsSSLSocketFactory());
        	}
        } catch (KeyManagementException e) {
        	// Key, algorithm and keystore errors are only logged, leaving the connection with its
        	// default socket factory; only MiderelSoapSSLException aborts construction.
        	Log.e(TAG, "Key Management Exception", e);
        } catch (NoSuchAlgorithmException e) {
        	Log.e(TAG, "No Such Algorithm Exception", e);
        } catch (KeyStoreException e) {
        	Log.e(TAG, "KeyStore Exception", e);
        } catch (MiderelSoapSSLException pse) {
        	throw new IOException(SSL_ERROR + pse.getMessage());
        }
        updateConnectionParameters(connectionTimeout);
    }
    
    /**
     * Creates a service connection to the HTTPS URL
     * @param proxy may be null
     * @param host
     * @param port
     * @param file
     * @param connectionTimeout  the connection timeout in milli seconds
     * @param readTimeout  the read timeout in milli seconds
     * @throws IOException
     */
    public MiderelHttpsServiceConnectionSE(Proxy proxy, String host, int port, String file, int connectionTimeout, int readTimeout) throws IOException {
    	// The four-argument constructor sets the read timeout to connectionTimeout; this then
    	// overrides it, so (10000, 30000) ends with a 10 s connect and a 30 s read timeout.
    	this(proxy, host, port, file, connectionTimeout);
    	setConnectionReadTimeout(readTimeout);
    }
    
    /**
     * Set the read timeout in the connection.
     * 
     * @param readTimeout the timeout in milli seconds
     */
    private void setConnectionReadTimeout(int readTimeout) {
    	connection.setReadTimeout(readTimeout);
	}
	/**
     * Creates a service connection to the HTTPS URL
     * @param host
     * @param port
     * @param file
     * @throws IOException
     */
    public MiderelHttpsServiceConnectionSE(String host, int port, String file, int connectionTimeout) throws IOException {
        this(null, host, port, file, connectionTimeout);
    }
    
    private void updateConnectionParameters(int connectionTimeout) {
        // Both timeouts take the same value here; setDoOutput is needed so ksoap2 can write the
        // SOAP request body.
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(connectionTimeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
	}

	@Override
	public void connect() throws IOException {
		try {
			connection.connect();	
		} catch (IOException ioe) {
			throw new IOException(SSL_ERROR + ioe.getMessage());
		}
	}
	
	@Override
	public void disconnect() {
		connection.disconnect();
	}

	@Override
	public List getResponseProperties() {
		// Flattens the header map into one HeaderProperty per value, so a header sent twice yields
		// two entries with the same key.
		Map<String, List<String>> properties = connection.getHeaderFields();
		Set<String> keys = properties.keySet();
		List retList = new LinkedList(); 
		for (Iterator<String> i = keys.iterator(); i.hasNext();) {
			String key = i.next();
			List<String> values = properties.get(key);
			for (int j=0; j<values.size(); j++) {
				retList.add(new HeaderProperty(key, values.get(j)));
			}
		}
		return retList;
	}
	
	/**
	 * These texts are read from resources when the class loads, so the application context must
	 * exist before first use; CONNECT_NO_CHALLENGES is matched against exception messages below.
	 */
	private static final String CONNECT_NO_CHALLENGES = ApplicationContext.getContext().getString(R.string.noAuthenticationChallenges);
	private static final String CHECK_BASIC_AUTH = ApplicationContext.getContext().getString(R.string.checkServerBasicAuthentication);
	public static final String SSL_ERROR = ApplicationContext.getContext().getString(R.string.sslConnectionError);
	@Override
	public int getResponseCode() throws IOException {
		try {
			return connection.getResponseCode();
		} catch (IOException ioe) {
			Log.e(TAG, "getResponseCode ", ioe);
			// For example, a message containing the no-challenges text becomes SSL_ERROR plus the
			// basic-authentication hint; any other message is kept after the prefix.
			if (ioe.getMessage().contains(CONNECT_NO_CHALLENGES)) {
				/* No authentication challenges were received, so point the user at the
				 * server's basic authentication set up.
				 */
				throw new IOException(SSL_ERROR + CHECK_BASIC_AUTH);
			} else {
				throw new IOException(SSL_ERROR + ioe.getMessage());
			}
		}
	}

	@Override
	public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
	}

	@Override
	public void setRequestMethod(String requestMethod) throws IOException {
		try {
			connection.setRequestMethod(requestMethod);
		} catch (IOException ioe) {
			Log.e(TAG, "setRequestMethod ", ioe);
			throw new IOException(SSL_ERROR + ioe.getMessage());
		}
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		try {
			return connection.getOutputStream();
		} catch (IOException ioe) {
			Log.e(TAG, "openOutputStream ", ioe);
			throw new IOException(SSL_ERROR + ioe.getMessage());
		}
	}

	@Override
	public InputStream openInputStream() throws IOException {
		try {
			return connection.getInputStream();
		} catch (IOException ioe) {
			Log.e(TAG, "openInputStream ", ioe);
			throw new IOException(SSL_ERROR + ioe.getMessage());
		}
	}

	@Override
	public InputStream getErrorStream() {
        return connection.getErrorStream();
	}

	@Override
	public String getHost() {
        return connection.getURL().getHost();
	}

	@Override
	public int getPort() {
        // Returns the port passed to the constructor; URL gives -1 only when -1 was passed in.
        return connection.getURL().getPort();
	}

	@Override
	public String getPath() {
        return connection.getURL().getPath();
	}


	/**
	 * Replaces the factory chosen in the constructor; it has effect only before the connection is
	 * made.
	 */
	public void setSSLSocketFactory(SSLSocketFactory sf) {
		connection.setSSLSocketFactory(sf);
	}

	private static boolean isInstalledServerCertificate(SSLSession session) {
		try {
			// Only the first, leaf certificate is looked up; getPeerCertificates throws if the
			// peer is unverified, which the catch turns into false.
			Certificate[] peer = session.getPeerCertificates();
			if (peer == null || peer.length == 0) {
				return false;
			}
			KeyStore keyStore = KeystoreHelper.getKeyStore(ApplicationContext.getContext());
			// A null keystore, or a certificate with no alias in it, means not installed.
			return keyStore != null && keyStore.getCertificateAlias(peer[0]) != null;
		} catch (Exception e) {
			Log.e(TAG, "Server certificate lookup failed", e);
			return false;
		}
	}

	private SSLSocketFactory getPreLollipopSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, MiderelSoapSSLException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Passing a null keystore makes the factory fall back to the system default trust store.
		tmf.init(KeystoreHelper.getKeyStore(ApplicationContext.getContext()));
		SSLSocketFactory sf = new MiderelSSLSocketFactory(tmf.getTrustManagers());
		return sf;
	}
	private SSLSocketFactory getLollipopOnwardsSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, MiderelSoapSSLException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(KeystoreHelper.getKeyStore(ApplicationContext.getContext()));
		SSLContext context = SSLContext.getInstance(TLS);
		// No key managers and the default random source: the client presents no certificate and
		// only trust decisions change.
		context.init(null, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

}
