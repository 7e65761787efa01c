/*
 * Shows and edits one piece of equipment on a job session: further-work text, notes, retirement,
 * service type and the fault, action and cause codes. A JobEquipTableBean held in
 * EquipmentDetailStateData is the shared state; widget values are copied into it by
 * getCurrentFormState, and the form-changed flag decides whether leaving, switching tab or opening
 * a child screen must first run performValidationAndSave. Listeners are built once in onCreate,
 * attached in onResume only after the widgets have been filled, and detached in onPause, so code
 * that fills the form never counts as an edit. A change of service type away from one that already
 * has parts recorded triggers a confirmation dialog before the save or exit goes ahead.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.EquipmentAddedToJobEvent;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.activities.jobs.parts.FurtherPartsList;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.jobs.FurtherMiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.FurtherPartsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobActionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobCausesTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobFaultsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupCode;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.views.EditTextWithContextMenuInfo;
import uk.co.cytarix.android.views.JobActionSpinner;
import uk.co.cytarix.android.views.JobCauseSpinner;
import uk.co.cytarix.android.views.JobFaultSpinner;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * The Class EquipmentDetail.
 */
public class EquipmentDetail extends TabAwareSessionStateActivity {

	/** The Constant TAG. */
	private static final String TAG = EquipmentDetail.class.getSimpleName();
	/** The res. */
	private final Resources res = ApplicationContext.getContext().getResources();

	/** The further work checkbox. */
	private CheckBox furtherWork;

	/** The further work listener. */
	private OnCheckedChangeListener furtherWorkListener;

	/** The retire equip checkbox. */
	private CheckBox retireEquip;

	/** The retire equip listener. */
	private OnCheckedChangeListener retireEquipListener;

	/** The fault spinner. */
	private JobFaultSpinner faultSpinner;

	/** The fault listener. */
	private OnItemSelectedListener faultListener;

	/** The action spinner. */
	private JobActionSpinner actionSpinner;

	/** The action listener. */
	private OnItemSelectedListener actionListener;

	/** The cause spinner. */
	private JobCauseSpinner causeSpinner;

	/** The cause listener. */
	private OnItemSelectedListener causeListener;

	/** The work details edit text. */
	private EditText workDetails;

	/** The further phrase book. */
	private PhraseBookListener furtherPhraseBook;

	/** The detail watcher. */
	private TextWatcher detailWatcher;

	/** The notes edit text. */
	private EditText notes;

	/** The notes phrase book. */
	private PhraseBookListener notesPhraseBook;

	/** The not done phrase book. */
	private PhraseBookListener notDonePhraseBook;

	/** The notes watcher. */
	private TextWatcher notesWatcher;

	/** The inspections button. */
	private Button inspections;

	/** The svc spinner. */
	private Spinner svcSpinner;

	/** The svc listener. */
	private OnItemSelectedListener svcListener;

	/** The svc adapter. */
	private EquipSvcTypesArrayAdapter svcAdapter;

	/** The inspection support. */
	private InspectionSupport inspectionSupport = null;

	/** The job equip id. */
	private int jobEquipId;

	/** The readOnly. */
	private boolean readOnly = false;
	
	/** The load parameters for the Service Types. */
	final private AbstractDatabaseBean.LoadParameters<EquipSvcTypeTableBean> svcTypeParms = new AbstractDatabaseBean.LoadParameters<EquipSvcTypeTableBean>(EquipSvcTypeTableBean.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.equipmain);

		svcSpinner = (Spinner) findViewById(R.id.servicetypespinner);
		
		inspections = (Button)findViewById(R.id.showInspections);

		furtherWork = ((CheckBox) findViewById(R.id.furtherwork));
		furtherWorkListener = new OnCheckedChangeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
			 * (android.widget.CompoundButton, boolean)
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// Starts true and is set false only by the Cancel button of the clear-further-work
				// dialog, which also re-checks the box.
				final MutableBoolean doChange = new MutableBoolean(true);
				// Unchecking only asks for confirmation when there is something to lose:
				// description text, further parts or further misc rows, as reported by
				// furtherDataSet.
				if (!isChecked && furtherDataSet()) {

					Dialogs.newOkCancelDialog(EquipmentDetail.this, "", getString(R.string.areYouSureClearFurtherWork), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								furtherWork.setChecked(true);
								doChange.setValue(false);
								break;
							// Confirming clears the description and deletes every further part and
							// further misc row stored for this job, session and equipment.
							case DialogInterface.BUTTON_POSITIVE:
								workDetails.setText("");
								for (FurtherPartsTableBean bean : FurtherPartsTableBean.getFurtherParts(sessionBean.getJobID(), sessionBean.getSessionId(), jobEquipId)) {
									bean.delete();
								}
								for (FurtherMiscTableBean bean : FurtherMiscTableBean.getFurtherMisc(sessionBean.getJobID(), sessionBean.getSessionId(), jobEquipId)) {
									bean.delete();
								}
								break;
							}
							dialog.dismiss();
						}
					}).show();
				}
				if (doChange.isTrue()) {
					// The detail section follows the box, and focus moves to the description so it
					// can be typed straight away.
					findViewById(R.id.fwdetail).setVisibility(isChecked ? View.VISIBLE : View.GONE);
					workDetails.requestFocus();
				}
				setFormChanged(true);
			}
		};

		faultSpinner = ((JobFaultSpinner) findViewById(R.id.faultspinner));
		faultListener = new OnItemSelectedListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected
			 * (android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				LookupCode code = (LookupCode) parent.getItemAtPosition(pos);
				EquipmentDetailStateData data = (EquipmentDetailStateData) state;
				// A code with no id is compared as Integer.MIN_VALUE so equals can be called; only
				// a real difference updates the bean and marks the form changed, so reselecting
				// the stored code, as happens when the selection is restored, is not an edit.
				if (!ObjectUtils.defaultIfNull(code.getId(), Integer.MIN_VALUE).equals(data.bean.getJobFaultID())) {
					// Stores the code's id as it is, so picking an entry without an id writes null
					// into the bean.
					data.bean.setJobFaultID(code.getId());
					setFormChanged(true);
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
			 * (android.widget.AdapterView)
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		actionSpinner = ((JobActionSpinner) findViewById(R.id.actionspinner));
		actionListener = new OnItemSelectedListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected
			 * (android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				LookupCode code = (LookupCode) parent.getItemAtPosition(pos);
				EquipmentDetailStateData data = (EquipmentDetailStateData) state;
				// Same rule as the fault spinner: a null id compares as Integer.MIN_VALUE and only
				// a different value is written and flagged.
				if (!ObjectUtils.defaultIfNull(code.getId(), Integer.MIN_VALUE).equals(data.bean.getJobActionID())) {
					data.bean.setJobActionID(code.getId());
					setFormChanged(true);
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
			 * (android.widget.AdapterView)
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		causeSpinner = ((JobCauseSpinner) findViewById(R.id.causespinner));
		causeListener = new OnItemSelectedListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected
			 * (android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				LookupCode code = (LookupCode) parent.getItemAtPosition(pos);
				EquipmentDetailStateData data = (EquipmentDetailStateData) state;
				// Same rule as the fault spinner, applied to the cause id.
				if (!ObjectUtils.defaultIfNull(code.getId(), Integer.MIN_VALUE).equals(data.bean.getJobCauseID())) {
					data.bean.setJobCauseID(code.getId());
					setFormChanged(true);
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
			 * (android.widget.AdapterView)
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		workDetails = (EditText) findViewById(R.id.workdesc);
		workDetails.setOnTouchListener(new View.OnTouchListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.view.View.OnTouchListener#onTouch(android.view.View,
			 * android.view.MotionEvent)
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down on the multi-line description, the parent is told not to
				// intercept touches, so drags scroll the text instead of the surrounding layout;
				// ACTION_UP hands control back.
				if (v.getId() == R.id.workdesc) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				// Returning false lets the EditText handle the event itself as normal.
				return false;
			}
		});

		// Request code 2 matches the code that onActivityResult sends to handlePhraseBookResult.
		furtherPhraseBook = new PhraseBookListener(this, workDetails, 2);

		detailWatcher = new TextWatcher() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
			 * int, int, int)
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
			 * int, int, int)
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// Any typed change marks the form changed; the watcher is attached only after
				// resetView has set the text, so loading does not trigger it.
				setFormChanged(true);
			}
		};

		notes = (EditText) findViewById(R.id.notes);

		// Uses the same request code 2; handlePhraseBookResult tells the two fields apart by the
		// view id returned in the result.
		notesPhraseBook = new PhraseBookListener(this, notes, 2);

		notesWatcher = new TextWatcher() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
			 * int, int, int)
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
			 * int, int, int)
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// Marks the form changed for any edit of the notes once the watcher is attached in
				// onResume.
				setFormChanged(true);
			}
		};

		notes.setOnTouchListener(new View.OnTouchListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.view.View.OnTouchListener#onTouch(android.view.View,
			 * android.view.MotionEvent)
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same touch handling as the description: the parent may not intercept until the
				// finger is lifted.
				if (v.getId() == R.id.notes) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				return false;
			}
		});

		retireEquip = (CheckBox) findViewById(R.id.retire);
		retireEquipListener = new OnCheckedChangeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
			 * (android.widget.CompoundButton, boolean)
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final MutableBoolean doChange = new MutableBoolean(true);
				EquipmentDetailStateData data = (EquipmentDetailStateData) state;
				// Unchecking is refused while a replacement part is linked: the box is checked
				// again and a message explains why.
				if (!isChecked) {
					if (data.bean.getReplacementPartID() != null) {
						retireEquip.setChecked(true);
						Dialogs.showMessageWithOK(EquipmentDetail.this, R.string.removeReplacmentPartBeforeUnretire, R.string.replacementPartExists, false);
					} else {
						data.bean.setEquipRetired(false);
						// Un-retiring also clears the replacement equipment id, and the service
						// type spinner is enabled again only for service jobs.
						data.bean.setReplacementEquipID(null);
						svcSpinner.setEnabled(jobBean.jobInfo.getJobType().isService());
						setFormChanged(true);
					}
				} else {
					// When canBeRetired is false for this session, dialog 51 decides whether to
					// cancel, retire keeping material, or retire removing it; the bean is not
					// changed here.
					if (!data.bean.canBeRetired(sessionBean.getSessionId())) {
						showDialog(51);
					} else {
						data.bean.setEquipRetired(isChecked);
						// Retiring disables the service type spinner, so getCurrentFormState no
						// longer reads a service type from it.
						svcSpinner.setEnabled(jobBean.jobInfo.getJobType().isService() && !isChecked);
						setFormChanged(true);
					}
				}
			}
		};
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		// State is null only when no earlier state exists; in that case the bean is loaded by id
		// and its current service type becomes the baseline that later change checks compare
		// against.
		if (state == null) {
			EquipmentDetailStateData myData = new EquipmentDetailStateData();
			jobEquipId = getIntent().getIntExtra("JobEquipID", -1);
			myData.bean = JobEquipTableBean.getInstance(jobEquipId);
			myData.origSvcType = myData.bean.getServiceType();
			myData.sessionId = sessionBean.getSessionId();
			state = myData;
		}
        // Rebuilt on every start for the displayed session and job; resetView reads it for the
        // outstanding-inspection check.
        inspectionSupport = new InspectionSupport(EquipmentDetail.this, jobDisplayBean.getSessionID(), jobDisplayBean.getJobID());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		// Copies the widgets into the bean first, then makes the current service type the new
		// baseline, so a pending change is not prompted for again after resume.
		EquipmentDetailStateData myState = (EquipmentDetailStateData) getCurrentFormState();
		myState.origSvcType = myState.bean.getServiceType();
		myState.svcTypeChanged = false;
		// All listeners are removed so the programmatic setText, setChecked and setSelection calls
		// in the next onResume and resetView do not mark the form changed.
		workDetails.removeTextChangedListener(detailWatcher);
		notes.removeTextChangedListener(notesWatcher);
		furtherWork.setOnCheckedChangeListener(null);
		retireEquip.setOnCheckedChangeListener(null);
		svcSpinner.setOnItemSelectedListener(null);
		faultSpinner.setOnItemSelectedListener(null);
		actionSpinner.setOnItemSelectedListener(null);
		causeSpinner.setOnItemSelectedListener(null);
		// Balances the register call at the end of onResume.
		Garage.getBus().unregister(this);
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();

		final JobEquipTableBean bean = ((EquipmentDetailStateData) state).bean;

		// New-sale equipment has no service, fault, cause or action rows, so none of those
		// spinners are set up or loaded for it.
		if (bean.isNewSale()) {
			findViewById(R.id.svcrow).setVisibility(View.GONE);
			findViewById(R.id.faultrow).setVisibility(View.GONE);
			findViewById(R.id.causerow).setVisibility(View.GONE);
			findViewById(R.id.actionrow).setVisibility(View.GONE);
		} else {

			findViewById(R.id.svctypespinnerlabel).setEnabled(jobBean.jobInfo.getJobType().isService());
			svcSpinner.setEnabled(jobBean.jobInfo.getJobType().isService());
			// A fresh empty adapter each resume; the load task started below fills it.
			svcAdapter = new EquipSvcTypesArrayAdapter(this);
			svcSpinner.setAdapter(svcAdapter);

			svcListener = getServiceTypeListener();
			
			svcTypeParms.columns = EquipSvcTypeTableBean.COLUMNS;
			svcTypeParms.where = EquipSvcTypeTableBean.DEFAULT_WHERE;
			svcTypeParms.whereArgs = LangUtils.getAsStringArray(bean.getEquipID());
			svcTypeParms.orderBy = "SvcTypeID";
			
			faultSpinner.setup();
			causeSpinner.setup();
			actionSpinner.setup();

		}
		
		// Must run before the watchers and checkbox listeners are attached below, otherwise
		// filling the form would flag it as changed.
		resetView();
		
		if (!bean.isNewSale()) {
			if (jobBean.jobInfo.getJobType().isService()) {
				svcSpinner.setEnabled(!bean.isEquipRetired());
				// The service types load asynchronously; selection is restored and the listener
				// attached only on completion, so the restored selection is not treated as a user
				// change. getCurrent returns -1 when the stored type is not in the list.
				getServiceTypesTask(new TaskCompleteListener() {

					@Override
					public void onTaskComplete() {
						svcSpinner.setSelection(svcAdapter.getCurrent(bean.serviceType));
						svcSpinner.setOnItemSelectedListener(svcListener);
					}
				}).execute(svcTypeParms);
			} else {
				svcSpinner.setEnabled(false);
			}
		}
		
		workDetails.addTextChangedListener(detailWatcher);
		notes.addTextChangedListener(notesWatcher);
		furtherWork.setOnCheckedChangeListener(furtherWorkListener);
		retireEquip.setOnCheckedChangeListener(retireEquipListener);

		if (!bean.isNewSale()) {
			faultSpinner.refreshContent(new TaskCompleteListener() {

				@Override
				public void onTaskComplete() {
					// A blank entry is appended after each load, and a null stored id is looked up
					// as 0 before being passed to setSelection.
					faultSpinner.add(new JobFaultsTableBean());
					faultSpinner.setSelection(faultSpinner.getCurrent(ObjectUtils.defaultIfNull(bean.getJobFaultID(), 0)));
					faultSpinner.setOnItemSelectedListener(faultListener);
				}
			});

			actionSpinner.refreshContent(new TaskCompleteListener() {

				@Override
				public void onTaskComplete() {
					actionSpinner.add(new JobActionsTableBean());
					actionSpinner.setSelection(actionSpinner.getCurrent(ObjectUtils.defaultIfNull(bean.getJobActionID(), 0)));
					actionSpinner.setOnItemSelectedListener(actionListener);
				}
			});

			causeSpinner.refreshContent(new TaskCompleteListener() {

				@Override
				public void onTaskComplete() {
					causeSpinner.add(new JobCausesTableBean());
					causeSpinner.setSelection(causeSpinner.getCurrent(ObjectUtils.defaultIfNull(bean.getJobCauseID(), 0)));
					causeSpinner.setOnItemSelectedListener(causeListener);
				}
			});

		}

		// Runs after resetView so the lock uses the readOnly value just computed; any control it
		// disables stays disabled even if enabled earlier in this method.
		initSpinners();

		Garage.getBus().register(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped before dispatch, so handlePhraseBookResult only sees
		// completed selections.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 2:
			handlePhraseBookResult(requestCode, resultCode, data);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info is always cast to the custom EditText type, so this handler expects menus
		// opened from those fields.
		EditTextWithContextMenuInfo.EditTextContextMenuInfo menuInfo = (EditTextWithContextMenuInfo.EditTextContextMenuInfo) item.getMenuInfo();
		EditTextWithContextMenuInfo view = (EditTextWithContextMenuInfo) menuInfo.targetView;
		if (view.equals(workDetails)) {
			return furtherPhraseBook.onContextItemSelected(item);
		} else if (view.equals(notes)) {
			return notesPhraseBook.onContextItemSelected(item);
		} else {
			return notDonePhraseBook.onContextItemSelected(item);
		}

	}

	
	/**
	 * Handle phrase book result.
	 *
	 * @param requestCode the request code
	 * @param resultCode the result code
	 * @param data the data
	 */
	private void handlePhraseBookResult(final int requestCode, final int resultCode, final Intent data) {
		// The returned "phrasebookView" id picks the book and the target field; an id matching
		// neither field falls to the not-done book.
		boolean isFurtherWork = false;
		boolean isNotes = false;
		PhraseBookListener book;
		int viewId = data.getIntExtra("phrasebookView", -1);
		if (viewId == workDetails.getId()) {
			book = furtherPhraseBook;
			isFurtherWork = true;
		} else if (viewId == notes.getId()) {
			book = notesPhraseBook;
			isNotes = true;
		} else {
			book = notDonePhraseBook;
		}
		if (book != null) {
			int maxLength;
			// Further work and notes take any length, while the remaining text is limited to 255
			// characters.
			if (isFurtherWork || isNotes) {
				maxLength = Integer.MAX_VALUE;
			} else {
				maxLength = 255;
			}
			book.phraseBookResult(requestCode, resultCode, data, maxLength);
			
			final EquipmentDetailStateData state = (EquipmentDetailStateData) this.state;
			// The bean is updated only when the phrase book reports a text change; for further
			// work the cursor position is kept too, so resetView can put the caret back after the
			// inserted phrase.
			if (book.isTextChanged()) {
				String text = book.getPhraseString();
				if (isFurtherWork) {
					state.bean.setFurtherWorkDescription(text);
					state.textPosition = book.getPhraseCursorPosition();
				} else if (isNotes) {
					state.bean.setNotes(text);
				} else {
					state.bean.setReasonNotDone(text);
				}
				setFormChanged(true);
			}
		}
	}

	/**
	 * Creates the listener for the service type spinner.
	 *
	 * @return the listener
	 */
	private OnItemSelectedListener getServiceTypeListener() {
		OnItemSelectedListener listener = new OnItemSelectedListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected
			 * (android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				final SvcTypeTableBean svcType = ((EquipSvcTypeTableBean) parent.getItemAtPosition(pos)).getServiceType();
				final EquipmentDetailStateData myData = (EquipmentDetailStateData) state;
				// Nothing happens when the chosen type equals the bean's current type, which is
				// what the restored selection after loading produces.
				if (!svcType.equals(myData.bean.getServiceType())) {
					myData.bean.setSvcTypeID(svcType.getId());
					myData.bean.serviceType = svcType;
					myData.svcTypeChanged = true;
					setFormChanged(true);
					// For non-replacement equipment whose baseline service type already has parts
					// recorded, the save waits for dialog 49; with zero such parts the save runs
					// at once. Example: baseline type with 2 parts leads to the dialog, one with 0
					// parts saves directly.
					if (!myData.bean.isReplacement()) {
						if (myData.origSvcType != null) {
							if (JobEquipPartTableBean.getEquipmentPartsForSvcType(myData.bean.getJobEquipID(), myData.origSvcType.getId()).size() > 0) {
								final Bundle args = new Bundle();
								showDialog(49, args);
								return;
							}
						}
					}
					// After a good save the flag is cleared and the new type becomes the baseline,
					// so tab and back checks no longer see a pending change.
					performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {

						@Override
						public void saveOk(Intent i) {
							EquipmentDetailStateData myData = (EquipmentDetailStateData) state;
							myData.svcTypeChanged = false;
							myData.origSvcType = myData.bean.serviceType;
						}
					});
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
			 * (android.widget.AdapterView)
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		return listener;
	}

	/**
	 * Creates the task that loads the service types into the adapter.
	 *
	 * @param listener the listener called on completion
	 * @return the task
	 */
	private AbstractDatabaseBean.LoadDatabaseBeans<EquipSvcTypeTableBean> getServiceTypesTask(TaskCompleteListener listener) {
		// Loads EquipSvcTypeTableBean rows into svcAdapter and calls the listener when done; the
		// caller runs it with svcTypeParms.
		return new AbstractDatabaseBean.LoadDatabaseBeans<EquipSvcTypeTableBean>(this, EquipSvcTypeTableBean.class, svcAdapter, listener);
	}

	/**
	 * Reset view.
	 */
	private void resetView() {
		// Copies the state bean into the widgets. Callers must detach or not yet attach the
		// listeners, or these setters will mark the form changed.
		final EquipmentDetailStateData state = ((EquipmentDetailStateData) this.state);
		final
		boolean isChecked = state.bean.isFurtherWorkRequired();

		readOnly = getIntent().getBooleanExtra("readOnly", false) || isComplete();

		furtherWork.setChecked(isChecked);
		// The retire box only shows when the setting allows retiring and the item is not a new
		// sale.
		retireEquip.setVisibility((SettingsTableManager.canRetireEquip() && !state.bean.isNewSale()) ? View.VISIBLE : View.GONE);
		retireEquip.setChecked(state.bean.isEquipRetired());
		svcSpinner.setEnabled(jobBean.jobInfo.getJobType().isService() && !state.bean.isEquipRetired());

		notes.setText(state.bean.getNotes());

		workDetails.setText(state.bean.getFurtherWorkDescription());
		// textPosition is at least 0 thanks to the clamp in getCurrentFormState and comes from
		// this same text, so it falls inside the restored text.
		workDetails.setSelection(state.textPosition);

		findViewById(R.id.fwdetail).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		
		// The inspection check is skipped for completed sessions, leaving the button label and
		// colour as they are.
		if (!isComplete()) {
			boolean osinspect = inspectionSupport.outstandingEquipmentInspections(jobEquipId);
			inspections.setText(getString(osinspect ? R.string.inspectionsOS : R.string.inspections));
			inspections.setTextColor(osinspect ? res.getColor(R.color.red) : res.getColor(R.color.black));
		}

	}

	/**
	 * Inits the spinners.
	 */
	private void initSpinners() {

		final EquipmentDetailStateData myData = (EquipmentDetailStateData) state;
		final JobEquipTableBean.JobEquipEditability editability = myData.bean.getEditStatus(sessionBean.getSessionId());
		// Anything short of full editability, or read-only mode, disables every control; it never
		// re-enables them, so a later call cannot undo an earlier lock.
		if (readOnly || editability != JobEquipTableBean.JobEquipEditability.EVERYTHING) {
			furtherWork.setEnabled(false);
			retireEquip.setEnabled(false);
			svcSpinner.setEnabled(false);
			faultSpinner.setEnabled(false);
			actionSpinner.setEnabled(false);
			causeSpinner.setEnabled(false);
			// Removing the key listener stops typing while the text stays visible and scrollable.
			workDetails.setKeyListener(null);
			notes.setKeyListener(null);
		}
	}

	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("synthetic-access")
	protected Dialog onCreateDialog(int id, final Bundle args) {
		switch (id) {
		// Asked when a service type with parts is being changed. No keeps the new type in the bean
		// but clears the changed flag so later checks do not ask again; OK saves and makes the new
		// type the baseline.
		case 49:
			return MiderelAlertDialogBuilder.getBuilder(this).setCancelable(false).setMessage(R.string.replaceParts)
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							final EquipmentDetailStateData myState = (EquipmentDetailStateData) state;
							myState.svcTypeChanged = false;
						}
					}).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {

								@Override
								public void saveOk(Intent i) {
									EquipmentDetailStateData myData = (EquipmentDetailStateData) state;
									myData.svcTypeChanged = false;
									myData.origSvcType = myData.bean.serviceType;
								}
							});
						}
					}).create();
		// Shown from onBackPressed. Both buttons end in backPressed, which saves and leaves; No
		// first clears the changed flag.
		case 50:
			return MiderelAlertDialogBuilder.getBuilder(this).setCancelable(false).setMessage(R.string.replaceParts)
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							final EquipmentDetailStateData myState = (EquipmentDetailStateData) state;
							myState.svcTypeChanged = false;
							backPressed();
						}
					}).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							backPressed();
						}
					}).create();
		// Shown when the equipment cannot simply be retired. Cancel unchecks the box, which runs
		// retireEquipListener's unchecked path while it is attached; No retires keeping material;
		// OK retires with removeMaterial set for the save and cleared afterwards.
		case 51:
			return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.partsOrMiscExist).setCancelable(false)
					.setMessage(R.string.automaticallyRemoveBeforeRetiring).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							retireEquip.setChecked(false);
							dialog.cancel();
						}
					}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							final EquipmentDetailStateData myData = ((EquipmentDetailStateData) state);
							// Both retire choices save at once and refresh the view from the saved
							// bean once the save succeeds.
							myData.bean.setEquipRetired(true);
							myData.removeMaterial = false;
							svcSpinner.setEnabled(false);
							setFormChanged(true);
							performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {

								@Override
								public void saveOk(Intent i) {
									resetView();
								}
							});
							dialog.cancel();
						}
					}).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							final EquipmentDetailStateData myData = ((EquipmentDetailStateData) state);
							myData.bean.setEquipRetired(true);
							myData.removeMaterial = true;
							svcSpinner.setEnabled(false);
							setFormChanged(true);
							performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {

								@Override
								public void saveOk(Intent i) {
									final EquipmentDetailStateData myData = ((EquipmentDetailStateData) state);
									myData.removeMaterial = false;

									resetView();
								}
							});
							dialog.cancel();
						}
					}).create();
		default:
			return super.onCreateDialog(id, args);
		}

	}

	/** {@inheritDoc} */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		// Id 96 is left as it was created, without the inherited preparation.
		case 96:
			break;
		default:
			super.onPrepareDialog(id, dialog, args);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void beforeChangeTab(int index) {
		// With no unsaved changes the tab switch goes straight to the inherited handling.
		if (!isFormChanged()) {
			superChangeTab(index);
		} else {
			final EquipmentDetailStateData myState = (EquipmentDetailStateData) state;
			// Only an unsaved service type change away from a baseline that has parts stops the
			// switch; the target index goes into the dialog arguments under "next".
			if (myState.svcTypeChanged) {
				if (myState.origSvcType != null) {
					if (!ObjectUtils.equals(myState.bean.getServiceType(), myState.origSvcType)) {
						if (JobEquipPartTableBean.getEquipmentPartsForSvcType(myState.bean.getJobEquipID(), myState.origSvcType.getId()).size() > 0) {
							Bundle bundle = new Bundle();
							bundle.putInt("next", index);
							showDialog(49, bundle);
							return;
						}
					}
				}
			}
			superChangeTab(index);
		}
	}

	/**
	 * Super change tab.
	 *
	 * @param index the index
	 */
	private void superChangeTab(final int index) {
		// Reaches the inherited beforeChangeTab, bypassing this class's override.
		super.beforeChangeTab(index);
	}

	/** {@inheritDoc} */
	@Override
	public void onTabChanged() {
		final EquipmentDetailStateData myState = (EquipmentDetailStateData) state;
		// Reloads the bean from storage by id, so edits held only in memory are replaced, and the
		// baseline is reset to the reloaded service type.
		myState.bean = JobEquipTableBean.getInstance(jobEquipId);
		myState.origSvcType = myState.bean.getServiceType();
		myState.svcTypeChanged = false;
		resetView();
		initSpinners();

	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Without changes the default back handling runs and nothing is saved.
		if (!isFormChanged()) {
			super.onBackPressed();
			return;
		}
		final EquipmentDetailStateData myState = (EquipmentDetailStateData) state;
		// Same parts check as beforeChangeTab; if it applies, dialog 50 makes the choice and calls
		// backPressed itself.
		if (myState.svcTypeChanged) {
			if (myState.origSvcType != null) {
				if (!ObjectUtils.equals(myState.bean.getServiceType(), myState.origSvcType)) {
					if (JobEquipPartTableBean.getEquipmentPartsForSvcType(myState.bean.getJobEquipID(), myState.origSvcType.getId()).size() > 0) {
						showDialog(50);
						return;
					}
				}
			}
		}
		backPressed();
	}

	/** {@inheritDoc} */
	@Override
	protected Class<? extends Activity> getEffectiveActivity() {
		return JobEquipment.class;
	}

	/**
	 * Back pressed.
	 */
	private void backPressed() {
		// Saves first; only after a good save are the session and equipment reloaded, so isOS is
		// judged on stored data.
		performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {

			@Override
			public void saveOk(Intent i) {
				sessionBean = SessionsTableBean.getInstance(sessionBean.getJobID(), sessionBean.getSessionId());
				JobEquipTableBean jobEquipBean = JobEquipTableBean.getInstance(jobEquipId);
				((EquipmentDetailStateData) state).bean = jobEquipBean;
				// Outstanding equipment in an open session asks the parent activity to show dialog
				// 96 with "backRequested" set instead of finishing.
				if (!isComplete() && jobEquipBean.isOS()) {
					Bundle b = new Bundle();
					b.putBoolean("backRequested", true);
					getParent().showDialog(96, b);
				} else {
					finish();
				}
			}
		});
	}


	/**
	 * Show inspections.
	 *
	 * @param view the view
	 */
	public void showInspections(View view) {
		// Saves pending edits before opening inspections so that screen sees stored values;
		// without edits it opens at once.
		if (isFormChanged()) {
			performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {

				@Override
				public void saveOk(Intent i) {
					inspectionSupport.handleInspections(jobEquipId, readOnly, sessionBean.getSessionId());
				}
			});
		} else {
			inspectionSupport.handleInspections(jobEquipId, readOnly, sessionBean.getSessionId());
		}
	}

	/**
	 * Show parts.
	 *
	 * @param view the view
	 */
	public void showParts(View view) {
		final Intent intent = new Intent(this, FurtherPartsList.class);
		// The child screen gets this activity's own extras, including the JobEquipID, so it works
		// on the same job and equipment.
		intent.putExtras(getIntent().getExtras());
		if (isFormChanged()) {
			performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {

				@Override
				public void saveOk(Intent i) {
					startActivity(intent);
				}
			});
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Show misc.
	 *
	 * @param view the view
	 */
	public void showMisc(View view) {
		final Intent intent = new Intent(this, FurtherMiscList.class);
		// Same save-then-open order as showParts, for the further misc list.
		intent.putExtras(getIntent().getExtras());
		if (isFormChanged()) {
			performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {

				@Override
				public void saveOk(Intent i) {
					startActivity(intent);
				}
			});
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Further data set.
	 *
	 * @return true, if successful
	 */
	private boolean furtherDataSet() {
		final int jobId = sessionBean.getJobID();
		final int sessionId = sessionBean.getSessionId();
		// True when any one of the three holds; all three are worked out, so both tables are
		// queried every time.
		return BooleanUtils.or(new Boolean[] { StringUtils.isNotBlank(workDetails.getText()), FurtherMiscTableBean.getFurtherMisc(jobId, sessionId, jobEquipId).size() > 0,
				FurtherPartsTableBean.getFurtherParts(jobId, sessionId, jobEquipId).size() > 0 });
	}

	/** {@inheritDoc} */
	@Override
	protected SessionStateActivity.StateData getCurrentFormState() {
		final EquipmentDetailStateData myState = (EquipmentDetailStateData) state;
		myState.bean.setFurtherWorkRequired(furtherWork.isChecked());
		myState.bean.setFurtherWorkDescription(workDetails.getText().toString());
		myState.bean.setNotes(notes.getText().toString());
		myState.bean.setEquipRetired(retireEquip.isChecked());
		// The service type is read only from an enabled spinner with a selection, so retired
		// equipment or a non-service job keeps its stored type.
		if (svcSpinner.isEnabled() && svcSpinner.getSelectedItem() != null) {
			myState.bean.setSvcTypeID(((EquipSvcTypeTableBean) svcSpinner.getSelectedItem()).getServiceType().getId());
		}
		// Each lookup spinner overwrites its id only when it has a selected item.
		if (faultSpinner.getSelectedItem() != null) {
			myState.bean.setJobFaultID(((JobFaultsTableBean) faultSpinner.getSelectedItem()).getId());
		}
		if (causeSpinner.getSelectedItem() != null) {
			myState.bean.setJobCauseID(((JobCausesTableBean) causeSpinner.getSelectedItem()).getId());
		}
		if (actionSpinner.getSelectedItem() != null) {
			myState.bean.setJobActionID(((JobActionsTableBean) actionSpinner.getSelectedItem()).getId());
		}
		// getSelectionStart returns -1 when there is no selection; the clamp keeps the stored
		// position valid for setSelection.
		myState.textPosition = Math.max(0, workDetails.getSelectionStart());
		return myState;
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.activities.jobs.SessionStateActivity#getInstanceIdentifier()
	 */
	/** {@inheritDoc} */
	@Override
	protected String getInstanceIdentifier() {
		return TAG;
	}

	/** {@inheritDoc} */
	@Override
	public ActivityMode getActivityMode() {
		return ActivityMode.EQUIPMENT_DETAIL;
	}

	/**
	 * Receives the equipment-added event from the bus and logs when it
	 * concerns the equipment item shown by this activity.
	 *
	 * @param evt the evt
	 */
	@Subscribe
    public void equipAdded(EquipmentAddedToJobEvent evt) {
		Integer jobId = evt.getJobId();
		Integer oldEquipItemId = evt.getOldId();
		EquipmentDetailStateData myState = (EquipmentDetailStateData) state;
		// Acts only when the event's job id and old item id match the displayed bean, and then
		// only logs the new id; the state bean is not changed.
		if (myState.bean.getJobID().equals(jobId) && myState.bean.getJobEquipID().equals(oldEquipItemId)) {
			Log.v(TAG, "Equipment Updated! Changing ID from " + oldEquipItemId + " to " +evt.getNewId());
		}
     }
	
	
	/**
	 * The Class EquipSvcTypesArrayAdapter.
	 */
	public static class EquipSvcTypesArrayAdapter extends ArrayAdapter<EquipSvcTypeTableBean> {

		/** The items. */
		private List<EquipSvcTypeTableBean> items;

		/**
		 * Instantiates a new equip svc types array adapter.
		 *
		 * @param context the context
		 * @param resource the resource
		 * @param objects the objects
		 */
		@SuppressWarnings("synthetic-access")
		public EquipSvcTypesArrayAdapter(Context context, int resource, List<EquipSvcTypeTableBean> objects) {
			// The list goes to ArrayAdapter as its backing list and is also held as items, so
			// sorting items reorders what the spinner shows.
			super(context, resource, objects);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Automatic refresh on each add is off; notifyDataSetChanged below does one sort and
			// one refresh after loading.
			setNotifyOnChange(false);
			items = objects;
		}

		/**
		 * Instantiates a new equip svc types array adapter.
		 *
		 * @param context the context
		 * @param beans the beans
		 */
		public EquipSvcTypesArrayAdapter(Context context, List<EquipSvcTypeTableBean> beans) {
			this(context, android.R.layout.simple_spinner_item, beans);
		}

		/**
		 * Instantiates a new equip svc types array adapter.
		 *
		 * @param context the context
		 */
		public EquipSvcTypesArrayAdapter(Context context) {
			this(context, android.R.layout.simple_spinner_item, new ArrayList<EquipSvcTypeTableBean>());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#notifyDataSetChanged()
		 */
		/** {@inheritDoc} */
		@SuppressWarnings("synthetic-access")
		@Override
		public void notifyDataSetChanged() {
			// Sorts by the beans' natural order before refreshing, then turns auto-notify off
			// again because the inherited call switches it back on.
			Collections.sort(items);
			super.notifyDataSetChanged();
			this.setNotifyOnChange(false);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#clear()
		 */
		/** {@inheritDoc} */
		@SuppressWarnings("synthetic-access")
		@Override
		public void clear() {
			super.clear();
			items.clear();
			// Invalidates instead of just notifying, so the spinner drops views built for the old
			// rows.
			notifyDataSetInvalidated();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		/** {@inheritDoc} */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both closed and drop-down views use the same fillView, differing only in the layout
			// they inflate.
			return fillView(position, convertView, android.R.layout.simple_spinner_item, parent);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		/** {@inheritDoc} */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return fillView(position, convertView, android.R.layout.simple_spinner_dropdown_item, parent);
		}

		/**
		 * Fill view.
		 *
		 * @param position the position
		 * @param convertView the convert view
		 * @param layoutId the layout id
		 * @param parent the parent
		 * @return the view
		 */
		private View fillView(int position, View convertView, int layoutId, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Inflates only when there is no view to reuse; the inflated layout's root is
				// expected to be a TextView.
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutId, parent, false);
			}
			EquipSvcTypeTableBean bean = getItem(position);
			TextView textView = (TextView) v;
			// A null item shows as empty text instead of failing.
			textView.setText((bean == null) ? "" : bean.getServiceType().getName());
			return v;
		}

		/**
		 * Gets the current.
		 *
		 * @param svcType the svc type
		 * @return the current
		 */
		public int getCurrent(SvcTypeTableBean svcType) {
			// Linear search for the position of the given service type. A missing type on an item
			// is compared as "", which matches no service type; with no match the result is -1.
			for (int i = 0; i < getCount(); i++) {
				Serializable item = ObjectUtils.defaultIfNull((Serializable) getItem(i).getServiceType(), "");
				if (item.equals(svcType)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Gets the default selection.
		 *
		 * @return the default selection
		 */
		public int getDefaultSelection() {
			// always choose whatever is type 1
			for (int i = 0; i < getCount(); i++) {
				// Picks the first item whose service type id is 1; with no such item, or an empty
				// adapter, it returns 0.
				if (getItem(i).getServiceType().getId() == 1) {
					return i;
				}
			}
			return 0;
		}
	}

	/**
	 * The Class EquipmentDetailStateData.
	 */
	public static class EquipmentDetailStateData implements SessionStateActivity.StateData {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		/** The bean. */
		public JobEquipTableBean bean = null;

		/** The text position. */
		public int textPosition = 0;

		/** The svc type changed. */
		public boolean svcTypeChanged = false;

		/** The orig svc type. */
		public SvcTypeTableBean origSvcType = null;
		
		/** The remove material. */
		public boolean removeMaterial = false;
		
		/** The session id for the Session. */
		public Integer sessionId = null;
	}

}
