/*
 * Fetches serial numbers for one stock line in one store from the StockGetSerialNos service. The
 * synchronous getSerialNos empties the STOCK_SERIAL_NOS sync table and calls the server.
 * GetSerialNumbersTask wraps that on a background task. It checks the client version, calls the
 * server, and on success replaces the matching local STOCK_SERIAL_ITEMS rows from the sync table
 * inside a transaction. It then hands the local rows to a listener.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.general.DatabaseConnector;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.database.DaoSession;
import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockSerialItemsTableBean;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.SQL;
import uk.co.cytarix.android.utils.data.SyncDataTable;
import uk.co.cytarix.android.utils.data.WHERE;

public class StockGetSerialNos extends MiderelWebMethod {
    public static final String SERVICE_NAME = StockGetSerialNos.class.getName();
    public static final String STOCK_GET_SERIAL_NOS_RESULT = "StockGetSerialNosResult";

    private static final String METHOD_NAME = "StockGetSerialNos";
    private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/StockGetSerialNos";


    /**
     * The stock header ID, stock state ID and store ID sent here are also the three filters used
     * later on the local table.
     */
    public StockGetSerialNos(StockLinesTableBean stockLine, StoresTableBean store) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        this.addProperty("StockHeaderID", stockLine.getStockHeaderID());
        this.addProperty("StockState", stockLine.getStockState().getId());
        this.addProperty("StoreID", store.getStoreId());
        this.addProperty(SyncDataTable.STOCK_SERIAL_NOS);
    }

    /**
     * Clears the sync table first, so it holds only this request's serial numbers.
     */
    public static MiderelWebResponse getSerialNos(StockLinesTableBean stockLine, StoresTableBean store) throws MiderelRemoteDataException {
        DaoSession session = ApplicationContext.getContext().getSyncDaoSession();
        SyncDataTable.STOCK_SERIAL_NOS.getDao(session).deleteAll();
        return getRemoteProperties(SERVICE_NAME, new Object[]{stockLine, store}, STOCK_GET_SERIAL_NOS_RESULT, SyncDataTable.STOCK_SERIAL_NOS);
    }

    /**
     * Asynchronous variant: the result or a remote error reaches the listener instead of being
     * returned.
     */
    public static void getSerialNos(Context cx, StockLinesTableBean stockLine, StoresTableBean store, GetSerialNumberListener listener) {
        GetSerialNumbersTask getSerialNumbersTask = new GetSerialNumbersTask(cx, listener);
        getSerialNumbersTask.execute(Pair.of(stockLine, store));
    }

    public interface GetSerialNumberListener {
        void foundSerialNumbers(List<StockSerialItemsTableBean> stockSerialItemsTableBeens);

        void handleException(Exception exception);
    }

    /**
     * The database handle is taken when the task is constructed and reused in the background step.
     */
    public static class GetSerialNumbersTask extends BetterAsyncTask<Pair<StockLinesTableBean, StoresTableBean>, String, List<StockSerialItemsTableBean>> implements DatabaseConnector {

        private DBManager dbManager;
        private SQLiteDatabase db;
        GetSerialNumberListener listener;

        public GetSerialNumbersTask(Context cx, GetSerialNumberListener getSerialNumberListener) {
            super(cx);
            // Runs without a progress dialog.
            this.disableDialog();
            listener = getSerialNumberListener;
            dbManager = ApplicationContext.getContext().getDBManager();
            db = dbManager.getDB();
        }

        @Override
        protected List<StockSerialItemsTableBean> doCheckedInBackground(Context context, Pair<StockLinesTableBean, StoresTableBean>... params) throws Exception {
            // Runs before any server call. Anything it throws goes to handleError.
            ClientVersionChecker.check();
            StockLinesTableBean stockLine = params[0].getLeft();
            StoresTableBean store = params[0].getRight();

            MiderelWebResponse webResponse = StockGetSerialNos.getSerialNos(stockLine, store);

            // Local rows change only when the server is clean and the result property reads as
            // true. A missing result property throws IllegalArgumentException, which handleError
            // rethrows as a RuntimeException because it is not a remote-data exception.
            if (webResponse.serverStatus.isServerClean() && BooleanUtils.toBoolean(webResponse.getStringProperty(STOCK_GET_SERIAL_NOS_RESULT))) {
                // Attaches the sync database so the insert SQL can read its tables. The finally
                // block always detaches it.
                dbManager.attachSyncDatabase(this);
                try {
                    db.beginTransaction();
                    // Bind arguments are in the same order as the WHERE clause, and the same array
                    // feeds the insert, so that SQL must take these three values in this order.
                    String[] bindArgs = LangUtils.getAsStringArray(stockLine.getStockHeaderID(), stockLine.getStockState().getId(), store.getStoreId());
                    // Deletes first so this header, state and store are replaced as a whole. When
                    // the server returns no serial numbers the rows stay deleted.
                    db.delete(DBTable.STOCK_SERIAL_ITEMS.tableName, WHERE.and(WHERE.StockHeaderId, WHERE.StockState, WHERE.StoreId), bindArgs);

                    if (StringUtils.isNotEmpty(webResponse.getDataTable(SyncDataTable.STOCK_SERIAL_NOS))) {
                        String sql = SQL.InsertSyncStockSerialNumbers.createSQL();
                        db.execSQL(sql, bindArgs);
                    }
                    // Commits only if both delete and insert finished. Otherwise endTransaction
                    // rolls both back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    dbManager.detachSyncDatabase(this);
                }
            }

            // Always reads from the local table. When the server call is not clean, it returns the
            // rows already stored.
            return StockSerialItemsTableBean.getSerialNumbers(stockLine, store);
        }

        @Override
        protected void after(Context context, List<StockSerialItemsTableBean> result) {
            listener.foundSerialNumbers(result);
        }

        @Override
        protected void handleError(Context context, Exception e) {
            // Remote-data failures go to the listener. Any other exception is rethrown unchecked.
            Log.e(SERVICE_NAME, "failure", e);
            if (e instanceof MiderelRemoteDataException) {
                listener.handleException(e);
            } else {
                throw new RuntimeException(e);
            }
        }
    }
}
