/*
 * Lists every table of the local SQLite schema as a constant that pairs the table name used in SQL
 * with the id of a string resource holding that table's CREATE statement. createSchema walks the
 * constants in declaration order and has each one run its own statement through create, which
 * looks the SQL up in the application's resources at call time. DBManager.refreshDB walks the same
 * constants to drop each table by name inside one transaction. Adding a constant here therefore
 * both creates that table in createSchema and drops it on refresh.
 */
package uk.co.cytarix.android.activities.general;

import android.database.sqlite.SQLiteDatabase;

import uk.co.cytarix.android.R;

public enum DBTable {

	/**
	 * Each constant passes its SQL table name first and its CREATE statement's resource id second,
	 * and the pairing comes only from that argument order. Declaration order is also the order in
	 * which createSchema creates the tables and refreshDB drops them.
	 */
	ACTIVITY("Activity", R.string.createActivity_150), ACTIVITY_TRANSACTIONS("ActivityTransactions", R.string.createActivityTransactions_150), ACTIVITY_TYPES("ActivityTypes", R.string.createActivityTypes_100), ATTRIBUTE_CAT("AttributeCat", R.string.createAttributeCat_100), ATTRIBUTE_LIST(
			"AttributeList", R.string.createAttributeList_100), ATTRIBUTES("Attributes", R.string.createAttributes_100), CUSTOMER_REPORT_LOGOS("CustomerReportLogos", R.string.createCustomerReportLogos_100), EMPLOYEE(
			"Employee", R.string.createEmployee_100), EQUIP("Equip", R.string.createEquip_169), EQUIP_ATTRIBUTES("EquipAttributes", R.string.createEquipAttributes_100), EQUIP_ATTRIBUTES_INFO("EquipAttributesInfo",
			R.string.createEquipAttributesInfo_109), EQUIP_CAT("EquipCat", R.string.createEquipCat_100), EQUIP_ITEM_LOOKUP("EquipItemLookup", R.string.createJobEquipItemLookup_100), EQUIP_LOOKUP("EquipLookup",
			R.string.createEquipLookup_107), EQUIP_METERS("EquipMeters", R.string.createEquipMeters_100), EQUIP_SUB_TYPE("EquipSubType", R.string.createEquipSubType_100), EQUIP_TYPE("EquipType",
			R.string.createEquipType_100), EQUIP_USER_REF1("EquipUserRef1", R.string.createEquipUserRef1_100), ERROR_LOG("ErrorLog", R.string.createErrorLog59),

	EQUIP_STATUS_JOB_TYPES("EquipStatusJobTypes", R.string.createEquipStatusJobTypes_100), EQUIP_SVC_PARTS("EquipSvcParts", R.string.createEquipSvcParts_100), EQUIP_SVC_TYPES("EquipSvcTypes",
			R.string.createEquipSvcTypes_100), EQUIPMENT_TRANSACTIONS("EquipmentTransactions", R.string.createEquipmentTransactions_169), FURTHER_MISC("FurtherMisc", R.string.createFurtherMisc_100), FURTHER_PARTS(
			"FurtherParts", R.string.createFurtherParts_100), INBOX_MESSAGE("InboxMessage", R.string.createInboxMessage_100), INSPECTIONS("Inspections", R.string.createInspections_100), INSPECTION_DETAILS(
			"InspectionDetails", R.string.createInspectionDetails_100), INSPECTION_DEPENDENCIES("InspectionDependencies", R.string.createInspectionDependencies_100), INSPECT_CODE("InspectCode",
			R.string.createInspectCode_100), INSPECT_LIST_CODE("InspectListCode", R.string.createInspectListCode_100), INSPECT_ATTRIBUTE("InspectAttribute", R.string.createInspectAttribute_100), INSPECT_ATTRIBUTE_TYPE(
			"InspectAttributeType", R.string.createInspectAttributeType_100), INSPECT_ATTRIBUTE_CAT("InspectAttributeCat", R.string.createInspectAttributeCat_100), INSPECT_REASON_NOT_DONE(
			"InspectReasonNotDone", R.string.createInspectReasonNotDone_100), INSPECT_TEMPLATE("InspectTemplate", R.string.createInspectTemplate_160), INSPECT_TEMPLATE_CAT("InspectTemplateCat",
			R.string.createInspectTemplateCat_100), INSPECT_TEMPLATE_LINES("InspectTemplateLines", R.string.createInspectTemplateLines_100),

	JOB_ACTIONS("JobActions", R.string.createJobActions_100), JOB_CAUSES("JobCauses", R.string.createJobCauses_100), JOB_CONTACTS("JobContacts", R.string.createJobContacts_100), JOB_DOCUMENTS("JobDocuments",
			R.string.createJobDocuments_106), JOBS("Jobs", R.string.createJobs_161), JOB_EQUIP("JobEquip", R.string.createJobEquip_132), JOB_EQUIP_METERS("JobEquipMeters", R.string.createJobEquipMeters_100), JOB_EQUIP_PARTS(
			"JobEquipParts", R.string.createJobEquipParts_138), JOB_FAULTS("JobFaults", R.string.createJobFaults_100), JOB_INFO("JobInfo", R.string.createJobInfo_144), JOB_PART_LOOKUP("JobPartLookup",
			R.string.createJobPartLookup_133), JOB_PARTS("JobParts", R.string.createJobParts_142), JOB_TRANSACTIONS("JobTransactions", R.string.createJobTransactions_162), JOB_TYPES("JobTypes", R.string.createJobTypes_100), JOB_TYPE_MISC_EXCL(
			"JobTypeMiscExcl", R.string.createJobTypeMiscExcl_168),

	LABOUR_RATES("LabourRates", R.string.createLabourRates_100), MAINT_CONTRACT_TYPE_JOB_TYPES("MaintContractTypeJobTypes", R.string.createMaintContractTypeJobTypes_100),

	MAKE_MODEL("MakeModel", R.string.createMakeModel_109), MAKE_MODEL_ATTRIBUTES("MakeModelAttributes", R.string.createMakeModelAttributes_100), MAKE_MODEL_ATTRIBUTE_CATEGORIES(
			"MakeModelAttributeCategories", R.string.createMakeModelAttributeCategories_100), MAKE_MODEL_LOOKUP("MakeModelLookup", R.string.createMakeModelLookup_103), MAKE_MODEL_METERS("MakeModelMeters",
			R.string.createMakeModelMeters_100), MAKE_MODEL_SVC_PARTS("MakeModelSvcParts", R.string.createMakeModelSvcParts_100), MAKE_MODEL_SVC_TYPES("MakeModelSvcTypes", R.string.createMakeModelSvcTypes_100),

	OUTBOX_MESSAGE_ATTACHMENTS("OutboxMessageAttachments", R.string.createOutboxMessageAttachments_105), OUTBOX_MESSAGE_ATTACHMENT_FILES("OutboxMessageAttachmentFiles",
			R.string.createOutboxMessageAttachmentFiles_100),

	/**
	 * These two constants are named for the inbox but create and drop the MessageRecAttachments
	 * and MessageRecAttachmentsFiles tables, because only the string argument reaches the SQL.
	 */
	INBOX_MESSAGE_ATTACHMENTS("MessageRecAttachments", R.string.createMessageRecAttachments_100), INBOX_MESSAGE_ATTACHMENT_FILES("MessageRecAttachmentsFiles", R.string.createMessageRecAttachmentsFiles_100), MESSAGE_REC_GROUP(
			"MessageRecGroup", R.string.createMessageRecGroup_100),

	METER_TYPES("MeterTypes", R.string.createMeterTypes_100), MISC("Misc", R.string.createMisc_100), MISC_TYPES("MiscTypes", R.string.createMiscTypes_106), OUTBOX_MESSAGE("OutboxMessage", R.string.createOutboxMessage_100), PHRASE_BOOK(
			"PhraseBook", R.string.createPhrasebook_100), PHRASE_BOOK_USAGE("PhraseBookUsage", R.string.createPhrasebookUsage_100),

	PICK_LIST_ITEM("PickListItem", R.string.createPickListItems_139), POSITION("Position", R.string.createPosition_100), PRICE_LIST("PriceList", R.string.createPriceList_100), PRICE_LIST_MISC("PriceListMisc",
			R.string.createPriceListMisc_100), PRICE_LIST_PARTS("PriceListParts", R.string.createPriceListParts_100), PRICE_LIST_PRICE_CAT("PriceListPriceCat", R.string.createPriceListPriceCat_100), PRICE_LIST_SERVICE(
			"PriceListService", R.string.createPriceListService_100),

	PUBLIC_HOLIDAYS("PublicHolidays", R.string.createPublicHolidays_100), S_X_SERIAL_NOS("SXSerialNos", R.string.createSxSerialNos_133), SERIAL_NOS("SerialNos", R.string.createSerialNos_145),

	SESSION_ATTACHMENTS("SessionAttachments", R.string.createSessionAttachments_106), SESSION_INFO("SessionInfo", R.string.createSessioInfo_100), SESSION_METERS("SessionMeters", R.string.createSessionMeters_100), SESSION_PARTS(
			"SessionParts", R.string.createSessionParts_138), SESSIONS("Sessions", R.string.createSessions_100),

	SETTINGS("Settings", R.string.createSettings_100), SITE_LOCATIONS("SiteLocations", R.string.createSiteLocations_102), SITE_LOCATION_LOOKUP("SiteLocationLookup", R.string.createSiteLocationLookup_102), STOCK_HEADERS(
			"StockHeaders", R.string.createStockHeaders_168), STOCK_LINES("StockLines", R.string.createStockLines_100), STOCK_SERIAL_ITEMS("StockSerialItems", R.string.createStockSerialItems_144), STORES("Stores",
			R.string.createStores_147), SVC_TYPES("SvcTypes", R.string.createSvcTypes_100), TAX_CODES("TaxCodes", R.string.createTaxCodes_100), TRANSACTIONS("Transactions", R.string.createTransactions_100), VAT_CODES("VATCodes",
			R.string.createVATCodes_100), STOCK_UNITS("StockUnits", R.string.createStockUnits),JOB_TYPE_PART_EXCL("JobTypePartExcl", R.string.createJobTypePartsExcl_168);

	/**
	 * Holds the resource id of the CREATE statement. The MIN_VALUE initializer is always replaced,
	 * since every constant passes an id to the constructor.
	 */
	private int sqlId = Integer.MIN_VALUE;
	/**
	 * Holds the name that getTableName hands to SQL. The field is public and not final, so any
	 * write to it changes the name that every later caller sees for the rest of the process.
	 */
	public String tableName;

	private DBTable(String text, int sqlId) {
		this.tableName = text;
		this.sqlId = sqlId;
	}

	/**
	 * DBManager.refreshDB builds its DROP TABLE IF EXISTS statements from this value, so it must
	 * match the name the CREATE statement uses, or the drop quietly does nothing for that table.
	 */
	public String getTableName() {
		return this.tableName;
	}

	/**
	 * Runs the stored statement as one SQL command on the given database. SQLiteDatabase.execSQL
	 * throws SQLException when the statement fails, and that exception reaches the caller
	 * unchanged.
	 */
	public void create(SQLiteDatabase db) {
		db.execSQL(getCreateSql());
	}
	
	/**
	 * Reads the SQL from the application's string resources on every call, with no caching, so
	 * ApplicationContext.getContext() must already return a usable context whenever create runs.
	 */
	private String getCreateSql() {
		return ApplicationContext.getContext().getString(sqlId);
	}

	/**
	 * Creates the schema in the target database.
	 * @param db
	 */
	public static void createSchema(SQLiteDatabase db) {
		// The loop stops at the first constant whose statement throws. Tables created before it
		// stay in place unless the caller wrapped this call in a transaction that then rolls back.
		for (DBTable table : DBTable.values()) {
			table.create(db);
		}
	}
}
