/*
 * Prints the failed-inspections list with the equipment inspection layout, titled with the
 * inspectionsFailed string, and adds an advice line after each inspection header whose
 * recommendations are not blank.
 */
package uk.co.cytarix.android.print.templates;

import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

public class PrintFailedInspections extends PrintEquipmentInspection {

    public PrintFailedInspections(TreeSet<InspectionsTableBean> i) {
        super(i);
    }

    @Override
    protected String getHeaderTitle() {
        return context.getString(R.string.inspectionsFailed);
    }

    @Override
    protected void printInspectionHeader(final InspectionsTableBean inspection, boolean isFirst) {
        super.printInspectionHeader(inspection, isFirst);
        // The advice is a separate component added after the base header, at row 1 with its label
        // at column 0 and text at 120; whitespace-only recommendations are skipped.
        if (StringUtils.isNotBlank(inspection.getRecommendations())) {
            //print the recommendations

            addComponent(new EzPrintDocument(null, true) {
                @Override
                public void prepare() {
                    writeBoilerPlate(context.getString(R.string.adviceColon), 1, 0);
                    writeText(inspection.getRecommendations(), 1, 120);
                }
            });


        }
    }


}
