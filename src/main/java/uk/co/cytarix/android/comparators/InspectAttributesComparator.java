package uk.co.cytarix.android.comparators;

import java.util.Comparator;

import uk.co.cytarix.android.activities.jobs.displaybeans.InspectionsListDisplayBean;

/**
 * @see Comparator
 *
 */
public class InspectAttributesComparator implements Comparator<InspectionsListDisplayBean> {

  boolean reverse = false;

  public boolean isReverse() {
    return reverse;
  }

  public void setReverse(boolean b) {
    reverse = b;
  }

  /**
   * @param b1
   * @param b2
   * @return An integer >0 if b1 is greater than b2, 0 if they are equal, or <0 otherwise
   */
  public int compare(InspectionsListDisplayBean b1, InspectionsListDisplayBean b2) {

    int cat1 = b1.getSortCategoryOrder();
    int cat2 = b2.getSortCategoryOrder();
    // Category rows use line order 0, so they sort ahead of lines in the same category that have a
    // positive line order.
    int att1 = (b1.isCategoryEntry() ? 0 : b1.getSortLineOrder());
    int att2 = (b2.isCategoryEntry() ? 0 : b2.getSortLineOrder());

    String key1 = createCompareValue(cat1, att1);
    String key2 = createCompareValue(cat2, att2);
    int result;
    if (!reverse) result = key1.compareToIgnoreCase(key2);
    else
      result = key2.compareToIgnoreCase(key1);
    return result;
  }

  /**
   * @param catOrder
   * @param lineOrder
   * @return String
   */
  private String createCompareValue(int catOrder, int lineOrder) {
    return String.format("%1$09d", catOrder) + ":" + String.format("%1$09d", lineOrder);
  }
}
