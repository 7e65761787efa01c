/*
 * Ties each job equipment status to a code, a label resource and two edit rules: whether changes
 * are allowed at all, and whether any employee, not just the assignee, may make them.
 */
package uk.co.cytarix.android.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public enum JobEquipStatus
{

    OUTSTANDING(100, true, true, R.string.os),
    ATTEMPTED_DONE(500, true, false, R.string.attemptedDone),
    NOT_DONE(600, true, false, R.string.notDone),
    DONE(700, true, false, R.string.done),
    ITEM_RETIRED(720, false, false, R.string.retired),    
    SKIPPED(740, false, false, R.string.skipped),
    ADDED_TO_NEW_JOB(760, false, false, R.string.newJob)
    ;
    private int literal;
    
    private JobEquipStatus(int code, boolean changesAllowed, boolean anyBody, int value)
    {
    	this.code = code;
        this.anyChangesAllowed = changesAllowed;
        this.anyEmployee = anyBody;
    	this.literal = value;
    }

    /**
     * Returns null for a code with no matching constant.
     */
    public static JobEquipStatus getStatus(int code) {
        return lookup.get(code);
    }

    public int getCode()
    {
    	return code;
    }
    
    public String getLiteral()
    {
        return ApplicationContext.getContext().getString(literal);
    }

    
    
    /** <a code, JobEquipStatus> hash */
    private static final Map<Integer,JobEquipStatus> lookup = new HashMap<>();
    static {
      for(JobEquipStatus t : EnumSet.allOf(JobEquipStatus.class))
           lookup.put(t.code, t);
    }
	/** The code. */
	public final int code;

    /**
     * Are any changes allowed for the status.
     */
    public boolean anyChangesAllowed;
    public boolean anyEmployee;

    public boolean canModifyJobEquip(Integer jobEquipEmployeeid, Integer myEmployeeid)
    {
        boolean result = false;
        // Only OUTSTANDING, ATTEMPTED_DONE, NOT_DONE and DONE allow changes, and only OUTSTANDING
        // opens them to every employee.
        if (anyChangesAllowed)
        {
            if (anyEmployee)
                result = true;
            else
            {
                // An unassigned item (null id) counts as the caller's, so it passes; otherwise the
                // ids must match, e.g. DONE assigned to 5 and checked by 7 gives false.
                result = Objects.equals(ObjectUtils.defaultIfNull(jobEquipEmployeeid, myEmployeeid), myEmployeeid);
            }
        }
        return result;
    }

    public boolean isOS()
    {
        // True only for codes below 600, that is OUTSTANDING (100) and ATTEMPTED_DONE (500).
        return this.code < NOT_DONE.code;
    }
}
