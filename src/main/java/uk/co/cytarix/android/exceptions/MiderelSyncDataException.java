/*
 * Sync failure exception that can hold the schedule and the result involved.
 */
package uk.co.cytarix.android.exceptions;

import uk.co.cytarix.android.synchronization.MiderelSyncResult;
import uk.co.cytarix.android.synchronization.SyncSchedule;

/**
 * Carries the sync schedule and result. The reporter checks the result for a
 * MiderelTransactionException to pick the sync-failure notification.
 */
public class MiderelSyncDataException extends MiderelException {
    private static final long serialVersionUID = 6656439764546160236L;
    /**
     * Both fields stay null unless the schedule-and-result constructor is used, so getResult may
     * return null; the reporter checks for that.
     */
    private SyncSchedule schedule;
    private MiderelSyncResult result;

    public MiderelSyncDataException() {
	super();
    }

    public MiderelSyncDataException(String detailMessage) {
	super(detailMessage);
    }

    public MiderelSyncDataException(Throwable throwable) {
	super(throwable);
    }

    public MiderelSyncDataException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

    /**
     * Builds the message from both arguments as "Sync <schedule name> Error : <result text>";
     * neither may be null, since name() and toString() are called on them.
     */
    public MiderelSyncDataException(SyncSchedule syncSchedule, MiderelSyncResult syncResult) {
	super("Sync "+syncSchedule.name()+" Error : "+syncResult.toString());
	schedule = syncSchedule;
	result = syncResult;
    }

    public SyncSchedule getSchedule() {
        return schedule;
    }

    public MiderelSyncResult getResult() {
        return result;
    }
}
