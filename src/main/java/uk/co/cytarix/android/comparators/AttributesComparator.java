/*
 * Orders attribute display beans by sort category name, ignoring case, then by sort attribute
 * order within a category; the reverse flag flips both levels.
 */
package uk.co.cytarix.android.comparators;

import android.util.Log;

import java.util.Comparator;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.activities.jobs.displaybeans.AttributeListDisplayBean;

public class AttributesComparator implements Comparator<AttributeListDisplayBean> {

  boolean reverse = false;

  public boolean isReverse() {
    return reverse;
  }

  public void setReverse(boolean b) {
    reverse = b;
  }

  public int compare(AttributeListDisplayBean b1, AttributeListDisplayBean b2) {
    try {
      String catName1 = b1.getSortCategoryName();
      String catName2 = b2.getSortCategoryName();
      Integer item1 = b1.getSortAttributeOrder();
      Integer item2 = b2.getSortAttributeOrder();
      // Null names bypass the reverse flag: ObjectUtils.compare puts null before non-null and
      // treats two nulls as equal.
      if (catName1 == null || catName2 == null) return ObjectUtils.compare(catName1, catName2);
      if ((catName1.compareToIgnoreCase(catName2)) == 0) {
        if (item1 == null || item2 == null) return ObjectUtils.compare(item1, item2);
        // E.g. orders 2 and 5 in categories "Pumps" and "PUMPS" count as one category and give -3,
        // or 3 when reversed.
        if (!reverse) return item1 - item2;
        else return item2 - item1;
      }
      else {
        if (!reverse) return catName1.compareToIgnoreCase(catName2);
        else return catName2.compareToIgnoreCase(catName1);
      }

    }
    catch (Exception ex) {
      // Any exception makes the pair compare as equal.
      Log.v("Exception", "ex");;
      return 0;
    }

  }
}
