package uk.co.cytarix.android.kankan.wheel.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericTextAdapter extends AbstractWheelTextAdapter {

    /**
     * The format strings.
     */
    private String format;

    /**
     * The values.
     */
    private int[] values;

    /**
     * Constructor.
     *
     * @param context    context
     * @param minValue   the wheel min value
     * @param maxValue   the wheel max value
     * @param textFormat format string
     */
    public NumericTextAdapter(final Context context, final int minValue, final int maxValue, final String textFormat) {
        super(context);
        format = textFormat;

        // values run from maxValue down to minValue
        int numOfItems = maxValue - minValue + 1;
        // maxValue below minValue - 1 gives a negative size and construction throws.
        values = new int[numOfItems];

        int v = maxValue;
        // Example: min 1, max 3 gives [3, 2, 1], so index 0 is the largest value.
        for (int i = 0; i < values.length; i++) {
            values[i] = v--;
        }
    }

    /**
     * Constructor.
     *
     * @param context  context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericTextAdapter(final Context context, final int minValue, final int maxValue) {
        this(context, minValue, maxValue, null);
    }

    @Override
    public int getItemsCount() {
        return values.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = values[index];
        // Without a format the plain integer is shown. Otherwise the format must accept one int
        // argument.
        return format == null ? Integer.toString(value) : String.format(format, value);
    }

    public Integer getValue(int curIndex) {
        // An out of range index yields 0 rather than throwing.
        if (curIndex < 0 || curIndex >= getItemsCount())
            return 0;
        else
            return Integer.valueOf(values[curIndex]);
    }

    public int getIndex(Integer curValue) {
        for (int i = 0; i < getItemsCount(); i++)
            if (values[i] == curValue.intValue())
                return i;
        // A value not on the wheel maps to index 0, the maximum value.
        return 0;
    }
}
