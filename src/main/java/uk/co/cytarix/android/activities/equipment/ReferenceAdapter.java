/*
 * Spinner adapter that shows equipment reference records by name. Its filter ignores the
 * constraint and reloads every reference, then publishes them behind an empty bean that sits at
 * position 0 as the "none" choice. getCurrent maps a stored id back to a spinner position, and
 * both the spinner view and the dropdown use fillView.
 */
package uk.co.cytarix.android.activities.equipment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.tablebeans.equipment.EquipUserRef1TableBean;

public class ReferenceAdapter extends ArrayAdapter<EquipUserRef1TableBean>
{
    private static final String TAG = ReferenceAdapter.class.getSimpleName();
    private List<EquipUserRef1TableBean> items;

    public ReferenceAdapter(Context context, int textViewResourceId, List<EquipUserRef1TableBean> refs)
    {
        super(context, textViewResourceId, refs);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // items is the same list the ArrayAdapter was built on, so the filter's clear and refill
        // change the displayed items directly.
        items = refs;
    }

    @Override
    public View getDropDownView(int position,
                                View convertView,
                                ViewGroup parent)
    {
        return fillView(position,
                        convertView,
                        android.R.layout.simple_spinner_dropdown_item,
                        parent);
    }

    /**
     * Returns the first position whose item id equals id; Integer.equals compares by value. It
     * returns 0 when there is no match, which after filtering is the empty bean.
     */
    public int getCurrent(Integer id)
    {
        for (int i = 0; i < getCount(); i++)
        {
            if (items.get(i).getId().equals(id))
                return i;
        }
        return 0;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {

        return fillView(position,
                        convertView,
                        android.R.layout.simple_spinner_item,
                        parent);
    }

    /**
     * Fills the view with the item's name, or "" when the item is null; the layout's root must be
     * a TextView.
     */
    private View fillView(int position,
                          View convertView,
                          int layoutId,
                          ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutId, parent, false);
        }
        EquipUserRef1TableBean equip = getItem(position);
        ((TextView) v).setText(equip == null ? "" : equip.getName());
        return v;
    }

    @Override
    public Filter getFilter()
    {
        // The constraint is not used; every call loads all equipment references.
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint)
            {

                FilterResults result = new FilterResults();
                final List<EquipUserRef1TableBean> refs = EquipUserRef1TableBean.getEquipReferences();
                Log.d(TAG, "Refadapter - finished filter size = " + refs.size());
                result.values = refs;
                result.count = refs.size();
                return result;

            }

            @Override
            protected void publishResults(final CharSequence constraint, FilterResults results)
            {
                items.clear();
                // The empty bean goes in first so that position 0 stands for no reference.
                items.add(new EquipUserRef1TableBean());
                items.addAll((ArrayList<EquipUserRef1TableBean>) results.values);
                Log.d(TAG, "published results = " + items.size());
                notifyDataSetChanged();

            }
        };
    }
}
