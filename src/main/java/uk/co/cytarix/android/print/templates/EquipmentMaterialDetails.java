/*
 * Prints an equipment item's materials: a parts section, miscellaneous items printed as N/A, and a
 * separate section for sxParts.
 */
package uk.co.cytarix.android.print.templates;

import java.util.ArrayList;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;

public class EquipmentMaterialDetails extends PrintMaterialDetails {

    private JobEquipTableBean equip;
    private boolean doCharging;

    public EquipmentMaterialDetails(final JobEquipTableBean equip, boolean doCharging) {
        this.equip = equip;
        this.doCharging = doCharging;
        prepare();
    }

    /**
     * The lists are recreated before loading, so each call starts from empty lists.
     */
    private void prepare() {
        parts = new ArrayList<>();
        sxParts = new ArrayList<>();
        misc = new ArrayList<>();

        loadParts(equip.getParts());

        misc.addAll(equip.getMisc());

        writeDetails();
    }

    protected void writeDetails() {
        // The materials header is printed only when there are parts or misc items. The sxParts
        // header is independent of them.
        if (parts.size() > 0 || misc.size() > 0) {
            writeMaterialHeader(doCharging, context.getString(R.string.materialsUsed));
            if (parts.size() > 0) {
                writeMaterialDetails(parts, doCharging);
            }
            if (misc.size() > 0) {
                // The misc rows start at 1 when a parts block precedes them, else at 10. Each item
                // then moves down ROW_INCREMENT, so two items after parts land on rows 1 and 26.
                final int i = parts.size() > 0 ? 1 : 10;
                addComponent(new EzPrintDocument(null, true) {
                    public void prepare() {
                        int myRow = i;
                        for (MiscTableBean m : misc) {
                            writeText(m.getDescription(), myRow, EquipmentMaterialDetails.this.getStartColumn());
                            writeText(NA, myRow, 500);

                            myRow += ROW_INCREMENT;
                        }
                    }
                });
            }
        }
        if (sxParts.size() > 0) {
            writeMaterialHeader(doCharging, context.getString(R.string.sxitems));
            writeMaterialDetails(sxParts, doCharging);
        }
    }

    /**
     * Misc descriptions start at column 150, while their NA value sits at column 500.
     */
    @Override
    /**
     * @see PrintMaterialDetails#getStartColumn() 
     */
    protected int getStartColumn() {
        return 150;
    }
}
