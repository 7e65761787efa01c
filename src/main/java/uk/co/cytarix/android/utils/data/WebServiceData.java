/*
 * Turns service response strings back into plain text when ApplicationContext.isCompressed
 * recognises the payload. uncompressIfNeeded Base64-decodes it, gunzips it and reads the result as
 * UTF-8. unEncodeIfNeeded only Base64-decodes. Any other string is returned unchanged, and neither
 * static method keeps state.
 */
package uk.co.cytarix.android.utils.data;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;

public class WebServiceData {

    private static final String TAG = WebServiceData.class.getSimpleName();

    /**
     * The method attempts to uncompress the string if it detects the compression header and follows with a base64 data
     *
     * @param data
     * @return String
     */
    public static String uncompressIfNeeded(String data) throws IOException {
        // Null or empty input comes straight back, so callers can pass through whatever the
        // service returned without checking it first.
        if (StringUtils.isEmpty(data)) return data;
        if (!ApplicationContext.isCompressed(data)) return data;

        Log.d(TAG, "Processing compressed data");
        Reader ir = null;
        StringWriter writer;

        writer = null;
        final String unicode = "UTF-8";
        // The streams are chained as Base64 bytes, then GZIP, then a UTF-8 reader, so closing the
        // reader in finally also closes the streams beneath it.
        try {

            //Decode data from base64
            InputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));

            //Open GZIPped compression to input stream
            GZIPInputStream zis = new GZIPInputStream(new BufferedInputStream(byteArrayInputStream));

            //Open stream for decoding
            ir = new InputStreamReader(zis, unicode);

            writer = new StringWriter();
            char[] buffer = new char[10240];

            //read into string variable
            for (int length = 0; (length = ir.read(buffer)) > 0; ) writer.write(buffer, 0, length);
        } catch (Exception e) {
            // Any failure, including a malformed Base64 or GZIP header, reaches the caller as an
            // IOException that keeps only the original message.
            throw new IOException("Decode exception occurred - " + e.getMessage());
        } finally {
            if (writer != null) writer.close();
            if (ir != null) ir.close();
        }
        return writer.toString();
    }

    /**
     * The method attempts to unencode the string if it detects the encoding header and follows with a base64 data
     *
     * @param data
     * @return String
     */
    public static String unEncodeIfNeeded(String data) {
        if (StringUtils.isEmpty(data)) return data;
        if (!ApplicationContext.isCompressed(data)) return data;
        // Only Base64 decoding happens here, with no gunzip step, and the bytes become a String in
        // the platform default charset.
        return new String(Base64.decode(data, Base64.DEFAULT));
    }
}
