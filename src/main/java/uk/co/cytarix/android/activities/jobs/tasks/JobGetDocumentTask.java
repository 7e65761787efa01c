/*
 * Asks the web service, on a worker thread, for the URL of one job document, and hands the
 * returned string to a GetDocumentUrlListener on the UI thread. before creates a progress dialog
 * that both after and handleError dismiss, so these callbacks rely on before having run first. If
 * the server is not reported clean, the listener receives an empty string instead of an error.
 * Exceptions are shown as a long toast whose text depends on the exception type.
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
import uk.co.cytarix.android.utils.webmethods.JobGetDocument;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * Gets a document from the web service.
 * 
 */
public class JobGetDocumentTask extends BetterAsyncTask<Integer, String, String> {
    
    private static final String TAG = JobGetDocumentTask.class.getSimpleName();

    private ProgressDialog progress;
    
    private GetDocumentUrlListener listener;
    
    /**
     * Class constructor, must be called from GUI thread.
     * 
     * @param calledFrom
     * @param aListener 
     */
    public JobGetDocumentTask(Context calledFrom, GetDocumentUrlListener aListener) {
        super(calledFrom);
        listener = aListener;
    }
    
    @Override
    protected void before(Context context) {
        super.before(context);
        
        progress = PlainProgressDialog.showWithMessage(context, R.string.retrievingDocument);        
    }
    
    @Override
    protected String doCheckedInBackground(Context calledFrom, Integer... params) throws Exception {
        // The parameters must be the job id followed by the item id. For example, execute(42, 7)
        // asks for item 7 of job 42, and fewer than two values fail here.
        int jobId = params[0];
        int itemId = params[1];
        // Stays empty when the server status is not clean, so the listener must handle an empty
        // URL.
        String docUrl = "";
        Log.d(TAG, "Calling get job document with jobid = " + jobId + " item id = " + itemId);
        MiderelWebResponse response = JobGetDocument.getDocument(jobId, itemId);
        WebServerAvailability serverStatus = response.serverStatus; 

        if (serverStatus.isServerClean()) {
            docUrl = response.getStringProperty("JobGetDocumentResult");
           
        } 
        return docUrl;
        
    }

    @Override
    protected void after(Context calledFrom, String results) {
        progress.dismiss();
        listener.onDocumentUrlReceived(results);
    }
    
    @Override
    protected void handleError(Context calledFrom, Exception error) {
        progress.dismiss();
        // Remote data errors show the last message stored in the shared server status rather than
        // the exception's own. Other exceptions show their message, or, when it is null, a
        // resource string formatted with error.toString().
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
