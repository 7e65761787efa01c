/*
 * Stand-in for the ksoap2 SOAP client's HeaderProperty (not served by any registry): one HTTP
 * header, as a key and a value.
 */
package org.ksoap2;

public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
