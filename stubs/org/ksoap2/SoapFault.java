/*
 * Stand-in for the ksoap2 SOAP client's SoapFault (not served by any registry): a SOAP 1.1
 * soap:Fault read from a response body. Its message is the faultstring.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        // Unlike ksoap2's SoapFault, no fault detail is kept or printed.
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' faultactor: '" + faultactor + "'";
    }
}
