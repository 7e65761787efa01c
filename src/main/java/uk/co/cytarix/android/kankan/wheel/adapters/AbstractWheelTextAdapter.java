/*
 * Builds one plain TextView per wheel slot and fills it with getItemText, leaving subclasses only
 * the count and the text. getItem and getEmptyItem both go through getTextView, which reuses the
 * view it is handed or makes a new one with the same styling. Real slots and empty slots therefore
 * have the same height. Registered observers are not kept.
 */
package uk.co.cytarix.android.kankan.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that shows each item as a centred line of text. Subclasses give the count and
 * the text of each item.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /**
     * Text size of the items, in sp.
     */
    private static final int TEXT_SIZE = 24;

    /**
     * Text colour of the items.
     */
    private static final int TEXT_COLOR = 0xFF101010;

    /**
     * Used only to create new TextViews in getTextView.
     */
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the text shown for the item at index.
     *
     * @param index the item index
     * @return the text of the item
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        // WheelView passes an index already wrapped into the range from 0 to one less than the
        // count, so subclasses need not handle cyclic positions.
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // An empty line keeps the height of a text item.
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    /**
     * The items are fixed when the adapter is built, so there is never a change to report.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    /**
     * convertView is cast without a check; WheelView only ever hands back views this adapter
     * returned, and all of them are TextViews made here.
     */
    private TextView getTextView(View convertView) {
        if (convertView != null) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        view.setTextColor(TEXT_COLOR);
        // A single line keeps every item the same height, which matters because WheelView takes
        // the first item's height as the height of all items.
        view.setLines(1);
        return view;
    }
}
