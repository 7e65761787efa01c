/*
 * Lays out the materials part of a printed document. loadParts splits chargeable materials into
 * ordinary and service-exchange lists, and writeDetails then adds a materials-used section for
 * ordinary parts and misc items plus a separate service-exchange section, each with its own column
 * heading. When doCharging is true the quantity column moves from 750 to 500 and a price column at
 * 735 is added. parts, sxParts and misc start as null, so a subclass must assign all three before
 * calling loadParts or writeDetails.
 */
package uk.co.cytarix.android.print.templates;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.ChargeableMaterial;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.utilclasses.ConversionUtils;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public abstract class PrintMaterialDetails extends CompositePrintDocument{

    /**
     * Set when the class is loaded, so the shared context must already be usable at that point.
     */
    protected static final String NA = context.getString(R.string.na);

    protected ArrayList<ChargeableMaterial> parts = null;
    protected ArrayList<ChargeableMaterial> sxParts = null;
    protected ArrayList<MiscTableBean> misc = null;




    /**
     * Each material goes into exactly one list, chosen by isSx; the lists are appended to, never
     * cleared here.
     */
    protected void loadParts(Collection<? extends ChargeableMaterial> material){
        for (ChargeableMaterial bean : material) {
            if (bean.isSx()) {
                sxParts.add(bean);
            } else
                parts.add(bean);
        }
    }

    protected void writeDetails(final boolean doCharging) {

        // The materials-used section is skipped entirely when there are no ordinary parts and no
        // misc items.
        if (parts.size() > 0 || misc.size() > 0) {
            addComponent(new SectionHeader(context.getString(R.string.materialsUsed)));
            writeMaterialHeader(doCharging, context.getString(R.string.description));

            if (parts.size() > 0) {
                writeMaterialDetails(parts, doCharging);
            }

            if (misc.size() > 0) {
                final int startRow;
                // Misc rows start at row 1 when a parts block precedes them and at row 10 when
                // they follow the heading directly.
                if (parts.size() > 0)
                    startRow = 1;
                else
                    startRow = 10;

                addComponent(new EzPrintDocument(null, true) {
                    @Override
                    public void prepare() {

                        int myRow = startRow;
                        for (MiscTableBean m : misc) {
                            writeText(m.getDescription(), myRow, 0);
                            int column;
                            if (doCharging)
                                column=500;
                            else
                                column=750;
                            // Misc items have no quantity, so the na string left-padded to 6
                            // characters fills the quantity column; no price is written, and their
                            // descriptions stay at column 0 whatever getStartColumn returns.
                            writeText(StringUtils.leftPad(NA, 6), myRow, column);
                            myRow = myRow + 25;
                        }
                    }
                });


            }
        }

        // Service-exchange items get their own section and heading even when the materials-used
        // section was skipped.
        if (sxParts.size() > 0) {
            addComponent(new SectionHeader(context.getString(R.string.serviceExchangeItems)));
            writeMaterialHeader(doCharging, context.getString(R.string.description));
            writeMaterialDetails(sxParts, doCharging);
        }

    }

    protected void writeMaterialDetails( final ArrayList<ChargeableMaterial> material, final boolean doCharging) {

        addComponent(new EzPrintDocument(null, true) {
            @Override
            public void prepare() {

                int row = 10;
                int column = getStartColumn();

                // The pricing-precision setting is read once per prepare and passed to
                // getTotalPrice for every row.
                boolean use4Digits = SettingsTableManager.use4DigitPartPricing();

                for (ChargeableMaterial m : material) {

                    writeText(m.getDescription(), row, column);
                    int qtyColumn;
                    if (doCharging)
                        qtyColumn = 500;
                    else
                        qtyColumn = 750;

                    // Prices are formatted to 2 places and left-padded to 9 characters; quantities
                    // are left-padded to 6, so a quantity of 3 prints as five spaces then 3,
                    // right-aligned under the padded heading.
                    if (doCharging)
                        writeText(StringUtils.leftPad(ConversionUtils.toMoney(m.getTotalPrice(use4Digits),2), 9), row, 735);
                    writeText(StringUtils.leftPad(m.getQty().toString(), 6), row, qtyColumn);

                    row = row + 25;
                }

            }
        });
    }
    /**
     * Column for material descriptions and the heading title; an override moves both, though misc
     * descriptions stay at column 0.
     */
    protected int getStartColumn(){
            return 0;
    }

    protected void writeMaterialHeader( final boolean doCharging, final String title) {
        addComponent(new EzPrintDocument(null, true) {
            @Override
            public void prepare() {

                int row = 10;
                int column = getStartColumn();

                writeBoilerPlate(title, row, column);
                writeBoilerPlate(StringUtils.leftPad(context.getString(R.string.qty), 6), row, doCharging ? 500 : 750);
                if (doCharging)
                    writeBoilerPlate(context.getString(R.string.price) + " (" + SettingsTableManager.getBaseCurrencySymbol() + ")", row, 735);

                row = row + 25;

                // The underline sits 25 rows below the labels and runs from the start column to
                // 832.
                writeHorizontalLine(row,column, 832);

            }
        });
    }
}
