/*
 * Keeps per-job copies of equipment attribute values in the EquipAttributesInfo table, one row per
 * job, session, equipment and attribute, with a RecordState code marking each row as unchanged,
 * added or deleted. Nearly every method first asks JobTableBean whether the job is
 * multi-equipment: if so, the session is ignored and rows are matched with SessionID IS NULL,
 * otherwise the given session ID must match. Rows are copied from the EquipAttributes table in two
 * ways: a single INSERT ... SELECT for one equipment item, or one insert per attribute queued in a
 * composite transaction covering every equipment listed for the job. Removing a single attribute
 * only marks its row deleted, while the reset methods delete rows outright before copying them
 * again.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.equipment.AbstractEquipAttributesTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipAttributesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;

public class EquipAttributesInfoTableBean extends AbstractEquipAttributesTableBean {
		
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = EquipAttributesInfoTableBean.class.getSimpleName();
	
	public static final String TABLE = DBTable.EQUIP_ATTRIBUTES_INFO.getTableName();
	
	/**
	 * The three job-specific columns come first, followed by the inherited equipment attribute
	 * columns; every read in this class selects this list.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(new String[] { 
			"JobID",
			"SessionID",			
			"RecordState" }, 
			ABSTRACT_EQUIP_COLUMNS);
	
	/**
	 * Placeholders are filled by String.format, so the values go straight into the SQL text rather
	 * than as bound arguments. For example, 5, 2, 9 and 14 give "JobID = 5 AND SessionID = 2 AND
	 * EquipID = 9 AND AttributeID = 14". The MULTI_ form takes one argument fewer because it has
	 * no session value.
	 */
	public static final String PK_WHERE = "JobID = %s AND SessionID = %s AND EquipID = %s   AND AttributeID = %s ";
	public static final String MULTI_PK_WHERE = "JobID = %s AND SessionID IS NULL AND EquipID = %s   AND AttributeID = %s ";
	
	public static final String WHERE_DELETE = "JobID = %s AND SessionID = %s ";
	public static final String MULTI_WHERE_DELETE = "JobID = %s AND SessionID IS NULL";
	
	public static final String WHERE_DELETE_WITH_EQUIP = "JobID = %s AND SessionID = %s AND EquipID = %s  ";
	public static final String MULTI_WHERE_DELETE_WITH_EQUIP = "JobID = %s AND SessionID IS NULL AND EquipID = %s  ";
    
	/**
	 * Rows whose RecordState is DELETED are excluded here and in every clause built from this one;
	 * the PK_WHERE forms do not filter on state, so they also reach rows marked deleted.
	 */
	public static final String WHERE_EQUIP_ID = "JobID = %s AND SessionID = %s AND EquipID = %s AND RecordState <> " + RecordState.DELETED.getCode();
	public static final String MULTI_WHERE_EQUIP_ID = "JobID = %s AND SessionID IS NULL AND EquipID = %s AND RecordState <> " + RecordState.DELETED.getCode();
	
	public static final String DEFAULT_WHERE = WHERE_EQUIP_ID + " AND AttributeID = %s ";
	public static final String MULTI_DEFAULT_WHERE = MULTI_WHERE_EQUIP_ID + " AND AttributeID = %s ";
	
	/**
	 * The subquery limits the rows to attributes whose AttribCatId in the ATTRIBUTES table equals
	 * the last argument.
	 */
	public static final String WHERE_CATEGORY = WHERE_EQUIP_ID + " AND AttributeID IN (SELECT A.AttributeID FROM ATTRIBUTES A WHERE A.AttribCatId = %s )";
	public static final String MULTI_WHERE_CATEGORY = MULTI_WHERE_EQUIP_ID + " AND AttributeID IN (SELECT A.AttributeID FROM ATTRIBUTES A WHERE A.AttribCatId = %s )";
		
	/*
	 * 	Variables
	 */
	private Integer jobID = null;
	/**
	 * Left null for multi-equipment jobs, so the stored row matches the IS NULL clauses.
	 */
	private Integer sessionID = null;
	/**
	 * Holds a RecordState code, not the enum itself.
	 */
	private Integer recordState = null;
	
	public EquipAttributesInfoTableBean() {
		super();
	}
	
	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		values.put("JobID", this.jobID);
		values.put("SessionID", this.sessionID);		
		values.put("RecordState", this.recordState);
	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		// ContentValues.getAsInteger returns null when a key is absent, so missing job columns
		// leave these fields null.
		this.jobID = values.getAsInteger("JobID");
		this.sessionID = values.getAsInteger("SessionID");
		this.recordState = values.getAsInteger("RecordState");
	}

	/**
	 * @return the jobID
	 */
	public Integer getJobID() {
		return jobID;
	}

	/**
	 * @param jobID the jobID to set
	 */
	public void setJobID(Integer jobID) {
		this.jobID = jobID;
	}

	/**
	 * @return the sessionID
	 */
	public Integer getSessionID() {
		return sessionID;
	}

	/**
	 * @param sessionID the sessionID to set
	 */
	public void setSessionID(Integer sessionID) {
		this.sessionID = sessionID;
	}
	
	/**
	 * @return the recordState
	 */
	public Integer getRecordState() {
		return recordState;
	}

	/**
	 * @param recordState the recordState to set
	 */
	public void setRecordState(Integer recordState) {
		this.recordState = recordState;
	}

	/**
	 * Soft delete: sets the state to DELETED and rewrites the whole row. DEFAULT_WHERE skips rows
	 * already marked deleted, so calling this twice on the same row changes nothing the second
	 * time.
	 */
	public void deleteAttribute() {
		this.recordState = RecordState.DELETED.code;
		// Now do an update...
		String where = null;
		if (JobTableBean.getInstance(this.jobID).isJobMultiEquip()) {
			where = String.format(MULTI_DEFAULT_WHERE, this.jobID, this.equipID, this.value.attributeID);
		} else {
			where = String.format(DEFAULT_WHERE, this.jobID, this.sessionID, this.equipID, this.value.attributeID);
		}
		ApplicationContext.getContext()
				.getDBManager().update(TABLE, this.getContentValues(), where, null);
	}
	
	/**
	 * Returns the non-deleted rows for one equipment item; sessionID is ignored for
	 * multi-equipment jobs.
	 */
	public static List<EquipAttributesInfoTableBean> getAllAttributes(int jobID, int sessionID, int equipID) {
		String where = null;
		if (JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			where = String.format(MULTI_WHERE_EQUIP_ID, jobID, equipID);
		} else {		
			where = String.format(WHERE_EQUIP_ID, jobID, sessionID, equipID);
		}
		return getBeans(EquipAttributesInfoTableBean.class, COLUMNS, where, null, null, null, null, null);
	}
	
	/**
	 * Same as getAllAttributes, further limited to attributes in the given category.
	 */
	public static List<EquipAttributesInfoTableBean> getAllAttributesForCategory(int jobID, int sessionID, int equipID, int categoryID) {
		String where = null;
		if (JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			where = String.format(MULTI_WHERE_CATEGORY, jobID, equipID, categoryID);
		} else {
			where = String.format(WHERE_CATEGORY, jobID, sessionID, equipID, categoryID);
		}
		return getBeans(EquipAttributesInfoTableBean.class, COLUMNS, where, null, null, null, null, null);
	}
	
	/**
	 * Uses the same filter as getAllAttributes, so the count matches the size of that list.
	 */
	public static long getCountOfAllAttributes(int jobID, int sessionID, int equipID) {
		DBManager db = ApplicationContext.getContext().getDBManager();
		String where = null;
		if (JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			where = String.format(MULTI_WHERE_EQUIP_ID, jobID, equipID);
		} else {
			where = String.format(WHERE_EQUIP_ID, jobID, sessionID, equipID);
		}

		return db.getRowCount(TABLE, where, null);		
	}
	
	/**
	 * Returns the first matching row or null when there is none; deleted rows can be returned
	 * because the primary-key clause does not filter on RecordState.
	 */
	public static EquipAttributesInfoTableBean getInstance(int jobID, int sessionID, int equipID, int attributeID)    	 
		throws SQLException {
		Cursor c = null;
		EquipAttributesInfoTableBean result = null;
		String where = null;
		if (JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			where = String.format(MULTI_PK_WHERE, jobID, equipID, attributeID);
		} else {			
			where = String.format(PK_WHERE, jobID, sessionID, equipID, attributeID);
		}
		try {
			c = ApplicationContext.getContext().getDBManager().getItems(TABLE, COLUMNS,  where, null, null, null, null, null);
			if (c.moveToFirst()) {
				result = getBean(EquipAttributesInfoTableBean.class, c);
			}
		} finally {
			// The cursor is closed in the finally block, including when getBean throws.
			LangUtils.closeQuietly(c);
		}
		return result;
	}
	
	/*
	 * PRE: equipAttributesInstance is the populated EquipAttributesTableBean
	 */
	public static EquipAttributesInfoTableBean createInfoBean(EquipAttributesTableBean equipAttributesInstance, int jobID, int sessionID) {
		// Copies the shared equipment attribute fields through the source bean's ContentValues;
		// the job, session and state are then set on top of them.
		EquipAttributesInfoTableBean info = new EquipAttributesInfoTableBean();
		// Map the attributes
		info.setFrom(equipAttributesInstance.getContentValues());
		info.value.getAttributeBean();
		info.setJobID(jobID);
		// For multi-equipment jobs the session is left null, so the row is matched by the IS NULL
		// clauses.
		if (!JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			info.setSessionID(sessionID);
		}
		// Marked UNCHANGED because the row mirrors an equipment attribute that already exists.
		info.setRecordState(RecordState.UNCHANGED.getCode());
		return info;
	}
		
	/**
	 * Builds a new row only in memory and marks it ADDED; nothing is written to the database here.
	 */
	public static EquipAttributesInfoTableBean createInfoBean(int jobID, int sessionID, int equipID, int attributeID) {
		EquipAttributesInfoTableBean info = new EquipAttributesInfoTableBean();
		info.setJobID(jobID);
		if (!JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			info.setSessionID(sessionID);
		}
		info.setEquipID(equipID);
		info.value.setAttributeID(attributeID);
		info.setRecordState(RecordState.ADDED.code);
		return info;
	}
	
	/**
	 * Rewrites every column of the row matched by the primary key, including a row already marked
	 * deleted.
	 */
	public void update() {
		String where = null;
		if (JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			where = String.format(MULTI_PK_WHERE, this.jobID, this.equipID, this.value.attributeID);
		} else {		
			where = String.format(PK_WHERE, this.jobID, this.sessionID, this.equipID, this.value.attributeID);
		}
		ApplicationContext.getContext().getDBManager()
				.update(TABLE, this.getContentValues(), where, null);
	}
	
	/**
	 * The two branches test different sets: for multi-equipment jobs, only this equipment's rows
	 * with a null session; otherwise, any row for the job and session whatever its EquipID.
	 * Soft-deleted rows also count.
	 */
	public static boolean noInfoAttributesExist(int jobID, int sessionID, int equipID) {
		// Check to see if equip attributes info exists as Job Info.
		String where = null;
        if (JobTableBean.getInstance(jobID).isJobMultiEquip()) {        	
        	where = String.format(MULTI_WHERE_DELETE_WITH_EQUIP, jobID, equipID); 
        } else {
        	where = String.format(WHERE_DELETE, jobID, sessionID); 
        }
		DBManager db = ApplicationContext.getContext().getDBManager();
		
		return (db.getRowCount(TABLE,  where, null) == 0);		
	}		
	
	/**
	 * Builds one INSERT ... SELECT that copies AttributeID, EquipID, Value and Text from each
	 * EquipAttributes row of the equipment, with the job, session and UNCHANGED state as
	 * constants. For example, job 5, session 2 and equipment 9 give "insert into
	 * EquipAttributesInfo (JobID,...,RecordState) select
	 * 5,2,E.AttributeID,E.EquipID,E.Value,E.Text,<UNCHANGED code> from EquipAttributes E where
	 * E.EquipID = 9". Existing rows are not removed first.
	 */
	public static void populateAttributeInfo(int jobID, int sessionID, int equipContext) {
		String SQL = null;
		// Resolve the session ID
		String sessionIDAsString = null;
		if (JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			// The literal NULL is written into the SQL so that the inserted SessionID is SQL NULL.
			sessionIDAsString = "NULL";
		} else {
			sessionIDAsString = String.valueOf(sessionID);
		}		
		Log.d(TAG, "Populating attribute info");
		// Populate the equip attribute info table	
		SQL = StringUtils.join(new String[] {" insert into ", 
				"EquipAttributesInfo",
				" (",
				"JobID", 
				",",
				"SessionID",
				",",
				"AttributeID", 
				",",
				"EquipID", 
				",",
				"Value", 
				",",
				"Text",
				",",
				"RecordState",
				") ",
				"select ", 
				String.valueOf(jobID),
				",",
				sessionIDAsString,
				",",
				"E.",
				"AttributeID",
				",",
				"E.",
				"EquipID",
				",",
				"E.",
				"Value",
				",",
				"E.",
				"Text",
				",",				
				String.valueOf(RecordState.UNCHANGED.code),
				" from ", 
				"EquipAttributes", 
				" E where ", 
				"E.EquipID = ",				
				String.valueOf(equipContext)});
		Log.d(TAG, "Insert Sql = " + SQL);		
		DBManager db = ApplicationContext.getContext().getDBManager();
		try {
			db.execSQL(SQL);
		} catch (Exception e) {
			// Any failure is rethrown unchecked, with the equipment ID as context.
			throw new MiderelRuntimeException("Problem populating Attribute Info Table", "Equip Context = " + equipContext, e);
		}
	}
	
	/**
	 * Queues a delete of the job's info rows, then one insert for every attribute of every EquipID
	 * listed for the job in the JobInfo table. Nothing is written until executeTransaction runs at
	 * the end.
	 */
	public static void resetAllEquipAttributeInfo(int jobId, int sessionID) throws MiderelDatabaseException {
		String getEquipSQL = StringUtils.join(new String[] { 
				"Select ", 
				"EquipID",
				" from ",
				JobInfoTableBean.TABLE,
				" where ",
				"JobID",
				" = ",
				String.valueOf(jobId)});
		Log.d(TAG, "Resetting equip attribute info");
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor cursor = null;
		// Create a composite transaction
		CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
		// The delete and all the inserts are requested to run as one transaction.
		dbTransaction.setRequiresTransaction(true);
		
		String where = null;
		if (JobTableBean.getInstance(jobId).isJobMultiEquip()) {
			where = String.format(MULTI_WHERE_DELETE, jobId);
		} else {
			where = String.format(WHERE_DELETE, jobId, sessionID);
		}
		DBTransactionUnit tx1 = new DeleteTransaction(
				DBTable.EQUIP_ATTRIBUTES_INFO.getTableName(), 
				where, null, null);
		// The delete is queued before any insert, so old rows are cleared before the copies are
		// added.
		dbTransaction.addElement(tx1);
		try {
			cursor = db.execSQLForResult(getEquipSQL, null);
			while (cursor.moveToNext()) {
				Integer eId = cursor.getInt(cursor.getColumnIndex("EquipID"));
				if (eId == null) { continue; }
				
				List<EquipAttributesTableBean> attribs = EquipAttributesTableBean.getAllAttributes(eId);
				
				for (EquipAttributesTableBean bean : attribs) {
					// Each copy goes through createInfoBean, so it gets the UNCHANGED state and
					// the same session handling; CONFLICT_FAIL makes an insert fail on a key
					// clash.
					tx1 = new InsertTransaction(
							DBTable.EQUIP_ATTRIBUTES_INFO.getTableName(), 
							createInfoBean(bean, jobId, sessionID).getContentValues(), 
							SQLiteDatabase.CONFLICT_FAIL);
					dbTransaction.addElement(tx1);
				}	
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		// Runs after the cursor is closed; the whole queued set is executed here.
		db.executeTransaction(dbTransaction);
	}
	
	/**
	 * Hard-deletes every row for this equipment, including soft-deleted ones, then calls
	 * populateAttributeInfo. These are two separate statements, so if the populate step throws,
	 * the deleted rows stay deleted.
	 */
	public static void resetEquipAttributeInfo(int jobID, int sessionID, int equipID) {
		Log.d(TAG, "Resetting equip attribute info for equip " + equipID);		
		// Resolve the session ID
		String sessionClause = null;
		// Built to match the session value that populateAttributeInfo will insert.
		if (JobTableBean.getInstance(jobID).isJobMultiEquip()) {
			sessionClause = "SessionID IS NULL";
		} else {
			sessionClause = "SessionID = " + String.valueOf(sessionID);
		}
		String deleteSQL = StringUtils.join(new String[] {"Delete from ",
				"EquipAttributesInfo",
				" where ",
				"JobID",
				" = ",
				String.valueOf(jobID),
				" AND ",
				sessionClause,
				" AND ",
				"EquipID",
				" = ",
				String.valueOf(equipID)});
		DBManager db = ApplicationContext.getContext().getDBManager();
		try {
			db.execSQL(deleteSQL);
		} catch (Exception e) {
			throw new MiderelRuntimeException("Problem populating Attribute Info Table Equip Id = " + equipID, e);
		}
		// Now perform the populate again
		populateAttributeInfo(jobID, sessionID, equipID);
	}
}
