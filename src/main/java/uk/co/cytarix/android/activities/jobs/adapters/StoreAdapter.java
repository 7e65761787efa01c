/*
 * Supplies the store spinner for a job. setData loads the default store, the site's non-van stores
 * and, when settings allow, every static and every van store from the local database into one
 * de-duplicated list. Filtering by a chosen store rebuilds the shown list through a StoreVisitor
 * picked by StoreFilterType, which ranks or trims the full list kept in originalValues. reset and
 * resetWithCompletetionCallback run that filter and then select the store in the spinner. The
 * filters read siteId, siteAddress, defaultId and useMobile, which setData sets before any filter
 * can run.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.tablebeans.jobs.JobSiteBean;
import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.ClickedSpinner;

public class StoreAdapter extends ArrayAdapter<StoresTableBean> {

    /**
     * Guards the copy of dynamicValues into originalValues and the copy of originalValues into the
     * working list, since performFiltering runs off the UI thread.
     */
    private final Object mLock = new Object();

    private Integer siteId;
    private Location siteAddress;
    private Integer defaultId;
    /**
     * Snapshot of the full loaded list, taken on the first filter run and reused by every later
     * run, so repeated filtering never works on an already trimmed list.
     */
    private ArrayList<StoresTableBean> originalValues;
    /**
     * Starts as the same list instance the ArrayAdapter holds; after a filter, it is the result
     * list of the last run, matching the adapter's positions.
     */
    private List<StoresTableBean> dynamicValues;
    /**
     * Unfiltered stores in the order setData added them.
     */
    private List<StoresTableBean> items;
    private StoreFilterType filterType;
    private boolean useMobile;
    private boolean useOtherStores;

    private StoreAdapter(Context context, int textViewResourceId, List<StoresTableBean> objects) {
        super(context, textViewResourceId, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dynamicValues = objects;
    }

    public StoreAdapter(Context context, StoreFilterType filterType, JobSiteBean site) {
        this(context, android.R.layout.simple_spinner_item, new ArrayList<StoresTableBean>());
        this.filterType = filterType;
        items = new ArrayList<StoresTableBean>();
        setData(site);
    }

    private void setData(JobSiteBean site) {
        siteAddress = null;
        siteId = site.getSiteId();
        Address jobAddress = site.getAddress();
        // Without both coordinates, siteAddress stays null and the static visitor then skips
        // distance ranking.
        if (jobAddress.hasLatitude() && jobAddress.hasLongitude()) {
            siteAddress = new Location("Miderel");
            siteAddress.setLatitude(jobAddress.getLatitude());
            siteAddress.setLongitude(jobAddress.getLongitude());
        }
        Cursor c = null;
        SQLiteDatabase db = ApplicationContext.getContext().getDBManager().getDB();
        String table = StoresTableBean.TABLE;
        String[] columns = StoresTableBean.COLUMNS;
        defaultId = SettingsTableManager.getDefaultStoreID();
        useMobile = SettingsTableManager.canChooseMobileStores();
        useOtherStores = SettingsTableManager.canChooseOtherStores();
        // The default-store query is the first slice of the merged cursor, so that store heads the
        // list.
        Cursor defaultStore = db.query(table, columns, WHERE.StoreId.clause, LangUtils.getAsStringArray(defaultId), null, null, null);
        // The arguments fill SiteId and then Van, so this selects the non-van stores at the job's
        // site.
        Cursor localStores = db.query(table, columns, WHERE.and(WHERE.SiteId, WHERE.Van), LangUtils.getAsStringArray(siteId, 0), null, null, null);
        Cursor mobileStores = useMobile ? db.query(table, columns, WHERE.Van.clause, LangUtils.getAsStringArray(1), null, null, null) : null;
        Cursor staticStores = useOtherStores ? db.query(table, columns, WHERE.Van.clause, LangUtils.getAsStringArray(0), null, null, null) : null;
        // Cursor order fixes list order: default, local, static, then vans. A query turned off by
        // settings leaves a null slot.
        c = new MergeCursor(useMobile ? new Cursor[]{defaultStore, localStores, staticStores, mobileStores}
                : new Cursor[]{defaultStore, localStores, staticStores});
        try {
            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    StoresTableBean store = new StoresTableBean();
                    store.setFrom(cv);
                    // getPosition is -1 only for stores not yet added, judged by equals. A store
                    // returned by several queries, such as a local store that is also in the
                    // static set, keeps its first position.
                    if (getPosition(store) == -1) {
                        add(store);
                        items.add(store);
                    }
                } while (c.moveToNext());
            }
        } finally {
            // Closing the merged cursor also closes the cursors it wraps.
            LangUtils.closeQuietly(c);
        }
    }

    /**
     * Searches the current filter results when there are any, otherwise the unfiltered load order,
     * so the index matches what the spinner shows; returns -1 if the id is absent.
     */
    public int findItemPositionByStoreID(int storeID) {
        if (dynamicValues == null || dynamicValues.size() == 0) {
            Log.d("Filter", "Using default items");
            for (int i = 0; i < items.size(); i++) {
                StoresTableBean item = items.get(i);
                if (item.getStoreId() == storeID) {
                    return i;
                }
            }
        } else {
            Log.d("Filter", "Using dynamic items");
            for (int i = 0; i < dynamicValues.size(); i++) {
                StoresTableBean item = dynamicValues.get(i);
                if (item.getStoreId() == storeID) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public StoreFilter getFilter() {
        // Each call builds a new inner filter bound to this adapter.
        return filterType.getFilter(this);
    }

    /**
     * After filtering around store, selects it in the new list. For MOBILE the spinner must be a
     * ClickedSpinner, and open=true then opens the drop-down.
     */
    public void reset(final Spinner spinner, final StoresTableBean store, final boolean open) {
        getFilter().filter(store, new Filter.FilterListener() {
            public void onFilterComplete(int count) {
                spinner.setSelection(getPosition(store));
                if (StoreFilterType.MOBILE.equals(filterType)) {
                    ((ClickedSpinner) spinner).performNormalClick();
                }
                if (open) {
                    spinner.performClick();
                }
            }
        });
    }

    /**
     * Works like reset, then calls onFilterCompleted, which may be null, once the selection is
     * done.
     */
    public void resetWithCompletetionCallback(final Spinner spinner, final StoresTableBean store, final boolean open, final OnFilterCompleted onFilterCompleted) {
        getFilter().filter(store, new Filter.FilterListener() {
            public void onFilterComplete(int count) {
                spinner.setSelection(getPosition(store));
                if (StoreFilterType.MOBILE.equals(filterType)) {
                    ((ClickedSpinner) spinner).performNormalClick();
                }
                if (open) {
                    spinner.performClick();
                }

                if (onFilterCompleted != null) {
                    onFilterCompleted.onFilterComplete();
                }
            }
        });
    }

    /**
     * Each constant builds the inner filter class that pairs with its visitor.
     */
    public enum StoreFilterType {
        STATIC {
            @Override
            public StoreFilter getFilter(StoreAdapter adapter) {
                return adapter.new StaticStoreFilter();
            }
        },
        MOBILE {
            @Override
            public StoreFilter getFilter(StoreAdapter adapter) {
                return adapter.new MobileStoreFilter();
            }
        };

        public abstract StoreFilter getFilter(StoreAdapter adapter);

    }

    public abstract class StoreFilter extends Filter {

        protected Integer currentStoreId;

        /**
         * Passes the store's id as the constraint text for performFiltering to parse back, so the
         * store must have a non-null id.
         */
        public void filter(StoresTableBean currentStore, FilterListener listener) {
            super.filter(currentStore.getStoreId().toString(), listener);
        }

        protected abstract StoreVisitor getStoreVisitor();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must be a decimal store id, or valueOf throws.
            currentStoreId = Integer.valueOf(constraint.toString());
            if (originalValues == null) {
                synchronized (mLock) {
                    originalValues = new ArrayList<>(dynamicValues);
                }
            }
            ArrayList<StoresTableBean> list;
            synchronized (mLock) {
                list = new ArrayList<>(originalValues);
            }
            // A fresh visitor is needed for each run, since getResults leaves its storeSet null.
            StoreVisitor visitor = getStoreVisitor();
            for (StoresTableBean store : list) {
                store.accept(visitor);
            }

            FilterResults result = new FilterResults();
            List<StoresTableBean> results = visitor.getResults();
            result.values = results;
            result.count = results.size();
            return result;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread: the results list becomes dynamicValues, and its contents are
            // copied into the adapter's own list.
            dynamicValues = (List<StoresTableBean>) results.values;
            clear();
            for (StoresTableBean store : dynamicValues) {
                add(store);
            }
            // With no results, invalidation tells the spinner the data is gone rather than just
            // changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public class MobileStoreFilter extends StoreFilter {
        @Override
        protected StoreVisitor getStoreVisitor() {
            // Mobile ranking is given only the chosen and default store ids.
            return new MobileStoreVisitor(currentStoreId, defaultId);
        }
    }

    public class StaticStoreFilter extends StoreFilter {
        @Override
        protected StoreVisitor getStoreVisitor() {
            return new StaticStoreVisitor(currentStoreId, defaultId, siteId, siteAddress, useMobile);
        }
    }

    public interface OnFilterCompleted {
        void onFilterComplete();
    }
}
