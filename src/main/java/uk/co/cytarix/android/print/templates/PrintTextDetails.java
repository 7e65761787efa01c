/*
 * Keeps one string and lays it out once, during construction, through the inherited writeText
 * call.
 */
package uk.co.cytarix.android.print.templates;

/**
 * A block of free text printed from the left edge and wrapped at the right edge of the page.
 */
public class PrintTextDetails extends EzPrintDocument {

    private String text;

    public PrintTextDetails(String text) {
        super(null, false);
        this.text = text;
        // Called after text is set, because prepare reads it.
        prepare();
    }

    @Override
    public void prepare() {
        writeText(text, 10, 0);
    }
}
