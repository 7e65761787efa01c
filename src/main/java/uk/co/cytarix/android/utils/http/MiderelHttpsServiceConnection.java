/*
 * A ksoap2 ServiceConnection backed by one HttpsURLConnection. The constructor builds the https
 * URL, opens it (through the proxy when one is given), installs a socket factory whose trust comes
 * from KeystoreHelper's keystore, and then applies timeouts. Every later call forwards to that
 * connection, and I/O failures are rethrown as IOException with the SSL_ERROR text prefixed, so
 * callers see one localized error. As HttpsURLConnection requires, request method and properties
 * must be set before a stream is opened.
 */
package uk.co.cytarix.android.utils.http;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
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

public class MiderelHttpsServiceConnection implements ServiceConnection
{
    private static final String TLS = "TLS";
    private static final String TAG = MiderelHttpsServiceConnection.class.getSimpleName();
    /**
     * These fields read string resources when the class loads, so ApplicationContext must already
     * hold a context the first time the class is used.
     */
    public static final String SSL_ERROR = ApplicationContext.getContext().getString(
            R.string.sslConnectionError);
    private final static String CONNECT_NO_CHALLENGES = ApplicationContext.getContext().getString(R.string.noAuthenticationChallenges);

    private final static String CHECK_BASIC_AUTH = ApplicationContext.getContext().getString(R.string.checkServerBasicAuthentication);

    /**
     * The platform verifier is captured at class load, before the constructor replaces the
     * default. The installed verifier therefore delegates to the original one rather than to
     * itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private int readTimeout = 20000;

    private HttpsURLConnection connection;

    public MiderelHttpsServiceConnection(Proxy proxy, String host, int port, String file, int timeout) throws IOException
    {
        // This replaces the process-wide default on every construction and affects all
        // HttpsURLConnections opened afterwards, not just this one.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
        {
            @Override
            public boolean verify(String hostname, SSLSession session)
            {
                return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
            }

        });

        URL url = new URL("https", host, port, file);
        Log.d(TAG, "URL = " + url.toExternalForm());
        if (proxy == null)
        {
            this.connection = (HttpsURLConnection) url.openConnection();
        }
        else
        {
            this.connection = (HttpsURLConnection) url.openConnection(proxy);
        }
        try
        {
            // Below Lollipop the trust managers are wrapped in MiderelSSLSocketFactory. From
            // Lollipop on, a standard TLS SSLContext is built from the same trust managers.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                this.connection.setSSLSocketFactory(getPreLollipopSSLSocketFactory());
            }
            else
            {
                this.connection.setSSLSocketFactory(getLollipopOnwardsSSLSocketFactory());
            }
        }
        catch (KeyManagementException e)
        {
            Log.e(TAG, "Key Management Exception", e);
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "No Such Algorithm Exception", e);
        }
        catch (KeyStoreException e)
        {
            Log.e(TAG, "KeyStore Exception", e);
        }
        catch (MiderelSoapSSLException pse)
        {
            throw new IOException(SSL_ERROR + pse.getMessage());
        }

        // One value serves as both connect and read timeout.
        this.updateConnectionParameters(timeout);
    }

    
    /**
     * Runs the full setup first, then overrides the read timeout that updateConnectionParameters
     * set.
     */
    public MiderelHttpsServiceConnection(Proxy proxy, String host, int port, String file, int timeout, int readTimeout) throws IOException
    {
        this(proxy, host, port, file, timeout);
        this.setConnectionReadTimeout(readTimeout);
    }

    private void setConnectionReadTimeout(int readTimeout)
    {
        connection.setReadTimeout(readTimeout);
    }

    public MiderelHttpsServiceConnection(String host, int port, String file, int timeout) throws IOException
    {
        this(null, host, port, file, timeout);
    }

    private void updateConnectionParameters(int timeout)
    {
        this.connection.setConnectTimeout(timeout);
        this.connection.setReadTimeout(timeout);
        this.connection.setUseCaches(false);
        this.connection.setDoInput(true);
    }

    @Override
    public void connect() throws IOException
    {
        try
        {
            this.connection.connect();
        }
        catch (IOException ioe)
        {
            throw new IOException(SSL_ERROR + ioe.getMessage());
        }

    }

    @Override
    public void disconnect()
    { 
        connection.disconnect();

    }

    @Override
    public List getResponseProperties()
    {
        // Each value of each header becomes its own HeaderProperty, so two Set-Cookie values give
        // two entries. The status line appears under a null key.
        Map<String, List<String>> properties = connection.getHeaderFields();
        Set<String> keys = properties.keySet();
        List retList = new LinkedList<HeaderProperty>();
        for (Iterator<String> i = keys.iterator(); i.hasNext();)
        {
            String key = i.next();
            List<String> values = properties.get(key);
            for (int j = 0; j < values.size(); j++)
            {
                retList.add(new HeaderProperty(key, values.get(j)));
            }
        }
        return retList;
    }

    @Override
    public int getResponseCode() throws IOException
    {
        try
        {
            return connection.getResponseCode();
        }
        catch (IOException ioe)
        {
            Log.e(TAG, "getResponseCode ", ioe);
            // If the platform message contains the noAuthenticationChallenges resource text, the
            // caller gets the basic-authentication hint instead of the raw message. The null check
            // guards exceptions that carry no message.
            if( ioe.getMessage() != null && ioe.getMessage().contains(CONNECT_NO_CHALLENGES) )
            {
                throw new IOException(SSL_ERROR + CHECK_BASIC_AUTH);
            }
            else
            {
                throw new IOException(SSL_ERROR + ioe.getMessage());
            }
        }

    }

    @Override
    public void setRequestProperty(String key, String value)
    {
        this.connection.setRequestProperty(key, value);

    }

    @Override
    public void setRequestMethod(String requestMethod) throws IOException
    {
        try
        {
            // HttpURLConnection throws ProtocolException, an IOException, for an unknown method or
            // once connected, and it is wrapped like other failures.
            this.connection.setRequestMethod(requestMethod);
        }
        catch (IOException ioe)
        {
            Log.e(TAG, "setRequestMethod ", ioe);
            throw new IOException(SSL_ERROR + ioe.getMessage());
        }

    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength)
    {
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public OutputStream openOutputStream() throws IOException
    {
        try
        {
            // getOutputStream connects implicitly, so request properties and method can no longer
            // change after this.
            return this.connection.getOutputStream();
        }
        catch (IOException ioe)
        {
            Log.e(TAG, "openOutputStream ", ioe);
            throw new IOException(SSL_ERROR + ioe.getMessage());
        }

    }

    @Override
    public InputStream openInputStream() throws IOException
    {
        try
        {
            return this.connection.getInputStream();
        }
        catch (IOException ioe)
        {
            Log.e(TAG, "openInputStream ", ioe);
            throw new IOException(SSL_ERROR + ioe.getMessage());
        }

    }

    @Override
    public InputStream getErrorStream()
    {
        // This is not wrapped and can return null when the server sent no error body.
        return this.connection.getErrorStream();
    }

    @Override
    public String getHost()
    {
       return this.connection.getURL().getHost();
    }

    @Override
    public int getPort()
    {
        return this.connection.getURL().getPort();
    }

    @Override
    public String getPath()
    {
        return this.connection.getURL().getPath();
    }

    /**
     * Lets callers replace the factory chosen in the constructor, and it must be called before
     * connect.
     */
    public void setSSLSocketFactory(SSLSocketFactory sf)
    {
        this.connection.setSSLSocketFactory(sf);
    }

    private SSLSocketFactory getPreLollipopSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
            MiderelSoapSSLException
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        // A TrustManagerFactory initialised with a specific keystore trusts only that keystore's
        // certificates, here the one KeystoreHelper returns.
        tmf.init(KeystoreHelper.getKeyStore( ApplicationContext.getContext() ) );
        return new MiderelSSLSocketFactory(tmf.getTrustManagers());
    }

    private SSLSocketFactory getLollipopOnwardsSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
            MiderelSoapSSLException
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        tmf.init(KeystoreHelper.getKeyStore( ApplicationContext.getContext() ) );

        SSLContext context = SSLContext.getInstance(TLS);
        // Null key managers mean no client certificate is offered, and null SecureRandom takes the
        // default.
        context.init(null, tmf.getTrustManagers(), null);
        return (context.getSocketFactory());
    }

}
