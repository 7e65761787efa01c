/*
 * Gets the filenames of all manuals for a make/model id, together with a manual path, and delivers
 * both in a GetManualsResult to an optional listener on the UI thread. The filenames come from the
 * Filename column of the DataTable parsed from the result property. The path is read from a
 * separate response property whenever the server is clean, even if the list is blank. If the
 * listener is null, the task only shows and dismisses its progress dialog, and errors are reported
 * as toasts.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.webmethods.MakeModelGetManuals;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * Gets a list of manuals for a specified model id..
 * 
 */
public class MakeModelGetManualsTask extends BetterAsyncTask<Integer, String,  MakeModelGetManualsTask.GetManualsResult> {
    
    private static final String TAG = MakeModelGetManualsTask.class.getSimpleName();
    /**
     * Response property holding the folder or location prefix for the manuals, read separately
     * from the table.
     */
    private static final String MANUAL_PATH = "ManualPath";
    /**
     * Column of the parsed table from which each manual's filename is taken.
     */
    private static final String MANUAL_COL_NAME = "Filename";
    private ProgressDialog progress;
    private ManualListCompleteListener listener;
    
    /**
     * just a default constructor.
     * 
     * @param calledFrom
     * @param aListener listener to get the list of manuals, can be null if no action desired
     */
    public MakeModelGetManualsTask(Context calledFrom, ManualListCompleteListener aListener) {
        super(calledFrom);
        listener = aListener;
    }
    
    @Override
    protected void before(Context context) {
        super.before(context);
        
        progress = PlainProgressDialog.showWithMessage(context, "Retrieving manual list");
    }
    
    @Override
    protected GetManualsResult doCheckedInBackground(Context calledFrom, Integer... params) throws Exception {
        int makeModelId = params[0];
        // Starts with an empty list and a null path, so when the server is not clean the listener
        // sees no manuals and isManualPathSet returns false.
        GetManualsResult result = new GetManualsResult();
        MiderelWebResponse response = MakeModelGetManuals.getManuals(makeModelId);
        WebServerAvailability serverStatus = response.serverStatus; 

        if (serverStatus.isServerClean()) {
            String manualList = response.getStringProperty("MakeModelGetManualsResult");
            if (StringUtils.isNotBlank(manualList)) {
                DataTable manuals = new DataTable(response.getStringProperty("MakeModelGetManualsResult"));
                response.clearTables();
                // For example, a table with 3 rows yields 3 filenames, in row order.
                for (int ii = 0; ii < manuals.getNumberOfRows(); ii++) {
                    result.getManuals().add(manuals.getItem(ii, MANUAL_COL_NAME));
                }                
            } 
            // Set outside the blank check, so a path can be present alongside an empty manual
            // list.
            result.setManualPath(response.getStringProperty(MANUAL_PATH));
        }         
        return result;
    }

    @Override
    protected void after(Context calledFrom, MakeModelGetManualsTask.GetManualsResult results) {
        progress.dismiss();
        // The constructor allows a null listener, in which case the results are discarded.
        if (listener != null) {
            listener.onManualListComplete(results);
        }
    }
    
    @Override
    protected void handleError(Context calledFrom, Exception error) {
        progress.dismiss();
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
    
    public interface ManualListCompleteListener {
        void onManualListComplete(GetManualsResult results);
    }
    
    /**
     * Plain holder filled in place by the background step. getManuals returns the live list
     * itself, not a copy.
     */
    public static class GetManualsResult {
        ArrayList<String> manuals = new ArrayList<String>();
        String manualPath = null;
        
        public void setManualPath(String manualPath) {
            this.manualPath = manualPath;
        }
        
        public ArrayList<String> getManuals() {
            return manuals;
        }
        
        public String getManualPath() {
            return manualPath;
        }
        
        /**
         * Returns false until setManualPath stores a non-null value, which lets callers tell "no
         * path" apart from a path that was received.
         */
        public boolean isManualPathSet() {
            return manualPath != null;
        }        
    }
    
}
