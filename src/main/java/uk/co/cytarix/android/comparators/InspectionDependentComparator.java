/*
 * Orders inspection beans by inspect ID, placing negative IDs after or before the non-negative
 * ones depending on showNormalInspectionList.
 */
package uk.co.cytarix.android.comparators;

import java.util.Comparator;

import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

public class InspectionDependentComparator implements Comparator<InspectionsTableBean> {

  private boolean showNormalInspectionList;

  public InspectionDependentComparator(boolean showNormalInspectionList) {
    this.showNormalInspectionList = showNormalInspectionList;
  }

  public int compare(InspectionsTableBean b1, InspectionsTableBean b2) {

    Integer item1 = b1.getInspectID();
    Integer item2 = b2.getInspectID();

    // A null first ID returns -1 before the second is checked, so two nulls also give -1.
    if (null == item1)
      return -1;
    if (null == item2)
      return 1;

    // both negative: descending order, so the least negative comes first
    if (item1 < 0 && item2 < 0) {
      return item2.compareTo(item1);
    }

    // E.g. IDs -3 and 7: true gives 1, placing -3 after 7; false places it first.
    if (item1 < 0) {
      return showNormalInspectionList ? 1 : -1;
    }
    if (item2 < 0) {
      return showNormalInspectionList ? -1 : 1;
    }
    return item1.compareTo(item2);
  }
}
