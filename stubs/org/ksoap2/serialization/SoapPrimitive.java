/*
 * Stand-in for the ksoap2 SOAP client's SoapPrimitive (not served by any registry): the text of
 * a response element that has no child elements.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    /**
     * ksoap2's version also takes namespace and name.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
