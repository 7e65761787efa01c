/*
 * Stand-in for kobjects' Base64 helper as bundled with the ksoap2 SOAP client (not served by any
 * registry). Only the encoder this project calls.
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
