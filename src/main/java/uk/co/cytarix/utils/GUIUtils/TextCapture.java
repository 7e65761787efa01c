/*
 * Modal activity that lets the user edit one piece of text passed in through intent extras and
 * returns the edited text in the result intent. onCreate reads the extras, caps the input length
 * and sets the starting state of the OK button. A text watcher, attached only between onResume and
 * onPause, keeps OK disabled while mandatory text is empty and marks the form changed. A
 * phrasebook listener handles context menu picks and phrasebook results, which replace the field
 * after being cut to the maximum length.
 */
package uk.co.cytarix.utils.GUIUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.baseclasses.MiderelModalActivity;

public class TextCapture extends MiderelModalActivity implements View.OnClickListener {
	private static final String TAG = TextCapture.class.getSimpleName();
	public static final String EXTRA_TEXT_TITLE = "TextLabel";
	public static final String EXTRA_TEXT_VALUE = "TextValue";
	public static final String EXTRA_MAX_LENGTH = "TextMaxLength";
	public static final String EXTRA_PHRASE_CATEGORY = "PhrasebookCategory";
	public static final String EXTRA_FULL_SCREEN = "FullScreen";
	public static final String EXTRA_MANADATORY_TEXT = "MandatoryText";

	private LinearLayout layout;
	private EditText textContent;
	private int phrasebookCategory;
	private TextWatcher textWatcher;
	private String input;
	private Button cancel;
	private Button OK;
	private boolean fullscreen = false;
	private Integer maximumSize;
	protected boolean textMandatory = false;
	private PhraseBookListener phraseBook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		fullscreen = intent.getBooleanExtra(TextCapture.EXTRA_FULL_SCREEN, false);
		textMandatory = intent.getBooleanExtra(EXTRA_MANADATORY_TEXT, false);
		// The default of Integer.MAX_VALUE leaves length unlimited unless the caller supplies a
		// limit.
		maximumSize = intent.getIntExtra(TextCapture.EXTRA_MAX_LENGTH, Integer.MAX_VALUE);
		// The theme is set before super.onCreate so that it applies to the views created
		// afterwards.
		if (fullscreen) {
			this.setTheme(R.style.MiderelTheme_TitleBar);
		}
		super.onCreate(savedInstanceState);
		String label = intent.getStringExtra(TextCapture.EXTRA_TEXT_TITLE);
		// A missing value becomes an empty string, so the later length checks and the equals
		// comparison in onBackPressed never see null.
		input = intent.getStringExtra(TextCapture.EXTRA_TEXT_VALUE) != null ? intent.getStringExtra(TextCapture.EXTRA_TEXT_VALUE) : "";
		phrasebookCategory = intent.getIntExtra(TextCapture.EXTRA_PHRASE_CATEGORY, 0);
		setContentView(R.layout.simpletextactivity);
		layout = (LinearLayout) findViewById(R.id.simpleTextLayout);
		textContent = (EditText) findViewById(R.id.inputText);
		InputFilter[] filterArray = new InputFilter[1];
		// LengthFilter stops typing past maximumSize; onClick and onActivityResult still cut text
		// to the limit before using it.
		filterArray[0] = new InputFilter.LengthFilter(maximumSize);
		textContent.setFilters(filterArray);

		textWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Clearing mandatory text disables OK; any other edit re-enables it and flags the
				// form as changed.
				if (textMandatory && s.length() == 0) {
					OK.setEnabled(false);
				} else {
					OK.setEnabled(true);
					setFormChanged(true);
				}
				// If the max size is set and the user has reached it flag that
				// they can't enter any more
				if (s.length() == maximumSize) {
					Toast.makeText(TextCapture.this, "Maximum limit of " + String.valueOf(maximumSize) + " characters reached.",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		};

		phraseBook = new PhraseBookListener(this, textContent, phrasebookCategory);
		cancel = (Button) findViewById(R.id.cancelButton);
		OK = (Button) findViewById(R.id.OKButton);
		// The watcher is not attached yet, so OK's first state applies the watcher's rule directly
		// to the supplied value.
		OK.setEnabled(!(textMandatory && input.length() == 0));

		cancel.setOnClickListener(this);
		OK.setOnClickListener(this);
		if (fullscreen) {
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} else {

			int msg = layout.getLayoutParams().width;
			// Integer division runs first: a width of 600 gives 600 / 250 = 2, then 2 * 300 = 600,
			// so the height moves in steps of 300.
			layout.setLayoutParams(new LinearLayout.LayoutParams(msg, msg / 250 * 300));
		}
		if (label != null) {
			setTitle(label);
		}
		// The watcher is only added in onResume, so filling in the starting text here does not
		// flag the form as changed.
		textContent.setText(input != null ? input : "");
		// The "readOnly" extra disables editing, but OK still returns the text.
		textContent.setEnabled(!intent.getBooleanExtra("readOnly", false));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// The watcher is detached while paused and reattached in onResume.
		textContent.removeTextChangedListener(textWatcher);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		textContent.addTextChangedListener(textWatcher);
	}

	public boolean onContextItemSelected(MenuItem item) {
		return phraseBook.onContextItemSelected(item);
	}

	/** Called when a view is clicked */
	public void onClick(View v) {
		if (v == cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
		if (v == OK) {
			Intent data = new Intent();
			String result;
			// Text longer than the limit is cut: 120 characters with a maximum of 100 returns the
			// first 100.
			if (textContent.getText().length() <= maximumSize) {
				result = textContent.getText().toString();
			} else {
				result = textContent.getText().subSequence(0, maximumSize).toString();
			}

			data.putExtra(EXTRA_TEXT_VALUE, result);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child result leaves the field untouched.
		if (resultCode==RESULT_CANCELED){
			return;
		}
		textContent.addTextChangedListener(textWatcher);
		switch (requestCode) {
		// phrasebook request codes
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// Request codes 0 to 4 come from the phrasebook; any other code is ignored.
			Log.d(TAG, "Processing phrasebook result - for " + requestCode + " max size = " + maximumSize);
			phraseBook.phraseBookResult(requestCode, resultCode, data, maximumSize);
			if (phraseBook.isTextChanged()) {
				String phrase;
				if (phraseBook.getPhraseString().length() <= maximumSize) {
					phrase = phraseBook.getPhraseString();
				} else {
					phrase = phraseBook.getPhraseString().subSequence(0, maximumSize).toString();
				}
				textContent.setText(phrase);
				// The cursor moves to the position the phrasebook reports after the phrase is
				// inserted.
				textContent.setSelection(phraseBook.getPhraseCursorPosition());
				setFormChanged(true);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is refused while mandatory text is empty; otherwise the form is flagged as changed
		// when the text differs from the starting value.
		if (textMandatory && textContent.getText().length() == 0) {
			Toast.makeText(this, getString(R.string.textInputIsRequired), Toast.LENGTH_LONG).show();
			return;
		}
		if (!textContent.getText().toString().equals(input)) {
			setFormChanged(true);
		}
		super.onBackPressed();
	}

}
