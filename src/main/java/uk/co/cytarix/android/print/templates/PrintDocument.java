/*
 * Root of every printable piece: each returns its bytes from getContent. All of them share one
 * application Context, read once when the class loads.
 */
package uk.co.cytarix.android.print.templates;

import android.content.Context;

import uk.co.cytarix.android.activities.general.ApplicationContext;

public abstract class PrintDocument {
	protected static Context context = ApplicationContext.getContext();

	public abstract byte[] getContent();
}
