/*
 * Maps job status codes to constants and back, and treats the two codes at or above 700 as locked
 * down.
 */
package uk.co.cytarix.android.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum JobMiscStatus {
    ENTRY(100),
    JOB_MISC_BOOKED_OUT(700),
    JOB_MISC_BATCH_UPDATED(800);

    private static final Map<Integer, JobMiscStatus> lookup = new HashMap<>();

    int code;
    static {
        for (JobMiscStatus t : EnumSet.allOf(JobMiscStatus.class)) {
            lookup.put(t.code, t);
        }
    }
    JobMiscStatus(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code other than 100, 700 or 800, because the map holds only those three
     * keys.
     */
    public static JobMiscStatus getStatus(int code) {
        return lookup.get(code);
    }

    public int getCode() {
        return code;
    }

    public boolean isLockedDown() {
        return this.code >= 700;
    }
}
