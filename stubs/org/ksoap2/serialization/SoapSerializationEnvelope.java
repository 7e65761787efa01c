/*
 * Stand-in for the ksoap2 SOAP client's SoapSerializationEnvelope (not served by any registry).
 * Writes a SoapObject request as the body: with dotNet the method element carries the namespace
 * as its default namespace and the parameters are unprefixed, as .NET services expect; without
 * it the method element is prefixed and the parameters have no namespace. A null value is sent
 * as xsi:nil, a SoapObject value as nested elements, anything else as its toString text.
 * Reads the response body element as a SoapObject whose properties are its child elements: an
 * element with children becomes a SoapObject, one with text a SoapPrimitive, an xsi:nil one null
 * and an empty one a SoapObject named "anyType".
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Throws the fault when the response body was one, otherwise returns the first property of
     * the response element, or null.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // Only the first property comes back even when the response element has several, unlike
        // ksoap2, which then returns all of them in a Vector.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    protected void writeBody(StringBuilder out) {
        SoapObject request = (SoapObject) bodyOut;
        String tag = dotNet ? request.getName() : "n0:" + request.getName();
        out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"");
        escape(out, request.getNamespace());
        out.append("\">");
        writeProperties(out, request);
        out.append("</").append(tag).append('>');
    }

    private static void writeProperties(StringBuilder out, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo property = object.getPropertyInfo(i);
            Object value = property.getValue();
            if (value == null) {
                out.append('<').append(property.getName()).append(" xsi:nil=\"true\" />");
                continue;
            }
            out.append('<').append(property.getName()).append('>');
            if (value instanceof SoapObject) {
                writeProperties(out, (SoapObject) value);
            } else {
                escape(out, value.toString());
            }
            out.append("</").append(property.getName()).append('>');
        }
    }

    private static void escape(StringBuilder out, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                out.append("&amp;");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '"') {
                out.append("&quot;");
            } else if (c == '\r') {
                out.append("&#13;");
            } else {
                out.append(c);
            }
        }
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            response.addProperty(name, readValue(parser));
        }
        return response;
    }

    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            skip(parser);
            return null;
        }
        String namespace = parser.getNamespace();
        StringBuilder text = new StringBuilder();
        SoapObject object = null;
        int type;
        while ((type = next(parser)) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, "anyType");
                }
                String name = parser.getName();
                object.addProperty(name, readValue(parser));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null) {
            return object;
        }
        return text.length() > 0 ? new SoapPrimitive(text.toString()) : new SoapObject(namespace, "anyType");
    }
}
