/*
 * Base for visitors that rank stores; subclasses record each visited store in storeSet to skip
 * duplicates, judged by the stores' compareTo.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import java.io.Serializable;
import java.util.TreeSet;

import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.utilclasses.Visitor;

public abstract class StoreVisitor implements Visitor<StoresTableBean>, Serializable {

    private static final long serialVersionUID = 1L;

    protected TreeSet<StoresTableBean> storeSet = new TreeSet<StoresTableBean>();

}
