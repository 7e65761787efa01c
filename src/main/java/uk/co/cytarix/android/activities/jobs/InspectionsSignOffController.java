/*
 * Runs the inspection sign-off screen. It sets the buttons and signature views from the inspection
 * state, copies the customer and signature entries back into that state, and drives the complete
 * and not-done flows. Both flows first save through the host activity's performValidationAndSave.
 * After that, complete asks for confirmation (unless already asked) and then processes the
 * session, while not done opens a reason selector whose choice triggers a second save and its own
 * session processing. A finished in-visit inspection creates dependent inspections from matching
 * attribute codes, then opens the next outstanding inspection or closes the screen. Every handler
 * reads myState, so setUp must run before any button or dialog is used.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.activities.jobs.tasks.SessionStateActivityValidator;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDependencyTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectReasonNotDoneTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateTableBean;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class InspectionsSignOffController extends SignOff {
	private static final String TAG = InspectionsSignOffController.class.getSimpleName();

	protected Button notDone;
    /**
     * Inspection-specific view of the parent's state. It is set in setUp and refreshed in
     * resetView, and all button, dialog and save handlers read it.
     */
    Inspection.InspectionState myState;
    /**
     * Host activity kept as its concrete type so its showDialog, performValidationAndSave,
     * getInitialisedFormData and finish can be called from the handlers and dialogs below.
     */
    private Inspection context;

	public InspectionsSignOffController(Inspection context, int layout) {
		super(context, layout);
        this.context = context;
	}
	
	/**
	 * Setup this from the supplied state data
	 * @param state
	 */
	@Override
    public void setUp(SessionStateActivity.StateData state) {
		Log.d(TAG, "Setting up with state data");
        super.setUp(state);//call parent to process most fields
        // The supplied state must be an InspectionState, or this cast throws ClassCastException.
        this.myState = (Inspection.InspectionState) state;
        myState.inspectionBean.refreshDetails();
        orderLine.setVisibility(View.GONE);
        // Clearing wipes the bean's signing info, resets both signature byte arrays to the blank
        // image and locks the state down. It then recomputes every control's enablement from the
        // new lock-down flag.
        clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
				doClear(view);                    
                myState.inspectionBean.clearSigningInfo();
                myState.signatureBytes=SignOff.clearImage;
                myState.engSignatureBytes=SignOff.clearImage;
                myState.setLockDown();
                setScreenState();
            }
        });
        notDone = (Button) context.findViewById(R.id.notDoneButton);
        notDone.setVisibility(View.VISIBLE);
        notDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Doing NOT DONE processing here");
					doValidateAndSaveNotDone();
            }
        });
        
        // Only pre-visit inspections keep the customer sign-off section. Others hide customer
        // details, both signature areas and the clear button, and only get the button enablement
        // rules.
        if (myState.inspectionBean.isPreVisit()) {
            //set state here
            setScreenState();
        } else {
        	this.notPresentLine.setVisibility(View.INVISIBLE);
        	this.customerDetails.setVisibility(View.GONE);
        	this.sigView.setVisibility(View.GONE);
        	this.custLine.setVisibility(View.GONE);
        	this.engView.setVisibility(View.INVISIBLE);
        	this.clear.setVisibility(View.GONE);
        	setButtonsOnInspectionStatus(myState.inspectionBean);
        }
        // Runs in both branches. For pre-visit inspections it also reapplies customer-section
        // visibility from the customer-not-present flag.
        resetView(state);
	}

    /**
     * The clear button is usable only while the inspection is outstanding, and not done is blocked
     * while locked down. Complete is disabled, with a warning dialog, in two cases: when codes or
     * notes are missing on an unlocked non-pre-visit inspection, or, in any mode, when mandatory
     * attributes remain. Otherwise complete follows the lock-down flag. The warning shows again on
     * each call, including after clear.
     */
    private void setButtonsOnInspectionStatus(InspectionsTableBean inspection){
        clear.setEnabled(inspection.isOutstanding());
        notDone.setEnabled(!myState.inspectionLockDown);
        if ((myState.inspectionBean.anyMissing() && !myState.inspectionBean.isPreVisit() && !myState.inspectionLockDown)) {
        	complete.setEnabled(false);
        	// missing codes or notes
        	context.showDialog(435);
        } else if (myState.inspectionBean.hasMandatoryAttributesThatNeedCompleting()) { 	
        	complete.setEnabled(false);
        	// outstanding mandatory attributes
        	context.showDialog(436);
        } else {
        	complete.setEnabled(!myState.inspectionLockDown);
        }
    }
    
    /**
	 * Determine and setup UI based on the current state
	 */
	private void setScreenState(){
	    Log.d(TAG, "Setting screen state");

	    customerNotPresent.setEnabled(!myState.inspectionLockDown);
	    customerNotPresent.setChecked(myState.inspectionBean.getCustomerNotPresent());
	    custNameEdit.setEnabled(!myState.inspectionLockDown);
	    custNameEdit.setFocusableInTouchMode(!myState.inspectionLockDown);
        custNameEdit.setClickable(!myState.inspectionLockDown);
	    sigView.setEnabled(!myState.inspectionLockDown);
	    custLine.setEnabled(!myState.inspectionLockDown);
	    engView.setEnabled(!myState.inspectionLockDown);
	    engineerSignature.setEnabled(!myState.inspectionLockDown);
	    customerSignature.setEnabled(!myState.inspectionLockDown);

	    if (!myState.isUpFrontProcessingMode){//if not up front mode, then ALWAYS hide the clear button
	    	clear.setVisibility(View.INVISIBLE);
	    }
        setButtonsOnInspectionStatus(myState.inspectionBean);

	}

	/**
     * Refresh the view from the data held in the state class
     */
    @Override
    public void resetView(SessionStateActivity.StateData state) {
    	Log.d(TAG, "Resetting view data");
        super.resetView(state);
        // Re-read so the handlers see the state passed to the latest reset, not the one from
        // setUp.
        myState= (Inspection.InspectionState) state;
        if (myState.inspectionBean.isPreVisit()) {
            // A ticked customer-not-present flag hides both the customer details and the customer
            // signature area.
            customerDetails.setVisibility(myState.inspectionBean.getCustomerNotPresent()?View.GONE:View.VISIBLE);
            sigView.setVisibility(myState.inspectionBean.getCustomerNotPresent()?View.GONE:View.VISIBLE);
            customerNotPresent.setChecked(myState.inspectionBean.getCustomerNotPresent());
        }
    }

    @Override
    public void setState(SessionStateActivity.StateData state) {
        super.setState(state);//do output standard things
        Inspection.InspectionState data = (Inspection.InspectionState)state;
        data.inspectionBean.setCustomerNotPresent(customerNotPresent.isChecked());
        data.inspectionBean.setCustomerName(custNameEdit.getText().toString());
        data.inspectionBean.setCustomerSignature(signatureBytes);
        data.inspectionBean.setEngineerSignature(engSignatureBytes);
    }

    @Override
    public void doComplete(View v){
		Log.d(TAG, "Doing complete processing for inspections");
        boolean completeCheckPassed=true;
        myState.inspectionMode= Inspection.InspectionMode.COMPLETE;
        myState.inspectionBean.refreshDetails();

        if (myState.inspectionBean.isInVisit() && myState.inspectionBean.details.size() > 0){
            //as a faster check confirm all details are populated
            InspectionCompletenessChecker checker =new InspectionCompletenessChecker(context, myState.inspectionBean);
            completeCheckPassed=checker.allDetailsComplete();
        }
        if (!completeCheckPassed) {
            return;
        }

		doValidateAndSaveComplete(false);
    }

    /**
     * alreadyPrompted is true only from the complete-warning dialog's yes button. In that case a
     * successful save goes straight to session processing instead of asking for confirmation
     * again. The return value is whatever performValidationAndSave returns.
     */
    public boolean doValidateAndSaveComplete(final boolean alreadyPrompted) {
    	return context.performValidationAndSave(ActivityMode.INSPECTION_COMPLETE ,
    			new SaveCompletionHandler() {

		@Override
		public void saveOk(Intent i) {
			if (alreadyPrompted) {
				processTheSessionData();
			} else {
				// ok to complete confirmation
				context.showDialog(433);
			}
		}
	});

	}
    
    public boolean  doValidateAndSaveNotDone() {
    	return context.performValidationAndSave(ActivityMode.INSPECTION_NOT_DONE ,
    			new SaveCompletionHandler() {

		@Override
		public void saveOk(Intent i) {
			// Only the constructor runs here; the validator object is not kept or used afterwards.
			new SessionStateActivityValidator(
					context, ActivityMode.INSPECTION_NOT_DONE);
			// reason not done selector
			context.showDialog(410);
		}
	});
    }
    
    /**
     * Shows a progress dialog and processes the initialised form data in complete mode. On success
     * an in-visit inspection goes on to the dependent and next-inspection handling, and the
     * progress dialog is dismissed. Any other type returns RESULT_OK with the validator's intent
     * and finishes the activity.
     */
    private void processTheSessionData(){
		final ProgressDialog progressDialog = PlainProgressDialog.loadingData(context);
		progressDialog.show();
        SessionStateActivityValidator completionValidator=new SessionStateActivityValidator(context, ActivityMode.INSPECTION_COMPLETE, 
	        		new SaveCompletionHandler(){

			@Override
			public void saveOk(Intent i) {
            if (myState.inspectionBean.getType() ==  InspectTemplateTableBean.InspectTemplateType.IN_VISIT) {
				handleInspections();
				progressDialog.dismiss();
			} else {
				context.setResult(Activity.RESULT_OK, i);
				context.finish();
			}
		}
        });
        completionValidator.processSession(context.getInitialisedFormData());
    }
    
    /**
     * Start a new inspection
     */
    private void handleInspections(){
		// Repeats the in-visit check, so other template types start no follow-up inspections.
		if (myState.inspectionBean.getType() == InspectTemplateTableBean.InspectTemplateType.IN_VISIT) {
			handleInVisitInspections();
		}
    }
    
    /**
     * Creates one new inspection per template for the session's job and the given equipment id,
     * where 0 means no equipment. An empty list creates nothing, and a template listed twice is
     * created twice.
     */
    private void createDependentInspections (int jobEquipID, List<InspectTemplateTableBean> dependentTemplates) {
    	if (dependentTemplates.size() > 0) {
 
    		for(InspectTemplateTableBean templateTableBean: dependentTemplates) {
    			InspectionsTableBean.createNewInspection(templateTableBean.getInspectTemplateID(), myState.session.getJobID(), jobEquipID);
    		}	
    	}
    }
    
    
    /**
     * Open up an inspection if one starts to be awaiting confirmation now for this equipment!
     */
    private void handleInVisitInspections( ){
    	
    	// Collects the template ids of dependencies whose trigger code equals the code chosen on
    	// the attribute; nulls at any level are skipped. Example: an attribute answered with code
    	// 7 and dependencies (7 → template 12) and (9 → template 15) adds only 12. Two attributes
    	// triggering template 12 add it twice.
    	List <InspectionDetailsTableBean> attributes =  myState.inspectionBean.details;
    	List<Integer> dependentInspectionTemplateIdList= new ArrayList<Integer>();
    	
    	for(InspectionDetailsTableBean bean : attributes) {
    		if (bean.getDependencies() != null) {
	    		for(InspectionDependencyTableBean dependencyTableBean : bean.getDependencies()) {
	    			if (bean.getInspectCodeID() != null && dependencyTableBean != null && dependencyTableBean.getDependentInspectCodeID() != null && bean.getInspectCodeID().equals(dependencyTableBean.getDependentInspectCodeID())) {
	    				dependentInspectionTemplateIdList.add(dependencyTableBean.getDependentInspectTemplateID());	    				
	    			}
	    		}
    		} 
    	}
    	
    	int jobEquipID;
    	// A missing equipment id becomes 0. Zero also selects the job-wide lookup further down.
    	if (myState.inspectionBean.getJobEquipID() == null) {
    		jobEquipID=0;
    	} else {
    		jobEquipID = myState.inspectionBean.getJobEquipID();
    	}
    	
    	if (dependentInspectionTemplateIdList.size() > 0) {
    		List<InspectTemplateTableBean> templates = new ArrayList<InspectTemplateTableBean>();
    		for(Integer templateID : dependentInspectionTemplateIdList){
    			templates.add(InspectTemplateTableBean.getInstance(templateID.intValue()));
    		}
    		createDependentInspections(jobEquipID, templates);
    	}
    		
    	
    	List<InspectionsTableBean> allOutstandingInspections;
    	// Without equipment, the next inspections are the job's in-visit ones awaiting
    	// confirmation in this session. Otherwise they are the outstanding ones for this job
    	// equipment.
    	if (jobEquipID == 0) {
    		allOutstandingInspections = InspectionsTableBean.getAwaitingConfirmation(
    				InspectionsTableBean.getInVisitInspectionsForJob(myState.session.getJobID()), myState.session.getSessionId() );
    	} else {
    		allOutstandingInspections = InspectionsTableBean.getOutstandingForEquipment(myState.session.getJobID(), jobEquipID);
    	}
    	
    	InspectionSupport inspectionSupport = new InspectionSupport(context, myState.session.getSessionId(), myState.session.getJobID());

		// More than one candidate goes to the multiple-inspection handler. Exactly one shows a
		// toast, finishes this screen and opens that inspection; finish does not stop this method,
		// so the launch still runs. None simply closes the screen.
		if (allOutstandingInspections.size() > 1){
    		inspectionSupport.handleMultipleInspections(myState.session.getSessionId(), allOutstandingInspections);
    	}else if( allOutstandingInspections.size()==1){
    		Toast.makeText(context, R.string.next_inspection_ready, Toast.LENGTH_LONG).show();
    		context.finish();
    		inspectionSupport.showInspectionActivity(allOutstandingInspections.get(0).getInspectID(), false);
    	} else { 
    		context.finish();
    	}
    		        	 	    	
    } 


	//Dialog handling
		   
   public Dialog getReasonsDialog(){
	   // Builds the list from every not-done reason, in the order getAll returns them. The
	   // inspection's current reason is preselected.
	   final ArrayList<InspectReasonNotDoneTableBean> reasons = (ArrayList<InspectReasonNotDoneTableBean>) InspectReasonNotDoneTableBean.getAll();
	   String[] listValues = new String[reasons.size()];
	   int i=0;
	   // Stays -1, so no item is checked, when the inspection has no reason yet or no listed
	   // reason matches it.
	   int selected=-1;
	   for (InspectReasonNotDoneTableBean reason: reasons){
		   listValues[i] = reason.getName();
		   if (myState.inspectionBean.getReasonNotDoneID()!=null && 
					myState.inspectionBean.getReasonNotDoneID()==reason.getId())
				   selected=i;
		   i++;
	   }
		AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
		builder.setTitle(R.string.reasonNotDone);
		builder.setSingleChoiceItems(listValues, selected, new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int selectedValue) {
		    	// Picking a reason stores it and closes the list, then saves in not-done mode.
		    	// Only if that save succeeds is the session processed in not-done-with-update
		    	// mode.
		    	myState.inspectionBean.setReasonNotDoneID( reasons.get(selectedValue).getId() );
				    dialog.cancel();
				    context.performValidationAndSave(ActivityMode.INSPECTION_NOT_DONE,
				    		new SaveCompletionHandler() {

				    	@Override
				    	public void saveOk(Intent i) {
				    		SessionStateActivityValidator completionValidator = new SessionStateActivityValidator(context, ActivityMode.INSPECTION_NOT_DONE_WITH_UPDATE);
				    		completionValidator.processSession(context.getInitialisedFormData());
				    	}
				    });
		    }
		});
	    
	    // Backing out only logs, so the stored reason is left unchanged and nothing is saved.
	    builder.setCancelable(true)
	    	.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d(TAG, "Cancelling Reason Not Done selector");
				}});
	    
		AlertDialog alert = builder.create();
		return alert;
   }
   
   public Dialog getFillLaterDialog(){
	   // Yes and no have no action of their own beyond the dialog closing. Because the dialog is
	   // not cancelable, one of the three buttons must be pressed.
	   AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
	   builder.setTitle(R.string.inspection);
	   builder.setMessage(R.string.completion);
	   builder.setCancelable(false);
	   builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int selectedValue) {
	                }
	            });
	   builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int selectedValue) {
           }
       });
	   builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int selectedValue) {
               dialog.dismiss();
           }
       });
       AlertDialog alert = builder.create();
       return alert;
   }

   public Dialog getCompleteWarningDialog(){
		AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
		builder.setTitle(R.string.inspection);
		builder.setMessage(R.string.inspectionNotFilledCompleteQ);
		builder.setCancelable(false);
		builder.setPositiveButton(	R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int selectedValue) {
	                	dialog.dismiss();
	                    // Passes true so that, after the save, the ok-to-complete dialog is
	                    // skipped and the session is processed at once.
	                    doValidateAndSaveComplete(true);
	                }
	            });

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int selectedValue) {
               dialog.dismiss();
           }
       });
      AlertDialog alert = builder.create();
      return alert;
   }

   public Dialog getOkToCompleteDialog(){
	   AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
	   builder.setTitle(R.string.completeInspection);
	   builder.setMessage(R.string.areYouSure);
	   builder.setCancelable(false);
	   builder.setPositiveButton(	R.string.yes, new DialogInterface.OnClickListener() {
   public void onClick(DialogInterface dialog, int selectedValue) {
	   dialog.dismiss();
	   // The save has already succeeded in doValidateAndSaveComplete, so confirming goes straight
	   // to session processing.
	   processTheSessionData();
   }
});
	   builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int selectedValue) {
			   dialog.dismiss();
		   }
	   });
	   AlertDialog alert = builder.create();
	   return alert;
   }

   public Dialog getUnableToCompleteWarningDialog(){
		// Shown when codes or notes are blank; it only informs, and completion stays disabled.
		AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
		builder.setTitle(R.string.inspection);
		builder.setMessage(R.string.blankInspectionCodesOrNotes);
		builder.setCancelable(false);
		builder.setPositiveButton(	R.string.OK, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int selectedValue) {
	                	dialog.dismiss();
	                }
	            });
     AlertDialog alert = builder.create();
     return alert;

   }

   public Dialog getUnableToCompleteDueToOutstandingMandatoryAttribsDialog(){
		// Shown when mandatory attributes are still outstanding. It is non-cancelable, so it must
		// be acknowledged with OK.
		AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
		builder.setTitle(R.string.inspection);
		builder.setMessage(R.string.blankInspectionCodesOrNotesForMandatory);
		builder.setCancelable(false);
		builder.setPositiveButton(	R.string.OK, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int selectedValue) {
	                	dialog.dismiss();
	                }
	            });
   AlertDialog alert = builder.create();
   return alert;

 }


}
