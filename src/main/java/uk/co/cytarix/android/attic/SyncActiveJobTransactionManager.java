/*
 * Turns the data tables of a sync web response into one composite database transaction for active
 * data. Each getter reads one table from the response. For stores, make models, price lists, jobs,
 * sessions and equip, an empty or missing table gives a unit that deletes every row of the
 * matching local table. For parts, misc, job equip, inspections and parts equip, it gives null
 * instead. A non-empty table gives a unit that sets hasExecuted and returns true, and only the
 * stores unit changes the database then. getTransaction calls the eleven getters in a fixed order
 * and adds each result to a CompositeDBTransaction, so all the response reads happen when
 * getTransaction runs, and the database work happens later when the composite executes.
 */
package uk.co.cytarix.android.attic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.attachments.ReferenceDocument;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.synchronization.SyncSQL;
import uk.co.cytarix.android.synchronization.SyncWHERE;
import uk.co.cytarix.android.synchronization.jobs.TransactionManager;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.SyncDataTable;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

public class SyncActiveJobTransactionManager extends TransactionManager {

    private static final String TAG = SyncActiveJobTransactionManager.class
            .getSimpleName();
    private static final String LOADED = "%1$s records for table %2$s remaining";
    /**
     * Format arguments are the deleted row count and the table name, e.g. String.format(DELETED,
     * 3, "X") gives "3 records from table X deleted".
     */
    private static final String DELETED = "%1$s records from table %2$s deleted";

    /**
     * The getters below read the inherited response field, passed to the superclass here.
     */
    public SyncActiveJobTransactionManager(Context ctx,
                                           MiderelWebResponse response) {
        super(ctx, response);
    }

    public DBTransaction getStoresTx() {

        String result = response.getDataTable(SyncDataTable.STORES);

        // isNotEmpty is false for both null and "", so either one leads to clearing the local
        // stores table.
        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No stores retrieved - deleting local data");
            return getDeleteTransaction(DBTable.STORES.tableName, null,
                    null);
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;
                // Deletes only the rows matching the not-required clause; the empty args array
                // means the clause carries no bound parameters.
                int deleted = lite.delete(DBTable.STORES.tableName,
                        SyncWHERE.StoreNotRequired.clause, new String[0]);
                // delete returns the number of rows removed, which is logged with the table name.
                Log.d(TAG, String.format(DELETED, deleted,
                        DBTable.STORES.tableName));
                // The replace statement runs only after the deletion, within the same execute
                // call.
                lite.execSQL(SyncSQL.SyncReplaceStores.createSQL());

                return true;
            }
        };
        return tx;
    }

    /**
     * An empty result clears the make-model table; otherwise the unit only marks itself executed
     * and leaves the table as it is.
     */
    public DBTransaction getMakeModelTx() {

        String result = response.getDataTable(SyncDataTable.ACTIVE_MAKE_MODELS);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No make models retrieved - deleting local data");
            return getDeleteTransaction(DBTable.MAKE_MODEL.tableName, null,
                    null);
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                return true;
            }
        };

        return tx;
    }

    /**
     * Same pattern as getMakeModelTx, applied to the price list table.
     */
    public DBTransaction getPriceListTx() {

        String result = response.getDataTable(SyncDataTable.ACTIVE_PRICE_LISTS);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No Price lists retrieved - deleting local data");
            return getDeleteTransaction(DBTable.PRICE_LIST.tableName, null,
                    null);
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                return true;
            }
        };
        return tx;
    }

    /**
     * Same pattern as getMakeModelTx, applied to the jobs table.
     */
    public DBTransaction getJobsTx() {

        String result = response.getDataTable(SyncDataTable.ACTIVE_JOBS);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No jobs retrieved - deleting local data");
            return getDeleteTransaction(DBTable.JOBS.tableName, null, null);
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                return true;
            }
        };
        return tx;

    }

    /**
     * Same pattern as getMakeModelTx, applied to the sessions table.
     */
    public DBTransaction getSessionsTx() {

        String result = response.getDataTable(SyncDataTable.ACTIVE_SESSIONS);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No sessions retrieved - deleting local data");
            return getDeleteTransaction(DBTable.SESSIONS.tableName, null,
                    null);
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                return true;
            }
        };
        return tx;
    }

    /**
     * Unlike the getters above, an empty parts table yields null rather than a delete, so the
     * local parts rows stay untouched.
     */
    public DBTransaction getPartsTx() {

        String result = response.getDataTable(SyncDataTable.ACTIVE_PARTS);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No parts retrieved");
            return null;
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                return true;
            }
        };
        return tx;
    }

    /**
     * Follows getPartsTx: null when the misc table is empty, otherwise a unit that only marks
     * itself executed.
     */
    public DBTransaction getMiscTx() {

        String result = response.getDataTable(SyncDataTable.ACTIVE_MISC);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No misc retrieved");
            return null;
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                return true;
            }
        };
        return tx;
    }

    /**
     * An empty equip table clears the local equip table. A non-empty one gives a unit that walks a
     * cursor and removes stored manuals.
     */
    public DBTransaction getEquipTx() {

        String result = response.getDataTable(SyncDataTable.ACTIVE_EQUIP);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No Equip retrieved");
            return getDeleteTransaction(DBTable.EQUIP.tableName, null,
                    null);
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                Log.d(TAG, "Active Equip received - checking for deletions");
                hasExecuted = true;

                Cursor c = null;

                // Works against the equip document area of the file vault, where manuals are kept
                // per equip value.
                ReferenceDocument documentsFolder = new ReferenceDocument(
                        FileVault.EQUIP_DOCUMENT);

                ContentValues cv = new ContentValues();

                try {
                    // The null check and moveToFirst skip the loop when there is no cursor or it
                    // has no rows; otherwise each row is handled once.
                    if (c != null && c.moveToFirst()) {
                        do {
                            // Copies the current row's columns into cv by column name, so the
                            // reads below come from this row.
                            DatabaseUtils.cursorRowToContentValues(c, cv);
                            String equipID = cv.getAsString("LookupID");
                            String equip = cv.getAsString("Equip");
                            documentsFolder.removeManuals(equip);
                        } while (c.moveToNext());
                    }
                } finally {
                    // Runs in finally, so the cursor is closed even if removing manuals throws.
                    LangUtils.closeQuietly(c);
                }

                return true;
            }
        };

        return tx;
    }

    /**
     * Null when the job-equip table is empty; otherwise a unit that logs each JobEquipID found by
     * its cursor.
     */
    public DBTransaction getJobEquipTx() {
        String result = response.getDataTable(SyncDataTable.ACTIVE_JOB_EQUIP);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No equip retrieved");
            return null;
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                Cursor c = null;

                ContentValues cv = new ContentValues();

                try {
                    // Handles a null or empty cursor by skipping the loop.
                    if (c != null && c.moveToFirst()) {
                        do {
                            DatabaseUtils.cursorRowToContentValues(c, cv);
                            String jobequipID = cv.getAsString("JobEquipID");
                            Log.d(TAG, "About to delete JobEquip " + jobequipID);
                        } while (c.moveToNext());
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                return true;
            }
        };

        return tx;

    }

    /**
     * Null when the inspections table is empty; otherwise a unit that only marks itself executed.
     */
    public DBTransaction getInspectionsTx() {

        String result = response.getDataTable(SyncDataTable.ACTIVE_INSPECTIONS);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No Inspections retrieved");
            return null;
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                return true;
            }
        };

        return tx;

    }

    /**
     * Null when the parts-equip table is empty; otherwise a unit that only marks itself executed.
     */
    public DBTransaction getPartsEquipTx() {

        String result = response
                .getDataTable(SyncDataTable.ACTIVE_PARTS_EQUIP);

        if (!StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "No parts equip retrieved");
            return null;
        }

        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                return true;
            }
        };

        return tx;

    }

    /**
     * Builds a unit that passes where and args straight to SQLiteDatabase.delete; with a null
     * where clause every row of the table is removed. It logs the count, e.g. 12 deleted rows
     * gives "12 records from table <name> deleted".
     */
    private static DBTransactionUnit getDeleteTransaction(
            final String tableName, final String where, final String[] args) {
        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                hasExecuted = true;

                int deleted = lite.delete(tableName, where, args);

                Log.d(TAG, String.format(DELETED, deleted, tableName));
                return true;
            }
        };
        return tx;
    }

    /**
     * Marks itself executed and returns false without touching the database; getTransaction does
     * not add it.
     */
    public DBTransaction getCleanUpTx() {
        DBTransactionUnit tx = new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase db) {
                hasExecuted = true;
                return false;
            }

        };
        return tx;
    }

    /**
     * The composite's elements follow this call order, stores first and parts equip last, and a
     * getter that found an empty table contributes a delete unit or null in its slot.
     */
    @Override
    public DBTransaction getTransaction() {

        CompositeDBTransaction tx = new CompositeDBTransaction(true);
        tx.addElement(getStoresTx());
        tx.addElement(getMakeModelTx());
        tx.addElement(getPriceListTx());
        tx.addElement(getJobsTx());
        tx.addElement(getSessionsTx());
        tx.addElement(getPartsTx());
        tx.addElement(getMiscTx());
        tx.addElement(getEquipTx());
        tx.addElement(getJobEquipTx());
        tx.addElement(getInspectionsTx());
        tx.addElement(getPartsEquipTx());

        return tx;
    }

}
