/*
 * Abstract sink for print documents whose factory reads the "btConfig" shared preference (empty if
 * unset) and uses it as the Bluetooth address for a new BluetoothPrinterConnection.
 */
package uk.co.cytarix.android.print.comms;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

import uk.co.cytarix.android.print.templates.PrintDocument;

public abstract class PrinterConnection {

	public static PrinterConnection getConnection(final Context ctx) throws Exception {
		String btConfig = PreferenceManager.getDefaultSharedPreferences(ctx).getString("btConfig", "");
		// That constructor only logs a failed open, so a connection is returned even when the
		// printer was unreachable.
		PrinterConnection connection = new BluetoothPrinterConnection(ctx, btConfig);

		return connection;
	}

	public abstract void printDocument(PrintDocument document) throws IOException;
}
