/*
 * Sets up the local SQLite schema for the greenDAO layer and hands out sessions over it. The
 * static createAllTables and dropAllTables run each DAO's own CREATE or DROP statement. OpenHelper
 * calls the first when Android creates a new database file, and DevOpenHelper calls both on any
 * version change, so every stored row is lost. The constructor registers every DAO class against
 * an already opened database, and newSession passes those configs and that same database to a
 * DaoSession. Callers therefore open the database through a helper, build a DaoMaster on it, then
 * take sessions from it.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    // Increase schema version when record field change added
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call issues one CREATE TABLE. With ifNotExists false, a table that already exists
        // makes execSQL throw, and the tables after it are not created. This list, the one in
        // dropAllTables and the one in the constructor name the same DAO classes. A new entity
        // needs an entry in all three to be created, dropped and reachable through a session.
        ActiveEquipDao.createTable(db, ifNotExists);
        ActiveJobsDao.createTable(db, ifNotExists);
        ActiveInspectionsDao.createTable(db, ifNotExists);
        ActiveJobEquipDao.createTable(db, ifNotExists);
        ActiveMiscDao.createTable(db, ifNotExists);
        ActiveModelsDao.createTable(db, ifNotExists);
        ActivePartsDao.createTable(db, ifNotExists);
        ActivePartsEquipDao.createTable(db, ifNotExists);
        ActivePriceListsDao.createTable(db, ifNotExists);
        ActiveSessionsDao.createTable(db, ifNotExists);
        ModelsDao.createTable(db, ifNotExists);
        InventoryHeadersDao.createTable(db, ifNotExists);
        InventoryLinesDao.createTable(db, ifNotExists);
        StockSerialNosDao.createTable(db, ifNotExists);
        StoreDetailsDao.createTable(db, ifNotExists);
        ModelMetersDao.createTable(db, ifNotExists);
        ModelSvcPartsDao.createTable(db, ifNotExists);
        ModelSvcTypesDao.createTable(db, ifNotExists);
        ModelAttributeCategoriesDao.createTable(db, ifNotExists);
        ModelAttributesDao.createTable(db, ifNotExists);
        StockLevelsDao.createTable(db, ifNotExists);
        StockQuantityDao.createTable(db, ifNotExists);
        DeletedModelsDao.createTable(db, ifNotExists);
        DeletedPriceListsDao.createTable(db, ifNotExists);
        DeletedJobsDao.createTable(db, ifNotExists);
        DeletedSessionsDao.createTable(db, ifNotExists);
        DeletedPartsDao.createTable(db, ifNotExists);
        DeletedMiscDao.createTable(db, ifNotExists);
        DeletedEquipDao.createTable(db, ifNotExists);
        DeletedInspectionsDao.createTable(db, ifNotExists);
        DeletedJobEquipDao.createTable(db, ifNotExists);
        VATDao.createTable(db, ifNotExists);
        TaxDao.createTable(db, ifNotExists);
        SiteLocationDetailsDao.createTable(db, ifNotExists);
        JobDetailsDao.createTable(db, ifNotExists);
        SessionDetailsDao.createTable(db, ifNotExists);
        PartDetailsDao.createTable(db, ifNotExists);
        SerialNoDetailsDao.createTable(db, ifNotExists);
        MiscDetailsDao.createTable(db, ifNotExists);
        JobTypeMiscExclDao.createTable(db, ifNotExists);
        EquipDetailsDao.createTable(db, ifNotExists);
        EquipAttributeDetailsDao.createTable(db, ifNotExists);
        EquipMeterDetailsDao.createTable(db, ifNotExists);
        EquipSvcPartDetailsDao.createTable(db, ifNotExists);
        EquipSvcTypeDetailsDao.createTable(db, ifNotExists);
        JobEquipDetailsDao.createTable(db, ifNotExists);
        PartEquipDetailsDao.createTable(db, ifNotExists);
        JobEquipMeterDetailsDao.createTable(db, ifNotExists);
        SessionMeterDetailsDao.createTable(db, ifNotExists);
        ContactDetailsDao.createTable(db, ifNotExists);
        JobInspectionsDao.createTable(db, ifNotExists);
        InspectionValuesDao.createTable(db, ifNotExists);
        InspectionDependenciesDao.createTable(db, ifNotExists);
        PriceListsDao.createTable(db, ifNotExists);
        PartsPriceListDao.createTable(db, ifNotExists);
        ServicePriceListDao.createTable(db, ifNotExists);
        MiscPriceListDao.createTable(db, ifNotExists);
        PriceCatPriceListDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a table missing from an older database is skipped instead of raising
        // an error; this is how DevOpenHelper calls it. With false, the first missing table throws
        // and stops the run.
        ActiveEquipDao.dropTable(db, ifExists);
        ActiveJobsDao.dropTable(db, ifExists);
        ActiveInspectionsDao.dropTable(db, ifExists);
        ActiveJobEquipDao.dropTable(db, ifExists);
        ActiveMiscDao.dropTable(db, ifExists);
        ActiveModelsDao.dropTable(db, ifExists);
        ActivePartsDao.dropTable(db, ifExists);
        ActivePartsEquipDao.dropTable(db, ifExists);
        ActivePriceListsDao.dropTable(db, ifExists);
        ActiveSessionsDao.dropTable(db, ifExists);
        ModelsDao.dropTable(db, ifExists);
        InventoryHeadersDao.dropTable(db, ifExists);
        InventoryLinesDao.dropTable(db, ifExists);
        StockSerialNosDao.dropTable(db, ifExists);
        StoreDetailsDao.dropTable(db, ifExists);
        ModelMetersDao.dropTable(db, ifExists);
        ModelSvcPartsDao.dropTable(db, ifExists);
        ModelSvcTypesDao.dropTable(db, ifExists);
        ModelAttributeCategoriesDao.dropTable(db, ifExists);
        ModelAttributesDao.dropTable(db, ifExists);
        StockLevelsDao.dropTable(db, ifExists);
        StockQuantityDao.dropTable(db, ifExists);
        DeletedModelsDao.dropTable(db, ifExists);
        DeletedPriceListsDao.dropTable(db, ifExists);
        DeletedJobsDao.dropTable(db, ifExists);
        DeletedSessionsDao.dropTable(db, ifExists);
        DeletedPartsDao.dropTable(db, ifExists);
        DeletedMiscDao.dropTable(db, ifExists);
        DeletedEquipDao.dropTable(db, ifExists);
        DeletedInspectionsDao.dropTable(db, ifExists);
        DeletedJobEquipDao.dropTable(db, ifExists);
        VATDao.dropTable(db, ifExists);
        TaxDao.dropTable(db, ifExists);
        SiteLocationDetailsDao.dropTable(db, ifExists);
        JobDetailsDao.dropTable(db, ifExists);
        SessionDetailsDao.dropTable(db, ifExists);
        PartDetailsDao.dropTable(db, ifExists);
        SerialNoDetailsDao.dropTable(db, ifExists);
        MiscDetailsDao.dropTable(db, ifExists);
        JobTypeMiscExclDao.dropTable(db, ifExists);
        EquipDetailsDao.dropTable(db, ifExists);
        EquipAttributeDetailsDao.dropTable(db, ifExists);
        EquipMeterDetailsDao.dropTable(db, ifExists);
        EquipSvcPartDetailsDao.dropTable(db, ifExists);
        EquipSvcTypeDetailsDao.dropTable(db, ifExists);
        JobEquipDetailsDao.dropTable(db, ifExists);
        PartEquipDetailsDao.dropTable(db, ifExists);
        JobEquipMeterDetailsDao.dropTable(db, ifExists);
        SessionMeterDetailsDao.dropTable(db, ifExists);
        ContactDetailsDao.dropTable(db, ifExists);
        JobInspectionsDao.dropTable(db, ifExists);
        InspectionValuesDao.dropTable(db, ifExists);
        InspectionDependenciesDao.dropTable(db, ifExists);
        PriceListsDao.dropTable(db, ifExists);
        PartsPriceListDao.dropTable(db, ifExists);
        ServicePriceListDao.dropTable(db, ifExists);
        MiscPriceListDao.dropTable(db, ifExists);
        PriceCatPriceListDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade, which SQLiteOpenHelper declares abstract, to subclasses, so each subclass
     * decides what happens to stored data between schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper only creates or upgrades the file when a readable or writable
            // database is first requested, not in this constructor.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Android calls onCreate only for a newly created database, so plain CREATE TABLE is
            // used here. Any table already present would make it throw.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping with IF EXISTS lets an upgrade from any older version succeed even if that
            // version lacked some tables. Every row in every table is discarded, and onCreate then
            // builds the schema at the new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Stores the database and version in the base class. Each registerDaoClass call that
        // follows adds a DaoConfig for that DAO to daoConfigMap, which newSession later hands to
        // every DaoSession. A DAO left out here cannot be reached from a session.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ActiveEquipDao.class);
        registerDaoClass(ActiveJobsDao.class);
        registerDaoClass(ActiveInspectionsDao.class);
        registerDaoClass(ActiveJobEquipDao.class);
        registerDaoClass(ActiveMiscDao.class);
        registerDaoClass(ActiveModelsDao.class);
        registerDaoClass(ActivePartsDao.class);
        registerDaoClass(ActivePartsEquipDao.class);
        registerDaoClass(ActivePriceListsDao.class);
        registerDaoClass(ActiveSessionsDao.class);
        registerDaoClass(ModelsDao.class);
        registerDaoClass(InventoryHeadersDao.class);
        registerDaoClass(InventoryLinesDao.class);
        registerDaoClass(StockSerialNosDao.class);
        registerDaoClass(StoreDetailsDao.class);
        registerDaoClass(ModelMetersDao.class);
        registerDaoClass(ModelSvcPartsDao.class);
        registerDaoClass(ModelSvcTypesDao.class);
        registerDaoClass(ModelAttributeCategoriesDao.class);
        registerDaoClass(ModelAttributesDao.class);
        registerDaoClass(StockLevelsDao.class);
        registerDaoClass(StockQuantityDao.class);
        registerDaoClass(DeletedModelsDao.class);
        registerDaoClass(DeletedPriceListsDao.class);
        registerDaoClass(DeletedJobsDao.class);
        registerDaoClass(DeletedSessionsDao.class);
        registerDaoClass(DeletedPartsDao.class);
        registerDaoClass(DeletedMiscDao.class);
        registerDaoClass(DeletedEquipDao.class);
        registerDaoClass(DeletedInspectionsDao.class);
        registerDaoClass(DeletedJobEquipDao.class);
        registerDaoClass(VATDao.class);
        registerDaoClass(TaxDao.class);
        registerDaoClass(SiteLocationDetailsDao.class);
        registerDaoClass(JobDetailsDao.class);
        registerDaoClass(SessionDetailsDao.class);
        registerDaoClass(PartDetailsDao.class);
        registerDaoClass(SerialNoDetailsDao.class);
        registerDaoClass(MiscDetailsDao.class);
        registerDaoClass(JobTypeMiscExclDao.class);
        registerDaoClass(EquipDetailsDao.class);
        registerDaoClass(EquipAttributeDetailsDao.class);
        registerDaoClass(EquipMeterDetailsDao.class);
        registerDaoClass(EquipSvcPartDetailsDao.class);
        registerDaoClass(EquipSvcTypeDetailsDao.class);
        registerDaoClass(JobEquipDetailsDao.class);
        registerDaoClass(PartEquipDetailsDao.class);
        registerDaoClass(JobEquipMeterDetailsDao.class);
        registerDaoClass(SessionMeterDetailsDao.class);
        registerDaoClass(ContactDetailsDao.class);
        registerDaoClass(JobInspectionsDao.class);
        registerDaoClass(InspectionValuesDao.class);
        registerDaoClass(InspectionDependenciesDao.class);
        registerDaoClass(PriceListsDao.class);
        registerDaoClass(PartsPriceListDao.class);
        registerDaoClass(ServicePriceListDao.class);
        registerDaoClass(MiscPriceListDao.class);
        registerDaoClass(PriceCatPriceListDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key for the life of the returned DaoSession, so
        // two loads of the same row within one session yield the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the identity scope, for example None to skip the per-session entity
     * cache. Each call gives a fresh session that shares this database and config map.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
