/*
 * Drives the sign-off screen of a job session. It binds a not-present checkbox, an order number
 * field, a contact name field and two signature images from the activity layout, and keeps the
 * captured signatures as byte arrays. setUp must run first, because it binds every view and stores
 * the state object that the listeners write to. resetView pushes saved state back into the
 * widgets, and setState copies the widget values out again. Tapping a signature image goes through
 * getSignature, which may ask before replacing a signature, then starts the Signature activity;
 * subclasses supply doComplete.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.adapters.AutoCompleteListAdapter;
import uk.co.cytarix.android.signature.Signature;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobContactsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SignatureContext;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.views.InstantAutoCompleteTextView;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public abstract class SignOff extends ViewController implements IntentConstants {
	private static final String TAG = SignOff.class.getSimpleName();
	/**
	 * Marks an empty signature. It is a one-byte array, so getSignature treats any longer array as
	 * a captured signature, and decoding it yields no bitmap, which blanks the image view.
	 */
	static final byte[] clearImage = new byte[] {0};
	
	/**
	 * Session state carried between setState and resetView, which also acts as the
	 * SignatureContext by exposing both signatures, the signer's name and the not-present flag.
	 */
	public static class SignOffStateData implements SessionStateActivity.StateData,SignatureContext {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Starting at clearImage means an unset signature reads as empty rather than null.
		 */
		public byte[] signatureBytes = clearImage;
		public byte[] engSignatureBytes = clearImage;
		public String signatureName;
		
		public SessionsTableBean session;
		public SessionInfoTableBean sessionInfo;
		public InspectionsTableBean survey;
		public String orderNumber;
		
		public JobInfoTableBean jobInfo;
		public boolean useTimesheets;

		@Override
		public byte[] getCustomerSignature() {
			return signatureBytes;
		}

		@Override
		public String getCustomerSignatureName() {
			return signatureName;
		}
		
		@Override
		public byte[] getEngineerSignature() {
			return engSignatureBytes;
		}

		/**
		 * Reads the flag through sessionInfo, so sessionInfo must be set before this is called.
		 */
		@Override
		public Boolean getCustomerNotPresent() {
			return sessionInfo.getCustomerNotPresent();
		}
		
	}
	
	
	protected CheckBox customerNotPresent;
	protected InstantAutoCompleteTextView custNameEdit;
	protected EditText orderNumberEdit;
	protected ImageView customerSignature;
	protected ImageView engineerSignature;
	protected ImageButton showNameList;
	protected Button clear;
	protected Button complete;
	protected View notPresentLine;
	protected View orderLine;
	protected View customerDetails;
	protected View sigView;
	protected View engView;
	protected View custLine;

	/**
	 * Working copies of the signatures shown on screen; setState copies them into the state
	 * object.
	 */
	protected byte[] signatureBytes = clearImage;
	protected byte[] engSignatureBytes = clearImage;
	protected AutoCompleteListAdapter contactAdapter;
	private final Activity context;
	/**
	 * Stored by setUp and written by the listeners, so it stays null until setUp has run.
	 */
	SignOffStateData myState;

	public SignOff(Activity context, int xmlLayout) {
		super(context,xmlLayout);
		this.context = context;
    }

	@Override
	public void setUp(SessionStateActivity.StateData state) {
		// Returns early when setup has already run, so the listeners are not attached a second
		// time.
		if (setUpCompleted)
			return;
		this.myState = (SignOffStateData) state;
		
		customerNotPresent = (CheckBox) context.findViewById(R.id.custnotpresent);
		customerNotPresent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				customerDetails.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				sigView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				// Ticking the box drops the typed name and the customer signature, while unticking
				// only restores visibility; the current signature is redrawn either way.
				if(isChecked){
					custNameEdit.setText("");
					signatureBytes=clearImage;
				}
				customerSignature.setImageBitmap(getBitMap(signatureBytes));
				//Set the job info reference here
				if(StringUtils.isNotEmpty(orderNumberEdit.getText().toString())){
					Log.d(TAG, "setting job info reference to " + orderNumberEdit.getText().toString());
					// The order number is copied on every toggle, but only when the field is
					// non-empty, so an empty field leaves the earlier reference in place.
					myState.orderNumber = orderNumberEdit.getText().toString();
					myState.jobInfo.setReference(myState.orderNumber);
				}
			}
		});
		// These lookups come after the listener is attached, which works because the listener
		// reads them only when the box is toggled.
		customerDetails = context.findViewById(R.id.custdetails);
		notPresentLine = context.findViewById(R.id.notpresentline);
		orderLine = context.findViewById(R.id.orderline);
		custLine = context.findViewById(R.id.custline);
		sigView = context.findViewById(R.id.cust_signature);
		engView = context.findViewById(R.id.eng_signature);
		
		orderNumberEdit = (EditText) context.findViewById(R.id.orderNum);
		custNameEdit = (InstantAutoCompleteTextView) context.findViewById(R.id.contact_edit);
		orderNumberEdit.requestFocus();
		custNameEdit.setThreshold(0);
		contactAdapter = new AutoCompleteListAdapter(
				getContext(), android.R.layout.simple_spinner_item);
		// The suggestion list is filled with the contact names of the session's job.
		contactAdapter.resetItems(JobContactsTableBean
				.getContactNames(myState.sessionInfo.getJobID()));
		custNameEdit.setAdapter(contactAdapter);
		customerSignature = (ImageView) context.findViewById(R.id.custSigView);
		customerSignature.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSignature(v);
				
			}
		});
		engineerSignature = (ImageView) context.findViewById(R.id.engSigView);
		engineerSignature.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSignature(v);
			}
		});
		showNameList = (ImageButton) context.findViewById(R.id.contact);
		// The chooser button is usable only when the job has at least one contact.
		showNameList.setEnabled(contactAdapter.getCount() > 0);
		showNameList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Contact chooser dialog id
				context.showDialog(800);
			}
		});
		clear = (Button) context.findViewById(R.id.clearButton);
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClear(view);
				// Besides the on-screen copies that doClear resets, the copies already held in the
				// state are cleared too.
				myState.signatureBytes=clearImage;
				myState.engSignatureBytes=clearImage;
			}
		});
		complete = (Button) context.findViewById(R.id.completeButton);
		complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doComplete(v);
			}
		});
		//Lock down the data on the screen once the session is complete.
		if(myState.session.getSessionStatus().isComplete()){
			customerNotPresent.setEnabled(false);
			orderNumberEdit.setEnabled(false);
			custNameEdit.setEnabled(false);
			custNameEdit.setFocusableInTouchMode(false);
			custNameEdit.setClickable(false);
			showNameList.setEnabled(false);
			customerSignature.setEnabled(false);
			engineerSignature.setEnabled(false);
			clear.setEnabled(false);
			complete.setEnabled(false);
		}
	}

	@Override
	public void resetView(SessionStateActivity.StateData state) {
		Log.v(TAG,"Resetting Data");
		SignOffStateData myData = (SignOffStateData) state;
		custNameEdit.setText(myData.signatureName);
		custNameEdit.setListSelection(contactAdapter.getPosition(myData.signatureName));
		// Null signatures in the saved state fall back to clearImage before they are decoded.
		signatureBytes = ObjectUtils.defaultIfNull(myData.signatureBytes,
				clearImage);
		engSignatureBytes = ObjectUtils.defaultIfNull(myData.engSignatureBytes,
				clearImage);
		customerSignature.setImageBitmap(getBitMap(signatureBytes));
		engineerSignature.setImageBitmap(getBitMap(engSignatureBytes));
	}
	@Override
	public void setState(SessionStateActivity.StateData state)
	{
		SignOffStateData data = (SignOffStateData)state;
		// Assigns the array references rather than copies. The name is taken from the text field,
		// so a typed name is kept as well as one picked from the chooser.
		data.signatureBytes = this.signatureBytes;
		data.engSignatureBytes = this.engSignatureBytes;
		data.signatureName = custNameEdit.getText().toString();
	}




	/**
	 * Blanks both signatures and re-enables the not-present box that other code may have disabled.
	 */
	public void doClear(View v) {
		signatureBytes = clearImage;
		engSignatureBytes = clearImage;

		customerSignature.setImageBitmap(getBitMap(signatureBytes));
		engineerSignature.setImageBitmap(getBitMap(engSignatureBytes));
		customerNotPresent.setEnabled(true);

	}

	/**
	 * Called from the complete button; subclasses decide what finishing the sign-off does.
	 */
	abstract void doComplete(View v);


	/**
	 * Picks the prompt text and the current bytes by the tapped view's id, where any view other
	 * than the customer image counts as the engineer's. It then either asks before replacing or
	 * goes straight to capture.
	 */
	public void getSignature(final View viewField) 
	{
		int message;
		final byte[] existing;
		if( R.id.custSigView == viewField.getId() )
		{
			message = R.string.customerSignature;
			existing = signatureBytes;
		}
		else
		{
			message = R.string.engineerSignature;
			existing = engSignatureBytes;
		}
		
		// Example: a captured signature of several hundred bytes exceeds the one-byte clearImage,
		// so the user must confirm, whereas clearImage itself (length 1) goes straight to capture.
		if( existing.length > clearImage.length )
		{
			Dialogs.newOkCancelDialog(context, message, R.string.replaceSignature, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Cancelling leaves the existing signature and the checkbox untouched.
					case DialogInterface.BUTTON_NEGATIVE:
						return;
						
					case DialogInterface.BUTTON_POSITIVE:
						// Clears only the signature being replaced, and re-enables
						// the not-present box.
						if( R.id.custSigView == viewField.getId() )
						{
							signatureBytes = clearImage;
							customerSignature.setImageBitmap(getBitMap(signatureBytes));
						}
						else
						{
							engSignatureBytes = clearImage;
							engineerSignature.setImageBitmap(getBitMap(engSignatureBytes));
						}
						customerNotPresent.setEnabled(true);
						startSignatureActivity(viewField);
						break;
						
					default:
						break;
					}
				}
			}).show();
		}
		else
			startSignatureActivity(viewField);
	}
	
	private void startSignatureActivity(View view)
	{
		Intent signatureCapture = new Intent(context, Signature.class);
		final int requestCode;
		// The customer image gets request code 120 and any other view gets 121. The same value is
		// sent as the mode extra so the two signers can be told apart.
		if (customerSignature.equals(view)) {
			requestCode = 120;
		} else {
			requestCode = 121;
		}
		// The signature source string is derived from this controller and passed along with the
		// request.
		String signatureFor = Signature.getSignatureFor(this);
		signatureCapture.putExtra("mode", requestCode);
		signatureCapture.putExtra("signatureSource", signatureFor);
		getContext().startActivityForResult(signatureCapture, requestCode);
	}
	
	/**
	 * A null array shows the empty_signature drawable. Any other array is decoded, and clearImage
	 * decodes to no bitmap.
	 */
	private Bitmap getBitMap(byte[] source)
	{
		if (source == null) {
			return BitmapFactory.decodeResource(
					getContext().getResources(),
					R.drawable.empty_signature);
		} else {
			return BitmapFactory.decodeByteArray(source, 0, source.length);
		}
	}


	/**
	 * Builds a single-choice list over the shared contact adapter with the first row checked.
	 * Picking a name writes it to the state and to the name field, and both picking and cancelling
	 * set the adapter back to mode 1 before dismissing.
	 */
	Dialog getContactDialog() {
		Activity jobContext = context;
		return MiderelAlertDialogBuilder.getBuilder(jobContext)
				.setTitle(R.string.chooseContact)
				.setSingleChoiceItems(contactAdapter, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								myState.signatureName = contactAdapter
										.getItem(which).toString();
								custNameEdit.setText(myState.signatureName);
								contactAdapter
										.setMode(1);
								dialog.dismiss();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						contactAdapter
						.setMode(1);
						dialog.dismiss();
					}
				})
				.create();
	}

	/**
	 * Resets the contact list to show all values.
	 */
	void resetContactDialog(Dialog dialog) {
		Log.d(TAG,"Resetting contact list");
		// Switches the adapter to mode 2 and runs an empty filter.
		final ListView list = ((AlertDialog) dialog).getListView();
		contactAdapter
				.setMode(2);
		// The filter works asynchronously and delivers its callback later, so the setAdapter call
		// below normally runs before this listener.
		contactAdapter.getFilter().filter("", new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				// With no contacts the chooser button is disabled. Otherwise it follows the name
				// field's enabled state, so a completed session keeps it disabled, and the list
				// scrolls to and checks the currently typed name.
				if (count == 0) {
					showNameList.setEnabled(false);
				} else {
					showNameList.setEnabled(custNameEdit
							.isEnabled());
					int pos = contactAdapter.getPosition(custNameEdit.getText()
							.toString());
					list.setSelection(pos);
					list.setItemChecked(pos, true);
					list.getFirstVisiblePosition();
					list.setSelectionFromTop(pos, 0);
				}
			}
		});
		list.setAdapter(contactAdapter);
	}

}
