/*
 * Describes the LookupDataGet web service call, which asks for lookup tables and settings in one
 * request. Three name sets are kept: LOOKUPS lists lookup table names, the string constants give
 * code a handle on those same names, and SETTINGS lists setting names. The no-argument constructor
 * registers request properties through initProperties, some with default values. getReadTimeout
 * fixes a two-minute timeout. Callers use getLookupsAndSettings with the names they want back,
 * which goes through MiderelWebMethod.getRemoteProperties.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.util.Log;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class LookupDataGet extends MiderelWebMethod {
	
	/**
	 * Log tag only; SERVICE_NAME below is the full class name and serves as the service key.
	 */
	private static final String TAG = LookupDataGet.class.getSimpleName();

	public static final String SERVICE_NAME = LookupDataGet.class.getName();
	
	private static final String METHOD_NAME = "LookupDataGet";
	private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/LookupDataGet";
	
	/**
	 * Each entry has a constant below with the same text, so renaming a lookup means changing
	 * both; the whole array can be passed as the varargs of getLookupsAndSettings.
	 */
	public static final String[] LOOKUPS = {
		"EquipCat",
		"EquipType",
		"EquipSubType",
		"JobFaults",
		"JobCauses",
		"JobActions",
		"PhraseBook",
		"InspectCode",
		"LabourRates",
		"PublicHolidays",
		"ActivityTypes",
		"EquipUserRef1",
		"JobTypes",
		"AttributeCat",
		"Attributes",
		"AttributeList",
		"MeterTypes",
		"InspectTemplate",
		"InspectTemplateCat",
		"InspectTemplateLines",
		"InspectionDependencies",
		"InspectAttribute",
		"InspectAttributeCat",
		"InspectAttributeType",
		"InspectListCode",
		"InspectReasonsNotDone",
		"SvcType",
		"CustomerReportLogo",
		"EquipStatusJobTypes",
		"MaintContractTypeJobTypes",
		"MiscTypes",
		"StockUnits",
		"JobTypeMiscExcl",
		"JobTypePartsExcl"};
	
	/**
	 * Many of these are the property names registered in initProperties.
	 */
	public static final String JOB_FAULTS = "JobFaults";
	public static final String JOB_CAUSES = "JobCauses";
	public static final String JOB_ACTIONS = "JobActions";
	public static final String PHRASE_BOOK = "PhraseBook";
	public static final String INSPECT_CODE = "InspectCode";
	public static final String LABOUR_RATES = "LabourRates";
	public static final String PUBLIC_HOLIDAYS = "PublicHolidays";
	public static final String ACTIVITY_TYPES = "ActivityTypes";
	public static final String EQUIP_USER_REF1 = "EquipUserRef1";
	public static final String JOB_TYPES = "JobTypes";
	public static final String ATTRIBUTES = "Attributes";
	public static final String ATTRIBUTE_LIST = "AttributeList";
	public static final String ATTRIBUTE_CAT = "AttributeCat";
	public static final String METER_TYPES = "MeterTypes";
	public static final String INSPECT_TEMPLATE = "InspectTemplate";
	public static final String INSPECT_TEMPLATE_CAT = "InspectTemplateCat";
	public static final String INSPECT_TEMPLATE_LINES = "InspectTemplateLines";
	public static final String INSPECTION_DEPENDENCIES = "InspectionDependencies";
	public static final String INSPECT_ATTRIBUTE = "InspectAttribute";
	public static final String INSPECT_ATTRIBUTE_CAT = "InspectAttributeCat";
	public static final String INSPECT_ATTRIBUTE_TYPE = "InspectAttributeType";
	public static final String INSPECT_LIST_CODE = "InspectListCode";
	public static final String INSPECT_REASON_NOT_DONE = "InspectReasonsNotDone";
	public static final String MISC_TYPES = "MiscTypes";
	public static final String SVC_TYPE = "SvcType";
	public static final String CUSTOMER_REPORT_LOGO = "CustomerReportLogo";
	public static final String EQUIP_CAT = "EquipCat";
	public static final String EQUIP_TYPE = "EquipType";
	public static final String EQUIP_SUB_TYPE = "EquipSubType";
	public static final String EQUIP_STATUS_JOB_TYPES = "EquipStatusJobTypes";
	public static final String MAINT_CONTRACT_TYPE_JOB_TYPES = "MaintContractTypeJobTypes";
	public static final String STOCK_UNITS = "StockUnits";

	/**
	 * The text is "JobTypePartsExcl", plural, matching the LOOKUPS entry rather than the
	 * constant's own name.
	 */
	public static final String JOB_TYPE_MISC_EXCL = "JobTypeMiscExcl";
	public static final String JOB_TYPE_PART_EXCL = "JobTypePartsExcl";
	
	
	/**
	 * Setting names, also usable as one varargs array for getLookupsAndSettings; many appear in
	 * initProperties as literals with defaults, and TaxSystem and CustomerTaxCodeExempt also have
	 * constants below.
	 */
	public static final String[] SETTINGS = {
		"ActivityTypeID",
		"AllowCompletedVisitChange",
		"AllowSignOffBeforeComplete",
		"AllowUpdateETA",
		"AutoSetVisitTimeOff",
		"BaseCurrencySymbol",
		"CanAddEquipAttributes",
		"CanCreateEquipment",
		"CanCreateJobs",
		"CanCreateMakeModel",
		"CanModifyEquip",
		"CanModifyEquipAttributes",
		"CanModifyEquipSvcDetails",
		"CanModifySiteNotes",
		"CanRetireEquip",
		"CanViewJobSheetPrices",
		"MustSpecifyNewEquipNo",
		"DefaultJobTypeID",
		"EmployeeID",
		"EngineerName",
		"EquipDefaultFromMakeModel",
		"EquipReplaceMakeModelDefault",
		"EquipUserRef1Caption",
		"EquipUserRef2Caption",
		"EquipUserRef3Caption",
		"EquipUserRef4Caption",
		"FlatChargeProductTaxCodeID",
		"HideTargetDuration",
		"HistoryDays",
		"JobListUseETA",
		"JobListUseSiteTown",
		"JobMustCompleteInspection",
		"JobSheetHideTravel",
		"JobSheetHideWorkingTimes",
		"LabourProductTaxCodeID",
		"LanguageID",
		"LastSubmittedDate",
		"LiveSyncInterval",
		"LookupSyncInterval",
		"LogCommsErrors",
		"MeterBilling",
		"MileageProductTaxCodeID",
		"MiscTypeIDDefault",
		"PartsPricesToFourDecimalPlaces",
		"PromptNoMeterRead",
		"SiteNotesWarning",
		"StockShowSellingPrice",
		"StockShowSupplier",
		"StockSyncInterval",
		"TimesheetUseFlexitime",
		"UseAttributeCategoryFiltering",
		"UseEstimatedDuration",
		"UseManuals",
		"UseTimesheets",
		"WarrantyJobTypeID",
		"WorkingTimes",
		"CanCreateEquipMeters",
		"MakeModelDefaultSvcTypes",
		"TaxSystem",
		"CustomerTaxCodeExempt",
		"CanChangeJobType",
		"CanCreateFollowUpVisit",
		"StoreID",
		"CanChooseStoreOnJobParts",
		"CanChooseOtherStoresOnJobParts",
		"CanChooseOtherEngineersVansOnJobParts",
		"CanConfirmAllDone"
		};

	/**
	 * TAX_SYSTEM and CUSTOMER_TAX_EXEMPT_CODE repeat SETTINGS entries, while CustomerTaxCodes and
	 * TaxCodes appear in neither list above.
	 */
	public static final String CUSTOMER_TAX_CODES = "CustomerTaxCodes";
	public static final String TAX_CODES = "TaxCodes";
	public static final String TAX_SYSTEM = "TaxSystem";
	public static final String CUSTOMER_TAX_EXEMPT_CODE = "CustomerTaxCodeExempt";

	public LookupDataGet() {
		// Zero and an empty string fill the base error number and message slots; the properties
		// are registered straight after.
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		initProperties();		
	}
	
	@Override
	public Integer getReadTimeout() {
		// Ignores the inherited timeout: 2 × 60 × 1000 gives 120000 ms on every call, and each
		// call writes a debug log line.
		Log.d(TAG, "Setting timeout to 2 mins for lookup service");
		return 2 * 60 * 1000; // 2 minutes
	}


	private void initProperties() {

		// Table entries are registered by name alone, while most settings carry a default of their
		// type: false for flags, 0 for numbers and IDs, and a string for LastSubmittedDate.
		addProperty(JOB_FAULTS);
        addProperty(JOB_CAUSES);
        addProperty(JOB_ACTIONS);
        addProperty(PHRASE_BOOK);
        // BaseCurrencySymbol and EngineerName are settings, yet like the tables they are
        // registered without a default.
        addProperty("BaseCurrencySymbol");
        addProperty(INSPECT_CODE);
        addProperty("EngineerName");
        // The three sync interval settings default to 0.
        addProperty("LookupSyncInterval", 0);
        addProperty("StockSyncInterval", 0);
        addProperty("LiveSyncInterval", 0);
        addProperty("WorkingTimes");
        addProperty("JobSheetHideWorkingTimes", false);
        addProperty("JobSheetHideTravel", false);
        addProperty("LabourProductTaxCodeID", 0);
        addProperty("FlatChargeProductTaxCodeID", 0);
        addProperty("MileageProductTaxCodeID", 0);
        addProperty(LABOUR_RATES);
        addProperty(PUBLIC_HOLIDAYS);
        addProperty(ACTIVITY_TYPES);
        // The only setting here given a non-empty string default.
        addProperty("LastSubmittedDate", "23:59:59Z");
        addProperty("HistoryDays", 0);
        addProperty("ActivityTypeID", 0);
        addProperty("AllowCompletedVisitChange", false);
        addProperty("AllowSignOffBeforeComplete", false);
        addProperty("PromptNoMeterRead", false);
        // EquipUserRef1 is a lookup table, while the four captions that follow are settings
        // registered without defaults.
        addProperty(EQUIP_USER_REF1);
        addProperty("EquipUserRef1Caption");
        addProperty("EquipUserRef2Caption");
        addProperty("EquipUserRef3Caption");
        addProperty("EquipUserRef4Caption");
        addProperty("CanCreateJobs", false);
        addProperty("CanCreateEquipment", false);
        addProperty(JOB_TYPES);
        addProperty("DefaultJobTypeID", 0);
        addProperty("WarrantyJobTypeID", 0);
        addProperty("EmployeeID", 0);
        addProperty("JobListUseSiteTown", false);
        addProperty("UseTimesheets", false);
        addProperty("TimesheetUseFlexitime", false);
        addProperty("JobListUseETA", false);
        // Defaults to the number 0, not false, although it is named like the boolean flags around
        // it.
        addProperty("JobMustCompleteInspection", 0);
        addProperty("CanModifyEquipAttributes", false);
        addProperty("CanAddEquipAttributes", false);
        addProperty("CanModifySiteNotes", false);
        addProperty("SiteNotesWarning", false);
        addProperty("CanRetireEquip", false);
        addProperty(ATTRIBUTES);
        addProperty(ATTRIBUTE_CAT);
        addProperty(ATTRIBUTE_LIST);
        addProperty("UseAttributeCategoryFiltering", false);
        addProperty(METER_TYPES);
        addProperty("MeterBilling", false);
        addProperty("CanCreateEquipMeters", false);
        addProperty(INSPECT_TEMPLATE);
        addProperty(INSPECT_TEMPLATE_LINES);
        addProperty(INSPECTION_DEPENDENCIES);
        addProperty(INSPECT_ATTRIBUTE);
        addProperty(INSPECT_ATTRIBUTE_CAT);
        addProperty(INSPECT_ATTRIBUTE_TYPE);
        addProperty(INSPECT_LIST_CODE);
        addProperty(INSPECT_REASON_NOT_DONE);
        addProperty(MISC_TYPES);
        addProperty(SVC_TYPE);
        addProperty("HideTargetDuration", false);
        addProperty("AutoSetVisitTimeOff", false);
        addProperty("AllowUpdateETA", false);
        addProperty("UseEstimatedDuration", false);
        addProperty("UseManuals", false);
        addProperty(CUSTOMER_REPORT_LOGO);
        addProperty("CanCreateMakeModel", false);
        addProperty(EQUIP_CAT);
        addProperty(EQUIP_TYPE);
        addProperty(EQUIP_SUB_TYPE);
        addProperty("MiscTypeIDDefault", 0);
        addProperty("EquipDefaultFromMakeModel", false);
        addProperty("MakeModelDefaultSvcTypes", false);
        addProperty("MustSpecifyNewEquipNo", false);
        // These two flags, and the three store-choice flags below, default to true where the other
        // permission flags default to false.
        addProperty("CanChangeJobType", true);
        addProperty("CanCreateFollowUpVisit", true);
        addProperty("CanViewJobSheetPrices", false);
        addProperty("PartsPricesToFourDecimalPlaces", false);
        addProperty("LogCommsErrors", false);
        addProperty("StoreID", 0);
        addProperty("CanChooseStoreOnJobParts", true);
        addProperty("CanChooseOtherStoresOnJobParts", true);
        addProperty("CanChooseOtherEngineersVansOnJobParts", true);
        addProperty("EquipReplaceMakeModelDefault", false);
        addProperty("CanConfirmAllDone", false);
        addProperty(JOB_TYPE_MISC_EXCL);
        addProperty(JOB_TYPE_PART_EXCL);

	}

	/**
	 * Passes an empty constructor-argument array, matching the no-argument constructor, plus the
	 * requested names; a caller can pass LOOKUPS or SETTINGS directly as the varargs, or a few
	 * names such as JOB_TYPES and EQUIP_CAT.
	 */
	public static MiderelWebResponse getLookupsAndSettings(String ...requests) throws MiderelRemoteDataException {
		return MiderelWebMethod.getRemoteProperties(SERVICE_NAME, 
				new Object[]{}, requests);
	}
	

}
