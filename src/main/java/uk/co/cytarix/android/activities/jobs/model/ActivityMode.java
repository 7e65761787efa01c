package uk.co.cytarix.android.activities.jobs.model;

import android.content.res.Resources;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

/**
 * Represents the various modes that the SessionStateActivity form can be in.
 * 
 *
 */
public enum ActivityMode {
	/**
	 * Constants with no arguments use the default constructor. That gives pleaseRespond and
	 * cannotSave titles, a DB task, no cascading, and Continue and back buttons.
	 */
	ACCEPT, 
	ARRIVED, 
	START_TRAVEL, 
	CANCEL_TRAVEL, 
	EDIT_JOB_PART, 
	EDIT_FURTHER_JOB_PART, 
	EDIT_JOB_MISC, 
	EDIT_FURTHER_JOB_MISC, 
	JOB_REPORT, 
	JOB_LABOUR, 
	JOB_OTHER,
	/**
	 * This is the only mode that cascades warnings and sets its own button labels.
	 */
	CUSTOMER_OK_TO_SIGN_OFF(R.string.empty, R.string.enterCheckBeforeSigning, true, true, R.string.signOff, R.string.cancel), 
	SIGN_OFF_RETAIN, 
	CUSTOMER_SIGN_OFF(R.string.pleaseRespond, R.string.cannotComplete, true, false), 
	INSPECTION, 
	/**
	 * This is the only mode that does not require a DB task.
	 */
	INSPECTION_NOT_DONE(R.string.pleaseRespond, R.string.cannotSetNotDone, false, false), 
	INSPECTION_NOT_DONE_WITH_UPDATE(R.string.pleaseRespond, R.string.cannotSetNotDone, true, false), 
	INSPECTION_COMPLETE(R.string.pleaseRespond, R.string.cannotComplete, true, false), 
	CUSTOMER_COMPLETE(R.string.pleaseRespond, R.string.cannotDoFinalComplete, true, false), 
	EQUIPMENT_DETAIL, 
	EQUIPMENT_DEFINITION, 
	NEW_EQUIPMENT, 
	CANCEL_ARRIVE;

	/**
	 * This is resolved when the enum loads, so the application context must exist before any mode
	 * is first used.
	 */
	private static final Resources RES = ApplicationContext.getContext().getResources();
	/**
	 * Enum constants are single shared instances. Once set, this flag is seen by every user of the
	 * mode until it is cleared again.
	 */
	private boolean activityFinishRequired = false;
	private int warningTitle;
	private int errorTitle;
	
	private boolean requiresDBTask;
	private boolean cascadeWarningMessages;
	
	private int positiveButtonText;
	private int negativeButtonText;
	
	/**
	 * This form leaves the buttons at Continue and back.
	 */
	ActivityMode(int warning, int error, boolean dBTaskRequired, boolean cascadeWarnings) {
		this.warningTitle = warning;
		this.errorTitle = error;
		this.requiresDBTask = dBTaskRequired;
		this.cascadeWarningMessages = cascadeWarnings;
		this.positiveButtonText = R.string.Continue;
		this.negativeButtonText = R.string.back;
	}
	
	ActivityMode(int warning, int error, boolean dBTaskRequired, boolean cascadeWarnings, int positive, int negative) {
		this.warningTitle = warning;
		this.errorTitle = error;
		this.requiresDBTask = dBTaskRequired;
		this.cascadeWarningMessages = cascadeWarnings;
		this.positiveButtonText = positive;
		this.negativeButtonText = negative;
	}
	
	ActivityMode() {
		this(R.string.pleaseRespond, R.string.cannotSave, true, false);
	}
	
	/**
	 * The string is looked up on every call, so it follows the current resources.
	 */
	public String getWarningTitle() {
		return RES.getString(warningTitle);
	}
	
	public String getErrorTitle() {
		return RES.getString(errorTitle);
	}

	/**
	 * Get the button text to display for the positive button 
	 * @return String button text to show
	 */
	public String getPositiveButtonText() {
		return RES.getString(positiveButtonText);
	}
	
	/**
	 * Get the button text to display for the negative button 
	 * @return String button text to show
	 */
	public String getNegativeButtonText() {
		return RES.getString(negativeButtonText);
	}
	/**
	 * Where a mode requires a DB transaction - its UI operations should be
	 * performed using an asynchronous task so that application activity can
	 * be indicated to the user.
	 * 
	 *  NB An activity may decide not to perform a transaction and present a warning
	 *  instead - in which case the UI should not be "locked"
	 *  
	 * @return true if the DB transaction should be managed asynchronously.
	 */
	public boolean isDBTaskRequired() {
		return requiresDBTask;
	}

	/** Flag to indicate that if warnings have already been issued to the 
	 * user, that subsequent warnings should NOT be issued.
	 * 
	 * @return  True if cascading of warning messages is required.
	 */
	public boolean cascadeWarnings() {
		return cascadeWarningMessages;
	}
	
	/**
	 * Set whether the activity hosting this mode should 
	 * finish after the mode's completion
	 * @param finishFlag true if finish required.
	 */
	public void setActivityFinishRequired(boolean finishFlag) {
		activityFinishRequired = finishFlag;
	}
	
	/**
	 * See if setActivityFinishRequired has been called to indicate 
	 * that the activity hosting this mode should be left after 
	 * completion.
	 * @return true if finish required.
	 */
	public boolean isActivityFinishRequired() {
		return activityFinishRequired;
	}
}
