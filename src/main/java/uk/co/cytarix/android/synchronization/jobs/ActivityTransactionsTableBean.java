package uk.co.cytarix.android.synchronization.jobs;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.model.ActivityTransactionType;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.exceptions.UnknownActivityTypeException;
import uk.co.cytarix.android.usewebservice.ActivityAddTransaction;
import uk.co.cytarix.android.usewebservice.ActivityCancelTransaction;
import uk.co.cytarix.android.usewebservice.ActivityDeleteTransaction;
import uk.co.cytarix.android.usewebservice.ActivityFinishTransaction;
import uk.co.cytarix.android.usewebservice.ActivityModifyTransaction;
import uk.co.cytarix.android.usewebservice.ActivityStartTransaction;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.RecordState;

/**
 * Transaction bean holding an activity transaction which is to be sent back
 * to the server.
 */
public class ActivityTransactionsTableBean extends AbstractTransactionBean {
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = ActivityTransactionsTableBean.class
			.getSimpleName();
	/**
	 * Translates the local ActivityID into the LineID that is sent to the server.
	 */
	private static final String LINE_ID_QUERY = "SELECT LineID FROM Activity WHERE ActivityID = ?";

	public static final String TABLE = DBTable.ACTIVITY_TRANSACTIONS.getTableName();

	/**
	 * Keys written in setContentValues and read in setFromActivity must match these names exactly.
	 * Adding a column means changing all three places.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(
			AbstractTransactionBean.ABSTRACT_COLUMNS,
			"ActivityTypeID",
			"ActivityID", "StartDate",
			"EndDate", "Notes");

	private Integer activityTypeID;
	private Integer activityID;
	private LocalDateTime startDate;
	private LocalDateTime endDate;
	private String notes;

	// helper variable
	private transient DBManager db;

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		putValue("ActivityTypeID", this.activityTypeID,
				values);
		putValue("ActivityID", this.activityID, values);
		putValue("StartDate", this.startDate, values);
		putValue("EndDate", this.endDate, values);
		putValue("Notes", this.notes, values);
	}

	/**
	 * The base fields are read first, then the activity fields.
	 */
	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		setFromActivity(values);
	}

	/**
	 * This method takes a set of content values (from the database) and populates 
	 * the fields in this table bean with values from the set. 
	 * @param values
	 */
	public void setFromActivity(ContentValues values) {
		this.activityTypeID = getInteger("ActivityTypeID", values, true);
		this.activityID = getInteger("ActivityID", values, true);
		
		this.startDate = getDateTime("StartDate", values, true);
		this.endDate = getDateTime("EndDate", values, true);
		this.notes = getString("Notes", values, false);
	}

	/**
	 * Returns the activity type id of the activity that this transaction refers to.
	 * @return
	 */
	public Integer getActivityTypeID() {
		return this.activityTypeID;
	}

	/**
	 * Sets the activitiy type id of the activity that this transaction refers to.
	 * @param activityTypeID
	 */
	public void setActivityTypeID(Integer activityTypeID) {
		this.activityTypeID = activityTypeID;
	}

	public Integer getActivityID() {
		return activityID;
	}

	/**
	 * This setter refers to the <strong> database activity id </strong> 
	 * @param activityID
	 */
	public void setActivityID(Integer activityID) {
		this.activityID = activityID;
	}

	public LocalDateTime getStartDate() {
		return this.startDate;
	}

	/**
	 * This method returns the start date in ZULU format
	 * @return
	 */
	public String getStartDateZulu() {
		// startDate must be set before this is called, or a NullPointerException is thrown.
		return this.startDate.toString(DateUtility.ZULU_DATE_FORMAT);
	}
	
	public void setStartDate(LocalDateTime startDate) {
		this.startDate = startDate;
	}

	public LocalDateTime getEndDate() {
		return this.endDate;
	}

	/**
	 * This method returns the end date in ZULU format
	 * @return
	 */
	public String getEndDateZulu() {
		// endDate must be set before this is called, or a NullPointerException is thrown.
		return this.endDate.toString(DateUtility.ZULU_DATE_FORMAT);
	}
	
	public void setEndDate(LocalDateTime endDate) {
		this.endDate = endDate;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Keeps dbManager in the db field for the execute overloads. Looks up the line ID, then
	 * dispatches on the stored transaction type code. An unknown type surfaces as the unchecked
	 * MiderelRuntimeException.
	 */
	@Override
	public TransactionResult processTransaction(DBManager dbManager,
			TransactionResult result) throws MiderelRemoteDataException {
		
		this.db = dbManager;
		
		try {

			final ActivityTransactionType type = ActivityTransactionType
					.getActivityTransaction(getTransactionType());

			// a little indirection to get to the Line ID from the local
			// activity_id
			final Integer lineID = (int) DatabaseUtils.longForQuery(db.getDB(),
					ActivityTransactionsTableBean.LINE_ID_QUERY, LangUtils.getAsStringArray(activityID));

			Log.d(TAG, "Transaction Id = " + getTransactionID());

			// Which execute overload runs is fixed at compile time by the interface that each
			// transaction class implements.
			switch (type) {
			case ADD:

				return execute(lineID, new ActivityAddTransaction(), result);
			case MODIFY:

				return execute(lineID, new ActivityModifyTransaction(), result);
			case START:

				return execute(lineID, new ActivityStartTransaction(), result);
			case FINISH:

				return execute(lineID, new ActivityFinishTransaction(), result);
			case CANCELSTART:

				return execute(lineID, new ActivityCancelTransaction(), result);
			case DELETE:

				return execute(lineID, new ActivityDeleteTransaction(), result);
			default:

				String message = "Activity Transaction Type " + type.getCode()
						+ " not known";
				throw new UnknownActivityTypeException(message);
			}
		} catch (UnknownActivityTypeException exception) {
			final String message = exception.getMessage();
			throw new MiderelRuntimeException(message);
		}

	}

	/**
	 * Sends the line ID together with the dates, activity type and notes. When allowExecute
	 * refuses, nothing is sent or changed and the result is returned as is. A response that is not
	 * OK throws with the current ApplicationContext.serverStatus.
	 */
	private TransactionResult execute(Integer lineID,
			final MutableActivityTransaction tx, TransactionResult result)
			throws MiderelRemoteDataException {

		// The caller's result is passed back untouched. A new one is created only when it is null.
		TransactionResult myResult = ObjectUtils.defaultIfNull(result,
				new TransactionResult());

		if (tx.allowExecute(lineID)) {
			final ActivityTransWSResult wsResult = tx.go(lineID, startDate, endDate, activityTypeID, notes);

			Log.d(TAG, "result = " + wsResult.toString());

			if (wsResult.isResponseOK()) {

				CompositeDBTransaction dbTx = new CompositeDBTransaction(true);
				// Held in a final local so the anonymous unit below can read it.
				final int serverLineId = wsResult.getLineId();

				// Inside this unit, db is the SQLiteDatabase and not the DBManager field. The int
				// result shadows the TransactionResult parameter.
				dbTx.addElement(new DBTransactionUnit(null) {
					@Override
					public boolean execute(SQLiteDatabase db) {

						hasExecuted = true;

						int result;

						// If the line id returned by the server differs from
						// the local one, the local activity is updated to it
						if (serverLineId != lineID) {

							ContentValues lineValue = new ContentValues();
							lineValue.put("LineID",
									serverLineId);
							lineValue
									.put("RecordState",
											RecordState.UNCHANGED.getCode());

							// The activity row is matched by its local ActivityID.
							result = db.update(
									DBTable.ACTIVITY.tableName,
									lineValue,
									WHERE.ActivityId.clause,
									LangUtils.getAsStringArray(ActivityTransactionsTableBean.this.activityID));
							// Exactly one activity row must change. Zero or several rows make the
							// unit report failure, and the transaction row is not deleted.
							if (result != 1) {
								return false;
							}
						}

						// The transaction has been sent, so remove it
						result = db.delete(
								DBTable.ACTIVITY_TRANSACTIONS.tableName,
								WHERE.TransactionId.clause,
								LangUtils
										.getAsStringArray(ActivityTransactionsTableBean.this
												.getTransactionID()));
						// Exactly one transaction row must be removed, otherwise the unit reports
						// failure.
						if (result != 1) {
							return false;
						}

						return true;
					}
				});

				// A failed unit is reported as a MiderelTransactionException described by the
				// transaction's toString.
				if (!db.executeTransaction(dbTx)) {
					throw new MiderelTransactionException(tx.toString());
				}

			} else {
				throw new MiderelTransactionException(tx.toString(),
						ApplicationContext.serverStatus);
			}
		}

		return myResult;
	}

	/**
	 * Sends only the line ID. On an OK response, the transaction row is removed. For a delete
	 * transaction, the activity row is removed as well.
	 */
	private TransactionResult execute(Integer lineID, final ImmutableActivityTransaction tx, TransactionResult result) 
		throws MiderelRemoteDataException {
	
		TransactionResult myResult = ObjectUtils.defaultIfNull(result, new TransactionResult());
		
		if (tx.allowExecute(lineID)) {
			// lineID is unboxed to int here.
			final ActivityTransWSResult wsResult = tx.go(lineID);
			
			Log.d(TAG, "result = " + wsResult.toString());
			if (wsResult.isResponseOK()) {
				boolean success = db.executeTransaction(new DBTransactionUnit(null) {
					
					@Override
					public boolean execute(SQLiteDatabase db) {
						hasExecuted = true;
						
						int result;
						
						// The transaction has been sent, so remove it
						result = db.delete(DBTable.ACTIVITY_TRANSACTIONS.tableName, WHERE.TransactionId.clause, 
								LangUtils.getAsStringArray(ActivityTransactionsTableBean.this.getTransactionID()));
						if (result != 1) {
							return false;
						}
						
						// Only a delete transaction also removes the local activity.
						if (tx instanceof ActivityDeleteTransaction) {
							// Matched by the local LineID, which is the same value that was sent.
							// Exactly one row must be deleted.
							result = db.delete(DBTable.ACTIVITY.tableName, WHERE.LineId.clause, LangUtils.getAsStringArray(lineID));
							if (result != 1) {
								return false;
							}
						}
						
						return true;
					}
				});
				
				if (!success) {
					throw new MiderelTransactionException(tx.toString());
				}
				
			} else {
				throw new MiderelTransactionException(tx.toString(), ApplicationContext.serverStatus);
			}
		}
		
		return myResult;
	}

	@Override
	protected void finalize() throws Throwable {
		
		if (db != null) {
			db = null;
		}
		
		super.finalize();
	}

	@Override
	public String toString() {
		
		return new ToStringBuilder(this).appendSuper(super.toString())
				.append("ActivityID", this.activityID)
				.append("ActivityTypeID", this.activityTypeID)
				.append("StartDate", this.startDate)
				.append("EndDate", this.endDate)
				.append("Notes", this.notes).toString();

	}

}
