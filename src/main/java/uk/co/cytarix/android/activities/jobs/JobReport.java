/*
 * Shows and edits one session's work report, follow-up flag and further-work flag and description,
 * and opens the inspection, site-note, attachment, further-parts and further-misc screens.
 * onCreate finds the views and builds the listeners. onStart reloads the job and copies any
 * unsaved job-info edits onto it. onResume creates the state if absent, builds the spinner and
 * inspection helpers, fills the views through resetView and then attaches listeners. onPause
 * copies the views back into state and detaches listeners. The JobReportStateData held in the
 * inherited state field carries session info, job info and cursor positions across these steps,
 * and any user edit calls setFormChanged.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.attachments.SessionAttachments;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.parts.FurtherPartsList;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.tablebeans.jobs.FurtherMiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.FurtherPartsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.views.EditTextWithContextMenuInfo;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.TextCapture;

public class JobReport extends TabAwareSessionStateActivity {
	private static final String TAG = JobReport.class.getSimpleName();
	/**
	 * Request code for the site-notes capture screen; onActivityResult tells it apart from the
	 * phrase book's request code 2.
	 */
	private static final int EDIT_SITE_NOTES = 37;
	/**
	 * Rebuilt on every onResume, because its onPause closes the job-type cursor it was built with.
	 */
	private JobReportSupport reportSupport;

	private EditText report, workDetails;
	private CheckBox followUp, furtherWork;
    /**
     * One watcher is shared by both text areas, so an edit in either marks the form changed.
     */
    private TextWatcher detailWatcher;
    private PhraseBookListener phraseBook, furtherPhraseBook;
    
     /**
      * Kept in a field so onPause can detach it and onResume can reattach it after resetView;
      * otherwise resetView's setChecked call would run the clear-data dialog.
      */
     private CompoundButton.OnCheckedChangeListener furtherWorkListener;
	
	private Button siteNoteButton;
	private TextView headerTitle;
	private Button inspectionButton;
	private InspectionSupport inspectionSupport; 
	
	private Toolbar toolbar;
	
	/**
	 * Serializable state for this screen. Both cursor positions start at 0 and are applied with
	 * setSelection in resetView.
	 */
	public static class JobReportStateData implements SessionStateActivity.StateData {
		private static final long serialVersionUID = 1L;
		public  int reportTextPosition = 0, furtherTextPosition = 0;
		public JobInfoTableBean jobInfo;
		public SessionInfoTableBean sessionInfo;
		

	}
		
    /** Called when the activity is first created. 
     * @param savedInstanceState 
     * @see android.app.Activity#onCreate(android.os.Bundle) */ 
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.jobreport);
        report = (EditText)findViewById(R.id.jobreport);
        headerTitle = (TextView)findViewById(R.id.screentitle);
    
        toolbar = (Toolbar)findViewById(R.id.titletoolbar);
        delegate.setSupportActionBar(toolbar);

        //hand the scroll view the touch events to enable it
        
        report.setOnTouchListener(new View.OnTouchListener() {
            // While a finger is down the parent may not intercept, so the report area scrolls its
            // own text; ACTION_UP returns interception to the parent. Returning false leaves
            // normal EditText handling in place.
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.jobreport) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer-index bits, so ACTION_UP matches whichever
                    // pointer raised it.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        }); 

       detailWatcher = new TextWatcher()
        {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setFormChanged(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
        };
        // The 2 passed here is the same value that onActivityResult routes to the phrase-book
        // handler.
        phraseBook = new PhraseBookListener(this, report, 2);
        
        followUp = (CheckBox)findViewById(R.id.followup);
        // The follow-up checkbox is hidden entirely unless settings allow follow-up visits.
        followUp.setVisibility(SettingsTableManager.canCreateFollowUpVisit() ? View.VISIBLE : View.GONE);
        
        inspectionButton = (Button)findViewById(R.id.inspection);
        
        siteNoteButton = (Button)findViewById(R.id.siteNote);
       
        furtherWork = (CheckBox)findViewById(R.id.furtherwork);
        furtherWorkListener = new CompoundButton.OnCheckedChangeListener() {
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	 
           	 	// The flag lives in a MutableBoolean because a local used inside the anonymous
           	 	// dialog listener must be final, yet the listener must be able to set it.
           	 	final MutableBoolean doChange = new MutableBoolean(true);
                
            	// if turned off and some data exists requests permission to clear....
            	if (!isChecked && furtherDataSet()) {
            		Dialogs.newOkCancelDialog(JobReport.this, "", getString(R.string.areYouSureClearFurtherWork), new DialogInterface.OnClickListener(){
	 					public void onClick(DialogInterface dialog, int which) {
	 						switch (which){
		 						case DialogInterface.BUTTON_NEGATIVE:
	 								// Re-checking the box fires this listener again with isChecked
	 								// true, which shows the detail area again.
	 								furtherWork.setChecked(true);
		 							doChange.setValue(false);
		 							
		 							break;
		 						case DialogInterface.BUTTON_POSITIVE:
		 							// blank description and delete related parts/misc
		 							 
		 							workDetails.setText("");
									for (FurtherPartsTableBean part : FurtherPartsTableBean.getFurtherParts(sessionBean.getJobID(), sessionBean.getSessionId(), -1)){
										part.delete();
									}
									for (FurtherMiscTableBean misc : FurtherMiscTableBean.getFurtherMisc(sessionBean.getJobID(), sessionBean.getSessionId(), -1)){
										misc.delete();
									}
									
							     	break;
	 					
	 					}
	 						dialog.dismiss();
		 			}}).show();
            	}

            	if (doChange.isTrue()){
            		final int furtherTextVis = isChecked ? View.VISIBLE : View.GONE; 
            		JobReport.this.findViewById(R.id.fwdetail).setVisibility(furtherTextVis);
            		workDetails.requestFocus();
            	}
            	
             	// The form is marked changed whichever way the box moved.
             	setFormChanged(true);
            } 
        };
       	
    	// furtherWorkListener above reads this field only when it fires, so assigning it after the
    	// listener is built is enough.
    	workDetails = (EditText)findViewById(R.id.workdesc);
        //hand the scroll view the touch events to enable it
        workDetails.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.workdesc) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        }); 
 
       	furtherPhraseBook = new PhraseBookListener(this, workDetails, 2);
         
        Log.d(TAG, "onCreate");
        // restore state
        if (savedInstanceState != null ){
        	Log.d(TAG, "restoring state...");
        	// State restored under the TAG key means onResume will not build a fresh
        	// JobReportStateData.
        	state = (JobReportStateData)savedInstanceState.getSerializable(TAG);
        }
       
    } 
    
    @Override
    protected void onStart(){
    	super.onStart();
    	Log.d(TAG, "onStart");
    	
    	// reload the job and copy the saved job info onto it
    	JobInfoTableBean temp = null;
    	if (state != null)
    		temp = ((JobReportStateData)state).jobInfo;
    	
    	jobBean = JobTableBean.getInstance(jobBean.getJobID());
    	
    	if (temp != null){
	       	jobBean.jobInfo.setJobType(temp.getJobType());
			jobBean.jobInfo.setJobFaultID(temp.getJobFaultID());
			jobBean.jobInfo.setJobCauseID(temp.getJobCauseID());
			jobBean.jobInfo.setJobActionID(temp.getJobActionID());
			jobBean.jobInfo.setSiteNotes(temp.getSiteNotes());
			((JobReportStateData)state).jobInfo = jobBean.jobInfo;
    	}
    	
     }
     
    /** This event occurs when the user moves away from this activity.
     * Captures the current form state and removes the listeners.
     */
    @Override
 	protected void onPause(){
		// The form is captured before the listeners are removed, while the views still hold the
		// user's input.
		if (state != null)
			state = getCurrentFormState();
		
    	// Listeners are removed here because onResume and resetView add them again; without this,
    	// each pause and resume cycle would stack duplicate watchers.
    	report.removeTextChangedListener(detailWatcher);
    	workDetails.removeTextChangedListener(detailWatcher);
    	// Closes the job-type cursor and disables the spinners.
    	reportSupport.onPause();
    	followUp.setOnCheckedChangeListener(null);

    	furtherWork.setOnCheckedChangeListener(null);
    	
    	super.onPause();
 	}    
     
    /** This event occurs when returning to this activity.
     * Creates the state if needed and refreshes the view.
     */
    @Override 
 	protected void onResume(){
 		super.onResume();
 		Log.d(TAG, "onResume"); 
 		JobReportStateData myState = (JobReportStateData)state;
 		// On the first resume with no restored state, the state is seeded from the current session
 		// and job beans.
 		if (state == null){
 			state = ((JobReportStateData)(myState = new JobReportStateData()));
 			myState.sessionInfo = sessionBean.getSessionInfo();
 			myState.jobInfo = jobBean.jobInfo;
 		}
		headerTitle.setText(getString(R.string.jobWorkReport, jobBean.getJobID()));
		
		// getSupport returns the multiple- or single-equipment variant according to
		// jobInfo.isMultiEquip(); the new instance opens its own job-type cursor.
		reportSupport = JobReportSupport.getSupport(this, myState.sessionInfo, myState.jobInfo);
		reportSupport.onResume();
		
		inspectionSupport = new InspectionSupport(this, sessionBean.getSessionId(), sessionBean.getJobID());
					
		// Order matters: resetView sets the checkboxes and text before the listeners below are
		// attached, so filling the views neither marks the form changed nor opens the clear-data
		// dialog.
		resetView();
    	// Selects the saved job type in the spinner and only then sets its item listener.
    	reportSupport.refreshSpinnerContent();
    	
    	furtherWork.setOnCheckedChangeListener(furtherWorkListener);
    	workDetails.addTextChangedListener(detailWatcher);
    }
 	
    @Override
    protected Class<? extends Activity> getEffectiveActivity() {
    	return JobCompleteScreen.class;
    }

   	/**
   	 * Fills the views from state. A complete session is made read-only; otherwise the inspection
   	 * and site-note buttons are coloured by whether work is outstanding.
   	 */
   	private void resetView() {
			JobReportStateData myData = (JobReportStateData)state;

			// A null or empty report is shown as an empty field.
			report.setText(StringUtils.isEmpty(myData.sessionInfo.getWorkReport()) ? "" : myData.sessionInfo.getWorkReport());
			// The saved position must not exceed the text length, or setSelection throws.
			report.setSelection(myData.reportTextPosition);
	  
			followUp.setChecked(myData.sessionInfo.getFollowUpVisit());
		
			final boolean isChecked = myData.sessionInfo.getFurtherWorkRequired();
			furtherWork.setChecked(isChecked);
			workDetails.setText(myData.sessionInfo.getFurtherWorkDescription());
			workDetails.setSelection(myData.furtherTextPosition);
			
			final int furtherTextVis = isChecked ? View.VISIBLE : View.GONE; 
			this.findViewById(R.id.fwdetail).setVisibility(furtherTextVis);
		
	
			// For a complete session, removing the key listeners stops typing in both areas; the
			// attachments view shows only while the session info is not up to date.
			if (isComplete()) {
				reportSupport.disableSpinners();
				report.setKeyListener(null);
				followUp.setEnabled(false);
				setStateInspectionButton();
				furtherWork.setEnabled(false);
				workDetails.setKeyListener(null);
				
				findViewById(R.id.attachments).setVisibility(!myData.sessionInfo.isUpToDate() ? View.VISIBLE : View.GONE);
			} else {
				// In this branch the watcher is attached after report.setText above, so loading
				// the text does not count as an edit; workDetails gets the watcher in onResume
				// instead.
				report.addTextChangedListener(detailWatcher);
				
				boolean unchanged = false;
				
				// Inspections with missing information take priority: the button turns red and a
				// dialog appears. Otherwise it turns red only if in-visit inspections are still
				// outstanding.
				if (inspectionSupport.inspectionsWithMissingInformation()){
					inspectionButton.setText(getString(R.string.inspectionsOS));
					inspectionButton.setTextColor(getResources().getColor(R.color.red));
					InspectionSupport.showInspectionMissingInformationDialog(this);
				
				} else {
					unchanged = inspectionSupport.outstandingInspections(InspectTemplateTableBean.InspectTemplateType.IN_VISIT);
					
					inspectionButton.setText(getString(unchanged ? R.string.inspectionsOS : R.string.inspections));
					inspectionButton.setTextColor(unchanged ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
				}
				
				// The variable is reused for site notes. The button turns red when settings allow
				// editing and warnings, and the notes still equal the job directions;
				// ObjectUtils.compare gives 0 for two nulls, so "Gate 2" against "Gate 2", or null
				// against null, gives red.
				unchanged = SettingsTableManager.canModifySiteNotes() && SettingsTableManager.giveSiteNoteWarning()
						&& ObjectUtils.compare(jobBean.getDirections(), jobBean.jobInfo.getSiteNotes()) == 0;
				
				siteNoteButton.setTextColor(unchanged? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
				}
		
		// A new listener is set on each resume, after setChecked above; it writes straight to the
		// session bean's info.
		followUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	 sessionBean.getSessionInfo().setFollowUpVisit(isChecked);
            	 setFormChanged(true);
             }
		});
	}
	
   	@Override
   	public boolean onContextItemSelected(MenuItem item) {
			// if this is the work detail area then use the further phrase book 
			final boolean isFurtherWork = ((EditTextWithContextMenuInfo.EditTextContextMenuInfo)item.getMenuInfo()).targetView.equals(workDetails);
					
			return isFurtherWork ? furtherPhraseBook.onContextItemSelected(item) : phraseBook.onContextItemSelected(item);
	}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Cancelled results are ignored for every request, including those that would
			// otherwise go to super.
			if (resultCode == RESULT_CANCELED) {
				return;
			}

			switch (requestCode) {
			case 2: // phrase book
				handlePhraseBookResult(requestCode, resultCode, data);
				return;
			case EDIT_SITE_NOTES:
				// data entered and confirmed
				final String newNotes = data.getStringExtra("TextValue");
				if (ObjectUtils.compare(jobBean.jobInfo.getSiteNotes(), newNotes) != 0) {
					jobBean.jobInfo.setSiteNotes(newNotes);
	            	 setFormChanged(true);
				}
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		
		private void handlePhraseBookResult(int requestCode, int resultCode, Intent data){
			
			// if this is the work detail area then use the further phrase book 
			boolean isFurtherArea = false;
			PhraseBookListener book;
			// A missing "phrasebookView" extra gives -1, which never equals workDetails' id, so
			// the report phrase book is used.
			int viewId = data.getIntExtra("phrasebookView", -1);
			if (viewId == workDetails.getId()){
				isFurtherArea = true;
				book = furtherPhraseBook;
			}
			else
				book = phraseBook;
			
			if (book == null) return;
			
			book.phraseBookResult(requestCode, resultCode, data);
			final JobReportStateData myData = (JobReportStateData)state;
			// The result is written into state, not into the view. onActivityResult runs before
			// onResume, whose resetView then shows the text and cursor position.
			if (book.isTextChanged()) {
				final String tempText = book.getPhraseString();
				if (isFurtherArea){
					myData.sessionInfo.setFurtherWorkDescription(tempText);
					myData.furtherTextPosition = book.getPhraseCursorPosition();
				}

				else {
					myData.sessionInfo.setWorkReport(tempText);
					myData.reportTextPosition = book.getPhraseCursorPosition();
				}
            	setFormChanged(true);

			}
		}
		
	 public void showInspections(final View target){ 
		 // The complete flag is passed so the inspection screen can open read-only.
		 inspectionSupport.handleInspections(isComplete(), sessionBean.getSessionId());
	 }
	 
	 public void showSiteNotes(final View target){ 
		Intent myIntent = new Intent(this, TextCapture.class);
		// Reads the state's jobInfo, which onStart pointed at the reloaded jobBean.jobInfo.
		myIntent.putExtra("TextValue", ((JobReportStateData)state).jobInfo.getSiteNotes());
		myIntent.putExtra("TextLabel", getString(R.string.notesHeading, jobBean.getSiteName()));
		myIntent.putExtra("FullScreen", true);
		myIntent.putExtra("PhrasebookCategory", 0);
		// Notes are read-only once the session is complete or when settings forbid site-note
		// edits.
		myIntent.putExtra("readOnly", isComplete() || !SettingsTableManager.canModifySiteNotes());
	 
		startActivityForResult(myIntent, EDIT_SITE_NOTES);

	 }

	 public void showAttachments(final View target){ 
			Intent myIntent = new Intent(this, SessionAttachments.class);
			myIntent.putExtra("JobID", sessionBean.getJobID());
			myIntent.putExtra("SessionID", sessionBean.getSessionId());
			myIntent.putExtra("readOnly", isComplete());
			startActivity(myIntent);
	 }

	 public void showParts(final View target){ 
		 final Intent myIntent = new Intent(this, FurtherPartsList.class);
		 // The further parts and misc lists receive every extra this activity was started with.
		 myIntent.putExtras(getIntent().getExtras());
		 startActivity(myIntent);
	 }
	 
	 public void showMisc(final View target){ 
		 final Intent myIntent = new Intent(this, FurtherMiscList.class);
		 myIntent.putExtras(getIntent().getExtras());
		 startActivity(myIntent);
	 }

	 /**
	  * True if any one source holds further-work data. For example, a blank description, no misc
	  * rows and one part row give {false, false, true}, which BooleanUtils.or reduces to true.
	  */
	 private boolean furtherDataSet(){
			final int jobId = sessionBean.getJobID();
			int sessionid = sessionBean.getSessionId(); 
			Boolean[] temp = new Boolean[3];
			temp[0] = StringUtils.isNotBlank(workDetails.getText());
			temp[1] = FurtherMiscTableBean.getFurtherMisc(jobId, sessionid, -1).size() > 0;
			temp[2] = FurtherPartsTableBean.getFurtherParts(jobId, sessionid, -1).size() > 0;
			
			return BooleanUtils.or(temp);		
	 }
	 
	 private void setStateInspectionButton(){
			// set status of inspection button
			inspectionButton.setEnabled(InspectionsTableBean.inspectionsExistForJob(sessionBean.getJobID()));
	 }
	 
	@Override
	protected SessionStateActivity.StateData getCurrentFormState() {
		final JobReportStateData myState = (JobReportStateData)state;
		myState.sessionInfo = sessionBean.getSessionInfo();
		myState.sessionInfo.setWorkReport(StringUtils.defaultIfEmpty(report.getText().toString(), null));
		myState.sessionInfo.setFollowUpVisit(followUp.isChecked());
		myState.sessionInfo.setFurtherWorkRequired(furtherWork.isChecked());
		myState.sessionInfo.setFurtherWorkDescription(StringUtils.defaultIfEmpty(workDetails.getText().toString(), null));
		myState.jobInfo = jobBean.jobInfo;
		int textPos = report.getSelectionStart();
		myState.reportTextPosition = (textPos == -1) ? 0 : textPos;
		textPos = workDetails.getSelectionStart();
		myState.furtherTextPosition = (textPos == -1) ? 0 : textPos;
		return myState;
	}

	@Override
	protected String getInstanceIdentifier() {
		return TAG;
	}

	@Override
	public ActivityMode getActivityMode() {
		return ActivityMode.JOB_REPORT;
	}


}
