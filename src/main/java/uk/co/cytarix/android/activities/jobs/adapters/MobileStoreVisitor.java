package uk.co.cytarix.android.activities.jobs.adapters;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.utilclasses.Visitable;

/**
 * A special store visitor for the mobile.
 * This will sort the stores in the store list in the following order:
 * <ul><li>Show the current store</li>
 * <li>Show the default store</li>
 * <li>Show the other van stores</li>
 * </ul>
 */
public class MobileStoreVisitor extends StoreVisitor {
    private static final long serialVersionUID = 1L; 
  private StoresTableBean defaultStore = null;
  private StoresTableBean currentStore = null;
  /**
   * Van stores are kept in their natural order. Stores that compare as equal collapse into one
   * entry.
   */
  private TreeSet<StoresTableBean> stores = new TreeSet<StoresTableBean>();

  private Integer currentStoreId;
  private Integer defaultId;

  public MobileStoreVisitor(Integer currentStoreId, Integer defaultId) {
    this.currentStoreId = currentStoreId;
    this.defaultId = defaultId;
  }

  @Override
  public void visit(Visitable<StoresTableBean> v) {
    StoresTableBean store = (StoresTableBean) v;
    // Each store is placed at most once across all visits.
    if (storeSet.contains(store)) return;

    // The default store is checked before the current one. If both ids name the same store, it is
    // kept only as the default. Stores that are not vans are dropped unless they match either id.
    if (store.getStoreId().equals(defaultId)) {
      defaultStore = store;
      storeSet.add(store);
    } else if (store.getStoreId().equals(currentStoreId)) {
      currentStore = store;
      storeSet.add(store);
    } else if (store.isVan()) {
      stores.add(store);
      storeSet.add(store);
    }
  }

  /**
   * Call this once, after all visits. It clears storeSet, and the current store is listed before
   * the default store.
   */
  @Override
  public List<StoresTableBean> getResults() {
    ArrayList<StoresTableBean> results = new ArrayList<StoresTableBean>();
    if(currentStore!=null) {
      results.add(currentStore);
    }
    if(defaultStore!=null) {
      results.add(defaultStore);
    }

    for (StoresTableBean store : stores) {
      results.add(store);
    }

    //The store set is no longer needed once the results are built
    storeSet = null;

    return results;
  }

}
