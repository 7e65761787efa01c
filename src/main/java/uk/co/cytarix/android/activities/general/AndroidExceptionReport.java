/*
 * Shows a crash report passed in through intent extras and lets the user close, restart the app at
 * Start, or email the report. sendEmail builds a send intent holding the displayed dump. When a
 * log file path was supplied and exists, FileVaultManager is asked for a decrypted copy and
 * onFileAvailable attaches it before sending; otherwise the mail goes without an attachment. The
 * emailIntent field carries the built intent from sendEmail into that asynchronous callback, so
 * sendEmail must run first. The decrypted copy is then handed to RemoveDecryptedFileService and,
 * when the mail activity returns, flagged for deletion through FileSystemUtils.
 */
package uk.co.cytarix.android.activities.general;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.attachments.RemoveDecryptedFileService;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.utils.DeviceUtils;
import uk.co.cytarix.android.utils.file.FileSystemUtils;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;

public class AndroidExceptionReport extends Activity implements FileVaultManager.FileReadyListener {
    /**
     * Extra keys a caller must use when starting this activity; onCreate reads each one back under
     * the same name.
     */
    public static final String LOGFILE = "LOGFILE";
    public static final String VERSION = "VERSION";
    public static final String STACKTRACE = "STACKTRACE";
    public static final String SYSPROP = "SYSPROP";
    public static final String DEVICEINFO = "DEVICEINFO";
    public static final String EXTRA = "EXTRA";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String NOTIFICATIONID = "NOTIFICATIONID";
    private static final String TAG = AndroidExceptionReport.class.getSimpleName();
    private static final int SEND_EMAIL = 20;
    private String stackTrace = "";
    private String sysProp = "";
    private String deviceInfo = "";
    private String extra = "";
    private String exception = "";
    private String version = "";
    /**
     * Id of the notification that led here, cancelled in onCreate; if the extra is absent, getInt
     * yields 0.
     */
    private int notificationID;

    // the files to email
    private File logCatFile;
    /**
     * Path of the encrypted log file; an empty string means none was supplied.
     */
    private String logfile = "";

    private TextView errorMessage;
    private TextView fullDump;

    /**
     * The email intent
     */
    private Intent emailIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidexceptionreport);

        // retrieve data sent to activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra returns null and overwrites the empty default; only logfile and
            // extra are turned back into empty strings.
            stackTrace = extras.getString(STACKTRACE);
            sysProp = extras.getString(SYSPROP);
            deviceInfo = extras.getString(DEVICEINFO);
            version = extras.getString(VERSION);
            // defaultString turns a missing path into an empty string, so the length check in
            // sendEmail never meets null.
            logfile = StringUtils.defaultString(extras.getString(LOGFILE));
            extra = extras.getString(EXTRA);
            exception = extras.getString(EXCEPTION);
            notificationID = extras.getInt(NOTIFICATIONID);
            // clear the notification
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification that opened this report is removed so it does not stay in the shade
            // after the report has been seen.
            nm.cancel(notificationID);
        }

        errorMessage = (TextView) findViewById(R.id.message);
        fullDump = (TextView) findViewById(R.id.dump);

        // set the display
        errorMessage.setText(getString(R.string.errorMessageText, exception));

        if (extra == null)
            extra = "";
        // Five values fill errorDumpText in this order; sendEmail later reads this same displayed
        // text into the mail body, so what is shown is what is sent.
        fullDump.setText(getString(R.string.errorDumpText, version, stackTrace, sysProp, deviceInfo, extra));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case SEND_EMAIL:
                // get rid of the decrypted file
                if (logCatFile != null && logCatFile.exists()) {
                    FileSystemUtils.flagFileForDeletion(this, logCatFile.getAbsolutePath(), 2);
                    logCatFile = null;
                }
                break;
        }
    }

    @Override
    public void onFileAvailable(File result) {
        // FileVaultManager calls this once the decrypted copy exists; it relies on emailIntent
        // already built by sendEmail.
        logCatFile = result;
        Log.d(TAG, "LogCatFile size: " + logCatFile.length());
        emailIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, getApplicationContext().getPackageName(), logCatFile));
        // Replaces the message/rfc822 type set in sendEmail, since the attachment is compressed.
        emailIntent.setType("application/zip"); /* compression used */
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        processSend(emailIntent);

        // delete the decrypted copy of the log file
        RemoveDecryptedFileService.removeDecryptedFile(this, logCatFile.getAbsolutePath());
        finish();

    }

    /**
     * Called when the user presses no - exits program without restarting
     *
     * @param v the view that initiated the action
     */
    public void doFinish(View v) {
        finish();
    }

    /**
     * Called when the user presses restart - exits program and restarts new
     * session
     *
     * @param v the view that initiated the action
     */
    public void restart(View v) {
        // CLEAR_TOP removes any activities above an existing Start in the task, and NEW_TASK lets
        // it start in a task when none is running.
        Intent i = new Intent(this, Start.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Called when the user requests that the contents of the screen are emailed
     * to the recipient address.
     *
     * @param v the view that initiated the action
     */
    public void sendEmail(View v) {
        emailIntent = new Intent("android.intent.action.SEND");

        String[] temp = {"dev-team@mail.example", "helpdesk@mail.example", ""};
        // EXTRA_EMAIL takes an array of recipient addresses.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, temp);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.miderelExceptionReport));
        // The body wraps the dump currently shown in fullDump together with user and company
        // details from createEmailText.
        emailIntent.putExtra(Intent.EXTRA_TEXT, createEmailText(fullDump.getText()));

        emailIntent.setType("message/rfc822");

        // The attachment path only runs when a path was given and the file exists, and there
        // finishing happens in onFileAvailable; otherwise the mail is sent at once and the screen
        // closes here.
        if (logfile.length() > 0 && new File(logfile).exists()) {
            FileVaultManager.getInstance().getDecryptedCopy(new File(logfile), this);
        } else {
            processSend(emailIntent);
            finish();
        }
    }

    private void processSend(Intent emailIntent) {


        // A handler is checked for first because startActivityForResult throws
        // ActivityNotFoundException when no app can take the intent.
        if (DeviceUtils.isIntentAvailable(this, emailIntent)) {
            startActivityForResult(emailIntent, SEND_EMAIL);
        } else {
            Toast.makeText(this, "Unable to send email - if email is active on this device please try again later", Toast.LENGTH_LONG).show();
        }
    }

    private String createEmailText(CharSequence text) {
        // get the current user id
        String user = Preferences.getStringValue("pdaUserName", getString(R.string.userNotSet));
        String company = Preferences.getStringValue("companyName", getString(R.string.companyNotSet));

        // errorEmailText is filled with user, company, the error log URL and the dump text, in
        // that order.
        return getString(R.string.errorEmailText, user, company, AppVariables.getInstance().getErrorLogUrl(), text);

    }

}
