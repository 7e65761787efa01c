/*
 * Callback pair reporting whether adding equipment to a job failed or completed.
 */
package uk.co.cytarix.android.activities.jobs;

public interface JobAddEquipListener {
	public void onAddFailed();
	public void onAddComplete();
}
