/*
 * Represents one queued job transaction row: it reads and writes its columns through ContentValues
 * and, when processed, carries out the action the stored transaction type code names.
 * processTransaction first keeps the DBManager in a field, then either hands the bean to a session
 * web-method helper or runs one of the private equipment methods. Those private methods read that
 * field, so they work only after processTransaction has set it. Each equipment method looks up the
 * equipment item id, sends the transaction, and deletes the local row by TransactionID unless the
 * reply is "false".
 */
package uk.co.cytarix.android.synchronization.jobs;

import android.content.ContentValues;
import android.util.Log;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.model.JobTransactionType;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.exceptions.UnknownActivityTypeException;
import uk.co.cytarix.android.tablebeans.jobs.EquipItemLookupTable;
import uk.co.cytarix.android.utils.webmethods.JobAddEquip;
import uk.co.cytarix.android.utils.webmethods.JobEquipDone;
import uk.co.cytarix.android.utils.webmethods.JobEquipNotDone;
import uk.co.cytarix.android.utils.webmethods.JobEquipOutstanding;
import uk.co.cytarix.android.utils.webmethods.JobSessionAccept;
import uk.co.cytarix.android.utils.webmethods.JobSessionArrived;
import uk.co.cytarix.android.utils.webmethods.JobSessionCancelArrival;
import uk.co.cytarix.android.utils.webmethods.JobSessionCancelTravel;
import uk.co.cytarix.android.utils.webmethods.JobSessionComplete;
import uk.co.cytarix.android.utils.webmethods.JobSessionStartTravel;

public class JobTransactionsBean extends AbstractTransactionBean {
	private static final long serialVersionUID = 2586598604199197924L;
	private static final String TAG =  JobTransactionsBean.class.getSimpleName();	

	public static final String TABLE = DBTable.JOB_TRANSACTIONS.getTableName();
	/**
	 * Job columns come after the inherited ABSTRACT_COLUMNS; ReasonNotDone is listed here and read
	 * by setFrom even though setContentValues never writes it.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS,
			new String[]{"JobID","SessionID","JobEquipID", "EquipID", "DepartureTime", "AllowUpdateETA","ArrivalTimeEstimated","ReasonNotDone"});

	/**
	 * Transient, so it is not serialised with the bean; it stays null until processTransaction
	 * stores the manager passed to it.
	 */
	transient private DBManager db;
	
	private Integer jobEquipID;
	private Integer equipId;
	private String reasonNotDone;

	private  Integer jobID;
	private Integer sessionID;
	private String arrivalTimeEstimated;

	private String departureTime;
	private Boolean allowUpdateEta;
	

	/**
	 * jobEquipID has no setter here, so only setFrom gives it a value.
	 */
	public Integer getJobEquipId() {
		return jobEquipID;
	}

	public Integer getEquipId() {
		return equipId;
	}

	public void setEquipId(Integer equipId) {
		this.equipId = equipId;
	}

	public String getReasonNotDone() {
		return reasonNotDone;
	}

	/**
	 * @return the jobID
	 */
	public Integer getJobID() {
		return jobID;
	}

	/**
	 * @return the sessionID
	 */
	public Integer getSessionID() {
		return sessionID;
	}
	
	/**
	 * @return The ETA for display.
	 */
	public String getArrivalTimeEstimated() {
		return arrivalTimeEstimated;
	}
	
	/**
	 * @return The departure time for display.
	 */
	public String getDepartureTime() {
		return departureTime;
	}

	/**
	 * Boxed and null until setFrom runs, so callers that unbox it must handle null.
	 */
	public Boolean allowUpdateETA() {
		return allowUpdateEta;
	}


	@Override
	public void setContentValues(ContentValues cv) {
		// Base columns go in first, then the job columns; a null Integer or Boolean field is
		// stored as a null value.
		super.setContentValues(cv);		
		cv.put("JobID",jobID);
		cv.put("SessionID",sessionID);
		cv.put("JobEquipID",jobEquipID);
		cv.put("EquipID",equipId);
		cv.put("DepartureTime",departureTime);
		cv.put("AllowUpdateETA",allowUpdateEta);
		cv.put("ArrivalTimeEstimated",arrivalTimeEstimated);
		// The ReasonNotDone is not required from this one.
	}

	@Override
	public void setFrom(ContentValues cv) {
		super.setFrom(cv);		
		// ContentValues.getAsInteger returns null when the key is absent, so a row without JobID
		// or SessionID leaves these fields null.
		this.jobID = cv.getAsInteger("JobID");
		this.sessionID = cv.getAsInteger("SessionID");
		this.jobEquipID = getInteger("JobEquipID",cv,false);
		this.equipId = getInteger("EquipID",cv,false);
		this.arrivalTimeEstimated = cv.getAsString("ArrivalTimeEstimated");
		this.allowUpdateEta = getBoolean("AllowUpdateETA",cv);
		this.departureTime = cv.getAsString("DepartureTime");
		this.reasonNotDone = cv.getAsString("ReasonNotDone");
	}

	/**
	 *
	 * @see uk.co.cytarix.android.synchronization.TransactionBean#processTransaction(uk.co.cytarix.android.activities.general.DBManager, uk.co.cytarix.android.synchronization.jobs.TransactionResult)
	 * @param db DBManager
	 * @param tr TransactionResult
	 * @return TransactionResult
	 * @throws MiderelRemoteDataException
	 */
	@Override
	public TransactionResult processTransaction(DBManager db,
			TransactionResult tr) throws MiderelRemoteDataException {
		// With a null tr a fresh TransactionResult is used; branches that do not assign result,
		// such as ACCEPT, return this one unchanged.
		TransactionResult result = ObjectUtils.defaultIfNull(tr, new TransactionResult());
		// Must happen before the switch, because the doJobEquip methods read this field rather
		// than a parameter.
		this.db = db;
		try {
			// The default branch throws a checked UnknownActivityTypeException. The catch below
			// rethrows it as the runtime MiderelRuntimeException, so callers only declare
			// MiderelRemoteDataException.
			JobTransactionType tt = JobTransactionType.getJobTransaction(getTransactionType());
			Log.d(TAG, "Transaction Id = " +  getTransactionID());
			switch(tt){
				case ACCEPT:
					JobSessionAccept.process(this,db);
					break;
				case STARTTRAVEL:
					JobSessionStartTravel.process(this,db);
					break;
				case ARRIVED:
					JobSessionArrived.process(this,db);
					break;
				case COMPLETE:
					result = JobSessionComplete.process(this,tr,db);
					break;
				case CANCELTRAVEL:
					JobSessionCancelTravel.process(this,db);
					break;
				case EQUIP_OS:
					result = doJobEquipOutstanding(tr);
					break;
				case EQUIP_DONE:
					result = doJobEquipDone(tr);
					break;
				case EQUIP_NOT_DONE:
					result = doJobEquipNotDone(tr);
					break;
				case CANCELARRIVE:
					JobSessionCancelArrival.process(this,db);
					break;
				case EQUIPMENT_ADD:
					result = doJobEquipAdd(tr);
					break;
				// Reached by any enum constant without a case above; RECEIVED, for example, has
				// none and ends up here.
				default:
					String s = "Job Transaction Type "  + tt.getCode()  + " not known";
					throw new UnknownActivityTypeException(s);
			}
		} catch (UnknownActivityTypeException e) {
				throw new MiderelRuntimeException(e.getMessage());
		}
		return result;

	}

	private TransactionResult doJobEquipOutstanding(TransactionResult tr) throws MiderelRemoteDataException{
		TransactionResult result = ObjectUtils.defaultIfNull(tr, new TransactionResult());
		// Maps the job equipment id to an equipment item id using the local database; a null
		// lookup result is sent as -1.
		final Integer equipID = EquipItemLookupTable.getEquipItemId(db.getDB(),jobEquipID);
		final String equipIdStr = JobEquipOutstanding.sendJobEquipTransaction(this,ObjectUtils.defaultIfNull(equipID,-1));
		Log.d(TAG,"result = " + equipIdStr);
		// Only the exact reply "false" counts as a failure; null or any other text falls through,
		// and the local row is deleted.
		if ((equipIdStr != null)&&(equipIdStr.equals("false"))){
			throw new MiderelTransactionException(equipIdStr);
		}
		// The throw above skips this delete, so a failed transaction keeps its row. On success,
		// TransactionID 42 gives the clause " TransactionID = 42 ".
		db.deleteItems(TABLE, String.format(" TransactionID = %s ",this.getTransactionID()), null);
		return result;
	}

	/**
	 * Follows the same lookup, send, check and delete steps as doJobEquipOutstanding, but uses the
	 * done web method and logs an error before throwing.
	 */
	private TransactionResult doJobEquipDone(TransactionResult tr) throws MiderelRemoteDataException{
		TransactionResult result = ObjectUtils.defaultIfNull(tr, new TransactionResult());
		final Integer equipID = EquipItemLookupTable.getEquipItemId(db.getDB(),jobEquipID);
		final String equipIdStr = JobEquipDone.sendJobEquipTransaction(this,ObjectUtils.defaultIfNull(equipID,-1));
		Log.d(TAG,"result = " + equipIdStr);
		if ((equipIdStr != null)&&(equipIdStr.equals("false"))){
			Log.e(TAG, "JOB EQUIP DONE ERROR " + equipIdStr );
			throw new MiderelTransactionException(equipIdStr);
		}
		db.deleteItems(TABLE, String.format(" TransactionID = %s ",this.getTransactionID()), null);
		return result;
	}

	/**
	 * Follows the same steps again with the not-done web method; reasonNotDone travels on this
	 * bean, which is passed to the sender.
	 */
	private TransactionResult doJobEquipNotDone(TransactionResult tr) throws MiderelRemoteDataException{
		TransactionResult result = ObjectUtils.defaultIfNull(tr, new TransactionResult());
		final Integer equipID = EquipItemLookupTable.getEquipItemId(db.getDB(),jobEquipID);
		final String equipIdStr = JobEquipNotDone.sendJobEquipTransaction(this,ObjectUtils.defaultIfNull(equipID,-1));
		Log.d(TAG,"result = " + equipIdStr);
		if ((equipIdStr != null)&&(equipIdStr.equals("false"))){
			Log.e(TAG, "JOB EQUIP NOT DONE ERROR " + equipIdStr);
			throw new MiderelTransactionException(equipIdStr);
		}
		db.deleteItems(TABLE, String.format(" TransactionID = %s ",this.getTransactionID()), null);
		return result;
	}

	/**
	 * All the work, including any result it builds, is left to JobAddEquip, which receives the
	 * stored db.
	 */
	private TransactionResult doJobEquipAdd(TransactionResult tr) throws MiderelRemoteDataException{
		return JobAddEquip.process(this,tr, db);
	}
    
	/**
	 * Only drops the DBManager reference before running the superclass finalizer.
	 */
	@Override
	protected void finalize() throws Throwable {
		// release the reference to the db manager
		if (db != null){
			db = null;
		}
		super.finalize();
	}

	/**
	 * @see uk.co.cytarix.android.synchronization.jobs.AbstractTransactionBean#toString()
	 */
	@Override
	public String toString(){
		// Appends the superclass fields first; EquipID is not included in this output.
		return new ToStringBuilder(this).
				appendSuper(super.toString()).
				append("JobID",this.jobID).
				append("SessionID",this.sessionID).
				append("JobEquipID",this.jobEquipID).
				append("ArrivalTimeEstimated",this.arrivalTimeEstimated).
				append("DepartureTime",this.departureTime).
				append("AllowUpdateETA",this.allowUpdateEta).
				append("ReasonNotDone",this.reasonNotDone).
				toString();
	}
}
