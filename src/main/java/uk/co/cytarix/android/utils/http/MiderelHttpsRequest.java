/*
 * Downloads one HTTPS url into a file over a TLS context whose trust managers are built from the
 * application keystore. The connection's host name check first asks the platform verifier and,
 * failing that, looks the server's leaf certificate up in the same keystore.
 */
package uk.co.cytarix.android.utils.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelSoapSSLException;
import uk.co.cytarix.android.helpers.KeystoreHelper;

/**
 * An HTTPS GET that trusts the server certificate installed in the application keystore, as the
 * SOAP connection does. A host name the platform rejects is accepted when the server presents
 * that installed certificate.
 */
public class MiderelHttpsRequest
{
    private final URL url;

    public MiderelHttpsRequest(String url) throws IOException
    {
        // A malformed url fails here with MalformedURLException, an IOException, before any
        // network use.
        this.url = new URL(url);
    }

    /**
     * Downloads the url into the file, replacing any earlier copy.
     */
    public void copyUrlToFile(File file) throws IOException, GeneralSecurityException, MiderelSoapSSLException
    {
        // The keystore is loaded on every call and is the only source of trust anchors given to
        // the TrustManagerFactory.
        final KeyStore keyStore = KeystoreHelper.getKeyStore(ApplicationContext.getContext());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);

        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(context.getSocketFactory());
        // The connection's default verifier is captured before it is replaced, so the new verifier
        // can still call it.
        final HostnameVerifier platformVerifier = connection.getHostnameVerifier();
        connection.setHostnameVerifier(new HostnameVerifier()
        {
            @Override
            public boolean verify(String hostname, SSLSession session)
            {
                return platformVerifier.verify(hostname, session) || isInstalledCertificate(keyStore, session);
            }
        });

        try
        {
            // For an HTTP error status getInputStream throws instead of returning the error body,
            // so no file is written.
            InputStream in = connection.getInputStream();
            FileUtils.copyInputStreamToFile(in, file);
        }
        finally
        {
            // Runs even when the download throws, releasing the connection.
            connection.disconnect();
        }
    }

    private static boolean isInstalledCertificate(KeyStore keyStore, SSLSession session)
    {
        try
        {
            Certificate[] peer = session.getPeerCertificates();
            // Only the first, leaf certificate is looked up; getCertificateAlias returns an alias
            // only when that exact certificate is an entry in the keystore, and a session with no
            // peer certificates gives false.
            return peer.length > 0 && keyStore.getCertificateAlias(peer[0]) != null;
        }
        catch (Exception e)
        {
            // Any exception, such as an unverified peer or an uninitialised keystore, counts as no
            // match.
            return false;
        }
    }
}
