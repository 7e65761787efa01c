/*
 * Finishes an existing activity line through the ActivityFinish web method, sending its dates,
 * type and notes, and returns the web service result to the caller.
 */
package uk.co.cytarix.android.usewebservice;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.MutableActivityTransaction;
import uk.co.cytarix.android.utils.webmethods.ActivityFinish;

public class ActivityFinishTransaction implements MutableActivityTransaction
{

	@Override
	public ActivityTransWSResult go(int lineId, LocalDateTime startDate,
			LocalDateTime endDate, int activityType, String notes)
			throws MiderelRemoteDataException
	{
		return ActivityFinish.finishActivity(lineId, startDate, endDate, activityType, notes);

	}

	@Override
	public boolean allowExecute(int lineId)
	{
		// Requires a positive line id, so 7 runs, while 0 and the negative ids accepted by
		// ActivityAddTransaction do not.
		return lineId>0;
	}

}
