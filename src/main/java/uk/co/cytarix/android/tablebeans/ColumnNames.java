/*
 * Maps Java constants to the exact column-name strings that beans in this package use as keys when
 * they store and read table rows, so each column is spelled the same way everywhere it is used.
 * The interface holds no behaviour. SyncTableBean, for example, reads ColumnNames.TIMESTAMP to
 * find a row's timestamp in its ContentValues. A ContentValues lookup matches key text exactly, so
 * a constant is only useful while its string matches, character for character and in the same
 * case, the key the row data carries.
 */
package uk.co.cytarix.android.tablebeans;

/**
 * Every field here is implicitly public, static and final, and each is a compile-time constant, so
 * its text is copied into every class that uses it. Changing a value therefore needs those classes
 * rebuilt, and renaming a constant breaks each reference to it at compile time. A class that
 * implements this interface can use the names without the ColumnNames prefix.
 */
public interface ColumnNames {
    String START_DATE = "StartDate";
    String JOB_ID = "JobID";
    String JOB_TYPE_ID = "JobTypeID";
    String REFERENCE = "Reference";
    String SITE_ID = "SiteID";
    String STATUS = "Status";
    String TYPE = "Type";
    /**
     * SyncTableBean.getTimestamp looks up this key and handles three forms. It returns a Long as
     * it is, parses a String with Long.valueOf, and casts any other value to a byte array, which
     * it reads big-endian: the eight bytes 00 00 00 00 00 00 01 00 give 256. A stored timestamp
     * must therefore be in one of these three forms, and a String form must hold only a decimal
     * number, or Long.valueOf throws NumberFormatException.
     */
    String TIMESTAMP = "Timestamp";
    String NAME = "Name";
    String ASSIGMENT_ID = "AssignmentID";
    String EMPLOYEE_ID = "EmployeeID";
    String ALLOCATED = "Allocated";
    String PLANNED_VISIT_DATE = "PlannedVisitDate";
    String DEPENDENT_INSPECT_TEMPLATE_ID = "DependentInspectTemplateID";
    String NEXT_DUE = "NextDue";
    String LOCATION_ID = "LocationID";
    String USER_REF_1_ID = "UserRef1ID";
    String TIME_ON_1 = "TimeOn1";
    String TIME_OFF_1 = "TimeOff1";
    String TIME_ON_2 = "TimeOn2";
    String TIME_OFF_2 = "TimeOff2";
    String CUSTOMER_ID = "CustomerID";
    String FIXED_PRICE = "FixedPrice";
    String NOTES = "Notes";
    String SUPPLIER_NAME = "SupplierName";
    /**
     * This value and SVC_TYPE_ID differ only by the ID suffix, and a lookup treats them as
     * unrelated keys.
     */
    String SVC_TYPE = "SvcType";
    String SVC_TYPE_ID = "SvcTypeID";
    String INV_SESSION_SUMMARY = "InvSessionSummary";
    String EMPLOYEE = "Employee";
    String INSPECT_TEMPLATE = "InspectTemplate";
    String ATTACHMENT = "Attachment";
    String KEY = "Key";
    String FILE_GUID = "FileGUID";
    String TEXT = "Text";
    String EQUIP = "Equip";
    String NEXT_DUE_CALC_TYPE_ID = "NextDueCalcTypeID";
    String DEFAULT_SVC_TYPE_ID = "DefaultSvcTypeID";
    String REPLACEMENT_EQUIP_ID = "ReplacementEquipID";
    String METER = "Meter";
    String STATUS_DESC = "StatusDesc";
    String QTY = "Qty";
    /**
     * The value is spelled "Filelength", with a lower-case l. SQLite matches column names
     * regardless of ASCII case, but ContentValues keys match exactly, so code must use this
     * constant rather than retyping the name with different casing.
     */
    String FILE_LENGTH = "Filelength";
    /**
     * This value differs from USER_REF_1_EQUIP_ID only by the trailing ID, so the two constants
     * address different keys.
     */
    String USER_REF_1_EQUIP = "UserRef1Equip";
    String IS_LOCAL = "IsLocal";
    String BUDGET_HOURS = "BudgetHours";
    String USER_REF_2 = "UserRef2";
    String USER_REF_2_EQUIP = "UserRef2Equip";
    String INSPECT_CODE_ID = "InspectCodeID";
    String ACTUAL_VISIT_DATE = "ActualVisitDate";
    String LAST_SERVICE_DATE = "LastServiceDate";
    String LOGO = "Logo";
    String ALLOCATED_BY = "AllocatedBy";
    String AUTHOR_RECIPIENT_GROUP_ID = "AuthorRecipientGroupID";
    String DOCUMENT_ID = "DocumentID";
    String CREATED_TIME = "CreatedTime";
    String ADDRESS_1 = "Address1";
    String ADDRESS_2 = "Address2";
    String ADDRESS_3 = "Address3";
    String ADDRESS_4 = "Address4";
    String EQUIP_TYPE_ID = "EquipTypeID";
    String INITIAL_PERIOD_LENGTH = "InitialPeriodLength";
    String DEFAULT_TYPE_ID = "DefaultTypeID";
    String STOCK = "Stock";
    String DUE = "Due";
    String DEFAULT_JOB_TYPE_ID = "DefaultJobTypeID";
    String MAKE = "Make";
    String USER_REF_1_EQUIP_ID = "UserRef1EquipID";
    String CONTACT_NAME = "ContactName";
    String WORK_REPORT = "WorkReport";
    String STOCK_PRICE_CAT_ID = "StockPriceCatID";
    String DESCRIPTION = "Description";
    String PART_NO = "PartNo";
    String SENT_TIME = "SentTime";
    String AVAILABLE = "Available";
    String STOCK_TYPE_ID = "StockTypeID";
    String STOCK_HEADER_ID = "StockHeaderID";
    String SERIAL_NO = "SerialNo";
    String CONTEXT_ID = "ContextID";
    String BODY = "Body";
    String PARENT_MESSAGE_ID = "ParentMessageID";
    String COST = "Cost";
    String STOCK_UNIT_ID = "StockUnitID";
    String PERIOD_1 = "Period1";
    String STORE_ID = "StoreID";
    String PERIOD_2 = "Period2";
    String DELIVERY_RECEIPT = "DeliveryReceipt";
    String ORDER_NO_REQ = "OrderNoReq";
    String VISIT_DATE = "VisitDate";
    String ARRIVAL_TIME_TYPE_ID = "ArrivalTimeTypeID";
    String CONTACT_TEL = "ContactTel";
    String POST_CODE = "PostCode";
    String REPLIED_TO = "RepliedTo";
    String ATTRIBUTE_ID = "AttributeID";
    String CHARGE_UNITS = "ChargeUnits";
    String STANDARD_MILEAGE = "StandardMileage";
    String RECEIVED_TIME = "ReceivedTime";
    String TAX_EXEMPT_EXPIRY_DATE = "TaxExemptExpiryDate";
    String READ_TIME = "ReadTime";
    String PRICE = "Price";
    String COUNTRY_NAME = "CountryName";
    String CUSTOMER_TAX_CODE_ID = "CustomerTaxCodeID";
    String LINE_ID = "LineID";
    String TRANSACTION_ID = "TransactionID";
    String QTY_PO = "QtyPO";
    String PICKED = "Picked";
    String PAYMENT_METHOD = "PaymentMethod";
    String VAN_STOCK = "VanStock";
    String MODEL = "Model";
    String COST_ONLY = "CostOnly";
    String MAKE_MODEL_ID = "MakeModelID";
    String RECOMMENDATIONS = "Recommendations";
    String FURTHER_WORK_REQUIRED = "FurtherWorkRequired";
    String CUSTOMER_NOT_PRESENT = "CustomerNotPresent";
    String DIRECTIONS = "Directions";
    String EQUIP_CAT_ID = "EquipCatID";
    String TODO = "ToDo";
    String RESULT_MESSAGE = "ResultMessage";
    String FOLLOW_UP_VISIT = "FollowUpVisit";
    String AUTO_COMPLETE = "AutoComplete";
    String DISC_USED = "DiscUsed";
    String COLLECT_PAYMENT = "CollectPayment";
    String FLAT_CHARGE = "FlatCharge";
    String LOGGED = "Logged";
    String PAYMENT_COLLECTED = "PaymentCollected";
    String END_DATE = "EndDate";
    String READ_RECEIPT = "ReadReceipt";
    String TRAVEL_TIME = "TravelTime";
    /**
     * This string differs from ARRIVAL_TIME_ESTIMATED only in word order, so the two constants are
     * separate keys and are never interchangeable in a ContentValues lookup.
     */
    String ESTIMATED_ARRIVAL_TIME = "EstimatedArrivalTime";
    String ARRIVAL_TIME = "ArrivalTime";
    String SESSION_ID = "SessionID";
    String MISC = "Misc";
    String PARTS = "Parts";
    /**
     * This value differs from PAYMENT_COLLECTED by a single letter; they are two distinct keys, so
     * a lookup with the wrong one finds nothing.
     */
    String PAYMENTS_COLLECTED = "PaymentsCollected";
    String FURTHER_WORK_DESCRIPTION = "FurtherWorkDescription";
    String ARRIVAL_TIME_ESTIMATED = "ArrivalTimeEstimated";
    String LEAD_TIME = "LeadTime";
    String COST_MISC = "CostMisc";
    String PERCENTAGE = "Percentage";
    String REASON_NOT_DONE = "ReasonNotDone";
    String VALUE = "Value";
    String SPEED = "Speed";
    String MESSAGE_TYPE_ID = "MessageTypeID";
    String ASSIGNED = "Assigned";
    String CUSTOMER_SIGNATURE_NAME = "CustomerSignatureName";
    String PRODUCT_TAX_CODE_ID = "ProductTaxCodeID";
    String MESSAGE_GUID = "MessageGUID";
    /**
     * This key is one of a set with VALUE_MISC and VALUE_SERVICE, and each has its own string. The
     * same holds for the PERCENTAGE_ and PRICE_CALC_TYPE_ID_ constants with the Parts, Misc and
     * Service suffixes.
     */
    String VALUE_PARTS = "ValueParts";
    String ATTACHMENT_ID = "AttachmentID";
    String PRICE_CALC_TYPE_ID_MISC = "PriceCalcTypeIDMisc";
    String MISC_ID = "MiscID";
    String VALUE_MISC = "ValueMisc";
    String FORWARDED = "Forwarded";
    String UNIT_SUPPLIER_PRICE = "UnitSupplierPrice";
    String UNIT_SUPPLIER_RRP = "UnitSupplierRRP";
    String PERCENTAGE_PARTS = "PercentageParts";
    String STOCK_UNIT_SYMBOL = "StockUnitSymbol";
    String PRICE_PER_SERVICE = "PricePerService";
    String DEPENDENT_INSPECT_CODE_ID = "DependentInspectCodeID";
    String MESSAGE_ID = "MessageID";
    String SALES_WARRANTY_START = "SalesWarrantyStart";
    String PRICE_LIST_ITEM_ID = "PriceListItemID";
    String IS_DEFAULT = "IsDefault";
    String PRICE_LIST_ID = "PriceListID";
    String LATITUDE = "Latitude";
    String LONGITUDE = "Longitude";
    String ITEM_ID = "ItemID";
    String SALES_WARRANTY_LENGTH = "SalesWarrantyLength";
    String SALES_WARRANTY_LENGTH_METER = "SalesWarrantyLengthMeter";

    String METER_ID = "MeterID";
    String METER_TYPE_ID = "MeterTypeID";
    String METER_NAME = "MeterName";
    String PERCENTAGE_SERVICE = "PercentageService";
    String PERCENTAGE_MISC = "PercentageMisc";
    String PRICE_CALC_TYPE_ID_SERVICE = "PriceCalcTypeIDService";
    String VALUE_SERVICE = "ValueService";
    String PRICE_CALC_TYPE_ID = "PriceCalcTypeID";

    String JOB_FAULT_ID = "JobFaultID";
    String LAST_SUBMITTED_DATE = "LastSubmittedDate";
    String DEPARTURE_TIME = "DepartureTime";
    String LAST_SERVICE = "LastService";
    String MAINT_CONTRACT_TYPE_ID = "MaintContractTypeID";
    String MAINT_CONTRACT_ID = "MaintContractID";
    String PURCHASE_METER_READ = "PurchaseMeterRead";

    String JOB_HISTORY = "JobHistory";
    String REASON_NOT_DONE_ID = "ReasonNotDoneID";
    String EQUIP_STATUS = "EquipStatus";

    String RECIPIENT_LIST = "RecipientList";
    String MANUFACTURER_ID = "ManufacturerID";

    String PRICE_STANDARD = "PriceStandard";

    String TRAVEL = "Travel";

    /**
     * This string is distinct from the METER value, so a row holding both keeps them as two
     * independent entries.
     */
    String METER_OLD = "MeterOld";

    String STORE = "Store";

    String PHONE = "Phone";

    /**
     * This key is separate from METER_TYPE_ID; writing one of them never updates the other.
     */
    String METER_TYPE_ID_OLD = "MeterTypeIDOld";

    String LOCATION = "Location";

    String JOB_CAT_ID = "JobCatID";
    String JOB_ACTION_ID = "JobActionID";
    String JOB_CAUSE_ID = "JobCauseID";

    String MILEAGE_ACTUAL = "MileageActual";
    String TRAVEL_TIME2_ACTUAL = "TravelTime2Actual";

    String SESSION_ZERO = "SessionZero";

    String RECORD_MODIFIED = "RecordModified";

    String JOB_TYPE_NAME = "JobTypeName";
    String ASSET = "Asset";

    String METER_READ = "MeterRead";

    String JOB_EQUIP_ID = "JobEquipID";

    String WARRANTY = "Warranty";

    String SALE_METER_READ = "SaleMeterRead";
    String OBJECT = "Object";
    String MANUAL_PATH = "ManualPath";
    String MULTI_EQUIP = "MultiEquip";
    String INSPECT_TEMPLATE_ID = "InspectTemplateID";
    String TOTAL_WORK_TIME = "TotalWorkTime";
    String SITE_NAME = "SiteName";
    String SRC_PART_ID = "SrcPartID";
    String SALE_PART_ID = "SalePartID";
    String JOB_FINISHED = "JobFinished";
    String ARRIVAL_TIME_TARGET = "ArrivalTimeTarget";
    String JOB_DATE = "JobDate";
    String PRICE_USED = "PriceUsed";
    /**
     * This key is distinct from JOB_TYPE_ID, so a row can carry both values side by side under
     * different keys.
     */
    String JOB_TYPE_ID_OLD = "JobTypeIDOld";
    String SITE_EQUIP_ID = "SiteEquipID";

    String FILENAME = "Filename";
    String STOCK_UNIT_NAME = "StockUnitName";

    String PRICE_CALC_TYPE_ID_PARTS = "PriceCalcTypeIDParts";
    String JOB_GROUP = "JobGroup";

    String INSPECT_ID = "InspectID";
    String PHRASE_ID = "PhraseID";
    String ORIGINAL_INSPECT_TEMPLATE_ID = "OriginalInspectTemplateID";
    /**
     * The value "AttributeCatID" is not the same text as ATTRIB_CAT_ID's "AttribCatID", so the two
     * constants name different keys. Use the one whose spelling matches the data being read.
     */
    String ATTRIBUTE_CAT_ID = "AttributeCatID";
    String TRANS_TYPE_ID = "TransTypeID";
    String SUPERCEDED_BY_ID = "SupercededByID";
    String SX_ITEM = "SXItem";
    String SUP_DOC_ID = "SupDocID";
    String TRAVEL_TIME1_ACTUAL = "TravelTime1Actual";
    String BOOKED_OUT = "BookedOut";
    String VAT_CODE = "VATCode";
    String MISC_TYPE_ID_DEFAULT = "MiscTypeIDDefault";
    String LAST_SELECTED_STORE_ID = "LastSelectedStoreID";
    String VAT_RATE = "VATRate";
    String EQUIP_ITEM_ID = "EquipItemID";
    String STOCK_STATE = "StockState";
    String ENGINEER_PURCHASE = "EngineerPurchase";
    String PURCHASE_WARRANTY_START = "PurchaseWarrantyStart";
    String EQUIP_RETIRED = "EquipRetired";
    String PURCHASE_WARRANTY_LENGTH = "PurchaseWarrantyLength";
    String PURCHASE_WARRANTY_LENGTH_METER = "PurchaseWarrantyLengthMeter";
    String REPLACEMENT_PART_ID = "ReplacementPartID";
    String USER_REF_3_EQUIP = "UserRef3Equip";
    String ACTIVITY_TYPE_ID = "ActivityTypeID";
    String USER_REF_3 = "UserRef3";
    String ENGINEER_ADD = "EngineerAdd";
    String ESTIMATED_DURATION = "EstimatedDuration";
    String STANDARD_TRAVEL_TIME = "StandardTravelTime";
    String EQUIP_VALUE = "EquipValue";
    String LOOKUP_ID = "LookupID";
    String VAT_REG_NO = "VatRegNo";
    String USER_REF_4 = "UserRef4";
    String USER_REF_4_EQUIP = "UserRef4Equip";
    String ENGINEER_SIGNATURE = "EngineerSignature";
    String PRECISION = "Precision";

    String EFFECTIVE_DATE = "EffectiveDate";
    String SUBMIT_START_DATE = "SubmitStartDate";
    String SUBMIT_END_DATE = "SubmitEndDate";
    String DOC_TYPE_ID = "DocTypeID";
    String EQUIP_SUBTYPE_ID = "EquipSubTypeID";
    String ATTRIBUTE_TYPE_ID = "AttributeTypeID";
    String ATTRIBUTE = "Attribute";
    String UNIT_COST = "UnitCost";
    String EQUIP_CAT = "EquipCat";

    String FILE_URL = "FileURL";
    String EQUIP_SUBTYPE="EquipSubType";
    String OBSOLETE = "Obsolete";
    String EQUIP_TYPE = "EquipType";
    String HEADING = "Heading";

    String SERIAL_NO_ITEM = "SerialNoItem";

    String ACTIVITY_ID = "ActivityID";
    String ALLOW_MULTIPLE = "AllowMultiple";
    String ALLOW_UPDATE_ETA = "AllowUpdateETA";
    String ATTRIB_CAT = "AttribCat";
    /**
     * This value uses the shortened "Attrib" spelling, unlike ATTRIBUTE_CAT_ID, so a lookup must
     * use whichever spelling the source data carries.
     */
    String ATTRIB_CAT_ID = "AttribCatID";
    String CONDITION = "Condition";
    String CONTACT_ID = "ContactID";
    String CUSTOMER_SIGNATURE = "CustomerSignature";
    String DISTANCE = "Distance";
    /**
     * Several constants end in an equipment ID: EQUIP_ID, EQUIP_ITEM_ID, SITE_EQUIP_ID,
     * JOB_EQUIP_ID, REPLACEMENT_EQUIP_ID and USER_REF_1_EQUIP_ID. Each has its own string, so each
     * is a separate key.
     */
    String EQUIP_ID = "EquipID";
    String INSPECT_TEMPLATE_TYPE_ID = "InspectTemplateTypeID";
    String INVOICE = "Invoice";
    String LABOUR = "Labour";
    String LABOUR_BUDGET_HOURS = "LabourBudgetHours";
    String LABOUR_CHARGE_ID = "LabourChargeID";
    String LABOUR_ID = "LabourID";
    String LOGO_ID = "LogoID";
    String MANDATORY = "Mandatory";
    String MILEAGE = "Mileage";
    String MISC_TYPE_ID = "MiscTypeID";
    String PART_ID = "PartID";
    String POSITION_TIME = "PositionTime";
    String RECHARGE_LABOUR = "RechargeLabour";
    String RECHARGE_MISC = "RechargeMisc";
    String RECIPIENT_GROUP = "RecipientGroup";
    String RECIPIENT_GROUP_ID = "RecipientGroupID";
    String RECIPIENT_IDS = "RecipientIDs";
    /**
     * This key is separate from RECORD_MODIFIED; the two strings share only the "Record" prefix.
     */
    String RECORD_STATE = "RecordState";
    String SERVER_ID = "ServerID";
    String SORT_ORDER = "SortOrder";
    String SUBJECT = "Subject";
    String SX = "SX";
    String UPDATE_ETA = "UpdateETA";
    String UPLOAD = "Upload";
    String VAN = "Van";

}
