/*
 * Manual test calls for the manuals web methods and the manuals screen, all using make/model ID
 * 99. Results are only written to the log, and exceptions are logged rather than thrown.
 */
package uk.co.cytarix.android.manuals;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import uk.co.cytarix.android.activities.jobs.ManualsManager;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.webmethods.MakeModelGetManual;
import uk.co.cytarix.android.utils.webmethods.MakeModelGetManuals;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

public class TestManualWebService implements IntentConstants
{
	 
	final static  private String TAG = "TestManualWebService";
	 
	public static void testGetManuals(){
		
		try{
		
		MiderelWebResponse pwsdl = MakeModelGetManuals.getManuals(99);
		WebServerAvailability wsa = pwsdl.serverStatus;
		
		// The result table is read only when the server status is clean, then cleared; a missing
		// table raises an exception that is logged below.
		if(wsa.isServerClean()){
			Log.v(TAG,pwsdl.getDataTable("MakeModelGetManualsResult").toString());
			pwsdl.clearTables();
		}
		
		}
		catch(Exception e){
			Log.e(TAG,e.toString());
		}
		
		// Runs after the list call whatever its outcome, fetching two file names one after
		// another.
		testGetManual("xx");
		testGetManual("manual.txt");
		
		
	}
	
	public static void  testGetManual(String fileName){
		
		
		
		try{
			
		MiderelWebResponse pwsdl = MakeModelGetManual.getManual(99,fileName);
		WebServerAvailability wsa = pwsdl.serverStatus;
		
		if(wsa.isServerClean()){
			Log.v(TAG,pwsdl.getStringProperty("MakeModelGetManualResult"));
			
		}
		
		}
		catch(Exception e){
			Log.e(TAG,e.toString());
		}
		
		
		
		
		}
	 
	public static void testManualsActivity(Context context){
		
		Intent intent = new Intent(context, ManualsManager.class);
    	intent.putExtra("manualPath", "MakeModelRoot");
    	intent.putExtra("MakeModelID", 99);
    	// FLAG_ACTIVITY_NEW_TASK is needed when the context passed in is not an Activity.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(intent);
		
		
		
		
	}


	  
}
