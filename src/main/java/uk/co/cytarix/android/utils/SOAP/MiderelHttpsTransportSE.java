/*
 * Extends ksoap2's HttpTransportSE so each call gets a MiderelHttpsServiceConnectionSE built from
 * host, port and path parsed once from the URL, plus separate connect and read timeouts.
 */
package uk.co.cytarix.android.utils.SOAP;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;

public class MiderelHttpsTransportSE extends HttpTransportSE {
    static final String PROTOCOL = "https";
    private static final String PROTOCOL_FULL = PROTOCOL + "://";
    /**
     * Default timeout for socket read operations.
     */
    private int readTimeout = 20000;

    protected String host = "";
    protected int port = 80;
    protected String file = "";

    public MiderelHttpsTransportSE(String url, int connectTimeout, int readTimeout) {
        super(url, connectTimeout);
        initialiseValues(url, readTimeout);
    }

    public MiderelHttpsTransportSE(Proxy proxy, String url, int connectTimeout, int readTimeout) {
        super(proxy, url);
        // super(proxy, url) takes no timeout, so the inherited field is set directly.
        this.timeout = connectTimeout;
        initialiseValues(url, readTimeout);
    }

	private void initialiseValues(String url, int readTimout) {
		// A malformed URL leaves host and file empty, port at 80 and readTimeout at 20000, since
		// every assignment after the parse is skipped.
		try {
			URL urlURL = new URL(url);
			this.host = urlURL.getHost();
			// A URL with no explicit port gives -1, stored as 80; getFile keeps any query string
			// along with the path.
			this.port = urlURL.getPort() == -1 ? 80 : urlURL.getPort();
			this.file = urlURL.getFile();
			this.readTimeout = readTimout;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

    @Override
	public ServiceConnection getServiceConnection() throws IOException {
    	return new MiderelHttpsServiceConnectionSE(proxy, host, port, file, timeout, readTimeout);
	}
}
