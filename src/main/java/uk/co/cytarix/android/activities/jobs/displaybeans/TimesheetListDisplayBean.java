package uk.co.cytarix.android.activities.jobs.displaybeans;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.jobs.adapters.TimesheetListAdapter;
import uk.co.cytarix.android.utilclasses.DateUtility;

/**
 * Base type for timesheet rows. sortDate doubles as the start time, so ordering and displayed
 * start always agree.
 */
public abstract class TimesheetListDisplayBean implements DisplayBean, DateSorter {

	private static final long serialVersionUID = 1L;
	
	/** Tail of the time range covered by this item */
	protected LocalDateTime endDate;

	/** Start of the items or session time */
	protected LocalDateTime sortDate;
	
	/** Flag to indicate if the item has an overlap with a previous item in the list */
	protected boolean overlapAtStart = false;
	
	/** Flag to indicate if the item has an overlap with a subsequent item in the list */
	protected boolean overlapAtEnd = false;
	
	/** 
	 * Get the tail of the time range covered by this item
	 * @return The tail of the time range covered by this item
	 */
	public LocalDateTime getEndDate() {
		return endDate;
	}
	
	/** 
	 * Set the tail of the time range covered by this item
	 * @param endDate The tail of the time range covered by this item
	 */
	public void setEndDate(LocalDateTime endDate) {
		this.endDate = endDate;
	}
	
	@Override
	public LocalDateTime getSortDate() {
		return sortDate;
	}

	@Override
	public void setSortDate(LocalDateTime sortDate) {
		this.sortDate = sortDate;
	} 

	/**
	 * Returns sortDate itself. Calling setSortDate moves the displayed start and the period used
	 * in summaries.
	 */
	public LocalDateTime getStartTime() {
		return this.sortDate;
	}
	
	public LocalDateTime getEndTime() {
		return this.endDate;
	}
	
	public String getFormattedStartTime() {
		// A null start, such as an unset submit start date, makes this throw instead of returning
		// text.
		return DateUtility.getDisplayFormat(getStartTime().toLocalTime());
	}
	
	public String getFormattedEndTime() {
		return DateUtility.getDisplayFormat(getEndTime().toLocalTime());
	}
	
	
	public boolean isOverlapAtStart() {
		return overlapAtStart;
	}

	public void setOverlapAtStart(boolean overlapAtStart) {
		this.overlapAtStart = overlapAtStart;
	}

	public boolean isOverlapAtEnd() {
		return overlapAtEnd;
	}

	public void setOverlapAtEnd(boolean overlapAtEnd) {
		this.overlapAtEnd = overlapAtEnd;
	}

	/**
	 * Each row type adds its own duration to the shared totals when the list summary is built.
	 */
	public abstract void adjustSummary(TimesheetListAdapter.TimesheetTotals totals);
}
