/*
 * Fetches the location of one equipment document from the web service in the background while a
 * progress dialog is shown. The task takes the equipment id and the document name as its two
 * string parameters. It returns the result property only when the server status is clean, and an
 * empty string otherwise, and hands that value to the GetDocumentUrlListener when it completes.
 * Failures dismiss the dialog and show a toast instead of calling the listener.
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
import uk.co.cytarix.android.utils.webmethods.EquipmentGetDocument;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * Retrieves URL of manual from server
 */
public class EquipmentGetDocumentTask extends BetterAsyncTask<String, String, String> {
    private static final String TAG = EquipmentGetDocumentTask.class.getSimpleName();
    private ProgressDialog progress;

    private GetDocumentUrlListener listener;

    /**
     * The listener is called from after, so it must not be null when the task succeeds.
     */
    public EquipmentGetDocumentTask(Context ctx, GetDocumentUrlListener _listener) {
        super(ctx);
        listener = _listener;
    }

    @Override
    protected void before(Context ctx) {
        super.before(ctx);
        progress = PlainProgressDialog.showWithMessage(ctx, R.string.retrievingDocument);
    }

    @Override
    protected String doCheckedInBackground(Context ctx, String... params) throws Exception {
        // params[0] must parse as an integer, otherwise the NumberFormatException reaches
        // handleError; params[1] is the document name.
        int equipId = Integer.valueOf(params[0]);
        String manualName = params[1];
        String result = "";
        MiderelWebResponse response;

        Log.d(TAG, "Calling get equip document with equipid = " + equipId + " manual name = " + manualName);
        response = EquipmentGetDocument.getDocument(equipId, manualName);

        WebServerAvailability serverStatus = response.serverStatus;
        // An unclean server status returns the empty string, so the listener must treat an empty
        // value as no document.
        if(serverStatus.isServerClean()) {
            result = response.getStringProperty("EquipGetDocumentResult");
        }

        return result;
    }

    @Override
    protected void after(Context ctx, String result) {
        progress.dismiss();
        //call back to the activity that originated the request.
        listener.onDocumentUrlReceived(result);
    }

    @Override
    protected void handleError(Context ctx, Exception e) {
        progress.dismiss();
        if (e instanceof MiderelRemoteDataException)
        {
            // Remote-data failures show the last server error message held by the application
            // context rather than the exception text.
            Toast.makeText(ctx, ApplicationContext.serverStatus.getLastErrorMessage(),Toast.LENGTH_LONG).show();
        }
        else {
            if (e.getMessage() != null) {
                Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ctx, ctx.getString(R.string.exceptionInformAdministrator, e.toString()), Toast.LENGTH_LONG).show();
            }
        }
        Log.w(TAG, "Error has occurred", e);
    }
}
