/*
 * Serializable items that expose a selected flag to read and set.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import java.io.Serializable;

public interface Selectable extends Serializable {
  boolean isSelected();
  void setSelected(boolean selected);
}
