/*
 * Receives a job's used-equipment record, with a flag marking the first addition, and inherits the
 * intent constants.
 */
package uk.co.cytarix.android.activities.equipment;

import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.utils.IntentConstants;

public interface AddEquipmentContext extends IntentConstants{
    void addEquipment(JobEquipTableBean equipUsed, boolean firstTime);
}
