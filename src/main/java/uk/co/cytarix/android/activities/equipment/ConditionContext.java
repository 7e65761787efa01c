/*
 * Read and write access to an equipment condition; ConditionSupport.saveState writes into this
 * contract.
 */
package uk.co.cytarix.android.activities.equipment;

import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;

public interface ConditionContext {
    EquipTableBean.EquipCondition getCondition();

    void setCondition(EquipTableBean.EquipCondition condition);
}
