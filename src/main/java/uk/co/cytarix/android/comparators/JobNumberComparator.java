/*
 * Orders job list beans by sort job ID, ascending, or descending when reverse is set.
 */
package uk.co.cytarix.android.comparators;

import android.util.Log;

import java.util.Comparator;

import uk.co.cytarix.android.activities.jobs.displaybeans.JobListDisplayBean;

public class JobNumberComparator implements Comparator<JobListDisplayBean> {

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
			Integer item1 = obj1.getSortJobId();
			Integer item2= obj2.getSortJobId();
			// A null ID on either side gives -1; otherwise the result is the ID difference, e.g.
			// 12 and 40 give -28.
			if (item1 == null || item2 == null) return -1;
			if (!reverse)
				return item1 - item2;
			else
				return item2 - item1;

		} catch (Exception ex) {
			Log.v("Exception", "ex");;
			return 0;
		}

	}
}
