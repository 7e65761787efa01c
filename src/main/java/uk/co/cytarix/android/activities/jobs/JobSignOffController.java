/*
 * Runs the customer sign-off screen on top of SignOff. It wires the customer-not-present checkbox,
 * copies the form fields into the session state, and redraws the view from that state. It also
 * offers a print options dialog, and on completion it saves before starting a second validation
 * pass. setUp must run before resetView, because resetView uses the printer button and the
 * printing flag set there; doClear relies on myState, which resetView assigns.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.activities.jobs.tasks.SessionStateActivityValidator;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Delegate for customer sign off activity
 *
 */
public class JobSignOffController extends SignOff {
	private static final String TAG = JobSignOffController.class.getSimpleName();
	private CustomerSignOff context;
	private Button printer;
	private JobTableBean job;
	private boolean printingSupported=false;

	public JobSignOffController(CustomerSignOff activity, int layoutId) {
		super(activity, layoutId);
		this.context = activity;
	}

	@Override
	public void setUp(final SessionStateActivity.StateData state){
		super.setUp(state);
		// The state passed in must be a CustSignOffStateData, or this cast throws.
		final CustomerSignOff.CustSignOffStateData data = (CustomerSignOff.CustSignOffStateData)state;
		customerNotPresent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.sessionInfo.setCustomerNotPresent(customerNotPresent.isChecked());
				// Redraws at once so the customer details and signature area hide or show to match
				// the new flag.
				resetView(data);
			}
		});
		printer=(Button)context.findViewById(R.id.printButton);
		job = JobTableBean.getInstance(((CustomerSignOff.CustSignOffStateData)state).jobInfo.getJobID());
		// Defaults to false when the preference is unset, which keeps the print button hidden in
		// resetView.
		printingSupported=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usePrinter",false);
	}

	
	/** get an alert dialog that determines what to print
	 * @return the print options dialog
	 */
	Dialog getPrintDialog(){
		// Computed once, when the dialog is built, from the activity's current state.
		final boolean inspectionsAvailable=((CustomerSignOff.CustSignOffStateData)context.state).inspections.size()>0;
		// Both the listener and the print button share this array. Print starts checked, and
		// inspections start checked only when at least one exists.
		final boolean selected[] = {true,inspectionsAvailable};
		return MiderelAlertDialogBuilder.getBuilder(context)
				.setTitle(R.string.printOptions)
				.setMultiChoiceItems(R.array.print_options, selected, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				         /* keep inspections unchecked when there are none; print needs at least one option */
						if(which==1 &&!inspectionsAvailable){
							selected[1] = false;
							((AlertDialog)dialog).getListView().setItemChecked(1, false);
						}
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(selected[0] || selected[1] ? true : false);
					}
				}).
				setCancelable(true)
				.setPositiveButton(R.string.print, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the managed dialog so it is rebuilt on its next showing, picking
						// up a fresh inspection count.
						context.removeDialog(817);
						doPrint(selected);
					}})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.removeDialog(817);
					}})
					.create();
	}

	/**
	 * pull the data together and print the sheet.
	 */
	protected void doPrint(boolean[] selected) {
		// Reads the live form state rather than the state given to setUp. The local job shadows
		// the field, hence this.job below.
		CustomerSignOff.CustSignOffStateData data = (CustomerSignOff.CustSignOffStateData)context.getCurrentFormState();
		
		JobSheetPrintJob job = new JobSheetPrintJob(context);
		job.execute(new JobSheetPrintJob.JobSheetPrintParameters(data,this.job,selected));
	}

	@Override
	public void setState(SessionStateActivity.StateData state) {
		Log.v(TAG, "Setting current state");
		super.setState(state);
		CustomerSignOff.CustSignOffStateData data = (CustomerSignOff.CustSignOffStateData)state;
		boolean notPresent = customerNotPresent.isChecked();
		Log.v(TAG,"CustomerNotPresent :"+notPresent);
		// Copies the checkbox back so the flag survives a state save even without a click.
		data.sessionInfo.setCustomerNotPresent(notPresent);
		data.jobInfo.setReference(orderNumberEdit.getText().toString());
		data.sessionInfo.setCustomerSignatureName(custNameEdit.getText().toString());
		data.sessionInfo.setCustomerSignature(signatureBytes); 
		data.sessionInfo.setEngineerSignature(engSignatureBytes);
		// The order number text is stored twice, as the job reference and as the state's
		// orderNumber.
		data.orderNumber = this.orderNumberEdit.getText().toString();
	}

	@Override
	public void resetView(SessionStateActivity.StateData state) {
		super.resetView(state);
		myState = (CustomerSignOff.CustSignOffStateData)state;
		Log.v(TAG,"CustomerNotPresent State Value is:"+myState.sessionInfo.getCustomerNotPresent());
		customerNotPresent.setChecked(myState.sessionInfo.getCustomerNotPresent());
		// This is a reference comparison, so the box is enabled only while the signature field
		// holds that exact clearImage object.
		customerNotPresent.setEnabled((myState.signatureBytes==clearImage));
		customerDetails.setVisibility(myState.sessionInfo.getCustomerNotPresent()?View.GONE : View.VISIBLE);
		sigView.setVisibility(myState.sessionInfo.getCustomerNotPresent()?View.GONE : View.VISIBLE);
		orderNumberEdit.setText(myState.orderNumber);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Enabled only when a Bluetooth adapter exists and is switched on. Visibility below is set
		// on its own, so the button can show but be disabled.
		printer.setEnabled(bt!=null && bt.isEnabled());
		printer.setVisibility(printingSupported?View.VISIBLE:View.GONE);
	}

	@Override
	public void doComplete(View v) {
		context.performValidationAndSave(ActivityMode.CUSTOMER_SIGN_OFF, new SaveCompletionHandler() {
			
			@Override
			public void saveOk(Intent i) {
				// Runs only after a successful save and ignores the returned Intent. It validates
				// freshly initialised form data in CUSTOMER_COMPLETE mode.
				SessionStateActivityValidator completionValidator =new SessionStateActivityValidator(context,ActivityMode.CUSTOMER_COMPLETE);
				completionValidator.processSession(context.getInitialisedFormData());				
			}
		});
	}

	@Override
	public void doClear(View v) {
		super.doClear(v);
		// With no survey attached, the clear only does the superclass work.
		if(myState.survey!=null){
			InspectionsTableBean.reset(myState.survey.getInspectID());
			// Reloads the bean after the reset so myState.survey no longer points at the old
			// instance.
			myState.survey = InspectionsTableBean.getInspectionsBean(myState.survey.getInspectID());
			myState.survey.refreshDetails();
		}
	}

}
