/*
 * Android screen for adding, editing or viewing a miscellaneous charge on a job, either tied to
 * one piece of job equipment or at job level. onCreate finds the views and wires the cost picker.
 * onStart builds JobMiscStateData from intent extras when no saved state exists, onResume fills
 * the fields from that state and attaches listeners, and onPause reads the fields back into state
 * and detaches them. Cost values come back from DecimalPickerActivity through onActivityResult,
 * and each cost change recomputes the price held on the MiscTableBean and shown in totalPrice.
 * Inputs are locked when the job is complete or the intent passes readOnly.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.tablebeans.jobs.FurtherMiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupCode;
import uk.co.cytarix.android.tablebeans.lookups.MiscTypeTableBean;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.views.MiscTypeSpinner;
import uk.co.cytarix.utils.GUIUtils.DecimalPickerActivity;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class JobMisc extends SessionStateActivity implements OnClickListener

{

	/**
	 * Doubles as the key for the saved instance bundle and as the instance identifier returned by
	 * getInstanceIdentifier.
	 */
	private static final String TAG = JobMisc.class.getSimpleName();

	/**
	 * Intent extra holding a MiscTableBean or FurtherMiscTableBean in the view and edit modes;
	 * onActivityResult also rewrites it after a phrasebook pick.
	 */
	public static final String EXTRA_MISC = "misc";

	// Add equipment misc item
	public static final int ADD_MISC = 1;
	// Add job misc item
	public static final int ADD_FURTHER_MISC = 2;
	/**
	 * In the two edit modes the type listener only overwrites the type and price when the selected
	 * type id differs from the stored one.
	 */
	public static final int EDIT_MISC = 3;
	public static final int EDIT_FURTHER_MISC = 4;
	/**
	 * Loads a bean like the edit modes, but isMiscMode is false for it, so the equipment section
	 * and type row are hidden.
	 */
	public static final int VIEW_MISC = 5;
	private Button clear;
	private Button cancel;
	private Button OK;

	private EditText description;
	private EditText cost;
	private EditText totalPrice;
	private TextView title;
	private TextView textCost;
	private CheckBox purchase;
	private TextView totalPriceText;
	private TableRow priceRow;
	private PhraseBookListener phraseBook;
	private MiscTypeSpinner miscTypeSpinner;
	private LinearLayout miscTypeRow;
	private OnItemSelectedListener miscTypeListener;
	private Toolbar toolbar;
	/**
	 * Set from the "readOnly" extra in onStart and folded into isComplete.
	 */
	private boolean readOnlyMode;
	/** Text changes */
	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			setFormChanged(true);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views must be looked up after setContentView; until onStart runs, state is either the
		// restored bundle value or null.
		delegate.setContentView(R.layout.jobvisitmisc);
		toolbar = (Toolbar) findViewById(R.id.titletoolbar);
		delegate.setSupportActionBar(toolbar);
		title = (TextView) findViewById(R.id.screentitle);
		miscTypeRow = (LinearLayout) findViewById(R.id.miscTypeRow);
		miscTypeSpinner = (MiscTypeSpinner) findViewById(R.id.miscType);
		// Not attached here; onResume attaches it after the spinner content is refreshed.
		miscTypeListener = new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				LookupCode CurrentMisc = (LookupCode) parent.getItemAtPosition(pos);
				JobMiscStateData data = (JobMiscStateData) state;
				//When editing an existing misc item, only change if the misc type has actually changed
				if (!(data.mode == /**editmisc*/
				EDIT_MISC || data.mode == /**editFurther*/
				EDIT_FURTHER_MISC)
						|| !ObjectUtils.defaultIfNull(CurrentMisc.getId(), Integer.MIN_VALUE).equals(data.misc.getMiscType().getId()))
				{
					data.misc.setMiscType(CurrentMisc.getId());
					// A blank cost field is treated as 0.0 before the price is recalculated for
					// the new type.
					data.misc.setCostAndCalculatedPrice(new BigDecimal(StringUtils.defaultIfBlank(cost.getText().toString(), "0.0")));
					// Price is shown rounded half-even to two places, so 12.345 shows as 12.34 and
					// 12.355 as 12.36.
					totalPrice.setText(data.misc.getPrice().setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString());
					setFormChanged(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		};
		description = (EditText) findViewById(R.id.description);
		textCost = (TextView) findViewById(R.id.textCost);
		textCost.setText(getString(R.string.totalCostColon, SettingsTableManager.getBaseCurrencySymbol()));
		cost = (EditText) findViewById(R.id.engineerCost);
		cost.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The request code is the cost view id, which onActivityResult matches against
				// R.id.engineerCost; non-numeric text shows a message instead of opening the
				// picker.
				Intent intent = new Intent(getApplicationContext(), DecimalPickerActivity.class);

				if (NumberUtils.isNumber(cost.getText().toString()))
				{
					intent.putExtra("StartValue", NumberUtils.createBigDecimal(cost.getText().toString()));
					intent.putExtra("Precision", 2);
					startActivityForResult(intent, cost.getId());
				} else
				{
					Dialogs.showMessageWithOK(JobMisc.this, R.string.valueNotNumeric, R.string.jobMisc, false);
				}
			}
		});
		purchase = (CheckBox) findViewById(R.id.engineerPurchase);
		priceRow = (TableRow) findViewById(R.id.totalpricerow);
		totalPriceText = (TextView) findViewById(R.id.totalPriceText);
		totalPriceText.setText(getString(R.string.totalPriceColon, SettingsTableManager.getBaseCurrencySymbol()));

		totalPrice = (EditText) findViewById(R.id.totalPrice);
		clear = (Button) findViewById(R.id.clearFields);
		cancel = (Button) findViewById(R.id.cancelButton);
		OK = (Button) findViewById(R.id.OKButton);
		cancel.setOnClickListener(this);
		OK.setOnClickListener(this);

		phraseBook = new PhraseBookListener(this, description, ADD_FURTHER_MISC);

		if (savedInstanceState != null)
		{
			// Restores state saved under TAG, so onStart skips rebuilding it from the intent.
			state = (JobMiscStateData) savedInstanceState.getSerializable(TAG);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		readOnlyMode = getIntent().getBooleanExtra("readOnly", false);
		JobMiscStateData myData = (JobMiscStateData) state;
		// Mode defaults to ADD_MISC and EquipID to -1, which getTitle treats as a job-level item.
		if(myData == null)
		{
			myData = new JobMiscStateData();
			//State does not exist from a previous orientation change and may have been set by a phrasebook item being selected
			myData.mode = getIntent().getIntExtra("mode", ADD_MISC);
			myData.jobEquipId = getIntent().getIntExtra("EquipID", -1);
			if (VIEW_MISC == myData.mode || EDIT_MISC == myData.mode || EDIT_FURTHER_MISC == myData.mode)
			{
				setBean(myData, getIntent().getSerializableExtra(EXTRA_MISC));
			} else if (ADD_MISC == myData.mode || ADD_FURTHER_MISC == myData.mode)
			{
				myData.misc.setJobID(sessionBean.getJobID());
				// The default misc type setting wins when positive, otherwise the first misc type
				// row is used, otherwise the type is left unset.
				if (SettingsTableManager.getDefaultMiscTypeID() > 0)
					myData.misc.setMiscType(SettingsTableManager.getDefaultMiscTypeID());
				else if (MiscTypeTableBean.getFirstRow() != null)
				{
					myData.misc.setMiscType(MiscTypeTableBean.getFirstRow().getMiscTypeID());
				}
			}
			state = myData;
		}
		title.setText(getTitle(myData.mode));
		// For ADD_FURTHER_MISC, EDIT_FURTHER_MISC and VIEW_MISC the equipment-specific section and
		// type row are hidden.
		if (!isMiscMode())
		{
			//Must be in furthermisc mode - hide equipment-specific stuff
			findViewById(R.id.engineerStuff).setVisibility(View.GONE);
			miscTypeRow.setVisibility(View.GONE);
		}
		// When complete or read-only, inputs are disabled and the clear button never gets a
		// listener.
		if (isComplete())
		{
			miscTypeSpinner.setEnabled(false);
			description.setEnabled(false);
			description.setInputType(InputType.TYPE_NULL);
			purchase.setEnabled(false);
			cost.setEnabled(false);
			clear.setEnabled(false);
		} else
		{
			clear.setOnClickListener(this);
		}
		// The total price row is only shown for jobs that collect payment.
		if (!JobTableBean.getInstance(sessionBean.getJobID()).isCollectPayment())
		{
			priceRow.setVisibility(View.GONE);
		}
	}

	/**
	 * @param screenmode
	 *            Screen mode
	 * @return Returns the screen title to display
	 */
	private CharSequence getTitle(int screenmode)
	{
		// The mode is used directly as the array index, so the jobMiscTitle array needs entries at
		// indexes 1 to 5, each taking one format argument.
		String format = getResources().getStringArray(R.array.jobMiscTitle)[screenmode];

		int jobEquipId = ((JobMiscStateData) state).jobEquipId;
		if (jobEquipId > 0)
		{
			// Get the equip code
			String equip = JobEquipTableBean.getInstance(jobEquipId).getEquipment().getEquip();

			return String.format(format, getString(R.string.equipPrefix, equip));
		} else
		{
			// Assume doing further misc
			return String.format(format, getString(R.string.jobPrefix, sessionBean.getJobID()));
		}

	}

	@Override
	protected void onPause()
	{
		// Captures the current field values into state before listeners are detached and before
		// the superclass saves anything.
		state = getCurrentFormState();
		if (!isComplete())
		{
			// Listeners are only detached when not complete, matching onResume, which only
			// attaches them in that case.
			miscTypeSpinner.setOnItemSelectedListener(null);
			purchase.setOnCheckedChangeListener(null);
			cost.removeTextChangedListener(textWatcher);
			description.removeTextChangedListener(textWatcher);
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		//Has to be executed after state has been loaded/retained.
		if (isMiscMode())
		{
			// The selection is applied in the completion callback. In ADD_MISC it picks the stored
			// type, or else the default setting or first row; otherwise, in EDIT_MISC, the stored
			// type is added to the spinner when it is not engineer-add, then selected with a null
			// id treated as 0.
			miscTypeSpinner.setup();
			miscTypeSpinner.refreshContent(new TaskCompleteListener()
			{
				@Override
				public void onTaskComplete()
				{
					JobMiscStateData data = (JobMiscStateData) state;
					if (data.mode == ADD_MISC)
					{
						if (data.misc.getMiscType() != null)
						{
							miscTypeSpinner.setSelection(miscTypeSpinner.getCurrent(data.misc.getMiscType().getMiscTypeID()));
						} else
						{
							// New misc type
							if (SettingsTableManager.getDefaultMiscTypeID() > 0)
								miscTypeSpinner
										.setSelection(miscTypeSpinner.getCurrent(SettingsTableManager.getDefaultMiscTypeID()));
							else if (MiscTypeTableBean.getFirstRow() != null)
							{
								miscTypeSpinner.setSelection(miscTypeSpinner.getCurrent(MiscTypeTableBean.getFirstRow().getMiscTypeID()));
							}
						}

					} else
					{
						if (!data.misc.getMiscType().isEngineerAdd())
						{
							miscTypeSpinner.add(data.misc.getMiscType());
						}
						miscTypeSpinner.setSelection(miscTypeSpinner
								.getCurrent(ObjectUtils.defaultIfNull(data.misc.getMiscType().getMiscTypeID(), 0)));

					}
					// The listener is attached only after the selection is made, so setting the
					// selection here does not go through the type-change branch.
					miscTypeSpinner.setOnItemSelectedListener(miscTypeListener);
				}
			});
		}
		// Runs before the text watchers are attached so repopulating the fields does not mark the
		// form changed.
		resetView();
		if (!isComplete())
		{
			if (isMiscMode())
			{
				miscTypeSpinner.setOnItemSelectedListener(miscTypeListener);

			}
			// A click listener reacts only to user taps, so setChecked calls in resetView and the
			// clear button do not trigger it.
			purchase.setOnClickListener(purchaseListener);
			cost.addTextChangedListener(textWatcher);
			description.addTextChangedListener(textWatcher);
		}
	}

	@Override
	protected boolean isComplete()
	{
		// Read-only mode is treated the same as a completed job everywhere isComplete is checked.
		return super.isComplete() || readOnlyMode;
	}

	/**
	 * Reset the contents of the screen fields
	 */
	private void resetView()
	{
		JobMiscStateData myData = (JobMiscStateData) state;
		// Rebuilds every field from state, so anything not stored in JobMiscStateData is lost
		// across pause and resume.
		description.setText(myData.misc.getDescription());
		// textPosition is kept non-negative by getCurrentFormState, so it is a valid cursor
		// offset.
		description.setSelection(myData.textPosition);
		purchase.setChecked(myData.misc.getEngineerPurchase());
		// Cost is editable only when the job is not complete and the purchase box is ticked.
		setCostEnabledState(!isComplete() && purchase.isChecked());

		// Locale.ROOT keeps a dot as the decimal separator so the text parses back as a
		// BigDecimal; a cost of 5 shows as "5.00" and a null cost as "0.00".
		cost.setText(String.format(Locale.ROOT, "%3.2f", ObjectUtils.defaultIfNull(myData.misc.getCost(), BigDecimal.ZERO)));
		//Engineer Misc
		if (isMiscMode())
		{
			// Only equipment items recompute price from cost; a null cost counts as zero.
			myData.misc.setCostAndCalculatedPrice(myData.misc.getCost() == null ? BigDecimal.ZERO : myData.misc.getCost());
			totalPrice.setText(myData.misc.getPrice().setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString());
		}
	}

	private OnClickListener purchaseListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Ticking opens the picker starting from the current cost, or 0.00 when the text is
			// not numeric; unticking zeroes both cost and price.
			boolean isChecked = ((CheckBox) v).isChecked();
			// Set the greying out of stuff
			setCostEnabledState(isChecked);
			setFormChanged(true);

			if (isChecked)
			{

				Intent intent = new Intent(getApplicationContext(), DecimalPickerActivity.class);

				if (NumberUtils.isNumber(cost.getText().toString()))
				{
					intent.putExtra("StartValue", NumberUtils.createBigDecimal(cost.getText().toString()));
				} else
				{
					intent.putExtra("StartValue", NumberUtils.createBigDecimal("0.00"));
				}
				intent.putExtra("Precision", 2);
				startActivityForResult(intent, cost.getId());

			} else
			{
				// Clear the cost and related price
				cost.setText("0.00");
				((JobMiscStateData) state).misc.setCostAndCalculatedPrice(BigDecimal.ZERO);
				totalPrice.setText(((JobMiscStateData) state).misc.getPrice().setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString());
			}

		}

	};

	@Override
	public void onClick(View v)
	{
		Log.d(TAG, "Button clicked");
		// setChecked here does not run purchaseListener, and the text changes mark the form
		// changed through the attached watcher.
		if (v == clear)
		{
			description.setText("");
			purchase.setChecked(false);
			cost.setText("0.00");

		}
		if (v == cancel)
		{
			this.setResult(RESULT_CANCELED);
			finish();
		}
		if (v == OK)
		{
			//Don't validate if read only or complete
			if (!isComplete())
			{
				// Equipment items save as EDIT_JOB_MISC and job-level items as
				// EDIT_FURTHER_JOB_MISC; a complete screen just returns RESULT_OK without
				// validating.
				performValidationAndSave(isMiscMode() ? ActivityMode.EDIT_JOB_MISC : ActivityMode.EDIT_FURTHER_JOB_MISC);
			} else
			{
				this.setResult(RESULT_OK);
				finish();
			}
		}

	}

	/**
	 * @return Returns true if editing an equipment-specific misc item
	 */
	private boolean isMiscMode()
	{
		int mode = ((JobMiscStateData) state).mode;
		// Only ADD_MISC and EDIT_MISC are equipment items; every other mode counts as job-level.
		return ADD_MISC == mode || EDIT_MISC == mode;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return phraseBook.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Two request codes are handled: the phrasebook code ADD_FURTHER_MISC and the cost view id
		// used by the decimal picker.
		switch (requestCode)
		{
		case ADD_FURTHER_MISC:

			phraseBook.phraseBookResult(requestCode, resultCode, data, Integer.valueOf(255));
			// When the phrasebook changed the text, the description and cursor are stored in
			// state, and the intent extra is replaced so a rebuild from the intent loads the same
			// bean.
			if (phraseBook.isTextChanged())
			{
				((JobMiscStateData) state).misc.setDescription(phraseBook.getPhraseString());
				((JobMiscStateData) state).textPosition = phraseBook.getPhraseCursorPosition();
				getIntent().putExtra(EXTRA_MISC, ((JobMiscStateData) state).misc);
				this.setFormChanged(true);
			}
			break;

		case R.id.engineerCost:
			// Add which control you want to update because there might be more
			// than one control of the same type
			if (resultCode == RESULT_OK)
			{
				// Only an OK result updates the cost; a cancelled picker leaves it unchanged.
				updateControlValue(requestCode, data);
			}
			break;

		}
	}

	/**
	 * Set the misc data from a MiscTableBean or FurtherMiscTableBean.
	 *
	 * @param data State data to update
	 * @param bean Expected to be instance of MiscTableBean or FurtherMiscTableBean
	 */
	private void setBean(JobMiscStateData data, Serializable bean)
	{
		// A MiscTableBean becomes the state bean directly; a FurtherMiscTableBean is copied into
		// the state's existing MiscTableBean through its content values; any other type throws
		// IllegalArgumentException.
		if (bean instanceof MiscTableBean)
		{
			data.misc = (MiscTableBean) bean;
		} else if (bean instanceof FurtherMiscTableBean)
		{
			FurtherMiscTableBean furtherMisc = (FurtherMiscTableBean) bean;
			data.misc.setFromFurtherMisc(furtherMisc.getContentValues());
		} else
		{
			throw new IllegalArgumentException("Unexpected parameter class :" + bean.getClass());
		}
	}

	/**
	 * This method does the following:
	 * <ul>
	 * <li>Enables/disables the following controls according to the state: <code>textCost</code>, <code>cost</code></li>
	 * <li>Sets the text colour of <code>textCost</code> to indicate the enabled state</li>
	 * <li>Sets the visibility of <code>textCost</code>, <code>cost</code>
	 * <li>Resets the text of <code>cost</code> to the default value when disabling</li>
	 * <li>Sets the focus to the appropriate control</li>
	 *
	 * @param state Whether to enable the relevant components.
	 */
	private void setCostEnabledState(boolean state)
	{
		// Disabling resets cost to "0.00" and moves focus to description; both the label and the
		// field are hidden when disabled.
		textCost.setEnabled(state);
		int enabledTextColor;
		if (state)
		{
			enabledTextColor = R.color.black;
		} else
		{
			enabledTextColor = R.color.jobs_list_light_grey;
		}
		// The resource id is resolved to a colour value before it is applied.
		textCost.setTextColor(getResources().getColor(enabledTextColor));
		this.cost.setEnabled(state);

		if (!state)
		{
			this
					.cost
					.setText("0.00");
			this
					.description
					.requestFocus();
		} else
		{

			this.cost.requestFocus();
		}
		this.textCost.setVisibility(state ? View.VISIBLE : View.GONE);
		this.cost.setVisibility(state ? View.VISIBLE : View.GONE);
	}
	/**
	 * Holds parameters used to restore the activity state.
	 *
	 */
	public static class JobMiscStateData implements StateData
	{

		/**
		 * Serialized into the instance bundle under TAG, so every field must stay serializable.
		 */
		private static final long serialVersionUID = -1612340975506807455L;
		public MiscTableBean misc = new MiscTableBean();
		public int mode;
		public int jobEquipId;
		/**
		 * Cursor offset in the description, restored by resetView.
		 */
		public int textPosition = 0;
	}

	@Override
	protected StateData getCurrentFormState()
	{
		// Updates the existing state object in place and returns it. The spinner selection is cast
		// to MiscTypeTableBean, and cost is only parsed for equipment items.
		JobMiscStateData stateData = (JobMiscStateData) state;
		if (miscTypeSpinner.getSelectedItem() != null)
		{
			stateData.misc.setMiscType(((MiscTypeTableBean) miscTypeSpinner.getSelectedItem()).getId());
		}
		stateData.misc.setDescription(ObjectUtils.defaultIfNull(description.getText(), "").toString());
		stateData.misc.setEngineerPurchase(purchase.isChecked());
		if (isMiscMode())
		{
			stateData.misc.setCostAndCalculatedPrice(new BigDecimal(StringUtils.defaultIfBlank(cost.getText().toString(), "0.0")));
		}
		//Make sure not negative
		stateData.textPosition = Math.max(0, description.getSelectionStart());

		return stateData;
	}

	@Override
	protected String getInstanceIdentifier()
	{
		return TAG;
	}

	private void updateControlValue(int controlID, Intent data)
	{
		// The picker value is rounded half-up to two places, so 3.145 becomes 3.15, and the price
		// is recomputed from this rounded value.
		BigDecimal dbValue = ((BigDecimal) data.getSerializableExtra("NumberEntered")).setScale(2, BigDecimal.ROUND_HALF_UP);

		// Format the String
		NumberFormat numFormat = NumberFormat.getIntegerInstance();
		numFormat.setMinimumFractionDigits(2);
		numFormat.setMaximumFractionDigits(2);
		// The text is parsed back as a BigDecimal, so no thousands separators
		numFormat.setGroupingUsed(false);
		// Formats with the default locale, two fraction digits and no grouping, so 1234.5 becomes
		// "1234.50" rather than "1,234.50".
		String sNumber = numFormat.format(dbValue.doubleValue());

		// The request code is the id of the view that launched the picker, so the result lands in
		// that field.
		EditText etTobeUpdated = (EditText) findViewById(controlID);
		etTobeUpdated.setText(sNumber.toString());

		((JobMiscStateData) state).misc.setCostAndCalculatedPrice(dbValue);
		totalPrice.setText(((JobMiscStateData) state).misc.getPrice().setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString());

	}

}
