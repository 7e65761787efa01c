/*
 * Base for sync transaction builders: it holds the Context and web response for subclasses, which
 * supply their database work through getTransaction.
 */
package uk.co.cytarix.android.synchronization.jobs;

import android.content.Context;

import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

public abstract class TransactionManager {

    protected Context ctx;
    protected MiderelWebResponse response;

    public TransactionManager(Context ctx, MiderelWebResponse response) {
        this.ctx = ctx;
        this.response = response;
    }

    public abstract DBTransaction getTransaction();
}
