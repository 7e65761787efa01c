/*
 * Displays payment lines as text pairs, with the left of each pair in the description view and the
 * right in the value view. refresh replaces all rows with a new list and redraws them, and rows
 * are recycled through a holder kept in the view's tag.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

public class PaymentListAdapter extends ArrayAdapter<Pair<String, String>> {

    private LayoutInflater inflater;
    private SessionsTableBean session;

    public PaymentListAdapter(Context context, int layoutResourceId, List<Pair<String, String>> objects) {
        super(context, layoutResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PaymentListAdapter(Context context, int layoutResourceId) {
        this(context, layoutResourceId, new ArrayList<Pair<String, String>>());
    }

    public void refresh(final List<Pair<String, String>> items) {
      // Clears all rows, then adds each pair in list order; an empty list leaves the adapter
      // empty.
      this.clear();
      for (Pair<String, String> item : items) {
        this.add(item);
      }
      this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // Inflated without a parent; the holder caches both text views for reuse.
            row = inflater.inflate(R.layout.paymentlistitem, null);
            row.setTag(new PaymentViewHolder(row));
        }

        PaymentViewHolder holder = (PaymentViewHolder) row.getTag();

        Pair<String, String> lineItem = this.getItem(position);
        // The left value is the description and the right value is the amount text.
        holder.description.setText(lineItem.getLeft());
        holder.value.setText(lineItem.getRight());

        return row;
    }

    static class PaymentViewHolder {
        TextView description;
        TextView value;

        public PaymentViewHolder(View row) {

            this.description = (TextView) row.findViewById(R.id.itemDescription);
            this.value = (TextView) row.findViewById(R.id.itemValue);
        }
    }
}
