/*
 * Produces a four-digit code that changes once per day, derived from DateUtility's day count for
 * the current local date.
 */
package uk.co.cytarix.android.utils.data.support;

import android.util.Log;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.utilclasses.DateUtility;

public class PassCode {

    private final static String TAG = PassCode.class.getSimpleName();

    public static String getPassCode() {
        long days = DateUtility.getDaysSince1899(LocalDateTime.now());
        long value = 0L;
        value = (days * 7125L) ^ 0x298348dL;
        // Keeping only the low 12 bits limits the value to 0–4095, and %04d pads it, so 37 becomes
        // "0037".
        value &= 0b111111111111;
        Log.d(TAG, " value = " + value);
        return (String.format("%1$04d", value));
    }
}
