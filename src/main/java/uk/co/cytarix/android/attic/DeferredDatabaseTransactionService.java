/*
 * Declares an IntentService whose intent handler does nothing, plus a nested lazily created
 * singleton holding a first-in, first-out queue of DBTransaction objects. Callers add with
 * addTransaction, look at the head with getFirstTransaction, and remove it with
 * removeFirstTransaction, which only code in this package can call.
 */
package uk.co.cytarix.android.attic;

import android.app.IntentService;
import android.content.Intent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import uk.co.cytarix.android.utils.db.DBTransaction;

public class DeferredDatabaseTransactionService extends IntentService{
	@SuppressWarnings("unused")
	private static final String TAG = DeferredDatabaseTransactionService.class.getSimpleName();
	
	private DeferredDatabaseTransactionService(String name) {
		super(name);
	}

	/**
	 * Android creates services through a public no-argument constructor; this one passes the
	 * worker thread name on to IntentService.
	 */
	public DeferredDatabaseTransactionService() {
		this("DeferredDBTransactionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	/**
	 * 
	 * This is a singleton holding a queue of  {@link DBTransaction} to be
	 * processed.
	 * 
	 * 
	 */
	public static class DeferredDatabaseTransactionManager {
		// Singleton variables
		private static DeferredDatabaseTransactionManager INSTANCE = null;
		/**
		 * ConcurrentLinkedQueue lets several threads add and read without extra locking; peek and
		 * poll return null when it is empty.
		 */
		private Queue<DBTransaction> transactions = new ConcurrentLinkedQueue<DBTransaction>();

		public static DeferredDatabaseTransactionManager getInstance(){
			if (INSTANCE == null){
				INSTANCE = new DeferredDatabaseTransactionManager();
			}
			return INSTANCE;
		}

		
		public boolean transactionsToProcess(){
			return !transactions.isEmpty();
		}
		
		public DBTransaction getFirstTransaction(){
			return transactions.peek();
		}
		
		DBTransaction removeFirstTransaction(){
			return transactions.poll();
		}
		
		public void addTransaction(DBTransaction transaction){
			transactions.offer(transaction);
		}

	}


}
