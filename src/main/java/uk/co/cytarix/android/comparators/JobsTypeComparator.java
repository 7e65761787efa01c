/*
 * Orders job list beans by sort type text, case-insensitively, descending when reverse is set.
 */
package uk.co.cytarix.android.comparators;

import android.util.Log;

import java.util.Comparator;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.activities.jobs.displaybeans.JobListDisplayBean;

public class JobsTypeComparator implements Comparator<JobListDisplayBean> {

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
			String item1 = obj1.getSortType();
			String item2= obj2.getSortType();
			// When either type is null, ObjectUtils.compare returns -1 for a null first, 1 for a
			// null second and 0 for both, without regard to reverse.
			if (item1 == null || item2 == null) return ObjectUtils.compare(item1, item2);
			if (!reverse)
				return item1.compareToIgnoreCase(item2);
			else
				return item2.compareToIgnoreCase(item1);

		} catch (Exception ex) {
			Log.v("Exception", "ex");
			;
			return 0;
		}

	}
}
