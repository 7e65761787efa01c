/*
 * Orders job list beans by their Joda LocalDateTime sort date, newest first when reverse is set.
 */
package uk.co.cytarix.android.comparators;

import android.util.Log;

import java.util.Comparator;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.jobs.displaybeans.JobListDisplayBean;

public class JobsDateComparator implements Comparator<JobListDisplayBean> {

	private static final String TAG = "JobsDateComparator";
	boolean reverse = false;

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean b) {
		reverse = b;
	}

	public int compare(JobListDisplayBean obj1,
			JobListDisplayBean obj2) {
		try {
			LocalDateTime d1 = obj1.getSortDate();
			LocalDateTime d2 = obj2.getSortDate();
			// A null first date throws here; the catch logs the message and returns 0, so the pair
			// counts as equal.
			return reverse ? d2.compareTo(d1) : d1.compareTo(d2);
		} catch (Exception e) {
			Log.d(TAG, "Exception : " + e.getMessage());
			return 0;
		}
	}
}
