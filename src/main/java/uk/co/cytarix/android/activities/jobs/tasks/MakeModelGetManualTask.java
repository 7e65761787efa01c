/*
 * Asks the web service, on a worker thread, for the URL of one manual, identified by a make/model
 * id and a filename, and passes the result to a GetManualUrlListener on the UI thread. The
 * parameters arrive as strings, so the id is parsed inside the background step. The progress
 * dialog opened in before is dismissed in both after and handleError. When the server is not
 * clean, the listener receives an empty string.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.webmethods.MakeModelGetManual;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * Gets a manual from the web service.
 * 
 */
public class MakeModelGetManualTask extends BetterAsyncTask<String, String, String> {
    
    private static final String TAG = MakeModelGetManualTask.class.getSimpleName();

    private ProgressDialog progress;
    
    private GetManualUrlListener listener;
    
    /**
     * Class constructor, must be called from GUI thread.
     * 
     * @param calledFrom
     * @param aListener 
     */
    public MakeModelGetManualTask(Context calledFrom, GetManualUrlListener aListener) {
        super(calledFrom);
        listener = aListener;
    }
    
    @Override
    protected void before(Context context) {
        super.before(context);
        
        progress = PlainProgressDialog.showWithMessage(context, R.string.retrievingManual);        
    }
    
    @Override
    protected String doCheckedInBackground(Context calledFrom, String... params) throws Exception {
        // The first parameter must be numeric. For example, execute("15", "pump.pdf") gives id 15.
        // A non-numeric value throws NumberFormatException, which is shown by handleError as a
        // toast.
        int makeModelId = Integer.valueOf(params[0]);
        String filename = params[1];
        // Returned unchanged when the server status is not clean.
        String docUrl = "";
        MiderelWebResponse response = MakeModelGetManual.getManual(makeModelId, filename);
        WebServerAvailability serverStatus = response.serverStatus; 

        if (serverStatus.isServerClean()) {
            docUrl = response.getStringProperty("MakeModelGetManualResult");
           
        } 
        return docUrl;
        
    }

    @Override
    protected void after(Context calledFrom, String results) {
        progress.dismiss();
        listener.onManualUrlReceived(results);
    }
    
    @Override
    protected void handleError(Context calledFrom, Exception error) {
        progress.dismiss();
        // The toast text is the shared server status message for remote data errors, the exception
        // message otherwise, or the administrator string when that message is null.
        if (error instanceof MiderelRemoteDataException) {
            Toast.makeText(calledFrom, ApplicationContext.serverStatus.getLastErrorMessage(), Toast.LENGTH_LONG).show();
        } else if (error.getMessage() != null) {
            Toast.makeText(calledFrom, error.getMessage(), Toast.LENGTH_LONG).show();            
        } else {
            String errorMessage = calledFrom.getString(R.string.exceptionInformAdministrator, error.toString());
            Toast.makeText(calledFrom, errorMessage, Toast.LENGTH_LONG).show();                        
        }
        Log.w(TAG, "Error has occurred", error);
    }
    
}
