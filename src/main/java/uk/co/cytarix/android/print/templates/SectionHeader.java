/*
 * Passes a section title with a fixed size of 26 to PrintHeader, which does all the layout and
 * drawing.
 */
package uk.co.cytarix.android.print.templates;

/**
 * The title of one section of a report, printed as white text on a black band across the page,
 * smaller than a ReportHeader.
 */
public class SectionHeader extends PrintHeader {

    /**
     * Text size of the title, in pixels of the printed image.
     */
    private static final int SIZE = 26;

    public SectionHeader(String header) {
        super(header, SIZE);
    }
}
