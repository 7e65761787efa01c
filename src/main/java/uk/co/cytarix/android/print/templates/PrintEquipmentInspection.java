/*
 * Builds a printable list of equipment inspections for one status group. It adds a section header
 * titled by the subclass, then for each inspection a header block and, when the inspection has
 * detail rows, a column heading and one row component per detail. Each block is appended with
 * addComponent as it is created, so printed order follows the TreeSet's iteration order. The
 * static getDocument factory picks the concrete subclass from a status and group pair.
 */
package uk.co.cytarix.android.print.templates;

import java.util.TreeSet;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;

public abstract class PrintEquipmentInspection extends CompositePrintDocument {
    protected TreeSet<InspectionsTableBean> inspections;

    public PrintEquipmentInspection(TreeSet<InspectionsTableBean> i) {
        this.inspections = i;
        // prepare runs inside this constructor, so the subclass getHeaderTitle and any overridden
        // print method are called before the subclass constructor body has run.
        prepare();
    }

    protected abstract String getHeaderTitle();

    protected void prepare() {
        addComponent(new SectionHeader(getHeaderTitle()));
        // Only the first inspection header skips the separator line; the flag is cleared after
        // each inspection.
        boolean first = true;
        for (InspectionsTableBean inspection : inspections) {
            printInspectionHeader(inspection, first);
            // An inspection with no detail rows gets only its header, without the column heading.
            if (inspection.details.size() > 0) {
                printInspectionDetails(inspection);
            }
            first = false;
        }

    }

    protected void printInspectionDetails(final InspectionsTableBean inspection) {
        addComponent(new EzPrintDocument(null, true) {

            @Override
            public void prepare() {
                writeBoilerPlate(context.getString(R.string.item), 10, 50);
                // The result label is right-padded to 10 characters, matching the padded result
                // values written at the same column 400 by PrintInspectionAttributes.
                writeBoilerPlate(StringUtils.rightPad(context.getString(R.string.result), 10), 10, 400);
                writeBoilerPlate(context.getString(R.string.notes), 10, 550);
                writeHorizontalLine(35, 50, 782);
            }
        });

        // The first detail row starts at row 10 below the heading and later ones at row 1, as
        // chosen in PrintInspectionAttributes.
        boolean first = true;
        for (InspectionDetailsTableBean detail : inspection.details) {
            addComponent(new PrintInspectionAttributes(detail, first));
            first = false;
        }
    }

    protected void printInspectionHeader(final InspectionsTableBean inspection, final boolean isFirst) {
        addComponent(new EzPrintDocument(null, true) {

            @Override
            public void prepare() {
                int row = 10;

                // A later inspection draws a line at row 10 and moves its first text row down to
                // 35, so the line separates it from the inspection above.
                if (!isFirst) {
                    writeHorizontalLine(10, 0, 832);  //draw the initial line
                    row = 35;
                }
                writeBoilerPlate(context.getString(R.string.typeColon), row, 0);
                // The row returned by writeText becomes the row for the date line, so the lines
                // below follow however the template name was laid out.
                int nextRow = writeText(inspection.template.getInspectTemplate(), row, 120, 390);
                writeBoilerPlate(context.getString(R.string.equipRefColon), row, 400);
                writeText(inspection.equip.getEquip(), row, 550);

                writeBoilerPlate(context.getString(R.string.dateColon), nextRow, 0);
                writeText(inspection.session.getSessionInfo().getVisitDate().toString(DateUtility.DAY_DISPLAY_FORMAT), nextRow, 120);
                writeBoilerPlate(context.getString(R.string.makeSlashModelColon), nextRow, 400);
                // Only the right-hand column's returned row is kept, so the following lines are
                // placed after the make/model text rather than after the date.
                nextRow = writeText(inspection.equip.getMakeModel().getMakeModel(), nextRow, 550);

                String id;
                int i = inspection.getInspectID();
                // A negative inspect ID prints the tbc string; zero and positive IDs print as
                // digits.
                if (i < 0)
                    id = context.getString(R.string.tbc);
                else
                    id = Integer.toString(i);

                writeBoilerPlate(context.getString(R.string.inspStopNoColon), nextRow, 0);
                writeText(id, nextRow, 120);
                writeBoilerPlate(context.getString(R.string.serialNoColon), nextRow, 400);
                nextRow = writeText(inspection.equip.getSerialNo(), nextRow, 550);
                // Location goes on the row after the serial number, in the right-hand column only.
                writeBoilerPlate(context.getString(R.string.locationColon), nextRow, 400);
                writeText(inspection.equip.getLocation().getLocation(), nextRow, 550);
            }
        });
    }

    /**
     * One row of the detail table for a single inspection detail: name at column 50, result at
     * 400, notes at 550.
     */
    private static class PrintInspectionAttributes extends EzPrintDocument {
        private InspectionDetailsTableBean attr;
        private boolean isFirst;

        public PrintInspectionAttributes(InspectionDetailsTableBean a, boolean isFirst) {
            super(null, false);
            attr = a;
            this.isFirst = isFirst;

            // prepare reads attr and isFirst, so it is called only after both are assigned.
            prepare();

        }

        @Override
        public void prepare() {

            int row;
            if (isFirst)
                row = 10;
            else
                row = 1;

            writeText(attr.getQualifiedAttributeName(), row, 50, 390);
            // The result starts as a single space, so a passing detail with no code still prints a
            // padded blank cell.
            String result = " ";
            if (attr.hasCode()) {
                result = attr.getInspectCode().getInspectCodeAbbr();
            }
            // For a failed detail, a non-blank code gets a space and the failUC string appended,
            // so code abbreviation "C2" becomes "C2 " followed by failUC; a null or blank code is
            // replaced by the fail string.
            if (!attr.isPass()) {
                if (StringUtils.isNotBlank(result))
                    result = result.concat(" ").concat(context.getString(R.string.failUC));
                else
                    result = context.getString(R.string.fail);
            }

            // defaultIfNull covers a null code abbreviation on a passing detail.
            writeText(StringUtils.rightPad(ObjectUtils.defaultIfNull(result, " "), 10), row, 400);
            // Notes fall back to a single space when null; toString is applied to whatever
            // getNotes returns.
            writeText(ObjectUtils.defaultIfNull(attr.getNotes(), " ").toString(), row, 550);

        }


    }

    public static PrintDocument getDocument(Pair<InspectionStatus, CombinedInspectionDocument.InspectionGroup> group, TreeSet<InspectionsTableBean> itemsToPrint) {
        // NOT_DONE returns the not-done list whatever the group; COMPLETED chooses pass, fail or
        // qualified lists by group and null for a NOT_DONE group. Any other status, or an
        // unmatched group, falls out of both switches to the final null, and a null status throws
        // NullPointerException from the switch.
        switch (group.getLeft()) {
            case NOT_DONE:
                return new PrintNotDoneEquipmentInspections(itemsToPrint);
            case COMPLETED:

                switch (group.getRight()) {
                    case PASS:
                        return new PrintPassedInspections(itemsToPrint);
                    case FAIL:
                        return new PrintFailedInspections(itemsToPrint);
                    case QUALIFIED:
                        return new PrintQualifiedInspections(itemsToPrint);
                    case NOT_DONE:
                        return null;
                }
        }
        return null;
    }

}
