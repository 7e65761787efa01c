/*
 * Wraps a socket factory from a fresh TLS context built with the given trust managers. Every
 * socket it creates goes through enableTls before it is handed back, and cipher suite queries go
 * straight to the wrapped factory.
 */
package uk.co.cytarix.android.utils.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A TLS socket factory for devices before Lollipop, where TLS 1.1 and 1.2 are supported but not
 * enabled by default. Every socket it makes has all the supported TLS versions enabled.
 */
public class MiderelSSLSocketFactory extends SSLSocketFactory
{
    /**
     * The only protocol names enableTls will turn on; any other protocol the socket supports is
     * left disabled.
     */
    private static final List<String> TLS_PROTOCOLS = Arrays.asList("TLSv1", "TLSv1.1", "TLSv1.2");

    /**
     * Created once in the constructor; all five createSocket overloads delegate to it.
     */
    private final SSLSocketFactory delegate;

    public MiderelSSLSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException
    {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);
        delegate = context.getSocketFactory();
    }

    /**
     * Enables exactly those supported protocols that appear in TLS_PROTOCOLS, in the order the
     * socket lists them. Example: a socket supporting SSLv3, TLSv1 and TLSv1.2 ends up with TLSv1
     * and TLSv1.2. Sockets that are not SSLSockets are returned untouched.
     */
    private Socket enableTls(Socket socket)
    {
        if (socket instanceof SSLSocket)
        {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> enabled = new ArrayList<String>();
            for (String protocol : sslSocket.getSupportedProtocols())
            {
                if (TLS_PROTOCOLS.contains(protocol))
                {
                    enabled.add(protocol);
                }
            }
            // setEnabledProtocols replaces the whole enabled set, so protocols that were on by
            // default but are not listed are switched off. If the lists share nothing, the array
            // is empty and no protocol is left for a handshake.
            sslSocket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
