/*
 * Prints passed inspections with the PrintEquipmentInspection layout unchanged; only the section
 * title is replaced by the passed-inspections string.
 */
package uk.co.cytarix.android.print.templates;

import java.util.TreeSet;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

public class PrintPassedInspections extends PrintEquipmentInspection {

    public PrintPassedInspections(TreeSet<InspectionsTableBean> i) {
        super(i);
    }

    /**
     * Called from the superclass constructor, so it may use only context, not fields of this
     * class.
     */
    @Override
    protected String getHeaderTitle() {
        return context.getString(R.string.inspectionsPassed);
    }
}
