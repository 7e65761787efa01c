/*
 * Applies synced job data to the local SQLite database as one composite transaction built from
 * separate units, one per data area. Most units follow the same pattern: read rows from a SyncSQL
 * or string-resource query, update matching local rows one at a time through ContentValues, then
 * run bulk insert, replace or delete statements. A unit whose required per-row update does not
 * change exactly one row sets its result to -1 and returns early, which skips its later
 * statements. The sessions unit also stores a count of new sessions in a field that getNewJobs
 * reads afterwards.
 */
package uk.co.cytarix.android.synchronization.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Date;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.general.DBView;
import uk.co.cytarix.android.activities.jobs.model.JobTransactionType;
import uk.co.cytarix.android.activities.jobs.model.SessionStatus;
import uk.co.cytarix.android.attachments.ReferenceDocument;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.synchronization.SyncSQL;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.synchronization.SyncWHERE;
import uk.co.cytarix.android.synchronization.database.DeletedEquipDao;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

public class SyncJobDetailTransactionManager extends TransactionManager {

    private static final String TAG = SyncJobDetailTransactionManager.class.getSimpleName();

    /**
     * Count of new sessions written by the sessions unit. It stays 0 until that unit's execute
     * runs, and each run overwrites it rather than adding to it.
     */
    private int newJobs = 0;

    public SyncJobDetailTransactionManager(Context ctx, MiderelWebResponse response) {
        super(ctx, response);
    }

    /**
     * Only meaningful after the transaction from getTransaction has been executed, because the
     * value is assigned inside the sessions unit's execute, not when the unit is built.
     */
    public int getNewJobs() {
        return newJobs;
    }

    /**
     * Units are added in a fixed sequence, with cleanup first and getNewSessionsTx after
     * getSessionsTx. If the composite runs its elements in the order they were added, the status
     * pass therefore sees the sessions that were just inserted. The boolean passed to
     * CompositeDBTransaction is handed on as given.
     */
    @Override
    public DBTransaction getTransaction() {

        CompositeDBTransaction tx = new CompositeDBTransaction(true);
        tx.addElement(getCleanUpTx());
        tx.addElement(getStoresTx());
        tx.addElement(getTaxTx());
        tx.addElement(getModelTx());
        tx.addElement(getStockTx());
        tx.addElement(getPricesTx());
        tx.addElement(getEquipmentTx());
        tx.addElement(getJobDetailTx());
        tx.addElement(getSessionsTx());
        tx.addElement(getPartsAndJobEquipTx());
        tx.addElement(getSerialNosTx());
        tx.addElement(getMiscTx());
        tx.addElement(getInspectionsTx());
        tx.addElement(getNewSessionsTx());
        return tx;
    }

    public DBTransaction getTaxTx() {
        // Each builder's log line runs when getTransaction builds the unit, before any SQL runs.
        // The statements themselves run later, inside execute.
        Log.d(TAG, "Processing received tax data");
        return new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                // hasExecuted is set before any statement, so it is already true even if a later
                // execSQL throws.
                this.hasExecuted = true;

                lite.execSQL(SyncSQL.ReplaceTaxCodes.createSQL());
                lite.execSQL(SyncSQL.ReplaceVatCodes.createSQL());

                // A fixed result of 1 is recorded because execSQL reports errors only by throwing.
                // It gives no row count to check.
                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getModelTx() {
        Log.d(TAG, "Processing received Models");

        return new DBTransactionUnit(null) {

            @Override
            public boolean execute(SQLiteDatabase lite) {

                this.hasExecuted = true;
                int update = 0;
                Integer makeModelId;
                Cursor c = null;

                try {

                    String where = WHERE.MakeModelId.clause;

                    // Each row from SyncUpdateMakeModels is copied whole into the update values.
                    // Apart from MakeModelID, every column it returns must therefore be named as a
                    // MAKE_MODEL column.
                    c = lite.rawQuery(SyncSQL.SyncUpdateMakeModels.createSQL(), new String[]{});
                    Log.d(TAG, "updating " + c.getCount() + " Model records");
                    while (c.moveToNext()) {

                        ContentValues cv = new ContentValues();

                        DatabaseUtils.cursorRowToContentValues(c, cv);

                        makeModelId = cv.getAsInteger("MakeModelID");

                        // The key is removed so it appears only in the WHERE arguments and is not
                        // written back as a column value.
                        cv.remove("MakeModelID");

                        update = lite.update(DBTable.MAKE_MODEL.tableName, cv, where, LangUtils.getAsStringArray(makeModelId));

                        // Exactly one row must change. With 0 matches or more than one, the result
                        // becomes -1 and execute returns at once, skipping every insert and link
                        // statement below. The finally block still closes the cursor.
                        if (update == 1) {
                            setResult(1L);
                        } else {
                            setResult(-1L);
                            return transactionSucceeded();
                        }

                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                // These statements are reached only when every model update changed exactly one
                // row. Each Drop statement runs immediately before its matching Insert.
                lite.execSQL(SyncSQL.InsertMakeModels.createSQL());
                lite.execSQL(SyncSQL.DropMakeModelMeters.createSQL());
                lite.execSQL(SyncSQL.InsertModelMeters.createSQL());
                lite.execSQL(SyncSQL.DropMakeModelSvcParts.createSQL());
                lite.execSQL(SyncSQL.InsertModelSvcParts.createSQL());
                lite.execSQL(SyncSQL.DropMakeModelSvcTypes.createSQL());
                lite.execSQL(SyncSQL.InsertModelSvcTypes.createSQL());
                lite.execSQL(SyncSQL.DropMakeModelCategories.createSQL());
                lite.execSQL(SyncSQL.InsertModelCategories.createSQL());
                lite.execSQL(SyncSQL.DropMakeModelAttributes.createSQL());
                lite.execSQL(SyncSQL.InsertModelAttributes.createSQL());

                setResult(1L);
                return transactionSucceeded();
            }
        };

    }

    public DBTransaction getStockTx() {
        Log.d(TAG, "Processing received Stock Headers");

        return new DBTransactionUnit(null) {

            @Override
            public boolean execute(SQLiteDatabase lite) {

                this.hasExecuted = true;

                // The header statement runs before the line statement. Either one failing surfaces
                // as an exception from execSQL, not as a -1 result.
                lite.execSQL(SyncSQL.ReplaceStockHeaderDetail.createSQL());
                lite.execSQL(SyncSQL.ReplaceStockLineDetail.createSQL());

                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getPricesTx() {
        Log.d(TAG, "Processing received Prices");
        return new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;
                // ReplacePriceLists runs first, followed by the four price insert statements in a
                // fixed order.
                lite.execSQL(SyncSQL.ReplacePriceLists.createSQL());
                lite.execSQL(SyncSQL.InsertServicePrices.createSQL());
                lite.execSQL(SyncSQL.InsertCatPrices.createSQL());
                lite.execSQL(SyncSQL.InsertPartPrices.createSQL());
                lite.execSQL(SyncSQL.InsertMiscPrices.createSQL());

                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getEquipmentTx() {
        Log.d(TAG, "Processing received Equip Details");
        return new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;
                int update;
                Cursor c = null;
                ContentValues cv;
                try {

                    // Locations are handled completely, by the update loop and then
                    // InsertLocations, before any equipment row is touched.
                    c = lite.rawQuery(SyncSQL.UpdateLocations.createSQL(), new String[]{});
                    Log.d(TAG, "updating " + c.getCount() + " SiteLocation records");
                    while (c.moveToNext()) {

                        cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(c, cv);

                        // LocationID is turned into the argument array before it is removed from
                        // the values, so the WHERE clause still receives the key.
                        String[] args = LangUtils.getAsStringArray(cv.getAsInteger("LocationID"));
                        cv.remove("LocationID");

                        update = lite.update(DBTable.SITE_LOCATIONS.tableName, cv, WHERE.LocationId.clause, args);

                        if (update == 1) {
                            setResult(1L);
                        } else {
                            setResult(-1L);
                            return transactionSucceeded();
                        }
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }
                // This statement runs only if every location update above changed exactly one row.
                lite.execSQL(SyncSQL.InsertLocations.createSQL());
                try {

                    // The cursor variable is reused here; the location cursor was already closed
                    // by the previous finally block.
                    c = lite.rawQuery(SyncSQL.UpdateEquip.createSQL(), new String[]{});
                    Log.d(TAG, "updating " + c.getCount() + " Equip records");
                    while (c.moveToNext()) {

                        String equip;
                        cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(c, cv);

                        equip = cv.getAsString("Equip");
                        Integer equipId = cv.getAsInteger("EquipID");

                        // Equip and EquipID are saved and then removed, so the EQUIP update writes
                        // neither of them. Equip goes to EQUIP_LOOKUP below instead.
                        cv.remove("Equip");
                        cv.remove("EquipID");

                        String[] args = LangUtils.getAsStringArray(equipId);

                        update = lite.update(DBTable.EQUIP.tableName, cv, WHERE.EquipId.clause, args);

                        // Both tables must change exactly one row for each equipment id. A miss in
                        // either table sets -1 and returns before InsertEquip and the meter,
                        // attribute, service type and service part statements run.
                        if (update == 1) {

                            // The same ContentValues is cleared and reused so that only the Equip
                            // column is written to EQUIP_LOOKUP. That table's LookupId is matched
                            // with the same EquipID argument.
                            cv.clear();
                            cv.put("Equip", equip);

                            update = lite.update(DBTable.EQUIP_LOOKUP.tableName, cv, WHERE.LookupId.clause, args);

                            if (update == 1) {
                                setResult(1L);
                            } else {
                                setResult(-1L);
                                return transactionSucceeded();
                            }

                        } else {
                            setResult(-1L);
                            return transactionSucceeded();
                        }
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                // Reached only when all location and equipment updates matched one row each. Each
                // Delete statement precedes its matching Insert.
                lite.execSQL(SyncSQL.InsertEquip.createSQL());
                lite.execSQL(SyncSQL.DeleteEquipMeters.createSQL());
                lite.execSQL(SyncSQL.InsertEquipMeters.createSQL());
                lite.execSQL(SyncSQL.DeleteEquipAttributes.createSQL());
                lite.execSQL(SyncSQL.InsertEquipAttributes.createSQL());
                lite.execSQL(SyncSQL.DeleteEquipSvcTypes.createSQL());
                lite.execSQL(SyncSQL.InsertEquipSvcTypes.createSQL());
                lite.execSQL(SyncSQL.DeleteEquipSvcParts.createSQL());
                lite.execSQL(SyncSQL.InsertEquipSvcParts.createSQL());

                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getJobDetailTx() {
        Log.d(TAG, "Processing received Jobs");
        return new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;
                int update = 0;
                Cursor c = null;

                try {

                    String where = WHERE.JobId.clause;
                    c = lite.rawQuery(SyncSQL.UpdateJobs.createSQL(), new String[]{});

                    Log.d(TAG, "updating " + c.getCount() + " Job records");
                    while (c.moveToNext()) {

                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(c, cv);
                        // Unlike the model and equipment loops, JobID stays in the values, so the
                        // update also writes JobID with the same value it is matched on.
                        update = lite.update(DBTable.JOBS.tableName, cv, where, LangUtils.getAsStringArray(cv.getAsInteger("JobID")));

                        // SQLiteDatabase.update returns the number of changed rows. Any count,
                        // including 0 for a job with no local row, passes this test and the loop
                        // continues.
                        if (-1 != update) {
                            setResult(1L);
                        } else {
                            setResult(-1L);
                            return transactionSucceeded();
                        }
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                // InsertJobs runs between the two loops, so JobInfo rows are updated only after
                // the job inserts.
                lite.execSQL(SyncSQL.InsertJobs.createSQL());

                try {
                    String where = WHERE.JobId.clause;
                    c = lite.rawQuery(SyncSQL.UpdateJobInfo.createSQL(), new String[]{});

                    Log.d(TAG, "updating " + c.getCount() + " JobInfo records");
                    while (c.moveToNext()) {

                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(c, cv);
                        update = lite.update(DBTable.JOB_INFO.tableName, cv, where, LangUtils.getAsStringArray(cv.getAsInteger("JobID")));

                        if (-1 != update) {
                            setResult(1L);
                        } else {
                            setResult(-1L);
                            return transactionSucceeded();
                        }
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                // RemoveOldContacts runs just before InsertContacts.
                lite.execSQL(SyncSQL.InsertJobInfo.createSQL());
                lite.execSQL(SyncSQL.RemoveOldContacts.createSQL());
                lite.execSQL(SyncSQL.InsertContacts.createSQL());

                setResult(1L);
                return transactionSucceeded();
            }
        };
    }


    public DBTransaction getSessionsTx() {

        Log.d(TAG, "Processing Received Sessions");
        return new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;
                int update = 0;
                // The sync event is flagged as soon as execute starts, before any session row is
                // read. It therefore stays flagged even if this unit later returns -1 or throws.
                SyncStatus.JOBS.setSyncEventOccurred();

                Cursor c = null;

                try {

                    // Sessions are keyed by the JobID and SessionID pair. The arguments below are
                    // built in that same order to match WHERE.and(JobId, SessionId).
                    String where = WHERE.and(WHERE.JobId, WHERE.SessionId);
                    c = lite.rawQuery(SyncSQL.UpdateSessions.createSQL(), new String[]{});

                    Log.d(TAG, "updating " + c.getCount() + " session records");
                    while (c.moveToNext()) {

                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(c, cv);
                        update = lite.update(DBTable.SESSIONS.tableName, cv, where,
                                LangUtils.getAsStringArray(cv.getAsInteger("JobID"), cv.getAsInteger("SessionID")));

                        if (-1 != update) {
                            setResult(1L);
                        } else {
                            setResult(-1L);
                            return transactionSucceeded();
                        }
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                //get count of new sessions
                SQLiteStatement newJobCount = lite.compileStatement(SyncSQL.NewSessionCount.createSQL());
                // NewSessionCount is evaluated after the update loop but before InsertSessions
                // runs. The long result is narrowed to an int.
                newJobs = Long.valueOf(newJobCount.simpleQueryForLong()).intValue();
                Log.d(TAG, "Received " + newJobs + " new engineer sessions.");
                // InsertSessions runs before InsertSessionInfo and ReplaceSessionMeters.
                lite.execSQL(SyncSQL.InsertSessions.createSQL());
                lite.execSQL(SyncSQL.InsertSessionInfo.createSQL());
                lite.execSQL(SyncSQL.ReplaceSessionMeters.createSQL());

                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getPartsAndJobEquipTx() {

        return new DBTransactionUnit(null) {

            @Override
            public boolean execute(SQLiteDatabase lite) {

                this.hasExecuted = true;
                int update;
                Cursor c = null;

                try {

                    // This SQL comes from string resources through ctx rather than from SyncSQL,
                    // so ctx must be able to resolve R.string.syncUpdateJobParts and the related
                    // strings below.
                    c = lite.rawQuery(ctx.getString(R.string.syncUpdateJobParts), new String[]{});

                    Log.d(TAG, "updating " + c.getCount() + " JobPart records");
                    while (c.moveToNext()) {

                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(c, cv);
                        // PartID is used only in the WHERE arguments and removed from the written
                        // values. Any count other than 1 ends the unit with -1 before
                        // syncInsertJobParts runs.
                        Integer partId = cv.getAsInteger("PartID");
                        cv.remove("PartID");

                        update = lite.update(DBTable.JOB_PARTS.tableName, cv, WHERE.PartId.clause, LangUtils.getAsStringArray(partId));

                        if (update == 1) {
                            setResult(1L);
                        } else {
                            setResult(-1L);
                            return transactionSucceeded();
                        }
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                lite.execSQL(ctx.getString(R.string.syncInsertJobParts));

                Log.d(TAG, "processing JobEquip");
                try {
                    // The cursor variable is reused after the parts cursor was closed in the
                    // previous finally block.
                    c = lite.rawQuery(SyncSQL.UpdateJobEquip.createSQL(), new String[]{});

                    Log.d(TAG, "updating " + c.getCount() + " JobEquip records");
                    while (c.moveToNext()) {

                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(c, cv);
                        Integer itemId = cv.getAsInteger("EquipItemID");

                        // Rows are written through the REMOTE_JOB_EQUIP view rather than a table,
                        // and EquipItemID stays in the values. SQLite accepts an UPDATE on a view
                        // only through INSTEAD OF triggers defined on it.
                        update = lite.update(DBView.REMOTE_JOB_EQUIP.viewName, cv, WHERE.EquipItemId.clause, LangUtils.getAsStringArray(itemId));

                        // The row count is stored as the result with no check, so a 0 count does
                        // not stop the loop. The final setResult(1L) below replaces it.
                        setResult((long) update);
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                // The job equipment insert and the meter Drop/Insert pair come before the two
                // resource-backed statements for job equipment parts and session parts.
                lite.execSQL(SyncSQL.InsertJobEquipment.createSQL());
                lite.execSQL(SyncSQL.DropJobEquipMeters.createSQL());
                lite.execSQL(SyncSQL.InsertJobEquipMeters.createSQL());

                lite.execSQL(ctx.getString(R.string.syncInsertJobEquipParts));
                lite.execSQL(ctx.getString(R.string.syncInsertSessionParts));

                setResult(1L);

                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getSerialNosTx() {

        Log.d(TAG, "Processing received Serial Nos");
        return new DBTransactionUnit(null) {

            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;

                // The three resource statements run in this order: syncDeleteRemovedSerialNos
                // first, then the two replace statements.
                lite.execSQL(ctx.getString(R.string.syncDeleteRemovedSerialNos));
                lite.execSQL(ctx.getString(R.string.syncReplaceSerialNos));
                lite.execSQL(ctx.getString(R.string.syncReplaceStockSerialItems));

                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getMiscTx() {

        return new DBTransactionUnit(null) {

            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;
                lite.execSQL(SyncSQL.ReplaceMisc.createSQL());
                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getInspectionsTx() {

        return new DBTransactionUnit(null) {

            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;
                // ReplaceInspections runs before InsertInspectionDetails.
                lite.execSQL(SyncSQL.ReplaceInspections.createSQL());
                lite.execSQL(SyncSQL.InsertInspectionDetails.createSQL());
                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getNewSessionsTx() {
        return new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;
                Cursor c = null;
                // Only sessions whose Status equals the NOTIFICATIONSENT code are selected.
                String[] args = LangUtils.getAsStringArray(SessionStatus.NOTIFICATIONSENT.getCode());
                try {

                    // Columns are requested as JobID then SessionID, which matches the getInt
                    // indexes 0 and 1 below.
                    c = lite.query(DBTable.SESSIONS.tableName, new String[]{"JobID", "SessionID"},
                            WHERE.Status.clause, args, null, null, null, null);

                    while (c.moveToNext()) {

                        Integer jobId = c.getInt(0);
                        Integer sessionId = c.getInt(1);

                        ContentValues transaction = new ContentValues();
                        transaction.put("JobID", jobId);
                        transaction.put("SessionID", sessionId);
                        transaction.put("TransTypeID", JobTransactionType.RECEIVED.getCode());
                        // Each row gets its own timestamp in milliseconds since the epoch, taken
                        // when that row is processed.
                        transaction.put("Timestamp", new Date().getTime());

                        ContentValues sessionUpdate = new ContentValues();
                        // After this update the session no longer matches the NOTIFICATIONSENT
                        // filter. Running this unit again therefore does not add a second RECEIVED
                        // entry for the same session.
                        sessionUpdate.put("Status", SessionStatus.WAITINGACCEPTANCE.getCode());

                        String[] sessionKeys = LangUtils.getAsStringArray(jobId, sessionId);

                        // insert returns -1 on failure. In that case execute returns false at once
                        // without calling setResult, and the finally block still closes the
                        // cursor.
                        if (lite.insert(DBTable.JOB_TRANSACTIONS.tableName, "", transaction) == -1) {
                            return false;
                        }
                        // The update is keyed on the same JobID and SessionID pair that was just
                        // logged, so only that session's status changes.
                        if (lite.update(DBTable.SESSIONS.tableName, sessionUpdate, WHERE.and(WHERE.JobId, WHERE.SessionId), sessionKeys) == -1) {
                            return false;
                        }

                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                // When no session matches, the loop body never runs and the unit still reports 1.
                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

    public DBTransaction getStoresTx() {

        return new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;

                // A null WHERE clause deletes every store row, so SyncReplaceStores refills the
                // table from empty.
                lite.delete(DBTable.STORES.tableName, null, null);
                lite.execSQL(SyncSQL.SyncReplaceStores.createSQL());

                // This unit returns true directly and calls neither setResult nor
                // transactionSucceeded.
                return true;
            }
        };
    }

    public DBTransaction getCleanUpTx() {

        return new DBTransactionUnit(null) {
            @Override
            public boolean execute(SQLiteDatabase lite) {
                this.hasExecuted = true;

                // These deletes use fixed SyncWHERE clauses with no bound arguments, hence the
                // null argument arrays. Their row counts are not checked.
                lite.delete(DBTable.JOBS.tableName, SyncWHERE.JobsForDeletion.clause, null);
                lite.delete(DBTable.SESSIONS.tableName, SyncWHERE.SessionsForDeletion.clause, null);
                lite.delete(DBTable.INSPECTIONS.tableName, SyncWHERE.InspectionsForDeletion.clause, null);
                lite.delete(DBTable.MISC.tableName, SyncWHERE.MiscForDeletion.clause, null);
                lite.delete(DBTable.JOB_PARTS.tableName, SyncWHERE.JobPartsForDeletion.clause, null);
                lite.delete(DBTable.JOB_EQUIP.tableName, SyncWHERE.JobEquipForDeletion.clause, null);

                Cursor c = null;
                // One ContentValues is shared across every DELETED_EQUIP row.
                // cursorRowToContentValues writes the same column keys each time, so each row's
                // values replace the previous row's.
                ContentValues cv = new ContentValues();
                ReferenceDocument documentsFolder = new ReferenceDocument(FileVault.EQUIP_DOCUMENT);
                final String equipIdColumn = DeletedEquipDao.Properties.EquipID.columnName;
                final String equipColumn = DeletedEquipDao.Properties.Equip.columnName;

                try {
                    // Reads every column of every row of DELETED_EQUIP, named by its literal table
                    // name rather than through DBTable.
                    c = lite.query("DELETED_EQUIP", null, null, null, null, null, null);

                    // With moveToFirst guarding the do/while, an empty DELETED_EQUIP table skips
                    // the loop entirely.
                    if (c.moveToFirst()) {
                        do {
                            DatabaseUtils.cursorRowToContentValues(c, cv);
                            // Each listed id is deleted from EQUIP. The manuals stored under that
                            // row's Equip value are removed through the ReferenceDocument built
                            // from FileVault.EQUIP_DOCUMENT.
                            lite.delete(DBTable.EQUIP.tableName, WHERE.EquipId.clause, LangUtils.getAsStringArray(cv.get(equipIdColumn)));
                            documentsFolder.removeManuals(cv.getAsString(equipColumn));

                        } while (c.moveToNext());
                    }
                } finally {
                    LangUtils.closeQuietly(c);
                }

                // Model and price list deletions run after the equipment pass.
                lite.delete(DBTable.MAKE_MODEL.tableName, SyncWHERE.ModelsForDeletion.clause, null);
                lite.delete(DBTable.PRICE_LIST.tableName, SyncWHERE.PriceListsForDeletion.clause, null);

                setResult(1L);
                return transactionSucceeded();
            }
        };
    }

}
