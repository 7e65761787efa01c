/*
 * Keeps an activity's make and model auto-complete fields, their list buttons and dialogs, and
 * optional category, type and sub-type spinners in step with the MakeModelTableBean of the
 * equipment passed to onResume. Text watchers, validators and item listeners compare what the user
 * enters with cursor-backed adapters built from MakeModelTableBean queries. Accepted changes go
 * into the shared makeModel through processChangeOfMake or processChangeOfModel, which also flag
 * the activity form as changed. A model change resets the make-model id and rebuilds the
 * equipment's service types. setup runs from the constructor, but the listeners dereference target
 * and makeModel, so onResume must run before any user input arrives.
 */
package uk.co.cytarix.android.activities.equipment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.adapters.AutoCompleteListCursorAdapter;
import uk.co.cytarix.android.baseclasses.MiderelMutableActivity;
import uk.co.cytarix.android.tablebeans.equipment.EquipCatTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipSubTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelSvcTypesTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.CaseInsensitiveString;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.views.InstantAutoCompleteTextView;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * A utility class for handling make and model logic to be used by any activity
 * that wants to provide Make and Model behaviour. The make and model rows of the
 * activity layout are shown or hidden in onResume(EquipTableBean, boolean) depending
 * on whether the equipment has Make Model data; the category rows are hidden by default.
 * Text entry fields (InstantAutoCompleteTextView) instantly adjust the lists of matching
 * Make/Model combinations, and buttons trigger the make/model selection list dialogs.
 * <p>
 * Create it from the activity as follows:
 *
 * <pre>
 * makeSupport = new MakeModelSupport(this, true);
 * </pre>
 * <p>
 * Pass in true to the constructor to support the creation of new MakeModel
 * combinations.
 * <p>
 * The activity lifecycle methods should call through to this class, eg:
 * <pre>
 * @Override
 * public void onPause() {
 *    super.onPause();
 *    makeSupport.onPause();
 * }
 *
 * public void onResume() {
 *    super.onResume();
 *    makeSupport.onResume(equip,false);
 * }
 * </pre>
 * <p>
 * onCreateDialog should return makeList, modelList, makeChangeDialog and
 * modelChangeDialog for the matching dialog ids, and onPrepareDialog should call
 * resetMakeDialog and resetModelDialog for the make and model list dialogs.
 * <p>
 * The combined behaviour of these methods will provide the expected Make and
 * Model GUI interactions.
 *
 */
public class MakeModelSupport implements IntentConstants {

	private final static String TAG = MakeModelSupport.class.getSimpleName();
	/**
	 * Used for view lookups, cursor management, showing and removing dialogs, toasts and the
	 * form-changed flag.
	 */
	private MiderelMutableActivity ctx;
	/**
	 * Decides whether text matching no existing make or model is accepted, and whether the
	 * category, type and sub-type spinners are looked up and wired at all.
	 */
	private boolean supportsNew;

	/**
	 * @param ctx 			- The activity this will be supporting.
	 * @param suportsNew	- Whether the creation of new make model combinations is supported
	 */
	public MakeModelSupport(MiderelMutableActivity ctx, boolean suportsNew) {
		this.ctx = ctx;
		this.supportsNew = suportsNew;
		// setup reads both fields above and looks up views through ctx, so the activity's content
		// view must already be set when this object is built.
		setup();
	}

	/**
	 * makeCursor feeds the make auto-complete; modelCursor is swapped for a new one in
	 * resetMakeModelFilters each time the make changes.
	 */
	Cursor makeCursor, modelCursor;
	/**
	 * Kept separate from makeCursor so that the make list dialog and the make auto-complete filter
	 * their own rows independently.
	 */
	Cursor makeListCursor;

	/**
	 * Looks up the views, builds every listener and adapter, and hides the category rows; item and
	 * selection listeners are attached through setListeners at the end, while text watchers and
	 * filter listeners are attached only later in onResume.
	 */
	private void setup() {

		/**
		 * UI Elements
		 */
		makeRow = ctx.findViewById(R.id.makeRow);
		modelRow = ctx.findViewById(R.id.modelRow);
		make = (InstantAutoCompleteTextView) ctx.findViewById(R.id.make);
		make.setThreshold(1);
		makeButton = (ImageButton) ctx.findViewById(R.id.makeButton);
		makeWatcher = new MakeWatcher();
		modelWatcher = new ModelWatcher();
		model = (InstantAutoCompleteTextView) ctx.findViewById(R.id.model);
		model.setThreshold(0);
		modelButton = (ImageButton) ctx.findViewById(R.id.modelButton);

		/** GUI Listeners for controlling GUI state and responses **/
		/**
		 * Listen for clicks on make, if supports new is enabled use this event
		 * to determine that a make has been selected, not simply a change in
		 * present content
		 **/
		makeListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
			
				// defaultString turns a null stored make into "", so an empty field counts as
				// unchanged when no make is held. The comparison uses the field text, not the
				// clicked row.
				if (!StringUtils.defaultString(makeModel.getMake()).equals(make.getText().toString())) {
						String selectedMake = make.getText().toString();
						if (anySvcTypesLastDoneSet() && supportsNew) {
							Bundle b = new Bundle();
							b.putString("Make", selectedMake);
						} else {
							// Applied straight away when the equipment is not new, when none of
							// its service types has a last-service date, or when supportsNew is
							// false.
							processChangeOfMake(selectedMake);
						}
				}	
			}

		};

		modelListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// The selected item is cast to String, so the adapter attached to the model field
				// must return strings from getItemAtPosition.
				String selectedModel = (String) adapterView
						.getItemAtPosition(pos);
					
				if (!StringUtils.defaultString(makeModel.getModel()).equals(selectedModel)){
						if (anySvcTypesLastDoneSet() && supportsNew) {
							Bundle b = new Bundle();
							b.putString("Model", selectedModel);
						} else {
							processChangeOfModel(selectedModel);
						}
				} else {
					makeModel.setModel(selectedModel); 
				}	
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		};
		
		// On a real category change this stores the category, flags the form, then refilters types
		// by the category id; once that filter completes it selects row 0, the prompt row
		// TypeAdapter inserts, and refilters sub-types with the constraint "categoryId/typeId"
		// taken from that row.
		catListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				EquipCatTableBean catBean = (EquipCatTableBean) cat.getItemAtPosition(pos);
				// Stops the chain from re-running when the spinner reports the category already
				// held, for example after the setSelection calls in onResume.
				if (!catBean.equals(makeModel.getEquipCategory())) {
					Log.d(TAG, "Change of cat detected");
					makeModel.setMakeModelClassification(catBean);
					ctx.setFormChanged(true);
					if (StringUtils.isEmpty(catBean.getEquipCat()))
						type.setSelection(0);
					// Read back from makeModel after the update above, so the constraint follows
					// whatever setMakeModelClassification stored.
					final String catFilter = makeModel.getEquipCategory().getEquipCatID().toString();
					equipTypeAdapter.getFilter().filter(catFilter,
							new Filter.FilterListener() {
								public void onFilterComplete(int count) {
									type.setSelection(0);
									// count is the number of rows the query returned; the prompt
									// row added in publishResults is not included, so an empty
									// category leaves only the prompt and disables the spinner.
									type.setEnabled(count > 0);
									// Classification falls back to the prompt type, so any earlier
									// type and sub-type choice is discarded when the category
									// changes.
									makeModel.setMakeModelClassification((EquipTypeTableBean) type.getItemAtPosition(0));
									// For example, category id 3 gives type constraint "3", and
									// this becomes "3/" followed by the id of type row 0.
									String typeConstraint = catFilter +"/"+
											((EquipTypeTableBean) type.getItemAtPosition(0)).getEquipTypeID().toString();
									equipSubTypeAdapter.getFilter().filter(typeConstraint, new Filter.FilterListener(){

										@Override
										public void onFilterComplete(
												int count) {
											subType.setEnabled(count > 0);
											subType.setSelection(0);
											makeModel.setMakeModelClassification((EquipSubTypeTableBean) subType.getItemAtPosition(0));
											
										}
										
									});
								}
							});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.v(TAG, "No Cat selected!");
			}

		};

		// Works like the category listener one level down: a new type is stored, the form is
		// flagged, and the sub-type list is refiltered and reset to its prompt row.
		equipTypeListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				EquipTypeTableBean typeBean = (EquipTypeTableBean) type.getItemAtPosition(pos);
				if (!typeBean.equals(target.getMakeModel().getEquipType())) {
					Log.d(TAG, "Change of type detected");
					makeModel.setMakeModelClassification(typeBean);
					ctx.setFormChanged(true);
					if (StringUtils.isEmpty(typeBean.getEquipType()))
						subType.setSelection(0);
					// Built from the type just stored, e.g. category 3 and type 7 give the
					// sub-type constraint "3/7".
					final String typeFilter = makeModel.getEquipType().getEquipCatID().toString() +"/"+makeModel.getEquipType().getEquipTypeID().toString();
					equipSubTypeAdapter.getFilter().filter(typeFilter,
							new Filter.FilterListener() {
								public void onFilterComplete(int count) {
									subType.setEnabled(count > 0);
									subType.setSelection(0);
									makeModel.setMakeModelClassification((EquipSubTypeTableBean) subType.getItemAtPosition(0));
								}
							});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.v(TAG, "No Type selected!");
			}

		};
		
		// Sub-type is the last level, so a change is only stored and the form flagged; nothing
		// further is filtered.
		equipSubTypeListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				EquipSubTypeTableBean subBean = (EquipSubTypeTableBean) subType.getItemAtPosition(pos);
				if (!subBean.equals(makeModel.getEquipSubType())) {
					Log.d(TAG, "Change of  sub type detected");
					makeModel.setMakeModelClassification(subBean);
					ctx.setFormChanged(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.v(TAG, "No SubType selected!");
			}

		};

		/**
		 * Cursors and Adapters for managing cursor lifecycle and data and
		 * lookups from the model and make table beans.
		 **/

		makeCursor = MakeModelTableBean.getMakesCursor("", false);
		ctx.startManagingCursor(makeCursor);
		makeListCursor = MakeModelTableBean.getMakesCursor("", false);
		ctx.startManagingCursor(makeListCursor);
		modelCursor = MakeModelTableBean.getModelsCursor("", "", false);
		ctx.startManagingCursor(modelCursor);
		// Backs the make list dialog opened by makeButton.
		makeButtonListAdapter = new AutoCompleteListCursorAdapter(ctx,
				android.R.layout.simple_spinner_item, makeListCursor,
				new String[] { "Make" }, new int[] { R.id.make }, "Make");
		makeButtonListAdapter.setMode(2);
		// The constraint is ignored, so filtering this adapter always reloads the full list of
		// makes and the dialog never shows a partial list.
		makeButtonListAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				return MakeModelTableBean.getMakesCursor("", false);

			}
		});

		makeAdapter = new AutoCompleteListCursorAdapter(ctx,
				android.R.layout.simple_spinner_item, makeCursor,
				new String[] { "Make" }, new int[] { R.id.make }, "Make");

		// Unlike the dialog adapter, the auto-complete runs the typed text through getMakesCursor
		// as the constraint.
		makeAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			public Cursor runQuery(CharSequence constraint) {
				return MakeModelTableBean.getMakesCursor(constraint, false);
			}

		});

		make.setAdapter(makeAdapter);
		make.setValidator(new MakeValidator());
		// The button is enabled only if at least one make existed when setup ran; resetMakeDialog
		// updates it later.
		makeButton.setEnabled(!makeAdapter.isEmpty());
		makeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks the activity for dialog 801; its onCreateDialog and onPrepareDialog must
				// answer with makeList and resetMakeDialog for the button to work.
				ctx.showDialog(801);
			}
		});
		modelAdapter = new AutoCompleteListCursorAdapter(ctx,
				android.R.layout.simple_spinner_item, modelCursor,
				new String[] { "Model" }, new int[] { R.id.model }, "Model");

		// Model suggestions are limited to the make currently typed in the make field, read at
		// filter time, plus the typed model text.
		modelAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			public Cursor runQuery(CharSequence constraint) {
				Log.d(TAG,
						"Firing cursor for models - "
								+ make.getText().toString() + ", " + constraint);
				return MakeModelTableBean.getModelsCursor(make.getText()
						.toString(), constraint, false);
			}

		});
		model.setAdapter(modelAdapter);
		model.setValidator(new ModelValidator());
		// Starts disabled; MakeWatcher enables it when the make matches a known one, and
		// resetMakeModelFilters when the chosen make has models.
		modelButton.setEnabled(false);
		modelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctx.showDialog(802);

			}
		});
		
		catRow = ctx.findViewById(R.id.catRow);
		typeRow = ctx.findViewById(R.id.typeRow);
		subTypeRow = ctx.findViewById(R.id.subTypeRow);
		
		// Hidden until setCategoryView is called with false.
		catRow.setVisibility(View.GONE);
		typeRow.setVisibility(View.GONE);
		subTypeRow.setVisibility(View.GONE);
		
		// When supportsNew is false, cat, type, subType and their adapters stay null.
		if (supportsNew) {
			
			cat = (Spinner)  ctx.findViewById(R.id.equipcatspinner);
			type = (Spinner)  ctx.findViewById(R.id.equiptypespinner);
			subType = (Spinner)  ctx.findViewById(R.id.equipsubtypespinner);
			
			// Each adapter starts empty and is filled only through its Filter, from onResume or
			// from the listeners above.
			catAdapter = new CatAdapter(this.ctx, android.R.layout.simple_spinner_item, new ArrayList<EquipCatTableBean>());
			catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cat.setAdapter(catAdapter);
			
			equipTypeAdapter = new TypeAdapter(this.ctx, android.R.layout.simple_spinner_item, new ArrayList<EquipTypeTableBean>());
			equipTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			type.setAdapter(equipTypeAdapter);
			
			equipSubTypeAdapter = new SubTypeAdapter(this.ctx, android.R.layout.simple_spinner_item, new ArrayList<EquipSubTypeTableBean>());
			equipSubTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			subType.setAdapter(equipSubTypeAdapter);
		}
		// Attaches the item and selection listeners built above.
		setListeners();

	}

	/**
	 * This method should be called from the onPause callback. This will stop
	 * the cursors and remove all listeners and prevent unwarranted side effects
	 * from occurring whilst the activity is not in focus.
	 */
	public void onPause() {

		// Does nothing when the make row is hidden, which onResume does when the equipment has no
		// make model.
		if (View.GONE == makeRow.getVisibility())
			return;

		// Released from activity management because onResume and resetMakeModelFilters build and
		// manage their own cursors.
		ctx.stopManagingCursor(makeCursor);
		ctx.stopManagingCursor(modelCursor);
		ctx.stopManagingCursor(makeListCursor);
		make.clearFocus();
		make.setOnItemClickListener(null);
		make.setFilterListener(null);

		// Watchers come off while paused so that text restored by the system or by onResume is not
		// handled as a user edit.
		make.removeTextChangedListener(makeWatcher);
		model.setOnItemSelectedListener(null);
		model.setFilterListener(null);
		make.removeTextChangedListener(modelWatcher);
		model.removeTextChangedListener(modelWatcher);
		if(supportsNew){
			cat.setOnItemSelectedListener(null);
			type.setOnItemSelectedListener(null);
			subType.setOnItemSelectedListener(null);
		}
		catVisibilty = catRow.getVisibility();
		
	}

	/**
	 * target and makeModel are set in onResume and read by every watcher, listener and dialog;
	 * makeModel is edited in place as the user changes make, model or classification.
	 */
	private EquipTableBean target = null;
	private MakeModelTableBean makeModel = null;
	/**
	 * Each filter listener keeps its notified flag across filter runs, so the "creating new" toast
	 * shows once per run of empty results.
	 */
	private MakeFilter makeFilter = new MakeFilter();
	private ModelFilter modelFilter = new ModelFilter();
	private ImageButton makeButton, modelButton;
	private View makeRow, modelRow;
	private View catRow, typeRow, subTypeRow;
	private AutoCompleteListCursorAdapter makeAdapter, modelAdapter;
	private AutoCompleteListCursorAdapter makeButtonListAdapter;
	private AdapterView.OnItemClickListener makeListener;
	private AdapterView.OnItemSelectedListener modelListener;

	private int catVisibilty = View.GONE;
	
	/**
	 * Method called by the activity onResume callback method. Pass in any
	 * equipment retrieved from the database and current edit mode to restore
	 * state or prepare for a new equipment connected to a new or existing equip
	 * table bean.
	 * 
	 * @param equipment
	 * @param readonly
	 */
	public void onResume(EquipTableBean equipment, boolean readonly) {

		// Kept so service types can be read and replaced and isNew checked when the make or model
		// changes.
		target = equipment;
		makeModel = equipment.getMakeModel();

		// Equipment without a make model hides the make and model rows, and the rest of the method
		// then exits early.
		int viewState = (makeModel == null) ? View.GONE : View.VISIBLE;

		make.clearFocus();
		makeRow.setVisibility(viewState);
		modelRow.setVisibility(viewState);
		// A true argument hides the category rows. They stay hidden without supportsNew, for a
		// saved make model with an id above 0, or with no make model; only an unsaved make model
		// with supportsNew shows them.
		setCategoryView((!supportsNew || (makeModel != null && makeModel.getMakeModelId() > 0) || makeModel == null));

		/** Bail if no make model involved **/
		if (View.GONE == makeRow.getVisibility())
			return;

		if (!readonly) {
			// Posting runs the attachment on a later pass of the UI thread, after the setText
			// calls below have run in this call, so restoring the stored make and model does not
			// reach the watchers as an edit.
			make.post(new Runnable(){

				@Override
				public void run() {
					make.addTextChangedListener(makeWatcher);
					make.setFilterListener(makeFilter);
				}
				
			});
			model.post(new Runnable(){

				@Override
				public void run() {
					model.addTextChangedListener(modelWatcher);
					model.setFilterListener(modelFilter);
				}
				
			});
		
		}
		// Restores the stored make and model into the fields before any watcher is attached.
		make.setText(makeModel.getMake());
		
		model.setText(makeModel.getModel());
		/*
		 * Point the model list at the models of the current make
		 */
		resetMakeModelFilters(makeModel.getMake(), false);
		if (supportsNew){
			// Chains three filters so each runs only after the previous list is published: load
			// every category and select the stored one, filter types by its id and select the
			// stored type, then filter sub-types by "categoryId/typeId" and select the stored
			// sub-type.
			catAdapter.getFilter().filter("", new Filter.FilterListener(){

				@Override
				public void onFilterComplete(int total) {
					cat.setSelection(catAdapter.getPosition(makeModel.getEquipCategory()));
					final String typeConstraint = ((EquipCatTableBean) cat.getSelectedItem()).getEquipCatID().toString();
					equipTypeAdapter.getFilter().filter(typeConstraint, new Filter.FilterListener(){

						@Override
						public void onFilterComplete(int count) {
							type.setSelection(equipTypeAdapter.getPosition(makeModel.getEquipType()));
							final String subTypeConstraint = typeConstraint+ "/"+ ((EquipTypeTableBean)type.getSelectedItem()).getEquipTypeID().toString();
							equipSubTypeAdapter.getFilter().filter(subTypeConstraint, new Filter.FilterListener(){

								@Override
								public void onFilterComplete(int count) {
									subType.setSelection(equipSubTypeAdapter.getPosition(makeModel.getEquipSubType()));
								}
								
							});
						}
						
					});
					
				}
				
			});
						
			// Reattaches the spinner, make and model listeners that onPause cleared.
			setListeners();
		}
	}

	/**
	 * Disabling also turns both list buttons off; enabling leaves the buttons as they were last
	 * set.
	 */
	public void setEnabled(boolean isEnabled) {
		make.setEnabled(isEnabled);
		model.setEnabled(isEnabled);
		if (!isEnabled) {
			makeButton.setEnabled(false);
			modelButton.setEnabled(false);
		}

	}

	/**
	 * Method called by client activity before attempting db save.
	 * The make / model entered in the view are copied into the
	 * MakeModelTableBean parameter passed in.
	 * 
	 * @param bean
	 */
	public void saveState(MakeModelTableBean bean) {
		// A null bean is ignored and left untouched.
		if (bean == null)
			return;
		// Builds a make-model bean from the two field texts and copies its content values into the
		// caller's bean, then takes its sub-type as the classification.
		MakeModelTableBean mtb = MakeModelTableBean.getInstance(make.getText()
				.toString(), model.getText().toString());
		bean.setFrom(mtb.getContentValues());
		
		bean.setMakeModelClassification(mtb.getEquipSubType());
		
		// When settings allow creating make models, the sub-type chosen in the spinner replaces
		// that classification, but only if that row is complete; this branch reads the sub-type
		// spinner, which exists only when supportsNew was true.
		if(SettingsTableManager.canCreateMakeModel()){
			// Spinner returns -1 when no row is selected, which skips the override.
			int pos = subType.getSelectedItemPosition();
			if (pos > -1) {
				EquipSubTypeTableBean est = equipSubTypeAdapter.getItem(pos);
				if(est.isComplete())
					bean.setMakeModelClassification(est);
			}
		}
	}

	private InstantAutoCompleteTextView make, model;
	private MakeWatcher makeWatcher;
	private ModelWatcher modelWatcher;

	/**
	 * Use to set all required listeners on Make Model Data Entry feilds.
	 */

	private void setListeners() {
		// Each listener is attached through post, so it is set on a later pass of the UI thread
		// rather than during this call.
		make.post(new Runnable() {

			@Override
			public void run() {

				make.setOnItemClickListener(makeListener);
			}
		});

		model.post(new Runnable() {

			@Override
			public void run() {
				model.setOnItemSelectedListener(modelListener);

			}
		});
		if(supportsNew){
			cat.post(new Runnable(){

				@Override
				public void run() {
					cat.setOnItemSelectedListener(catListener);
					
				}
				
			});
			type.post(new Runnable(){

				@Override
				public void run() {
					type.setOnItemSelectedListener(equipTypeListener);
				}
				
			});
			
			subType.post(new Runnable(){
	
				@Override
				public void run() {
						subType.setOnItemSelectedListener(equipSubTypeListener);
				}
					
				});
			}
	
	}

	/**
	 * Creates a list dialog using the paramaters to determine the initial
	 * required Make. This should be called by the onCreateDialog method in the
	 * activity using this class. This dialog contains a complete list of all
	 * distinct makes in the make model table.
	 * 
	 * @param args
	 * @return AlertDialog
	 */
	public AlertDialog makeList(final Bundle args) {
		// Local Activity reference for the dialog builder, shadowing the field.
		Activity ctx = this.ctx;

		makeButtonListAdapter.resetItems();
		// With an empty make field no row is pre-checked (-1); otherwise the row matching the
		// typed make is checked.
		int selectedItem = StringUtils.isEmpty(make.getText().toString()) ? -1
				: makeButtonListAdapter.getPosition(make.getText().toString());

		AlertDialog alert = MiderelAlertDialogBuilder
				.getBuilder(ctx)
				.setTitle(R.string.chooseMake)
				.setSingleChoiceItems(makeButtonListAdapter, selectedItem,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Setting the text runs MakeWatcher, which applies the chosen make
								// or asks for confirmation.
								make.setText(makeButtonListAdapter
										.getOriginalItem(which));

								dialog.dismiss();

							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).create();

		return alert;
	}

	/**
	 * Repopulates and refreshes the dialog by setting the selection to the
	 * correct make item and ensuring that the list and filter produce the
	 * correct number of results. This should be called from the
	 * onPrepareDialogMethod in your activity.
	 * 
	 * @param dialog
	 */
	public void resetMakeDialog(Dialog dialog) {
		Log.d(TAG, "Resetting make list Dialog");
		// The dialog must be the AlertDialog built by makeList, since its list view is reused
		// here.
		AlertDialog d = (AlertDialog) dialog;
		ListView list = (d).getListView();
		list.setAdapter(makeButtonListAdapter);
		// The filter provider ignores its constraint, so this reloads the full make list.
		makeButtonListAdapter.getFilter().filter("");

		// With no makes the button is disabled; otherwise the row of the current make is checked
		// and scrolled to the top of the list.
		if (makeButtonListAdapter.getCount() == 0) {
			makeButton.setEnabled(false);
		} else {
			makeButton.setEnabled(true);

			int pos = makeButtonListAdapter.getPosition(make.getText()
					.toString());
			list.setSelection(pos);
			list.setItemChecked(pos, true);
			list.setSelectionFromTop(pos, 0);

		}
	}

	public AlertDialog modelList(Bundle args) {
		Activity ctx = this.ctx;
		if (!StringUtils.isEmpty(model.getText().toString())) {
			modelAdapter.getPosition(model.getText().toString());
		}
		// Opens with row 0 checked; resetModelDialog moves the check to the current model.
		AlertDialog alert = MiderelAlertDialogBuilder
				.getBuilder(ctx)
				.setTitle(R.string.chooseModel)
				.setSingleChoiceItems(modelAdapter, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Setting the text runs ModelWatcher; the adapter mode is put back
								// to 1 after a choice and on cancel, since resetModelDialog
								// switches it to 2 while the dialog shows.
								model.setText(modelAdapter
										.getOriginalItem(which));
								modelAdapter
										.setMode(1);
								dialog.dismiss();

							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						modelAdapter.setMode(1);
						dialog.dismiss();
					}
				}).create();

		return alert;

	}

	public void resetModelDialog(Dialog dialog) {
		Log.d(TAG, "Resetting model list");
		AlertDialog d = (AlertDialog) dialog;

		final ListView list = (d).getListView();
		// Mode 2 is set before filtering, and onClick and onCancel in modelList set it back to 1.
		modelAdapter.setMode(2);

		// The empty constraint reloads every model of the current make through the provider set in
		// resetMakeModelFilters.
		modelAdapter.getFilter().filter("", new Filter.FilterListener() {

			@Override
			public void onFilterComplete(int count) {
				// An unknown make disables the model button and leaves the list unchecked;
				// otherwise the button follows the model field's enabled state and the current
				// model row is checked and scrolled to the top.
				if (makeAdapter.getPosition(make.getText().toString()) < 0) {
					modelButton.setEnabled(false);
				} else {
					modelButton.setEnabled(model.isEnabled());
					int pos = modelAdapter.getPosition(model.getText()
							.toString());
					list.setSelection(pos);
					list.setItemChecked(pos, true);
					list.setSelectionFromTop(pos, 0);
				}
			}
		});

		// Attached at once; the check and scroll happen only when the filter above completes.
		list.setAdapter(modelAdapter);

	}

	public AlertDialog makeChangeDialog(Bundle args) {

		// MakeWatcher supplies both keys when it shows dialog 80: the newly typed make and the
		// text before the edit.
		final String selectedMake = args.getString("Make");
		final String previous = args.getString("previous");
		AlertDialog alert = MiderelAlertDialogBuilder
				.getBuilder(ctx)
				.setTitle(R.string.changeMake)
				.setMessage(R.string.changeMakeMessage)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int selectedValue) {
								// Removing dialog 80 makes the activity build it again on the next
								// showDialog, so later changes get fresh arguments.
								ctx.removeDialog(80);
								// Service types of new equipment are cleared before the make
								// change is applied.
								if (target.isNew())
									target.getSvcTypes().clear();
								processChangeOfMake(selectedMake);

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int selectedValue) {
								ctx.removeDialog(80);
								// The reset flag makes MakeWatcher accept the restoring setText
								// without asking again; it clears the flag as it does so.
								makeWatcher.reset();
								make.setText(previous);
							}
						}).create();
		return alert;
	}

	public AlertDialog modelChangeDialog(final Bundle args) {

		// Keys come from ModelWatcher when it shows dialog 81.
		final String selectedModel = args.getString("Model");
		final String previous = args.getString("previous");
		final Equipment equip = target;
		AlertDialog alert = MiderelAlertDialogBuilder
				.getBuilder(ctx)
				.setTitle(R.string.changeModel)
				.setMessage(R.string.changeModelMessage)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int selectedValue) {
								ctx.removeDialog(81);	
								// Unlike the make dialog, this clears the service types whether
								// the equipment is new or not.
								equip.getSvcTypes().clear();
								processChangeOfModel(selectedModel);
								// Test if we are all set up on Mke model data already and reset the category view
								// state accordingly
								setCategoryView(modelAdapter.getPosition(selectedModel)  > -1);

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int selectedValue) {
								ctx.removeDialog(81);
								// Same reset handshake as in the make dialog, this time with
								// ModelWatcher.
								modelWatcher.reset();
								model.setText(previous);
							}
						}).create();
		return alert;
	}

	/**
	 * Stores the make, rebuilds the model list for it and clears the model field; once
	 * ModelWatcher is attached, that clearing comes back as a model change.
	 */
	private void processChangeOfMake(String newMake) {
		
		makeModel.setMake(newMake);
		resetMakeModelFilters(newMake, true);
		ctx.setFormChanged(true);

	}

	private void processChangeOfModel(String newModel) {
		// resetId detaches the bean from the saved make-model row, so the new make and model pair
		// is treated as its own entry.
		makeModel.setModel(newModel);
		makeModel.resetId();
		// Service types are rebuilt for the new make-model before the form is flagged.
		resetServiceTypes();	
		ctx.setFormChanged(true);
	}
	
	/**
	 * Replaces both modelCursor and modelAdapter, since the model cursor is opened for a fixed
	 * make; reset true also blanks the model field.
	 */
	private void resetMakeModelFilters(String makeValue, boolean reset){
		ctx.stopManagingCursor(modelCursor);
		modelCursor = MakeModelTableBean.getModelsCursor(makeValue, "", false);
		ctx.startManagingCursor(modelCursor);

		modelAdapter = new AutoCompleteListCursorAdapter(ctx,
				android.R.layout.simple_spinner_item, modelCursor,
				new String[] { "Model" }, new int[] { R.id.model }, "Model");
		modelAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			public Cursor runQuery(CharSequence constraint) {
				Log.d(TAG,
						"Firing cursor for models - "
								+ make.getText().toString() + ", " + constraint);
				return MakeModelTableBean.getModelsCursor(make.getText()
						.toString(), constraint, false);
			}

		});
		model.setAdapter(modelAdapter);
		if (reset)
			model.setText("");
		// The model button is enabled only if the make has at least one model.
		modelButton.setEnabled(modelAdapter.getCount() > 0 ? true : false);
	}
	

	private void resetServiceTypes() {
		Log.d(TAG, "Reset last service state data");
		// Stays empty for a new make-model unless the default setting applies, so later steps can
		// hand an empty list to resetSvcTypes.
		ArrayList<MakeModelSvcTypesTableBean> makeModelSvcTypes = new ArrayList<MakeModelSvcTypesTableBean>();
		Equipment equip = target;
		/**
		 * Handle service Defaults if settings flag true and (make-model are
		 * completely new or have not been altered since save) If Make model are
		 * not new then extract the currently defined service types, we may or
		 * may not wish to copy these to the equipment.
		 */
		if (makeModel.isNew()) {
			// For a new, complete make-model with the MakeModelDefaultSvcTypes setting on, one
			// entry is made per default service type; e.g. three defaults give three entries, all
			// keyed to the make-model id.
			if (SettingsTableManager.getBooleanValue("MakeModelDefaultSvcTypes")
					&& !makeModel.isIncomplete()) {
				for (SvcTypeTableBean svcTypeBean : SvcTypeTableBean
						.getDefaultSvcTypes()) {
					MakeModelSvcTypesTableBean makeModelSvcBean = new MakeModelSvcTypesTableBean(
							makeModel.getMakeModelId(), svcTypeBean);
					makeModelSvcTypes.add(makeModelSvcBean);
				}
			}
		} else {
			makeModelSvcTypes = (ArrayList<MakeModelSvcTypesTableBean>) MakeModelSvcTypesTableBean
					.getSvcTypesTimeCalc(makeModel);

		}

		// New equipment keeps its current service types unless EquipDefaultFromMakeModel is set.
		if (equip.isNew()
				&& !SettingsTableManager.getBooleanValue("EquipDefaultFromMakeModel")) {
			return;
		}

		ArrayList<EquipSvcTypeTableBean> svcTypes = new ArrayList<EquipSvcTypeTableBean>();
		// Each make-model service type becomes an equipment service type tagged with this
		// equipment's id, and the whole list replaces the equipment's service types.
		for (MakeModelSvcTypesTableBean mkSvcType : makeModelSvcTypes) {
			EquipSvcTypeTableBean equipSvcTypeBean = new EquipSvcTypeTableBean(
					mkSvcType);
			equipSvcTypeBean.setEquipId(target.getEquipId());
			svcTypes.add(equipSvcTypeBean);
		}
		equip.resetSvcTypes(svcTypes);
	}

	/**
	 * Only new equipment can return true; true as soon as one service type has a last-service
	 * date.
	 */
	private boolean anySvcTypesLastDoneSet() {
		if (target.isNew()) {
			for (EquipSvcTypeTableBean svcType : target.getSvcTypes()) {
				if (svcType.isLastServiceSet())
					return true;
			}
		}
		return false;
	}

// Content Providers and Filters

	private class ModelWatcher implements TextWatcher {
		/**
		 * prv holds the text before the edit and is filled in beforeTextChanged; reset is set by
		 * modelChangeDialog's cancel button.
		 */
		String prv = null;
		private boolean reset = false;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			prv = s.toString();
			Log.v(TAG, "Model was :" + prv);
		}

		public void reset() {
			reset = true;
		}

		public void afterTextChanged(Editable s) {
			String currentValue = s.toString();
			Log.v(TAG, "new value :" + currentValue);
			int pos;
			// A confirmation dialog is shown only for a change other than case, so an edit from
			// "abc" to "ABC" applies at once.
			if (anySvcTypesLastDoneSet() && !reset
					&& !prv.equalsIgnoreCase(currentValue)) {
				Bundle b = new Bundle();
				b.putString("Model", s.toString());
				b.putString("previous", prv.toString());
				ctx.showDialog(81, b);
			} else {
				reset = false;
				// A matched model is saved with the adapter's spelling and only if it differs,
				// ignoring case, from the model held; unmatched text is saved as typed, on every
				// keystroke.
				pos = modelAdapter.getPosition(s.toString());
				boolean matched = pos > -1;
				if (matched) {
					if (!StringUtils.defaultString(makeModel.getModel())
							.equalsIgnoreCase(s.toString())) {
						processChangeOfModel(modelAdapter
								.getOriginalItem(pos));
					}
				} else {
					processChangeOfModel(s.toString());
				}
				// Category rows are hidden for an existing model or an empty field and shown for a
				// new model.
				if (supportsNew) 
					setCategoryView((matched || StringUtils.isEmpty(currentValue.toString())));
			}
		}
	}

	private class MakeWatcher implements TextWatcher {
		String prv = null;
		private boolean reset = false;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void reset() {
			reset = true;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			prv = s.toString();
			Log.d(TAG, "Make was :" + prv);
		}

		public void afterTextChanged(Editable s) {
			Log.d(TAG, "New value :" + s.toString());
			// Matching uses the full make list from the dialog adapter, not the filtered
			// auto-complete list.
			int pos = makeButtonListAdapter.getPosition(s.toString());
			boolean matched = pos >-1;
			if (anySvcTypesLastDoneSet() && !reset
					&& !prv.equals(s.toString())) {
				Bundle b = new Bundle();
				b.putString("Make", s.toString());
				b.putString("previous", prv.toString());
				ctx.showDialog(80, b);

			} else {
				reset = false;
				// The model list button is usable only once the make matches a known make.
				modelButton.setEnabled(matched);
				if (matched) {
					if (!StringUtils.defaultString(makeModel.getMake())
							.equalsIgnoreCase(s.toString())) {
						processChangeOfMake(makeButtonListAdapter.getOriginalItem(pos));
					}
				} 
				if (!matched) {
					// Ensure change of make event fires.
					makeModel.setMake("");
					model.setText("");
				}
				if (supportsNew) 
					setCategoryView((matched || StringUtils.isEmpty(s.toString())));
			}
		}
	}

	/**
	 * Cursor adapter over a "Make" column whose getPosition matches case-insensitively.
	 */
	private static class MakeListAdapter extends SimpleCursorAdapter {
		public MakeListAdapter(Context ctx, int layout, Cursor c,
				String[] from, int[] to) {
			super(ctx, layout, c, from, to);
			setStringConversionColumn(c.getColumnIndexOrThrow("Make"));
		}

		@SuppressWarnings("unused")
		public int getPosition(String item) {

			// Scans every row, moving the adapter's cursor, so the cost grows with the row count;
			// returns -1 when no row matches.
			CaseInsensitiveString source = new CaseInsensitiveString(item);
			int cpos = -1;
			for (int i = 0; i < getCount(); i++) {
				getCursor().moveToPosition(i);
				CaseInsensitiveString match = new CaseInsensitiveString(
						getCursor().getString(getStringConversionColumn()));
				if (source.equals(match)) {
					cpos = i;
					break;
				}

			}
			return cpos;

		}

		/**
		 * Copies the row at position into a new ContentValues rather than returning the cursor.
		 */
		public ContentValues getItem(int position) {
			ContentValues cv = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(
					(Cursor) super.getItem(position), cv);
			return cv;
		}

		public String convertToString(Cursor cur) {
			return cur.getString(getStringConversionColumn());
		}
	}

	class MakeFilter implements Filter.FilterListener {

		private boolean notified = false;

		@Override
		public void onFilterComplete(int count) {
			// Any non-empty result re-arms the toast for the next run of empty results.
			if (count > 0) {
				notified = false;
				return;
			}

			// With supportsNew the "creating new make" toast shows once per run of empty results;
			// without it, the not-found toast shows on every empty result.
			if (supportsNew && !notified) {
				Toast.makeText(ctx, R.string.creatingNewMake, Toast.LENGTH_SHORT)
						.show();
				notified = true;
			} else if (!supportsNew) {
				make.getText().toString();
				Toast.makeText(ctx, R.string.makeNotFound, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	class ModelFilter implements Filter.FilterListener {

		private boolean notified = false;

		@Override
		public void onFilterComplete(int count) {
			if (count > 0) {
				notified = false;
				return;
			}

			// Same as the make filter, except that an empty model field never raises a toast.
			if (supportsNew && !notified
					&& StringUtils.isNotEmpty(model.getText().toString())) {
				Toast.makeText(ctx, R.string.creatingNewModel,
						Toast.LENGTH_SHORT).show();
				notified = true;
			} else if ((!supportsNew)
					&& StringUtils.isNotEmpty(model.getText().toString())) {
				Toast.makeText(ctx, R.string.modelNotFound, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	class MakeValidator implements AutoCompleteTextView.Validator {

		/**
		 * The field calls fixText when isValid returns false; a matched make is replaced with the
		 * adapter's spelling, anything else is returned unchanged.
		 */
		public CharSequence fixText(CharSequence invalidText) {
			int pos = makeAdapter.getPosition(invalidText.toString());
			if (pos > -1) {
				return makeAdapter.getOriginalItem(pos);
			} else {
				return invalidText;
			}
		}

		public boolean isValid(CharSequence text) {
			String selection = (text.toString());
			int pos = makeAdapter.getPosition(selection);

			// isValid also refreshes the model list and clears the model field whenever the text
			// differs, ignoring case, from the make held, or no make model is set yet.
			boolean matched = pos > -1;
			// Refresh the model list when the make has changed
			if (makeModel == null
					|| !StringUtils.defaultString(makeModel.getMake())
							.equalsIgnoreCase(selection))
				resetMakeModelFilters(selection, true);

			// A match spelled differently, e.g. "abc" found as "ABC", returns false so that
			// fixText swaps in the stored spelling.
			if (matched
					&& !selection.equals(makeAdapter.getOriginalItem(pos))) {
				return false;
			} else if (supportsNew) {
				if (!matched) {
					Toast.makeText(ctx, R.string.creatingNewMake,
							Toast.LENGTH_SHORT).show();
				}
				return true;
			}

			if (!matched) {
				Toast.makeText(ctx, R.string.makeNotFound, Toast.LENGTH_SHORT)
						.show();
			}
			return matched;
		}

	}

	class ModelValidator implements AutoCompleteTextView.Validator {

		/**
		 * Mirrors MakeValidator for the model field, without refreshing any list.
		 */
		public CharSequence fixText(CharSequence invalidText) {
			int pos = modelAdapter.getPosition(invalidText.toString());
			if (pos > -1) {
				return modelAdapter.getOriginalItem(pos);
			} else {
				return invalidText;
			}
		}

		public boolean isValid(CharSequence text) {
			String selection = text.toString();
			int pos = modelAdapter.getPosition(selection);

			boolean matched = pos > -1;

			if (matched
					&& !selection.equals(modelAdapter.getOriginalItem(pos))) {
				return false;
			} else if (supportsNew) {
				if (!matched) {
					Toast.makeText(ctx, R.string.creatingNewModel,
							Toast.LENGTH_SHORT).show();
				}
				return true;
			}

			// Without supportsNew an unmatched model is invalid, but the toast is skipped when the
			// field is empty.
			if (!matched && StringUtils.isNotEmpty(model.getText().toString())) {
				Toast.makeText(ctx, R.string.modelNotFound, Toast.LENGTH_SHORT)
						.show();
			}
			return matched;

		}

	}

	/**
	 * Assigned in setup only when supportsNew is true.
	 */
	private Spinner cat;
	private Spinner type, subType;
	private ArrayAdapter<EquipCatTableBean> catAdapter;
	private ArrayAdapter<EquipTypeTableBean> equipTypeAdapter;
	private ArrayAdapter<EquipSubTypeTableBean> equipSubTypeAdapter;
	
	private AdapterView.OnItemSelectedListener catListener, equipTypeListener, equipSubTypeListener;
	
	/**
	 * The argument hides the rows when true and shows them when false.
	 */
	public void setCategoryView(boolean visible) {
		catRow.setVisibility(visible ? View.GONE: View.VISIBLE);
		typeRow.setVisibility(visible ? View.GONE: View.VISIBLE);
		subTypeRow.setVisibility(visible ? View.GONE: View.VISIBLE);
	}
	
	private class CatAdapter extends ArrayAdapter<EquipCatTableBean> {
		
		/**
		 * The same list object passed to super, so clearing and refilling it in publishResults
		 * changes what the spinner shows.
		 */
		private List<EquipCatTableBean> items;

		public CatAdapter(Context ctx, int textViewResource, List<EquipCatTableBean> cats) {
			super(ctx, textViewResource,cats);
			items = cats;
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults result = new FilterResults();
					List<EquipCatTableBean> cats = EquipCatTableBean.getEquipCatBeans();
					result.values = cats;
					result.count = cats.size();
					return result;
				}

				@Override
				protected void publishResults(CharSequence constrint, FilterResults results) {
					items.clear();
					// Row 0 is always a blank category used as the prompt, ahead of the loaded
					// categories.
					items.add(new EquipCatTableBean());
					items.addAll((ArrayList<EquipCatTableBean>)results.values);
					notifyDataSetChanged();
				}
				
			};
			
			return filter;
		}
		
	}
	private class TypeAdapter extends ArrayAdapter<EquipTypeTableBean> {
		
		private List<EquipTypeTableBean> items;
		
		public TypeAdapter(Context ctx, int textViewResource, List<EquipTypeTableBean> cats) {
			super(ctx, textViewResource,cats);
			items = cats;
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {

				@Override
				protected Filter.FilterResults performFiltering(CharSequence constraint) {
					Filter.FilterResults result = new FilterResults();
					// The constraint is a category id string, e.g. "3".
					List<EquipTypeTableBean> cats = EquipTypeTableBean.getEquipTypesForCat(constraint.toString()); 
					result.values = cats;
					result.count = cats.size();
					return result;
				}

				@Override
				protected void publishResults(CharSequence constrint, Filter.FilterResults results) {
					items.clear();
					EquipTypeTableBean emptyPrompt = new EquipTypeTableBean();
					// The prompt row takes the id of the category selected when results are
					// published, so the category spinner must already have a valid selection.
					emptyPrompt.setEquipCatID(catAdapter.getItem(cat.getSelectedItemPosition()).getEquipCatID());
					items.add(emptyPrompt);
					items.addAll((ArrayList<EquipTypeTableBean>)results.values);
					notifyDataSetChanged();
				}
				
			};
			
			return filter;
		}

	}
	
	private class SubTypeAdapter extends ArrayAdapter<EquipSubTypeTableBean> {
		
		private List<EquipSubTypeTableBean> items;
		
		public SubTypeAdapter(Context ctx, int textViewResource, List<EquipSubTypeTableBean> cats) {
			super(ctx, textViewResource,cats);
			items = cats;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The row text is set from getEquipSubType rather than left to the adapter's default
			// text.
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			String svc = items.get(position).getEquipSubType();
			tv.setText(svc);

			return view;
		}
		
		@Override
		public View getDropDownView (int position, View convertView, ViewGroup parent) {
			View view = super.getDropDownView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			String svc = items.get(position).getEquipSubType();
			tv.setText(svc);
			return view;
		}
		
		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected Filter.FilterResults performFiltering(
						CharSequence constraint) {
					Filter.FilterResults result = new FilterResults();
					// The constraint has the form "categoryId/typeId", e.g. "3/7".
					List<EquipSubTypeTableBean> subTypes = EquipSubTypeTableBean.getEquipSubTypesForTypeByFilter(constraint.toString());
					result.values = subTypes;
					result.count = subTypes.size();
					return result;
				}

				@Override
				protected void publishResults(CharSequence constrint,
						Filter.FilterResults results) {
					items.clear();
					// The prompt row is built from the type selected when results are published,
					// so the type spinner must already have a valid selection.
					EquipSubTypeTableBean emptyBean = new EquipSubTypeTableBean((EquipTypeTableBean)equipTypeAdapter.getItem(type.getSelectedItemPosition()));
					items.add(emptyBean);		
					items.addAll((ArrayList<EquipSubTypeTableBean>)results.values);				
					notifyDataSetChanged();
				}
			};
			return filter;
		}
	}
	 	

}
