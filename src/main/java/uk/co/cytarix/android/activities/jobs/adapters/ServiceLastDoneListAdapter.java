/*
 * Feeds a list of equipment service types, each row showing the type name, the date it was last
 * done and the date it is next due. refresh replaces the whole content with the given beans in
 * sorted order. getView fills recycled rows through a holder kept in each row's tag.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;

public class ServiceLastDoneListAdapter extends ArrayAdapter<EquipSvcTypeTableBean> {

    /**
     * Obtained once from the context in the constructor and reused for every new row.
     */
    private LayoutInflater inflater;

    public ServiceLastDoneListAdapter(Context context, int textViewResourceId, List<EquipSvcTypeTableBean> objects) {
        super(context, textViewResourceId, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refresh(ArrayList<EquipSvcTypeTableBean> lastServices) {
        this.clear();
        // Turning notification off stops each add below from redrawing the list; it is switched
        // back on and fired once at the end.
        this.setNotifyOnChange(false);

        // sort the services.
        Collections.sort(lastServices);

        // The caller's list has been sorted in place by the beans' natural ordering, so the caller
        // also sees the new order.
        for (EquipSvcTypeTableBean bean : lastServices) {
            add(bean);
        }
        this.setNotifyOnChange(true);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.svc_done_list_item, null);
            // A new row builds its holder once; recycled rows reuse it through the tag instead of
            // repeating the findViewById lookups.
            convertView.setTag(new SvcDoneViewHolder(convertView));
        }
        SvcDoneViewHolder holder = (SvcDoneViewHolder) convertView.getTag();

        EquipSvcTypeTableBean bean = getItem(position);
        holder.svcTypeName.setText(bean.getSvcTypeName());
        // A missing last or next service date shows as an empty cell rather than text.
        holder.doneDate.setText(bean.getLastService() == null ? "" : bean.getLastService().toString(DateUtility.SHORT_DASH_DISPLAY_FORMAT));
        holder.dueDate.setText(bean.getNextService() == null ? "" : bean.getNextService().toString(DateUtility.SHORT_DASH_DISPLAY_FORMAT));

        return (convertView);
    }

    static class SvcDoneViewHolder {
        public TextView svcTypeName;
        public TextView doneDate;
        public TextView dueDate;

        public SvcDoneViewHolder(View row) {
            this.svcTypeName = (TextView) row.findViewById(R.id.svcTypeName);
            this.doneDate = (TextView) row.findViewById(R.id.doneDate);
            this.dueDate = (TextView) row.findViewById(R.id.dueDate);
        }
    }
}
