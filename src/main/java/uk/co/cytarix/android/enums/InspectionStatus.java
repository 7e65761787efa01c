/*
 * Ties each inspection status to an integer code and a string resource; getStatus finds a status
 * by code through a map filled once in the static block, and getLiteral looks up the localized
 * label through the application context on each call.
 */
package uk.co.cytarix.android.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public enum InspectionStatus
{
    OUTSTANDING(100, R.string.os),
    NOT_DONE(600, R.string.notDone),
    COMPLETED(800, R.string.completed),
    SKIPPED(700, R.string.skipped)
    ;
    private int literal;
    
    private InspectionStatus(int code, int value)
    {
    	this.code = code;
    	this.literal = value;
    }

    /**
     * Returns null for any code other than 100, 600, 700 or 800.
     */
    public static InspectionStatus getStatus(int code) {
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

    
    
    /** <a code, InspectionStatus> hash */
    private static final Map<Integer,InspectionStatus> lookup = new HashMap<Integer,InspectionStatus>();
    static {
      for(InspectionStatus t : EnumSet.allOf(InspectionStatus.class))
           lookup.put(t.code, t);
    }
	/** The code. */
	public final int code;    
}
