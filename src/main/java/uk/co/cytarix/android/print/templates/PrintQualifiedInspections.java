/*
 * Prints qualified inspections with the PrintFailedInspections layout, so each keeps what that
 * class prints under its header; only the section title becomes the qualified-inspections string.
 */
package uk.co.cytarix.android.print.templates;

import java.util.TreeSet;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

/**
 * Passed inspections that carry recommendations. They print like failed ones, with the
 * recommendations as advice under each header.
 */
public class PrintQualifiedInspections extends PrintFailedInspections {

    public PrintQualifiedInspections(TreeSet<InspectionsTableBean> i) {
        super(i);
    }

    /**
     * Called from the superclass constructor, so it may use only context, not fields of this
     * class.
     */
    @Override
    protected String getHeaderTitle() {
        return context.getString(R.string.inspectionsQualified);
    }
}
