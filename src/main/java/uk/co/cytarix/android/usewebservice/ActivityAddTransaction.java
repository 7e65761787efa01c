/*
 * Adds an activity line through the ActivityAdd web method. The caller checks allowExecute first,
 * then calls go, which passes the dates, activity type and notes through unchanged and returns the
 * web service outcome.
 */
package uk.co.cytarix.android.usewebservice;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.MutableActivityTransaction;
import uk.co.cytarix.android.utils.webmethods.ActivityAdd;

public class ActivityAddTransaction implements MutableActivityTransaction
{

	@Override
	public boolean allowExecute(int lineId)
	{
		// Only negative line ids pass, the reverse of the other activity transactions; for
		// example, -3 is allowed while 0 and 5 are refused.
		return lineId<0;
	}

	@Override
	public ActivityTransWSResult go(int lineId, LocalDateTime startDate,
			LocalDateTime endDate, int activityType, String notes)
			throws MiderelRemoteDataException
	
	{
		return ActivityAdd.addActivity(lineId, startDate, endDate, activityType, notes);
		
	}

}
