package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * Shared job type spinner handling for the report screen. getSupport picks the single or multiple
 * equipment subclass. This class owns the job type cursor and closes it in onPause.
 */
public abstract class JobReportSupport  {
	  
	private Cursor  jobTypeCursor=null;

	private JobTypeListAdapter typeAdapter;
	
	protected JobReport context;
	protected SessionInfoTableBean sessionInfo;	
	protected JobInfoTableBean jobInfo;
	protected boolean isSessionIncomplete = false;
	
	protected   AdapterView.OnItemSelectedListener  typeListener;
	protected Spinner typeSpinner;
	
	/**
	 * Columns map by index to the view ids below. The cursor must include "_id" for the adapter.
	 */
	private static final String[] JOB_TYPE_COLUMNS = new String[] {"_id", "JobTypeName"}; 
	private static final int[] JOB_TYPE_FIELDS = new int[] { R.id.id, R.id.name}; 

	
	public JobReportSupport (JobReport jobReport, SessionInfoTableBean sessionInfo, JobInfoTableBean jobInfo){
		this.context = jobReport;
		this.sessionInfo = sessionInfo;
		this.jobInfo = jobInfo;
		// Worked out once here. It does not follow later changes to the session.
		isSessionIncomplete  = !SessionsTableBean.getInstance(sessionInfo.getJobID(), sessionInfo.getSessionId()).isComplete();

		jobTypeCursor = jobInfo.getJobTypes();

		typeSpinner = (Spinner)context.findViewById(R.id.typespinner);
		typeAdapter = new JobTypeListAdapter(context, jobTypeCursor, JOB_TYPE_COLUMNS, JOB_TYPE_FIELDS);
		typeSpinner.setAdapter(typeAdapter);
	}
	
	
	/**
	 * Return an instance of the correct object to handle whether the job has a single or multiple equipment
	 * @param jobReport - the activity to attach to
	 * @param sessionInfo - relating session info
	 * @param jobInfo - relating job info
	 * @return the support object for the job
	 */
	public static JobReportSupport getSupport(JobReport jobReport, SessionInfoTableBean sessionInfo, JobInfoTableBean jobInfo){
		
		return jobInfo.isMultiEquip() ? new MultipleEquipmentJobReportSupport(jobReport, sessionInfo, jobInfo) : new SingleEquipmentJobReportSupport(jobReport, sessionInfo, jobInfo);
	}
	
		
	protected void setUpJobTypeSpinner(){
		// Editable only while the session is open and settings allow changing the job type.
		typeSpinner.setEnabled(!context.isComplete() && SettingsTableManager.canChangeJobType());
		
	}
	
	/*
	 * An overridable method to set the spinners for this activity.  
	 */
	public void setUpSpinners(){
		setUpJobTypeSpinner();
	
 	}
	
	public void removeSpinnerListeners(){
		typeSpinner.setOnItemSelectedListener(null);
	}
	
	/*
	 * An overridable method to refresh the values in the spinner for this activity. 
	 */
    public void refreshSpinnerContent(){
    	
        // The selection is set before typeListener is attached. typeListener stays null unless a
        // subclass sets it.
        typeSpinner.setSelection(typeAdapter.getPosition(jobInfo.getJobType().getJobTypeID()));
        typeSpinner.setOnItemSelectedListener(typeListener);
    	
    }
	
   /*
	*  An overridable method to disable the spinners
	*/
	public void disableSpinners(){
		typeSpinner.setEnabled(false);
	} 
	
	public void onPause() {
	
		// The adapter still holds this cursor, so this object must not be reused after a pause.
		LangUtils.closeQuietly(jobTypeCursor);
		disableSpinners(); 
	}
	
	public void onResume(){
		setUpSpinners();
	}
	
	/**
	 * An adapter which lists the job types from the type table cursor.
	 *
	 */
    public static class JobTypeListAdapter extends SimpleCursorAdapter {

    	public JobTypeListAdapter(Context context, Cursor c, String[] from, int[] to) {
    		super(context, R.layout.lookup_item, c, from, to);
    		setDropDownViewResource(R.layout.lookup_item_dropdown);
    	}

    	/**
    	 * return the index of the given type in the list, or 0 if not found
    	 * @param id - the job type id
    	 * @return the list position
    	 */
    	public int getPosition(int id){
    		// No match gives 0, so an unknown type selects the first entry. getItemId returns the
    		// row's "_id" value.
    		int i = 0;

    		for (int pos = 0; pos < this.getCount(); pos++){
    			if (this.getItemId(pos) == id){
    				i = pos; 
    				break;
    			}
    		}
    		return i;
    	}

    }
	
	
}
