/*
 * Declares one callback that receives a list of PickListItemTableBean objects.
 */
package uk.co.cytarix.android.activities.jobs;

import java.util.List;

import uk.co.cytarix.android.tablebeans.jobs.PickListItemTableBean;

public interface PickListCompleteListener {

	void onPickComplete(List<PickListItemTableBean> items);
}
