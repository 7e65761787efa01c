/*
 * Drives the filter bar over a job's expandable equipment list: a location button, a grouping
 * button and an "OS" toggle. Every choice lives in the shared JobEquipListState, and an
 * EquipmentListCriteriaController built in the constructor does the actual list refresh from it.
 * Location and grouping go through a single-choice dialog: a show method packs a Bundle and calls
 * showDialog, onCreateDialog builds the dialog for that id, and its click handler writes the
 * state, repaints the button and refreshes. Done and to-do counts arrive by the Otto event
 * handler.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.text.WordUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.adapters.ExpandableJobEquipListAdapter;
import uk.co.cytarix.android.comparators.CaseInsensitiveStringComparator;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class EquipListFilterController implements	EquipListConstants {
	
	private static final String TAG = EquipListFilterController.class
	.getSimpleName();
	
	private final Resources res = ApplicationContext.getContext()
	.getResources();
	
	private int active = R.drawable.green_button_shape;
	private int inactive = R.drawable.grey_button_shape;
	/**
	 * Passed to the dialogs as the preselected row; -1 means no row starts checked.
	 */
	private int locationsPos = -1;
	private int categoriesPos = -1;
	private int supplyPos = -1;
	
	private EquipmentListCriteriaController.ExpandableListManager equipContext;
	
	private int jobId;
	
	private Button locationSelector, categorySelector, osOnly;
	
	private TextView done, toDo;
	
	private Activity listActivity;
	private EquipmentListCriteriaController criteria;
	private ExpandableJobEquipListAdapter listAdapter;
	private SessionsTableBean session;
	private JobEquipListState state;
	
	public EquipListFilterController(
			final EquipmentListCriteriaController.ExpandableListManager ctx,
			final int job,
			final SessionsTableBean sessionBean,
			final ExpandableJobEquipListAdapter adapter,
			JobEquipListState equipState) {
		jobId = job;
		equipContext = ctx;
		// The cast needs the manager's context to be an Activity, since findViewById and
		// showDialog are called on it.
		listActivity = (Activity) ctx.getContext();
		listAdapter = adapter;
		state = equipState;
		
		session = sessionBean;
		
		locationSelector = (Button) listActivity.findViewById(R.id.location);
		locationSelector.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				showLocationSelect();
			}
		});
		
		categorySelector = (Button) listActivity.findViewById(R.id.svcType);
		categorySelector.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				showListGrouping();
			}
		});
		
		osOnly = (Button) listActivity.findViewById(R.id.osbutton);
		osOnly.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				// Flips the flag and recolours the button at once, then refreshes so the list
				// applies the new setting.
				state.currentOsCriteria = !state.currentOsCriteria;
				osOnly.setBackgroundDrawable(state.currentOsCriteria ? 	res
						.getDrawable(R.drawable.green_button_shape) : res
						.getDrawable(R.drawable.grey_button_shape));
				refreshList();
			}
		});
		
		done = (TextView) listActivity.findViewById(R.id.equipDone);
		toDo = (TextView) listActivity.findViewById(R.id.equipToDo);
		
		// Paints the buttons from the passed state, so a restored state shows its filters before
		// the first refresh.
		setDisplayFromState();
		
		// Must exist before refreshList below, which only delegates to it.
		criteria = new EquipmentListCriteriaController(equipContext, jobId,
				session, listAdapter);
		
		refreshList();
		
	}
	
	/**
	 * Runs when a JobEquipStatsEvent is posted on an Otto bus this object is registered with; it
	 * only writes the two counts.
	 */
	@Subscribe
	public void listCompletedShowStats(JobEquipStatsEvent evt){
		done.setText(evt.getDone());
		toDo.setText(evt.getTodo());
	}
	
	/**
	 * Green means a filter is on: a location other than ALL_LOCATIONS, a grouping other than NONE,
	 * or the toggle set; grey otherwise.
	 */
	private void setDisplayFromState() throws Resources.NotFoundException {
		locationSelector.setText(state.currentLocationCriteria);
		locationSelector.setBackgroundDrawable(state.currentLocationCriteria
				.equals(ALL_LOCATIONS) ? res.getDrawable(inactive) : res
				.getDrawable(active));
		categorySelector.setText(state.currentGrouping.groupLiteral);
		categorySelector
		.setBackgroundDrawable(state.currentGrouping == ExpandableJobEquipListAdapter.JobEquipGroupingType.NONE ? res
				.getDrawable(inactive) : res.getDrawable(active));
		osOnly.setBackgroundDrawable(state.currentOsCriteria == true ? res
				.getDrawable(active) : res.getDrawable(inactive));
	}
	
	/**
	 * Used to reset the filter criteria and return to the initial settings
	 */
	public void resetFilterCriteria() {
		// Only resets state and repaints; the list itself does not change until refreshList is
		// called.
		Log.d(TAG, "Resetting criteria");
		
		state.currentOsCriteria = false;
		state.currentEquipCat = null;
		state.currentLocationId = null;
		state.currentLocationCriteria = ALL_LOCATIONS;
		state.currentCategoryCriteria = ALL_CATEGORIES;
		state.currentGrouping = ExpandableJobEquipListAdapter.JobEquipGroupingType.NONE;
		
		setDisplayFromState();
		
	}
	
	public void showLocationSelect() {
		
		Bundle b = new Bundle();
		b.putString(DIALOG_TITLE, res.getString(R.string.locationTitle));
		
		List<String> list = criteria.getLocationsUsed();
		// Sorts ignoring case, then appends "No Location" last, and only when criteria.locations
		// has that key.
		Collections.sort(list, new CaseInsensitiveStringComparator());
		
		if (criteria.locations.containsKey("No Location")) {
			list.add("No Location");
		}
		
		b.putStringArray(DIALOG_VALUES,
				list.toArray(new String[criteria.locations.size()]));
		b.putInt(DIALOG_POS, locationsPos);
		
		// Dropping the cached dialog makes onCreateDialog run again with the current location list
		// instead of reusing the first one.
		listActivity.removeDialog(LOCATION_DIALOG);
		listActivity.showDialog(LOCATION_DIALOG, b);
		
	}
	
	public void showListGrouping() {
		
		Bundle b = new Bundle();
		b.putString(DIALOG_TITLE, res.getString(R.string.listGroupingTitle));
		
		// The grouping choices depend only on whether the job is a service job.
		b.putStringArray(
				DIALOG_VALUES,
				ExpandableJobEquipListAdapter.JobEquipGroupingType
				.getGroupingLiterals(JobTableBean.getInstance(jobId).jobType.isService()));
		b.putInt(DIALOG_POS, categoriesPos);
		
		listActivity.showDialog(LIST_GROUPING_DIALOG, b);
		
	}
	
	public void refreshList() {
		criteria.refreshList(false, state);
	}
	
	/**
	 * The flag tells the criteria controller whether a fast sync caused the refresh; the
	 * no-argument form passes false.
	 */
	public void refreshList(boolean triggeredByFastSync) {
		criteria.refreshList(triggeredByFastSync, state);
	}
	
	/**
	 * Updates one row's look through the adapter, then rebuilds the footer stats so the counts
	 * match the new status.
	 */
	public void modifyRowStatus(final JobEquipTableBean jobEquipBean,
			final View rowView) {
		
		listAdapter.modifyRowStatus(jobEquipBean, rowView);
		criteria.createStatsInFooter();
	}
	
	/**
	 * Builds a single-choice dialog from the Bundle a show method made. For LOCATION_DIALOG,
	 * ALL_LOCATIONS is put first, so rows are one ahead of the passed values: with values [Roof,
	 * Yard], row 0 is ALL_LOCATIONS and row 2 is Yard.
	 */
	public Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog = null;
		final String st = args.getString(DIALOG_TITLE);
		final String[] values = args.getStringArray(DIALOG_VALUES);
		final int selected = args.getInt(DIALOG_POS);
		
		String[] tst = null;
		if (id == LOCATION_DIALOG) {
			tst = new String[] { ALL_LOCATIONS };
		}
		
		final int dialogId = id;
		final AlertDialog.Builder builder = MiderelAlertDialogBuilder
		.getBuilder(listActivity);
		builder.setTitle(st);
		final MutableInt selection = new MutableInt(selected);
		// ArrayUtils.addAll with a null first array returns a copy of values alone, so the
		// grouping dialog gets its literals unchanged.
		final String[] listValues = ArrayUtils.addAll(tst, values);
		builder.setSingleChoiceItems(listValues, selection.intValue(),
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int selectedValue) {
				Drawable selectorBackground;
				Resources res = listActivity.getResources();
				// Grouping: grey only for NO_LIST_GROUPING, and the chosen literal is mapped back
				// to the enum by getGroupingType.
				if (dialogId != LOCATION_DIALOG) {
					if (listValues[selectedValue]
							.equals(NO_LIST_GROUPING)) {
						selectorBackground = res
						.getDrawable(R.drawable.grey_button_shape);
					} else {
						selectorBackground = res
						.getDrawable(R.drawable.green_button_shape);
					}
					
					state.currentGrouping = ExpandableJobEquipListAdapter.JobEquipGroupingType
					.getGroupingType(listValues[selectedValue]);
					categorySelector
					.setText(listValues[selectedValue]);
					categorySelector
					.setBackgroundDrawable(selectorBackground);
				} else {
					// Row 0 is the prepended ALL_LOCATIONS, which keeps the button grey; the
					// chosen label is also the key into criteria.locations for the id.
					if (selectedValue != 0) {
						selectorBackground = res
						.getDrawable(R.drawable.green_button_shape);
					} else {
						selectorBackground = res
						.getDrawable(R.drawable.grey_button_shape);
					}
					state.currentLocationId = criteria.locations
					.get(listValues[selectedValue]);
					state.currentLocationCriteria = listValues[selectedValue];
					locationSelector
					.setText(listValues[selectedValue]);
					locationSelector
					.setBackgroundDrawable(selectorBackground);
				}
				// Each pick applies at once and closes the dialog; there is no confirm button.
				refreshList();
				dialog.cancel();
			}
		});
		dialog = builder.create();
		return dialog;
	}
	
	public JobEquipListState getState() {
		return state;
	}

	/**
	 * Copies the current choices into the caller's object: location, category and grouping come
	 * from button text, the rest from state. Category and grouping both read the grouping button,
	 * since that button shows the grouping literal.
	 */
	public void getCurrentFormState(JobEquipListState formState) {
		formState.currentLocationCriteria = locationSelector.getText().toString();
		formState.currentCategoryCriteria = categorySelector.getText().toString();
		formState.currentGrouping = ExpandableJobEquipListAdapter.JobEquipGroupingType
		.getGroupingType(categorySelector.getText().toString());
		formState.currentOsCriteria = state.currentOsCriteria;
		formState.currentLocationId = state.currentLocationId;
		formState.currentEquipCat = state.currentEquipCat;
	}
	
	public enum SupplyType {
		EXISTING, REPLACEMENTS, SUPPLIED;
		@Override
		public String toString() {
			// Shows names in title case, so REPLACEMENTS becomes "Replacements".
			return WordUtils.capitalizeFully(name());
		}
	}
	
	
}
