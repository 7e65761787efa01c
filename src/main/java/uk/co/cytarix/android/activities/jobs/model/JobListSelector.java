package uk.co.cytarix.android.activities.jobs.model;

import org.joda.time.LocalDate;

import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.utilclasses.DateUtility;

/**
 * Which jobs the job list shows; only DATE depends on a stored preference.
 */
public enum JobListSelector {

    ALL, TODAY, DATE;

    /**
     * Any id other than the ALL or TODAY names maps to DATE. A null id throws.
     */
    public static JobListSelector getSelector(String id){
        if(id.equals(ALL.toString()))
            return ALL;
        else if (id.equals(TODAY.toString()))
            return TODAY;
        else
            return DATE;
    }


    /**
     * <p>
     * Get the selected date value (calculated from user preference for value DATE)
     * </p>
     *
     * @return - LocalDate containing the globally selected date.
     */
    public LocalDate getSelectorDate() {
        switch (this) {
            // ALL has no date of its own and so falls back to today, like TODAY.
            case TODAY:
            default:
            case ALL:
                return LocalDate.now();
            case DATE:
                return DateUtility.parseDate(Preferences.getJoblistSelector());
        }
    }

    /**
     * @return - True if mode is limited by a date (Including today).  False otherwise.
     */
    public boolean isDateSpecific() {
        switch (this) {
            default:
            case ALL:
                return false;
            case DATE:
            case TODAY:
                return true;
        }
    }
}
