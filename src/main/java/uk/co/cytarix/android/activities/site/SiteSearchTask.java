/*
 * Runs a remote site search off the UI thread and hands the resulting sites to a listener.
 * before() shows a cancellable progress dialog. doCheckedInBackground() calls the site search
 * service, refreshes the stored locations for each returned site and attaches contacts to their
 * sites. after(), onCancelled() or handleError() then closes the dialog and reports the outcome.
 * The server status from the response is kept in a field so that after() can tell the listener
 * whether the server answered cleanly.
 */
package uk.co.cytarix.android.activities.site;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.tablebeans.jobs.SiteLocationsTableBean;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.android.utils.webmethods.SiteFind;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

public class SiteSearchTask extends BetterAsyncTask<SiteSearchParameters, Void, List<SiteBean>> {

    private static final String TAG = SiteSearchTask.class.getSimpleName();
    private final SiteSearchListener listener;
    private ProgressDialog progress;
    /**
     * Set by the background step from the response; stays null if the background step ends before
     * the search returns.
     */
    private WebServerAvailability serverStatus;

    public SiteSearchTask(Context ctx, SiteSearchListener listener) {
        super(ctx);
        this.listener = listener;
        // Switches off the base task's own dialog; before() shows a custom one whose cancel also
        // cancels the task.
        disableDialog();
    }

    @Override
    protected List<SiteBean> doCheckedInBackground(Context context, SiteSearchParameters... params) throws Exception {
        // Only the first parameter set is read; any further ones are ignored.
        SiteSearchParameters param = params[0];
        // Stays null when the server status is not clean, so the listener then receives a null
        // list.
        List<SiteBean> sites = null;

        ClientVersionChecker.check();
        MiderelWebResponse response = SiteFind.siteSearch(param.site, param.address, param.phone, param.recordLimit, "Sites", "SiteContacts", "SiteLocations");
        serverStatus = response.serverStatus;
        if (serverStatus.isServerClean()) {
            DataTable siteTable = response.getDataTable("Sites");
            DataTable contactTable = response.getDataTable("SiteContacts");
            DataTable locationTable = response.getDataTable("SiteLocations");

            /**
             * Reset the stored locations of each site, grouping the returned locations by customer id.
             */
            if (siteTable != null && locationTable != null) {
                // -1 means no group has started yet. A group ends when the customer id changes, so
                // each site is reset once with all its locations only if the rows arrive ordered
                // by customer id; for example, ids 7, 7, 9 give one reset for site 7 with two
                // rows, then one for site 9.
                int siteId = -1;
                ArrayList<SiteLocationsTableBean> siteLocs = new ArrayList<>();
                for (SiteLocationsTableBean location : locationTable.loadBeans(SiteLocationsTableBean.class)) {
                    if (siteId == location.getCustomerId() && siteId != -1) {
                        siteLocs.add(location);
                    } else {
                        if (siteId > -1) {
                            Log.d(TAG, "resetting locations for site = " + siteId);
                            SiteLocationsTableBean.resetLocationsForSite(siteLocs, siteId);
                        }
                        siteId = location.getCustomerId();
                        siteLocs.clear();
                        siteLocs.add(location);
                    }
                }
                // Flushes the last group, because the loop resets a group only when the next id
                // differs.
                if (siteLocs.size() > 0) {
                    Log.d(TAG, "resetting locations for site = " + siteId);
                    SiteLocationsTableBean.resetLocationsForSite(siteLocs, siteId);
                }
            }
            // A missing Sites table yields an empty list rather than null.
            sites = siteTable == null ? new ArrayList<SiteBean>() : siteTable.loadBeans(SiteBean.class);
            List<SiteContactBean> contacts = null;
            // Contacts load only when there are sites; otherwise contacts stays null, and the loop
            // below has no sites to walk.
            if (sites.size() > 0)
                contacts = contactTable == null ? new ArrayList<SiteContactBean>() : contactTable.loadBeans(SiteContactBean.class);
            // Each site gets a fresh list holding every contact whose customer id equals its own,
            // scanning the whole contact list once per site.
            for(SiteBean s : sites) {
                s.contacts = new ArrayList<SiteContactBean>();
                for(SiteContactBean sc : contacts){
                    if(sc.customerId.equals(s.customerId))
                        s.contacts.add(sc);
                }
            }
            // The tables are released only after every bean has been loaded from them.
            response.clearTables();
        }
        return sites;
    }

    @Override
    protected void before(Context ctx) {
        super.before(ctx);
        progress = PlainProgressDialog.showWithMessage(ctx, R.string.retrievingDialogMessage);
        progress.setCancelable(true);
        // Cancelling the dialog also cancels the task with interruption, which leads to
        // onCancelled() rather than after().
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                SiteSearchTask.this.cancel(true);
            }
        });

    }

    /**
     * @param list the returned site search list
     */
    @Override
    protected void after(Context context, List<SiteBean> list) {
        progress.dismiss();
        Log.d(TAG, "Notifying listener");
        if (listener != null){
            // A null status counts as clean, so only a status from a response that reported a
            // problem yields false.
            listener.onSiteSearchResult((serverStatus==null?true:serverStatus.isServerClean()), list);
        }
    }

    @Override
    protected void onCancelled() {
        progress.dismiss();
        Log.d(TAG, "Site Search cancelled");
        // The calling context can be gone by now, so the toast is shown only when one is still
        // available.
        Context ctx = getCallingContext();
        if (ctx != null){
            Toast.makeText(ctx, R.string.siteSearchCancelled,
                    Toast.LENGTH_SHORT).show();
        }
        super.onCancelled();
    }

    @Override
    protected void handleError(Context context, Exception error) {

        progress.cancel();
        // For remote data errors the text comes from the application-wide server status, not from
        // the exception. Otherwise the exception's message is shown, or, when it has none, a
        // resource string filled with error.toString().
        if (error instanceof MiderelRemoteDataException){
            Toast.makeText(context, ApplicationContext.serverStatus.getLastErrorMessage(), Toast.LENGTH_LONG)
                .show();
        } else if (error.getMessage() != null) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(context, context.getString(R.string.exceptionInformAdministrator, error.toString()), Toast.LENGTH_LONG)
                    .show();
        }
        Log.w(TAG, "Error has occurred", error);
    }

    public interface SiteSearchListener{
        void onSiteSearchResult(final boolean serverStatusClean, final List<SiteBean> sites);
    }
}
