/*
 * Offers case-insensitive strings to an AutoCompleteTextView or spinner, with a filter that keeps
 * entries containing the typed text anywhere, ignoring case. dynamicValues is the list the filter
 * works from. On the first filter pass it is copied into originalValues, which then stays the
 * unfiltered reference that getOriginalPosition and getOriginalItem read. publishResults replaces
 * the adapter contents and dynamicValues with the filtered list. resetItems loads a fresh set and
 * drops originalValues, so the next filter pass copies again. mLock guards the list copies shared
 * between the filter's worker thread and resetItems.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.utilclasses.CaseInsensitiveString;

public class AutoCompleteListAdapter
        extends ArrayAdapter<CaseInsensitiveString> {
  public static final int DROPDOWN = 1;
  public static final int LIST = 2;

  private ArrayList<CaseInsensitiveString> originalValues;
  private int mode = DROPDOWN;
  Activity context;
  private Filter filter = null;
  private final Object mLock = new Object();
  /**
   * Starts as the same list object the ArrayAdapter was built with; after the first publishResults
   * it is the filtered result list.
   */
  private List<CaseInsensitiveString> dynamicValues;

  public AutoCompleteListAdapter(Activity a, int layout, List<CaseInsensitiveString> objects) {
    super(a, layout, objects);
    this.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
    dynamicValues = objects;
    this.context = a;
  }

  /**
   * Wires the new adapter into the given text view straight away, starting from an empty list.
   */
  public AutoCompleteListAdapter(Activity a, AutoCompleteTextView layout) {
    this(a, android.R.layout.simple_spinner_item, new ArrayList<CaseInsensitiveString>());
    layout.setAdapter(this);
  }

  public AutoCompleteListAdapter(Activity a, int layout) {
    this(a, layout, new ArrayList<CaseInsensitiveString>());
  }

  public AutoCompleteListAdapter(Activity a, AutoCompleteTextView layout,
                                 List<CaseInsensitiveString> objects) {
    this(a, android.R.layout.simple_spinner_item, objects);
    layout.setAdapter(this);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = null;
    switch (mode) {
      case DROPDOWN: {
        // DROPDOWN and LIST both inflate the same custom dropdown layout here.
        v = fillView(position, convertView, R.layout.custom_simple_spinner_dropdown_item, parent);
        break;
      }
      case LIST: {
        v = fillView(position, convertView, R.layout.custom_simple_spinner_dropdown_item, parent);
        break;
      }
    }
    return v;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return fillView(position, convertView, android.R.layout.simple_spinner_dropdown_item, parent);
  }

  public View fillView(int position, View convertView, int layout, ViewGroup parent) {
    View v = convertView;
    // A recycled convertView is reused as is; only a null one causes inflation.
    if (v == null) {
      LayoutInflater vi =
              (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(layout, parent, false);
    }

    // The layout's root must be a TextView for this cast to work.
    TextView tv = (TextView) v;
    tv.setText(getItem(position).toString());

    return v;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getPosition(String item) {
    // Wraps the text so the lookup uses CaseInsensitiveString.equals; returns -1 when there is no
    // match.
    return super.getPosition(new CaseInsensitiveString(item));
  }

  /**
   * Use when the collection view is filtered and want to reference the original value
   * before the filtering started
   */
  public int getOriginalPosition(String item) {
    if (originalValues != null) {
      // indexOf returns -1 when the item is absent from the unfiltered list.
      return originalValues.indexOf(new CaseInsensitiveString(item));
    } else {
      // Before any filtering has run there is no separate original list, so the current adapter
      // position is used.
      return getPosition(item);
    }
  }

  /**
   * Use when the collection view is filtered and want to reference the original value
   * before the filtering started
   */
  public CaseInsensitiveString getOriginalItem(int pos) {
    if (originalValues != null) {
      // Throws IndexOutOfBoundsException for a position outside the unfiltered list.
      return originalValues.get(pos);
    } else {
      return super.getItem(pos);
    }
  }

  /**
   * Reset the items in the array adapter
   */
  public void resetItems(final List<String> entries) {
    synchronized (mLock) {
      //Reset if required
      originalValues = null;

      //Clear all dynamic values
      dynamicValues.clear();
      clear();

      //Add the new entries
      for (String item : entries) {
        final CaseInsensitiveString element = new CaseInsensitiveString(item);
        // While dynamicValues is still the adapter's own list, add has already put the element
        // into it, and the contains check stops a second copy; duplicate entries reach the adapter
        // but not dynamicValues.
        add(element);
        if (!dynamicValues.contains(element)) {
          dynamicValues.add(element);
        }
      }
    }

    //Update the adapter
    if (entries.size() > 0) {
      notifyDataSetChanged();
    } else {
      notifyDataSetInvalidated();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public Filter getFilter() {
    // Created lazily once and reused for every later filter request.
    if (filter == null)
      filter = new ArrayFilter();
    return filter;
  }

  private class ArrayFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
      FilterResults results = new FilterResults();

      //Init the first copy of the original list
      final ArrayList<CaseInsensitiveString> originals;
      synchronized (mLock) {
        if (originalValues == null) {
          // Only the first pass after construction or resetItems snapshots dynamicValues; later
          // passes filter that same snapshot, not the narrowed results.
          originalValues = new ArrayList<CaseInsensitiveString>(dynamicValues);
        }
        originals = originalValues;
      }

      // A null or empty prefix returns a full copy of the original list.
      if (prefix == null || prefix.length() == 0) {
        ArrayList<CaseInsensitiveString> list;
        synchronized (mLock) {
          list = new ArrayList<CaseInsensitiveString>(originals);
        }
        results.values = list;
        results.count = list.size();
      } else {
        final String prefixString = prefix.toString().toLowerCase();

        ArrayList<CaseInsensitiveString> values;
        synchronized (mLock) {
          values = new ArrayList<CaseInsensitiveString>(originals);
        }

        final int count = values.size();
        final ArrayList<CaseInsensitiveString> newValues =
                new ArrayList<CaseInsensitiveString>();

        for (int i = 0; i < count; i++) {
          final CaseInsensitiveString value = values.get(i);
          final String valueText = value.toString().toLowerCase();

          // Matching is a substring test, not a prefix test. Example: typed "Van" becomes "van";
          // "Main Van" (lowercased "main van") is kept, "Store" is dropped.
          if (StringUtils.contains(valueText, prefixString)) {
            newValues.add(value);
          }
        }

        results.values = newValues;
        results.count = newValues.size();
      }
      return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // Runs on the UI thread; the result list becomes the new source, and the adapter is cleared
      // and refilled from it in order.
      dynamicValues = (List<CaseInsensitiveString>) results.values;
      AutoCompleteListAdapter.this.clear();
      for (CaseInsensitiveString d : dynamicValues) {
        AutoCompleteListAdapter.this.add(d);
      }
      // A filter that matches nothing invalidates the data set.
      if (results.count > 0) {
        notifyDataSetChanged();
      } else {
        notifyDataSetInvalidated();
      }
    }
  }
}
