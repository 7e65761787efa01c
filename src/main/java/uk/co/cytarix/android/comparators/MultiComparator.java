package uk.co.cytarix.android.comparators;

import java.util.Comparator;
import java.util.Vector;

/**
 * Subclass of java.util.Comparator which allows more than one underlying comparator
 * to be applied. The global compare method applies the underlying comparators
 * in the order in which they were added to this comparator. It returns
 * the comparision value computed by the first comparator none zero result.
 */
public class MultiComparator implements Comparator<Object> {

	/**
	 * Insertion order is priority order. A later comparator is consulted only when all earlier
	 * ones return 0.
	 */
	Vector<Comparator<?>> comparators = new Vector<Comparator<?>>();

	/**
	 * Add a comparator to this composite comparator
	 */
	public void addComparator(Comparator<?> comp) {
		comparators.add(comp);
	}

	/**
	 * Stop using a comparator
	 */
	public void removeComparator(Comparator<?> comp) {
		comparators.remove(comp);
	}

	/**
	 * Compare two objects using all it's underlying comparators
	 * Note that the second and subsequent comparators are only used if the first
	 * comparator returns 0. This cen be used for example to sort a list of jobs
	 * by date descending within a status such that the result is sorted in status
	 * order, with the jobs within each status being sorted by date descending.
	 */
	@SuppressWarnings("unchecked")
	public int compare(Object a, Object b) {
		int result = 0;
		for (int i = 0; i < comparators.size(); ++i) {
			// Unchecked cast: every added comparator must accept the runtime type of both
			// arguments, or compare throws ClassCastException.
			Comparator<Object> comp = (Comparator<Object>)comparators.elementAt(i);
			result = comp.compare(a,b);
			if (result != 0) break;
		}
		// With no comparators added, every pair compares as equal.
		return result;
	}
}
