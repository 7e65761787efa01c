/*
 * Deprecated subclass of AbstractDBManager that adds no behaviour of its own and only passes the
 * Android Context to the parent constructor.
 */
package uk.co.cytarix.android.attic;

import android.content.Context;

import uk.co.cytarix.android.activities.general.AbstractDBManager;

/**
 * This class contains some database management functionality.
 * 
 * 
 *
 * @deprecated
 */
@Deprecated
public class DeprecatedDBManager extends AbstractDBManager {
	@SuppressWarnings("unused")
	private static final String TAG = DeprecatedDBManager.class.getSimpleName();

	public DeprecatedDBManager(Context ctx){
		super(ctx);
	}


}
