package uk.co.cytarix.android.baseclasses;

import android.widget.Toast;

import uk.co.cytarix.android.R;

/**
 * Use this base class for any activity that is to be modal in nature.
 * A modal activity is one where it can only be exited via a direct choice by the user to exit the activity. The back button
 * then is disabled.
 * 
 */
public abstract class MiderelModalActivity extends MiderelMutableActivity {

	 /**
	  * Back is refused with a short toast only while the form has changes. An unchanged form
	  * closes as usual.
	  */
	 @Override
	    public void onBackPressed () {
	    	if (isFormChanged())
	    	{
	    		Toast toast = Toast.makeText(this, R.string.prevent_back, Toast.LENGTH_SHORT);
	    		toast.show();
	    	} else {
	    		super.onBackPressed();
	    	}
	    }
}
