/*
 * Feeds lookup beans to a spinner-style list and writes each bean's name into a TextView, both for
 * the closed view and for the drop-down. Automatic change notification is off, so callers must
 * call notifyDataSetChanged after changing the list, and that call also sorts the list by name.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class SimpleLookupTableBeanArrayAdapter<L extends SimpleLookupTableBean> extends ArrayAdapter<L> {

	private int layout;
	private int dropDown;
	private List<L> items;
	private String textForNull = "";

	public List<L> getItems() {
		return items;
	}

	public SimpleLookupTableBeanArrayAdapter(Context context, final int layoutId, int dropDownId, List<L> beans) {
		super(context, layoutId, beans);
		this.layout = layoutId;
		this.dropDown = dropDownId;
		this.items = beans;
		setDropDownViewResource(dropDownId);
		setNotifyOnChange(false);
		textForNull = "";
	}

	public SimpleLookupTableBeanArrayAdapter(Context context, final int layoutId, int dropDownId) {
		this(context, layoutId, dropDownId, new ArrayList<L>());
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting uses SimpleLookupTableBean.compareTo, which orders by name and ignores case.
		// Positions can therefore shift after each notify, so find a bean's position again with
		// getCurrent.
		Collections.sort(items);
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the position whose bean id equals id, and a null id counts as 0. For ids [null, 5,
	 * 7], getCurrent(7) gives 2, while getCurrent(0) and an unmatched getCurrent(9) both give 0,
	 * the first position.
	 */
	public int getCurrent(int id) {
		for (int i = 0; i < this.getCount(); i++)
			if (ObjectUtils.defaultIfNull(((SimpleLookupTableBean) this.getItem(i)).getId(), 0) == id) {
				return i;
			}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return fillView(position, convertView, this.layout, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return fillView(position, convertView, this.dropDown, parent);
	}

	// set the text of a null entry
	public void setTextForNull(String s) {
		textForNull = s;
	}

	public void setTextForNull(int resId) {
		textForNull = getContext().getString(resId);
	}

	private View fillView(int position, View convertView, int layoutId, ViewGroup parent) {
		// A recycled view is reused when one is given, and a new one is inflated only otherwise.
		// The inflated root is cast to TextView, so both layouts must be a bare TextView.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutId, parent, false);
		}
		L bean = getItem(position);
		((TextView) v).setText(bean.getName()==null?textForNull:bean.getName());
		return v;
	}

}
