/*
 * Shared constants for the job equipment list screens: integer ids that tell dialogs apart, Bundle
 * keys for a dialog's title, choices and preselected row, and localised labels for the unfiltered
 * choices. Classes pick them up by implementing the interface.
 */
package uk.co.cytarix.android.activities.jobs;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public interface EquipListConstants {
	
	/**
	 * Dialog codes for use in dialogs
	 */
	final static int LOCATION_DIALOG = 1;
	final static int CATEGORY_DIALOG = 2;
	final static int EQUIP_BITS_EXIST_DIALOG = 3;
	final static int REMOVE_EQUIP_DIALOG = 4;
	final static int CHECK_PARTS_MISC_DIALOG = 5;
	final static int INSPECT_OS_DIALOG = 6;
	final static int LIST_GROUPING_DIALOG = 7;
	final static int PASS_FAIL_WARNING = 8;
	final static int UNABLE_TO_PASS_DIALOG = 9;
	final static int DISABLE_NOT_DONE_DIALOG = 10;
	final static int REPLACED_EQUIPMENT_DIALOG = 11;
	final static int CHECK_UNREAD_METER_DIALOG = 12;
	final static int UNABLE_TO_FAIL_DIALOG = 13;
	final static int CONFIRM_ALL_DONE = 14;
	final static int ALL_DONE_RESULT = 15;
	
	/**
	 * Must stay distinct from the other ids, since the id alone decides which dialog is built and
	 * cached.
	 */
	final static int SORT_CRITERIA_DIALOG = 16;
	
	/**
	 * Dialog parameters
	 */
	
	public final static String DIALOG_POS = "Position";
	public final static String DIALOG_TITLE = "Title";
	public final static String DIALOG_VALUES = "Values";
	public final static String DIALOG_PARTS_MISC = "PartsMiscText";
	
	public final static String INITIAL_TAB_FOR_JOB_EQUIPMENT = "InitialTabForJobEquipment";
	public final static String JOB_EQUIP_LIST_STATE = "jobEquipListState";
	
	/**
	 * Read from string resources when the interface is first initialised, so ApplicationContext
	 * must already hold a context then; these labels are compared with equals against button text
	 * and dialog choices to spot the unfiltered state.
	 */
	public static final String ALL_LOCATIONS = ApplicationContext.getContext()
			.getString(R.string.allLocations);
	
	public static final String ALL_CATEGORIES = ApplicationContext.getContext()
			.getString(R.string.allCategories);
	public static final String NO_LIST_GROUPING = ApplicationContext
			.getContext().getString(R.string.noGrouping);

	
}
