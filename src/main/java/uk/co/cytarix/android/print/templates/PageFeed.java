/*
 * Emits the given number of blank lines, written once at construction.
 */
package uk.co.cytarix.android.print.templates;

public class PageFeed extends EzPrintDocument {

	private int lines;
	
	public PageFeed(int lines) {
		super();
		this.lines = lines;
		prepare();
	}
	@Override
	public void prepare() {
		writeBlankLines(0,lines);
		
	}
}
