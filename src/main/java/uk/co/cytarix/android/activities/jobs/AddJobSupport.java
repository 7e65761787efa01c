/*
 * Supplies spinner and auto-complete adapters, with their filters, for job types, service types
 * and site contacts. The job and service type adapters each lazily create one filter bound to
 * themselves. A caller starts a pass on that filter; Android's Filter runs performFiltering off
 * the UI thread and publishResults back on it, and publishResults replaces the adapter's backing
 * list, which is then sorted and redrawn. The service type filter keeps state between calls: the
 * list stored by filter(List) narrows every later job type pass.
 */
package uk.co.cytarix.android.activities.jobs;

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
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.site.SiteContactBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;

public class AddJobSupport {

	/**
	 * ServiceTypeAdapter hands this callback the size of every list it receives, so a caller can
	 * react to, for example, no service types being available.
	 */
	static interface ServiceTypeListener {
		void serviceTypeCount(int count);
	}
	
	/**
	 * The constraint string only picks the mode; the real inputs are the jobType and svcTypes
	 * fields, set just before each pass is queued.
	 */
	public static class ServiceTypeFilter extends Filter {
		private static final String EQUIP = "equip";
		private static final String JOB_TYPE = "jobType";
		private static final String DEFAULT = "default";
		/**
		 * Service types to keep, where an empty list keeps all defaults. Each filter(List) call
		 * replaces it rather than merging, and the filtering thread reads it.
		 */
		private List<SvcTypeTableBean> svcTypes = new ArrayList<SvcTypeTableBean>();
		private JobTypeTableBean jobType;
		private final ServiceTypeAdapter myAdapter;
		
		public ServiceTypeFilter(ServiceTypeAdapter adapter) {
			myAdapter = adapter;
		}
		
		/**
		 * Uses the default constraint, which performFiltering turns into an empty list, so the
		 * adapter is cleared.
		 */
		public void defaultFilter() {
			super.filter(DEFAULT);
		}
		
		/**
		 * type must be non-null, because performFiltering calls isService() on it.
		 */
		public void filter(JobTypeTableBean type, FilterListener filter) {
			this.jobType = type;
			super.filter(JOB_TYPE, filter);
		}
		
		/**
		 * Stores the list for later job type passes. The pass started here uses the equipment
		 * constraint, which publishes an empty list, so a following filter(type, listener) call is
		 * what shows choices.
		 */
		public void filter(List<SvcTypeTableBean> svcTypes) {
			this.svcTypes = svcTypes;
			super.filter(EQUIP);
		}
		
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final ArrayList<SvcTypeTableBean> results = new ArrayList<SvcTypeTableBean>();
			
			// Example: with svcTypes holding ids 3 and 7 and a service job type, only defaults
			// with id 3 or 7 are kept; with svcTypes empty every default is kept; with a
			// non-service job type the list stays empty.
			if (JOB_TYPE.equals(constraint)) {
				if (jobType.isService()) {
					for (final SvcTypeTableBean bean : SvcTypeTableBean.getDefaultSvcTypes()) {
						if (svcTypes.isEmpty() || isFiltered(bean)) {
							results.add(bean);
						}
					}
				}
			}
			final FilterResults result = new FilterResults();
			result.values = results;
			result.count = results.size();
			return result;
		}
	
		/**
		 * Matches on getId() equality rather than bean equals, so a stored bean and a default bean
		 * with the same id count as one.
		 */
		private boolean isFiltered(SvcTypeTableBean bean) {
			for (final SvcTypeTableBean equipType : svcTypes) {
				if (equipType.getId().equals(bean.getId())) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Maps null values to an empty list so setSvcTypes always receives a list.
			if (results.values == null) {
				myAdapter.setSvcTypes(new ArrayList<SvcTypeTableBean>());
			}
			else {
				myAdapter.setSvcTypes((ArrayList<SvcTypeTableBean>) results.values);
			}
		}
	}

	/**
	 * Fills a JobTypeAdapter with either the default job types or a caller-supplied list; the
	 * FilterListener passed in is told when the pass completes.
	 */
	public static class JobTypeFilter extends Filter {
		private static final String EQUIP = "equip";
		private static final String DEFAULT = "default";
		/**
		 * Set by filter(List, listener) and copied, not narrowed, on any pass whose constraint is
		 * not the default one.
		 */
		private List<JobTypeTableBean> jobTypes = new ArrayList<JobTypeTableBean>();
		private final JobTypeAdapter myAdapter;
		
		public JobTypeFilter(JobTypeAdapter adapter) {
			myAdapter = adapter;
		}
		
		public void defaultFilter(FilterListener listener) {
			super.filter(DEFAULT, listener);
		}
		
		public void filter(List<JobTypeTableBean> jobTypes, FilterListener listener) {
			this.jobTypes = jobTypes;
			super.filter(EQUIP, listener);
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final ArrayList<JobTypeTableBean> results = new ArrayList<JobTypeTableBean>();
			
			if (DEFAULT.equals(constraint)) {
				results.addAll(JobTypeTableBean.getDefaultJobTypes());
			}
			else {
				results.addAll(jobTypes);
			}
	
			final FilterResults result = new FilterResults();
			result.values = results;
			result.count = results.size();
			return result;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// This is the fresh list built by performFiltering, so setJobTypes sorting it in place
			// leaves the jobTypes field untouched.
			final ArrayList<JobTypeTableBean> filtered = (ArrayList<JobTypeTableBean>) results.values;
			myAdapter.setJobTypes(filtered);
		}
	
	}

	static class ServiceTypeAdapter extends ArrayAdapter<SvcTypeTableBean> {
		/**
		 * The same list given to ArrayAdapter's constructor, so clearing and refilling it directly
		 * changes what the spinner shows.
		 */
		private final List<SvcTypeTableBean> items;
		private ServiceTypeFilter filter;
		private ServiceTypeListener listener;
		
		public ServiceTypeAdapter(Context context, ServiceTypeListener listener) {
			this(context, android.R.layout.simple_spinner_item, new ArrayList<SvcTypeTableBean>());
			this.listener = listener;
		}
	
		private ServiceTypeAdapter(Context context, int textViewResourceId,
				List<SvcTypeTableBean> objects) {
			super(context, textViewResourceId, objects);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// With automatic notification off, ArrayAdapter mutations don't redraw; redraws go
			// through the notifyDataSetChanged override, which sorts first.
			setNotifyOnChange(false);
			this.items = objects;
		}
	
		@Override
		public void notifyDataSetChanged() {
			// Sorting here keeps every refresh in the elements' natural order, whatever order the
			// filter produced.
			Collections.sort(items);
			super.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return fillView(position, convertView, android.R.layout.simple_spinner_item, parent);
		}
	
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return fillView(position, convertView, android.R.layout.simple_spinner_dropdown_item, parent);
		}
	
		/**
		 * Reuses convertView when given, else inflates. The cast relies on the root of the Android
		 * simple spinner layouts used here being a TextView, and a null item shows as blank text.
		 */
		private View fillView(int position, View convertView, int layoutResource, ViewGroup parent)
		{
			View v = convertView;
	
			if (v == null) {				
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutResource, parent, false);
			}
	
			final SvcTypeTableBean svcType = getItem(position);
	
			((TextView) v).setText(svcType == null ? "" : svcType.getName());
		
			return v;
		}
	
		/**
		 * Returns the position of the first item equal to svcType, or 0 when none matches, so a
		 * missing selection falls back to the first entry.
		 */
		public int getCurrent(SvcTypeTableBean svcType) {
			for (int i = 0; i < getCount(); i++) {
				if (getItem(i).equals(svcType)) {
					return i;
				}
			}
			return 0;
		}
	
		/**
		 * Copies svcTypes into items, then sorts and redraws; the listener gets the count even
		 * when it is zero.
		 */
		public void setSvcTypes(List<SvcTypeTableBean> svcTypes) {
			items.clear();
			items.addAll(svcTypes);
			notifyDataSetChanged();
			if (listener != null)
				listener.serviceTypeCount(svcTypes.size());
		}
		
		/**
		 * Created once and reused, so the stored jobType and svcTypes persist across passes.
		 */
		@Override
		public ServiceTypeFilter getFilter() {
			if (filter == null) {
				filter = new ServiceTypeFilter(this); 
			}
			return filter;
		}
	}

	/**
	 * Job type counterpart of ServiceTypeAdapter, without a count callback.
	 */
	static class JobTypeAdapter extends ArrayAdapter<JobTypeTableBean> {
	
		private final List<JobTypeTableBean> items;
		private JobTypeFilter filter;
		
		public JobTypeAdapter(Context context) {
			this(context, android.R.layout.simple_spinner_item, new ArrayList<JobTypeTableBean>());
		}
	
		private JobTypeAdapter(Context context, int textViewResourceId,
				List<JobTypeTableBean> objects) {
			super(context, textViewResourceId, objects);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			setNotifyOnChange(false);
			this.items = objects;
		}
	
		@Override
		public void notifyDataSetChanged() {
			Collections.sort(items);
			super.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return fillView(position, convertView, android.R.layout.simple_spinner_item, parent);
		}
	
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return fillView(position, convertView, android.R.layout.simple_spinner_dropdown_item, parent);
		}
	
		private View fillView(int position, View convertView, int layoutResource, ViewGroup parent)
		{
			View v = convertView;
	
			if (v == null) {				
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutResource, parent, false);
			}
	
			final JobTypeTableBean jobType = getItem(position);
	
			((TextView) v).setText(jobType == null ? "" : jobType.getJobTypeName());
		
			return v;
		}
	
		/**
		 * First equal item's position, or 0 when there is none.
		 */
		public int getCurrent(JobTypeTableBean jobType) {
			for (int i = 0; i < getCount(); i++) {
				if (getItem(i).equals(jobType)) {
					return i;
				}
			}
			return 0;
		}
	
		public void setJobTypes(List<JobTypeTableBean> jobTypes) {
			items.clear();
			// Sorts the caller's list in place before copying; notifyDataSetChanged then sorts
			// items again.
			Collections.sort(jobTypes);
			items.addAll(jobTypes);
			notifyDataSetChanged();
		}
		
		@Override
		public JobTypeFilter getFilter() {
			if (filter == null) {
				filter = new JobTypeFilter(this); 
			}
			return filter;
		}
	
		/**
		 * Returns the live backing list, not a copy, so changing it changes the spinner's data.
		 */
		public List<JobTypeTableBean> getItems() {
			return items;
		}
	}

	static class ContactListAdapter extends ArrayAdapter<SiteContactBean> {
	
		
		public static final int DROPDOWN = 1;
		public static final int LIST = 2;
		
		private final ArrayList<SiteContactBean> items;
		/**
		 * DROPDOWN or LIST; any other value makes getView return null.
		 */
		private int mode = DROPDOWN;
		Activity context;
		public ContactListAdapter(Activity context) {
			this(context, android.R.layout.simple_spinner_item, new ArrayList<SiteContactBean>());
		}
	
		/**
		 * Uses the caller's list itself as the backing list and attaches this adapter to the view.
		 * Unlike the type adapters, notify on change stays on here.
		 */
		public ContactListAdapter(Activity context, AutoCompleteTextView view, ArrayList<SiteContactBean> objects) {
			this(context, android.R.layout.simple_spinner_item, objects);
			view.setAdapter(this);
		}
		
		private ContactListAdapter(Activity context, int textViewResourceId,
				ArrayList<SiteContactBean> objects) {
			super(context, textViewResourceId, objects);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.context = context;
			this.items = objects;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// In DROPDOWN mode, closed rows use simple_list_item_1; in LIST mode they use the same
			// spinner drop-down layout as the open list.
			switch (mode) {
			case DROPDOWN: return fillView(position, convertView, android.R.layout.simple_list_item_1, parent);
			case LIST: return fillView(position, convertView, android.R.layout.simple_spinner_dropdown_item, parent);
			default: return null;
			}
		}
	
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return fillView(position, convertView, android.R.layout.simple_spinner_dropdown_item, parent);
		}
	
		public View fillView(int position, View convertView, int layoutResource, ViewGroup parent)
		{
			View v = convertView;
	
			if (v == null) {				
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutResource, parent, false);
			}
		
			final SiteContactBean contact = getItem(position);
			((TextView) v).setText(contact == null ? "" : contact.getName());
			
			return v;
		}
	
		/**
		 * Trims name, so null becomes empty, and returns the first contact whose name matches
		 * ignoring case; for example, " office " finds "Office". With no match it returns a new
		 * empty SiteContactBean, never null.
		 */
		public SiteContactBean getItem(String name) {
			SiteContactBean result = new SiteContactBean();
			name = StringUtils.trimToEmpty(name);
			for (final SiteContactBean bean : items) {
				if (bean.getName().equalsIgnoreCase(name)) {
					result = bean;
					break;
				}
			}
			return result;
		}
	
		/**
		 * Only views built by later getView calls pick up the new mode.
		 */
		public void setMode(int mode) {
			this.mode = mode;
		}
		
	}

}
