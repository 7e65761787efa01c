/*
 * Reports whether the current job is a service job.
 */
package uk.co.cytarix.android.activities.equipment;

public interface EquipJobSvcTypeContext {
    boolean isServiceJob();
}
