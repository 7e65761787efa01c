/*
 * Runs a closing check on a job's equipment: when the single item is out of action, a dialog that
 * cannot be cancelled asks whether to mark it operational. The job-based overload resolves the
 * equipment from JobInfoTableBean and skips jobs with several items or with none; the other two
 * overloads load the equipment and show the dialog. Yes saves OPERATIONAL through a database
 * transaction, then calls onFinished and onPositiveSelected, while No calls onFinished only. Every
 * path that shows no dialog calls onFinished at once.
 */
package uk.co.cytarix.android.activities.equipment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class EquipmentConditionHelper {

    public static void finalCheckSingleEquipCondition(@NonNull final Context context, final int jobID, final int sessionId, @Nullable final OnValidationTasksFinished onValidationTasksFinished, @Nullable final OnValidationTasksFinishedPositive onValidationTasksFinishedPositive) {
        JobInfoTableBean jobInfo = JobInfoTableBean.getInstance(jobID);
        // Only single-equipment jobs are checked; every other case completes immediately without a
        // prompt.
        if (jobInfo.isMultiEquip()) {
            finish(onValidationTasksFinished);
            return;
        }
        if (jobInfo.getEquipID() == null) {
            finish(onValidationTasksFinished);
            return;
        }
        // The Integer equipment ID is unboxed here, and the null check above keeps that from
        // throwing.
        finalCheckSingleEquipCondition(context, jobID, sessionId, jobInfo.getEquipID(), onValidationTasksFinished, onValidationTasksFinishedPositive);
    }

    public static void finalCheckSingleEquipCondition(@NonNull final Context context, final int jobID, final int sessionId, final int equipID, @Nullable final OnValidationTasksFinished onValidationTasksFinished) {
        finalCheckSingleEquipCondition(context, jobID, sessionId, equipID, onValidationTasksFinished, null);
    }

    public static void finalCheckSingleEquipCondition(@NonNull final Context context, final int jobID, final int sessionId, final int equipID, @Nullable final OnValidationTasksFinished onValidationTasksFinished, @Nullable final OnValidationTasksFinishedPositive onValidationTasksFinishedPositive) {
        // Zero is accepted; only negative IDs are rejected with an exception.
        if (jobID < 0 || equipID < 0) {
            throw new MiderelRuntimeException("JobID or EquipID is incorrect!");
        }
        final EquipTableBean equip = EquipTableBean.getEquipmentWithMakeModel(equipID);
        // Unknown equipment, or any condition other than OUT_OF_ACTION, needs no sign-off.
        if (equip == null || equip.getCondition() != EquipTableBean.EquipCondition.OUT_OF_ACTION) {
            finish(onValidationTasksFinished);
            return;
        }
        // The dialog cannot be cancelled, so back cannot dismiss it and the flow continues only
        // through Yes or No.
        MiderelAlertDialogBuilder
                .getBuilder(context)
                .setTitle(R.string.outOfAction)
                .setMessage(R.string.conditionSignOff)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        // The in-memory condition is changed first so the transaction built from
                        // equip records OPERATIONAL.
                        equip.setCondition(EquipTableBean.EquipCondition.OPERATIONAL);
                        final DBTransaction tx = equip.addEquipmentUpdates(new CompositeDBTransaction(), null, jobID, sessionId);
                        boolean result = ApplicationContext.getContext().getDBManager().executeTransaction(tx, true);
                        // A failed write throws, so neither callback runs and the caller is never
                        // told the check finished.
                        if (!result) {
                            throw new MiderelRuntimeException("Something went wrong updating OOA equipment");
                        }
                        // onFinished always runs before onPositiveSelected, which is skipped when
                        // no handler was passed.
                        finish(onValidationTasksFinished);
                        if (onValidationTasksFinishedPositive != null)
                            onValidationTasksFinishedPositive.onPositiveSelected();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Declining leaves the stored condition OUT_OF_ACTION and reports only
                        // completion.
                        dialog.dismiss();
                        finish(onValidationTasksFinished);
                    }
                })
                .create()
                .show();
    }

    /**
     * A null handler means the caller wants no notification.
     */
    private static void finish(@Nullable final OnValidationTasksFinished handler) {
        if (handler != null)
            handler.onFinished();
    }

    /**
     * Interface definition for a callback to be invoked when the validation tasks are finished.
     */
    public interface OnValidationTasksFinished {
        void onFinished();
    }

    /**
     * Interface definition for a callback to be invoked when the positive option is selected.
     */
    public interface OnValidationTasksFinishedPositive {
        void onPositiveSelected();
    }
}
