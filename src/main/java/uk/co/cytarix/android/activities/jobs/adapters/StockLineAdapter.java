/*
 * Backs a spinner of the fittable stock lines that share the header of a given line. It labels
 * each line by its stock state rather than by its default text. setLines rebuilds the content, and
 * both the closed view and the drop-down view relabel the standard text1 view.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;

public class StockLineAdapter extends ArrayAdapter<StockLinesTableBean> {

    public StockLineAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, new ArrayList<StockLinesTableBean>());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The passed line only supplies its header; it is listed itself only if its own state can be
     * fitted. Notification is held off during the adds and fired once at the end.
     */
    public void setLines( StockLinesTableBean stockLine ) {
        this.setNotifyOnChange(false);
        this.clear();

        for (StockLinesTableBean line : stockLine.getStockHeader().getLines()) {
            if (line.getStockState().canBeFitted()) {
                add(line);
            }
        }
        this.setNotifyOnChange(true);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = super.getView(position, convertView, parent);

        StockLinesTableBean bean = getItem(position);
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        // capitalizeFully turns an enum name such as SPARE into Spare, replacing the text
        // super.getView wrote from the bean.
        text.setText(WordUtils.capitalizeFully(bean.getStockState().name()));

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = super.getDropDownView(position, convertView, parent);

        StockLinesTableBean bean = getItem(position);
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        // Same label as the closed view, so the selected item and the drop-down rows read alike.
        text.setText(WordUtils.capitalizeFully(bean.getStockState().name()));

        return row;
    }

}
