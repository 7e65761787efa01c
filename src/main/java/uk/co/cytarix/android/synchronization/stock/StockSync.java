/*
 * Runs the stock synchronisation: it guards against overlapping syncs, sends the IDs of locally
 * held stock headers to the stock web method, and writes the returned tables into the sync
 * database. doSync owns the STOCK status flag, broadcasts start and stop of database updates to
 * ServiceManager, and turns failures into a MiderelSyncResult through processSyncException.
 * stockUpdate attaches the Miderel database under the alias miderel so cross-database SQL can run,
 * and in every outcome it then detaches it and vacuums. StockTransaction applies the response,
 * touching most tables only when data for them arrived and clearing stores when none did.
 */
package uk.co.cytarix.android.synchronization.stock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.DbUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.services.ServiceManager;
import uk.co.cytarix.android.exceptions.HandledWebServiceException;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.notification.MiderelStockSyncNotification;
import uk.co.cytarix.android.synchronization.MiderelSyncResult;
import uk.co.cytarix.android.synchronization.SyncSQL;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.synchronization.SyncWHERE;
import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.data.SyncDataTable;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.android.utils.webmethods.StockGetVanParts;

/**
 * Stock Sync
 *
 *
 */
public class StockSync implements ColumnNames {

    private static final String syncOrigin = "Stock Sync";
    /**
     * One-column request table of StockHeaderID values typed as I32, filled by
     * getRequiredStockHeaders.
     */
    private static final ArrayList<Pair<String, String>> REQUEST_HEADER = DataTable
            .buildHeader(
                    new String[]{"StockHeaderID"},
                    new String[]{WSType.I32.toString()});
    private static final String TAG = StockSync.class.getSimpleName();
    // Consts
    private static final Object[] REQUESTS = new Object[]{
            SyncDataTable.MAKE_MODELS, SyncDataTable.MAKE_MODEL_METERS,
            SyncDataTable.MAKE_MODEL_SVC_PARTS,
            SyncDataTable.MAKE_MODEL_SVC_TYPES,
            SyncDataTable.MAKE_MODEL_ATTRIBUTE_CATEGORIES,
            SyncDataTable.MAKE_MODEL_ATTRIBUTES,
            SyncDataTable.STOCK_LINES, SyncDataTable.STOCK_SERIAL_NOS,
            SyncDataTable.STOCK_HEADERS,
            SyncDataTable.STORES};
    // Fields
    private SQLiteDatabase db;
    private Context ctx;
    /**
     * When true, a successful run skips the broadcast that recalculates sync schedules.
     */
    private boolean scheduledRun = false;
    /**
     * SyncStatus.STOCK is a static reference, so every StockSync instance checks and sets the same
     * in-progress flag.
     */
    private SyncStatus syncStatus = SyncStatus.STOCK;
    /**
     * Created anew by each doSync call; processSyncException writes into it, so that method relies
     * on doSync having created it first.
     */
    MiderelSyncResult result;

    public StockSync(Context ctx, boolean scheduledRun) {
        this.ctx = ctx;
        this.db = ApplicationContext.getContext().getSyncDatabase();
        this.scheduledRun = scheduledRun;
    }

    public StockSync(Context ctx) {
        this(ctx, false);
    }

    /**
     * Returns early, without touching the stock status, when another sync or this one is running;
     * otherwise the flag is set before the try so the finally block always clears it.
     */
    public MiderelSyncResult doSync() {

        Log.d(TAG, "Stock sync started");
        result = new MiderelSyncResult(syncOrigin);

        // another sync can block this
        if (SyncStatus.anySyncsInProgress()) {
            result.setResultMessage(MiderelSyncResult.ANOTHER_SYNC_RUNNING);
            Log.d(TAG, "Stock sync Terminated - other sync in progress = "
                    + SyncStatus.getSyncInProgress().name());
            return result;
        }

        if (syncStatus.isInProgress()) {
            result.setAlreadyRunning();
            Log.d(TAG, "Stock sync Terminated - stock sync in progress = ");
            return result;
        }

        result.syncExecuted();
        syncStatus.setInProgress();
        Log.d(TAG, "Stock sync in progress");

        try {

            MiderelStockSyncNotification.getInstance().setSyncStatus();

            // The start broadcast uses the same initial-load condition as the stop broadcast in
            // the finally block.
            if (!SyncStatus.INITIALLOAD.isInProgress()) {
                ctx.sendBroadcast(new Intent(ctx, ServiceManager.class)
                        .setAction("uk.co.cytarix.android.actions.DATABASE_UPDATE_START"));
            }

            ClientVersionChecker.check();

            // The update runs only when the shared server status is clean at this point; otherwise
            // the result just reflects that status.
            if (ApplicationContext.serverStatus.isServerClean()) {
                stockUpdate();
            }

            result.setResultFromServerStatus(ApplicationContext.serverStatus);
        } catch (Exception e) {

            // Any failure, including the SQLException rethrown by stockUpdate, is passed to
            // processSyncException, which records it in the result.
            processSyncException(e);

        } finally {

            Log.d(TAG,
                    "Finally processing of sync - succeeded = "
                            + result.didSyncSucceed());

            MiderelStockSyncNotification.getInstance().clearStatus();

            // The failure message is saved and restored around the status copy so the status
            // cannot overwrite it.
            if (!result.didSyncSucceed()) {
                // keep the failure message
                String saveError = result.getResultMessage();
                result.setResultFromServerStatus(ApplicationContext.serverStatus);
                result.setResultMessage(saveError);
            } else {
                result.setResultFromServerStatus(ApplicationContext.serverStatus);
            }

            // Cleared in finally, so a failed run does not leave the stock sync marked as in
            // progress.
            syncStatus.setFinished();

            // Set the next sync dats
            if (!scheduledRun && result.didSyncSucceed()) {
                Log.d(TAG, "Broadcast to recalc next sync");
                ctx.sendBroadcast(new Intent(ctx, ServiceManager.class)
                        .setAction("uk.co.cytarix.android.synchronization.REFRESH_SYNC_SCHEDULES"));
            }

            if (!SyncStatus.INITIALLOAD.isInProgress()) {
                ctx.sendBroadcast(new Intent(ctx, ServiceManager.class)
                        .setAction("uk.co.cytarix.android.actions.DATABASE_UPDATE_STOP"));
            }
        }

        return result;

    }

    /**
     * Sends the local stock header IDs to the server and, if the response is clean, applies it
     * through a StockTransaction; the stock time is stored only when that returns true.
     */
    private void stockUpdate() throws MiderelRemoteDataException {

        // The attach path is the sync database's directory plus the file name Miderel, so the sync
        // SQL can reference tables under the alias miderel.
        try {

            // attach the Miderel database, so we can query across
            // database
            db
                    .execSQL("ATTACH DATABASE '"
                            + FilenameUtils.getFullPath(db.getPath())
                            + "Miderel' AS miderel");

            // Get the local stock headerID's into an array

            Cursor c = db.rawQuery(ctx.getString(R.string.getLocalStockHeaderIds), null);

            int count = c.getCount();

            // Sized from the row count and filled by cursor position, so index i holds row i's ID;
            // with no rows it stays empty and an empty request string is sent.
            int[] ids = new int[count];

            if (c.moveToFirst()) {
                do {
                    // Process the current row.
                    ids[c.getPosition()] = c.getInt(0);
                } while (c.moveToNext());
            }
            c.close();

            String requiredHeaders = getRequiredStockHeaders(ids);

            // REQUESTS names ten data tables; StockTransaction later acts on each one according to
            // whether its serialised table is non-empty.
            MiderelWebResponse response = StockGetVanParts.getStock(
                    requiredHeaders, REQUESTS);

            if (response.serverStatus.isServerClean()) {

                StockTransaction transaction = new StockTransaction(ctx,
                        response);

                boolean result = transaction.execute(this.db);

                if (result) {
                    SettingsTableManager.setStock(LocalDateTime.now(),
                            ApplicationContext.getContext().getDBManager());
                } else {
                    Log.e(TAG, "Stock Sync FAILED!!");
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL Error while performing stock sync", e);
            // android.database.SQLException is unchecked, so it needs no throws clause and lands
            // in doSync's catch.
            throw e;
        } finally {
            // detach the Miderel database and optimise the sync database
            db.execSQL("DETACH DATABASE miderel");
            // Runs after the DETACH in every outcome; detaching even after an error lets a later
            // run attach the alias miderel again, and the vacuum compacts the sync database.
            DbUtils.vacuum(db);
        }
    }

    /**
     * Exceptions thrown inside the try, both the rethrow of e and MiderelRuntimeException, are
     * caught by this method's own catch. That catch reports the original exception through ctx, so
     * ctx must implement MiderelExceptionInterface, and it sets the failure message to e's
     * message.
     */
    private void processSyncException(Exception e) {

        Log.d(TAG, "Processing sync exception " + e.getMessage());
        try {

            // A socket timeout is marked with the flag true, then still reaches the server-status
            // check at the end.
            if (e instanceof SocketTimeoutException) {
                // connection dropped then try and resume
                result.setSyncFailure(
                        ctx.getString(R.string.syncSocketTimeoutMessage), true);

            } else if (e instanceof MiderelRemoteDataException) {

                // check if the exception is a timeout because we do not want
                // this event to be reported as a server exception - it was a
                // valid timeout
                WebServerAvailability serverStatus = ((MiderelRemoteDataException) e)
                        .getServerStatus();

                // This timeout case is the only early return, so it is neither rethrown nor
                // reported.
                if (serverStatus != null && serverStatus.timeoutOccurred()) {

                    result.setSyncFailure(
                            ctx.getString(R.string.syncSocketTimeoutMessage),
                            true);

                    // report a server exception only if it wasn't a valid
                    // timeout
                    return;
                }

                Throwable cause = e.getCause();
                // A handled web service cause supplies the message, then falls through to the
                // final server-status check.
                if (cause != null && cause instanceof HandledWebServiceException) {
                    result.setSyncFailure(cause.getMessage());
                } else {
                    // Any others cause the sync to fail but will also cause
                    // this exception to be rethrown
                    String msg = result.getResultMessage();

                    // An existing result message is kept; otherwise a server exception gets the
                    // tell-admin text and anything else gets the exception's own message.
                    if (StringUtils.isEmpty(msg)) {
                        msg = result.serverException() ? ctx
                                .getString(R.string.serverErrorTellAdmin) : e
                                .getMessage();
                    }

                    if (result.getWSResponse() != null) {
                        result.getWSResponse().setMessage(msg);
                    }

                    result.setSyncFailure(msg, false);

                    Log.d(TAG, "Throwing a runtime");

                    // The root cause is used when there is a cause; either throw is caught by this
                    // method's catch.
                    if (cause != null) {
                        throw new MiderelRuntimeException(
                                ExceptionUtils.getRootCause(cause));
                    } else {
                        throw new MiderelRuntimeException(e.getMessage());
                    }
                }
            }

            // rethrow any that we haven't set the server status fo
            if (ApplicationContext.serverStatus.isServerClean()) {
                // Reached by the socket-timeout path, the handled-cause path and any other
                // exception type; with a clean server status the exception goes to the catch and
                // is reported.
                throw e;
            }

        } catch (Exception e1) {
            // Other exceptions are reported and the sync marked as failed

            result.setResultFromServerStatus(ApplicationContext.serverStatus);

            ((MiderelExceptionInterface) ctx).reportException(e);

            // This replaces any message set above with the original exception's message.
            result.setSyncFailure(e.getMessage(), false);
        }
    }

    /**
     * Returns an empty string for null or no IDs; otherwise one row per ID, so IDs 5 and 9 give
     * two rows, "5" and "9", under StockHeaderID.
     */
    private static String getRequiredStockHeaders(int[] ids) {

        // return nothing if there are no rows
        if (ids == null || ids.length == 0) {
            return "";
        }

        // cycle for all use stock rows
        ArrayList<ArrayList<String>> dataTable = new ArrayList<ArrayList<String>>();

        for (int id = 0; id < ids.length; id++) {
            ArrayList<String> dataRow = new ArrayList<String>();

            dataRow.add(Integer.toString(ids[id]));
            dataTable.add(dataRow);
        }

        // build the parameter and attach
        DataTable dataTableParameter = new DataTable(REQUEST_HEADER, dataTable);

        return dataTableParameter.getSerialisedTable();

    }

    /**
     * Applies one response in a fixed order: stores, models, removal of unused stock headers, then
     * the inserts of headers, lines and serial numbers.
     */
    private static class StockTransaction extends DBTransactionUnit {

        private Context ctx;
        private boolean hasStores = false;
        private MiderelWebResponse response;

        public StockTransaction(Context ctx, MiderelWebResponse response) {
            super(null);
            this.response = response;
            this.ctx = ctx;
            // prepare reads the response, so the response must be assigned before this call;
            // whether stores exist is fixed at construction.
            prepare();
        }

        private void prepare() {
            hasStores = StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.STORES));
        }

        /**
         * Always returns true; failures surface only as exceptions from the database calls.
         */
        @Override
        public synchronized boolean execute(SQLiteDatabase lite) {

            hasExecuted = true;

            // With stores present, stores not required are deleted and the rest replaced from the
            // response; with an empty stores table every local store is deleted.
            if (hasStores) {
                lite.delete(DBTable.STORES.tableName, SyncWHERE.StoreNotRequired.clause,
                        new String[]{});
                lite.execSQL(SyncSQL.SyncReplaceStores.createSQL());
            } else {
                lite.delete(DBTable.STORES.tableName, null, null);
            }

            processModelTx(lite);

            // Unused stock headers are removed before new headers, lines and serial numbers are
            // inserted.
            lite.delete(StockHeadersTableBean.TABLE,
                    ctx.getString(R.string.whereUnusedStock),
                    null);

            if (StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.STOCK_HEADERS))) {
                lite.execSQL(SyncSQL.SyncInsertStockHeaders.createSQL());
            }

            if (StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.STOCK_LINES))) {
                lite.execSQL(SyncSQL.SyncInsertStockLines.createSQL());
            }

            if (StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.STOCK_SERIAL_NOS))) {
                lite.execSQL(SyncSQL.SyncInsertStockSerialNumbers
                        .createSQL());
            }

            return true;
        }

        /**
         * Updates existing make models row by row, inserts new ones, then refreshes each related
         * model table that has data in the response.
         */
        public void processModelTx(SQLiteDatabase lite) {

            Log.d(TAG, "Processing received Models");

            boolean models, sMeters, svcParts, svcTypes, categories, attributes;
            models = StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.MAKE_MODELS));
            sMeters = StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.MAKE_MODEL_METERS));
            svcParts = StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.MAKE_MODEL_SVC_PARTS));
            svcTypes = StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.MAKE_MODEL_SVC_TYPES));
            categories = StringUtils
                    .isNotEmpty(response
                            .getDataTable(SyncDataTable.MAKE_MODEL_ATTRIBUTE_CATEGORIES));
            attributes = StringUtils.isNotEmpty(response
                    .getDataTable(SyncDataTable.MAKE_MODEL_ATTRIBUTES));

            // Without models nothing runs, not even for meters, service parts, service types,
            // categories or attributes that did arrive.
            if (!models) {
                Log.d(TAG, "No Models to process");
                return;
            }

            // First update any models that already exist
            Cursor c = null;

            try {

                String where = WHERE.MakeModelId.clause;
                // Each row is one existing model to update, with its MakeModelID alongside the
                // columns to write.
                c = lite.rawQuery(SyncSQL.SyncUpdateMakeModels.createSQL(),
                        new String[]{});

                Log.d(TAG, "updating " + c.getCount() + " Model records");

                while (c.moveToNext()) {

                    // Set up content values but we have to do the modelsid
                    // separately because it will fail some contraints

                    ContentValues cv = new ContentValues();

                    DatabaseUtils.cursorRowToContentValues(c, cv);

                    Integer makeModelId = cv.getAsInteger("MakeModelID");
                    // The ID is removed from the values and used only as the WHERE argument, so
                    // the key column itself is never written.
                    cv.remove("MakeModelID");

                    // udpate the Make Model Table
                    lite.update(DBTable.MAKE_MODEL.tableName, cv, where,
                            LangUtils.getAsStringArray(makeModelId));

                }

            } finally {
                // Closes the cursor even when an update throws.
                LangUtils.closeQuietly(c);

            }

            // Then process any new models
            lite.execSQL(SyncSQL.InsertMakeModels.createSQL());

            // Then any others

            if (sMeters) {
                // Each related table runs its Drop then Insert statement only when the response
                // has rows for it; tables absent from the response are left as they are.
                lite.execSQL(SyncSQL.DropMakeModelMeters.createSQL());
                lite.execSQL(SyncSQL.InsertModelMeters.createSQL());
            }

            if (svcParts) {
                lite.execSQL(SyncSQL.DropMakeModelSvcParts.createSQL());
                lite.execSQL(SyncSQL.InsertModelSvcParts.createSQL());
            }

            if (svcTypes) {
                lite.execSQL(SyncSQL.DropMakeModelSvcTypes.createSQL());
                lite.execSQL(SyncSQL.InsertModelSvcTypes.createSQL());
            }

            if (categories) {
                lite.execSQL(SyncSQL.DropMakeModelCategories.createSQL());
                lite.execSQL(SyncSQL.InsertModelCategories.createSQL());
            }

            if (attributes) {
                lite.execSQL(SyncSQL.DropMakeModelAttributes.createSQL());
                lite.execSQL(SyncSQL.InsertModelAttributes.createSQL());
            }

        }

    }

}
