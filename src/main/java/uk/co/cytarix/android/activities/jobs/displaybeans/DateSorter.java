package uk.co.cytarix.android.activities.jobs.displaybeans;

import org.joda.time.LocalDateTime;

/**
 * Interface to be used by objects that need to be sorted by date.
 */
public interface DateSorter
{
	/**
	 * Implementers return the date on which list ordering is based.
	 */
	public LocalDateTime getSortDate();
	public void setSortDate(LocalDateTime date);

}
