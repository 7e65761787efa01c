/*
 * Shows one text column of a database cursor in an AutoCompleteTextView or spinner. The column
 * named in the constructor becomes the string conversion column, and convertToString, fillView,
 * getPosition and getOriginalItem all read text from it. resetItems reruns the filter query
 * provider and swaps the new cursor in with changeCursor, so a FilterQueryProvider must be set
 * before either resetItems overload is called.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import uk.co.cytarix.android.utilclasses.CaseInsensitiveString;

public class AutoCompleteListCursorAdapter extends SimpleCursorAdapter {
    public static final int DROPDOWN = 1;
    public static final int LIST = 2;
    private static final String TAG = AutoCompleteListCursorAdapter.class.getSimpleName();

    private int mode = DROPDOWN;
    Activity context;


    public AutoCompleteListCursorAdapter(Activity a, int layout, Cursor c, String from[],
                                         int to[], String stringConversionColumn) {
        super(a, layout, c, from, to);
        this.context = a;
        Log.d(TAG, "String conversion column " + stringConversionColumn);
        // getColumnIndexOrThrow throws IllegalArgumentException when the named column is not in
        // the cursor, so a wrong column name fails at construction.
        setStringConversionColumn(c.getColumnIndexOrThrow(stringConversionColumn));
        Log.d(TAG, "String conversion column " + getStringConversionColumn());

    }

    public AutoCompleteListCursorAdapter(Activity a, AutoCompleteTextView layout, Cursor c,
                                         String from[], int to[], String stringConversionColumn) {
        this(a, android.R.layout.simple_spinner_item, c, from, to, stringConversionColumn);
        layout.setAdapter(this);
    }

    @Override
    public String convertToString(Cursor c) {
        Log.d(TAG, "Convert to string - conversion column = " + getStringConversionColumn());
        // Reads whatever row the given cursor is currently on; the caller must position it first.
        return c.getString(getStringConversionColumn());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        switch (mode) {
            case DROPDOWN: {
                // DROPDOWN uses the simple list item layout, and LIST uses the spinner dropdown
                // item layout.
                v = fillView(position, convertView, android.R.layout.simple_list_item_1, parent);
                break;
            }
            case LIST: {
                v = fillView(position, convertView, android.R.layout.simple_spinner_dropdown_item,
                        parent);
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
        if (v == null) {
            LayoutInflater vi =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layout, parent, false);
        }

        // The inflated layout's root must be a TextView.
        TextView tv = (TextView) v;
        // getItem on a cursor adapter moves the cursor to the position and returns it, so
        // convertToString reads that row.
        tv.setText(convertToString((Cursor)getItem(position)));

        return v;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPosition(String item) {
        final CaseInsensitiveString source = new CaseInsensitiveString(item);
        // Linear scan that moves the adapter's own cursor row by row and returns the first index
        // whose column text equals the item under CaseInsensitiveString.equals, or -1; with no
        // rows it returns -1 at once.
        int cpos = -1;
        for (int i = 0; i < this.getCount(); i++) {
            // Leaves the shared cursor on the matched row, or on the last row checked.
            this.getCursor().moveToPosition(i);
            CaseInsensitiveString match =
                    new CaseInsensitiveString(this.getCursor().getString(getStringConversionColumn()));
            if (source.equals(match)) {
                cpos = i;
                break;
            }
        }
        return cpos;
    }

    /**
     * Use when the collection view is filtered and want to reference the original value
     * before the filtering started
     */
    public String getOriginalItem(int pos) {
        // There is no separate unfiltered copy here; the item comes from the cursor currently set.
        Cursor c = (Cursor) super.getItem(pos);
        return convertToString(c);
    }

    /**
     * Reset the items in the array adapter
     */
    public void resetItems() {
        Log.d(TAG, "Running full query to do reset");
        // changeCursor closes the previous cursor, so references to it become unusable.
        changeCursor(getFilterQueryProvider().runQuery(""));
    }

    public void resetItems(String constraint) {
        Log.d(TAG, "Running selective query");
        changeCursor(getFilterQueryProvider().runQuery(constraint));
    }
}
