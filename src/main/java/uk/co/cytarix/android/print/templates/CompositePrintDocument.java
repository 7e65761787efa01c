/*
 * Joins child documents into one byte stream in the order they were added.
 */
package uk.co.cytarix.android.print.templates;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class CompositePrintDocument extends PrintDocument {

    private ArrayList<PrintDocument> components = new ArrayList<PrintDocument>();

    public CompositePrintDocument() {
        super();
    }

    /**
     * @see PrintDocument#getContent()
     */
    public byte[] getContent() {

        // Starts empty, so a composite without components yields a zero-length array. Each child's
        // bytes are appended in insertion order.
        byte[] result = new byte[0];
        for (PrintDocument doc : components) {
            result = ArrayUtils.addAll(result, doc.getContent());
        }

        return result;
    }

    /***
     * Adds the supplied document to this composite
     *
     * @param printDocument part of this document
     */
    public void addComponent(final PrintDocument printDocument) {
        components.add(printDocument);
    }
}
