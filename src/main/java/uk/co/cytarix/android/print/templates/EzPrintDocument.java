package uk.co.cytarix.android.print.templates;

import welvatro.printer.DocumentEZ;
import welvatro.printer.ParametersEZ;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;

public abstract class EzPrintDocument extends OneilDocument {

    protected JobSheetPrintJob.JobSheetPrintParameters parm;

    /**
     * Used for normal Document text
     */
    public static final String DEFAULT_FONT = "MF204";
    /***
     * Used for boilerplate text
     */
    public static final String BOILERPLATE_FONT = "MF185";

    public static final String BOLD_FONT = "MF107";

    public static final String SPACE = " ";

    /**
     * Row spacing between lines. The literal 25 used in writeBlankLines, writeSiteData and the
     * wrapping loop must stay equal to this.
     */
    public static final int ROW_INCREMENT = 25;

    public EzPrintDocument() {
        super(new DocumentEZ(DEFAULT_FONT));
    }

    public EzPrintDocument(String fontName) {
        super(new DocumentEZ(fontName));
    }

    public EzPrintDocument(final JobSheetPrintJob.JobSheetPrintParameters parm) {
        this(parm, true);
    }

    /**
     * When prepare is true, prepare() runs inside this constructor, before any subclass field is
     * assigned. Subclasses that need their own fields pass false and call prepare() themselves.
     */
    public EzPrintDocument(final JobSheetPrintJob.JobSheetPrintParameters parm, boolean prepare) {
        this();
        this.parm = parm;
        if (prepare) {
            prepare();
        }
    }

    public abstract void prepare();

    /**
     * Write the specified text using the specified parameters
     *
     * @param text     string to write
     * @param row      row
     * @param column   column
     * @param tempProp the print properties. Note that values must be in {@link ParametersEZ} format.
     */
    public void writeText(String text, int row, int column, ParametersEZ tempProp) {
        ((DocumentEZ) document).writeText(StringUtils.defaultIfBlank(text, SPACE), row, column, tempProp);
    }

    /**
     * Write horizontal line using the specified parameters
     */

    public void writeHorizontalLine(int row, int col, int length) {
        ((DocumentEZ) document).writeHorizontalLine(row, col, length, 4);
    }

    /**
     * Writes vertical line using specified parameters
     */
    public void writeVerticalLine(int row, int col, int length) {
        ((DocumentEZ) document).writeVerticalLine(row, col, length, 1);
    }

    /**
     * Write the specified text
     *
     * @return the row following the written text
     */
    public int writeText(String text, int row, int column) {
        // 832 is the full printable width, so the text may span to the right edge. Blank text is
        // written as a single space.
        return writeText(StringUtils.defaultIfBlank(text, SPACE), row, column, 832);
    }

    /**
     * Writes the specified text, wrapping text that exceeds the maximum char length.
     *
     * @param text string
     * @param endColumn the end of the maximum column
     * @return the row following the written text
     */
    public int writeText(String text, int row, int column, int endColumn) {
        // Width is estimated at 10.5 units per character. Example: 20 characters at column 200
        // gives 210 < 632, which fits on one line.
        int maxTextWidth = endColumn - column;
        int textWidth = (int) Math.floor(text.length() * 10.5);
        if (textWidth < maxTextWidth) {
            ((DocumentEZ) document).writeText(text, row, column);
            return row + ROW_INCREMENT;
        } else {
            ArrayList<String> lines = new ArrayList<String>();

            // Wrapping uses 10 units per character. Example: column 200 to 832 gives 632 / 10 = 63
            // characters per line.
            int segmentLength = (int) Math.floor(maxTextWidth / 10);

            String outputString = "";
            // Splits on whitespace, so runs of spaces and line breaks collapse to single spaces.
            for (String element : StringUtils.split(text)) {
                int projectLength;
                if (StringUtils.isEmpty(outputString)) {
                    projectLength = element.length();
                } else {
                    projectLength = outputString.length() + element.length() + 1;
                }
                // A word that would reach the segment length starts a new line. A word that is
                // itself at least the segment length is broken with hyphens.
                if (projectLength >= segmentLength) {
                    if (element.length() < segmentLength) {
                        lines.add(outputString);
                        outputString = element;
                    } else {
                        boolean done = false;
                        String remainder = element;
                        while (!done) {
                            // Keeps two characters free: one for the joining space and one for the
                            // hyphen.
                            int freeSpace = segmentLength - outputString.length() - 2;
                            if (freeSpace <= 0 && !StringUtils.isEmpty(outputString)) {
                                lines.add(outputString);
                                outputString = "";
                                freeSpace = segmentLength - 2;
                            }
                            freeSpace = Math.max(freeSpace, 1);
                            String outputString1;
                            if (StringUtils.isEmpty(outputString)) {
                                outputString1 = remainder.substring(0, freeSpace).concat("-");
                            } else {
                                outputString1 = outputString.concat(" ").concat(remainder.substring(0, freeSpace)).concat("-");
                            }
                            lines.add(outputString1);
                            remainder = remainder.substring(freeSpace);
                            outputString = "";
                            done = remainder.length() < segmentLength;
                        }
                        // The unbroken remainder becomes the start of the next line.
                        outputString = remainder;
                    }
                } else {
                    outputString = StringUtils.isEmpty(outputString) ? element : outputString.concat(" ").concat(element);
                }
            }
            // Flushes the last partial line.
            if (outputString.length() > 0) {
                lines.add(outputString);
            }
            int newRow = row;
            for (String line : lines) {
                ((DocumentEZ) document).writeText(line, newRow, column);
                newRow += 25;
            }
            // Row following the last written line.
            return newRow;
        }
    }

    public int writeBlankLines(int currentRow, int blanks) {
        // Leaves one row gap before the first blank. Example: writeBlankLines(100, 2) writes at
        // 125 and 150 and returns 175.
        int newRow = currentRow + 25;
        for (int row = 0; row < blanks; row++) {
            writeText(" ", newRow, 1);
            newRow += 25;
        }
        return newRow;
    }

    public void writeDocumentHeader(final String text, final int row) {
        ParametersEZ parms = new ParametersEZ();
        parms.setFont(EzPrintDocument.BOLD_FONT);
        parms.setIsInverse(true);
        parms.setHorizontalMultiplier(2);
        parms.setVerticalMultiplier(2);

        // Padding extends the inverse background. Text is double size, so 22 characters fill the
        // line.
        String headerText = org.apache.commons.lang3.StringUtils.rightPad(text, 22);
        ((DocumentEZ) document).writeText(headerText, row, 0, parms);
    }

    public void writeSectionHeader(final String text, final int row) {
        ParametersEZ parms = new ParametersEZ();
        parms.setFont(EzPrintDocument.BOLD_FONT);
        parms.setIsInverse(true);

        // Padding to 45 characters extends the inverse band across the line.
        String headerText = org.apache.commons.lang3.StringUtils.rightPad(text, 45);
        ((DocumentEZ) document).writeText(headerText, row, 1, parms);
    }

    public void writeBoilerPlate(String text, int row, int column) {
        ParametersEZ parms = new ParametersEZ();
        parms.setFont(BOILERPLATE_FONT);
        writeText(text, row, column, parms);
    }

    /**
     * Labels go in column 0 and values in column 200. Blank address lines and postcode are
     * skipped, leaving no empty rows. Example: from row 35 with every line present, rows 35 to 160
     * are used and 185 is returned.
     */
    protected int writeSiteData(int row) {
        // parm must be set; documents built with a null parm cannot call this.
        final JobTableBean job = parm.job;

        int baseRow = row;
        writeBoilerPlate(context.getString(R.string.siteNameColon), baseRow, 0);
        writeText(job.getSiteName(), baseRow, 200);

        baseRow += 25;
        writeBoilerPlate(context.getString(R.string.siteaddress), baseRow, 0);
        writeText(job.getAddress1(), baseRow, 200);

        int rowIndex = baseRow + 25;
        if (StringUtils.isNotBlank(job.getAddress2())) {
            writeText(job.getAddress2(), rowIndex, 200);
            rowIndex += 25;
        }
        if (StringUtils.isNotBlank(job.getAddress3())) {
            writeText(job.getAddress3(), rowIndex, 200);
            rowIndex += 25;
        }
        if (StringUtils.isNotBlank(job.getAddress4())) {
            writeText(job.getAddress4(), rowIndex, 200);
            rowIndex += 25;
        }
        if (StringUtils.isNotBlank(job.getPostcode())) {
            writeText(job.getPostcode(), rowIndex, 200);
            rowIndex += 25;
        }

        return rowIndex;
    }

    /**
     * Creates a horizontal line printed at the specified row and column.
     * The line is printed from the specified column to the end of the page.
     */
    public static class SectionDivider extends EzPrintDocument {
        /**
         * The row at which the line is printed
         */
        private int row;
        /**
         * The column from which the line is printed
         */
        private int column;

        /**
         * Creates a horizontal line printed at the specified row and column.
         *
         * @param row    The row at which the line is printed.
         * @param column The column from which to print the line.
         * @see EzPrintDocument.SectionDivider
         */
        public SectionDivider(int row, int column) {
            super(null, false);
            this.row = row;
            this.column = column;
            prepare();
        }

        @Override
        public void prepare() {
            // The line runs from the given column to 832, the right edge of the page.
            writeHorizontalLine(row, column, 832 - column);
        }
    }
}
