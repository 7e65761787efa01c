/*
 * Read-only view of one meter: its ID, its name, an Integer meter value and its meter type.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import uk.co.cytarix.android.tablebeans.equipment.MeterTypesTableBean;

public interface MeterDetail {
    Integer getMeterID();
    String getMeterName();
    Integer getMeter();
    MeterTypesTableBean getMeterType();
}
