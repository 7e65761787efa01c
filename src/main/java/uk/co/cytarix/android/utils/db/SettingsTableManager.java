/*
 * Keeps the app's configuration as string key/value rows in the settings table and reads them back
 * through typed getters. Each getter reads one row with SettingsTableBean.getInstance and parses
 * it with commons-lang: numbers parse to 0 and flags to false when the value is missing or
 * unreadable. populateSettings replaces the whole set in one batch from a server property map,
 * after splitting a working-times table into per-day rows. A few setters overwrite single rows:
 * mileage, departure time, submission date, names and sync timestamps. getLocalId issues
 * decreasing negative temporary keys; their counter can be exported as JSON and later restored
 * from Preferences through recoverLocalId.
 */
package uk.co.cytarix.android.utils.db;

import android.content.ContentValues;
import android.util.Log;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.financial.TaxSystem;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.settings.SettingsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.valueobjects.AppConstants;

/**
 * Holds only static members, so every caller shares the same settings table and no per-instance
 * state exists.
 */
public class SettingsTableManager {

    /**
     * The private constructor stops instantiation, since the class is used only through its static
     * methods.
     */
    private SettingsTableManager() {
    }

    /**
     * Log tag used by populateSettings, getLocalIdAsJson and the InspectionCompletion lookup.
     */
    private static final String TAG = SettingsTableManager.class.getSimpleName();

    /**
     * Names of the rows in the settings table. refreshDatabase stores the server map's keys
     * exactly as given, so each constant must match the server's key text, case included, or its
     * getter reads an absent row.
     */
    public static class Key {

        public static final String ENGINEER_NAME = "EngineerName";
        public static final String STORE_ID = "StoreID";
        public static final String DEFAULT_JOB_TYPE_ID = "DefaultJobTypeID";
        public static final String WARRANTY_JOB_TYPE_ID = "WarrantyJobTypeID";
        public static final String START_MILEAGE = "StartMileage";
        public static final String DEPARTURE_TIME = "DepartureTime";
        public static final String LOOKUP = "Lookup";
        public static final String STOCK = "Stock";
        public static final String INITIAL = "Initial";
        public static final String LAST_SUBMITTED_DATE = "LastSubmittedDate";
        public static final String EMPLOYEE_ID = "EmployeeID";
        public static final String ACTIVITY_TYPE_ID = "ActivityTypeID";
        public static final String LANGUAGE_ID = "LanguageID";
        public static final String LOCAL_ID = "LocalID"; // last issued temporary negative key
        public static final String MESSAGE_ATTACHMENTS_FOLDER = "MessageAttachmentsFolder"; // folder name for get flattened file attchments for Messages
        public static final String DEVICE_NAME = "DeviceName";
        public static final String USER_NAME = "UserName";
        public static final String DATAFILE_ID = "DataFileID"; // data file version
        public static final String METER_BILLING = "MeterBilling";
        public static final String PROMPT_NO_METER_READ = "PromptNoMeterRead";
        public static final String USE_TIMESHEETS = "UseTimesheets";
        public static final String TIMESHEET_USE_FLEXITIME = "TimesheetUseFlexitime";
        public static final String TAX_SYSTEM = "TaxSystem";
        public static final String CUSTOMER_TAX_CODE_EXEMPT = "CustomerTaxCodeExempt";
        public static final String LABOUR_PRODUCT_TAX_CODE_ID = "LabourProductTaxCodeID";
        public static final String MILEAGE_PRODUCT_TAX_CODE_ID = "MileageProductTaxCodeID";
        public static final String FLAT_CHARGE_PRODUCT_TAX_CODE_ID = "FlatChargeProductTaxCodeID";
        public static final String JOBSHEET_HIDE_WORKING_TIMES = "JobSheetHideWorkingTimes";
        public static final String JOBSHEET_HIDE_TRAVEL = "JobSheetHideTravel";
        public static final String USE_MANUALS = "UseManuals";
        public static final String JOB_MUST_COMPLETE_INSPECTION = "JobMustCompleteInspection";
        public static final String JOB_LIST_USE_SITE_TOWN = "JobListUseSiteTown";
        public static final String JOB_LIST_USE_ETA = "JobListUseETA";
        public static final String HISTORY_DAYS = "HistoryDays";
        public static final String LIVE_SYNC_INTERVAL = "LiveSyncInterval";
        public static final String STOCK_SYNC_INTERVAL = "StockSyncInterval";
        public static final String LOOKUP_SYNC_INTERVAL = "LookupSyncInterval";
        public static final String BASE_CURRENCY_SYMBOL = "BaseCurrencySymbol";
        public static final String MISC_TYPE_ID_DEFAULT = "MiscTypeIDDefault";
        public static final String HIDE_TARGET_DURATION = "HideTargetDuration"; // Call durations job sheet
        public static final String SITE_NOTES_WARNING = "SiteNotesWarning";
        public static final String ALLOW_COMPLETED_VISIT_CHANGE = "AllowCompletedVisitChange"; // allow change of completed visits once revisit created
        public static final String EQUIP_USER_REF1_CAPTION = "EquipUserRef1Caption"; // caption for equipment user reference 1 eg ' Asset Ref'
        public static final String EQUIP_USER_REF2_CAPTION = "EquipUserRef2Caption"; // caption for equipment user reference 2 eg ' Asset Ref'
        public static final String EQUIP_USER_REF3_CAPTION = "EquipUserRef3Caption"; // caption for equipment user reference 3 eg ' Asset Ref'
        public static final String EQUIP_USER_REF4_CAPTION = "EquipUserRef4Caption"; // caption for equipment user reference 4 eg ' Asset Ref'
        public static final String EQUIP_DEFAULT_FROM_MAKE_MODEL = "EquipDefaultFromMakeModel"; // default some equiment captions and svc type from make/mod
        public static final String EQUIP_REPLACE_MAKE_MODEL_DEFAULT = "EquipReplaceMakeModelDefault"; // default make/model of replacement equipment to be the same as that being replaced
        public static final String MUST_SPECIFY_NEW_EQUIP_NO = "MustSpecifyNewEquipNo"; // flag indicating that new equipment numbers must be prescribed rather than auto-generated
        public static final String USE_ATTRIBUTE_CATEGORY_FILTERING = "UseAttributeCategoryFiltering";
        public static final String AUTO_SET_VISIT_TIME_OFF = "AutoSetVisitTimeOff";
        public static final String MAKE_MODEL_DEFAULT_SVC_TYPES = "MakeModelDefaultSvcTypes";
        public static final String JOB_LIST_VIEW_MORE_DETAILS = "JobListViewMoreDetails"; // flag indicating whether to view more jobs details button on default job list search screen
        public static final String METER_LIST_SORT_ORDER = "MeterListSortOrder"; // order options equipment and site
        public static final String METER_LIST_VIEW_MORE_DETAILS = "MeterListViewMoreDetails"; // flag indicating whether to view more meter details button on default job list search screen
        public static final String LOG_COMMS_ERRORS = "LogCommsErrors"; // indicates whether errors need to be uploaded to the server
        /**
         * This key is never stored as a row: refreshDatabase removes it and writes its table out
         * as the fourteen WORKING_DAY_START and WORKING_DAY_END keys below.
         */
        public static final String WORKING_TIMES = "WorkingTimes";
        public static final String WORKING_DAY_START_MON = "WorkingDayStartMon";
        public static final String WORKING_DAY_END_MON = "WorkingDayEndMon";
        public static final String WORKING_DAY_START_TUE = "WorkingDayStartTue";
        public static final String WORKING_DAY_END_TUE = "WorkingDayEndTue";
        public static final String WORKING_DAY_START_WED = "WorkingDayStartWed";
        public static final String WORKING_DAY_END_WED = "WorkingDayEndWed";
        public static final String WORKING_DAY_START_THU = "WorkingDayStartThu";
        public static final String WORKING_DAY_END_THU = "WorkingDayEndThu";
        public static final String WORKING_DAY_START_FRI = "WorkingDayStartFri";
        public static final String WORKING_DAY_END_FRI = "WorkingDayEndFri";
        public static final String WORKING_DAY_START_SAT = "WorkingDayStartSat";
        public static final String WORKING_DAY_END_SAT = "WorkingDayEndSat";
        public static final String WORKING_DAY_START_SUN = "WorkingDayStartSun";
        public static final String WORKING_DAY_END_SUN = "WorkingDayEndSun";
        public static final String CAN_VIEW_JOB_SHEET_PRICES = "CanViewJobSheetPrices";
        public static final String CAN_CREATE_JOBS = "CanCreateJobs";
        public static final String CAN_CHANGE_JOB_TYPE = "CanChangeJobType";
        public static final String ALLOW_SIGNOFF_BEFORE_COMPLETE = "AllowSignOffBeforeComplete";
        public static final String CAN_CREATE_FOLLOW_UP_VISIT = "CanCreateFollowUpVisit";
        public static final String CAN_CREATE_EQUIP_METERS = "CanCreateEquipMeters";
        public static final String CAN_CREATE_MAKE_MODEL = "CanCreateMakeModel";
        public static final String CAN_CONFIRM_ALL_DONE = "CanConfirmAllDone";
        public static final String CAN_CREATE_EQUIPMENT = "CanCreateEquipment";
        public static final String CAN_MODIFY_SITE_NOTES = "CanModifySiteNotes";
        public static final String CAN_MODIFY_EQUIP = "CanModifyEquip";
        public static final String CAN_RETIRE_EQUIP = "CanRetireEquip";
        public static final String CAN_MODIFY_EQUIP_ATTRIBUTES = "CanModifyEquipAttributes";
        public static final String CAN_ADD_EQUIP_ATTRIBUTES = "CanAddEquipAttributes";
        public static final String CAN_MODIFY_EQUIP_SVC_DETAILS = "CanModifyEquipSvcDetails";
        public static final String STOCK_SHOW_SUPPLIER = "StockShowSupplier";
        public static final String STOCK_SHOW_SELLING_PRICE = "StockShowSellingPrice";
        public static final String ALLOW_UPDATE_ETA = "AllowUpdateETA";
        public static final String USE_ESTIMATED_DURATION = "UseEstimatedDuration";
        public static final String PARTS_PRICES_TO_FOUR_DECIMAL_PLACES = "PartsPricesToFourDecimalPlaces";
        public static final String CAN_CHOOSE_STORE_ON_JOB_PARTS = "CanChooseStoreOnJobParts";
        public static final String CAN_CHOOSE_OTHER_STORES_ON_JOB_PARTS = "CanChooseOtherStoresOnJobParts";
        public static final String CAN_CHOOSE_OTHER_ENGINEERS_VANS_ON_JOB_PARTS =
                "CanChooseOtherEngineersVansOnJobParts";
    }

    /**
     * Modes for completing an inspection, each tied to the integer stored under
     * JOB_MUST_COMPLETE_INSPECTION.
     */
    public enum InspectionCompletion {

        ALLOW_PARTIAL(0),
        MUST_COMPLETE(1),
        ALL_OR_NOTHING(2),
        SURVEY_OPTIONAL(99);
        /**
         * key for inspection completion value
         */
        private int key;

        private InspectionCompletion(int i) {
            key = i;
        }

        /**
         * Determine the inspection completion value from its stored key
         *
         * @param value the inspection completion value
         * @return enum value
         */
        public static InspectionCompletion getValue(int value) {
            // Key 2 is rejected before the search, so this method never returns ALL_OR_NOTHING
            // even though that constant carries key 2.
            if (value == 2) {
                Log.d(TAG, "Throwinga wobbly");
                throw new IllegalArgumentException("Unexpected Inspection Completion key - old ALL OR NOTHING :" + value);
            }

            // Linear search over the constants: 0, 1 and 99 map to ALLOW_PARTIAL, MUST_COMPLETE
            // and SURVEY_OPTIONAL, and any other value, such as 3 or -1, falls through to the
            // exception below.
            for (InspectionCompletion c : InspectionCompletion.values()) {
                if ((c.key == value)) {
                    return c;
                }
            }
            throw new IllegalArgumentException("Unexpected Inspection Completion key :" + value);
        }
    }

    /**
     * Writes the whole property map first, then checks the inspection setting. A bad value
     * therefore throws after the rows are already committed. If the value is absent or not a
     * number, Integer.valueOf throws NumberFormatException. If it is not a String, the cast throws
     * ClassCastException. If it is 2 or an unknown key, getValue throws IllegalArgumentException.
     */
    public static void populateSettings(DBManager db, HashMap<String, Object> properties) {
        refreshDatabase(db, properties);

        Log.d(TAG, String.format("Settings data contains %s rows",
                db.getRowCount(SettingsTableBean.TABLE)));
        // The lookup is inside the log call only for its validating side effect; the log text
        // itself is incidental.
        Log.d(TAG, "Call to force check on inspection completion value " + InspectionCompletion.getValue(
                Integer.valueOf((String) properties.get(Key.JOB_MUST_COMPLETE_INSPECTION))));

    }

    public static String getEngineerName() {
        return getStringValue(Key.ENGINEER_NAME);
    }

    /**
     * The boxed Integer comes from getIntValue's int, so it is never null: a missing or
     * non-numeric row yields 0.
     */
    public static Integer getDefaultJobTypeID() {
        return getIntValue(Key.DEFAULT_JOB_TYPE_ID);
    }

    public static Integer getDefaultMiscTypeID() {
        return getIntValue(Key.MISC_TYPE_ID_DEFAULT);
    }

    public static Integer getDefaultStoreID() {
        return getIntValue(Key.STORE_ID);
    }

    /**
     * Reads back what setStartMileage stores; before anything is stored this returns 0.
     */
    public static int getStartMileage() {
        return getIntValue(Key.START_MILEAGE);
    }

    /**
     * The Integer is turned into text with toString, so passing null throws NullPointerException
     * before anything is written.
     */
    public static void setStartMileage(Integer millage) {
        SettingsTableBean settingsTableBean = new SettingsTableBean(Key.START_MILEAGE,
                millage.toString(), true);
        // The one-argument replace is used here, whereas the timestamp setters pass the caller's
        // DBManager to replace.
        SettingsTableBean.replace(settingsTableBean.getContentValues());
    }

    public static String getDepartureTime() {
        return getStringValue(Key.DEPARTURE_TIME);
    }

    public static int getWarrantyJobTypeId() {
        return getIntValue(Key.WARRANTY_JOB_TYPE_ID);
    }

    public static void setDepartureTime(String departureTime) {
        SettingsTableBean settingsTableBean = new SettingsTableBean(Key.DEPARTURE_TIME,
                departureTime, true);
        SettingsTableBean.replace(settingsTableBean.getContentValues());
    }

    public static void setLookUp(LocalDateTime newLookUp, DBManager db) {
        // Timestamps are stored as text in DateUtility.INTERNAL_DATE_FORMAT; getLookup and
        // getStock read them back with DateUtility.parseDateTime.
        SettingsTableBean settingsTableBean = new SettingsTableBean(Key.LOOKUP,
                newLookUp.toString(DateUtility.INTERNAL_DATE_FORMAT), true);
        // Writes through the supplied DBManager, so the caller decides which connection receives
        // the row.
        SettingsTableBean.replace(settingsTableBean.getContentValues(), db);
    }

    public static void setStock(LocalDateTime newStock, DBManager db) {
        SettingsTableBean settingsTableBean = new SettingsTableBean(Key.STOCK,
                newStock.toString(DateUtility.INTERNAL_DATE_FORMAT), true);
        // Same pattern as setLookUp, for the stock sync timestamp read back by getStock.
        SettingsTableBean.replace(settingsTableBean.getContentValues(), db);
    }

    public static void setInitial(LocalDateTime initial, DBManager db) {
        SettingsTableBean settingsTableBean = new SettingsTableBean(Key.INITIAL,
                initial.toString(DateUtility.INTERNAL_DATE_FORMAT), true);
        SettingsTableBean.replace(settingsTableBean.getContentValues(), db);
    }

    public static int getEmployeeID() {
        return getIntValue(Key.EMPLOYEE_ID);
    }

    public static String getLastSubmittedDate() {
        return getStringValue(Key.LAST_SUBMITTED_DATE);
    }


    public static void setLastSubmittedDate(String newSubmittedDate) {
        SettingsTableBean settingsTableBean = new SettingsTableBean(Key.LAST_SUBMITTED_DATE,
                newSubmittedDate, true);
        // The string is stored exactly as given; getLastSubmittedDate returns it without parsing.
        SettingsTableBean.replace(settingsTableBean.getContentValues());
    }

    public static int getActivityTypeID() {
        return getIntValue(Key.ACTIVITY_TYPE_ID);
    }

    public static String getDeviceName() {
        return getStringValue(Key.DEVICE_NAME);
    }

    public static void setDeviceName(String name) {
        SettingsTableBean settingsTableBean = new SettingsTableBean(Key.DEVICE_NAME, name, true);
        // Unlike the other setters, this one checks replace's row result.
        long result = SettingsTableBean.replace(settingsTableBean.getContentValues());
        // A result of -1 is treated as a failed write and raised as MiderelRuntimeException, so
        // the caller cannot go on with the old device name unnoticed.
        if (-1L == result) {
            throw new MiderelRuntimeException("Unable to replace device name");
        }
    }

    public static String getUserName() {
        return getStringValue(Key.USER_NAME);
    }

    public static void setUserName(String name) {
        SettingsTableBean settingsTableBean = new SettingsTableBean(Key.USER_NAME, name, true);
        long result = SettingsTableBean.replace(settingsTableBean.getContentValues());
        // Same failure check as setDeviceName: -1 from replace becomes MiderelRuntimeException.
        if (-1L == result) {
            throw new MiderelRuntimeException("Unable to replace user name");
        }
    }

    public static boolean isMeterBilling() {
        return getBooleanValue(Key.METER_BILLING);
    }

    public static boolean isPromptNoMeterRead() {
        return getBooleanValue(Key.PROMPT_NO_METER_READ);
    }

    public static boolean isUseTimesheets() {
        return getBooleanValue(Key.USE_TIMESHEETS);
    }

    public static boolean isFlexiTime() {
        return getBooleanValue(Key.TIMESHEET_USE_FLEXITIME);
    }

    public static boolean isLogCommsErrors() {
        return getBooleanValue(Key.LOG_COMMS_ERRORS);
    }

    public static TaxSystem getTaxSystem() {
        // A missing or non-numeric row passes 0 to TaxSystem.fromId, so what comes back then
        // depends on how fromId treats 0.
        return TaxSystem.fromId(getIntValue(Key.TAX_SYSTEM));
    }

    public static int getTaxCodeExempt() {
        return getIntValue(Key.CUSTOMER_TAX_CODE_EXEMPT);
    }

    public static int getLabourVatRateId() {
        return getIntValue(Key.LABOUR_PRODUCT_TAX_CODE_ID);
    }

    public static int getMileageVatRateId() {
        return getIntValue(Key.MILEAGE_PRODUCT_TAX_CODE_ID);
    }

    public static int getFlatChargeVatRateId() {
        return getIntValue(Key.FLAT_CHARGE_PRODUCT_TAX_CODE_ID);
    }

    public static boolean isJobSheetHideWorkingTimes() {
        return getBooleanValue(Key.JOBSHEET_HIDE_WORKING_TIMES);
    }

    public static boolean isJobSheetHideTravel() {
        return getBooleanValue(Key.JOBSHEET_HIDE_TRAVEL);
    }

    public static boolean isUseManuals() {
        return getBooleanValue(Key.USE_MANUALS);
    }

    public static InspectionCompletion getInspectionCompletionMode() {
        // A missing row parses to 0 and yields ALLOW_PARTIAL, while a stored 2 or any unknown
        // value throws IllegalArgumentException here on each call.
        return InspectionCompletion.getValue(getIntValue(Key.JOB_MUST_COMPLETE_INSPECTION));
    }

    public static boolean isJobListUseSiteTown() {
        return getBooleanValue(Key.JOB_LIST_USE_SITE_TOWN);
    }

    public static boolean isJobListUseETA() {
        return getBooleanValue(Key.JOB_LIST_USE_ETA);
    }

    public static boolean isCompletedVisitChangeAllowed() {
        return getBooleanValue(Key.ALLOW_COMPLETED_VISIT_CHANGE);
    }

    public static boolean isEquipReplaceMakeModelDefault() {
        return getBooleanValue(Key.EQUIP_REPLACE_MAKE_MODEL_DEFAULT);
    }

    public static boolean mustSpecifyNewEquipNo() {
        return getBooleanValue(Key.MUST_SPECIFY_NEW_EQUIP_NO);
    }

    public static boolean useAttributeCategoryFiltering() {
        return getBooleanValue(Key.USE_ATTRIBUTE_CATEGORY_FILTERING);
    }

    public static boolean autoSetVisitTimeOff() {
        return getBooleanValue(Key.AUTO_SET_VISIT_TIME_OFF);
    }

    public static int getHistoryDays() {
        // The interval and history getters below return 0 when their row is absent, so callers get
        // 0 rather than an error.
        return getIntValue(Key.HISTORY_DAYS);
    }

    public static int getLiveSyncInterval() {
        return getIntValue(Key.LIVE_SYNC_INTERVAL);
    }

    public static int getStockSyncInterval() {
        return getIntValue(Key.STOCK_SYNC_INTERVAL);
    }

    public static int getLookupSyncInterval() {
        return getIntValue(Key.LOOKUP_SYNC_INTERVAL);
    }

    public static String getBaseCurrencySymbol() {
        return getStringValue(Key.BASE_CURRENCY_SYMBOL);
    }

    public static boolean canModifyEquipAttribs() {
        return getBooleanValue(Key.CAN_MODIFY_EQUIP_ATTRIBUTES);
    }

    public static boolean canModifyEquipSvcDetails() {
        return getBooleanValue(Key.CAN_MODIFY_EQUIP_SVC_DETAILS);
    }

    public static boolean canAddEquipAttribs() {
        return getBooleanValue(Key.CAN_ADD_EQUIP_ATTRIBUTES);
    }

    public static boolean canCreateEquipment() {
        return getBooleanValue(Key.CAN_CREATE_EQUIPMENT);
    }

    public static boolean canModifyEquipment() {
        return getBooleanValue(Key.CAN_MODIFY_EQUIP);
    }

    public static boolean canRetireEquip() {
        return getBooleanValue(Key.CAN_RETIRE_EQUIP);
    }

    public static boolean canModifySiteNotes() {
        return getBooleanValue(Key.CAN_MODIFY_SITE_NOTES);
    }

    public static boolean canViewJobSheetPrices() {
        return getBooleanValue(Key.CAN_VIEW_JOB_SHEET_PRICES);
    }

    public static boolean giveSiteNoteWarning() {
        return getBooleanValue(Key.SITE_NOTES_WARNING);
    }

    public static boolean canCreateJobs() {
        return getBooleanValue(Key.CAN_CREATE_JOBS);
    }

    public static boolean canChangeJobType() {
        return getBooleanValue(Key.CAN_CHANGE_JOB_TYPE);
    }

    public static boolean canCreateFollowUpVisit() {
        return getBooleanValue(Key.CAN_CREATE_FOLLOW_UP_VISIT);
    }

    public static boolean canCreateEquipMeters() {
        return getBooleanValue(Key.CAN_CREATE_EQUIP_METERS);
    }

    public static boolean canCreateMakeModel() {
        return getBooleanValue(Key.CAN_CREATE_MAKE_MODEL);
    }

    public static boolean canConfirmAllDone() {
        return getBooleanValue(Key.CAN_CONFIRM_ALL_DONE);
    }

    public static boolean allowUpdateEta() {
        return getBooleanValue(Key.ALLOW_UPDATE_ETA);
    }

    public static boolean useEstimatedDuration() {
        return getBooleanValue(Key.USE_ESTIMATED_DURATION);
    }

    public static boolean use4DigitPartPricing() {
        return getBooleanValue(Key.PARTS_PRICES_TO_FOUR_DECIMAL_PLACES);
    }

    public static boolean canChooseStore() {
        return getBooleanValue(Key.CAN_CHOOSE_STORE_ON_JOB_PARTS);
    }

    public static boolean canChooseOtherStores() {
        return getBooleanValue(Key.CAN_CHOOSE_OTHER_STORES_ON_JOB_PARTS);
    }

    public static boolean canChooseMobileStores() {
        return getBooleanValue(Key.CAN_CHOOSE_OTHER_ENGINEERS_VANS_ON_JOB_PARTS);
    }

    /**
     * A blank stock timestamp reads as DateUtility.MINIMUM, the opposite of getLookup, which falls
     * back to the current time.
     */
    public static LocalDateTime getStock() {
        if (StringUtils.isBlank(getStringValue(Key.STOCK))) {
            return DateUtility.MINIMUM;
        }
        // Reads the row a second time instead of reusing the value tested above, so each call
        // makes two lookups.
        return DateUtility.parseDateTime(getStringValue(Key.STOCK));
    }

    public static LocalDateTime getLookup() {
        if (StringUtils.isBlank(getStringValue(Key.LOOKUP))) {
            // With no stored lookup timestamp the current time is returned, so a never-synced
            // value looks just synced.
            return LocalDateTime.now();
        }

        return DateUtility.parseDateTime(getStringValue(Key.LOOKUP));
    }

    /**
     * refreshDatabase always overwrites this row with AppConstants.VERSION, so after a refresh it
     * holds the app's version rather than any server value.
     */
    public static String getDataFileID() {
        return getStringValue(Key.DATAFILE_ID);
    }

    /**
     * Hands out the next temporary negative key and saves it as the new counter. Example: with no
     * stored value, toInt gives 0, which is treated as -1, so the first key issued is -2, then -3,
     * -4 and so on.
     */
    public static int getLocalId() {
        int newId = -1;

        SettingsTableBean entry = SettingsTableBean.getInstance(Key.LOCAL_ID);
        // NumberUtils.toInt returns 0 for a null, blank or non-numeric value, which the next line
        // resets.
        int currentId = NumberUtils.toInt(entry.getValue());
        // Both 0 (nothing stored yet) and Integer.MIN_VALUE fall back to -1. Taking 1 from
        // MIN_VALUE would wrap round to Integer.MAX_VALUE, a positive key.
        currentId = (currentId == Integer.MIN_VALUE || currentId == 0) ? -1 : currentId;
        newId = currentId - 1;
        //decrement
        entry.setValue(String.valueOf(newId));
        // The counter is saved after each call, so the same key is not issued twice from the
        // stored counter.
        SettingsTableBean.replace(entry.getContentValues());
        return newId;
    }

    /**
     * Wraps the single LOCAL_ID row's JSON in an array, the shape recoverLocalId parses back with
     * TableBean.getBeans.
     */
    public static String getLocalIdAsJson() {
        JSONArray jsonUsage = new JSONArray();

        SettingsTableBean entry = SettingsTableBean.getInstance(Key.LOCAL_ID);
        jsonUsage.put(entry.toJSON());
        Log.d(TAG, "Local id = " + jsonUsage.toString());

        return jsonUsage.toString();
    }

    /**
     * Restores the counter row from the JSON saved in Preferences, so temporary keys keep counting
     * down from where they stopped.
     */
    public static void recoverLocalId(DBManager db) {
        String localIdUsage = Preferences.getLocalIdUsage();
        // A null or blank saved string means nothing was saved, and the table is left unchanged.
        if (StringUtils.isBlank(localIdUsage)) {
            // nothing to do
            return;
        }
        try {
            // convert to bean
            List<SettingsTableBean> beans = TableBean.getBeans(SettingsTableBean.class,
                    new JSONArray(localIdUsage));
            for (SettingsTableBean bean : beans) {
                // Uses insertItem rather than replace, so whether an existing LOCAL_ID row is
                // overwritten depends on DBManager.insertItem.
                db.insertItem(SettingsTableBean.TABLE, bean.getContentValues());
            }
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked, with the original JSONException kept as its
            // cause.
            throw new MiderelRuntimeException("Invalid JSON value for localID usage", e);
        }
    }

    /**
     * Every typed getter reads through here, so each getter call makes a fresh table read and
     * nothing is cached.
     */
    public static String getStringValue(String key) {
        return SettingsTableBean.getInstance(key).getValue();
    }

    public static BigDecimal getBigDecimalValue(String key) {
        // Unlike getIntValue there is no default: a blank or non-numeric value makes the
        // BigDecimal constructor throw NumberFormatException, and a null value throws
        // NullPointerException.
        return new BigDecimal(SettingsTableBean.getInstance(key).getValue());
    }

    public static int getIntValue(String key) {
        // Falls back to 0 instead of throwing: for example "12" gives 12, while "12a", an empty
        // string or null give 0.
        return NumberUtils.toInt(getStringValue(key));
    }

    public static boolean getBooleanValue(String key) {
        // BooleanUtils.toBoolean is true only for words such as "true", "on" or "yes", in any
        // case; "1", "0", null and blank all read as false.
        return BooleanUtils.toBoolean(getStringValue(key));
    }

    /**
     * Turns the server property map into string rows and replaces them all in one composite
     * database transaction.
     */
    private static void refreshDatabase(final DBManager db, HashMap<String, Object> properties) {
        HashMap<String, String> settings = new HashMap<>();
        // convert all the properties to Strings
        for (Map.Entry<String, Object> prop : properties.entrySet()) {
            // Null property values are stored as empty strings, so later typed reads give 0 or
            // false rather than failing on a null value.
            settings.put(prop.getKey(), ObjectUtils.defaultIfNull(prop.getValue(), StringUtils.EMPTY).toString());
        }
        // Forced to the app's version, so any DataFileID sent in the map is overwritten.
        settings.put(Key.DATAFILE_ID, AppConstants.VERSION);
        // The raw working-times table is dropped from the rows to store. The map must still
        // contain it, because a missing entry makes the DataTable construction below throw
        // NullPointerException.
        settings.remove(Key.WORKING_TIMES);

        // split the working times table into per-day start and end settings
        DataTable dt = new DataTable(properties.get(Key.WORKING_TIMES).toString());
        //Monday
        settings.put(Key.WORKING_DAY_START_MON, dt.getItemAt(1, 1));
        // Column 1 holds the start and column 2 the end; rows 1 to 6 are read as Monday to
        // Saturday.
        settings.put(Key.WORKING_DAY_END_MON, dt.getItemAt(1, 2));
        //Tuesday
        settings.put(Key.WORKING_DAY_START_TUE, dt.getItemAt(2, 1));
        settings.put(Key.WORKING_DAY_END_TUE, dt.getItemAt(2, 2));
        //Wednesday
        settings.put(Key.WORKING_DAY_START_WED, dt.getItemAt(3, 1));
        settings.put(Key.WORKING_DAY_END_WED, dt.getItemAt(3, 2));
        //Thursday
        settings.put(Key.WORKING_DAY_START_THU, dt.getItemAt(4, 1));
        settings.put(Key.WORKING_DAY_END_THU, dt.getItemAt(4, 2));
        //Friday
        settings.put(Key.WORKING_DAY_START_FRI, dt.getItemAt(5, 1));
        settings.put(Key.WORKING_DAY_END_FRI, dt.getItemAt(5, 2));
        //Saturday
        settings.put(Key.WORKING_DAY_START_SAT, dt.getItemAt(6, 1));
        settings.put(Key.WORKING_DAY_END_SAT, dt.getItemAt(6, 2));
        //Sunday
        settings.put(Key.WORKING_DAY_START_SUN, dt.getItemAt(0, 1));
        // Sunday is read from row 0, not row 7, so the table's row order runs Sunday first.
        settings.put(Key.WORKING_DAY_END_SUN, dt.getItemAt(0, 2));

        CompositeDBTransaction replaceSettings = new CompositeDBTransaction();
        // Flagged to need a transaction, so the replaces below go to DBManager as one batch rather
        // than as separate writes.
        replaceSettings.setRequiresTransaction(true);
        // One replace per map entry, so a key already present is overwritten. Rows for keys absent
        // from this map are not deleted here.
        for (Map.Entry<String, String> row : settings.entrySet()) {
            ContentValues values = new ContentValues();
            // The column names are written as literal strings and must match the settings table's
            // Key, Value and Local columns.
            values.put("Key", row.getKey());
            values.put("Value", row.getValue());
            // Every row written by a refresh carries Local false.
            values.put("Local", false);

            replaceSettings.addElement(new ReplaceTransaction(SettingsTableBean.TABLE, values));
        }
        // Nothing is written until this call; every row above is only queued in the composite.
        db.executeTransaction(replaceSettings);
    }
}
