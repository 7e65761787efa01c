/*
 * Fetches the list of documents attached to a job and publishes it on the application event bus as
 * a JobDocumentListRetrievedEvent, rather than calling a listener. The result property is parsed
 * into a DataTable, each row is loaded into a JobGetDocumentsResultBean, and the beans are
 * appended to the event's item list. An event with no items is still posted when the server is not
 * clean or the list is blank, so subscribers see an empty list rather than nothing. A progress
 * dialog covers the call and is dismissed on both success and error.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.documents.JobDocumentListRetrievedEvent;
import uk.co.cytarix.android.documents.JobGetDocumentsResultBean;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.webmethods.JobGetDocuments;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * Gets a list of documents from the web service.
 * 
 */
public class JobGetDocumentsTask extends BetterAsyncTask<Integer, String,  JobDocumentListRetrievedEvent> {
    
    private static final String TAG = JobGetDocumentsTask.class.getSimpleName();

    private ProgressDialog progress;
    
    /**
     * just a default constructor.
     * 
     * @param calledFrom
     */
    public JobGetDocumentsTask(Context calledFrom) {
        super(calledFrom);
    }
    
    @Override
    protected void before(Context context) {
        super.before(context);
        
        progress = PlainProgressDialog.showWithMessage(context, "Retrieving document list");        
    }
    
    @Override
    protected JobDocumentListRetrievedEvent doCheckedInBackground(Context calledFrom, Integer... params) throws Exception {
        // Only the first parameter, the job id, is used.
        int jobId = params[0];
        // Created before the call so there is always an event to return, empty if nothing is
        // parsed.
        JobDocumentListRetrievedEvent retrieved = new JobDocumentListRetrievedEvent();
        MiderelWebResponse response = JobGetDocuments.getDocuments(jobId);
        WebServerAvailability serverStatus = response.serverStatus; 

        if (serverStatus.isServerClean()) {
            
            String doclist = response.getStringProperty("JobGetDocumentsResult");
            // isNotBlank rejects null, empty and whitespace-only strings, so none of these reach
            // the DataTable parser.
            if (StringUtils.isNotBlank(doclist)) {
                DataTable documents = null;
                documents = new DataTable(response.getStringProperty("JobGetDocumentsResult"));
                Log.d(TAG, "Job manuals received = " + documents);
                response.clearTables();
                // Each table row becomes one bean, added in row order.
                for (JobGetDocumentsResultBean j : documents.<JobGetDocumentsResultBean>loadBeans(JobGetDocumentsResultBean.class)) {
                    retrieved.getItems().add(j);
                }
            }
            
            
        } 
        
        return retrieved;
    }

    @Override
    protected void after(Context calledFrom, JobDocumentListRetrievedEvent results) {
        progress.dismiss();
        // Runs on the UI thread and posts even an empty event. Whoever subscribes to this event
        // type on the shared bus decides what to show.
        Garage.getBus().post(results);
    }
    
    @Override
    protected void handleError(Context calledFrom, Exception error) {
        progress.dismiss();
        Log.d(TAG, "Error getting docs from ws");
        // Remote data errors use the message stored in the shared server status. Other errors use
        // their own message, or the formatted administrator string when that message is null.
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
