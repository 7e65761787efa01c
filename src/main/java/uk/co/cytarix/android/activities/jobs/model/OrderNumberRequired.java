/*
 * Says whether an order number must be entered and, if so, before or after the job, decoded from a
 * stored integer.
 */
package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.exceptions.MiderelRuntimeException;

/**
 * Defines the possible options for the requirement for an order number to be entered.
 * 
 */
public enum OrderNumberRequired {
    NOT_REQUIRED, BEFORE_JOB, AFTER_JOB;

    /**
     * True for both BEFORE_JOB and AFTER_JOB.
     */
    public boolean isRequired() {
        return this != NOT_REQUIRED;
    }

    public boolean beforeJob() {
        return this == BEFORE_JOB;
    }

    public boolean afterJob() {
        return this == AFTER_JOB;
    }

    /**
     * Null and 0 mean not required, 1 means before the job, and both 2 and 3 mean after the job.
     * Any other value, such as 4 or -1, throws MiderelRuntimeException.
     */
    public static OrderNumberRequired getOrderNumberRequired(Integer i) {
        if (i == null) {
            return OrderNumberRequired.NOT_REQUIRED;
        }

        switch (i) {
        case 0:
            return OrderNumberRequired.NOT_REQUIRED;
        case 1:
            return OrderNumberRequired.BEFORE_JOB;
        case 2:
            return OrderNumberRequired.AFTER_JOB;
        case 3:
        {
            // treated the same as AFTER_JOB
            return OrderNumberRequired.AFTER_JOB;
        }
        default:
            throw new MiderelRuntimeException("Unexpected value for OrderNumberRequired - " + i);
        }
    }
}
