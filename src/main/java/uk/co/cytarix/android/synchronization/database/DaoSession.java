/*
 * Builds one greenDAO session over a SQLite database, with one DAO for each table of the
 * synchronised data. The constructor works in three fixed steps. It clones each DAO's master
 * config and gives the clone an identity scope of the requested type, builds each DAO from its
 * clone with this session, then registers each DAO under its entity class. The configs are kept as
 * fields because the identity scopes live in them, which is how clear() reaches every cache. The
 * getters return the same DAO instances for the whole life of the session.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per table, assigned once in the constructor. Each holds the identity scope its
     * DAO was built with, and clear() reaches the caches only through these fields.
     */
    private final DaoConfig activeEquipDaoConfig;
    private final DaoConfig activeJobsDaoConfig;
    private final DaoConfig activeInspectionsDaoConfig;
    private final DaoConfig activeJobEquipDaoConfig;
    private final DaoConfig activeMiscDaoConfig;
    private final DaoConfig activeModelsDaoConfig;
    /**
     * ActiveParts has a long primary key, PartID, so with a Session-type scope loaded parts are
     * cached by that number.
     */
    private final DaoConfig activePartsDaoConfig;
    private final DaoConfig activePartsEquipDaoConfig;
    private final DaoConfig activePriceListsDaoConfig;
    /**
     * ActiveSessions has no key property, so its scope never receives a key to hold an entity
     * under.
     */
    private final DaoConfig activeSessionsDaoConfig;
    private final DaoConfig modelsDaoConfig;
    private final DaoConfig inventoryHeadersDaoConfig;
    private final DaoConfig inventoryLinesDaoConfig;
    private final DaoConfig stockSerialNosDaoConfig;
    private final DaoConfig storeDetailsDaoConfig;
    private final DaoConfig modelMetersDaoConfig;
    private final DaoConfig modelSvcPartsDaoConfig;
    private final DaoConfig modelSvcTypesDaoConfig;
    private final DaoConfig modelAttributeCategoriesDaoConfig;
    private final DaoConfig modelAttributesDaoConfig;
    private final DaoConfig stockLevelsDaoConfig;
    private final DaoConfig stockQuantityDaoConfig;
    private final DaoConfig deletedModelsDaoConfig;
    private final DaoConfig deletedPriceListsDaoConfig;
    private final DaoConfig deletedJobsDaoConfig;
    private final DaoConfig deletedSessionsDaoConfig;
    private final DaoConfig deletedPartsDaoConfig;
    private final DaoConfig deletedMiscDaoConfig;
    private final DaoConfig deletedEquipDaoConfig;
    private final DaoConfig deletedInspectionsDaoConfig;
    private final DaoConfig deletedJobEquipDaoConfig;
    private final DaoConfig vATDaoConfig;
    private final DaoConfig taxDaoConfig;
    private final DaoConfig siteLocationDetailsDaoConfig;
    private final DaoConfig jobDetailsDaoConfig;
    private final DaoConfig sessionDetailsDaoConfig;
    private final DaoConfig partDetailsDaoConfig;
    private final DaoConfig serialNoDetailsDaoConfig;
    private final DaoConfig miscDetailsDaoConfig;
    private final DaoConfig jobTypeMiscExclDaoConfig;
    private final DaoConfig equipDetailsDaoConfig;
    private final DaoConfig equipAttributeDetailsDaoConfig;
    private final DaoConfig equipMeterDetailsDaoConfig;
    private final DaoConfig equipSvcPartDetailsDaoConfig;
    private final DaoConfig equipSvcTypeDetailsDaoConfig;
    private final DaoConfig jobEquipDetailsDaoConfig;
    private final DaoConfig partEquipDetailsDaoConfig;
    private final DaoConfig jobEquipMeterDetailsDaoConfig;
    private final DaoConfig sessionMeterDetailsDaoConfig;
    /**
     * ContactDetails likewise has no key property, so its scope gets only null keys from its DAO.
     */
    private final DaoConfig contactDetailsDaoConfig;
    private final DaoConfig jobInspectionsDaoConfig;
    private final DaoConfig inspectionValuesDaoConfig;
    private final DaoConfig inspectionDependenciesDaoConfig;
    private final DaoConfig priceListsDaoConfig;
    private final DaoConfig partsPriceListDaoConfig;
    private final DaoConfig servicePriceListDaoConfig;
    private final DaoConfig miscPriceListDaoConfig;
    private final DaoConfig priceCatPriceListDaoConfig;

    /**
     * One DAO per table, each built with this session and never reassigned, so a getter can never
     * return a different or null DAO. Adding a table means a config field, a clone and scope step,
     * a DAO, a registerDao call, a clear line and a getter, all kept in step.
     */
    private final ActiveEquipDao activeEquipDao;
    private final ActiveJobsDao activeJobsDao;
    private final ActiveInspectionsDao activeInspectionsDao;
    private final ActiveJobEquipDao activeJobEquipDao;
    private final ActiveMiscDao activeMiscDao;
    private final ActiveModelsDao activeModelsDao;
    private final ActivePartsDao activePartsDao;
    private final ActivePartsEquipDao activePartsEquipDao;
    private final ActivePriceListsDao activePriceListsDao;
    private final ActiveSessionsDao activeSessionsDao;
    private final ModelsDao modelsDao;
    private final InventoryHeadersDao inventoryHeadersDao;
    private final InventoryLinesDao inventoryLinesDao;
    private final StockSerialNosDao stockSerialNosDao;
    private final StoreDetailsDao storeDetailsDao;
    private final ModelMetersDao modelMetersDao;
    private final ModelSvcPartsDao modelSvcPartsDao;
    private final ModelSvcTypesDao modelSvcTypesDao;
    private final ModelAttributeCategoriesDao modelAttributeCategoriesDao;
    private final ModelAttributesDao modelAttributesDao;
    private final StockLevelsDao stockLevelsDao;
    private final StockQuantityDao stockQuantityDao;
    private final DeletedModelsDao deletedModelsDao;
    private final DeletedPriceListsDao deletedPriceListsDao;
    private final DeletedJobsDao deletedJobsDao;
    private final DeletedSessionsDao deletedSessionsDao;
    private final DeletedPartsDao deletedPartsDao;
    private final DeletedMiscDao deletedMiscDao;
    private final DeletedEquipDao deletedEquipDao;
    private final DeletedInspectionsDao deletedInspectionsDao;
    private final DeletedJobEquipDao deletedJobEquipDao;
    private final VATDao vATDao;
    private final TaxDao taxDao;
    private final SiteLocationDetailsDao siteLocationDetailsDao;
    private final JobDetailsDao jobDetailsDao;
    private final SessionDetailsDao sessionDetailsDao;
    private final PartDetailsDao partDetailsDao;
    private final SerialNoDetailsDao serialNoDetailsDao;
    private final MiscDetailsDao miscDetailsDao;
    private final JobTypeMiscExclDao jobTypeMiscExclDao;
    private final EquipDetailsDao equipDetailsDao;
    private final EquipAttributeDetailsDao equipAttributeDetailsDao;
    private final EquipMeterDetailsDao equipMeterDetailsDao;
    private final EquipSvcPartDetailsDao equipSvcPartDetailsDao;
    private final EquipSvcTypeDetailsDao equipSvcTypeDetailsDao;
    private final JobEquipDetailsDao jobEquipDetailsDao;
    private final PartEquipDetailsDao partEquipDetailsDao;
    private final JobEquipMeterDetailsDao jobEquipMeterDetailsDao;
    private final SessionMeterDetailsDao sessionMeterDetailsDao;
    private final ContactDetailsDao contactDetailsDao;
    private final JobInspectionsDao jobInspectionsDao;
    private final InspectionValuesDao inspectionValuesDao;
    private final InspectionDependenciesDao inspectionDependenciesDao;
    private final PriceListsDao priceListsDao;
    private final PartsPriceListDao partsPriceListDao;
    private final ServicePriceListDao servicePriceListDao;
    private final MiscPriceListDao miscPriceListDao;
    private final PriceCatPriceListDao priceCatPriceListDao;

    /**
     * daoConfigMap is keyed by DAO class and must hold every DAO class used below. A missing entry
     * makes get return null, and the clone call then throws NullPointerException before any DAO
     * exists. type decides caching for all tables at once: IdentityScopeType.None gives no cache,
     * while Session gives each table its own.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands db to AbstractDaoSession, which keeps it for session-level work such as running
        // code in a transaction.
        super(db);

        // Each DAO gets its own copy of the master's config, so the identity scope chosen here
        // belongs to this session only.
        activeEquipDaoConfig = daoConfigMap.get(ActiveEquipDao.class).clone();
        // This must run before the matching DAO is created further down, because AbstractDao
        // copies the scope reference from its config when constructed. A DAO built first would
        // work with no cache, while clear() would still empty this one.
        activeEquipDaoConfig.initIdentityScope(type);

        activeJobsDaoConfig = daoConfigMap.get(ActiveJobsDao.class).clone();
        activeJobsDaoConfig.initIdentityScope(type);

        activeInspectionsDaoConfig = daoConfigMap.get(ActiveInspectionsDao.class).clone();
        activeInspectionsDaoConfig.initIdentityScope(type);

        activeJobEquipDaoConfig = daoConfigMap.get(ActiveJobEquipDao.class).clone();
        activeJobEquipDaoConfig.initIdentityScope(type);

        activeMiscDaoConfig = daoConfigMap.get(ActiveMiscDao.class).clone();
        activeMiscDaoConfig.initIdentityScope(type);

        activeModelsDaoConfig = daoConfigMap.get(ActiveModelsDao.class).clone();
        activeModelsDaoConfig.initIdentityScope(type);

        // With type Session this creates a cache keyed by the long PartID; for example, part 42
        // loaded twice through this session comes back as one object.
        activePartsDaoConfig = daoConfigMap.get(ActivePartsDao.class).clone();
        activePartsDaoConfig.initIdentityScope(type);

        activePartsEquipDaoConfig = daoConfigMap.get(ActivePartsEquipDao.class).clone();
        activePartsEquipDaoConfig.initIdentityScope(type);

        activePriceListsDaoConfig = daoConfigMap.get(ActivePriceListsDao.class).clone();
        activePriceListsDaoConfig.initIdentityScope(type);

        // ActiveSessionsDao gives every entity a null key, so this scope has no key to store or
        // find its entities under.
        activeSessionsDaoConfig = daoConfigMap.get(ActiveSessionsDao.class).clone();
        activeSessionsDaoConfig.initIdentityScope(type);

        modelsDaoConfig = daoConfigMap.get(ModelsDao.class).clone();
        modelsDaoConfig.initIdentityScope(type);

        inventoryHeadersDaoConfig = daoConfigMap.get(InventoryHeadersDao.class).clone();
        inventoryHeadersDaoConfig.initIdentityScope(type);

        inventoryLinesDaoConfig = daoConfigMap.get(InventoryLinesDao.class).clone();
        inventoryLinesDaoConfig.initIdentityScope(type);

        stockSerialNosDaoConfig = daoConfigMap.get(StockSerialNosDao.class).clone();
        stockSerialNosDaoConfig.initIdentityScope(type);

        storeDetailsDaoConfig = daoConfigMap.get(StoreDetailsDao.class).clone();
        storeDetailsDaoConfig.initIdentityScope(type);

        modelMetersDaoConfig = daoConfigMap.get(ModelMetersDao.class).clone();
        modelMetersDaoConfig.initIdentityScope(type);

        modelSvcPartsDaoConfig = daoConfigMap.get(ModelSvcPartsDao.class).clone();
        modelSvcPartsDaoConfig.initIdentityScope(type);

        modelSvcTypesDaoConfig = daoConfigMap.get(ModelSvcTypesDao.class).clone();
        modelSvcTypesDaoConfig.initIdentityScope(type);

        modelAttributeCategoriesDaoConfig = daoConfigMap.get(ModelAttributeCategoriesDao.class).clone();
        modelAttributeCategoriesDaoConfig.initIdentityScope(type);

        modelAttributesDaoConfig = daoConfigMap.get(ModelAttributesDao.class).clone();
        modelAttributesDaoConfig.initIdentityScope(type);

        stockLevelsDaoConfig = daoConfigMap.get(StockLevelsDao.class).clone();
        stockLevelsDaoConfig.initIdentityScope(type);

        stockQuantityDaoConfig = daoConfigMap.get(StockQuantityDao.class).clone();
        stockQuantityDaoConfig.initIdentityScope(type);

        deletedModelsDaoConfig = daoConfigMap.get(DeletedModelsDao.class).clone();
        deletedModelsDaoConfig.initIdentityScope(type);

        deletedPriceListsDaoConfig = daoConfigMap.get(DeletedPriceListsDao.class).clone();
        deletedPriceListsDaoConfig.initIdentityScope(type);

        deletedJobsDaoConfig = daoConfigMap.get(DeletedJobsDao.class).clone();
        deletedJobsDaoConfig.initIdentityScope(type);

        deletedSessionsDaoConfig = daoConfigMap.get(DeletedSessionsDao.class).clone();
        deletedSessionsDaoConfig.initIdentityScope(type);

        deletedPartsDaoConfig = daoConfigMap.get(DeletedPartsDao.class).clone();
        deletedPartsDaoConfig.initIdentityScope(type);

        deletedMiscDaoConfig = daoConfigMap.get(DeletedMiscDao.class).clone();
        deletedMiscDaoConfig.initIdentityScope(type);

        deletedEquipDaoConfig = daoConfigMap.get(DeletedEquipDao.class).clone();
        deletedEquipDaoConfig.initIdentityScope(type);

        deletedInspectionsDaoConfig = daoConfigMap.get(DeletedInspectionsDao.class).clone();
        deletedInspectionsDaoConfig.initIdentityScope(type);

        deletedJobEquipDaoConfig = daoConfigMap.get(DeletedJobEquipDao.class).clone();
        deletedJobEquipDaoConfig.initIdentityScope(type);

        vATDaoConfig = daoConfigMap.get(VATDao.class).clone();
        vATDaoConfig.initIdentityScope(type);

        taxDaoConfig = daoConfigMap.get(TaxDao.class).clone();
        taxDaoConfig.initIdentityScope(type);

        siteLocationDetailsDaoConfig = daoConfigMap.get(SiteLocationDetailsDao.class).clone();
        siteLocationDetailsDaoConfig.initIdentityScope(type);

        jobDetailsDaoConfig = daoConfigMap.get(JobDetailsDao.class).clone();
        jobDetailsDaoConfig.initIdentityScope(type);

        sessionDetailsDaoConfig = daoConfigMap.get(SessionDetailsDao.class).clone();
        sessionDetailsDaoConfig.initIdentityScope(type);

        partDetailsDaoConfig = daoConfigMap.get(PartDetailsDao.class).clone();
        partDetailsDaoConfig.initIdentityScope(type);

        serialNoDetailsDaoConfig = daoConfigMap.get(SerialNoDetailsDao.class).clone();
        serialNoDetailsDaoConfig.initIdentityScope(type);

        miscDetailsDaoConfig = daoConfigMap.get(MiscDetailsDao.class).clone();
        miscDetailsDaoConfig.initIdentityScope(type);

        jobTypeMiscExclDaoConfig = daoConfigMap.get(JobTypeMiscExclDao.class).clone();
        jobTypeMiscExclDaoConfig.initIdentityScope(type);

        equipDetailsDaoConfig = daoConfigMap.get(EquipDetailsDao.class).clone();
        equipDetailsDaoConfig.initIdentityScope(type);

        equipAttributeDetailsDaoConfig = daoConfigMap.get(EquipAttributeDetailsDao.class).clone();
        equipAttributeDetailsDaoConfig.initIdentityScope(type);

        equipMeterDetailsDaoConfig = daoConfigMap.get(EquipMeterDetailsDao.class).clone();
        equipMeterDetailsDaoConfig.initIdentityScope(type);

        equipSvcPartDetailsDaoConfig = daoConfigMap.get(EquipSvcPartDetailsDao.class).clone();
        equipSvcPartDetailsDaoConfig.initIdentityScope(type);

        equipSvcTypeDetailsDaoConfig = daoConfigMap.get(EquipSvcTypeDetailsDao.class).clone();
        equipSvcTypeDetailsDaoConfig.initIdentityScope(type);

        jobEquipDetailsDaoConfig = daoConfigMap.get(JobEquipDetailsDao.class).clone();
        jobEquipDetailsDaoConfig.initIdentityScope(type);

        partEquipDetailsDaoConfig = daoConfigMap.get(PartEquipDetailsDao.class).clone();
        partEquipDetailsDaoConfig.initIdentityScope(type);

        jobEquipMeterDetailsDaoConfig = daoConfigMap.get(JobEquipMeterDetailsDao.class).clone();
        jobEquipMeterDetailsDaoConfig.initIdentityScope(type);

        sessionMeterDetailsDaoConfig = daoConfigMap.get(SessionMeterDetailsDao.class).clone();
        sessionMeterDetailsDaoConfig.initIdentityScope(type);

        // As with ActiveSessions, this scope only ever receives null keys from ContactDetailsDao.
        contactDetailsDaoConfig = daoConfigMap.get(ContactDetailsDao.class).clone();
        contactDetailsDaoConfig.initIdentityScope(type);

        jobInspectionsDaoConfig = daoConfigMap.get(JobInspectionsDao.class).clone();
        jobInspectionsDaoConfig.initIdentityScope(type);

        inspectionValuesDaoConfig = daoConfigMap.get(InspectionValuesDao.class).clone();
        inspectionValuesDaoConfig.initIdentityScope(type);

        inspectionDependenciesDaoConfig = daoConfigMap.get(InspectionDependenciesDao.class).clone();
        inspectionDependenciesDaoConfig.initIdentityScope(type);

        priceListsDaoConfig = daoConfigMap.get(PriceListsDao.class).clone();
        priceListsDaoConfig.initIdentityScope(type);

        partsPriceListDaoConfig = daoConfigMap.get(PartsPriceListDao.class).clone();
        partsPriceListDaoConfig.initIdentityScope(type);

        servicePriceListDaoConfig = daoConfigMap.get(ServicePriceListDao.class).clone();
        servicePriceListDaoConfig.initIdentityScope(type);

        miscPriceListDaoConfig = daoConfigMap.get(MiscPriceListDao.class).clone();
        miscPriceListDaoConfig.initIdentityScope(type);

        priceCatPriceListDaoConfig = daoConfigMap.get(PriceCatPriceListDao.class).clone();
        priceCatPriceListDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its scope. Passing this lets each DAO's
        // attachEntity give loaded and inserted entities a reference to this session.
        activeEquipDao = new ActiveEquipDao(activeEquipDaoConfig, this);
        activeJobsDao = new ActiveJobsDao(activeJobsDaoConfig, this);
        activeInspectionsDao = new ActiveInspectionsDao(activeInspectionsDaoConfig, this);
        activeJobEquipDao = new ActiveJobEquipDao(activeJobEquipDaoConfig, this);
        activeMiscDao = new ActiveMiscDao(activeMiscDaoConfig, this);
        activeModelsDao = new ActiveModelsDao(activeModelsDaoConfig, this);
        // Built from the PartID-keyed config above, so this DAO and clear() share one cache for
        // parts.
        activePartsDao = new ActivePartsDao(activePartsDaoConfig, this);
        activePartsEquipDao = new ActivePartsEquipDao(activePartsEquipDaoConfig, this);
        activePriceListsDao = new ActivePriceListsDao(activePriceListsDaoConfig, this);
        activeSessionsDao = new ActiveSessionsDao(activeSessionsDaoConfig, this);
        modelsDao = new ModelsDao(modelsDaoConfig, this);
        inventoryHeadersDao = new InventoryHeadersDao(inventoryHeadersDaoConfig, this);
        inventoryLinesDao = new InventoryLinesDao(inventoryLinesDaoConfig, this);
        stockSerialNosDao = new StockSerialNosDao(stockSerialNosDaoConfig, this);
        storeDetailsDao = new StoreDetailsDao(storeDetailsDaoConfig, this);
        modelMetersDao = new ModelMetersDao(modelMetersDaoConfig, this);
        modelSvcPartsDao = new ModelSvcPartsDao(modelSvcPartsDaoConfig, this);
        modelSvcTypesDao = new ModelSvcTypesDao(modelSvcTypesDaoConfig, this);
        modelAttributeCategoriesDao = new ModelAttributeCategoriesDao(modelAttributeCategoriesDaoConfig, this);
        modelAttributesDao = new ModelAttributesDao(modelAttributesDaoConfig, this);
        stockLevelsDao = new StockLevelsDao(stockLevelsDaoConfig, this);
        stockQuantityDao = new StockQuantityDao(stockQuantityDaoConfig, this);
        deletedModelsDao = new DeletedModelsDao(deletedModelsDaoConfig, this);
        deletedPriceListsDao = new DeletedPriceListsDao(deletedPriceListsDaoConfig, this);
        deletedJobsDao = new DeletedJobsDao(deletedJobsDaoConfig, this);
        deletedSessionsDao = new DeletedSessionsDao(deletedSessionsDaoConfig, this);
        deletedPartsDao = new DeletedPartsDao(deletedPartsDaoConfig, this);
        deletedMiscDao = new DeletedMiscDao(deletedMiscDaoConfig, this);
        deletedEquipDao = new DeletedEquipDao(deletedEquipDaoConfig, this);
        deletedInspectionsDao = new DeletedInspectionsDao(deletedInspectionsDaoConfig, this);
        deletedJobEquipDao = new DeletedJobEquipDao(deletedJobEquipDaoConfig, this);
        vATDao = new VATDao(vATDaoConfig, this);
        taxDao = new TaxDao(taxDaoConfig, this);
        siteLocationDetailsDao = new SiteLocationDetailsDao(siteLocationDetailsDaoConfig, this);
        jobDetailsDao = new JobDetailsDao(jobDetailsDaoConfig, this);
        sessionDetailsDao = new SessionDetailsDao(sessionDetailsDaoConfig, this);
        partDetailsDao = new PartDetailsDao(partDetailsDaoConfig, this);
        serialNoDetailsDao = new SerialNoDetailsDao(serialNoDetailsDaoConfig, this);
        miscDetailsDao = new MiscDetailsDao(miscDetailsDaoConfig, this);
        jobTypeMiscExclDao = new JobTypeMiscExclDao(jobTypeMiscExclDaoConfig, this);
        equipDetailsDao = new EquipDetailsDao(equipDetailsDaoConfig, this);
        equipAttributeDetailsDao = new EquipAttributeDetailsDao(equipAttributeDetailsDaoConfig, this);
        equipMeterDetailsDao = new EquipMeterDetailsDao(equipMeterDetailsDaoConfig, this);
        equipSvcPartDetailsDao = new EquipSvcPartDetailsDao(equipSvcPartDetailsDaoConfig, this);
        equipSvcTypeDetailsDao = new EquipSvcTypeDetailsDao(equipSvcTypeDetailsDaoConfig, this);
        jobEquipDetailsDao = new JobEquipDetailsDao(jobEquipDetailsDaoConfig, this);
        partEquipDetailsDao = new PartEquipDetailsDao(partEquipDetailsDaoConfig, this);
        jobEquipMeterDetailsDao = new JobEquipMeterDetailsDao(jobEquipMeterDetailsDaoConfig, this);
        sessionMeterDetailsDao = new SessionMeterDetailsDao(sessionMeterDetailsDaoConfig, this);
        contactDetailsDao = new ContactDetailsDao(contactDetailsDaoConfig, this);
        jobInspectionsDao = new JobInspectionsDao(jobInspectionsDaoConfig, this);
        inspectionValuesDao = new InspectionValuesDao(inspectionValuesDaoConfig, this);
        inspectionDependenciesDao = new InspectionDependenciesDao(inspectionDependenciesDaoConfig, this);
        priceListsDao = new PriceListsDao(priceListsDaoConfig, this);
        partsPriceListDao = new PartsPriceListDao(partsPriceListDaoConfig, this);
        servicePriceListDao = new ServicePriceListDao(servicePriceListDaoConfig, this);
        miscPriceListDao = new MiscPriceListDao(miscPriceListDaoConfig, this);
        priceCatPriceListDao = new PriceCatPriceListDao(priceCatPriceListDaoConfig, this);

        // Registration is keyed by entity class, whereas daoConfigMap is keyed by DAO class.
        // Session-level calls such as insert(entity) or load(Class, key) find the DAO through this
        // mapping. An entity class left out here makes those calls fail with a DaoException.
        registerDao(ActiveEquip.class, activeEquipDao);
        registerDao(ActiveJobs.class, activeJobsDao);
        registerDao(ActiveInspections.class, activeInspectionsDao);
        registerDao(ActiveJobEquip.class, activeJobEquipDao);
        registerDao(ActiveMisc.class, activeMiscDao);
        registerDao(ActiveModels.class, activeModelsDao);
        // With this mapping, a session-level load(ActiveParts.class, 42L) is routed to
        // ActivePartsDao and reads the row whose PART_ID is 42.
        registerDao(ActiveParts.class, activePartsDao);
        registerDao(ActivePartsEquip.class, activePartsEquipDao);
        registerDao(ActivePriceLists.class, activePriceListsDao);
        registerDao(ActiveSessions.class, activeSessionsDao);
        registerDao(Models.class, modelsDao);
        registerDao(InventoryHeaders.class, inventoryHeadersDao);
        registerDao(InventoryLines.class, inventoryLinesDao);
        registerDao(StockSerialNos.class, stockSerialNosDao);
        registerDao(StoreDetails.class, storeDetailsDao);
        registerDao(ModelMeters.class, modelMetersDao);
        registerDao(ModelSvcParts.class, modelSvcPartsDao);
        registerDao(ModelSvcTypes.class, modelSvcTypesDao);
        registerDao(ModelAttributeCategories.class, modelAttributeCategoriesDao);
        registerDao(ModelAttributes.class, modelAttributesDao);
        registerDao(StockLevels.class, stockLevelsDao);
        registerDao(StockQuantity.class, stockQuantityDao);
        registerDao(DeletedModels.class, deletedModelsDao);
        registerDao(DeletedPriceLists.class, deletedPriceListsDao);
        registerDao(DeletedJobs.class, deletedJobsDao);
        registerDao(DeletedSessions.class, deletedSessionsDao);
        registerDao(DeletedParts.class, deletedPartsDao);
        registerDao(DeletedMisc.class, deletedMiscDao);
        registerDao(DeletedEquip.class, deletedEquipDao);
        registerDao(DeletedInspections.class, deletedInspectionsDao);
        registerDao(DeletedJobEquip.class, deletedJobEquipDao);
        registerDao(VAT.class, vATDao);
        registerDao(Tax.class, taxDao);
        registerDao(SiteLocationDetails.class, siteLocationDetailsDao);
        registerDao(JobDetails.class, jobDetailsDao);
        registerDao(SessionDetails.class, sessionDetailsDao);
        registerDao(PartDetails.class, partDetailsDao);
        registerDao(SerialNoDetails.class, serialNoDetailsDao);
        registerDao(MiscDetails.class, miscDetailsDao);
        registerDao(JobTypeMiscExcl.class, jobTypeMiscExclDao);
        registerDao(EquipDetails.class, equipDetailsDao);
        registerDao(EquipAttributeDetails.class, equipAttributeDetailsDao);
        registerDao(EquipMeterDetails.class, equipMeterDetailsDao);
        registerDao(EquipSvcPartDetails.class, equipSvcPartDetailsDao);
        registerDao(EquipSvcTypeDetails.class, equipSvcTypeDetailsDao);
        registerDao(JobEquipDetails.class, jobEquipDetailsDao);
        registerDao(PartEquipDetails.class, partEquipDetailsDao);
        registerDao(JobEquipMeterDetails.class, jobEquipMeterDetailsDao);
        registerDao(SessionMeterDetails.class, sessionMeterDetailsDao);
        // ContactDetails entities are routed to ContactDetailsDao here, so a session-level insert
        // of a contact lands in CONTACT_DETAILS.
        registerDao(ContactDetails.class, contactDetailsDao);
        registerDao(JobInspections.class, jobInspectionsDao);
        registerDao(InspectionValues.class, inspectionValuesDao);
        registerDao(InspectionDependencies.class, inspectionDependenciesDao);
        registerDao(PriceLists.class, priceListsDao);
        registerDao(PartsPriceList.class, partsPriceListDao);
        registerDao(ServicePriceList.class, servicePriceListDao);
        registerDao(MiscPriceList.class, miscPriceListDao);
        registerDao(PriceCatPriceList.class, priceCatPriceListDao);
    }
    
    /**
     * Empties every DAO's identity scope. Entities already handed out stay usable but are no longer
     * the cached instances. Requires a session opened with an identity scope other than None.
     */
    public void clear() {
        // Each DAO holds the same scope object as its config, so clearing through the config
        // empties what the DAO sees. For example, with type Session, part 42 loaded twice gives
        // one object. After clear() a third load of 42 reads the row again and builds a new
        // object, while the earlier reference keeps whatever values it had.
        activeEquipDaoConfig.getIdentityScope().clear();
        activeJobsDaoConfig.getIdentityScope().clear();
        activeInspectionsDaoConfig.getIdentityScope().clear();
        activeJobEquipDaoConfig.getIdentityScope().clear();
        activeMiscDaoConfig.getIdentityScope().clear();
        activeModelsDaoConfig.getIdentityScope().clear();
        // Empties the PartID-keyed cache, so the next load of any part goes back to the table.
        activePartsDaoConfig.getIdentityScope().clear();
        activePartsEquipDaoConfig.getIdentityScope().clear();
        activePriceListsDaoConfig.getIdentityScope().clear();
        // This scope has no key to hold anything under, so clearing it has no visible effect on
        // ActiveSessions loads.
        activeSessionsDaoConfig.getIdentityScope().clear();
        modelsDaoConfig.getIdentityScope().clear();
        inventoryHeadersDaoConfig.getIdentityScope().clear();
        inventoryLinesDaoConfig.getIdentityScope().clear();
        stockSerialNosDaoConfig.getIdentityScope().clear();
        storeDetailsDaoConfig.getIdentityScope().clear();
        modelMetersDaoConfig.getIdentityScope().clear();
        modelSvcPartsDaoConfig.getIdentityScope().clear();
        modelSvcTypesDaoConfig.getIdentityScope().clear();
        modelAttributeCategoriesDaoConfig.getIdentityScope().clear();
        modelAttributesDaoConfig.getIdentityScope().clear();
        stockLevelsDaoConfig.getIdentityScope().clear();
        stockQuantityDaoConfig.getIdentityScope().clear();
        deletedModelsDaoConfig.getIdentityScope().clear();
        deletedPriceListsDaoConfig.getIdentityScope().clear();
        deletedJobsDaoConfig.getIdentityScope().clear();
        deletedSessionsDaoConfig.getIdentityScope().clear();
        deletedPartsDaoConfig.getIdentityScope().clear();
        deletedMiscDaoConfig.getIdentityScope().clear();
        deletedEquipDaoConfig.getIdentityScope().clear();
        deletedInspectionsDaoConfig.getIdentityScope().clear();
        deletedJobEquipDaoConfig.getIdentityScope().clear();
        vATDaoConfig.getIdentityScope().clear();
        taxDaoConfig.getIdentityScope().clear();
        siteLocationDetailsDaoConfig.getIdentityScope().clear();
        jobDetailsDaoConfig.getIdentityScope().clear();
        sessionDetailsDaoConfig.getIdentityScope().clear();
        partDetailsDaoConfig.getIdentityScope().clear();
        serialNoDetailsDaoConfig.getIdentityScope().clear();
        miscDetailsDaoConfig.getIdentityScope().clear();
        jobTypeMiscExclDaoConfig.getIdentityScope().clear();
        equipDetailsDaoConfig.getIdentityScope().clear();
        equipAttributeDetailsDaoConfig.getIdentityScope().clear();
        equipMeterDetailsDaoConfig.getIdentityScope().clear();
        equipSvcPartDetailsDaoConfig.getIdentityScope().clear();
        equipSvcTypeDetailsDaoConfig.getIdentityScope().clear();
        jobEquipDetailsDaoConfig.getIdentityScope().clear();
        partEquipDetailsDaoConfig.getIdentityScope().clear();
        jobEquipMeterDetailsDaoConfig.getIdentityScope().clear();
        sessionMeterDetailsDaoConfig.getIdentityScope().clear();
        // Like the ActiveSessions line, this clears a scope that only ever saw null keys.
        contactDetailsDaoConfig.getIdentityScope().clear();
        jobInspectionsDaoConfig.getIdentityScope().clear();
        inspectionValuesDaoConfig.getIdentityScope().clear();
        inspectionDependenciesDaoConfig.getIdentityScope().clear();
        priceListsDaoConfig.getIdentityScope().clear();
        partsPriceListDaoConfig.getIdentityScope().clear();
        servicePriceListDaoConfig.getIdentityScope().clear();
        miscPriceListDaoConfig.getIdentityScope().clear();
        // This is the last of the scopes; a table added to the session needs its own line here, or
        // its cache would survive clear().
        priceCatPriceListDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the instance built in the constructor, the same object on every call; its cache is
     * the one clear() empties.
     */
    public ActiveEquipDao getActiveEquipDao() {
        return activeEquipDao;
    }

    public ActiveJobsDao getActiveJobsDao() {
        return activeJobsDao;
    }

    public ActiveInspectionsDao getActiveInspectionsDao() {
        return activeInspectionsDao;
    }

    public ActiveJobEquipDao getActiveJobEquipDao() {
        return activeJobEquipDao;
    }

    public ActiveMiscDao getActiveMiscDao() {
        return activeMiscDao;
    }

    public ActiveModelsDao getActiveModelsDao() {
        return activeModelsDao;
    }

    /**
     * With type Session, load(42L) on this DAO is answered from the cache when part 42 was loaded
     * before and clear() has not run since.
     */
    public ActivePartsDao getActivePartsDao() {
        return activePartsDao;
    }

    public ActivePartsEquipDao getActivePartsEquipDao() {
        return activePartsEquipDao;
    }

    public ActivePriceListsDao getActivePriceListsDao() {
        return activePriceListsDao;
    }

    /**
     * These entities have no key, so rows are found by query. For example, a query for JobID 7 and
     * SessionID 2 matches at most one row.
     */
    public ActiveSessionsDao getActiveSessionsDao() {
        return activeSessionsDao;
    }

    public ModelsDao getModelsDao() {
        return modelsDao;
    }

    public InventoryHeadersDao getInventoryHeadersDao() {
        return inventoryHeadersDao;
    }

    public InventoryLinesDao getInventoryLinesDao() {
        return inventoryLinesDao;
    }

    public StockSerialNosDao getStockSerialNosDao() {
        return stockSerialNosDao;
    }

    public StoreDetailsDao getStoreDetailsDao() {
        return storeDetailsDao;
    }

    public ModelMetersDao getModelMetersDao() {
        return modelMetersDao;
    }

    public ModelSvcPartsDao getModelSvcPartsDao() {
        return modelSvcPartsDao;
    }

    public ModelSvcTypesDao getModelSvcTypesDao() {
        return modelSvcTypesDao;
    }

    public ModelAttributeCategoriesDao getModelAttributeCategoriesDao() {
        return modelAttributeCategoriesDao;
    }

    public ModelAttributesDao getModelAttributesDao() {
        return modelAttributesDao;
    }

    public StockLevelsDao getStockLevelsDao() {
        return stockLevelsDao;
    }

    public StockQuantityDao getStockQuantityDao() {
        return stockQuantityDao;
    }

    public DeletedModelsDao getDeletedModelsDao() {
        return deletedModelsDao;
    }

    public DeletedPriceListsDao getDeletedPriceListsDao() {
        return deletedPriceListsDao;
    }

    public DeletedJobsDao getDeletedJobsDao() {
        return deletedJobsDao;
    }

    public DeletedSessionsDao getDeletedSessionsDao() {
        return deletedSessionsDao;
    }

    public DeletedPartsDao getDeletedPartsDao() {
        return deletedPartsDao;
    }

    public DeletedMiscDao getDeletedMiscDao() {
        return deletedMiscDao;
    }

    public DeletedEquipDao getDeletedEquipDao() {
        return deletedEquipDao;
    }

    public DeletedInspectionsDao getDeletedInspectionsDao() {
        return deletedInspectionsDao;
    }

    public DeletedJobEquipDao getDeletedJobEquipDao() {
        return deletedJobEquipDao;
    }

    public VATDao getVATDao() {
        return vATDao;
    }

    public TaxDao getTaxDao() {
        return taxDao;
    }

    public SiteLocationDetailsDao getSiteLocationDetailsDao() {
        return siteLocationDetailsDao;
    }

    public JobDetailsDao getJobDetailsDao() {
        return jobDetailsDao;
    }

    public SessionDetailsDao getSessionDetailsDao() {
        return sessionDetailsDao;
    }

    public PartDetailsDao getPartDetailsDao() {
        return partDetailsDao;
    }

    public SerialNoDetailsDao getSerialNoDetailsDao() {
        return serialNoDetailsDao;
    }

    public MiscDetailsDao getMiscDetailsDao() {
        return miscDetailsDao;
    }

    public JobTypeMiscExclDao getJobTypeMiscExclDao() {
        return jobTypeMiscExclDao;
    }

    public EquipDetailsDao getEquipDetailsDao() {
        return equipDetailsDao;
    }

    public EquipAttributeDetailsDao getEquipAttributeDetailsDao() {
        return equipAttributeDetailsDao;
    }

    public EquipMeterDetailsDao getEquipMeterDetailsDao() {
        return equipMeterDetailsDao;
    }

    public EquipSvcPartDetailsDao getEquipSvcPartDetailsDao() {
        return equipSvcPartDetailsDao;
    }

    public EquipSvcTypeDetailsDao getEquipSvcTypeDetailsDao() {
        return equipSvcTypeDetailsDao;
    }

    public JobEquipDetailsDao getJobEquipDetailsDao() {
        return jobEquipDetailsDao;
    }

    public PartEquipDetailsDao getPartEquipDetailsDao() {
        return partEquipDetailsDao;
    }

    public JobEquipMeterDetailsDao getJobEquipMeterDetailsDao() {
        return jobEquipMeterDetailsDao;
    }

    public SessionMeterDetailsDao getSessionMeterDetailsDao() {
        return sessionMeterDetailsDao;
    }

    /**
     * Contact rows can repeat, so a query on one JobID returns every contact row of that job,
     * duplicates included.
     */
    public ContactDetailsDao getContactDetailsDao() {
        return contactDetailsDao;
    }

    public JobInspectionsDao getJobInspectionsDao() {
        return jobInspectionsDao;
    }

    public InspectionValuesDao getInspectionValuesDao() {
        return inspectionValuesDao;
    }

    public InspectionDependenciesDao getInspectionDependenciesDao() {
        return inspectionDependenciesDao;
    }

    public PriceListsDao getPriceListsDao() {
        return priceListsDao;
    }

    public PartsPriceListDao getPartsPriceListDao() {
        return partsPriceListDao;
    }

    public ServicePriceListDao getServicePriceListDao() {
        return servicePriceListDao;
    }

    public MiscPriceListDao getMiscPriceListDao() {
        return miscPriceListDao;
    }

    /**
     * Like every getter here it only returns the field, so nothing is created lazily or checked on
     * the way.
     */
    public PriceCatPriceListDao getPriceCatPriceListDao() {
        return priceCatPriceListDao;
    }
}
