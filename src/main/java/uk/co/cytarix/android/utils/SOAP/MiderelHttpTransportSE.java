/*
 * A ksoap2 HTTP transport that gives each connection a connect timeout and a separate read
 * timeout.
 */
package uk.co.cytarix.android.utils.SOAP;

import java.io.IOException;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;

/**
 * Plain HTTP counterpart of MiderelHttpsTransportSE, with its own read timeout.
 */
public class MiderelHttpTransportSE extends HttpTransportSE {
    /**
     * Timeout for socket read operations, in milliseconds.
     */
    private int readTimeout;

    public MiderelHttpTransportSE(String url, int connectTimeout, int readTimeout) {
        super(url, connectTimeout);
        this.readTimeout = readTimeout;
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        // The inherited timeout field holds the connect timeout passed to super, while readTimeout
        // limits each blocking socket read in milliseconds.
        return new ServiceConnectionSE(proxy, url, timeout, readTimeout);
    }
}
