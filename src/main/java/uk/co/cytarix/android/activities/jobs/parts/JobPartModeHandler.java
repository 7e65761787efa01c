package uk.co.cytarix.android.activities.jobs.parts;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.model.FormValidator;
import uk.co.cytarix.android.activities.jobs.model.ModeHandler;
import uk.co.cytarix.android.activities.jobs.model.ValidationTask;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.tablebeans.jobs.JobPartLookup;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNumber;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SxSerialNosTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockSerialItemsTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * Mode handler class for the {@link JobPart} class. This class sets validation on the form and then sets up the database transaction necessary 
 * to make the updates corresponding with the information retrieved from the form, through
 * {@link #setValidation(FormValidator)} and {@link #getDBTransaction(SessionStateActivity.SessionStateFormData)}.
 */
public class JobPartModeHandler extends ModeHandler implements ColumnNames {

	{
		// Set in an instance initializer, so it holds for every handler created by any
		// constructor.
		dbFinishRequired = true;
	};
	private String[] messageList;

	public JobPartModeHandler() {
		// Messages are picked by fixed index. The array must have at least 11 entries, because
		// indexes 0, 2, 5, 7, 8, 9 and 10 are used.
		messageList = CTX.getResources().getStringArray(R.array.jobPartMessages);
	}

	@Override
	public void setValidation(FormValidator validator) {
		final SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		final JobPart.JobPartStateData stateData = (JobPart.JobPartStateData) formData.getSessionData();

		validator.add(new ValidationTask(){
			@Override
			public FormValidationStatus validate(List<String> messages) {
				if(StringUtils.isEmpty(stateData.part.getDescription())) {
					messages.add(messageList[0]);
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});
		validator.add(new ValidationTask(){
			@Override
			public FormValidationStatus validate(List<String> messages) {
				// A quantity of exactly zero is an error. Any non-zero value passes this task.
				if(BigInteger.ZERO.equals(stateData.qty)) {
					messages.add(messageList[2]);
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});
		validator.add(new ValidationTask(){
			@Override
			public FormValidationStatus validate(List<String> messages) {
				int numSerials = 0;
				// For serialised parts, the number of ticked serial numbers must equal the
				// quantity. For example, a quantity of 3 with 2 ticked is an error.
				if(stateData.part.isSerialNoItem()) {
					for(SerialNumber serial : stateData.serialNumbers) {
						if(serial.isSelected()) {
							numSerials++;
						}
					}
					if(stateData.qty.intValue() != numSerials) {
						messages.add(messageList[7]); //the number of selected serial numbers doesn't match the quantity
						return FormValidationStatus.ERRORS;
					}
					// Every listed serial is checked, not only the ticked ones. The first one
					// found in stock is reported and stops the check.
					if(stateData.part.isEngineerPurchase()){
						//purchased from the engineer... ensure we don't already have the serial numbers in stock
						for(SerialNumber serial : stateData.serialNumbers) {
							String serialno = serial.getSerialNo();
							if(StockSerialItemsTableBean.inStock(stateData.part.getStockLine(), serialno)) {
								messages.add(String.format(messageList[10], serialno));
								return FormValidationStatus.ERRORS;
							}
						}
					}
				}
				return FormValidationStatus.CLEAN;
			}
		});
		validator.add(new ValidationTask(){
			@Override
			public FormValidationStatus validate(List<String> messages) {
				int numSerials = 0;
				if(stateData.part.isSerialNoItem() && stateData.part.isSx()) {
					// A null Sx list counts as zero entries, so any non-zero quantity fails.
					numSerials = stateData.sxNumbers==null?0:stateData.sxNumbers.size();
					if(stateData.qty.intValue() != numSerials) {
						messages.add(messageList[8]); //the number of Sx serial numbers doesn't match the quantity
						return FormValidationStatus.ERRORS;
					}
				}
				return FormValidationStatus.CLEAN;
			}
		});
		validator.add(new ValidationTask(){
			@Override
			public FormValidationStatus validate(List<String> messages) {
				if(stateData.part.isReplacementPart() && stateData.qty.compareTo(BigInteger.ONE)!=0) {
					// The single-quantity rule applies only to parts on equipment. With jobEquipId
					// -1, a replacement part may have any quantity.
					if(stateData.jobEquipId.intValue()!=-1) {
						messages.add(messageList[5]); //replacement parts on equipment must be single quantities
						return FormValidationStatus.ERRORS;
					}
				}
				return FormValidationStatus.CLEAN;
			}
		});
		validator.add(new ValidationTask(){
			@Override
			public FormValidationStatus validate(List<String> messages) {
				JobPartTableBean part = stateData.part;
				Integer defaultStoreId = SettingsTableManager.getDefaultStoreID();
				// Stock is checked only for parts taken from the default store: a null store ID
				// counts as the default. Engineer purchases and booked-out parts are never
				// checked.
				if(!part.isEngineerPurchase() && !part.isBookedOut() && ObjectUtils.defaultIfNull(stateData.store.getStoreId(), defaultStoreId).equals(defaultStoreId)) {
					if(!formData.getSessionBean().isComplete()) {
						// Only a shortfall produces a message, and it is a warning, not an error.
						// For example, a quantity of 5 against 3 in stock gives 5 - 3 = 2 > 0,
						// which warns.
						if(stateData.qty.subtract(part.getStockLine().getQty()).signum()>0) {
							messages.add(messageList[9]); //Not enough stock available  (but can still use it)
							return FormValidationStatus.WARNINGS;
						}
					}
				}
				return FormValidationStatus.CLEAN;
			}
		});
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
		SessionsTableBean sessionBean = formData.getSessionBean();
		JobPart.JobPartStateData stateData = (JobPart.JobPartStateData) formData.getSessionData();
		CompositeDBTransaction result = prepareTransaction();
		result.addElement(new DBJobPartTransactionUnit(stateData, sessionBean));
		return result;
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
		//no more to do
	}
	
	/**
	 * Reports a failed expected update with its own message, otherwise falls back to the default handling.
	 */
	@Override
	public void dbErrorHandler(List<DBTransactionUnit.TransactionResult> results, ArrayList<String> tmpMsgs) {
		for (DBTransactionUnit.TransactionResult result : results) {
			// The first failed expected update yields a single dedicated message and skips the
			// default handling completely.
			if(!result.transactionSucceeded() && result.getExpectedResult() != null && result.expectedUpdateFailed()) {
				tmpMsgs.add(CTX.getString(R.string.cannotSaveUnassigned));
				return;
			}
		}
		super.dbErrorHandler(results, tmpMsgs);
	}

	/**
	 * Writes one job part: any deferred stock rows, the part and its lookup row, then its serial
	 * and Sx serial rows. The result of the final step is the part ID.
	 */
	private static class DBJobPartTransactionUnit extends DBTransactionUnit {

		public DBJobPartTransactionUnit(JobPart.JobPartStateData data,
				SessionsTableBean session) {
			super(null);
			this.data = data;
			this.session = session;
		}

		JobPart.JobPartStateData data = null;
		private SessionsTableBean session = null;

		@Override
		public synchronized boolean execute(SQLiteDatabase lite) {
			hasExecuted = true;
			Integer partId = data.part.getPartID();
			// For a new part, stock is inserted before the part row, so the part's stock rows
			// exist when it is written.
			if(data.mode.needsNew) {
				// add a new JobPart row
				
				//1st insert any stock deferred from an earlier reservation (and not already new)
				StockLinesTableBean stock = data.part.getStockLine();
				if (!stock.isVanStock()) {
					if (RecordState.ADDED.equals(stock.getStockHeader().getRecordState())) {
						StockHeadersTableBean hdr = stock.getStockHeader();
						// This stock header is the shared object used to
						// construct the JobPartTableBean. Whilst it may have
						// been ADDED it has now been inserted, so should be set
						// to UNCHANGED so that we don't attempt to insert again
						// later if there's more parts on the same stock header
						hdr.setRecordState(RecordState.UNCHANGED);
						// With CONFLICT_FAIL, a clash makes the insert return -1 rather than
						// replace a row. The header's lines are not inserted unless the header
						// went in.
						setResult(lite.insertWithOnConflict(StockHeadersTableBean.TABLE, "", hdr.getContentValues(), SQLiteDatabase.CONFLICT_FAIL));
						if (!transactionSucceeded())
							return false;

						for (StockLinesTableBean line : hdr.getLines()) {
							setResult(lite.insertWithOnConflict(StockLinesTableBean.TABLE, "", line.getContentValues(), SQLiteDatabase.CONFLICT_FAIL));
							if (!transactionSucceeded())
								return false;
						}
					}
				}
				
				if(data.part.getPartID()==null) 
				{
					ContentValues part = data.part.getContentValues();
					// PartID is left out so SQLite assigns the key. The row ID that comes back
					// becomes the part's ID here and in the bean.
					part.remove("PartID");
					setResult(lite.insertWithOnConflict(JobPartTableBean.TABLE, "", part, SQLiteDatabase.CONFLICT_FAIL));
					if(!transactionSucceeded()) {
						return false;
					}
					
					partId = getResult().getResult().intValue();
					data.part.setPartID(partId);
					ContentValues lookup = new ContentValues();
					lookup.put("LookupID", partId);
					// The lookup row maps the new local ID to a PartID that is still null.
					lookup.putNull("PartID");
					//add a JobPartLookup row
					setResult(lite.insertWithOnConflict(JobPartLookup.TABLE, "", lookup, SQLiteDatabase.CONFLICT_FAIL));
				}
			}
			else if(data.part.isLocal()) {
				//amend the JobPart row if it's only local
				ContentValues part = data.part.getContentValues();
				String[] args = LangUtils.getAsStringArray(partId);
				// Make sure the qty is updated!
				AbstractBean.putValue("Qty", data.qty, part);
				int result = lite.updateWithOnConflict(JobPartTableBean.TABLE, part, WHERE.PartId.clause, args, SQLiteDatabase.CONFLICT_FAIL);
				// The update must change exactly one row; otherwise the result is forced to -1.
				if(result != 1) {
					setResult(-1l);
					return transactionSucceeded();
				}
				// Clears this part's serial and Sx rows. The loops below rewrite them from the
				// form.
				lite.delete(SerialNosTableBean.TABLE, WHERE.PartId.clause, args);
				lite.delete(SxSerialNosTableBean.TABLE, WHERE.PartId.clause, args);
			}
			if(data.part.isSerialNoItem()) {
				for(SerialNumber bean : data.serialNumbers) {
					ContentValues values = new ContentValues();
					AbstractBean.putValue("JobID", session.getJobID(), values);
					AbstractBean.putValue("PartID", partId, values);
					AbstractBean.putValue("SerialNo", bean.getSerialNo(), values);
					AbstractBean.putValue("StoreID", bean.getStoreId(), values);
					if(bean.isSelected()) {
						// A part with no equipment (-1) links the serial to the session. Otherwise
						// it links to the equipment, and SessionID is null. Only one of the two is
						// ever set.
						AbstractBean.putValue("SessionID", data.jobEquipId==-1?session.getSessionId():null, values);
						AbstractBean.putValue("JobEquipID", data.jobEquipId==-1?null:data.jobEquipId, values);
						/*
						 * FIXME stop the update if SELECTED = 0, or if the device ID doesn't match?
						 * This could stop the "sharing" of used serial nos.
						 */
						AbstractBean.putValue("RecordState",(data.part.isLocal()?RecordState.ADDED:RecordState.UPDATED).code, values);
						// replace() creates the row or overwrites the one with the same key. A
						// serial that is ticked again is therefore rewritten, not duplicated.
						setResult(lite.replace(SerialNosTableBean.TABLE, "", values));
					}
					else {
						//set the record state to UNCHANGED and remove the SessionID and JobEquipID
						AbstractBean.putValue("SessionID", null, values);
						AbstractBean.putValue("JobEquipID", null, values);
						AbstractBean.putValue("RecordState", RecordState.UNCHANGED.code, values);
						int result = lite.update(SerialNosTableBean.TABLE, values , WHERE.and(WHERE.PartId, WHERE.SerialNo), LangUtils.getAsStringArray(partId, bean.getSerialNo()));
						setResult(Integer.valueOf(result).longValue());
					}
					// The loop stops at the first failed serial write.
					if(!transactionSucceeded()) {
						return transactionSucceeded();
					}
				}
			}
			if(data.part.isSx()) {
				for(SerialNumber bean : data.sxNumbers) {
					ContentValues values = new ContentValues();
					AbstractBean.putValue("JobID", session.getJobID(), values);
					AbstractBean.putValue("PartID", partId, values);
					AbstractBean.putValue("SerialNo", bean.getSerialNo(), values);
					// Each Sx number is a plain insert with CONFLICT_FAIL, so a duplicate ends the
					// whole unit.
					setResult(lite.insertWithOnConflict(SxSerialNosTableBean.TABLE, "", values, SQLiteDatabase.CONFLICT_FAIL));
					if(!transactionSucceeded()) {
						return transactionSucceeded();
					}
				}
			}

			setResult((long)partId);
			return transactionSucceeded();
		}
	}
}
