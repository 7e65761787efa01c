/*
 * Loads tables from a JSON sync payload into local greenDAO tables, with one enum constant for
 * each target table. A caller picks a constant and calls marshal with the JSON text, an optional
 * parameter array and an open DaoSession. marshal wraps the text in a DataTable and passes it to
 * the constant's loadData, then logs and returns the database table name of the DAO that getDao
 * gives. Every loadData builds that entity's TableParser, inserts the parsed entities in one
 * transaction and returns the DAO's full row count. STOCK_SERIAL_NOS is the only constant that
 * reads the parameter array.
 */
package uk.co.cytarix.android.utils.data;

import android.util.Log;

import de.greenrobot.dao.AbstractDao;

import uk.co.cytarix.android.synchronization.database.ActiveEquip;
import uk.co.cytarix.android.synchronization.database.ActiveEquipDao;
import uk.co.cytarix.android.synchronization.database.ActiveInspections;
import uk.co.cytarix.android.synchronization.database.ActiveInspectionsDao;
import uk.co.cytarix.android.synchronization.database.ActiveJobEquip;
import uk.co.cytarix.android.synchronization.database.ActiveJobEquipDao;
import uk.co.cytarix.android.synchronization.database.ActiveJobs;
import uk.co.cytarix.android.synchronization.database.ActiveJobsDao;
import uk.co.cytarix.android.synchronization.database.ActiveMisc;
import uk.co.cytarix.android.synchronization.database.ActiveMiscDao;
import uk.co.cytarix.android.synchronization.database.ActiveModels;
import uk.co.cytarix.android.synchronization.database.ActiveModelsDao;
import uk.co.cytarix.android.synchronization.database.ActiveParts;
import uk.co.cytarix.android.synchronization.database.ActivePartsDao;
import uk.co.cytarix.android.synchronization.database.ActivePartsEquip;
import uk.co.cytarix.android.synchronization.database.ActivePartsEquipDao;
import uk.co.cytarix.android.synchronization.database.ActivePriceLists;
import uk.co.cytarix.android.synchronization.database.ActivePriceListsDao;
import uk.co.cytarix.android.synchronization.database.ActiveSessions;
import uk.co.cytarix.android.synchronization.database.ActiveSessionsDao;
import uk.co.cytarix.android.synchronization.database.ContactDetails;
import uk.co.cytarix.android.synchronization.database.ContactDetailsDao;
import uk.co.cytarix.android.synchronization.database.DaoSession;
import uk.co.cytarix.android.synchronization.database.EquipAttributeDetails;
import uk.co.cytarix.android.synchronization.database.EquipAttributeDetailsDao;
import uk.co.cytarix.android.synchronization.database.EquipDetails;
import uk.co.cytarix.android.synchronization.database.EquipDetailsDao;
import uk.co.cytarix.android.synchronization.database.EquipMeterDetails;
import uk.co.cytarix.android.synchronization.database.EquipMeterDetailsDao;
import uk.co.cytarix.android.synchronization.database.EquipSvcPartDetails;
import uk.co.cytarix.android.synchronization.database.EquipSvcPartDetailsDao;
import uk.co.cytarix.android.synchronization.database.EquipSvcTypeDetails;
import uk.co.cytarix.android.synchronization.database.EquipSvcTypeDetailsDao;
import uk.co.cytarix.android.synchronization.database.InspectionDependencies;
import uk.co.cytarix.android.synchronization.database.InspectionDependenciesDao;
import uk.co.cytarix.android.synchronization.database.InspectionValues;
import uk.co.cytarix.android.synchronization.database.InspectionValuesDao;
import uk.co.cytarix.android.synchronization.database.InventoryHeaders;
import uk.co.cytarix.android.synchronization.database.InventoryHeadersDao;
import uk.co.cytarix.android.synchronization.database.InventoryLines;
import uk.co.cytarix.android.synchronization.database.InventoryLinesDao;
import uk.co.cytarix.android.synchronization.database.JobDetails;
import uk.co.cytarix.android.synchronization.database.JobDetailsDao;
import uk.co.cytarix.android.synchronization.database.JobEquipDetails;
import uk.co.cytarix.android.synchronization.database.JobEquipDetailsDao;
import uk.co.cytarix.android.synchronization.database.JobEquipMeterDetails;
import uk.co.cytarix.android.synchronization.database.JobEquipMeterDetailsDao;
import uk.co.cytarix.android.synchronization.database.JobInspections;
import uk.co.cytarix.android.synchronization.database.JobInspectionsDao;
import uk.co.cytarix.android.synchronization.database.MiscDetails;
import uk.co.cytarix.android.synchronization.database.MiscDetailsDao;
import uk.co.cytarix.android.synchronization.database.MiscPriceList;
import uk.co.cytarix.android.synchronization.database.MiscPriceListDao;
import uk.co.cytarix.android.synchronization.database.ModelAttributeCategories;
import uk.co.cytarix.android.synchronization.database.ModelAttributeCategoriesDao;
import uk.co.cytarix.android.synchronization.database.ModelAttributes;
import uk.co.cytarix.android.synchronization.database.ModelAttributesDao;
import uk.co.cytarix.android.synchronization.database.ModelMeters;
import uk.co.cytarix.android.synchronization.database.ModelMetersDao;
import uk.co.cytarix.android.synchronization.database.ModelSvcParts;
import uk.co.cytarix.android.synchronization.database.ModelSvcPartsDao;
import uk.co.cytarix.android.synchronization.database.ModelSvcTypes;
import uk.co.cytarix.android.synchronization.database.ModelSvcTypesDao;
import uk.co.cytarix.android.synchronization.database.Models;
import uk.co.cytarix.android.synchronization.database.ModelsDao;
import uk.co.cytarix.android.synchronization.database.PartDetails;
import uk.co.cytarix.android.synchronization.database.PartDetailsDao;
import uk.co.cytarix.android.synchronization.database.PartEquipDetails;
import uk.co.cytarix.android.synchronization.database.PartEquipDetailsDao;
import uk.co.cytarix.android.synchronization.database.PartsPriceList;
import uk.co.cytarix.android.synchronization.database.PartsPriceListDao;
import uk.co.cytarix.android.synchronization.database.PriceCatPriceList;
import uk.co.cytarix.android.synchronization.database.PriceCatPriceListDao;
import uk.co.cytarix.android.synchronization.database.PriceLists;
import uk.co.cytarix.android.synchronization.database.PriceListsDao;
import uk.co.cytarix.android.synchronization.database.SerialNoDetails;
import uk.co.cytarix.android.synchronization.database.SerialNoDetailsDao;
import uk.co.cytarix.android.synchronization.database.ServicePriceList;
import uk.co.cytarix.android.synchronization.database.ServicePriceListDao;
import uk.co.cytarix.android.synchronization.database.SessionDetails;
import uk.co.cytarix.android.synchronization.database.SessionDetailsDao;
import uk.co.cytarix.android.synchronization.database.SessionMeterDetails;
import uk.co.cytarix.android.synchronization.database.SessionMeterDetailsDao;
import uk.co.cytarix.android.synchronization.database.SiteLocationDetails;
import uk.co.cytarix.android.synchronization.database.SiteLocationDetailsDao;
import uk.co.cytarix.android.synchronization.database.StockLevels;
import uk.co.cytarix.android.synchronization.database.StockLevelsDao;
import uk.co.cytarix.android.synchronization.database.StockQuantity;
import uk.co.cytarix.android.synchronization.database.StockQuantityDao;
import uk.co.cytarix.android.synchronization.database.StockSerialNos;
import uk.co.cytarix.android.synchronization.database.StockSerialNosDao;
import uk.co.cytarix.android.synchronization.database.StoreDetails;
import uk.co.cytarix.android.synchronization.database.StoreDetailsDao;
import uk.co.cytarix.android.synchronization.database.Tax;
import uk.co.cytarix.android.synchronization.database.TaxDao;
import uk.co.cytarix.android.synchronization.database.VAT;
import uk.co.cytarix.android.synchronization.database.VATDao;
import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;

/**
 * Each constant pairs a feed table name with one DAO. The name is not unique: pairs such as
 * ACTIVE_EQUIP and EQUIP, or STOCK_LEVELS and STOCK_QUANTITIES, carry the same string but fill
 * different tables, so a name alone cannot pick a constant.
 */
public enum SyncDataTable implements ColumnNames {
    /**
     * Feed name "Equip" is shared with EQUIP. This constant fills the ActiveEquip table, while
     * EQUIP fills EquipDetails.
     */
    ACTIVE_EQUIP("Equip") {
        // Every constant repeats this pattern: get the DAO from the session, parse the whole
        // DataTable into entities, insert them with insertInTx so the batch is written in one
        // transaction, then return count().
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActiveEquipDao dao = session.getActiveEquipDao();
            ActiveEquip.TableParser parser = new ActiveEquip.TableParser();
            // Rows are inserted, not merged, and nothing here clears the table first, so rows
            // already present stay in place beside the new batch.
            dao.insertInTx(parser.getEntities(dataTable));
            // count() is the table's total row count, not the number just inserted. With 10 rows
            // already present and 5 parsed, the result is 15; it equals the batch size only when
            // the table started empty.
            return dao.count();
        }

        // Must return the same DAO that loadData writes to, because marshal takes its logged and
        // returned table name from here and containsData takes its count from here.
        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActiveEquipDao();
        }
    }, ACTIVE_JOB_EQUIP("JobEquip") {
        // Feed name "JobEquip" is shared with JOB_EQUIP, but this constant writes ActiveJobEquip
        // rows. params is never read here, so a null array is accepted.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActiveJobEquipDao dao = session.getActiveJobEquipDao();
            ActiveJobEquip.TableParser parser = new ActiveJobEquip.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActiveJobEquipDao();
        }
    }, ACTIVE_INSPECTIONS("Inspections") {
        // Feed name "Inspections" is shared with INSPECTIONS, which stores JobInspections; this
        // constant stores ActiveInspections instead.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActiveInspectionsDao dao = session.getActiveInspectionsDao();
            ActiveInspections.TableParser parser = new ActiveInspections.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActiveInspectionsDao();
        }
    }, ACTIVE_JOBS("Jobs") {
        // Feed name "Jobs" is shared with JOBS, which writes JobDetails; this one writes
        // ActiveJobs.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActiveJobsDao dao = session.getActiveJobsDao();
            ActiveJobs.TableParser parser = new ActiveJobs.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActiveJobsDao();
        }
    }, ACTIVE_MAKE_MODELS("MakeModels") {
        // Feed name "MakeModels" is shared with MAKE_MODELS; the entity here is ActiveModels, not
        // Models.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActiveModelsDao dao = session.getActiveModelsDao();
            ActiveModels.TableParser parser = new ActiveModels.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActiveModelsDao();
        }
    }, ACTIVE_MISC("Misc") {
        // Feed name "Misc" is shared with MISC, which targets MiscDetails; this one targets
        // ActiveMisc.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActiveMiscDao dao = session.getActiveMiscDao();
            ActiveMisc.TableParser parser = new ActiveMisc.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActiveMiscDao();
        }
    }, ACTIVE_PARTS("Parts") {
        // Feed name "Parts" is shared with PARTS (PartDetails); rows here go to ActiveParts.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActivePartsDao dao = session.getActivePartsDao();
            ActiveParts.TableParser parser = new ActiveParts.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActivePartsDao();
        }
    }, ACTIVE_PARTS_EQUIP("PartsEquip") {
        // Feed name "PartsEquip" is shared with PARTS_EQUIP (PartEquipDetails); rows here go to
        // ActivePartsEquip.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActivePartsEquipDao dao = session.getActivePartsEquipDao();
            ActivePartsEquip.TableParser parser = new ActivePartsEquip.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActivePartsEquipDao();
        }
    }, ACTIVE_PRICE_LISTS("PriceLists") {
        // Feed name "PriceLists" is shared with PRICE_LISTS; this constant fills ActivePriceLists.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActivePriceListsDao dao = session.getActivePriceListsDao();
            ActivePriceLists.TableParser parser = new ActivePriceLists.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActivePriceListsDao();
        }
    }, ACTIVE_SESSIONS("Sessions") {
        // Feed name "Sessions" is shared with SESSIONS (SessionDetails); this constant fills
        // ActiveSessions.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ActiveSessionsDao dao = session.getActiveSessionsDao();
            ActiveSessions.TableParser parser = new ActiveSessions.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getActiveSessionsDao();
        }
    }, EQUIP("Equip") {
        // This is the counterpart of ACTIVE_EQUIP under the same name "Equip". The chosen
        // constant, not the name, decides that rows land in EquipDetails.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            EquipDetailsDao dao = session.getEquipDetailsDao();
            EquipDetails.TableParser parser = new EquipDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getEquipDetailsDao();
        }
    }, EQUIP_ATTRIBUTES("EquipAttributes") {
        // The feed name "EquipAttributes" differs from the entity EquipAttributeDetails. marshal
        // returns the DAO's table name, so callers see the stored table's name rather than the
        // feed name.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            EquipAttributeDetailsDao dao = session.getEquipAttributeDetailsDao();
            EquipAttributeDetails.TableParser parser = new EquipAttributeDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getEquipAttributeDetailsDao();
        }
    }, EQUIP_METERS("EquipMeters") {
        // EquipMeters feed rows become EquipMeterDetails entities. params is ignored.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            EquipMeterDetailsDao dao = session.getEquipMeterDetailsDao();
            EquipMeterDetails.TableParser parser = new EquipMeterDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getEquipMeterDetailsDao();
        }
    }, EQUIP_SVC_PARTS("EquipSvcParts") {
        // EquipSvcParts feed rows become EquipSvcPartDetails entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            EquipSvcPartDetailsDao dao = session.getEquipSvcPartDetailsDao();
            EquipSvcPartDetails.TableParser parser = new EquipSvcPartDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getEquipSvcPartDetailsDao();
        }
    }, EQUIP_SVC_TYPES("EquipSvcTypes") {
        // EquipSvcTypes feed rows become EquipSvcTypeDetails entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            EquipSvcTypeDetailsDao dao = session.getEquipSvcTypeDetailsDao();
            EquipSvcTypeDetails.TableParser parser = new EquipSvcTypeDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getEquipSvcTypeDetailsDao();
        }
    }, INSPECTIONS("Inspections") {
        // Stores JobInspections under the feed name "Inspections", the same name
        // ACTIVE_INSPECTIONS uses for its own table.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            JobInspectionsDao dao = session.getJobInspectionsDao();
            JobInspections.TableParser parser = new JobInspections.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getJobInspectionsDao();
        }
    }, INSPECTION_DETAILS("InspectionDetails") {
        // The feed name "InspectionDetails" is stored through the InspectionValues DAO; the two
        // names differ.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            InspectionValuesDao dao = session.getInspectionValuesDao();
            InspectionValues.TableParser parser = new InspectionValues.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getInspectionValuesDao();
        }
    }, INSPECTION_DEPENDENCIES("InspectionDependencies") {
        // InspectionDependencies rows are parsed and inserted with no extra parameters.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            InspectionDependenciesDao dao = session.getInspectionDependenciesDao();
            InspectionDependencies.TableParser parser = new InspectionDependencies.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getInspectionDependenciesDao();
        }
    }, JOBS("Jobs") {
        // Writes JobDetails under the feed name "Jobs", shared with ACTIVE_JOBS.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            JobDetailsDao dao = session.getJobDetailsDao();
            JobDetails.TableParser parser = new JobDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getJobDetailsDao();
        }
    }, JOB_CONTACTS("JobContacts") {
        // The feed name "JobContacts" maps to the ContactDetails table.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ContactDetailsDao dao = session.getContactDetailsDao();
            ContactDetails.TableParser parser = new ContactDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getContactDetailsDao();
        }
    }, JOB_EQUIP("JobEquip") {
        // Writes JobEquipDetails under "JobEquip", the same name as ACTIVE_JOB_EQUIP.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            JobEquipDetailsDao dao = session.getJobEquipDetailsDao();
            JobEquipDetails.TableParser parser = new JobEquipDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getJobEquipDetailsDao();
        }
    }, JOB_EQUIP_METERS("JobEquipMeters") {
        // JobEquipMeters feed rows become JobEquipMeterDetails entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            JobEquipMeterDetailsDao dao = session.getJobEquipMeterDetailsDao();
            JobEquipMeterDetails.TableParser parser = new JobEquipMeterDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getJobEquipMeterDetailsDao();
        }
    }, MAKE_MODEL_ATTRIBUTE_CATEGORIES("MakeModelAttributeCategories") {
        // The feed name carries a "MakeModel" prefix, but the entity is ModelAttributeCategories.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ModelAttributeCategoriesDao dao = session.getModelAttributeCategoriesDao();
            ModelAttributeCategories.TableParser parser = new ModelAttributeCategories.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getModelAttributeCategoriesDao();
        }
    }, MAKE_MODEL_ATTRIBUTES("MakeModelAttributes") {
        // MakeModelAttributes rows are stored as ModelAttributes entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ModelAttributesDao dao = session.getModelAttributesDao();
            ModelAttributes.TableParser parser = new ModelAttributes.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getModelAttributesDao();
        }
    }, MAKE_MODEL_METERS("MakeModelMeters") {
        // MakeModelMeters rows are stored as ModelMeters entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ModelMetersDao dao = session.getModelMetersDao();
            ModelMeters.TableParser parser = new ModelMeters.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getModelMetersDao();
        }
    }, MAKE_MODEL_SVC_PARTS("MakeModelSvcParts") {
        // MakeModelSvcParts rows are stored as ModelSvcParts entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ModelSvcPartsDao dao = session.getModelSvcPartsDao();
            ModelSvcParts.TableParser parser = new ModelSvcParts.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getModelSvcPartsDao();
        }
    }, MAKE_MODEL_SVC_TYPES("MakeModelSvcTypes") {
        // MakeModelSvcTypes rows are stored as ModelSvcTypes entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ModelSvcTypesDao dao = session.getModelSvcTypesDao();
            ModelSvcTypes.TableParser parser = new ModelSvcTypes.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getModelSvcTypesDao();
        }
    }, MAKE_MODELS("MakeModels") {
        // Writes Models under "MakeModels", a name ACTIVE_MAKE_MODELS also uses.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ModelsDao dao = session.getModelsDao();
            Models.TableParser parser = new Models.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getModelsDao();
        }
    }, MISC("Misc") {
        // Writes MiscDetails under "Misc", a name ACTIVE_MISC also uses.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            MiscDetailsDao dao = session.getMiscDetailsDao();
            MiscDetails.TableParser parser = new MiscDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getMiscDetailsDao();
        }
    }, PARTS("Parts") {
        // Writes PartDetails under "Parts", a name ACTIVE_PARTS also uses.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            PartDetailsDao dao = session.getPartDetailsDao();
            PartDetails.TableParser parser = new PartDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getPartDetailsDao();
        }
    }, PARTS_EQUIP("PartsEquip") {
        // Writes PartEquipDetails under "PartsEquip", a name ACTIVE_PARTS_EQUIP also uses.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            PartEquipDetailsDao dao = session.getPartEquipDetailsDao();
            PartEquipDetails.TableParser parser = new PartEquipDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getPartEquipDetailsDao();
        }
    }, PRICE_LISTS("PriceLists") {
        // Writes PriceLists under the feed name "PriceLists", which ACTIVE_PRICE_LISTS also uses
        // for its own table.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            PriceListsDao dao = session.getPriceListsDao();
            PriceLists.TableParser parser = new PriceLists.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getPriceListsDao();
        }
    }, PRICE_LIST_PARTS("PriceListParts") {
        // The feed name "PriceListParts" maps to the PartsPriceList entity; the word order is
        // reversed between feed and entity.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            PartsPriceListDao dao = session.getPartsPriceListDao();
            PartsPriceList.TableParser parser = new PartsPriceList.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getPartsPriceListDao();
        }
    }, PRICE_LIST_PRICE_CAT("PriceListPriceCat") {
        // The feed name "PriceListPriceCat" maps to the PriceCatPriceList entity.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            PriceCatPriceListDao dao = session.getPriceCatPriceListDao();
            PriceCatPriceList.TableParser parser = new PriceCatPriceList.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getPriceCatPriceListDao();
        }
    }, PRICE_LIST_SERVICE("PriceListService") {
        // The feed name "PriceListService" maps to the ServicePriceList entity.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            ServicePriceListDao dao = session.getServicePriceListDao();
            ServicePriceList.TableParser parser = new ServicePriceList.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getServicePriceListDao();
        }
    }, PRICE_LIST_MISC("PriceListMisc") {
        // The feed name "PriceListMisc" maps to the MiscPriceList entity.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            MiscPriceListDao dao = session.getMiscPriceListDao();
            MiscPriceList.TableParser parser = new MiscPriceList.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getMiscPriceListDao();
        }
    }, SERIAL_NOS("SerialNos") {
        // Feed name "SerialNos" is shared with STOCK_SERIAL_NOS. This constant writes
        // SerialNoDetails with a no-argument parser, while that one writes StockSerialNos.
        @Override
        long loadData(DaoSession session, DataTable dataTable, Object[] params) {
            SerialNoDetailsDao dao = session.getSerialNoDetailsDao();
            SerialNoDetails.TableParser parser = new SerialNoDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getSerialNoDetailsDao();
        }
    }, SESSIONS("Sessions") {
        // Writes SessionDetails under "Sessions", a name ACTIVE_SESSIONS also uses.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            SessionDetailsDao dao = session.getSessionDetailsDao();
            SessionDetails.TableParser parser = new SessionDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getSessionDetailsDao();
        }
    }, SESSION_METERS("SessionMeters") {
        // SessionMeters feed rows become SessionMeterDetails entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            SessionMeterDetailsDao dao = session.getSessionMeterDetailsDao();
            SessionMeterDetails.TableParser parser = new SessionMeterDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getSessionMeterDetailsDao();
        }
    }, SITE_LOCATIONS("SiteLocations") {
        // SiteLocations feed rows become SiteLocationDetails entities.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            SiteLocationDetailsDao dao = session.getSiteLocationDetailsDao();
            SiteLocationDetails.TableParser parser = new SiteLocationDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getSiteLocationDetailsDao();
        }
    }, STOCK_LEVELS("StockLevels") {
        // Feed name "StockLevels" is shared with STOCK_QUANTITIES; this constant writes the
        // StockLevels table and that one writes StockQuantity.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            StockLevelsDao dao = session.getStockLevelsDao();
            StockLevels.TableParser parser = new StockLevels.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getStockLevelsDao();
        }
    }, STOCK_HEADERS("StockHeaders") {
        // The feed name "StockHeaders" is stored through the InventoryHeaders DAO.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            InventoryHeadersDao dao = session.getInventoryHeadersDao();
            InventoryHeaders.TableParser parser = new InventoryHeaders.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getInventoryHeadersDao();
        }
    }, STOCK_LINES("StockLines") {
        // The feed name "StockLines" is stored through the InventoryLines DAO.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            InventoryLinesDao dao = session.getInventoryLinesDao();
            InventoryLines.TableParser parser = new InventoryLines.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getInventoryLinesDao();
        }
    }, STOCK_QUANTITIES("StockLevels") {
        // Uses the same feed name "StockLevels" as STOCK_LEVELS, but parses into StockQuantity
        // entities in a separate table.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            StockQuantityDao dao = session.getStockQuantityDao();
            StockQuantity.TableParser parser = new StockQuantity.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getStockQuantityDao();
        }
    }, STOCK_SERIAL_ITEMS("StockSerialNos") {
        // Feed name "StockSerialNos". This constant writes to the same StockSerialNos DAO as
        // STOCK_SERIAL_NOS but never reads params.
        @Override
        long loadData(DaoSession session, DataTable dataTable, Object[] params) {
            StockSerialNosDao dao = session.getStockSerialNosDao();
            // All three constructor arguments stay null on every call, so this parser is always
            // built with no header, state or store. STOCK_SERIAL_NOS can fill them from params
            // instead.
            Integer stockHeaderId = null;
            Integer stockState = null;
            Integer storeId = null;
            StockSerialNos.TableParser parser = new StockSerialNos.TableParser(stockHeaderId, stockState, storeId);
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        // Same DAO as STOCK_SERIAL_NOS, so containsData on either constant reports on one shared
        // table.
        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getStockSerialNosDao();
        }
    }, STOCK_SERIAL_NOS("SerialNos") {
        // The only constant that reads params. It also shares the feed name "SerialNos" with
        // SERIAL_NOS while writing to a different table.
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            StockSerialNosDao dao = session.getStockSerialNosDao();
            // These nulls are what reach the parser whenever params[0] is not a
            // StockLinesTableBean.
            Integer stockHeaderId = null;
            Integer stockState = null;
            Integer storeId = null;
            // params must be non-null with at least one element, because params[0] is read without
            // a guard. A null array throws NullPointerException and an empty one throws
            // ArrayIndexOutOfBoundsException. A null params[0] fails instanceof and keeps the null
            // defaults.
            if (params[0] instanceof StockLinesTableBean) {
                stockHeaderId = ((StockLinesTableBean) params[0]).getStockHeaderID();
                // getStockState() must return non-null here, or the getId() call throws
                // NullPointerException.
                stockState = ((StockLinesTableBean) params[0]).getStockState().getId();
                // Reached only when params[0] is a StockLinesTableBean. The array then needs a
                // second element that is a StoresTableBean: a one-element array throws an index
                // exception, another type throws ClassCastException, and null throws
                // NullPointerException.
                storeId = ((StoresTableBean) params[1]).getStoreId();
            }
            // The three values reach the constructor as one set: either all taken from the two
            // beans or all null. No mix of the two is possible.
            StockSerialNos.TableParser parser = new StockSerialNos.TableParser(stockHeaderId, stockState, storeId);
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getStockSerialNosDao();
        }
    }, STORES("Stores") {
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            // Stores feed rows become StoreDetails entities.
            StoreDetailsDao dao = session.getStoreDetailsDao();
            StoreDetails.TableParser parser = new StoreDetails.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getStoreDetailsDao();
        }
    }, TAX_CODES("TaxCodes") {
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            // The feed name "TaxCodes" maps to the Tax entity and DAO.
            TaxDao dao = session.getTaxDao();
            Tax.TableParser parser = new Tax.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getTaxDao();
        }
    }, VAT_CODES("VATCodes") {
        @Override
        long loadData(DaoSession session, DataTable dataTable,
                      Object[] params) {
            // The feed name "VATCodes" maps to the VAT entity and DAO.
            VATDao dao = session.getVATDao();
            VAT.TableParser parser = new VAT.TableParser();
            dao.insertInTx(parser.getEntities(dataTable));
            return dao.count();
        }

        public AbstractDao<?, ?> getDao(DaoSession session) {
            return session.getVATDao();
        }
    },;

    /**
     * Log tag, the enum's simple name "SyncDataTable". Only marshal uses it.
     */
    private static final String TAG = SyncDataTable.class
            .getSimpleName();
    /**
     * Holds the feed table name given to each constant, for example "Equip". This differs from
     * Enum.name(), which would return "ACTIVE_EQUIP". The field is public and not final, and its
     * values repeat across constants.
     */
    public String name;

    private SyncDataTable(String tableName) {
        this.name = tableName;
    }

    /**
     * Returns the database table name from getDao, not the feed name; EQUIP, for example, yields
     * EquipDetailsDao's table name rather than "Equip". A null jsonData returns null at once, with
     * no parsing, insert or DAO lookup. Exceptions from parsing or inserting are not caught here
     * and reach the caller.
     */
    public String marshal(String jsonData, Object[] params, DaoSession session) {
        if (jsonData == null) {
            return jsonData;
        }
        // Only null is screened out above, so an empty or malformed string goes straight to the
        // DataTable constructor.
        DataTable dt = new DataTable(jsonData);
        // rows is the target table's total size after the insert, so the log line below reports
        // table size, not batch size.
        long rows = loadData(session, dt, params);
        // getDao is called again instead of reusing the DAO from loadData. Both must name the same
        // DAO for this name to describe the table that was written.
        String tableName = getDao(session).getTablename();
        Log.d(TAG, "Loaded " + rows + " into " + tableName);
        return tableName;
    }

    /**
     * True when the constant's table holds at least one row. The whole table is counted, so rows
     * from earlier loads, or from another constant sharing the DAO such as STOCK_SERIAL_ITEMS and
     * STOCK_SERIAL_NOS, also make it true.
     */
    public boolean containsData(DaoSession session) {
        return getDao(session).count() > 0;
    }

    /**
     * Each constant must insert dataTable's parsed rows into its own table and return that table's
     * total row count afterwards. It is package-private, so callers outside the package go through
     * marshal. params may be null for every constant except STOCK_SERIAL_NOS.
     */
    abstract long loadData(DaoSession session, DataTable dataTable,
                           Object[] params);

    /**
     * Returns the DAO that loadData writes to. It is public, so callers can query the table
     * directly without loading anything.
     */
    public abstract AbstractDao<?, ?> getDao(DaoSession session);

    /**
     * Case-sensitive exact match: "Timestamp" gives true, while "timestamp" and "TimeStamp" give
     * false. A null columnName gives false, because equals is called on the literal.
     */
    public static boolean isTimestampColumn(String columnName) {
        return "Timestamp".equals(columnName);
    }
}
