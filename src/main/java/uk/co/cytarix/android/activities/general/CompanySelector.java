/*
 * Shows a list of companies fetched from a web method and returns the chosen one's name and id to
 * the calling activity with RESULT_OK. Each onResume installs a fresh empty adapter and starts the
 * fetch task, which shows its own progress dialog, loads beans from the "CompanyListGetResult"
 * table and copies them into the adapter in after(). When the response's server status is not
 * clean, its last error message is toasted and the list stays empty; when the fetch throws, a
 * no-access alert is shown whose OK button closes the activity.
 */
package uk.co.cytarix.android.activities.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.tablebeans.settings.CompanyTableBean;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.webmethods.CompanyListGet;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class CompanySelector extends MiderelListActivity {
    private static final String TAG = CompanySelector.class.getSimpleName();

    /**
     * Extra keys under which the chosen company is returned in the result intent.
     */
    public static final String COMPANY_NAME = "companyName";
    public static final String COMPANY_ID = "companyId";
    /**
     * Replaced on every onResume; the fetch task reaches it through the activity passed as its
     * context.
     */
    private MiderelListAdapter customAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setProgressDialogMsgId(R.string.retrievingDialogMessage);
        setProgressDialogTitleId(R.string.waitingDialogTitle);
        setContentView(R.layout.preferenceslistselector);
        TextView titleView = (TextView) findViewById(R.id.selectorTitle);
        titleView.setText(getString(R.string.companySelector));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new empty list on each resume discards entries from an earlier visit before the
        // refetch fills it.
        ArrayList<CompanyTableBean> companyBeanList = new ArrayList<CompanyTableBean>();
        customAdapter = new MiderelListAdapter(this,
                R.layout.companyrow, companyBeanList);
        setListAdapter(customAdapter);
        // With notify-on-change on, each add() or clear() refreshes the list view.
        customAdapter.setNotifyOnChange(true);
        new CompanyListWebServiceTask(this).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        CompanyTableBean company = customAdapter.getItem(position);
        Log.d(TAG, " company = " + company.getCompanyName());
        // return the company name and Id
        Bundle result = new Bundle();
        result.putString(COMPANY_NAME, company.getCompanyName());
        result.putInt(COMPANY_ID, company.getCompanyID());
        Intent intent = new Intent();
        intent.putExtras(result);
        // The caller receives the name and id in onActivityResult.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Closes without setting a result, so the caller sees the activity's default RESULT_CANCELED.
     */
    public void doFinish(View v) {
        finish();
    }

    private class CompanyListWebServiceTask extends
            BetterAsyncTask<String, String, List<CompanyTableBean>> {
        private ProgressDialog progress;

        public CompanyListWebServiceTask(Context context) {
            super(context);
            disableDialog(); // to enable us to perform UI operations in
            // before() and after(), rather than simply
            // showing and hiding the progress dialog
        }

        @Override
        protected List<CompanyTableBean> doCheckedInBackground(Context context,
                String... params) throws Exception {
            MiderelWebResponse response = CompanyListGet.getCompanies();
            // Uses the server status carried by this response, not the application-wide one.
            if (response.serverStatus.isServerClean()) {
                DataTable results = response.getDataTable("CompanyListGetResult");
                return results.loadBeans(CompanyTableBean.class);
            } else {
                // The toast is posted to the UI thread because this method runs off it; an empty
                // list is then returned so after() leaves the adapter as it is.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, response.serverStatus.getLastErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                return new ArrayList<CompanyTableBean>();
            }
        }

        @Override
        protected void before(Context context) {
            super.before(context);
            progress = PlainProgressDialog.retrievingData(context);
            progress.show();
        }

        @Override
        protected void after(Context context,
                List<CompanyTableBean> companyBeanList) {
            progress.dismiss();
            CompanySelector callingInstance = (CompanySelector) context;
            // A null or empty list skips the clear, so the adapter keeps whatever it holds;
            // otherwise it is cleared and refilled one bean at a time.
            if (companyBeanList != null && companyBeanList.size() > 0) {
                callingInstance.customAdapter.clear();
                callingInstance.customAdapter.notifyDataSetChanged();
                for (int i = 0; i < companyBeanList.size(); i++)
                    callingInstance.customAdapter.add(companyBeanList.get(i));
            }
            callingInstance.customAdapter.notifyDataSetChanged();
        }

        @Override
        protected void handleError(Context context, Exception e) {
            progress.dismiss();
            // The alert carries only the no-access layout and an OK button; finishing from there
            // sets no result, so the caller sees RESULT_CANCELED.
            LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View settingsNoAccessMsgLayout = factory.inflate(
                    R.layout.alert_msg_no_access, null);
            final AlertDialog warning = MiderelAlertDialogBuilder
                    .getBuilder(context).create();
            warning.setTitle(CompanySelector.this
                    .getString(R.string.companyList));
            warning.setView(settingsNoAccessMsgLayout);
            warning.setButton(AlertDialog.BUTTON_POSITIVE,
                    CompanySelector.this.getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish(); // finish the company selector
                        }
                    });
            warning.show();
        }

    }

    private class MiderelListAdapter extends ArrayAdapter<CompanyTableBean> {

        private ArrayList<CompanyTableBean> items;

        public MiderelListAdapter(Context context, int textViewResourceId,
                ArrayList<CompanyTableBean> companyTableBeans) {
            super(context, textViewResourceId, companyTableBeans);
            // items is the same list the ArrayAdapter wraps, so entries added through add() are
            // the ones getView reads by position.
            items = companyTableBeans;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row view is reused; the row layout is inflated only when the list
            // supplies none.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.companyrow, null);
            }
            CompanyTableBean company = items.get(position);
            if (company != null) {
                TextView companyIDText = (TextView) v
                        .findViewById(R.id.company_id);
                // The id is turned into a String because setText(int) would treat the number as a
                // string resource id.
                companyIDText.setText(Integer
                        .valueOf(company.getCompanyID()).toString());
                TextView companyNameText = (TextView) v
                        .findViewById(R.id.company_name);
                companyNameText.setText(company.getCompanyName());
            }
            return v;
        }

    }

}
