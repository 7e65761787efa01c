/*
 * Lets the user type or scan a serial number and returns it to the calling activity, rejecting
 * blanks and numbers already in the list the caller passed in. The incoming "serial" extra holds
 * the used numbers, and the result intent carries the chosen number under the same key.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class AddSerialNumber extends MiderelActivity {

	private EditText serialNoText;
	private ArrayList<String> usedList;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_serialno);
		serialNoText = (EditText) findViewById(R.id.serialno);
		// Keeps the soft keyboard open so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		// Read again on every start; isValid needs it to be non-null.
		usedList = intent.getStringArrayListExtra("serial");
	}

	@Override
	protected void onResume() {
		super.onResume();
		serialNoText.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan leaves the field unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// ZXing returns null for request codes that are not its own. A scan only fills the field,
		// so the user still has to save.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null) {
			serialNoText.setText(scanResult.getContents());
			return;
		}
	}	

	public void doScan(View v) {
		new IntentIntegrator(this).initiateScan();
	}

	public void doSave(View v) {
		String sNumber = serialNoText.getText().toString();
//-- we don't allow duplicates at all
		if (isValid(sNumber)) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("serial", sNumber);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
	
	public void doCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Blank input (null, empty or whitespace) is rejected first, and the duplicate check is exact
	 * and case-sensitive. On failure an OK dialog is shown and the activity stays open.
	 */
	private boolean isValid(String serialNo) {
		String message = null; 
		if (StringUtils.isBlank(serialNo)) {
			message = getString(R.string.pleaseEnterSerialNumber);
		}
		else if (usedList.contains(serialNo)) {
			message = getString(R.string.serialNumberExists);   
		}
		if (message != null) {
			Dialogs.showMessageWithOK(this, message, null, false);
			return false;
		}
		return true;
	}
}
