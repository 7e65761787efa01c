/*
 * Fills the sign-off detail collections from one job equipment record: meters that report a
 * change, all parts and misc items, and the further-work text.
 */
package uk.co.cytarix.android.activities.jobs;

import uk.co.cytarix.android.tablebeans.jobs.JobEquipMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;

class EquipmentDetailHandler extends DetailHandler {

    public EquipmentDetailHandler(final CustomerSignOff context, final CustomerSignOff.CustSignOffStateData state){
        super(context, state);
    }

    public void loadData(JobEquipTableBean bean) {
        for (final JobEquipMetersTableBean meter : bean.getMeters()) {
            if (meter.hasChanged()) {
                // Each changed meter is stored as both key and value, so an equal meter replaces
                // the existing entry.
                meters.put(meter, meter);
            }
        }

        parts.addAll(bean.getParts());
        misc.addAll(bean.getMisc());
        setFurtherWork(bean.getFurtherWorkDescription());
    }

}
