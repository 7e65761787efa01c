package uk.co.cytarix.android.synchronization.jobs;

import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.model.JobTransactionType;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.synchronization.TransactionBean;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.webmethods.JobSessionsReceived;

/**
 * Gathers pending job, activity and equipment transactions, runs them as one ordered list, then
 * flags which sync events occurred.
 */
public class MiderelJobActivityTransactions {
	private static final String TAG = MiderelJobActivityTransactions.class.getSimpleName();
	/**
	 * Read once when the class loads, so ApplicationContext must already hold a context before
	 * this class is first used.
	 */
	private static Resources RESOURCES = ApplicationContext.getContext().getResources();

	/**
	 * doJobReceived uses this field, so it must be set by setDb or processActivityTransactions
	 * first.
	 */
	DBManager db;

	boolean success = false;

	public DBManager getDb() {
		return db;
	}

	/**
	 * Set the DBManager
	 * @param db DBManager
	 */
	public void setDb(DBManager db) {
		this.db = db;
	}

	/* Process all the Job transactions and then the Activity transactions */
	public void processActivityTransactions(DBManager db) throws MiderelRemoteDataException {
		this.db = db;
		final ArrayList<TransactionBean> transactionsList = new ArrayList<>();

		// - Add the job transactions
		Cursor cursor = null;
		try {
			cursor = db.getAllItems(JobTransactionsBean.TABLE,
					JobTransactionsBean.COLUMNS, "Timestamp");

			while (cursor.moveToNext()) {
				transactionsList.add(JobTransactionsBean.getBean(JobTransactionsBean.class, cursor));
			}
		}finally{
			LangUtils.closeQuietly(cursor);
		}
		// - custom section for now so now we can see if jobs have been processed
		final int old_length = transactionsList.size();
		// The list size before and after each table load shows which tables had rows. For example,
		// 2 job rows and 3 activity rows give old_length 2 and new_length 5.
		final boolean jobTransactionsProcessed = old_length > 0;
		// - Add the van activity transactions
		try {
			cursor = db.getAllItems(ActivityTransactionsTableBean.TABLE,
					ActivityTransactionsTableBean.COLUMNS, "Timestamp");

			while (cursor.moveToNext()) {
				transactionsList.add(ActivityTransactionsTableBean.getBean(ActivityTransactionsTableBean.class, cursor));
			}
		}finally{
			LangUtils.closeQuietly(cursor);
		}
		// - custom section for now so now we can see if activities have been processed
		final int new_length = transactionsList.size();
		final boolean activityTransactionsProcessed = new_length > old_length;
		final int newlength = transactionsList.size();
		// -- now equipment transactions
		try {
			cursor = db.getAllItems(EquipmentTransactionBean.TABLE,
					EquipmentTransactionBean.COLUMNS, "Timestamp");

			while (cursor.moveToNext()) {
				transactionsList.add(EquipmentTransactionBean.getBean(EquipmentTransactionBean.class, cursor));
			}
		}finally{
			LangUtils.closeQuietly(cursor);
		}
		// - custom section for now so now we can see if equipment transactions have been processed
		final boolean stockTransactionsProcessed = transactionsList.size() > newlength;
		// Sort ready to process the transactions in the order of creation
		Collections.sort(transactionsList);

		TransactionResult result = null;
		// The result is threaded from bean to bean. Server status is checked before each one, so
		// the first remote error stops all later transactions.
		for (TransactionBean tb : transactionsList) {
			Log.d(TAG,"Processing transaction " + tb.toString());
			final WebServerAvailability sls = ApplicationContext.serverStatus;
			if (!sls.isServerClean()) {
				throw new MiderelRemoteDataException("Error occurred processing Job / Activity transactions", sls);
			}
			result = tb.processTransaction(db, result);
		}
		// Check to see if an error has been thrown by the remote service
		if (!ApplicationContext.serverStatus.isServerClean()){
			throw new MiderelRemoteDataException("Error occurred processing Job / Activity transactions", ApplicationContext.serverStatus);
		}
		// Sync events are flagged only when every transaction ran without a server error.
		if(jobTransactionsProcessed){
			SyncStatus.JOBS.setSyncEventOccurred();
		}
		if(activityTransactionsProcessed){
			SyncStatus.ACTIVITIES.setSyncEventOccurred();
		}
	}

	public void doJobReceived() throws MiderelRemoteDataException {

		Log.d(TAG,"JobsReceived ");

		final ArrayList<ArrayList<Integer>> jobData = new ArrayList<>();

		Cursor c = null;
		try {
			c = db.execSQLForResult(RESOURCES.getString(R.string.selectJobSessionByTransType),
					LangUtils.getAsStringArray(JobTransactionType.RECEIVED.getCode()));

			while(c.moveToNext()){
				// 0 - JobID
				final int jobId = c.getInt(0);
				// 1 - SessionID
				final int sessionId = c.getInt(1);

				final ArrayList<Integer> lst = new ArrayList<>();
				lst.add(jobId);
				lst.add(sessionId);
				jobData.add(lst);
			}

			// The web service is called only when at least one RECEIVED transaction exists.
			if (jobData.size() > 0){
				// Create the DataTable required for the webservice call
				final String table = createSessionsReceivedDT(jobData);
				// Call the webservice and process the returned result set
				JobSessionsReceived.process(table,db);
			}
		}finally{
			LangUtils.closeQuietly(c);
		}
	}
	/**
	 * Creates a serialised DataTable containing the details of the Jobs (pairs of JobIDs and SessionIDs)
	 * for which the transaction is required.
	 */
	private static String createSessionsReceivedDT(ArrayList<ArrayList<Integer>> al){
		final String[] cols = new String[] {"JobID", "SessionID"};
		final String[] types = new String[] {WSType.I32.toString(), WSType.I32.toString()};
		final ArrayList<Pair<String,String>> header = DataTable.buildHeader(cols, types);
		final ArrayList<ArrayList<String>> body = new ArrayList<>();
		for(ArrayList<Integer> i:al){
			final ArrayList<String> r = new ArrayList<>();
			r.add(String.valueOf(i.get(0)));
			r.add(String.valueOf(i.get(1)));
			body.add(r);
		}
		DataTable dt = new DataTable(header,body);
		return dt.getSerialisedTable();
	}

}
