/*
 * Asks the user to confirm installing a server certificate given by the launching intent's data
 * URI, then installs it through CertificateHelper. onStart reads the URI, notes whether its scheme
 * is file and shows the yes/no dialog; the yes button installs and then shows the result dialog,
 * while no closes the screen. The uri and fileScheme fields carry state from onStart to the click
 * listener, so onStart must have run before any click.
 */
package uk.co.cytarix.android.utils.SOAP;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.helpers.CertificateHelper;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class KeystoreManager extends Activity {
	
	private final static String TAG = KeystoreManager.class.getSimpleName();
	
	private TextView title;
	
	private Uri uri;
	
    private String dialogTitle;
    private String dialogMessage;
    private String dialogErrorStub;
    
	
	
	private static final int CERTIFICATE_DIALOG = 20;
	private static final int CERTIFICATE_GOOD_DIALOG = 10;
	public static final String CERTIFICATE_ALIAS = "Miderel";
	private static final String SERVER_CERTIFICATE = "Server Certificate Manager";
	boolean fileScheme = false;
    @Override
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogTitle = getString(R.string.securityCertificate);
        dialogMessage = getString(R.string.certificateSuccessfulInstall);
        dialogErrorStub = getString(R.string.certificateFailedInstallReason);
        setContentView(R.layout.keystore);
        
        title = (TextView)findViewById(R.id.screentitle);
        title.setText(SERVER_CERTIFICATE);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	
	}

    @Override
    protected void onStart() {
    	super.onStart();
        // The intent must carry a data URI with a scheme; a null URI or scheme throws
        // NullPointerException here or on the lines below.
        Log.d(TAG, "Started with " + getIntent().getData().toString());
        uri = getIntent().getData();
        // The scheme test ignores case, so FILE counts as file; either way the same confirm dialog
        // is shown and only the flag differs.
        if ( uri.getScheme().compareToIgnoreCase("file") == 0) {
			fileScheme = true; 
			showDialog(CERTIFICATE_GOOD_DIALOG);
		} else {
			fileScheme = false;
			showDialog(CERTIFICATE_GOOD_DIALOG);
		}
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle savedState) {
        switch (id) {

            case CERTIFICATE_GOOD_DIALOG:
            	return Dialogs.newYesNoDialog(this, getString(R.string.installSecurityCertificate), getString(R.string.areYouSure), yesNoListener);
            case CERTIFICATE_DIALOG:
            	return Dialogs.newMessageWithOK(this, dialogMessage, dialogTitle, true);
                		
            default:
                return super.onCreateDialog(id, savedState);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and reused, so the title and message are set again here
        // each time the result dialog is shown; the cast requires the dialog built above to be an
        // AlertDialog.
        switch (id) {
            case CERTIFICATE_DIALOG:
            	dialog.setTitle(dialogTitle);
            	((AlertDialog) dialog).setMessage(dialogMessage);
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }
    private DialogInterface.OnClickListener yesNoListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	
            switch (which) {
            
                case DialogInterface.BUTTON_POSITIVE:
                	dialog.dismiss();
                	// The install runs on the UI thread before the result dialog appears, and
                	// receives the flag set in onStart along with the URI.
                	CertificateHelper.populateKeystore(uri, fileScheme);
                	showDialog(CERTIFICATE_DIALOG);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                	dialog.dismiss();
                    finish();
                	break;
                	
                default:
            }
            
        }
    };


}
