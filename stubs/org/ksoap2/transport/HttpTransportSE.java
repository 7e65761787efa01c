/*
 * Stand-in for the ksoap2 SOAP client's HttpTransportSE (not served by any registry): posts a
 * SOAP 1.1 envelope to the service URL and reads the reply into the envelope.
 * Request: POST, Content-Type "text/xml;charset=utf-8", SOAPAction header holding the action in
 * double quotes, then the caller's headers, body in UTF-8 with a fixed length.
 * Reply: HTTP 200 is parsed as the response, HTTP 500 as a soap:Fault (read from the error
 * stream); any other status raises an IOException naming the HTTP status.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
    /**
     * Keeps requestDump and responseDump when true.
     */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    protected Proxy proxy;
    protected String url;
    /**
     * Connect timeout in milliseconds, also the read timeout of the default connection.
     */
    protected int timeout = 20000;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public HttpTransportSE(Proxy proxy, String url) {
        this.proxy = proxy;
        this.url = url;
    }

    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(proxy, url, timeout, timeout);
    }

    /**
     * Returns nothing in this stub, unlike ksoap2's call, which returns the response headers as a
     * list of HeaderProperty.
     */
    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException, XmlPullParserException {
        StringBuilder xml = new StringBuilder();
        envelope.write(xml);
        byte[] request = xml.toString().getBytes(StandardCharsets.UTF_8);
        requestDump = debug ? xml.toString() : null;
        responseDump = null;

        ServiceConnection connection = getServiceConnection();
        try {
            // This stub sends the SOAP 1.1 Content-Type and a SOAPAction whatever the envelope's
            // version, with no User-Agent or Accept-Encoding gzip header. ksoap2 sends
            // Content-Type application/soap+xml and no SOAPAction for SOAP 1.2 envelopes, and asks
            // for gzip.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            if (headers != null) {
                for (HeaderProperty header : headers) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(request.length);
            connection.connect();

            OutputStream out = connection.openOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in;
            if (status == 200) {
                in = connection.openInputStream();
            } else if (status == 500 && connection.getErrorStream() != null) {
                in = connection.getErrorStream();
            } else {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }

            try {
                if (debug) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        buffer.write(chunk, 0, n);
                    }
                    responseDump = buffer.toString("UTF-8");
                    in = new ByteArrayInputStream(buffer.toByteArray());
                }
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(in, null);
                envelope.parse(parser);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
