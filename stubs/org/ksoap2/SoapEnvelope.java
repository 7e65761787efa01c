/*
 * Stand-in for the ksoap2 SOAP client's SoapEnvelope (not served by any registry): writes the
 * outgoing SOAP 1.1 envelope around bodyOut and reads an incoming one into bodyIn, which holds a
 * SoapFault when the body is a soap:Fault. Subclasses write and read the body content.
 */
package org.ksoap2;

import java.io.EOFException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /**
     * Writes into a StringBuilder, where ksoap2's SoapEnvelope writes through an XmlSerializer.
     */
    public void write(StringBuilder out) {
        out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        writeBody(out);
        out.append("</soap:Body></soap:Envelope>");
    }

    /**
     * Reads from the start of the document to the end of the body's first element. A soap:Header
     * is skipped.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            // The header is thrown away, whereas ksoap2 keeps its elements in headerIn.
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            bodyIn = null;
        } else if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            bodyIn = parseFault(parser);
        } else {
            bodyIn = parseBody(parser);
        }
    }

    protected abstract void writeBody(StringBuilder out);

    /**
     * Reads the element the parser is on, up to and including its end tag.
     */
    protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    private static SoapFault parseFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                fault.faultcode = parser.nextText();
            } else if ("faultstring".equals(name)) {
                fault.faultstring = parser.nextText();
            } else if ("faultactor".equals(name)) {
                fault.faultactor = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return fault;
    }

    /**
     * The parser's next event. A reply that stops inside an element fails as cut off.
     */
    protected static int next(XmlPullParser parser) throws IOException, XmlPullParserException {
        int type = parser.next();
        if (type == XmlPullParser.END_DOCUMENT) {
            throw new EOFException("SOAP reply ended before its last element was closed");
        }
        return type;
    }

    /**
     * Moves from a start tag to its matching end tag.
     */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = next(parser);
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
