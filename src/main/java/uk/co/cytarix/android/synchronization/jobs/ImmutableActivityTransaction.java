package uk.co.cytarix.android.synchronization.jobs;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

/**
 * An Activity transaction that is sent using only the line id of the
 * activity.
 */
public interface ImmutableActivityTransaction {

	/**
	 * This method executes the associated transaction. 
	 * @param lineID The lineID of the activity relating to the transaction
	 * @return an ActivityTransWSResult object.
	 * @throws MiderelRemoteDataException 
	 */
	public abstract ActivityTransWSResult go(int lineID) throws MiderelRemoteDataException;
	
	/**
	 * This method will check that it is valid to process the transaction
	 * and return a boolean indicating this.
	 * 
	 * @param activityLineID the lineID
	 * @return a boolean indicating if this is OK or not.
	 */
	public abstract boolean allowExecute(int activityLineID);
	
}
