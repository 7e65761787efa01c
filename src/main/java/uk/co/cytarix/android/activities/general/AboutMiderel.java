/*
 * Shows the About screen: a WebView loads a bundled HTML page whose script can call back into
 * AboutJSInterface, registered under the name Android, for version, heading and heap text. A long
 * click on the page opens a passcode dialog, and a matching entry opens a list of extra options.
 * The first option starts the database import for a result. When that import returns with a
 * non-zero result code, this screen passes a CLEAN import state to its own caller and closes.
 */
package uk.co.cytarix.android.activities.general;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.usewebservice.utils.MiderelVersion;
import uk.co.cytarix.android.utils.data.support.ImportDatabase;
import uk.co.cytarix.android.utils.data.support.Importer;
import uk.co.cytarix.android.utils.data.support.PassCode;
import uk.co.cytarix.android.utils.valueobjects.AppConstants;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class AboutMiderel extends MiderelActivity {
	private static final String TAG = AboutMiderel.class.getSimpleName();
	/**
	 * Dialog ids for showDialog, matched in onCreateDialog; they must stay distinct so each id
	 * reaches exactly one case there.
	 */
	private static final int PASS_DIALOG = 10;
	private static final int SECRET_OPTIONS = 41;
	// request code used when launching the database import
	private static final int IMPORT_DB = 757;

	private WebView webview;
	private TextView title;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		delegate.setContentView(R.layout.about);
		// create toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);
		delegate.setSupportActionBar(toolbar);
		// set title of screen
		title = (TextView) findViewById(R.id.screentitle);
		title.setText(getString(R.string.About));

		this.webview = (WebView) findViewById(R.id.aboutWebview);
		this.webview.getSettings().setJavaScriptEnabled(true);
		// Script in the loaded page reaches AboutJSInterface as the global object Android; only
		// its methods marked @JavascriptInterface are visible to that script.
		this.webview.addJavascriptInterface(new AboutJSInterface(), "Android");
		this.webview.requestFocus();

		this.webview.setLongClickable(true);
		// Returning true consumes the long click, so no default long-press handling follows the
		// passcode dialog.
		this.webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.d(TAG, "Firing on long click");
				showDialog(PASS_DIALOG);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("prefs", "onactivityresult");
		switch (requestCode) {
		case IMPORT_DB:
			// A result code of 0 equals RESULT_CANCELED, so any other value, including custom
			// codes, is treated as a finished import.
			if (resultCode == 0) {
				// user canceled import
			} else {
				// some kind of success to report back
				Intent impResult = new Intent();
				impResult.putExtra("importState", Importer.ImportState.CLEAN);// tell
																								// the
																								// calling
																								// activity
																								// that
																								// an
																								// import
																								// occurred
				setResult(RESULT_OK, impResult);
				// Closing here hands RESULT_OK and the import state straight to whoever started
				// this screen, without the user having to back out of About.
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PASS_DIALOG:
			// Managed dialogs are built once per id and then reused by showDialog, so this field
			// and any text left in it survive to the next long click; it is final so the OK
			// listener can read it.
			final EditText password = new EditText(this);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialog = MiderelAlertDialogBuilder.getBuilder(this)
					.setTitle(getString(R.string.passcode))
					.setMessage(getString(R.string.enterCode)).setView(password)
					.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Handle Ok click
							if (password.getText().toString().equals(PassCode.getPassCode())) {
								showDialog(SECRET_OPTIONS);
							} else {
								Toast.makeText(AboutMiderel.this,
												AboutMiderel.this.getString(R.string.wrongPassword),
												Toast.LENGTH_LONG).show();
							}
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// ignore click

							dialog.dismiss();
						}
					}).create();

			break;

		case SECRET_OPTIONS:
			dialog = MiderelAlertDialogBuilder.getBuilder(this)
					.setCancelable(true)
					.setTitle(getString(R.string.chooseOption))
					.setSingleChoiceItems(
							getResources().getStringArray(R.array.aboutOptions),
									-1,	new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											switch (which) {
											case 0: {
												Intent imp = new Intent(
														AboutMiderel.this,
														ImportDatabase.class);
												// Started for a result under IMPORT_DB so that
												// onActivityResult can recognise the import's
												// return.
												startActivityForResult(imp,
														IMPORT_DB);
											}
											break;
											case 1: {
												Intent release = new Intent(
														AboutMiderel.this,
														ReleaseNotes.class);
												startActivity(release);
											}
											default:
												break;
											}
										}
									}).create();
			break;

		default:
			// Ids this class does not handle go to the superclass, whose Activity default returns
			// null.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate reloads the page each time the screen becomes
		// visible again, so the values it asks for are read afresh.
		this.webview.loadUrl("file:///android_asset/about.html");
	}

	/**
	 * Being static, it holds no reference to the activity, which is why getHeading reaches
	 * resources through ApplicationContext's static instance.
	 */
	public static class AboutJSInterface {

		@JavascriptInterface
		public String getVersion() {
			Log.d(TAG, "Get version called");
			return MiderelVersion.getInstance().toString();
		}

		@JavascriptInterface
		public String getDatabaseVersion() {
			return Integer.toString(170);
		}

		@JavascriptInterface
		public String getHeading() {
			return ApplicationContext.getContext().getString(R.string.aboutHeading);
		}

		@JavascriptInterface
		public String getMaxHeap() {
			return AppConstants.getHeapSize();
		}
	}
}
