package uk.co.cytarix.android.views;

import android.widget.AutoCompleteTextView;
import android.widget.SpinnerAdapter;

/**
 * Spinner adapter that wraps an AutoCompleteTextView.
 */
public interface EditableSpinnerAdapter extends SpinnerAdapter {
  /**
   * Gives callers the wrapped text view to read or change the typed value.
   */
  public AutoCompleteTextView getAutoCompleteView();
}
