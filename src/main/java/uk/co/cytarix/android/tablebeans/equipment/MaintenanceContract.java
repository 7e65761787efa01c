/*
 * Holds one maintenance contract's id, type id, start date and end date, copies them to and from
 * ContentValues, and decides whether a due date falls inside the contract period.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.utils.data.AbstractBean;

public class MaintenanceContract extends AbstractBean{
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = MaintenanceContract.class.getSimpleName();
	
	private Integer maintContractId = null;
	private Integer maintContractTypeId = null;
	private LocalDate startDate = null;
	private LocalDate endDate = null;
		
	@Override
	public void setFrom(ContentValues values) {
		this.maintContractId =  getInteger("MaintContractID",values,false);
		this.maintContractTypeId =  getInteger("MaintContractTypeID",values,false);
		this.startDate = getDate("StartDate", values, false);
		this.endDate = getDate("EndDate", values, false);
	}

	@Override
	public void setContentValues(ContentValues values) {
		putValue("MaintContractID",maintContractId,values);
		putValue("MaintContractTypeID",maintContractTypeId,values);
		putValue("StartDate",startDate,values);
		putValue("EndDate",endDate,values);
	}

	public Integer getMaintenanceContractId() {
		return maintContractId;
	}

	public Integer getContractTypeId() {
		return maintContractTypeId;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	/**
	 * No contract type means no cover. dueDate must be non-null, and startDate must be non-null
	 * whenever a type is present.
	 */
	public boolean isUnderWarranty(LocalDateTime dueDate) {
		if (maintContractTypeId == null) {
			return false;
		}
		//if no end date specified then treat the contract as ending the day after the due date.
		LocalDate effectiveEnd = ObjectUtils.defaultIfNull(endDate, new LocalDate().withFields(dueDate).plusDays(1));
		// Both bounds are strict. A due time exactly at midnight on the start day fails, and the
		// upper limit is one millisecond before the end of the end day. For a contract from 1 Mar
		// to 31 Mar, 31 Mar at 18:00 is covered and 1 Mar at 00:00 is not.
		return dueDate.isAfter(startDate.toLocalDateTime(LocalTime.MIDNIGHT)) &&
		dueDate.isBefore(effectiveEnd.toLocalDateTime(LocalTime.MIDNIGHT).plusDays(1).minusMillis(1));
	}
}
