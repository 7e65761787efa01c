/*
 * Maps each job transaction kind to a fixed numeric code from 1 to 12, and looks a kind up again
 * from its code.
 */
package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.exceptions.UnknownActivityTypeException;

/** contains set of values used to identify the job transaction types by their numeric code */
public enum JobTransactionType {
    ACCEPT(1), STARTTRAVEL(2), CANCELTRAVEL(3), ARRIVED(4), COMPLETE(5), RECEIVED(6), EQUIP_OS(7), EQUIP_DONE(8), EQUIP_NOT_DONE(9), EQUIP_REPLACE(
            10), EQUIPMENT_ADD(11), CANCELARRIVE(12);

    private final int ct;

    private JobTransactionType(int c) {
        ct = c;
    }

    public int getCode() {
        return ct;
    }

    /**
     * Searches all twelve values in order. A code outside 1 to 12, such as 0 or 13, throws
     * UnknownActivityTypeException instead of returning null.
     */
    public static JobTransactionType getJobTransaction(int i) throws UnknownActivityTypeException {
        for (JobTransactionType type : JobTransactionType.values()) {
            if (i == type.getCode()) {
                return type;
            }
        }
        throw new UnknownActivityTypeException("No Job Transaction Type with code " + i);
    }

}
