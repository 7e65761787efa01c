/*
 * Collects the app's shared constants in one interface: int codes, grouped by feature, for
 * requests, dialogs, progress and confirmation states, and String keys for values passed between
 * screens. Because it extends ColumnNames, a class that implements it also sees that interface's
 * constants unqualified. Nothing here runs; the only rule is that codes compared against each
 * other stay distinct, and the int codes declared here currently share no value.
 */
package uk.co.cytarix.android.utils;

import uk.co.cytarix.android.tablebeans.ColumnNames;

public interface IntentConstants extends ColumnNames {
	
	/**
	 * Codes 120 to 130 cover signature capture and the inspection stages; a handler that switches
	 * on a returned code relies on none of them matching another code in this interface.
	 */
	public static final int REQUEST_SIGNATURE_CAPTURE = 120;
	public static final int REQUEST_ENGINEER_SIGNATURE_CAPTURE = 121;
	public static final int PRE_VISIT_INSPECTIONS = 122;
	public static final int PASS_FAIL_INSPECTIONS = 123;
	public static final int POST_VISIT_INSPECTIONS = 124;	
	public static final int EQUIPMENT_CHECK_INSPECTIONS = 125;
	public static final int SURVEY_INSPECTIONS = 126;
	
	public static final int EQUIPMENT_INSPECTIONS_COMPLETE = 129;
	public static final int EQUIPMENT_LAST_DONE = 130;
	
	public static final int PRINT_REQUEST = 817;

	/**
	 * Progress and working indicators; the values need not follow declaration order (900, 902,
	 * 901), they only have to differ from one another.
	 */
	public static final int LOADING_PROGRESS = 900;
	public static final int CHECKING_DATA_PROGRESS = 902;
	public static final int REFRESHING_PROGRESS = 901;
	public static final int ERROR_HANDLER = 747;
	public static final int WORKING = 810;

	/**
	 * The 400 to 440 block covers completion checks and payment; gaps such as 431 and 432 are free
	 * in this interface, so new codes can go there without clashing.
	 */
	public static final int ATTRIBUTE_LIST = 400;
	public static final int REASONS_NOT_DONE = 410;
	public static final int FILL_LATER = 420;
	public static final int COMPLETION_WARNING = 430;
	public static final int OK_TO_COMPLETE = 433;

	public static final int UNABLE_TO_COMPLETE = 435;
	public static final int UNABLE_TO_COMPLETE_MANDATORY = 436;

	public static final int PAYMENT_COLLECTED = 440;
	
	public static final int EDIT_PART = 303;
	public static final int EDIT_FURTHER_PART = 304;
	public static final int NEW_EQUIPMENT = 305;

	public static final int AUTHENTICATING = 910;
	public static final int UPDATING = 941;

	/**
	 * Equipment and site lookup codes sit in the 89 to 98 range, below the 120 signature block.
	 */
	public static final int EQUIPMENT_ADD = 90;
	public static final int EQUIPMENT_FOUND = 89;
	public static final int SITE_FOUND = 94;
	public static final int EQUIPMENT_SEARCH = 92;
	public static final int EQUIPMENT_HISTORY = 98;

	// metering
	public static final int ADD_METER = 604;
	/**
	 * Meter codes run 601 to 605 but are declared out of order; ADD_METER above is 604.
	 */
	public static final int METER = 601;
	public static final int METER_NAME = 602;
	public static final int NO_METER_READING = 605;
	public static final int METER_TYPE = 603;
	
	public static final int INCOMPLETE_SURVEY = 425;
	public static final int EQUIPMENT_STATUS = 96;

	public static final int PHRASEBOOK_1 = 501;
	public static final int PHRASEBOOK_2 = 502;

	public static final int PARTS_LIST_RESULT = 70;
	public static final int PART_ADDED = 71;

	public static final int MAKE_LIST = 801;
	public static final int MODEL_LIST = 802;
	public static final int MAKE_CHANGE = 80;

	public static final int MODEL_CHANGE = 81;
	
	public static final int CONTACT_LIST = 800;

	public static final int STORE_RESULT = 803;

	// values for confirmation dialog

	public static final int CONFIRM_1 = '1';
	/**
	 * These take char literals, so each int holds the character's code: CONFIRM_1 is 49 and
	 * CONFIRM_2 is 50, not 1 and 2. Compare against the constants, never against plain digits.
	 */
	public static final int CONFIRM_2 = '2';
	public static final int CONFIRM_3 = '3';	
	public static final int CONFIRM_4 = '4';
	public static final int CONFIRM_5 = '5';
	
	public static final int MANUALS_OPTIONS = 76;
	public static final int SHOW_MANUALS = 75;
	
		
	/**
	 * Maximum length for a text field
	 */
	public static final int MAX_TEXT_LENGTH_255 = 255;
	
	/**
	 * From here most members are String keys rather than codes; each text must stay unique, since
	 * two keys with the same text would read and write the same stored value.
	 */
	public static final String ID = "_id";
	public static final String IS_NEW = "new";
	public static final String EQUIP = "Equip";
	public static final String SITE = "Site";
	public static final String SITE_NAME = "siteName";
	public static final String EQUIP_HISTORY_TEXT = "EquipHistoryText";
	public static final String EQUIPMENT_CHECK = "equipmentCheck";
	public static final String EQUIPMENT_DONE_SERVICE = "equipmentDoneService";
	public static final String NEXT = "next";
	public static final String POSITION = "pos";
	public static final String PREVIOUS = "previous";
	public static final String ADD_PART_MODE = "addPartMode";
	public static final String VALIDATOR = "validator";
	public static final String CONTEXT = "ctx";
	public static final String EQUIP_SEARCH_LOCAL_READ_ONLY = "equipSearchLocalReadOnly";
	public static final String EQUIP_SEARCH_STATE = "equipSearchState";
	public static final String SESSION_COMPLETE = "sessionComplete";
	public static final String INSPECTION_FILL = "inspectionFill";
	public static final String INSPECTION_FILL_MESSAGE = "inspectionFillMsg";
	public static final String READING = "reading";
	
	
	public static final String SERVICE_TYPE = "serviceType";
	public static final String CLEANUP_DECRYPTED = "cleanupDecrypted";
	public static final String DECRYPTED_FILE = "decryptedFile";	
	
	public static final String EXCEPTION = "exception";

	public static final String START_TRAVEL_NAVIGATION = "startTravelNavigation";
	
	public static final String METER_CONTEXT = "meterContext";
	public static final String DATE_SELECTOR = "dateSelector";
	
	public static final String MODE = "mode";
	public static final String JOB_METER = "jobMeter";
	public static final String JOB_DATE = "jobDate";
	
	public static final String READ_ONLY = "readOnly";
	public static final String BACK_REQUESTED = "backRequested";
	
	public static final String PART_MODE = "PM";
	
	/**
	 * Two int codes sit among the String keys; 756 and 757 still must not collide with the ints
	 * above.
	 */
	public static final int SELECT_IMPORT_FILE = 756;
	public static final int IMPORT_DATABASE = 757;
	public static final String IMPORT_STATE = "importState";
	
	public static final String PHRASEBOOK_VIEW = "phrasebookView";
	
	public static final String SELECTED_IMAGES = "selectedImages";
	
	public static final String SEARCH_MATCHED_FILTERED = "searchMatchedFiltered";
	public static final String SEARCH_MATCHED_IDS = "searchMatchedIds";
	public static final String SEARCH_MATCHED_LOCAL = "searchMatchedLocal";

	public static final String MANUAL_PATH = "manualPath";
	
	public static final String SIGNATURE_SOURCE = "signatureSource";
	
	/* Key identifiers for values pass in Extras*/
	public static final String EXTRA_REPLACE = "replace";
	
	/**
	 * Extra keys are short lowercase texts; EXTRA_SERIAL_NUMBERS and EXTRA_SX_NUMBERS differ only
	 * by prefix, so use the constants rather than retyping the strings.
	 */
	public static final String EXTRA_JOB = "job";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "msg";
	public static final String EXTRA_PART = "part";
	public static final String EXTRA_SESSION = "session";
	public static final String EXTRA_PARAMETERS = "parameters";
	public static final String EXTRA_SERIAL_NUMBERS = "serialnos";
	public static final String EXTRA_SX_NUMBERS = "sxnos";
	public static final String EXTRA_RESTART = "restart";
	
	
	/**
	 * ACTIVITY_RESTART and EFFECTIVE_ACTIVITY are plain int codes outside the grouped ranges
	 * above.
	 */
	public static final int ACTIVITY_RESTART = 43;
	public static final int EFFECTIVE_ACTIVITY = 999;
	
		
	public static final String EXTRA_EQUIP_ITEM_ID_CHANGED = "EquipIdChanged";
}
