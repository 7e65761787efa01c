/*
 * Get and set access to an equipment item's make/model record.
 */
package uk.co.cytarix.android.activities.equipment;

import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;

public interface EquipMakeModelContext {
    MakeModelTableBean getMakeModel();

    void setMakeModel(MakeModelTableBean makeModel);
}
