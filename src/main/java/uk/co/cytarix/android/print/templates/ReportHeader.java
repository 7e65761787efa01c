/*
 * Fixes the title's text size at 40 and passes it with the text to PrintHeader, which does all the
 * drawing.
 */
package uk.co.cytarix.android.print.templates;

/**
 * The title of a whole report, printed as large white text on a black band across the page.
 */
public class ReportHeader extends PrintHeader {

    /**
     * Text size of the title, in pixels of the printed image.
     */
    private static final int SIZE = 40;

    public ReportHeader(String header) {
        super(header, SIZE);
    }
}
