/*
 * Holds the SQL text for one synchronisation pass, with one enum constant per statement and the
 * text as its value. Each statement copies rows from upper-case tables of incoming data
 * (INVENTORY_HEADERS, JOB_DETAILS and others) into the app's own mixed-case tables. Lookup tables
 * such as MakeModelLookup, EquipLookup, EquipItemLookup and JobPartLookup turn incoming IDs into
 * the local LookupID values. Most groups follow one of three patterns: a Drop/Delete statement
 * clears child rows before its matching Insert, an Update SELECT reads rows that already have a
 * lookup entry, and an Insert copies only rows without one. Callers get the text through
 * createSQL, which can pass arguments through String.format.
 */
package uk.co.cytarix.android.synchronization;

public enum SyncSQL {
	/**
	 * Upserts every incoming stock header, relying on SQLite's INSERT OR REPLACE to overwrite a
	 * row with the same key. abs() turns flag columns into non-negative values, so -1 becomes 1
	 * and 0 stays 0. VAN_STOCK goes into IsLocal, and RecordState is always written as 0.
	 * MakeModelID comes through a LEFT OUTER JOIN on MakeModelLookup, so a header whose
	 * MAKE_MODEL_ID has no lookup row is still stored, with a NULL MakeModelID.
	 */
	SyncInsertStockHeaders("INSERT OR REPLACE INTO StockHeaders (StockHeaderID, " +
			"PartNo, Description, StockUnitID, StockPriceCatID, SXItem, SerialNoItem, " +
			"ManufacturerID, ProductTaxCodeID, IsLocal, MakeModelID, Make, Model, " +
			"RecordState, Obsolete, SupercededByID, StockTypeID) SELECT STOCK_HEADER_ID, " +
			"PART_NO, DESCRIPTION, STOCK_UNIT_ID, STOCK_PRICE_CAT_ID, abs(SXITEM), " +
			"abs(SERIAL_NO_ITEM), MANUFACTURER_ID, PRODUCT_TAX_CODE_ID, abs(VAN_STOCK), " +
			"LookupID, MAKE, MODEL, 0, abs(OBSOLETE), SUPERCEDED_BY_ID, STOCK_TYPE_ID FROM " +
			"INVENTORY_HEADERS H LEFT OUTER JOIN MakeModelLookup L ON L.MakeModelID = " +
			"H.MAKE_MODEL_ID"),
	
	/**
	 * Upserts stock lines column for column from INVENTORY_LINES, with no lookup translation;
	 * StockHeaderID is stored as it arrives.
	 */
	SyncInsertStockLines("INSERT OR REPLACE INTO StockLines (StockHeaderID, " +
			"StockState, Price, UnitCost, UnitSUpplierRRP, UnitSUpplierPrice, " +
			"LeadTime, Qty, SupplierName, Location)" +
			"SELECT STOCK_HEADER_ID, STOCK_STATE, PRICE, UNIT_COST, UNIT_SUPPLIER_RRP, " +
			"UNIT_SUPPLIER_PRICE, LEAD_TIME, QTY, SUPPLIER_NAME, LOCATION FROM " +
			"INVENTORY_LINES"),
	
	/**
	 * Upserts serial-numbered stock items straight from STOCK_SERIAL_NOS, keeping the incoming
	 * header ID and store ID.
	 */
	SyncInsertStockSerialNumbers("INSERT OR REPLACE INTO StockSerialItems " +
			"(StockHeaderID, StockState, SerialNo, StoreID)" +
			"SELECT STOCK_HEADER_ID, STOCK_STATE, SERIAL_NO, STORE_ID FROM STOCK_SERIAL_NOS"),
	
	/**
	 * Deletes the local service types of every model in the incoming MODELS batch, matched through
	 * MakeModelLookup.LookupID. It must run before InsertModelSvcTypes so that the plain INSERT
	 * rebuilds each model's set instead of adding to the old rows.
	 */
	DropMakeModelSvcTypes("DELETE FROM MakeModelSvcTypes WHERE EXISTS " +
			"(SELECT 1 FROM MODELS m JOIN MakeModelLookup l ON l.MakeModelID = " + 
			"m.MAKE_MODEL_ID WHERE MakeModelSvcTypes.MakeModelID = l.LookupID )"),
	
	/**
	 * Rebuilds model service types after DropMakeModelSvcTypes, translating MAKE_MODEL_ID to
	 * LookupID. The inner JOIN skips rows for models that have no lookup entry.
	 */
	InsertModelSvcTypes("INSERT INTO MakeModelSvcTypes (MakeModelID, SvcTypeID, " +
			"PricePerService, InspectTemplateID) SELECT L.LookupID, SVC_TYPE_ID, " +
			"PRICE_PER_SERVICE, INSPECT_TEMPLATE_ID FROM MODEL_SVC_TYPES M " +
			"JOIN MakeModelLookup L ON L.makeModelID = M.MAKE_MODEL_ID"),
			
	/**
	 * Clears the attribute categories of each model in MODELS, the same way as
	 * DropMakeModelSvcTypes; it runs before InsertModelCategories.
	 */
	DropMakeModelCategories("DELETE FROM MakeModelAttributeCategories" +
			" WHERE EXISTS (SELECT 1 FROM MODELS m JOIN MakeModelLookup l ON" +
			" l.MakeModelID = m.MAKE_MODEL_ID WHERE " +
			"MakeModelAttributeCategories.MakeModelID = l.LookupID )"),
	
	/**
	 * Reinserts attribute categories under the local LookupID; incoming rows for unmapped models
	 * are dropped by the inner join.
	 */
	InsertModelCategories("INSERT INTO MakeModelAttributeCategories (MakeModelID, " +
			"AttribCatID) SELECT L.LookupID, ATTRIB_CAT_ID " +
			"FROM MODEL_ATTRIBUTE_CATEGORIES M JOIN MakeModelLookup L ON " +
			"L.makeModelID = M.MAKE_MODEL_ID"),
			
	/**
	 * Clears the attributes of each model in the MODELS batch so that InsertModelAttributes can
	 * rewrite them.
	 */
	DropMakeModelAttributes("DELETE FROM MakeModelAttributes" +
			" WHERE EXISTS (SELECT 1 FROM MODELS m JOIN MakeModelLookup l ON" +
			" l.MakeModelID = m.MAKE_MODEL_ID WHERE MakeModelAttributes.MakeModelID = " +
			"l.LookupID )"),
			
	/**
	 * Copies model attribute values and text under the local model LookupID; only models present
	 * in MakeModelLookup are carried over.
	 */
	InsertModelAttributes("INSERT INTO MakeModelAttributes (MakeModelID, AttributeID, " +
			"Value, Text) SELECT L.LookupID, ATTRIBUTE_ID, Value, Text FROM MODEL_ATTRIBUTES M " +
			"JOIN MakeModelLookup L ON L.makeModelID = M.MAKE_MODEL_ID"),
			
	
	/**
	 * Removes the service parts of each model in the MODELS batch before InsertModelSvcParts runs.
	 */
	DropMakeModelSvcParts("DELETE FROM MakeModelSvcParts" +
			" WHERE EXISTS (SELECT 1 FROM MODELS m JOIN MakeModelLookup l ON" +
			" l.MakeModelID = m.MAKE_MODEL_ID WHERE MakeModelSvcParts.MakeModelID = " +
			"l.LookupID )"),
		
	/**
	 * Reinserts the parts and quantities each model needs per service type, keyed by the local
	 * LookupID. StockHeaderID is copied unchanged.
	 */
	InsertModelSvcParts("INSERT INTO MakeModelSvcParts (MakeModelID, SvcTypeID, " +
			"StockHeaderID, Qty) SELECT L.LookupID, SVC_TYPE_ID, STOCK_HEADER_ID, QTY " +
			"FROM MODEL_SVC_PARTS M JOIN MakeModelLookup L ON " +
			"L.makeModelID = M.MAKE_MODEL_ID"),
			
	/**
	 * Clears the meter definitions of each model in the MODELS batch before InsertModelMeters.
	 */
	DropMakeModelMeters("DELETE FROM MakeModelMeters" +
			" WHERE EXISTS (SELECT 1 FROM MODELS m JOIN MakeModelLookup l ON" +
			" l.MakeModelID = m.MAKE_MODEL_ID WHERE MakeModelMeters.MakeModelID = " +
			"l.LookupID )"),
	
	/**
	 * Reinserts model meter definitions under the local LookupID, dropping rows for models that
	 * have no lookup entry.
	 */
	InsertModelMeters("INSERT INTO MakeModelMeters (MakeModelID, MeterID, " +
			"MeterName, MeterTypeID) SELECT L.LookupID, METER_ID, METER_NAME, METER_TYPE_ID " +
			"FROM MODEL_METERS M JOIN MakeModelLookup L ON " +
			"L.makeModelID = M.MAKE_MODEL_ID"),
			
	/**
	 * Stages only models that MakeModelLookup does not know yet in RemoteModels. The incoming
	 * MAKE_MODEL_ID is kept as it arrives rather than a LookupID, because no lookup row exists for
	 * it at this point.
	 */
	InsertMakeModels("INSERT INTO RemoteModels ( MakeModelID, Make, Model, " +
			"EquipCatID, EquipTypeID, EquipSubTypeID, EquipCat, EquipType, EquipSubType, " +
			"ManualPath, Timestamp)SELECT M.MAKE_MODEL_ID, MAKE, MODEL, EQUIP_CAT_ID," +
			"EQUIP_TYPE_ID, EQUIP_SUB_TYPE_ID, EQUIP_CAT, EQUIP_TYPE, EQUIP_SUB_TYPE, " +
			"MANUAL_PATH, TIMESTAMP FROM MODELS M WHERE NOT EXISTS (SELECT 1 FROM " +
			"MakeModelLookup ML WHERE ML.MakeModelID = M.MAKE_MODEL_ID )"),
			
			
	/**
	 * Reads back each incoming model that already has a lookup row. Its LookupID is aliased to
	 * MakeModelID, and every other column is aliased to its local column name, so each result
	 * column carries the name of the local MakeModel column it updates. This is the counterpart of
	 * InsertMakeModels, and together the two cover every MODELS row that has a non-null
	 * MAKE_MODEL_ID.
	 */
	SyncUpdateMakeModels("SELECT ML.LookupID MakeModelID, MAKE, MODEL, " +
			"EQUIP_CAT_ID EquipCatID, EQUIP_TYPE_ID EquipTypeID, EQUIP_SUB_TYPE_ID " +
			"EquipSubTypeID, EQUIP_CAT EquipCat, " +
			"EQUIP_TYPE EquipType, EQUIP_SUB_TYPE EquipSubType , MANUAL_PATH ManualPath, " +
			"TIMESTAMP Timestamp FROM MODELS M JOIN MakeModelLookup ML " +
			"ON ML.MakeModelID = M.MAKE_MODEL_ID"),
	

	/**
	 * Upserts stores from STORE_DETAILS; abs(VAN) keeps the flag non-negative, so -1 is stored as
	 * 1.
	 */
	SyncReplaceStores("INSERT OR REPLACE INTO Stores" +
			" (StoreID, Store, SiteID, Longitude, Latitude, Phone, Van) " +
			"SELECT STORE_ID, STORE, SITE_ID, LONGITUDE, " +
			"LATITUDE, PHONE, abs(VAN) FROM STORE_DETAILS"),

	/**
	 * Records as deleted each local model whose ID is neither the LookupID of an ACTIVE_MODELS
	 * entry nor a lookup row with a NULL MakeModelID. For example, LookupID 7 with MakeModelID
	 * NULL is kept even if it is not active. Both halves of the UNION must yield non-null
	 * LookupIDs, because NOT IN against a list that contains NULL matches no rows.
	 */
	InsertDeletedModels("INSERT INTO DELETED_MODELS SELECT MakeModelID " +
			"FROM MakeModel WHERE MakeModelID NOT IN (SELECT L.LookupID FROM MakeModelLookup L " +
			"JOIN ACTIVE_MODELS A ON L.MakeModelID = A.MAKE_MODEL_ID " +
			"UNION SELECT LookupID FROM MakeModelLookup WHERE MakeModelID IS NULL)"),
			
	/**
	 * Marks as deleted each local price list whose ID is missing from ACTIVE_PRICE_LISTS. The IDs
	 * are compared directly because price lists use no lookup table.
	 */
	InsertDeletedPriceLists("INSERT INTO DELETED_PRICE_LISTS SELECT PriceListID " +
			"FROM PriceList WHERE PriceListID NOT IN (SELECT PRICE_LIST_ID FROM ACTIVE_PRICE_LISTS)"),
			
	/**
	 * Marks as deleted each local job whose JobID is absent from ACTIVE_JOBS.
	 */
	InsertDeletedJobs("INSERT INTO DELETED_JOBS SELECT JobID " +
			"FROM Jobs WHERE JobID NOT IN (SELECT JOB_ID FROM ACTIVE_JOBS)"),

			
	/**
	 * Sessions are keyed by the pair (JobID, SessionID), so a correlated NOT EXISTS compares both
	 * parts. A session is marked deleted when no ACTIVE_SESSIONS row matches both its job and its
	 * session number.
	 */
	InsertDeletedSessions("INSERT INTO DELETED_SESSIONS (JOB_ID, SESSION_ID) " +
			"SELECT JobID, SessionID FROM Sessions S " +  
			"WHERE NOT EXISTS (SELECT 1 FROM ACTIVE_SESSIONS A "+ 
			"WHERE A.Job_ID = S.JobID AND A.Session_ID = S.SessionID)"),
	
	
	/**
	 * Marks as deleted each local job part whose ID is not the lookup of an active part, keeping
	 * lookup rows with a NULL PartID in the same way as InsertDeletedModels.
	 */
	InsertDeletedParts("INSERT INTO DELETED_PARTS SELECT PartID " +
			"FROM JobParts WHERE PartID NOT IN (SELECT L.LookupID FROM ACTIVE_PARTS P " + 
			"JOIN JobPartLookup L ON P.PART_ID = L.PartId UNION " +
			"SELECT LookupID FROM JobPartLookup WHERE PartID IS NULL)"),
	
	
	/**
	 * Marks misc rows as deleted when they are missing from ACTIVE_MISC, but only rows with a
	 * positive MiscID and a Status other than 1 or 2. Rows at or below zero, or with status 1 or
	 * 2, are never queued here.
	 */
	InsertDeletedMisc("INSERT INTO DELETED_MISC SELECT MiscID FROM Misc " +
			"WHERE NOT EXISTS (SELECT 1 FROM ACTIVE_MISC M WHERE M.MISC_ID = Misc.MiscID) " +
			"AND Misc.MiscID > 0 AND Misc.Status NOT IN (1,2)"),
			
			
	/**
	 * Queues local equipment for deletion together with its Equip text from EquipLookUp, so
	 * DELETED_EQUIP takes two columns. Only rows with a Timestamp greater than -2147483648
	 * qualify. The exclusion list unions active lookups, lookups with a NULL EquipID and, per the
	 * comment further on, equipment still referenced by JobEquip or JobInfo that maps to active
	 * equipment.
	 */
	InsertDeletedEquip("INSERT INTO DELETED_EQUIP SELECT X.EquipID, Y.Equip FROM Equip X " +
			"JOIN EquipLookUp Y ON X.EquipID = Y.LookupID " +
			"WHERE Timestamp > -2147483648 AND X.EquipID NOT IN " +
			"(SELECT L.LookupID FROM EquipLookup L JOIN ACTIVE_EQUIP A ON L.EquipID = A.EQUIP_ID " +
			"UNION SELECT LookupID FROM EquipLookup WHERE EquipID IS NULL " +
			//Also keep active equipment referenced by job equipment or job info
			"UNION SELECT E.EquipID From JobEquip E " +
			"JOIN EquipLookup EL ON EL.LookupID = E.EquipID " +
			"JOIN ACTIVE_EQUIP AE ON AE.EQUIP_ID = EL.EquipID "+
			"UNION SELECT J.EquipID FROM JobInfo J " + 
			"JOIN EquipLookup JL ON JL.LookupID = J.EquipID " +
			"JOIN ACTIVE_EQUIP JE ON JE.EQUIP_ID = JL.EquipID " + 
			"WHERE J.EquipID IS NOT NULL)"),
			
	
			
	/**
	 * Marks local job-equipment rows as deleted unless their ID is the lookup of an
	 * ACTIVE_JOB_EQUIP item or a lookup row with a NULL EquipItemID.
	 */
	InsertDeletedJobEquip("INSERT INTO DELETED_JOB_EQUIP SELECT JobEquipID FROM JobEquip " +
			"WHERE  JobEquipID NOT IN  (SELECT L.LookupID " +
			"FROM EquipItemLookup L JOIN ACTIVE_JOB_EQUIP E ON E.EQUIP_ITEM_ID =  L.EquipItemID " +
			"UNION SELECT LookupID FROM EquipItemLookup WHERE EquipItemID IS NULL)"),
	
	/**
	 * Queues inspections absent from ACTIVE_INSPECTIONS, limited to those with a positive
	 * InspectID and a RecordState other than 1 or 2.
	 */
	InsertDeletedInspections("INSERT INTO DELETED_INSPECTIONS SELECT InspectID FROM Inspections " +
			"WHERE InspectID > 0 AND RecordState NOT IN (1,2) AND InspectID NOT IN (SELECT INSPECT_ID FROM ACTIVE_INSPECTIONS)"),
	
	/**
	 * Unconditionally queues every local model for deletion, with no check against an active list,
	 * unlike InsertDeletedModels.
	 */
	DeleteAllModels("INSERT INTO DELETED_MODELS SELECT MakeModelID " +
			"FROM MakeModel"),
			
	/**
	 * Queues every local price list for deletion without filtering.
	 */
	DeleteAllPriceLists("INSERT INTO DELETED_PRICE_LISTS SELECT PriceListID " +
			"FROM PriceList"),
			
	/**
	 * Queues every local job for deletion without filtering.
	 */
	DeleteAllJobs("INSERT INTO DELETED_JOBS SELECT JobID " +
			"FROM Jobs"),
			
	/**
	 * Queues every local session, as (JobID, SessionID) pairs, for deletion without filtering.
	 */
	DeleteAllSessions("INSERT INTO DELETED_SESSIONS(JOB_ID, SESSION_ID) " +
			"SELECT JobID, SessionID FROM Sessions"),
			
	/**
	 * Queues every local equipment row with its lookup text, the same two-column shape as
	 * InsertDeletedEquip, without any Timestamp or active filter.
	 */
	DeleteAllEquip("INSERT INTO DELETED_EQUIP SELECT X.EquipID, Y.Equip FROM Equip X " +
			"JOIN EquipLookUp Y ON X.EquipID = Y.LookupID"),
			
	/**
	 * Unlike InsertDeletedJobEquip, reads IDs from EquipItemLookup rather than JobEquip, and takes
	 * only lookup rows that are mapped to a remote item.
	 */
	DeleteAllJobEquip("INSERT INTO DELETED_JOB_EQUIP SELECT LookupID FROM EquipItemLookup " +
			"WHERE EquipItemID IS NOT NULL"),
			
			
			
	/**
	 * Upserts tax-code mappings from TAX without translation.
	 */
	ReplaceTaxCodes("INSERT OR REPLACE INTO TaxCodes " +
			"(CustomerTaxCodeID, ProductTaxCodeID, VATCode) " +
			"SELECT CUSTOMER_TAX_CODE_ID, PRODUCT_TAX_CODE_ID, VATCODE FROM TAX"),
			
			
	/**
	 * Upserts VAT codes with their effective dates and rates from VAT.
	 */
	ReplaceVatCodes("INSERT OR REPLACE INTO VATCodes " +
			"(VATCode, EffectiveDate, VATRate) " +
			"SELECT VATCODE, EFFECTIVE_DATE, VATRATE FROM VAT"),
			
			
	/**
	 * Upserts stock headers with the same column mapping as SyncInsertStockHeaders. It also
	 * left-joins the existing StockHeaders row by ID, and SELECT DISTINCT collapses any identical
	 * result rows that the joins produce before the upsert.
	 */
	ReplaceStockHeaderDetail("INSERT OR REPLACE INTO StockHeaders (StockHeaderID, " +
			"PartNo ,Description, StockUnitID, StockPriceCatID, SXItem, SerialNoItem, ManufacturerID, " + 
			"ProductTaxCodeID, IsLocal, MakeModelID, Make, Model, RecordState, Obsolete, SupercededByID, " +
			"StockTypeID) " +
			"SELECT DISTINCT H.STOCK_HEADER_ID, H.PART_NO, H.DESCRIPTION, H.STOCK_UNIT_ID, "
			+ "H.STOCK_PRICE_CAT_ID, abs( H.SXITEM ), abs( H.SERIAL_NO_ITEM ), H.MANUFACTURER_ID, "
			+ "H.PRODUCT_TAX_CODE_ID, abs(H.VAN_STOCK), M.LookupID, H.MAKE, H.MODEL, 0, abs( H.OBSOLETE ), H.SUPERCEDED_BY_ID," 
			+ " STOCK_TYPE_ID FROM INVENTORY_HEADERS H LEFT OUTER JOIN StockHeaders S"
			+ " ON S.StockHeaderID = H.STOCK_HEADER_ID LEFT OUTER JOIN MakeModelLookup M ON H.MAKE_MODEL_ID = M.MakeModelID"),

	/**
	 * Upserts stock lines from INVENTORY_LINES with the same mapping as SyncInsertStockLines.
	 */
	ReplaceStockLineDetail("INSERT OR REPLACE INTO StockLines (StockHeaderID, StockState, " +
			"Price, UnitCost, UnitSupplierRRP, UnitSupplierPrice, LeadTime, Qty " +
			", SupplierName, Location)" +
			"SELECT STOCK_HEADER_ID, STOCK_STATE, PRICE, UNIT_COST, UNIT_SUPPLIER_RRP, " +
			"UNIT_SUPPLIER_PRICE, LEAD_TIME, QTY " +
			", SUPPLIER_NAME, LOCATION FROM INVENTORY_LINES"),
			
			
	/**
	 * Upserts price-list headers, mapping each calculation-type, percentage and value column for
	 * parts, service and misc one to one.
	 */
	ReplacePriceLists("INSERT OR REPLACE INTO PriceList " + 
			"(PriceListID, PriceCalcTypeIDParts " +
			", PercentageParts, ValueParts " +
			", PriceCalcTypeIDService , PercentageService, ValueService " +
			", PriceCalcTypeIDMisc, PercentageMisc " +
			", ValueMisc, Timestamp) " +
			"SELECT PRICE_LIST_ID, PRICE_CALC_TYPE_IDPARTS " +
			", PERCENTAGE_PARTS, VALUE_PARTS " +
			", PRICE_CALC_TYPE_IDSERVICE , PERCENTAGE_SERVICE, VALUE_SERVICE "
			+ ", PRICE_CALC_TYPE_IDMISC, PERCENTAGE_MISC " +
			", VALUE_MISC, TIMESTAMP FROM PRICE_LISTS"),
			
			
	/**
	 * Appends service price rules with a plain INSERT, so rows for a price list already present
	 * are not replaced by this statement.
	 */
	InsertServicePrices("INSERT INTO PriceListService " + 
			"(PriceListID, PriceListItemID, EquipCatID " +
			", EquipTypeID , EquipSubTypeID, SvcTypeID " +
			", PriceCalcTypeID, Value, " +
			"Percentage) " +
			"SELECT PRICE_LIST_ID, PRICE_LIST_ITEM_ID, EQUIP_CAT_ID " +
			", EQUIP_TYPE_ID, EQUIP_SUB_TYPE_ID, SVC_TYPE_ID, PRICE_CALC_TYPE_ID, VALUE, " +
			"PERCENTAGE FROM SERVICE_PRICE_LIST"),
			
			
	/**
	 * Appends price-category rules from PRICE_CAT_PRICE_LIST with a plain INSERT.
	 */
	InsertCatPrices("INSERT INTO PriceListPriceCat " + 
			"(PriceListID, StockPriceCatID, " +
			" PriceCalcTypeID, Value, " +
			"Percentage) " +
			"SELECT PRICE_LIST_ID, STOCK_PRICE_CAT_ID, " +
			"PRICE_CALC_TYPE_ID, VALUE, " +
			"PERCENTAGE FROM PRICE_CAT_PRICE_LIST"),
	
	
	/**
	 * Appends per-part price rules, keyed by stock header and stock state, from PARTS_PRICE_LIST.
	 */
	InsertPartPrices("INSERT INTO PriceListParts " + 
			"(PriceListID, StockHeaderID, " +
			"StockState, PriceCalcTypeID, Value, " +
			"Percentage) " +
			"SELECT PRICE_LIST_ID, STOCK_HEADER_ID, " +
			"STOCK_STATE, PRICE_CALC_TYPE_ID, VALUE, " +
			"PERCENTAGE FROM PARTS_PRICE_LIST"),
			
	
	/**
	 * Appends misc-type price rules from MISC_PRICE_LIST.
	 */
	InsertMiscPrices("INSERT INTO PriceListMisc " + 
			"(PriceListID, MiscTypeID, PriceCalcTypeID, Value, " +
			"Percentage) " +
			"SELECT PRICE_LIST_ID, MISC_TYPE_ID, PRICE_CALC_TYPE_ID, VALUE, " +
			"PERCENTAGE FROM MISC_PRICE_LIST"),
	
	/**
	 * Returns the local LookupId and location text for incoming site locations that already have a
	 * lookup row. The match needs both LocationID and CustomerID, because a location ID alone does
	 * not identify the row here.
	 */
	UpdateLocations("SELECT L.LookupId LocationID, S.LOCATION Location FROM SITE_LOCATION_DETAILS S " +
			"JOIN SiteLocationLookup L ON L.LocationID = S.LOCATION_ID AND L.CustomerID = S.CUSTOMER_ID"),
			
	/**
	 * Stages locations with no lookup row yet in RemoteLocations under their incoming IDs;
	 * together with UpdateLocations it splits SITE_LOCATION_DETAILS into known and new rows.
	 */
	InsertLocations("INSERT INTO RemoteLocations (LocationID, CustomerID, Location) " +
			"SELECT LOCATION_ID, CUSTOMER_ID, LOCATION FROM SITE_LOCATION_DETAILS L " +
			"WHERE NOT EXISTS (SELECT 1 FROM SiteLocationLookup SL WHERE SL.LocationID = " +
			"L.LOCATION_ID AND SL.CustomerID = L.CUSTOMER_ID)"),
			
	/**
	 * Selects incoming equipment that already has an EquipLookup row, aliased to local column
	 * names, with RecordState fixed at 0. The inner joins drop equipment whose model has no
	 * MakeModelLookup entry; the location join is outer, so an unmatched location gives a NULL
	 * LocationID.
	 */
	UpdateEquip("SELECT EL.LookupID EquipID, M.LookupID MakeModelID, E.EQUIP Equip, " +
			"SERIAL_NO SerialNo, SITE_EQUIP_ID SiteEquipID, SITE_ID SiteID, S.LookupID LocationID, " +
			"LOCATION Location, USER_REF1_EQUIP_ID UserRef1EquipID, USER_REF2_EQUIP " +
			"UserRef2Equip, USER_REF3_EQUIP UserRef3Equip, USER_REF4_EQUIP UserRef4Equip, " +
			"NOTES Notes, CONDITION Condition, STATUS Status, " +
			"SALES_WARRANTY_START SalesWarrantyStart, SALES_WARRANTY_LENGTH SalesWarrantyLength, SALE_METER_READ SaleMeterRead, " +
			"SALES_WARRANTY_LENGTH_METER SalesWarrantyLengthMeter, PURCHASE_WARRANTY_START PurchaseWarrantyStart, PURCHASE_WARRANTY_LENGTH PurchaseWarrantyLength, " + 
			"PURCHASE_METER_READ PurchaseMeterRead, " +
			"PURCHASE_WARRANTY_LENGTH_METER PurchaseWarrantyLengthMeter, STATUS_DESC StatusDesc, " +
			"JOB_HISTORY JobHistory, abs(ASSET) Asset, MAINT_CONTRACT_ID MaintContractID, " +
			"MAINT_CONTRACT_TYPE_ID MaintContractTypeID, START_DATE StartDate, END_DATE EndDate, " +
			"STATUS Status, TIMESTAMP Timestamp, 0 RecordState " +
			 "FROM EQUIP_DETAILS E JOIN MakeModelLookup M ON E.MAKE_MODEL_ID = M.MakeModelID " +
			 "LEFT OUTER JOIN SiteLocationLookup S ON E.LOCATION_ID = S.LocationID AND " +
			 "E.SITE_ID = S.CustomerID JOIN EquipLookup EL ON EL.EquipID = E.EQUIP_ID"),
			 
	/**
	 * Stages equipment with no EquipLookup row in RemoteEquip, keeping the incoming EQUIP_ID while
	 * translating the model and location to LookupIDs. Equipment whose model is unmapped is
	 * skipped by the inner join, and RecordState is 0.
	 */
	InsertEquip("INSERT INTO RemoteEquip ( EquipID, MakeModelID, Equip, SerialNo, " +
			"SiteEquipID, SiteID, LocationID, Location, UserRef1EquipID, UserRef2Equip, " +
			"UserRef3Equip, UserRef4Equip, Notes, Condition, Status, SalesWarrantyStart, " +
			"SalesWarrantyLength, SaleMeterRead, SalesWarrantyLengthMeter, " +
			"PurchaseWarrantyStart, PurchaseWarrantyLength, PurchaseMeterRead, " +
			"PurchaseWarrantyLengthMeter, StatusDesc, JobHistory, Asset, " +
			"MaintContractID, MaintContractTypeID, StartDate, EndDate, RecordState, Timestamp) " +
			"SELECT EQUIP_ID, M.LookupID, E.EQUIP, SERIAL_NO, SITE_EQUIP_ID, " +
			"SITE_ID, S.LookupID, LOCATION, USER_REF1_EQUIP_ID, USER_REF2_EQUIP, " +
			"USER_REF3_EQUIP, USER_REF4_EQUIP, NOTES, CONDITION, STATUS, SALES_WARRANTY_START, " +
			"SALES_WARRANTY_LENGTH, SALE_METER_READ, SALES_WARRANTY_LENGTH_METER, " + 
			"PURCHASE_WARRANTY_START, PURCHASE_WARRANTY_LENGTH, PURCHASE_METER_READ, " +
			"PURCHASE_WARRANTY_LENGTH_METER, STATUS_DESC, JOB_HISTORY, abs(ASSET), " +
			"MAINT_CONTRACT_ID, MAINT_CONTRACT_TYPE_ID, START_DATE, END_DATE, " +
			"0, TIMESTAMP FROM EQUIP_DETAILS E " +
			"JOIN MakeModelLookup M ON E.MAKE_MODEL_ID = M.MakeModelID " +
			"LEFT OUTER JOIN SiteLocationLookup S ON E.LOCATION_ID = S.LocationID " +
			"AND E.SITE_ID = S.CustomerID WHERE NOT EXISTS (SELECT 1 FROM EquipLookup EL WHERE EL.EquipID = E.EQUIP_ID)"),
			
	/**
	 * Deletes the local meters of every piece of equipment in this EQUIP_DETAILS batch that has a
	 * lookup row. Run it before InsertEquipMeters; equipment in the batch with no rows in
	 * EQUIP_METER_DETAILS ends up with no meters.
	 */
	DeleteEquipMeters("DELETE FROM EquipMeters WHERE EquipID IN (SELECT L.LookupID " +
			"FROM EquipLookup L JOIN EQUIP_DETAILS ON EQUIP_ID = L.EquipID)"),
			
	/**
	 * Reinserts equipment meters under the local equipment LookupID with RecordState 0.
	 */
	InsertEquipMeters("INSERT INTO EquipMeters (EquipID, MeterID, MeterName, Meter, MeterTypeID, " +
			"MeterRead, RecordState) SELECT L.LookupID, METER_ID, METER_NAME, METER, " +  
			"METER_TYPE_ID, METER_READ, 0 FROM EQUIP_METER_DETAILS E JOIN EquipLookup L ON L.EquipID = E.EQUIP_ID"),
			
	/**
	 * Clears the attributes of each mapped piece of equipment in the batch before
	 * InsertEquipAttributes.
	 */
	DeleteEquipAttributes("DELETE FROM EquipAttributes WHERE EquipID IN (SELECT L.LookupID " +
			"FROM EquipLookup L JOIN EQUIP_DETAILS ON EQUIP_ID = L.EquipID)"),
			
	/**
	 * Reinserts equipment attribute values and text, keyed by the local equipment LookupID.
	 */
	InsertEquipAttributes("INSERT INTO EquipAttributes (EquipID, AttributeID, Value, Text) " +
			"SELECT L.LookupID, ATTRIBUTE_ID, VALUE, TEXT FROM EQUIP_ATTRIBUTE_DETAILS A JOIN EquipLookup L ON L.EquipID = A.EQUIP_ID"),
			
	/**
	 * Clears the service types of each mapped piece of equipment in the batch before
	 * InsertEquipSvcTypes.
	 */
	DeleteEquipSvcTypes("DELETE FROM EquipSvcTypes WHERE EquipID IN (SELECT L.LookupID " +
			"FROM EquipLookup L JOIN EQUIP_DETAILS ON EQUIP_ID = L.EquipID)"),
			
	/**
	 * Reinserts equipment service types with last and next service values, and RecordState 0.
	 */
	InsertEquipSvcTypes("INSERT INTO EquipSvcTypes (EquipID, SvcTypeID, PricePerService, " +
			"LastService, NextDue, RecordState) SELECT L.LookupID, SVC_TYPE_ID, " +
			"PRICE_PER_SERVICE, LAST_SERVICE, NEXT_DUE, 0 FROM EQUIP_SVC_TYPE_DETAILS S JOIN EquipLookup L ON L.EquipID = S.EQUIP_ID"),
			
	/**
	 * Clears the service parts of each mapped piece of equipment in the batch before
	 * InsertEquipSvcParts.
	 */
	DeleteEquipSvcParts("DELETE FROM EquipSvcParts WHERE EquipID IN (SELECT L.LookupID " +
			"FROM EquipLookup L JOIN EQUIP_DETAILS ON EQUIP_ID = L.EquipID)"),
			
	/**
	 * Reinserts the parts and quantities each piece of equipment needs per service type.
	 */
	InsertEquipSvcParts("INSERT INTO EquipSvcParts (EquipID, SvcTypeID, StockHeaderID, Qty) " +
			"SELECT L.LookupID, SVC_TYPE_ID, STOCK_HEADER_ID, QTY FROM EQUIP_SVC_PART_DETAILS P JOIN EquipLookup L ON L.EquipID = P.EQUIP_ID"),
			
			
	/**
	 * Returns JOB_DETAILS rows for jobs already in Jobs, aliased to local column names, with the
	 * equipment translated to its LookupID. A LEFT OUTER JOIN is used, so a job without equipment
	 * or without a lookup still appears, with a NULL EquipID. Flag columns go through abs().
	 */
	UpdateJobs("SELECT JOB_ID JobID, SITE_ID SiteID, CONTACT_NAME ContactName, " +
			"CONTACT_TEL ContactTel, JOB_TYPE_ID JobTypeID, TO_DO ToDo, LookupID EquipID, " +
			"SITE_NAME SiteName, Address1, Address2, Address3, Address4, " +
			"POST_CODE PostCode, COUNTRY_NAME CountryName, Directions, Longitude, " +
			"Latitude, Reference, abs(Collect_Payment) CollectPayment, PRICE_LIST_ID PriceListID, " +
			"CUSTOMER_TAX_CODE_ID CustomerTaxCodeID, PAYMENTS_COLLECTED PaymentsCollected, " +
			"abs(Order_No_Req) OrderNoReq, Logged, Due, STANDARD_MILEAGE StandardMileage, " +
			"STANDARD_TRAVEL_TIME StandardTravelTime, " +
			"abs(INV_SESSION_SUMMARY) InvSessionSummary, JOB_FAULT_ID JobFaultID, RECORD_MODIFIED RecordModified, " +
			"LABOUR_BUDGET_HOURS LabourBudgetHours, abs(Multi_Equip) MultiEquip, " +
			"SVC_TYPE_ID SvcTypeID, MAINT_CONTRACT_ID MaintContractID, " + 
			"VAT_REG_NO VatRegNo, TAX_EXEMPT_EXPIRY_DATE TaxExemptExpiryDate FROM JOB_DETAILS U " +
			"LEFT OUTER JOIN EquipLookup EL ON EL.EquipID = U.EQUIP_ID " +
			"WHERE EXISTS (SELECT 1 FROM Jobs J WHERE " +
			"J.JobID = U.JOB_ID)"),
			
			
	/**
	 * Inserts jobs not yet in Jobs, keeping the incoming JOB_ID as the local JobID. Paired with
	 * UpdateJobs, each job is either inserted here or returned there, never both in one pass.
	 */
	InsertJobs("INSERT INTO Jobs (JobID, SiteID, ContactName, ContactTel, " +
			"JobTypeID, ToDo, EquipID, SiteName, Address1, Address2, Address3, " +
			"Address4, PostCode, CountryName, Directions, Longitude, Latitude," +
			" Reference, CollectPayment, PriceListID, CustomerTaxCodeID, " +
			"PaymentsCollected, OrderNoReq, Logged, Due, StandardMileage, " +
			"StandardTravelTime, InvSessionSummary, JobFaultID, RecordModified, LabourBudgetHours, " +
			"MultiEquip, SvcTypeID, MaintContractID, VatRegNo, TaxExemptExpiryDate) " +
			"SELECT JOB_ID, SITE_ID, CONTACT_NAME, CONTACT_TEL, JOB_TYPE_ID, " +
			"TO_DO, L.LookupID, SITE_NAME, ADDRESS1, ADDRESS2, ADDRESS3, ADDRESS4," +
			" POST_CODE, COUNTRY_NAME, DIRECTIONS, LONGITUDE, LATITUDE, REFERENCE, " +
			"abs(COLLECT_PAYMENT), PRICE_LIST_ID, CUSTOMER_TAX_CODE_ID, " +
			"PAYMENTS_COLLECTED, abs(ORDER_NO_REQ), LOGGED, DUE, " +
			"STANDARD_MILEAGE, STANDARD_TRAVEL_TIME, abs(INV_SESSION_SUMMARY), " +
			"JOB_FAULT_ID, RECORD_MODIFIED, LABOUR_BUDGET_HOURS, abs(MULTI_EQUIP), SVC_TYPE_ID, " +
			"MAINT_CONTRACT_ID, VAT_REG_NO, TAX_EXEMPT_EXPIRY_DATE FROM JOB_DETAILS U LEFT OUTER JOIN EquipLookup L ON L.EquipID = U.EQUIP_ID WHERE NOT EXISTS (SELECT 1 FROM Jobs J WHERE J.JobID = U.JOB_ID  )"),
	
	
	/**
	 * Returns job detail for jobs already in JobInfo, but only while none of the job's sessions
	 * has Status below 600. Any such session causes the job to be skipped. JOB_TYPE_ID fills both
	 * JobTypeID and JobTypeIDOld.
	 */
	UpdateJobInfo("SELECT JOB_ID JobID, CUSTOMER_TAX_CODE_ID CustomerTaxCodeID, " +
			"Reference, JOB_FAULT_ID JobFaultID, JOB_CAUSE_ID JobCauseID, " +
			"JOB_ACTION_ID JobActionID, abs(MULTI_EQUIP) MultiEquip, " +
			"SVC_TYPE_ID SvcTypeID, L.LookupID EquipID, JOB_TYPE_ID JobTypeID, " +
			"JOB_TYPE_ID JobTypeIDOld, DIRECTIONS FROM JOB_DETAILS U LEFT OUTER JOIN " +
			"EquipLookup L ON L.EquipID = U.EQUIP_ID WHERE EXISTS (SELECT 1 FROM JobInfo J WHERE " +
			"J.JobID = U.JOB_ID) AND NOT EXISTS (SELECT 1 FROM Sessions S " +
			"WHERE S.JobID = U.JOB_ID AND S.Status < 600)"),
	
	/**
	 * Creates JobInfo for jobs that lack it, copying JOB_TYPE_ID into both JobTypeID and
	 * JobTypeIDOld so that the two start equal.
	 */
	InsertJobInfo("INSERT INTO JobInfo (JobID, CustomerTaxCodeID, Reference, " +
			"JobFaultID, JobCauseID, JobActionID, MultiEquip, SvcTypeID, EquipID, " +
			"JobTypeID, JobTypeIDOld, Directions) SELECT JOB_ID,  " +
			"CUSTOMER_TAX_CODE_ID, REFERENCE, JOB_FAULT_ID, JOB_CAUSE_ID, " +
			"JOB_ACTION_ID, abs(MULTI_EQUIP), SVC_TYPE_ID, " +
			"L.lookupID, JOB_TYPE_ID, JOB_TYPE_ID, DIRECTIONS FROM " +
			"JOB_DETAILS U LEFT OUTER JOIN EquipLookup L ON L.EquipID = U.EQUIP_ID " +
			"WHERE NOT EXISTS (SELECT 1 FROM JobInfo J WHERE J.JobID = U.JOB_ID  )"),
			
	/**
	 * Deletes every contact of each job that appears in CONTACT_DETAILS. It must run before
	 * InsertContacts so that a job's list is replaced rather than extended; jobs absent from the
	 * batch keep their contacts.
	 */
	RemoveOldContacts("DELETE FROM JobContacts WHERE " +
			"JobID IN (SELECT DISTINCT JOB_ID FROM CONTACT_DETAILS)"),
	
	/**
	 * Inserts the incoming contact names for each job after RemoveOldContacts.
	 */
	InsertContacts("INSERT INTO JobContacts (JobID, ContactName) SELECT " +
			"JOB_ID, CONTACT_NAME FROM CONTACT_DETAILS"),
			
	/**
	 * Returns incoming sessions that already exist locally, matched on both JobID and SessionID,
	 * with columns aliased to the local names.
	 */
	UpdateSessions("SELECT JOB_ID JobID, SESSION_ID SessionID, WORK_REPORT WorkReport, " +
			"VISIT_DATE VisitDate, TIME_ON1 TimeOn1, TIME_OFF1 TimeOff1, TIME_ON2 TimeOn2, " +
			"TIME_OFF2 TimeOff2, TRAVEL_TIME1_ACTUAL TravelTime1Actual, TRAVEL_TIME2_ACTUAL " +
			"TravelTime2Actual, MILEAGE_ACTUAL MileageActual, Status, ARRIVAL_TIME_TARGET " +
			"ArrivalTimeTarget, ARRIVAL_TIME_TYPE_ID ArrivalTimeTypeID, ARRIVAL_TIME_ESTIMATED " +
			"ArrivalTimeEstimated, EMPLOYEE_ID EmployeeID, Employee, TRAVEL_TIME TravelTime, " +
			"MILEAGE Mileage, LABOUR_CHARGE_ID LabourChargeID, RECORD_MODIFIED RecordModified, " +
			"ALLOCATED_BY AllocatedBy, RECIPIENT_GROUP_ID RecipientGroupID, FLAT_CHARGE FlatCharge, " +
			"ESTIMATED_DURATION EstimatedDuration FROM SESSION_DETAILS U WHERE EXISTS " +
			"(SELECT 1 FROM Sessions S WHERE S.JobID = U.JOB_ID AND S.SessionID = " +
			"U.SESSION_ID  )"),
			
			
	/**
	 * Inserts sessions whose (JOB_ID, SESSION_ID) pair is not yet in Sessions.
	 */
	InsertSessions("INSERT INTO Sessions (JobID, SessionID, WorkReport, VisitDate, TimeOn1, " +
			"TimeOff1, TimeOn2, TimeOff2, TravelTime1Actual, TravelTime2Actual, MileageActual, " +
			"Status, ArrivalTimeTarget, ArrivalTimeTypeID, ArrivalTimeEstimated, EmployeeID, " +
			"Employee, TravelTime, Mileage, LabourChargeID, RecordModified, AllocatedBy, " +
			"RecipientGroupID, FlatCharge, EstimatedDuration) SELECT JOB_ID, SESSION_ID, " +
			"WORK_REPORT, VISIT_DATE, TIME_ON1, TIME_OFF1, TIME_ON2, TIME_OFF2, " +
			"TRAVEL_TIME1_ACTUAL, TRAVEL_TIME2_ACTUAL, MILEAGE_ACTUAL, Status, " +
			"ARRIVAL_TIME_TARGET, ARRIVAL_TIME_TYPE_ID, ARRIVAL_TIME_ESTIMATED, EMPLOYEE_ID, " +
			"Employee, TRAVEL_TIME, MILEAGE, LABOUR_CHARGE_ID, RECORD_MODIFIED, " +
			"ALLOCATED_BY, RECIPIENT_GROUP_ID, FLAT_CHARGE, ESTIMATED_DURATION  " +
			"FROM SESSION_DETAILS U WHERE NOT EXISTS (SELECT 1 FROM Sessions S " +
			"WHERE S.JobID = U.JOB_ID AND S.SessionID = U.SESSION_ID  )"),
			
	/**
	 * Creates SessionInfo rows only for sessions without one, so an existing SessionInfo row is
	 * never overwritten by this statement. abs() normalises the two flag columns.
	 */
	InsertSessionInfo("INSERT INTO SessionInfo (CustomerNotPresent, CustomerSignature, " +
			"CustomerSignatureName, EngineerSignature, FurtherWorkDescription, " +
			"FurtherWorkRequired, JobID, Mileage, MileageActual, PaymentCollected, PaymentMethod, SessionID, " +
			"TimeOff1, TimeOff2, TimeOn1, TimeOn2, TravelTime, TravelTime1Actual, " +
			"TravelTime2Actual, VisitDate, WorkReport) SELECT abs(CUSTOMER_NOT_PRESENT), " +
			"CUSTOMER_SIGNATURE, CUSTOMER_SIGNATURE_NAME, ENGINEER_SIGNATURE, " +
			"FURTHER_WORK_DESCRIPTION, abs(FURTHER_WORK_REQUIRED), JOB_ID, MILEAGE, MILEAGE_ACTUAL, " +
			"PAYMENT_COLLECTED, PAYMENT_METHOD, SESSION_ID, TIME_OFF1, " +
			"TIME_OFF2, TIME_ON1, TIME_ON2, TRAVEL_TIME, TRAVEL_TIME1_ACTUAL, " +
			"TRAVEL_TIME2_ACTUAL, VISIT_DATE, WORK_REPORT " +
			" FROM SESSION_DETAILS U WHERE NOT EXISTS (SELECT 1 FROM SessionInfo S " +
			"WHERE S.JobID = U.JOB_ID AND S.SessionID = U.SESSION_ID  )"),
			
	/**
	 * Upserts session meters for sessions that have SessionInfo. When the incoming METER is NULL,
	 * the CASE reads the current local Meter instead, so a replaced row keeps its value. For
	 * example, a local Meter of 1200 and an incoming NULL still leave 1200, whereas INSERT OR
	 * REPLACE on its own would store NULL.
	 */
	ReplaceSessionMeters("INSERT OR REPLACE INTO SessionMeters (JobID, SessionID, MeterID, " +
			"MeterName, MeterOld, MeterTypeIDOld, Meter, MeterTypeID ) " +
			"SELECT JOB_ID, SESSION_ID, METER_ID, METER_NAME, METER_OLD, METER_TYPE_IDOLD, " +
			"CASE WHEN U.METER IS NULL THEN (SELECT Meter FROM SessionMeters WHERE " +
			"U.JOB_ID=JobID AND U.SESSION_ID=SessionID AND U.METER_ID=MeterID) ELSE U.Meter END AS " +
			"METER, METER_TYPE_ID FROM " +
			"SESSION_METER_DETAILS U WHERE EXISTS (SELECT 1 FROM SessionInfo S WHERE " +
			"S.JobID = U.JOB_ID AND S.SessionID = U.SESSION_ID  )"),
			
	/**
	 * Returns a single count: incoming sessions for the employee whose ID is stored in Settings
	 * under 'EmployeeID', with Status below 600 and no SessionInfo row yet. It returns 0 when
	 * nothing matches or the setting is missing.
	 */
	NewSessionCount("SELECT COUNT(*) FROM SESSION_DETAILS U JOIN Settings E ON KEY = 'EmployeeID' AND E.Value = U.EMPLOYEE_ID " +
			"WHERE U.Status < 600 AND NOT EXISTS (SELECT 1 FROM SessionInfo S WHERE S.JobID = U.JOB_ID AND S.SessionID = U.SESSION_ID  )"),
									
									
	/**
	 * Upserts misc items with RecordState 0. SessionZero is derived from SESSION_ID, so SESSION_ID
	 * 0 gives 1 and SESSION_ID 3 gives 0. JobEquipID is the EquipItemLookup LookupID, which is
	 * NULL when the item has no lookup row.
	 */
	ReplaceMisc("INSERT OR REPLACE INTO Misc(JobID, MiscID, SessionID, Description, " +
			"EngineerPurchase, Cost, Price, RecordState, SessionZero, Status, " +
			"RecordModified, JobEquipID, CostOnly, MiscTypeID) SELECT JOB_ID, " +
			"MISC_ID, SESSION_ID, DESCRIPTION, abs(ENGINEER_PURCHASE), COST, PRICE, " +  
			"0, CASE SESSION_ID WHEN 0 " +
			"THEN 1 ELSE 0 END, STATUS, RECORD_MODIFIED, L.LookupID, abs(COST_ONLY), MISC_TYPE_ID FROM " +
			"MISC_DETAILS M LEFT OUTER JOIN EquipItemLookup L ON M.EQUIP_ITEM_ID = L.EquipItemID"),
									
									
	/**
	 * Returns job equipment that already has an EquipItemLookup row, with equipment, replacement
	 * part, sale part and replacement equipment all translated to LookupIDs. Only the equipment
	 * join is inner, so unmapped replacement or sale references give NULL rather than dropping the
	 * row.
	 */
	UpdateJobEquip("SELECT I.EquipItemID EquipItemID, " +
			"JOB_ID JobID, E.LookupID EquipID, " +
			"SVC_TYPE_ID SvcTypeID, " +
			"BUDGET_HOURS BudgetHours, FLAT_CHARGE FlatCharge, " +
			"Status, REASON_NOT_DONE ReasonNotDone, " +
			"abs(FURTHER_WORK_REQUIRED) FurtherWorkRequired, FURTHER_WORK_DESCRIPTION FurtherWorkDescription, " +
			"SESSION_ID SessionID, JOB_FAULT_ID JobFaultID, " +
			"JOB_CAUSE_ID JobCauseID, JOB_ACTION_ID JobActionID, " +
			"0 RecordState, abs(EQUIP_RETIRED) EquipRetired, " +
			"RP.LookupID ReplacementPartID, RE.LookupID ReplacementEquipID, " +
			"SP.LookupID SalePartID, Notes " +
			"FROM JOB_EQUIP_DETAILS JE JOIN EquipItemLookup I ON I.EquipItemID = JE.EQUIP_ITEM_ID " +
			"JOIN EquipLookup E ON E.EquipID = JE.EQUIP_ID " +
			"LEFT OUTER JOIN JobPartLookup RP ON RP.PartID = JE.REPLACEMENT_PART_ID " +
			"LEFT OUTER JOIN JobPartLookup SP ON SP.PartID = JE.SALE_PART_ID " +
			"LEFT OUTER JOIN EquipLookup RE ON RE.EquipID = JE.REPLACEMENT_EQUIP_ID "),
									
	/**
	 * Stages job equipment with no EquipItemLookup row in RemoteJobEquip, keeping the incoming
	 * EQUIP_ITEM_ID but translating the other references. Rows whose equipment is unmapped are
	 * skipped by the inner join.
	 */
	InsertJobEquipment("INSERT INTO RemoteJobEquip (EquipItemID, JobID, EquipID, SvcTypeID, " +
			"BudgetHours, FlatCharge, Status, ReasonNotDone, FurtherWorkRequired, " +
			"FurtherWorkDescription, SessionID, JobFaultID, JobCauseID, JobActionID, " +
			"RecordState, EquipRetired, ReplacementPartID, ReplacementEquipID, SalePartID, Notes) " +
			"SELECT JE.EQUIP_ITEM_ID, JOB_ID, E.LookupID, SVC_TYPE_ID, BUDGET_HOURS, " +
			"FLAT_CHARGE, STATUS, REASON_NOT_DONE, abs(FURTHER_WORK_REQUIRED), FURTHER_WORK_DESCRIPTION, " +
			"SESSION_ID, JOB_FAULT_ID, JOB_CAUSE_ID, JOB_ACTION_ID, 0, " +
			"abs(EQUIP_RETIRED), RP.LookupID, RE.LookupID, SP.LookupID, NOTES " +
			"FROM JOB_EQUIP_DETAILS JE JOIN EquipLookup E ON E.EquipID = JE.EQUIP_ID " +
			"LEFT OUTER JOIN JobPartLookup RP ON RP.PartID = JE.REPLACEMENT_PART_ID " +
			"LEFT OUTER JOIN JobPartLookup SP ON SP.PartID = JE.SALE_PART_ID " +
			"LEFT OUTER JOIN EquipLookup RE ON RE.EquipID = JE.REPLACEMENT_EQUIP_ID " +
			"WHERE NOT EXISTS (SELECT 1 FROM EquipItemLookup L WHERE L.EquipItemID = JE.EQUIP_ITEM_ID)"),
			
	/**
	 * Deletes local meters for job equipment in the batch, but only those with MeterID above 0.
	 * Rows with MeterID 0 or below survive the following InsertJobEquipMeters.
	 */
	DropJobEquipMeters("DELETE FROM JobEquipMeters WHERE EXISTS (SELECT 1 FROM JOB_EQUIP_METER_DETAILS m " +
			"JOIN EquipItemLookup l ON l.EquipItemID = m.EQUIP_ITEM_ID " +
			"WHERE JobEquipMeters.JobEquipID = l.LookupID AND JobEquipMeters.MeterID > 0)"),
			
	/**
	 * Upserts job equipment meters under the local LookupID with RecordState set to 1, unlike the
	 * 0 used by the other meter inserts.
	 */
	InsertJobEquipMeters("INSERT OR REPLACE INTO JobEquipMeters (JobEquipID, MeterID, MeterName, " +
			"Meter, MeterOld, MeterTypeID, MeterTypeIDOld, RecordState) SELECT L.LookupID, METER_ID, METER_NAME, " + 
			"METER, METER_OLD, METER_TYPE_ID, METER_TYPE_IDOLD, 1 " + 
			"FROM JOB_EQUIP_METER_DETAILS M JOIN EquipItemLookup L ON " + 
			"L.EquipItemID = M.EQUIP_ITEM_ID"),
	
	/**
	 * Upserts inspections with RecordState 0. IFNULL turns a NULL CUSTOMER_NOT_PRESENT into 0, and
	 * the outer join leaves JobEquipID NULL when the item has no lookup row.
	 */
	ReplaceInspections("INSERT OR REPLACE INTO Inspections (InspectID, JobID, JobEquipID, InspectTemplateID, " +
			"Notes, Recommendations, RecordState, SessionID, CustomerNotPresent, CustomerSignatureName, " +
			"CustomerSignature, EngineerSignature, ReasonNotDoneID, Status) SELECT INSPECT_ID, JOB_ID, " +
			"E.LookupID, INSPECT_TEMPLATE_ID, NOTES, RECOMMENDATIONS, 0, SESSION_ID, " +
			"IFNULL(abs(CUSTOMER_NOT_PRESENT), 0), CUSTOMER_SIGNATURE_NAME, CUSTOMER_SIGNATURE, " +
			"ENGINEER_SIGNATURE, REASON_NOT_DONE_ID, STATUS FROM JOB_INSPECTIONS I LEFT OUTER " +
			"JOIN EquipItemLookup E ON E.EquipItemID = I.EQUIP_ITEM_ID"),
			
	/**
	 * Appends inspection detail values with RecordState 0; InspectID is copied unchanged, as in
	 * ReplaceInspections.
	 */
	InsertInspectionDetails("INSERT INTO InspectionDetails (InspectID, AttributeID, InspectCodeID, " +
			"Notes, RecordState, Mandatory) SELECT INSPECT_ID, ATTRIBUTE_ID, INSPECT_CODE_ID, " +
			"NOTES, 0, MANDATORY FROM INSPECTION_VALUES");
	
	
	
	
	/**
	 * SQL text given to the constructor; both createSQL overloads read it.
	 */
	String statement;
	
	SyncSQL(String s) {
		statement = s;
	}
	
	/**
	 * Passes the text through String.format, so a literal percent sign in a statement would have
	 * to be written as %%. The shown statements contain no format specifiers, so extra arguments
	 * are ignored and the text comes back unchanged.
	 */
	public String createSQL(final Object ...objects) {
		return String.format(statement, objects);
	}
	
	/**
	 * Returns the stored text as is, without String.format, so percent signs need no escaping on
	 * this path.
	 */
	public String createSQL()
	{
		return statement;
	}
	
}
