/*
 * Stand-in for the ksoap2 SOAP client's ServiceConnection (not served by any registry): the HTTP
 * connection HttpTransportSE sends a request through.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {

    void connect() throws IOException;

    void disconnect();

    /**
     * The response headers, as HeaderProperty entries.
     */
    List getResponseProperties();

    int getResponseCode() throws IOException;

    void setRequestProperty(String key, String value);

    void setRequestMethod(String requestMethod) throws IOException;

    void setFixedLengthStreamingMode(int contentLength);

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();

    String getHost();

    int getPort();

    String getPath();
}
