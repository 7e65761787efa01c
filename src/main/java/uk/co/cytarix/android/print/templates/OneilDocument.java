/*
 * Base for documents that wrap a printer Document and return that document's data as their print
 * content.
 */
package uk.co.cytarix.android.print.templates;

import welvatro.printer.Document;

public abstract class OneilDocument extends PrintDocument {

	protected Document document;
	
	/**
	 * Leaves document null, so a subclass using this constructor must assign it before getContent
	 * is called.
	 */
	public OneilDocument() {
		super();
	}

	protected OneilDocument(Document doc) {
		document = doc;
	}

	@Override
	public byte[] getContent() {
		return document.getDocumentData();
	}
}
