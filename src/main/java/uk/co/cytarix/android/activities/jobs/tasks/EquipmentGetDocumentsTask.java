/*
 * Retrieves the list of document file names for one piece of equipment and posts it on the shared
 * event bus. The background step calls the web service, parses the result string into a DataTable
 * and copies the Filename column of each row into the event's items. Subscribers get an event on
 * every successful run, and it is empty for equipment id 0, an unclean server status or a blank
 * result. On error the progress dialog is dismissed, a toast is shown and no event is posted.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.EquipDocumentListRetrievedEvent;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.documents.DocumentListRetrievedEvent;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.webmethods.EquipmentGetDocuments;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * Retrieves list of equipment documents from server
 */
public class EquipmentGetDocumentsTask extends BetterAsyncTask<Integer, String, DocumentListRetrievedEvent> {
    private static final String TAG = EquipmentGetDocumentsTask.class.getSimpleName();
    /**
     * The column of the returned table whose values become the event items.
     */
    private static final String MANUAL_COL_NAME = "Filename";
    private ProgressDialog progress;

    public EquipmentGetDocumentsTask(Context ctx) {
        super(ctx);
    }

    @Override
    protected void before(Context ctx) {
        super.before(ctx);
        progress = PlainProgressDialog.showWithMessage(ctx, "Retrieving document list");
    }

    @Override
    protected DocumentListRetrievedEvent doCheckedInBackground(Context ctx, Integer... params) throws Exception {
        int equipId = params[0];
        DataTable manuals;
        EquipDocumentListRetrievedEvent result = new EquipDocumentListRetrievedEvent();
        MiderelWebResponse response;
        // Id 0 skips the server call and yields an empty list.
        if (equipId == 0) {
            return result;
        }
        response = EquipmentGetDocuments.getDocuments(equipId);
        WebServerAvailability serverStatus = response.serverStatus;
        if (serverStatus.isServerClean() && StringUtils.isNotBlank(response.getStringProperty("EquipGetDocumentsResult"))) {
            //equipment manual list retrieved ok
            manuals = new DataTable(response.getStringProperty("EquipGetDocumentsResult"));
            // Clears the response's tables once the result string has been parsed into its own
            // DataTable.
            response.clearTables();
            for (int i = 0; i < manuals.getNumberOfRows(); i++) {
                // Each row adds one name in table order, so a table with three rows gives three
                // items.
                result.getItems().add(manuals.getItem(i, MANUAL_COL_NAME));
            }
        }
        return result;
    }

    @Override
    protected void after(Context ctx, DocumentListRetrievedEvent result) {
        progress.dismiss();
        /**
         * Post the received document list on the event bus.
         *
         */
        Garage.getBus().post(result);
    }

    @Override
    protected void handleError(Context ctx, Exception e) {
        progress.dismiss();
        if (e instanceof MiderelRemoteDataException)
        {
            // Remote-data failures use the last server error message; other exceptions show their
            // own message or, if there is none, a generic text containing the exception.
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
