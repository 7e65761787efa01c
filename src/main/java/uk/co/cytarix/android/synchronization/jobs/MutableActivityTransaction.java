package uk.co.cytarix.android.synchronization.jobs;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

/**
 *
 * Interface to define the 'go' function that is used to carry out the activity transaction
 * Implemented by the different database activities.
 *
 */
public interface MutableActivityTransaction {
	/**
	 * Runs the transaction for this van and activity between sd and ed with the given reason. A
	 * remote failure surfaces as MiderelRemoteDataException.
	 */
	ActivityTransWSResult go(int vanID, LocalDateTime sd, LocalDateTime ed, int activityID, String reason) throws MiderelRemoteDataException;
	/**
	 * Determines if the activity transaction is allowed for this module.
	 * @param vanID - the id of the van to which the activity belongs
	 * @return true if it is allowed otherwise false
	 */
	boolean allowExecute(int vanID);
}
