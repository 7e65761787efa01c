/*
 * Shows an error screen built from the intent extras TERMINATE, MESSAGE, SERVICE, ERRORNUMBER and
 * ERRORMESSAGE, which are read once in onCreate. The message goes into one text view and a
 * formatted detail line into another. The detail text is later reused as the body of a plain-text
 * send intent. Both button handlers finish this activity.
 */
package uk.co.cytarix.android.exceptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.Start;

public class WebServiceExceptionActivity extends Activity {

	private TextView errorMessageBox ;
	private String errorMessage ;
	private String message ;
	private String service ;
	private int errorNumber ;
	private boolean terminate ;
	private TextView detail ;
	private Context ctx ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this ;
		setContentView(R.layout.webserviceexception) ;
		
		// When the intent carries no extras, the fields keep their defaults: null strings, an
		// error number of zero and terminate false, so the detail line then ends with the click-OK
		// wording.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			terminate = extras.getBoolean("TERMINATE") ;
			message = extras.getString("MESSAGE") ;
			service = extras.getString("SERVICE") ;
			errorNumber = extras.getInt("ERRORNUMBER") ;
			errorMessage =  extras.getString("ERRORMESSAGE") ;
		}
		
		errorMessageBox = (TextView)findViewById(R.id.ws110)  ;
		detail = (TextView)findViewById(R.id.ws102) ;
		errorMessageBox.setText(message) ;
		// The last argument picks one of two strings by terminate, and the format resource
		// receives service, error number, error message and that choice in this order.
		detail.setText(getString(R.string.webServiceErrorMessage,service, errorNumber, 
								errorMessage, terminate ? 
								getString(R.string.miderelApplicationTerminated) :
								getString(R.string.clickOKToReturn)));	
		
	}
	/**
	 * Intercept the "email" button to send a message to the helpdesk.
	 * 
	 * @param v
	 * 		Reference to the selected view
	 */
	public void sendEmail(View v)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] recipients = new String[]{"helpdesk@support.example",""};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.miderelExceptionReport));
		// The body is whatever the detail view shows, so it relies on onCreate having filled it
		// first.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, detail.getText());
		emailIntent.setType("text/plain");
		startActivity(emailIntent);
		
		// always quit here
		finish() ;
	}
	
	/**
	 * Return to the start screen and close this one.
	 */
	public void doFinish(View v)
	{
		Intent i = new Intent(ctx, Start.class);
		// CLEAR_TOP closes any activities above an existing Start instance in the task, so the
		// user goes back to it instead of stacking a new copy.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish() ;
	}
}
