package uk.co.cytarix.android.activities.jobs.adapters;

import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

/**
 * Holds a row for the inspections list displayed in the various inspection dialog boxes.
 */
public class InspectionsListRow {

    public InspectionsTableBean inspection;
    /**
     * The text shown in the row. The adapter compares it with InspectionSupport.ADD_NEW.
     */
    public String listEntry;

    public InspectionsListRow(InspectionsTableBean b, String rowDetail) {
        this.inspection = b;
        this.listEntry = rowDetail;
    }
}
