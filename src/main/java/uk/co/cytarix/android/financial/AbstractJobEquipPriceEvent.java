/*
 * Common base for price events whose context is a job equipment bean.
 */
package uk.co.cytarix.android.financial;

import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;

public abstract class AbstractJobEquipPriceEvent extends AbstractPriceEvent implements PriceEvent<JobEquipTableBean> {

}
