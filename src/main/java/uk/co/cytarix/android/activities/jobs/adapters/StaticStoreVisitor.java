/*
 * Sorts stores for the static-store picker into buckets keyed by a float. The buckets are, in
 * order: the current store, the default store, non-van stores at the job's site, then other
 * non-van stores with a known position, keyed by their distance in metres from the job location.
 * visit files each store once, using the inherited storeSet to skip repeats. getResults reads the
 * buckets in ascending key order, caps the distance-keyed stores and appends fixed picker entries.
 * Stores that match none of the cases are dropped.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import uk.co.cytarix.android.tablebeans.lookups.CompoundStoresTableBean;
import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.utilclasses.Visitable;

public class StaticStoreVisitor extends StoreVisitor {

    private static final long serialVersionUID = 1L;

    /**
     * Negative sentinel keys sort before any real distance, so the current store comes first, then
     * the default store, then the site stores keyed 0.
     */
    private static final Float CURRENT = -2f;
    private static final Float DEFAULT = -1f;
    private static final Float LOCAL = 0f;

    private TreeMap<Float, TreeSet<StoresTableBean>> stores = new TreeMap<Float, TreeSet<StoresTableBean>>();

    private Integer currentStoreId;
    private Integer defaultStoreId;
    private Integer siteId;
    private Location location;
    private boolean useMobile;

    public StaticStoreVisitor(Integer currentStoreId, Integer defaultStoreId, Integer siteId, Location location, boolean useMobile) {
        super();
        this.currentStoreId = currentStoreId;
        this.defaultStoreId = defaultStoreId;
        this.siteId = siteId;
        this.location = location;
        this.useMobile = useMobile;
    }

    @Override
    public void visit(Visitable<StoresTableBean> v) {
        StoresTableBean store = (StoresTableBean) v;
        if (storeSet.contains(store)) {
            return;
        }
        // The checks run in this order, so a store that is both default and current is filed under
        // DEFAULT. A van is kept only when it is the default or the current store.
        if (store.getStoreId().equals(defaultStoreId)) {
            saveStore(DEFAULT, stores, store);
            storeSet.add(store);
        } else if (store.getStoreId().equals(currentStoreId)) {
            saveStore(CURRENT, stores, store);
            storeSet.add(store);
        } else if (store.getSiteId().equals(siteId) && !store.isVan()) {
            saveStore(LOCAL, stores, store);
            storeSet.add(store);
        } else if (store.hasLocation() && !store.isVan() && location != null) {
            Location storeLocation = new Location("Miderel");
            storeLocation.setLatitude(store.getLatitude().floatValue());
            storeLocation.setLongitude(store.getLongitude().floatValue());
            // Distance is in metres; for example, stores 150.5 m and 3000 m away sort in that
            // order, after the site stores.
            Float distance = location.distanceTo(storeLocation);
            saveStore(distance, stores, store);
            storeSet.add(store);
        }
    }

    @Override
    public List<StoresTableBean> getResults() {
        ArrayList<StoresTableBean> results = new ArrayList<>();
        int count = 0;
        final int maxCount = 20;
        for (Map.Entry<Float, TreeSet<StoresTableBean>> entry : stores.entrySet()) {
            Float key = entry.getKey();
            for (StoresTableBean s : entry.getValue()) {
                // The three sentinel buckets are listed in full; only distance-keyed stores count
                // toward the limit of 20.
                if (key.equals(CURRENT) || key.equals(DEFAULT) || key.equals(LOCAL)) {
                    results.add(s);
                } else if (count++ < maxCount) {
                    results.add(s);
                } else {
                    // Once the limit is passed, count keeps rising, so every later bucket also
                    // breaks on its first store.
                    break;
                }
            }
        }
        // The van and more-stores entries are always last, after every real store.
        if (useMobile) {
            results.add(new CompoundStoresTableBean.Vans());
        }
        results.add(new CompoundStoresTableBean.MoreStores());
        // The visitor serves a single pass: after this, storeSet is null, so visit must not be
        // called again.
        storeSet = null;
        return results;
    }

    private static void saveStore(Float distance, TreeMap<Float, TreeSet<StoresTableBean>> stores, StoresTableBean store) {
        // Stores with the same key share one TreeSet, ordered by the beans' compareTo.
        TreeSet<StoresTableBean> dStores = stores.get(distance);
        if (dStores == null) {
            dStores = new TreeSet<>();
        }
        dStores.add(store);
        stores.put(distance, dStores);
    }

}
