package uk.co.cytarix.android.activities.jobs;

import uk.co.cytarix.android.activities.jobs.adapters.ExpandableJobEquipListAdapter.JobEquipGroupingType;

/**
 * Holder for Job Equipment List state data.
 *
 */
public class JobEquipListState implements SessionStateActivity.StateData {

    private static final long serialVersionUID = 1L;

    // current location/equip category criteria for filters
    public String currentLocationCriteria;
    public String currentCategoryCriteria;
    // Current location id - null if no location
    public Integer currentLocationId;
    // Current equipment category, if we are grouping by it
    public String currentEquipCat;
    // Whether we have O/S filter
    public boolean currentOsCriteria;
    // The current grouping property
    public JobEquipGroupingType currentGrouping;


    /**
     * These defaults are the unfiltered state: the criteria strings hold the "all" constants and
     * isFiltered() returns false.
     */
    public JobEquipListState() {
        currentLocationCriteria = EquipListConstants.ALL_LOCATIONS;
        currentCategoryCriteria = EquipListConstants.ALL_CATEGORIES;
        currentLocationId = null;
        currentEquipCat = null;
        currentOsCriteria = false;
        currentGrouping = JobEquipGroupingType.NONE;
    }

    @Override
    public String toString() {
        // currentGrouping is dereferenced here, so it must never be null; the constructor starts
        // it at NONE.
        String rval = "Loc id = " + currentLocationId + ", Grouping  = " + currentGrouping.groupLiteral + ", OS criteria = " + currentOsCriteria;
        return rval;
    }

    // Method to decide if we are filtered by anything or are we showing everything
    public boolean isFiltered() {
        boolean rval = false;
        // Only the location id, the grouping and the O/S flag count as filtering. The criteria
        // strings and currentEquipCat are not checked.
        if (currentLocationId != null || currentGrouping != JobEquipGroupingType.NONE || currentOsCriteria) {
            rval = true;
        }
        return rval;
    }
}
