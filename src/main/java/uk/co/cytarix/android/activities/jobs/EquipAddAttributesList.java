/*
 * Lets the user pick attributes that are not yet recorded against one piece of equipment in a job
 * session, and saves the picks to the equipment attributes table. The intent supplies the job,
 * session and equipment. A spinner of attribute categories drives an async load of unused
 * attributes for the chosen category, or for all categories with header rows between groups.
 * Ticked attributes are kept per category in categoryBeans when the user switches category, so
 * picks from several categories add up. On OK every kept attribute is inserted or updated in one
 * composite transaction, and the activity finishes with the displayed category as its result.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.displaybeans.AttributeListDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.comparators.AttributesComparator;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipAttributesInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipmentContextBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.AttributeCatTableBean;
import uk.co.cytarix.android.tablebeans.lookups.AttributeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupCode;
import uk.co.cytarix.android.tablebeans.lookups.SimpleLookupTableBeanArrayAdapter;
import uk.co.cytarix.android.utilclasses.BackgroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Hosts the spinner and list and listens for both spinner selection and button clicks; the adapter
 * and task classes below write into its categoryBeans and currentlyShowingCategoryId fields.
 */
public class EquipAddAttributesList<E> extends MiderelListActivity
		implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Category id that means every category; a load for it adds category header rows and, on OK,
	 * makes every kept selection get rebuilt.
	 */
	protected static final int CATEGORY_ALL = 0;

	@SuppressWarnings("unused")
	private static final String TAG = EquipAddAttributesList.class
			.getSimpleName();

	/**
	 * Held statically from the application context so the static holder classes can set text
	 * colours without an activity.
	 */
	private static Resources RESOURCES = ApplicationContext.getContext()
			.getResources();

	private static final AttributesComparator comparator = new AttributesComparator();

	private EquipmentContextBean jobBean;

	private Context context;

	/**
	 * Category id passed in the intent; it picks the first spinner position and is handed back
	 * unchanged in the OK result.
	 */
	private int displayedCategory;

	/**
	 * Ticked attributes keyed by their attribute category id. The rows on screen hold only the
	 * current category, so this map is what carries selections across category switches and into
	 * the save.
	 */
	private HashMap<Integer, List<AttributeListDisplayBean>> categoryBeans = new HashMap<Integer, List<AttributeListDisplayBean>>();

	// IN
	private SessionsTableBean sessionBean;

	private EquipTableBean equip;

	protected int jobId;

	protected int sessionId;

	// GUI
	private Button OK;

	private Button cancel;

	private SimpleLookupTableBeanArrayAdapter<AttributeCatTableBean> categoryAdapter;

	private Spinner categorySpinner;

	protected AttributeListAdapter myListAdapter;

	private TextView title;

	/**
	 * Query options for loading categories; onCreate fills in the columns and the AttribCat
	 * ordering before onResume runs the load.
	 */
	private AbstractDatabaseBean.LoadParameters<AttributeCatTableBean> categoryParms = new AbstractDatabaseBean.LoadParameters<AttributeCatTableBean>(
			AttributeCatTableBean.class);

	/**
	 * Running count of ticked rows; OK is enabled only while it is above zero.
	 */
	private long selectedCount = 0;

	/**
	 * Id of the category now listed; MIN_VALUE means none yet, which onResume and the first task's
	 * after() both test for.
	 */
	protected Integer currentlyShowingCategoryId = Integer.MIN_VALUE;

	RetrieveUnusedAttributesTask getAttributesTask;

	/**
	 * Gives the spinner adapter one CategoryFilter, made lazily and reused, bound to the
	 * equipment's make and model.
	 */
	private SimpleLookupTableBeanArrayAdapter<AttributeCatTableBean> getCategoryAdapter(
			final MakeModelTableBean makeModel) {
		return new SimpleLookupTableBeanArrayAdapter<AttributeCatTableBean>(
				this, android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item) {
			Filter filter = null;

			@Override
			public Filter getFilter() {
				if (filter == null) {
					filter = new CategoryFilter(this, makeModel);
				}
				return filter;
			}

		};
	}

	/**
	 * Binds the views, tints the spinner background black and sets both buttons to call onClick;
	 * data loading is left to onStart and onResume.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayedCategory = getIntent().getIntExtra("displayedCategory",
				CATEGORY_ALL);
		setContentView(R.layout.addattributeslist);
		this.title = (TextView) findViewById(R.id.screentitle);
		title.setText(R.string.selectAttributes);
		categorySpinner = (Spinner) findViewById(R.id.category);
		categorySpinner.getBackground().setColorFilter(
				getResources().getColor(R.color.black),
				PorterDuff.Mode.SRC_ATOP);
		categoryParms.columns = AttributeCatTableBean.COLUMNS;
		categoryParms.orderBy = "AttribCat";
		cancel = (Button) findViewById(R.id.cancelButton);
		OK = (Button) findViewById(R.id.OKButton);
		OK.setText(R.string.select);
		cancel.setOnClickListener(this);
		OK.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The "job" extra gives the job and session ids and "Equip" gives the equipment; both must
		// be present or the unboxing calls below throw.
		JobDisplayBean jobDisplay = (JobDisplayBean) getIntent()
				.getSerializableExtra("job");
		equip = (EquipTableBean) getIntent().getSerializableExtra("Equip");
		jobId = jobDisplay.getJobID();
		sessionId = jobDisplay.getSessionID();
		sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
		jobBean = JobInfoTableBean.getInstance(jobId);
		registerForContextMenu(getListView());
		Log.d(TAG, "Working with equipment:" + equip);
		// A fresh category adapter is built on every start, so onResume finds it empty and reloads
		// the categories.
		categoryAdapter = getCategoryAdapter(equip.getMakeModel());
		categoryAdapter.setTextForNull(R.string.all);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(this);
		// The list adapter is created once and kept across restarts, so its rows and their ticks
		// persist.
		if (myListAdapter == null) {
			myListAdapter = new AttributeListAdapter(this,
					android.R.layout.simple_list_item_multiple_choice,
					new ArrayList<AttributeListDisplayBean>());
			setListAdapter(myListAdapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The first time, loads categories, filters them, appends the all entry and selects a row.
	 * Later, with categories already present, it only selects a row. Each spinner selection then
	 * starts an attribute load through onItemSelected.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int categoryCount = categoryAdapter.getCount();
		if (categoryCount == 0) {
			// Fill the category cursor with data
			AbstractDatabaseBean.LoadDatabaseBeans<AttributeCatTableBean> categories = new AbstractDatabaseBean.LoadDatabaseBeans<AttributeCatTableBean>(
					this, AttributeCatTableBean.class, categoryAdapter,
					new TaskCompleteListener() {

						@Override
						public void onTaskComplete() {
							// The constraint is the string "true" or "false" from the setting;
							// CategoryFilter reads it back and replaces the list only for "true".
							categoryAdapter
									.getFilter()
									.filter(BooleanUtils
											.toStringTrueFalse(SettingsTableManager
													.useAttributeCategoryFiltering()),
											new Filter.FilterListener() {

												@Override
												public void onFilterComplete(
														int count) {
													// Add the ALL entry to the
													// list
													categoryAdapter
															.add(new AttributeCatTableBean());
													// Only the all entry plus one category gives a count
													// of 2, and then no row is picked here.
													if (categoryAdapter
															.getCount() > 2) {
														// Still MIN_VALUE means no category has been shown
														// yet, so the intent's category or row 1 is used;
														// getCurrent turns a category id into the spinner
														// position.
														if (currentlyShowingCategoryId < 0) {
															int categoryToShow = 1;
															if (displayedCategory != CATEGORY_ALL)
																categoryToShow = categoryAdapter
																		.getCurrent(displayedCategory);
															// default to row 1
															// since that isn't
															// a dummy row
															categorySpinner
																	.setSelection(categoryToShow);
														} else {
															// Returning to a category already shown puts the
															// spinner back on it; since its id equals
															// currentlyShowingCategoryId, onItemSelected skips
															// reloading.
															categorySpinner
																	.setSelection(categoryAdapter
																			.getCurrent(ObjectUtils
																					.defaultIfNull(
																							currentlyShowingCategoryId,
																							0)));
														}
													}
												}
											});

						}
					});
			// The callback above runs once this load has filled categoryAdapter.
			categories.execute(categoryParms);
		} else {
			// see if there is anything apart from the default entry
			if (categoryAdapter.getCount() > 2) {
				if (currentlyShowingCategoryId == null) {
					int categoryToShow = 1;
					if (displayedCategory != CATEGORY_ALL)
						categoryToShow = categoryAdapter
								.getCurrent(displayedCategory);
					// default to the 2nd row since that isn't a dummy row
					categorySpinner.setSelection(categoryToShow);
				} else {
					categorySpinner.setSelection(categoryAdapter
							.getCurrent(ObjectUtils.defaultIfNull(
									currentlyShowingCategoryId, 0)));
				}
			}
		}
	}

	/**
	 * Header rows do nothing. Each click on an attribute flips its selected flag and moves
	 * selectedCount by one. For example, ticking two rows and unticking one leaves 1, so OK stays
	 * enabled.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AttributeListDisplayBean bean = myListAdapter.getItem(position);
		if (bean.isCategoryEntry())
			return;
		bean.setSelected(!bean.isSelected());
		if (bean.isSelected())
			selectedCount++;
		else
			selectedCount--;
		OK.setEnabled(selectedCount <= 0L ? false : true);
	}

	/**
	 * Loads the unused attributes for one category in the background. On the UI thread it then
	 * saves the old category's ticks, rebuilds the rows and calls the listener to restore ticks.
	 */
	private class RetrieveUnusedAttributesTask extends
			BetterAsyncTask<AttributeParameters, Void, ArrayList<AttributeTableBean>> {

		private static final String TAG = "RetrieveUnusedAttributesTask";

		/**
		 * Set from the parameters in the background step and read again in after() and
		 * saveCategoryName.
		 */
		private Integer catId;

		/**
		 * Category listed before this load; after() uses it to drop stale saved ticks for that
		 * category before saving the current ones.
		 */
		private Integer previousCategory;

		private Integer equipId;

		private MakeModelTableBean makeModel;

		private SessionsTableBean session;

		private final TaskCompleteListener listener;

		public RetrieveUnusedAttributesTask(Context context,
				SessionsTableBean sessionBean, MakeModelTableBean makeModel,
				int equip, TaskCompleteListener listener) {
			super(context);
			this.session = sessionBean;
			this.makeModel = makeModel;
			this.equipId = equip;
			this.listener = listener;
		}

		@Override
		protected ArrayList<AttributeTableBean> doCheckedInBackground(
				Context context, AttributeParameters... parms) throws Exception {
			catId = parms[0].categoryId;
			previousCategory = parms[0].previousCategory;
			ArrayList<AttributeTableBean> result = new ArrayList<AttributeTableBean>();
			List<AttributeCatTableBean> categories = null;
			// With category filtering on, "all" means only the categories linked to the make and
			// model, not every attribute.
			if (SettingsTableManager.useAttributeCategoryFiltering()) {
				categories = makeModel.getAttributeCategories();
			}
			if (catId == CATEGORY_ALL) {
				if (categories == null) {
					result.addAll(equip.getAllUnusedAttributes(session));
				} else {
					// Results are appended one category at a time, so they stay in category order
					// until after() sorts them.
					for (AttributeCatTableBean bean : categories) {
						result.addAll(equip
										.getAllUnusedAttributesForCategory(
												session, bean.getId()));
					}
				}
			} else {
				result.addAll(equip
								.getAllUnusedAttributesForCategory(session,
										catId));
			}
			return result;
		}

		/**
		 * Order matters: the saved lists for the previous category are cleared and then refilled
		 * from the rows still on screen, before those rows are replaced. Clearing first keeps a
		 * bean from being added twice when the same category is left again.
		 */
		@Override
		protected void after(Context context, ArrayList<AttributeTableBean> result) {
			// save off the previously selected records
			if (previousCategory > -1) {
				if (previousCategory == CATEGORY_ALL)
					categoryBeans.clear();
				else if (categoryBeans.containsKey(previousCategory)) {
					categoryBeans.get(previousCategory).clear();
				}
			}
			// The adapter still holds the previous category's rows at this point, so their ticks
			// are the ones saved.
			resetSelectedAttributes();
			// Keys are category names, so each name gives a single header row however many
			// attributes share it.
			Hashtable<String, String> categoryNames = new Hashtable<String, String>();
			ArrayList<AttributeListDisplayBean> displayBeans = new ArrayList<AttributeListDisplayBean>();
			Log.d(TAG, "completed now in after processing");
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					AttributeListDisplayBean listBean = new AttributeListDisplayBean(
							result.get(i));
					displayBeans.add(listBean);
					saveCategoryName(categoryNames, result.get(i));
				}
			}
			Enumeration<String> looper = categoryNames.keys();
			while (looper.hasMoreElements()) {
				displayBeans.add(new AttributeListDisplayBean(looper
						.nextElement()));
			}
			// Header beans and attribute beans are ordered together by AttributesComparator, which
			// decides where each header lands among the attributes.
			Collections.sort(displayBeans, comparator);
			// getItems is the list the ArrayAdapter displays, so it is cleared and refilled in
			// place and then notifyDataSetChanged redraws.
			myListAdapter.getItems().clear();
			myListAdapter.getItems().addAll(displayBeans);
			myListAdapter.notifyDataSetChanged();
			// The listener re-ticks saved selections, which works only after the new rows are in
			// the adapter.
			listener.onTaskComplete();
		}

		@Override
		protected void handleError(Context context, Exception exception) {
			getExceptionReporter().reportException(exception);
		}

		/**
		 * Records a header name only for the all view; single-category lists get no header rows.
		 */
		private void saveCategoryName(Hashtable<String, String> names,
				AttributeTableBean bean) {
			if (catId != CATEGORY_ALL)
				return;
			names.put(bean.getAttributeCatName(), bean.getAttributeCatName());
		}
	}

	/**
	 * Each new category choice starts one load. It passes the old category as previousCategory so
	 * its ticks are saved, then re-ticks the saved beans that show up among the new rows.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		final LookupCode code = (LookupCode) parent.getItemAtPosition(pos);
		// A null id is compared as MIN_VALUE, so a null-id row picked before anything has been
		// shown returns here without loading.
		if (ObjectUtils.defaultIfNull(code.getId(), Integer.MIN_VALUE).equals(
				currentlyShowingCategoryId))
			// can happen on open.
			return;
		final AttributeParameters parms = new AttributeParameters();
		parms.categoryId = code.getId();
		parms.previousCategory = currentlyShowingCategoryId;
		getAttributesTask = new RetrieveUnusedAttributesTask(this, sessionBean,
				equip.getMakeModel(), equip.getEquipId(),
				new TaskCompleteListener() {

					@Override
					public void onTaskComplete() {
						// Check marks are reset on the ListView and then set again only for beans
						// held in categoryBeans.
						ListView list = getListView();
						list.clearChoices();
						// For the all view, saved beans from every category are looked for; a bean
						// not in the current rows gives -1 from find and is skipped.
						if (parms.categoryId == CATEGORY_ALL) {
							Collection<List<AttributeListDisplayBean>> catBeans = categoryBeans
									.values();
							for (List<AttributeListDisplayBean> sublist : catBeans) {
								for (AttributeListDisplayBean bean : sublist) {
									// find uses List.indexOf, so matching depends on
									// AttributeListDisplayBean's equals.
									int position = myListAdapter.find(bean);
									if (position < 0)
										continue;
									list.setItemChecked(position, true);
									myListAdapter.getItem(position).setSelected(
											true);
								}
							}
						} else {
							// For a single category, only that category's saved list is re-ticked.
							List<AttributeListDisplayBean> beans = categoryBeans
									.get(parms.categoryId);
							if (beans != null) {
								for (AttributeListDisplayBean bean : beans) {
									int position = myListAdapter.find(bean);
									list.setItemChecked(position, true);
									myListAdapter.getItem(position).setSelected(
											true);
								}
							}
						}
					}
				});

		BackgroundTimeoutTaskWrapper<AttributeParameters, Void, ArrayList<AttributeTableBean>> tasker = new BackgroundTimeoutTaskWrapper<AttributeParameters, Void, ArrayList<AttributeTableBean>>(
				this, getAttributesTask, 900, true, 20 * 1000);
		// Set before the task runs, so picking the same category again while it loads is ignored,
		// and the next load gets this id as its previousCategory.
		currentlyShowingCategoryId = code.getId();
		tasker.doTask(parms);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Swaps the adapter's categories for the make and model's categories when the constraint
	 * string reads as true. Otherwise it leaves them untouched.
	 */
	private class CategoryFilter extends Filter {
		private SimpleLookupTableBeanArrayAdapter<AttributeCatTableBean> myAdapter;

		private MakeModelTableBean makeModel = null;

		public CategoryFilter(
				SimpleLookupTableBeanArrayAdapter<AttributeCatTableBean> adapter,
				MakeModelTableBean makeModel) {
			this.myAdapter = adapter;
			this.makeModel = makeModel;
		}

		/**
		 * A count of -1 tells publishResults to keep the current entries; Android runs this step
		 * off the UI thread.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			results.count = -1;
			if (BooleanUtils.toBoolean(constraint.toString())) {
				List<AttributeCatTableBean> mAttCats = makeModel
						.getAttributeCategories();
				results.values = mAttCats;
				results.count = mAttCats.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Clears the adapter before the new list is added. The all entry is appended
			// afterwards in onFilterComplete, so the clear does not drop it.
			if (results.count == -1)
				return;
			myAdapter.clear();
			@SuppressWarnings("unchecked")
			List<AttributeCatTableBean> values = (List<AttributeCatTableBean>) results.values;
			for (AttributeCatTableBean bean : values) {
				myAdapter.add(bean);
			}
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends every ticked row in the adapter to categoryBeans under its attribute category id,
	 * creating the list for a new id. Callers clear the matching lists first so nothing is added
	 * twice.
	 */
	private void resetSelectedAttributes() {
		if (myListAdapter != null) {
			List<AttributeListDisplayBean> selected = myListAdapter
					.getSelectedItems();
			for (AttributeListDisplayBean bean : selected) {
				Integer catId = bean.getAttribBean().getAttribCatID();
				if (categoryBeans.containsKey(catId)) {
					categoryBeans.get(catId).add(bean);
				} else {
					List<AttributeListDisplayBean> beans = new ArrayList<AttributeListDisplayBean>();
					beans.add(bean);
					categoryBeans.put(catId, beans);
				}
			}
		}
	}

	/**
	 * Cancel finishes with RESULT_CANCELED and writes nothing. OK folds the current ticks into
	 * categoryBeans, writes one row per kept attribute and returns displayedCategory.
	 */
	@Override
	public void onClick(View v) {
		if (v == cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
		if (v == OK) {
			// Same clear-then-save as after(), so the category now shown counts with its latest
			// ticks.
			if (currentlyShowingCategoryId == CATEGORY_ALL) {
				categoryBeans.clear();
			} else if (categoryBeans.containsKey(currentlyShowingCategoryId)) {
				categoryBeans.get(currentlyShowingCategoryId).clear();
			}
			resetSelectedAttributes();
			DBManager db = ApplicationContext.getContext().getDBManager();
			CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
			// All inserts and updates run together in the single executeTransaction call below.
			dbTransaction.setRequiresTransaction(true);
			DBTransactionUnit tx;
			int updateOk = RESULT_OK;
			EquipAttributesInfoTableBean bean;
			for (Map.Entry<Integer, List<AttributeListDisplayBean>> entry : categoryBeans
					.entrySet()) {
				for (AttributeListDisplayBean disBean : entry.getValue()) {
					int attributeId = disBean.getAttribBean().getAttributeID();

					// The job, session, equipment and attribute ids pick out one row. If none
					// exists a new row is inserted; otherwise the existing row is marked ADDED and
					// updated under the same four keys.
					bean = EquipAttributesInfoTableBean.getInstance(jobId,
							sessionId, equip.getEquipId(), attributeId);
					if (bean == null) {
						tx = new InsertTransaction(
								DBTable.EQUIP_ATTRIBUTES_INFO.getTableName(),
								EquipAttributesInfoTableBean.createInfoBean(
										jobId, sessionId, equip.getEquipId(),
										attributeId).getContentValues(),
								3);
					} else {
						bean.setRecordState(RecordState.ADDED.code);
						tx = new UpdateTransaction(
								DBTable.EQUIP_ATTRIBUTES_INFO.getTableName(),
								bean.getContentValues(),
								String.format(
										"JobID = %s AND SessionID = %s AND EquipID = %s   AND AttributeID = %s ",
										jobId, sessionId, equip.getEquipId(),
										attributeId), null,
								DBTransaction.SINGLE_UPDATE);
					}
					dbTransaction.addElement(tx);
				}
			}
			db.executeTransaction(dbTransaction);
			Intent intent = new Intent();
			// Lets the caller reopen this screen on the same category.
			intent.putExtra("displayedCategory", displayedCategory);
			setResult(updateOk, intent);
			finish();
		}

	}

	/**
	 * Shows header rows and tickable attribute rows. Header rows are disabled so they cannot be
	 * clicked.
	 */
	public static class AttributeListAdapter extends
			ArrayAdapter<AttributeListDisplayBean> {

		private static final int VIEW_TYPE_CATEGORY = 0;

		private static final int VIEW_TYPE_ATTRIBUTE = 1;

		private LayoutInflater inflater;

		/**
		 * The same list object given to the super constructor, so edits through getItems change
		 * what ArrayAdapter shows.
		 */
		private List<AttributeListDisplayBean> data;

		private static final int VIEW_TYPE_MAX_COUNT = 2;

		private Integer catId = Integer.MIN_VALUE;

		public AttributeListAdapter(Context context, int resource,
				List<AttributeListDisplayBean> objects) {
			super(context, resource, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = objects;
		}

		/**
		 * Returns the position through List.indexOf, or -1 when the bean is not listed.
		 */
		public int find(AttributeListDisplayBean bean) {
			return data.indexOf(bean);
		}

		/**
		 * Reads the selected flag on each bean rather than the ListView's check state.
		 */
		public List<AttributeListDisplayBean> getSelectedItems() {
			List<AttributeListDisplayBean> selected = new ArrayList<AttributeListDisplayBean>();
			for (AttributeListDisplayBean bean : data) {
				if (bean.isSelected()) {
					selected.add(bean);
				}
			}
			return selected;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).isCategoryEntry() ? VIEW_TYPE_CATEGORY
					: VIEW_TYPE_ATTRIBUTE;
		}

		@Override
		public boolean isEnabled(int position) {
			// With no items there is no row to ask, so nothing is enabled.
			if (isEmpty())
				return false;
			return !getItem(position).isCategoryEntry();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View child = convertView;
			final int type = getItemViewType(position);
			EquipAttributeHolder attributeHolder = null;
			CategoryHolder catHolder = null;
			switch (type) {
			case VIEW_TYPE_CATEGORY:
				// A recycled view is reused only if it carries this type's holder tag; otherwise a
				// new one is inflated, so a header view is never filled in as an attribute row.
				if (child == null || child.getTag(R.id.attribCatTag) == null) {
					child = inflater.inflate(R.layout.equipattributelistcategory, null);
					catHolder = new CategoryHolder(child);
					child.setTag(R.id.attribCatTag, catHolder);
				} else {
					catHolder = (CategoryHolder) child.getTag(R.id.attribCatTag);
				}
				break;
			case VIEW_TYPE_ATTRIBUTE:
				if (child == null
						|| child.getTag(R.id.attributeListTag) == null) {

					child = inflater.inflate(
							android.R.layout.simple_list_item_multiple_choice,
							null);
					attributeHolder = new EquipAttributeHolder(child);
					child.setTag(R.id.attributeListTag, attributeHolder);


				} else {
					attributeHolder = (EquipAttributeHolder) child
							.getTag(R.id.attributeListTag);
				}
				break;
			}
			// The tick shown comes from the bean's selected flag, so recycled rows show the right
			// state.
			AttributeListDisplayBean displayBean = getItem(position);
			if (displayBean.isCategoryEntry()) {
				catHolder.categoryName.setText(displayBean.getSortCategoryName());
			} else {
				AttributeTableBean bean = displayBean.getAttribBean();
				attributeHolder.attribName.setText(bean.getAttribute());
				attributeHolder.attribName.setChecked(displayBean.isSelected());
			}
			return child;
		}

		/**
		 * Gives direct access to the live backing list; callers must call notifyDataSetChanged
		 * after changing it.
		 */
		public List<AttributeListDisplayBean> getItems() {
			return data;
		}
	}

	/**
	 * Carries the requested category and the one shown before it from onItemSelected to the load
	 * task.
	 */
	private static class AttributeParameters {
		public int categoryId;

		public int previousCategory;
	}

	/**
	 * Caches the header row's TextView and styles it once when the row is inflated.
	 */
	static class CategoryHolder {
		TextView categoryName;

		public CategoryHolder(View row) {
			this.categoryName = (TextView) row.findViewById(R.id.categoryName);
			categoryName.setTextAppearance(ApplicationContext.getContext(),
					android.R.style.TextAppearance_Medium);
			this.categoryName.setTextColor(RESOURCES.getColor(R.color.black));
		}
	}

	/**
	 * Caches the tickable text view of an attribute row and sets its text colour once.
	 */
	static class EquipAttributeHolder {
		CheckedTextView attribName;

		public EquipAttributeHolder(View row) {
			this.attribName = (CheckedTextView) row
					.findViewById(android.R.id.text1);
			attribName.setTextColor(RESOURCES.getColor(R.color.black));
		}
	}

}
