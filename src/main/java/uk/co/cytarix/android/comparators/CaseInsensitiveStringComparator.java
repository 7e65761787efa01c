/*
 * Compares strings ignoring case, with the reverse flag swapping the arguments.
 */
package uk.co.cytarix.android.comparators;

import android.util.Log;

import java.util.Comparator;

public class CaseInsensitiveStringComparator implements Comparator<String> {

	boolean reverse = false;

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean b) {
		reverse = b;
	}

	public int compare(String s1, String s2) {
		
		// Gives -1 whichever side is null and whatever the reverse flag is set to.
		if (s1 == null || s2 == null) return -1;

		try {
			if (!reverse)
				return s1.compareToIgnoreCase(s2);
			else
				return s2.compareToIgnoreCase(s1);

		} catch (Exception ex) {
			Log.v("Exception", "ex");
			;
			return 0;
		}

	}
}
