/*
 * Prints not-done inspections with the PrintEquipmentInspection layout, changing the section title
 * and adding a reason line under each inspection's header. printInspectionHeader lets the
 * superclass add its header first and then appends a small EzPrintDocument, so the reason follows
 * the header directly. The reason's name is looked up from the inspection's reason-not-done id.
 */
package uk.co.cytarix.android.print.templates;

import java.util.TreeSet;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectReasonNotDoneTableBean;

/**
 * Inspections that were not done, each with the reason under its header.
 */
public class PrintNotDoneEquipmentInspections extends PrintEquipmentInspection {

    public PrintNotDoneEquipmentInspections(TreeSet<InspectionsTableBean> i) {
        super(i);
    }

    /**
     * Called from the superclass constructor, so it may use only context, not fields of this
     * class.
     */
    @Override
    protected String getHeaderTitle() {
        return context.getString(R.string.inspectionsNotDone);
    }

    @Override
    protected void printInspectionHeader(final InspectionsTableBean inspection, boolean isFirst) {
        super.printInspectionHeader(inspection, isFirst);
        // The inspection parameter is final, so the anonymous document can read it when prepare
        // runs.
        addComponent(new EzPrintDocument(null, true) {
            @Override
            public void prepare() {
                // Label at column 0 and name at column 120, both on row 1 of this one-line
                // document.
                writeBoilerPlate(context.getString(R.string.reasonColon), 1, 0);
                writeText(InspectReasonNotDoneTableBean.getInstance(inspection.getReasonNotDoneID()).getName(), 1, 120);
            }
        });
    }
}
