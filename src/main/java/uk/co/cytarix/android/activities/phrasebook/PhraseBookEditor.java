/*
 * Lets the user write or change one phrase and its type, saves it to the database, and returns it
 * to the caller. The bean comes from the PHRASE extra, or is a blank one when there are no extras.
 * Its isNew state chooses both the title and whether to insert or update. The type spinner omits
 * the first entry of phrasetypes, so each spinner position equals the type ID minus one. A
 * successful save finishes with PhraseBook.CHANGED and the bean under PHRASE; cancel, back or a
 * database failure finish with RESULT_CANCELED.
 */
package uk.co.cytarix.android.activities.phrasebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.tablebeans.settings.PhraseBookTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class PhraseBookEditor extends MiderelActivity {

	private static final String TAG = PhraseBookEditor.class.getSimpleName();
	private EditText phraseText;
	private PhraseBookTableBean bean;
	private Spinner phraseTypeSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This blank bean is kept only when the intent has no extras at all.
		bean = new PhraseBookTableBean();
		setContentView(R.layout.phrasebookeditor);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bean = (PhraseBookTableBean) extras
					.getSerializable(PhraseBook.PHRASE);
		}

		phraseText = (EditText) findViewById(R.id.phrase);
		Button save = (Button) findViewById(R.id.OKButton);
		Button cancel = (Button) findViewById(R.id.cancelButton);

		((TextView) findViewById(R.id.screentitle)).
				setText(bean.isNew()? R.string.phrasebookAdd:R.string.phrasebookEdit);

		// Listeners for the OK and Cancel buttons
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// We have been canceled
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateAndSave();
			}
		});
		phraseText.setText(bean.getPhrase());

		phraseTypeSpinner = (Spinner) findViewById(R.id.phrasetype);

		// string array adapter with first element removed
		String[] phraseTypes = ArrayUtils.remove(getResources().getStringArray(R.array.phrasetypes), 0);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, phraseTypes);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		phraseTypeSpinner.setAdapter(adapter);
		// For example, type ID 3 selects position 2, because the "all" entry was removed from the
		// list.
		phraseTypeSpinner.setSelection(bean.getPhraseTypeID()-1);

		phraseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
									   long arg3) {
				// The adapter skipped over phraseTypeId #0, requiring +1
				bean.setPhraseTypeID(position + 1);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void validateAndSave() {
		String phrase = phraseText.getText().toString();
		// An empty phrase shows error index 2 and keeps the editor open.
		if (StringUtils.isEmpty(phrase)) {
			Dialogs.showMessageWithOK(this, getResources()
					.getStringArray(R.array.phrasebookErrors)[2],
					getString(R.string.phrasebook), false);
		} else {
			bean.setPhrase(phrase);
			// The type is read again from the spinner, so the saved type matches what is shown
			// even if the listener never fired.
			bean.setPhraseTypeID(phraseTypeSpinner.getSelectedItemPosition() + 1);
			try {
				if(bean.isNew()){
					// A new phrase gets its ID from SettingsTableManager.getLocalId before it is
					// inserted.
					bean.setPhraseID(SettingsTableManager.getLocalId());
					bean.insert();
				}else {
					bean.update();
				}
				Intent data = new Intent();
				data.putExtra(PhraseBook.PHRASE, bean);
				setResult(PhraseBook.CHANGED, data);
				finish();
			} catch (MiderelDatabaseException e) {
				// Store failed so cancel
				Log.w(TAG, "unable to store phrase");
				// A failed store is reported to the caller as a cancellation, and PhraseBook then
				// cancels too.
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
}
