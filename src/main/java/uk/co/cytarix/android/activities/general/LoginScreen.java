/*
 * Runs the login screen: it collects a username and PIN, asks for the app's permissions, and
 * blocks input until the app's preferences have been used. Authentication runs in
 * AuthenticateUserAsyncTask, which reports back through handleResult(String, String,
 * AuthenticateResults). An expired or non-compliant password opens a change-password dialog, and
 * that task reports to handleChangePasswordResult, which tries to log in again. On success, a
 * login by a different user than the stored one offers a database reset first. The credentials are
 * then saved, the initial load runs if needed, and handleResult(boolean) opens MainMenu.
 */
package uk.co.cytarix.android.activities.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.enums.AuthenticateResults;
import uk.co.cytarix.android.permissions.PermissionsHelper;
import uk.co.cytarix.android.synchronization.InitialLoadSyncAsyncTask;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.usewebservice.ChangePasswordWSResult;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class LoginScreen extends MiderelActivity implements AuthenticateUserAsyncTask.AuthenticationListener, InitialLoadSyncAsyncTask.InitialLoadListener, ApplicationContext.DBController, ChangePasswordAsyncTask.ChangePasswordListener {
	public static boolean appFlag = true;
	public final static String TAG = LoginScreen.class.getSimpleName();
	/**
	 * Managed-dialog ids passed to showDialog; they must stay distinct from PREF_ALERT and from
	 * the literal ids 900, 910 and 941 that onCreateDialog also handles.
	 */
	public static final int RESET_DB_DIALOG = 4;
	public static final int RESET_SUCCESS=5;
	private static final int PREF_ALERT = 1;

	private EditText pin;
	private EditText userName;
	private Button loginButton;

	@SuppressLint("CheckResult")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setProgressDialogMsgId(R.string.waitingDialogTitle);
		setProgressDialogTitleId(R.string.authenticatingMessage);
		appFlag = true;
		delegate.setContentView(R.layout.login);
		Toolbar toolbar = findViewById(R.id.login_toolbar);
		delegate.setSupportActionBar(toolbar);

		// this traps touches to the Disabled Mask
		findViewById(R.id.disabledMask).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						//check app preferences, only show dialog if not already done
						if (!(AppVariables.getInstance().preferencesUsedYet())) {
							showDialog(PREF_ALERT);
							return true;
						}
				}
				return false;
			}
		});

		pin = findViewById(R.id.pin);
		userName = findViewById(R.id.username);

		final Activity screen = this;
		// Handles each Permission result. If granted, the stored username is filled in. If denied
		// but a rationale may still be shown, the rationale's button closes the screen. If denied
		// permanently, the keyboard is hidden first so the rationale is visible, and the button
		// closes the screen and opens the app's system settings.
		PermissionsHelper.askForAllPermissions(this).subscribe(new Consumer<Permission>() {
			@Override
			public void accept(Permission permission) {
				if (permission.granted) {
					// we've the required permissions, so auto-populate the username if we can
					String userNameForDB = AppVariables.getInstance().getUserName();
					if (userNameForDB != null) {
						userName.setText(userNameForDB);
					}
				} else if (permission.shouldShowRequestPermissionRationale) {
					//user denied WITHOUT Never ask again
					PermissionsHelper.showRationaleForPermissions(screen, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							killMe();
						}
					});
				} else {
					//make sure the keyboard is hidden so that the rationale dialog is displayed
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
					}
					//user denied WITH Never ask again
					PermissionsHelper.showRationaleForPermissions(screen, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							killMe();
							// finish() inside killMe does not stop this method, so the settings
							// screen is still launched after the login screen is marked to finish.
							startActivity(PermissionsHelper.buildSendUserToSettingsIntent(LoginScreen.this));
						}
					});
				}
			}
		});

		loginButton = findViewById(R.id.login);

		String errorMessage = getIntent().getStringExtra("message");
		String user = getIntent().getStringExtra("username");
		String password = getIntent().getStringExtra("password");
		// Any "message" extra, even an empty one, blocks FASTSYNC. Only a non-empty message also
		// logs in again with the passed username and password; for example, "" blocks FASTSYNC but
		// starts no login.
		if (errorMessage != null) {
			SyncStatus.FASTSYNC.setBlock(true);
			if (!errorMessage.equalsIgnoreCase("")) {
				new AuthenticateUserAsyncTask(this, this).execute(user, password);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//clear any PIN left over from a previous visit
		pin.setText("");

		//check to make sure we still need the preferences setting
		if (!(AppVariables.getInstance().preferencesUsedYet())) {
			showDialog(PREF_ALERT);
		}

		//re-check the preferences so that input is enabled again after a return from the preferences screen
		Log.d(TAG, " about to do second check on preferences");
		// Enables the fields and button only once the preferences have been used, so returning
		// from the Preferences screen unlocks input without restarting the activity.
		setInputAllowed(AppVariables.getInstance().preferencesUsedYet());
	}

	/**
	 * Button handler that hides the keyboard and empties the PIN without touching the username.
	 */
	public void clearPassword(View button) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
		pin.setText("");
	}

	/**
	 * Removes the last PIN character, so "1234" becomes "123". An empty PIN is left alone, so
	 * subSequence is never called with an end of -1.
	 */
	public void deletePasswordCharacter(View button) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
		String currentPassword = pin.getText().toString();
		if (StringUtils.isNotEmpty(currentPassword)) {
			pin.setText(currentPassword.subSequence(0, currentPassword.length() - 1));
		}
	}

	public void authenticate(View button) {
		String un = userName.getText().toString();
		String pw = pin.getText().toString();

		// Both fields must be non-empty before a request is sent; otherwise only a toast is shown.
		if (StringUtils.isNotEmpty(un) && StringUtils.isNotEmpty(pw)) {
			new AuthenticateUserAsyncTask(this, this).execute(un, pw);
		} else {
			Toast.makeText(this, R.string.pleaseEnterUsernameAndPin, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		switch (id) {
			case PREF_ALERT:
				return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.initSetup).setMessage(R.string.connDetails)
						.setPositiveButton(getResources().getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(LoginScreen.this, Preferences.class));
									}
								}).setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) { /* do nothing */ }
								}).create();
			case 900:
				return PlainProgressDialog.loadingData(this);
			//No break required as returns are in place.
			case RESET_DB_DIALOG:
				return Dialogs.newOkCancelDialog(this, R.string.resetDatabase, R.string.resetContinue,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Passes the same args bundle on to RESET_SUCCESS, so the
									// credentials typed at login survive the reset.
									MutableBoolean result = new MutableBoolean(Preferences.performDBReset(LoginScreen.this, LoginScreen.this));
									if (result.isTrue()) {
										removeDialog(RESET_SUCCESS);
										showDialog(RESET_SUCCESS, args);
									}
								}
							}
						});
			case RESET_SUCCESS:
				// args is read without a null check; this dialog is only shown from the reset
				// dialog above, which always passes the bundle.
				final String user = args.getString("user");
				final String password = args.getString("password");

				return MiderelAlertDialogBuilder.getBuilder(this)
						.setTitle(R.string.resetDatabase)
						.setMessage(R.string.resetSuccess)
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										continueWithCredentials(user, password);
									}
								}).create();
			case 910:
				return PlainProgressDialog.showWithMessage(this, R.string.authenticatingMessage);
			case 941:
				return PlainProgressDialog.showWithMessage(this, R.string.updatingPasswordMessage);
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		delegate.getMenuInflater().inflate(R.menu.loginmenu, menu);
		return true;
	}

	/**
	 * Shared exit path for the Exit menu item, the back key and a permission denial: it clears the
	 * last activity, reports RESULT_OK and finishes.
	 */
	private void killMe() {
		Preferences.clearLastActivity();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.exit:
				killMe();
				return true;
			case R.id.settings:
				Intent preferencesActivityIntent = new Intent(this, Preferences.class);
				startActivity(preferencesActivityIntent);
				return true;
			case R.id.about:
				Intent aboutActivityIntent = new Intent(this, AboutMiderel.class);
				startActivity(aboutActivityIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * @param allow boolean
	 */
	private void setInputAllowed(boolean allow) {
		// The three controls are always switched together; while they are disabled, the
		// disabled-mask touch listener is what reacts to taps.
		pin.setEnabled(allow);
		userName.setEnabled(allow);
		loginButton.setEnabled(allow);
	}

	@Override
	public void onBackPressed() {
		// Back leaves through killMe rather than the default handling, so the result and the
		// last-activity state are set the same way as the Exit menu item sets them.
		killMe();
	}

	/**
	 * @param user String
	 * @param password String
	 * @param result AuthenticateResults
	 */
	@Override
	public void handleResult(String user, String password, AuthenticateResults result) {
		switch (result) {
		case SERVER_UNAVAILABLE:
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
			break;
		case USER_INVALID:
			Log.d(TAG, "Authentication failed");
			// An empty password, which authenticate() never sends, gets a prompt to enter the PIN
			// instead of the server's message.
			String msg = (password.equals("") ? getString(R.string.pleaseEnterPin) : result.getMessage());
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		case ACCOUNT_LOCKED:
			Log.d(TAG, "Account Locked");
			Toast.makeText(this, getString(R.string.accountLocked), Toast.LENGTH_LONG).show();
			break;
		case PASSWORD_EXPIRED:
			Log.d(TAG, "Password Expired");
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
			// The bundle holds the server's returnmessage, which callDialog shows as the password
			// rules above the entry fields.
			Bundle argsnew = new Bundle();
			argsnew.putString("user", user);
			argsnew.putString("password", password);
			argsnew.putString("returnmessage", result.getReturnMessage());
			callDialog(argsnew).show();
			break;
		case PASSWORD_SUB_STANDARDS:
			Log.d(TAG, "Password doesnt comply with the policy");
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
			Bundle argssub = new Bundle();
			argssub.putString("user", user);
			argssub.putString("password", password);
			argssub.putString("returnmessage", result.getReturnMessage());
			callDialog(argssub).show();
			break;
		default: //Success!
			// Whether a successful result may log in depends on whether data is already loaded; if
			// it may not, only the result's message is shown.
			if (result.allowLogin(Preferences.isDataLoaded())) {
				Log.d(TAG, "Authentication succeeded");
				//Test to see if the current user is the same as the one trying to login; if not, offer a database reset
				if (!user.equalsIgnoreCase(SettingsTableManager.getUserName()) && Preferences.isDataLoaded()) {
					Bundle args = new Bundle();
					args.putString("user", user);
					args.putString("password", password);
					// Removing the cached dialog makes onCreateDialog rebuild it with these args
					// rather than reuse one built from an earlier login's credentials.
					removeDialog(RESET_DB_DIALOG);
					showDialog(RESET_DB_DIALOG, args);
				} else continueWithCredentials(user, password);
			} else
				Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Builds, but does not show, the change-password dialog from args holding "user" and
	 * "returnmessage". The old password is taken from the dialog's own field, not from the
	 * bundle's "password".
	 */
	private AlertDialog.Builder callDialog(final Bundle args) {
		final Bundle userInformation = args;
		AlertDialog.Builder builder;
		builder = MiderelAlertDialogBuilder.getBuilder(this);
		final View myview = getLayoutInflater().inflate(R.layout.alert_dialog_with_text_and_edittext_view, null);
		builder.setView(myview);
		builder.setTitle("Update Your Password");
		final TextView passwordRules = myview.findViewById(R.id.dialogPasswordConditionText);
		final EditText oldPwdET = myview.findViewById(R.id.dialogOldPassword);
		final EditText pwd = myview.findViewById(R.id.dialogPassword);
		final EditText confirm_pwd = myview.findViewById(R.id.dialogConfirmPassword);
		passwordRules.setText(userInformation.getString("returnmessage"));
		builder.setCancelable(true);
		builder.setPositiveButton("Update Password", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// On a mismatch, a fresh dialog is built from the same bundle, so all three fields
				// come back empty. On a match, ChangePasswordAsyncTask receives the user, the old
				// password and the new one.
				if (!pwd.getText().toString().equals(confirm_pwd.getText().toString())) {
					Toast.makeText(LoginScreen.this, "The passwords don't match. Please try again", Toast.LENGTH_LONG).show();
					callDialog(userInformation).show();
				} else {
					new ChangePasswordAsyncTask(LoginScreen.this, LoginScreen.this).execute(userInformation.getString("user"),
							oldPwdET.getText().toString(), pwd.getText().toString());
				}
			}
		});
		return builder;
	}

	/**
	 * Code which is run when the user and password have been entered and validated
	 * @param user String
	 * @param password String
	 */
	private void continueWithCredentials(String user, String password) {
		// Credentials are saved before any loading starts. If the initial load is already done,
		// handleResult(true) is called directly, with the same effect as a finished load.
		AppVariables.getInstance().saveCredentials(user, password);

		if (!Preferences.getInitialLoadState()) //Load data if inital load is not done
			new InitialLoadSyncAsyncTask(this, this).execute();
		else
			handleResult(true);
	}

	@Override
	public void handleResult(boolean loadComplete) {
		// A completed load that still leaves no data loaded does nothing: no toast and no main
		// menu. Only a failed load shows "Data Load Failed".
		if (loadComplete) {
			Log.d(TAG, "Authorized from Async");
			// If the load has failed do not show Main Menu
			if (Preferences.isDataLoaded()) {
				int MAIN_MENU_SCREEN_REQUEST_CODE = 97;
				// unconditionally set the 'updated-yet' flag for the relevant services
				SyncStatus.ACTIVITIES.setSyncEventOccurred();
				SyncStatus.JOBS.setSyncEventOccurred();

				Preferences.loggedIn();
				Intent mainMenuScreenIntent;
				mainMenuScreenIntent = new Intent(this, MainMenu.class);
				startActivityForResult(mainMenuScreenIntent, MAIN_MENU_SCREEN_REQUEST_CODE);
			}
		} else {
			Toast.makeText(this, "Data Load Failed", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void handleChangePasswordResult(String user, String oldPassword, String keyedPassword, ChangePasswordWSResult result) {
		// A null result counts as success. The toast shows the result's message if it has one,
		// otherwise a default text, and login is then retried with the newly keyed password.
		if (result == null || result.isResponseOK()) {
			Toast.makeText(this, result != null && result.getMessage() != null ? result.getMessage() : "Your Password has been reset successfully.", Toast.LENGTH_LONG).show();
			//try to authenticate using the new password
			new AuthenticateUserAsyncTask(this, this).execute(user, keyedPassword);
		} else {
			// On failure, FASTSYNC is blocked and the dialog reopens. It shows the server's
			// message if that message is non-blank, otherwise the incorrect-old-password text,
			// both as a toast and as the dialog's rules text.
			SyncStatus.FASTSYNC.setBlock(true);
			Log.d(TAG, "Change Password Failed");
			if (result.getMessage() != null && !result.getMessage().trim().equals("")) {
				Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
				callPasswordStandardDialog(user, oldPassword, result.getMessage());
			} else {
				Toast.makeText(this, getResources().getString(R.string.incorrectOldPassword), Toast.LENGTH_LONG).show();
				callPasswordStandardDialog(user, oldPassword, getResources().getString(R.string.incorrectOldPassword));
			}
		}
	}

	/**
	 * Rebuilds the bundle callDialog expects. Here "password" carries the old password, which
	 * callDialog does not read.
	 */
	private void callPasswordStandardDialog(String user, String oldPassword, String message) {
		Bundle args = new Bundle();
		args.putString("user", user);
		args.putString("password", oldPassword);
		args.putString("returnmessage", message);
		callDialog(args).show();
	}

}
