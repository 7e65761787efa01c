package uk.co.cytarix.android.print.comms;

import android.content.Context;
import android.util.Log;

import welvatro.connection.Connection_Bluetooth;
import welvatro.printer.configuration.FontData;
import welvatro.printer.configuration.FontList;

import java.io.IOException;

import uk.co.cytarix.android.print.templates.PrintDocument;

/**
 * Connection to a bluetooth printer. The connection is opened when this object is created
 * and closed again after each print.
 */
public class BluetoothPrinterConnection extends PrinterConnection {

	private final static String TAG = BluetoothPrinterConnection.class.getSimpleName();
	private Connection_Bluetooth printer = null;
	private Context ctx;

	public BluetoothPrinterConnection() {
	}

	/**
	 * Opens the link once at construction only to log whether the printer answers. A failed open
	 * is logged, not thrown, so later calls still try to open again.
	 */
	public BluetoothPrinterConnection(final Context ctx, final String macAddress) throws Exception {
		this.ctx = ctx;
		printer = Connection_Bluetooth.createClient(macAddress);

		if (printer.open()) {
			Log.i(TAG, "Communication started with printer at " + macAddress);
		} else {
			Log.w(TAG, "Unable to contact printer");
		}
	}

	@Override
	public void printDocument(PrintDocument document) throws IOException {
		try {
			// Re-opened before every print because the finally block below closes the link after
			// each print.
			if (printer.open()) {
				printer.write(document.getContent());
			}
			else {
				throw new IOException("Unable to contact printer");
			}
		}
		catch (IOException e) {
			Log.w(TAG, "Connection Error", e);
			throw e;
		}
		finally {
			// Closes only when open, so after a failed open, a failed write or success the link is
			// left closed for the next call.
			if (printer.getIsOpen()) {
				printer.close();
			}
		}
	}

	/**
	 * Retrieves the font list from the printer and takes the first in the list
	 *
	 * @return the first font data, or an empty font if the printer cannot be opened
	 */
	public FontData getDefaultFont() throws IOException {
		try {
			// An IOException from reading the font list reaches the caller, but the finally block
			// still closes the link.
			if (printer.open()) {
				FontList fList = new FontList();
				fList.update(printer, 3000);

				return (FontData) fList.getFonts().get(0);
			}
		}
		finally {
			if (printer.getIsOpen()) {
				printer.close();
			}
		}

		// Reached only when the printer could not be opened.
		return new FontData();
	}

}
