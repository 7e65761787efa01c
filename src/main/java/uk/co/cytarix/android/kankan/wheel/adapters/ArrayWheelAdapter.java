/*
 * Supplies the wheel with the elements of an array: the count is the array's length and each
 * item's text is its toString. The array reference is kept as given.
 */
package uk.co.cytarix.android.kankan.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over a fixed array. Each item shows the text of its toString.
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null element throws NullPointerException when its text is asked for.
        return items[index].toString();
    }
}
