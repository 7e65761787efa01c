/*
 * Cancels an existing activity line by id through the ActivityCancel web method and returns the
 * server's outcome as an ActivityTransWSResult.
 */
package uk.co.cytarix.android.usewebservice;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.ImmutableActivityTransaction;
import uk.co.cytarix.android.utils.webmethods.ActivityCancel;

public class ActivityCancelTransaction implements ImmutableActivityTransaction
{

	@Override
	public ActivityTransWSResult go(int lineId)
			throws MiderelRemoteDataException
	{
		return ActivityCancel.cancelActivity(lineId);
	}
	
	@Override
	public boolean allowExecute(int lineId)
	{
		// Only positive line ids are accepted: 12 runs, but 0 or -4 do not.
		return lineId>0;
	}

}
