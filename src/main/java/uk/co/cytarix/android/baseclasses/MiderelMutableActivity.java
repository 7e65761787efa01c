package uk.co.cytarix.android.baseclasses;

import android.os.Bundle;

/**
 * Use this base class for any activity that permits changes to be made by the user.
 */
public abstract class MiderelMutableActivity extends MiderelActivity {

    /**
     * Starts false and changes only through setFormChanged or a state restore.
     */
    private boolean formChanged = false;
	
	/** Perform class action and save state of changed
	 * @param changed save the state of the form. If true then it has been updated by the user. */
	public void setFormChanged(boolean changed) {
		this.formChanged = changed;
	}
	
	/** Check if any changes have been made by the user to the data on the activity via the form.
	 * @return true if changes were made. */
	public boolean isFormChanged() {
		return formChanged;
	}
	
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "changed" must match the one read in onRestoreInstanceState, so the flag
        // survives recreation.
        outState.putBoolean("changed", this.formChanged);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key reads as false, so the form counts as unchanged.
            this.formChanged = savedInstanceState.getBoolean("changed", false);
        }
    }

}
