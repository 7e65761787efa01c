/*
 * Orders stock header beans by the field chosen with setSortType, ignoring case, and keeps beans
 * whose field is null after the rest in both directions.
 */
package uk.co.cytarix.android.comparators;

import android.util.Log;

import java.util.Comparator;

import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;

public class StockComparator implements Comparator<StockHeadersTableBean> {

  boolean reverse = false;
  /**
   * Defaults to 0, which matches no case, so every pair compares as 0 until a type from 1 to 3 is
   * set.
   */
  int sortType;

  public int getSortType() {
    return sortType;
  }

  public void setSortType(int sortType) {
    this.sortType = sortType;
  }

  public boolean isReverse() {
    return reverse;
  }

  public void setReverse(boolean b) {
    reverse = b;
  }

  public int compare(StockHeadersTableBean b1, StockHeadersTableBean b2) {

    try {
      String item1 = null, item2 = null;
      // 1 = part number, 2 = description, 3 = manufacturer
      switch (sortType) {
        case 1 :
          item1 = b1.getPartNo();
          item2 = b2.getPartNo();
          break;
        case 2 :
          item1 = b1.getDescription();
          item2 = b2.getDescription();
          break;
        case 3 :
          item1 = b1.getManufacturerID();
          item2 = b2.getManufacturerID();
          break;
        default :
          break;
      }

      // Reversing swaps both the arguments and the null flag, e.g. a null part number against "A1"
      // gives 1 in both modes, so null still sorts last.
      if (!reverse)
        return compareWithNulls(item1, item2, true);
      else
        return compareWithNulls(item2, item1, false);

    } catch (Exception ex) {
      Log.e("StockComparator", "Error", ex);
      return 0;
    }

  }

  private static <T extends Comparable<? super T>> int compareWithNulls(String c1, String c2, boolean nullGreater) {
    // Reference equality also covers two nulls, which return 0.
    if (c1 == c2)
      return 0;
    if (c1 == null)
      return nullGreater ? 1 : -1;
    if (c2 == null)
      return nullGreater ? -1 : 1;

    return c1.compareToIgnoreCase(c2);
  }
}
