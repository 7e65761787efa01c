/*
 * Runs job transactions after a sync by handing the shared DB manager to a
 * MiderelJobActivityTransactions and processing received jobs before activity transactions. Each
 * stage runs only while the server status is clean.
 */
package uk.co.cytarix.android.synchronization;

import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.MiderelJobActivityTransactions;

public class JobTransactionsSync extends TransactionsSync {

	private static final String TAG = JobTransactionsSync.class.getSimpleName();
	private MiderelJobActivityTransactions jobActivity = new MiderelJobActivityTransactions();
	private DBManager db;
	
	/**
	 * Keeps the class from being built without a DB manager.
	 */
	private JobTransactionsSync(){}
	
    public JobTransactionsSync(DBManager db){
    	this.db = db;
    }
    
	@Override
	public synchronized void doTransactions() throws MiderelRemoteDataException {

		Log.d(TAG, "do Job related Transactions");
 
		if (ApplicationContext.serverStatus.isServerClean()){
			jobActivity.setDb(db);
			jobActivity.doJobReceived();
		}

		// Re-checked because the received-jobs step can change the server status.
		if (ApplicationContext.serverStatus.isServerClean())
		{
			Log.d(TAG, "Job and Activity Transactions");
			jobActivity.processActivityTransactions(db);
		}
	}

}
