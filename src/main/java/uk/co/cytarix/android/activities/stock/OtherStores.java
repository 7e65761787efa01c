/*
 * Lists the stores holding a part in a given stock state. The list can be narrowed by text and by
 * an in-stock toggle, sorted by distance or name, and in select mode it returns the chosen store's
 * id to the caller; a context menu also offers to phone a store. Every refresh goes through the
 * adapter's filter, whose query provider calls getStores() with the current text. The toggle
 * handlers, the text watcher and onResume() therefore only update filterType, sortType or filter
 * and re-run the filter. getStores() reads the local database, and when a recent device location
 * exists it copies the rows into an in-memory cursor with a computed distance, sorted by distance
 * when that order is chosen.
 */
package uk.co.cytarix.android.activities.stock;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DatabaseConnector;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.ConversionUtils;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.SQL;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class OtherStores extends MiderelListActivity implements DatabaseConnector {

    /**
     * Format pattern that wraps the filter text in percent signs; "abc" becomes "%abc%", since
     * each doubled %% prints one literal percent.
     */
    private static final String CONSTRAINT = "%%%s%%";
    private static final String DIST_FORMAT = "%.1f";
    private static final String TAG = OtherStores.class.getSimpleName();

    /**
     * Paired by index with FIELDS: "_id" fills R.id.id, "Store" fills R.id.store, and so on
     * through "Distance" to R.id.distance.
     */
    public static final String[] COLUMNS = {"_id", "Store", "Qty", "Allocated", "QtyPO", "Distance"};
    private static final int[] FIELDS = { R.id.id, R.id.store, R.id.free, R.id.alloc, R.id.po, R.id.distance };

    private StockListAdapter myAdapter;

    private StockLinesTableBean.StockState state;
    private String partNo;

    private EditText filterField;
    private StockLevelFilterType filterType = StockLevelFilterType.IN_STOCK;
    private String filter = "";
    private ToggleButton inStock;
    private ToggleButton sortBy;
    private SortType sortType = SortType.DISTANCE;
    private Integer siteId;
    private Integer defaultStoreId;
    /**
     * These three defaults are replaced from the intent and settings in onCreate().
     */
    private boolean selectMode = false;
    private boolean canChooseMobile = true;
    private boolean canChooseOtherStore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherstores);

        state = (StockLinesTableBean.StockState) getIntent().getSerializableExtra("StockState");
        partNo = getIntent().getStringExtra("PartNo");
        // Falls back to 0 when the caller passes no site id.
        siteId = getIntent().getIntExtra("SiteID", NumberUtils.INTEGER_ZERO);
        // Select mode needs both the caller's request and the setting that allows choosing a
        // store.
        selectMode = getIntent().getBooleanExtra("mode", Boolean.FALSE) && SettingsTableManager.canChooseStore();
        canChooseMobile = SettingsTableManager.canChooseMobileStores();
        canChooseOtherStore = SettingsTableManager.canChooseOtherStores();
        defaultStoreId = SettingsTableManager.getDefaultStoreID();

        inStock = (ToggleButton) findViewById(R.id.inStock);
        inStock.setVisibility(selectMode ? View.VISIBLE : View.GONE);

        sortBy = (ToggleButton) findViewById(R.id.sortby);

        // The first query uses the empty filter; onResume() re-runs the filter with the saved text
        // and toggles.
        Cursor cur = getStores(filter);
        startManagingCursor(cur);

        // Setup the adapter
        myAdapter = new StockListAdapter(this, R.layout.otherstoresrow, cur, COLUMNS, FIELDS);

        // Each filter() call rebuilds the cursor through getStores(), so the text, in-stock and
        // sort settings all take effect on the next filter run.
        myAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return getStores(constraint);
            }
        });

        getListView().setAdapter(myAdapter);

        TextView title = (TextView) findViewById(R.id.screentitle);
        // The intent must carry a StockState; the title shows the part number and the state's
        // text.
        title.setText(getString(R.string.partStockLevels, partNo, state.toString()));

        filterField = (EditText) findViewById(R.id.filter);
        filterField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the text in a field so the toggle handlers, onResume() and the saved state
                // reuse it.
                filter = s.toString();
                myAdapter.getFilter().filter(filter);
            }
        });

        registerForContextMenu(getListView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows respond to clicks only in select mode; in other modes the context menu remains the
        // only row action.
        getListView().setClickable(selectMode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("FilterType", filterType);
        outState.putSerializable("SortType", sortType);
        outState.putString("Filter", filter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate() and before onResume(), whose filter() call then applies the
        // restored values.
        filterType = (StockLevelFilterType) savedInstanceState.getSerializable("FilterType");
        sortType = (SortType) savedInstanceState.getSerializable("SortType");
        filter = savedInstanceState.getString("Filter");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set the toggles from the current filter criteria and refresh the list
        inStock.setChecked(StockLevelFilterType.IN_STOCK.equals(filterType));
        sortBy.setChecked(SortType.DISTANCE.equals(sortType));

        myAdapter.getFilter().filter(filter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ContentValues store = myAdapter.getValues(info.position);
        String phone = store.getAsString("Phone");
        Integer storeSite = store.getAsInteger("SiteID");
        // A store counts as a van only if it is flagged Van and its site is not the default store
        // id, so a default van is handled like a fixed store.
        boolean isVan = store.getAsBoolean("Van") && !defaultStoreId.equals(storeSite);

        // Usable if it is a fixed store on the caller's site or other stores may be chosen, or if
        // it is a van and mobile stores may be chosen. For example, a fixed store on another site
        // with canChooseOtherStore false is refused, while a van with canChooseMobile true is
        // allowed.
        boolean canUse = (storeSite.equals(siteId) || canChooseOtherStore) && !isVan || isVan && canChooseMobile;

        boolean hasPhone = StringUtils.isNotEmpty(phone);

        // The menu appears only if it can offer a usable select item or a phone number.
        if ((selectMode && canUse) || hasPhone) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.storecontextmenu, menu);
            menu.setHeaderTitle(store.getAsString("Store"));
            MenuItem it = menu.findItem(R.id.select);
            it.setVisible(selectMode && canUse);
            MenuItem call = menu.findItem(R.id.call);
            if (hasPhone) {
                call.setTitle(getString(R.string.callNumber, phone));
            }
            // With no number the call item stays visible but disabled.
            call.setEnabled(hasPhone);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
         ContentValues values = myAdapter.getValues(info.position);
        switch (item.getItemId()) {
            case R.id.select:
                doSelectFinish(values.getAsInteger("_id"));
                return true;
            case R.id.call:
                try {
                    // The stored number is trimmed before building the tel: URI; any exception
                    // while starting the call is reported by toast and logged instead of ending
                    // the activity.
                    String uri = "tel:" + values.getAsString("Phone").trim();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(this, "Unable to make call", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Unable to make call", ex);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        if (selectMode) {
            ContentValues store = myAdapter.getValues(position);
            Integer storeSite = store.getAsInteger("SiteID");
            boolean isVan = store.getAsBoolean("Van") && !defaultStoreId.equals(storeSite);

            boolean canUse = (storeSite.equals(siteId) || canChooseOtherStore) && !isVan || isVan && canChooseMobile;

            // Applies the same usability rule as the context menu; clicks on rows that fail it are
            // ignored.
            if (canUse) doSelectFinish(id);
        }
    }

    @Override
    public void onBackPressed() {
        // Going back always reports a cancelled result, with no store id.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onStockToggleClicked(View v) {
        Resources res = getApplicationContext().getResources();
        ToggleButton btn = (ToggleButton) v;
        btn.setBackgroundDrawable(res.getDrawable(btn.isChecked() ? R.drawable.green_button_shape : R.drawable.grey_button_shape));
        // Checked means in-stock only; unchecked shows all stock levels.
        filterType = btn.isChecked() ? StockLevelFilterType.IN_STOCK : StockLevelFilterType.ALL;
        myAdapter.getFilter().filter(filter);
    }

    public void onSortToggleClicked(View v) {
        Resources res = getApplicationContext().getResources();
        ToggleButton btn = (ToggleButton) v;
        btn.setBackgroundDrawable(res.getDrawable(btn.isChecked()? R.drawable.green_button_shape : R.drawable.grey_button_shape));
        // Checked sorts by distance; unchecked sorts by name.
        sortType = btn.isChecked() ? SortType.DISTANCE : SortType.NAME;
        myAdapter.getFilter().filter(filter);
    }

    private void doSelectFinish(long id) {
        Intent intent = new Intent();
        // The id is converted through its decimal string, so a value outside the int range throws
        // NumberFormatException.
        intent.putExtra("StoreID", Integer.valueOf(Long.toString(id)));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Get a cursor containing the stores matching the filter, adding a field for distance
     * from current location if available.
     *
     * @param parm the text filter, may be empty
     * @return the cursor of stores
     */
    public Cursor getStores(CharSequence parm) {

        // A fix older than 15 minutes is discarded; for example, a fix taken at 10:00 is no longer
        // used after 10:15.
        Location curLocation = ApplicationContext.getEmployee().getLocation();
        if (curLocation != null) {
            DateTime ld = new DateTime(curLocation.getTime());
            if (ld.isBefore(DateTime.now().minus(Minutes.minutes(15)))) {
                // Don't use stale location
                curLocation = null;
            }
        }

        // A null or empty filter becomes "", any other text becomes the wrapped pattern.
        String lparm = StringUtils.isEmpty(parm) ? "" : String.format(CONSTRAINT, parm);

        // Execute the sql statement
        Cursor curs;
        DBManager db = ApplicationContext.getContext().getDBManager();
        boolean prepared = false;
        // The stock-levels query is used only when the sync database's stock-levels table has
        // rows; it needs that database attached and takes the state id, filter type and the
        // pattern twice. Otherwise the plain store query runs with the filter type and the pattern
        // twice.
        if (ApplicationContext.getContext().getSyncDaoSession().getStockLevelsDao().count() > 0) {
            prepared = true;
            db.attachSyncDatabase(this);
            String sql = SQL.GetStockLevels.createSQL();
            curs = db.execSQLForResult(sql, LangUtils.getAsStringArray(state.getId(), filterType.name(), lparm, lparm));
        } else {
            String sql = SQL.GetStores.createSQL();
            curs = db.execSQLForResult(sql, LangUtils.getAsStringArray(filterType.name(), lparm, lparm));
        }
        // Without a recent location the database cursor is returned as is, with no computed
        // distance and no sort applied here.
        if (curLocation == null) return curs;

        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        ContentValues store;
        // Each row is copied with a Distance value added so the rows can be sorted in memory.
        try {
            //check to see if we have records
            if (curs.moveToFirst()) {
                do {
                    store = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(curs, store);
                    store.put("Distance",formatDistance(store, curLocation));
                    rows.add(store);
                } while (curs.moveToNext());
            }
        } finally {
            // The database cursor is closed, and the sync database detached if it was attached,
            // even when copying fails.
            LangUtils.closeQuietly(curs);
            if (prepared) db.detachSyncDatabase(this);
        }
        // In name mode the rows keep the order the query returned.
        if (SortType.DISTANCE.equals(sortType)) {
            Collections.sort(rows, new StoreComparator());
        }

        // The extra SiteID, Van and Phone columns are what the context menu and click handler
        // read; each cell is looked up by column name, and a name missing from the row gives null.
        MatrixCursor mc = new MatrixCursor(ArrayUtils.addAll(COLUMNS, new String[]{"SiteID", "Van", "Phone", "Distance"}));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder rb = mc.newRow();
            for (String fieldName : mc.getColumnNames()) {
                rb.add(row.get(fieldName));
            }
        }
        return mc;
    }

    /**
     * Returns the distance in miles to one decimal place, e.g. 12.06 miles gives "12.1". Vans and
     * stores without both coordinates get "", which the comparator places after stores with a
     * distance.
     */
    private String formatDistance(ContentValues store, Location curLocation) {
        Float rlat = AbstractBean.getFloat("Latitude", store, false);
        Float rlong = AbstractBean.getFloat("Longitude", store, false);
        boolean van = AbstractBean.getBoolean("Van", store);
        // calc distance in miles to fixed location
        if (!van && rlat != null && rlong != null) {
            Location mskLocation = new Location("Miderel");
            mskLocation.setLatitude(rlat);
            mskLocation.setLongitude(rlong);
            float mtrs = mskLocation.distanceTo(curLocation);
            return String.format(DIST_FORMAT, ConversionUtils.metresToMiles(mtrs));
        } else {
            return "";
        }
    }

    private class StockListAdapter extends SimpleCursorAdapter {

        public StockListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        /**
         * Copies the cursor row at the given position into a ContentValues so callers can read
         * fields by column name.
         */
        public ContentValues getValues(int position) {
            ContentValues store = new ContentValues();
            DatabaseUtils.cursorRowToContentValues((Cursor) myAdapter.getItem(position), store);
            return store;
        }


    }

    /**
     * The four fields are scratch storage, overwritten by resolve() at the start of every compare.
     */
    private static class StoreComparator implements Comparator<ContentValues> {

        String lhsStore;
        String lhsDist;
        String rhsStore;
        String rhsDist;

        @Override
        public int compare(final ContentValues lhs, final ContentValues rhs) {
            resolve(lhs, rhs);
            CompareToBuilder builder = new CompareToBuilder();
            // Rows without distances compare by store name. Rows with two distances compare
            // numerically, then by name. A mixed pair puts the row with a distance first, because
            // false sorts before true; for example, "3.2" comes before "".
            if (StringUtils.isEmpty(lhsDist) && StringUtils.isEmpty(rhsDist)) {
                builder.append(lhsStore, rhsStore);
            } else {
                if (!StringUtils.isEmpty(lhsDist) && !StringUtils.isEmpty(rhsDist)) {
                    builder.append(NumberUtils.toFloat(lhsDist), NumberUtils.toFloat(rhsDist)).append(lhsStore, rhsStore);
                } else {
                    builder.append(StringUtils.isEmpty(lhsDist), StringUtils.isEmpty(rhsDist));
                }
            }
            return builder.toComparison();
        }

        private void resolve(ContentValues lhs, ContentValues rhs) {
            lhsStore = AbstractBean.getString("Store", lhs, true);
            rhsStore = AbstractBean.getString("Store", rhs, true);
            lhsDist = AbstractBean.getString("Distance", lhs, false);
            rhsDist = AbstractBean.getString("Distance", rhs, false);
        }
    }
}
