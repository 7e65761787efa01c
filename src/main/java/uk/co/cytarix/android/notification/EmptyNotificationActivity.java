/*
 * Finishes in onCreate straight after the superclass call, so it never shows content of its own.
 */
package uk.co.cytarix.android.notification;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of notifications that have nothing to open. It closes at once, leaving the user where
 * they were.
 */
public class EmptyNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
