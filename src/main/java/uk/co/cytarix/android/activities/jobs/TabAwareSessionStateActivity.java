/*
 * Base for session activities shown as tabs inside a TabActivity whose tab host is a
 * ValidatingTabHost. When the host asks to switch tabs, unsaved changes are validated and saved
 * first. Only after a successful save are the session and job beans fetched again, the form marked
 * clean, and the tab switched. Back works the same way, and restored state is read under the
 * subclass's simple name.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

public abstract class TabAwareSessionStateActivity extends
		SessionStateActivity implements ValidatingTabHost.ValidatableTab {
	
	public ValidatingTabHost getTabHost() {
		// Throws ClassCastException unless the parent is a TabActivity whose host is a
		// ValidatingTabHost.
		return (ValidatingTabHost) ((TabActivity) getParent()).getTabHost();
	}

	public void beforeChangeTab(final int index) {
		if (isFormChanged()) {
			performValidationAndSave(getActivityMode(),
					new SaveCompletionHandler() {
						public void saveOk(final Intent i) {
							// Beans are fetched again by job and session id after the save.
							sessionBean = SessionsTableBean.getInstance(
									sessionBean.getJobID(),
									sessionBean.getSessionId());
							jobBean = JobTableBean.getInstance(sessionBean
									.getJobID());
							setFormChanged(false);
							// changeTab is used because setCurrentTab would call beforeChangeTab
							// again.
							getTabHost().changeTab(index);
						};
					});
		} else {
			getTabHost().changeTab(index);
		}
	}

	public abstract ActivityMode getActivityMode();

	public void onTabChanged() {
	}

	@Override
	public void onBackPressed() {
		// save pending changes before leaving
		if (isFormChanged()) {
			// With pending changes super is not called, so leaving the screen depends on the
			// default handler.
			performValidationAndSave(this.getActivityMode(),
					SaveCompletionHandler.getDefaultHandler(this));
		} else {
			super.onBackPressed();
		}
	}
	
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// The key is the runtime subclass's simple name, such as StartTravel.
			String instanceTag = this.getClass().getSimpleName();
			Log.d("TabAwareSsnStateActvty", "restoring state for ... " + instanceTag );
			this.state = (StateData) savedInstanceState
					.getSerializable(instanceTag);
		} else {
			Log.d("TabAwareSsnStateActvty", "Nothing to restore");
		}
		
	
	}
}
