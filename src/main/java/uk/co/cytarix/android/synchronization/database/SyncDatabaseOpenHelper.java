/*
 * Opens the greenDAO-backed sync database, creating its tables on first open and removing a
 * separate database file named sync.db if the app still has one. On a schema version change it
 * drops and recreates all tables, so every stored row is lost.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SyncDatabaseOpenHelper extends DaoMaster.OpenHelper {

    private Context ctx;

    public SyncDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);

        this.ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //create the tables

        super.onCreate(db);

        //here we are going to try and delete the old sync database if it exists

        for(String dbName :ctx.databaseList()) {
            if("sync.db".equals(dbName)){

                // Only the first match is deleted, after which the loop stops; a failed deletion
                // is not logged.
                boolean deleted = ctx.deleteDatabase(dbName);

                if(deleted){
                    //log the deletion
                    Log.i("greendao", "deleted old sync database");
                }
                break;
            }
        }


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        DaoMaster.dropAllTables(db, true);
        onCreate(db);

    }

}
