/*
 * Wraps a DocumentLP created with a font code, DEFAULT_FONT unless one is given, and forwards
 * plain text into it. Its bytes are returned through getContent.
 */
package uk.co.cytarix.android.print.templates;

import welvatro.printer.DocumentLP;

public class LPPrintDocument extends OneilDocument {
	public static final String DEFAULT_FONT = "%";
	public LPPrintDocument() {
		this(DEFAULT_FONT);
	}

	public LPPrintDocument(String font) {
		super(new DocumentLP(font));
	}

	/**
	 * The cast holds because both constructors pass a DocumentLP.
	 */
	public void writeText(String text) {
		((DocumentLP)document).writeText(text);
	}

}
