package uk.co.cytarix.android.activities.jobs.displaybeans;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.jobs.JobsList;
import uk.co.cytarix.android.activities.jobs.adapters.Selectable;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.utilclasses.DateUtility;

/**
 * Manages comparison with other instances of the same class and creation of views for lists.
 */
public abstract class JobListDisplayBean implements DisplayBean, DateSorter, Selectable {


	/**
	 * This is a marker type. Each subclass casts it back to the holder its getView created.
	 */
	public interface ViewHolder {
	}

	private static final long serialVersionUID = -5741710431329650464L;

	// calculated setting attributes for display
	protected int sortJobId;
	/**
	 * These are filled by subclasses, not here, and stay null until the subclass sets them up.
	 */
	protected String sortStatus;
	protected String sortType;
	protected String sortSiteName;
	protected LocalDateTime sortDate;

	protected String sortSiteInfo;

	/**
	 * This is not set anywhere in this class. It stays null unless setEndDate is called.
	 */
	protected LocalDateTime endDate;

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate){
        this.endDate = endDate;
    }

    /** The selected attribute. */
    boolean selected = false;

	/**
	 * Gets the sort date.
	 * 
	 * @return the sort date
	 */
	@Override
	public LocalDateTime getSortDate() {
		return sortDate;
	}

	/**
	 * Sets the sort date.
	 * 
	 * @param sortDate
	 *            the new sort date
	 */
	@Override
	public void setSortDate(LocalDateTime sortDate) {
		this.sortDate = sortDate;
	}

	/**
	 * Gets the sort site info.
	 * 
	 * @return the sort site info
	 */
	public String getSortSiteInfo() {
		return sortSiteInfo;
	}

	/**
	 * Sets the sort site info.
	 * 
	 * @param siteInfo
	 *            the new sort site info
	 */
	public void setSortSiteInfo(String siteInfo) {
		this.sortSiteInfo = siteInfo;
	}

	/**
	 * Formats a date for display.
	 * 
	 * @param date
	 *            the date
	 * @return the string
	 */
	protected static String formatDate(LocalDateTime date) {
		// The date must not be null.
		return date.toString(DateUtility.SHORT_DAY_DASH_DISPLAY_FORMAT2);
	}

	/**
	 * Formats the sort date for display.
	 * 
	 * @return the string
	 */
	public String getFormattedJobDate() {
		// This formats whatever sortDate holds, so the subclass must compute it first.
		return JobListDisplayBean.formatDate(this.getSortDate());
	}

	/**
	 * Gets the sort job id.
	 * 
	 * @return the sort job id
	 */
	public int getSortJobId() {
		return sortJobId;
	}

	/**
	 * Gets the sort status.
	 * 
	 * @return the sort status
	 */
	public String getSortStatus() {
		return sortStatus;
	}

	/**
	 * Gets the sort type.
	 * 
	 * @return the sort type
	 */
	public String getSortType() {
		return sortType;
	}

	/**
	 * Gets the sort site name.
	 * 
	 * @return the sort site name
	 */
	public String getSortSiteName() {
		return sortSiteName;
	}

	/**
	 * Sets the sort site name.
	 * 
	 * @param sortSiteName
	 *            the new sort site name
	 */
	public void setSortSiteName(String sortSiteName) {
		this.sortSiteName = sortSiteName;
	}

	/**
	 * Sets the sort job id.
	 * 
	 * @param sortJobId
	 *            the new sort job id
	 */
	public void setSortJobId(int sortJobId) {
		this.sortJobId = sortJobId;
	}

	/**
	 * Sets the sort status.
	 * 
	 * @param sortStatus
	 *            the new sort status
	 */
	public void setSortStatus(String sortStatus) {
		this.sortStatus = sortStatus;
	}

	/**
	 * Sets the sort type.
	 * 
	 * @param sortType
	 *            the new sort type
	 */
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	/**
	 * Creates the context menu for this job.
	 * 
	 * @param menu
	 *            the menu
	 * @param menuInflater
	 *            the menuInflater
	 */
    public abstract void onCreateContextMenu(ContextMenu menu, MenuInflater menuInflater);
	 
	/**
	 * Generate the menu header.
	 * 
	 * @param context
	 *            the context
	 * @return the char sequence
	 */
    public abstract CharSequence getMenuHeader(final Context context);
	/**
	 * Handles the user selection of a menu item.
	 * 
	 * @param jobsList
	 *            the activity to pass in for context and intent setup
	 * @param item
	 *            the item
	 * @return true, if handle selection
	 */
    public abstract boolean handleSelection(final JobsList jobsList, MenuItem item);

	 
	/**
	 * Check that this job and session is the same as the supplied one.
	 * 
	 * @param b
	 *            the job
	 * @return true if it is the same job
	 */
    public abstract boolean matches(JobListDisplayBean b);

    /**
     * Selection lives only on the bean, so redrawing a recycled view must reapply it.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * getView must tag the view it returns, so that getViewHolder can fetch that holder.
     * prepareView then fills the holder from this bean.
     */
    public abstract View getView(View convertView, LayoutInflater inflater);

    public abstract ViewHolder getViewHolder(View view);

    public abstract void prepareView(ViewHolder holder,
            Resources res) throws MiderelSyncDataException;
}
