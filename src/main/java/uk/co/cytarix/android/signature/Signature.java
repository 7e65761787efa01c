package uk.co.cytarix.android.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.InspectionsSignOffController;
import uk.co.cytarix.android.activities.jobs.SignOff;
import uk.co.cytarix.android.baseclasses.MiderelModalActivity;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class Signature extends MiderelModalActivity {	
	
	public static final String SIGNATURE = "signature";
	private static final String TAG = Signature.class.getSimpleName();
	private static final int QUALITY_THRESHOLD = 60;

	/**
	 * These are read from the application context when the class loads, so that context must be
	 * available before Signature is first used.
	 */
	private static final String TITLE_JOB = ApplicationContext.getContext().getString(R.string.job);
	private static final String TITLE_INSPECTION = ApplicationContext.getContext().getString(R.string.inspection);
	Handler myHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        surface.invalidate();
	    }
	};

	private SignatureView surface;
	private TextView titleView;
	private Button accept;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The signing pad is forced to landscape here; doSave turns it back to portrait before
		// finishing.
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.signaturelayout);
		
		titleView = (TextView)findViewById(R.id.screentitle);
		accept = (Button)findViewById(R.id.accept);

		// When no mode is passed this defaults to 120, the customer acceptance wording. 121 uses
		// the engineer confirmation wording. Both titles end with signatureSource followed by a
		// full stop.
		final int mode = this.getIntent().getIntExtra("mode", 120);		
		final String signatureSource = this.getIntent().getStringExtra("signatureSource");		
        switch ( mode ) {
        case 120:
        	this.accept.setText(getString(R.string.iAccept));
        	this.titleView.setText(getString(R.string.signAcceptCustomer) + signatureSource  + ".");        	
        	break;
    	case 121:
        	this.accept.setText(getString(R.string.OK));
        	this.titleView.setText(getString(R.string.signConfirmEngineer) + signatureSource +  ".");
        	break;        	
    	// Any other mode only relabels the button and keeps the title from the layout.
    	default:
    		this.accept.setText(getString(R.string.OK));
        }
		
		/** Once the views have been set up, we need to initialise the componants 
		 * to allow the signing elements to work 
		 */
		surface = (SignatureView) findViewById(R.id.signatureSurface);
		myHandler = new Handler();		
		
		/** Set the changed flag to true, so the back button doesn't leave this screen
		 */ 
		this.setFormChanged(true);
	}
	
	public void clearSignature(View v) {	
		surface.clear();
	}
	
	public void doCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void doSave(View v) {
		// An empty pad and a pad that fails the quality check get different messages. Neither one
		// closes the screen.
		if ( surface.isSignaturePresent() ) {
			Log.d(TAG, " Signature quality measure = " + surface.getSignatureMeasure());
			// The measure is compared as a whole number, so a signature with a measure of exactly
			// 60 is accepted.
			if ( surface.getSignatureMeasure() < QUALITY_THRESHOLD ) {
				Dialogs.showMessageWithOK(this, getString(R.string.validSignatureReqd), getString(R.string.acceptance), false);
			} else {
				/** Convert signature to bitmap, and put in intent 
				*/
				surface.setDrawingCacheEnabled(true);
				Bitmap bitmap = surface.getDrawingCache();
				byte[] bb = LangUtils.getBitmapAsByteArray(bitmap);		

				/** Add byte arrays to intent, and report success back to calling activity
				*/
				Intent result = new Intent();
				result.putExtra(SIGNATURE, bb);
				setResult(RESULT_OK, result);
				// This undoes the landscape lock from onCreate before control returns to the
				// caller.
				setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				finish();
			}
		} else {
			Dialogs.showMessageWithOK(this, getString(R.string.pleaseSignBeforeAccepting), getString(R.string.acceptance), false);			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The form is marked as changed in onCreate, so back is blocked here. The toast names the
		// accept button's label.
		if ( this.isFormChanged() ) {		
			/** We don't want signatories to be able to walk away from the signing process 
			 * using the back button, without signing.
			 */
			Toast.makeText(this, getString(R.string.preventBackVariable, accept.getText().toString()), Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Inspection sign-offs get the inspection title. Every other SignOff, including null, gets the
	 * job title.
	 */
	public static String getSignatureFor(SignOff source) {
		return ( (source instanceof InspectionsSignOffController) ? TITLE_INSPECTION : TITLE_JOB );
	}

}
