/*
 * Sorts inspection table beans by template name ignoring case, descending when reverse is set.
 */
package uk.co.cytarix.android.comparators;

import android.util.Log;

import java.util.Comparator;

import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

public class InspectionComparator implements Comparator<InspectionsTableBean> {

  boolean reverse = false;

  public boolean isReverse() {
    return reverse;
  }

  public void setReverse(boolean b) {
    reverse = b;
  }

  public int compare(InspectionsTableBean b1, InspectionsTableBean b2) {
    try {
      String templateName1 = b1.getTemplateName();
      String templateName2 = b2.getTemplateName();

      // A null name on either side returns -1 without looking at the other, even when both are
      // null.
      if (templateName1 == null || templateName2 == null) return -1;
      if (!reverse) return templateName1.compareToIgnoreCase(templateName2);
      else
        return templateName2.compareToIgnoreCase(templateName1);
    }
    catch (Exception ex) {
      // Any exception yields 0, so the pair is treated as equal.
      Log.v("Exception", "ex");;
      return 0;
    }

  }
}
