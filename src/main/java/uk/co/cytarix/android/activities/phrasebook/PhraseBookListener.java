/*
 * Adds phrase book access to an EditText. A long press offers either inserting a stored phrase or
 * saving text as a new one. Both start PhraseBook for a result, using the constructor's request
 * code, which also serves as the phrase type ID. The host activity must forward its
 * onActivityResult data to phraseBookResult, which splices the returned phrase into the text at
 * the remembered selection. startSelection and endSelection are shared by the menu, the result
 * handler and the text watcher. After an insertion, endSelection is the cursor position that
 * getPhraseCursorPosition reports.
 */
package uk.co.cytarix.android.activities.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.settings.PhraseBookTableBean;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class PhraseBookListener implements IntentConstants {

	public static final int PHRASEBOOK = 970;
	/**
	 * Item IDs matched in onContextItemSelected. The long-press dialog uses list positions
	 * instead.
	 */
	private static final int MENU_PHRASEBOOK = 974;
	private static final int MENU_PHRASEBOOK_ADD = 975;
	private static final String TAG = PhraseBookListener.class.getSimpleName();
	Context ctx;
	private EditText body;
	/**
	 * Set when a CHANGED result arrives with no selection. The next text change then restores the
	 * startSelection to endSelection range.
	 */
	private boolean isSelected = false;
	private boolean textChanged = false;
	private int startSelection;
	private int endSelection;
	/**
	 * Used both as the request code and as the phrase type ID sent to PhraseBook, so it must be a
	 * valid type ID.
	 */
	private int requestCode;

	public PhraseBookListener(Context context, EditText v, int request) {
		ctx = context;
		body = v;
		Log.d(TAG,"View length = " + body.length()) ;
		requestCode = request;
		Log.d(TAG,"Request code = " + requestCode);
		// The watcher is removed again in finalize.
		body.addTextChangedListener(phraseWatcher);
		body.setLongClickable(true);

		body.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Display context menu
				showPopupMenu();
				return true;
			}
		});
	}

	private void showPopupMenu() {

		MiderelAlertDialogBuilder.getBuilder(ctx ).setTitle(R.string.phrasebook).
				setItems(R.array.phrasebookContextList, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						// The selection is measured when a dialog item is chosen, before
						// PhraseBook starts.
						calculateStartAndEnd();
						switch (position) {
							case 0:
								phrasebook(false);
								return ;
							case 1:
								phrasebook(true);
								return ;
						}
					}
				}).create().show();

	}


	// -------------------------------------------------------------
	// Add text watcher to handle selected text in body
	// -------------------------------------------------------------
	private TextWatcher phraseWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if (isSelected == true) {
				// Restore selection
				body.setSelection(startSelection, endSelection);
				isSelected = false;
			}
			// Set on every edit, including the self-assignment in phraseBookResult.
			textChanged = true;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}
	};

	// -------------------------------------------------------------
	// Handle context menu
	// -------------------------------------------------------------
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// --------------------------------------------------------------------------------
			// To text
			// --------------------------------------------------------------------------------
			case MENU_PHRASEBOOK:
				phrasebook(false);
				return true;
			case MENU_PHRASEBOOK_ADD:
				phrasebook(true);
				return true;

		}

		return false;
	}

	// -------------------------------------------------------------
	// Start phrase book activity
	// -------------------------------------------------------------
	private void phrasebook(boolean doAdd) {

		Intent i = new Intent(ctx, PhraseBook.class);
		i.putExtra("phrasebookView", body.getId());
		if (doAdd) {
			PhraseBookTableBean bean = new PhraseBookTableBean();
			bean.setPhraseTypeID(requestCode);
			// Selected text prefills the new phrase. For example, selection 6 to 11 in "hello
			// world" gives "world". With no selection the phrase is empty and USE_PHRASE is true,
			// so the result counts usage and is inserted into the text.
			bean.setPhrase(startSelection != endSelection?body.getText().toString().substring(startSelection, endSelection):"");
			i.putExtra(PhraseBook.PHRASE, bean);
			i.putExtra(PhraseBook.USE_PHRASE, startSelection == endSelection?true:false);
		} else {
			i.putExtra(PhraseBook.PHRASE_TYPE_ID, requestCode);
		}

		Log.v(TAG, "Start :" + String.valueOf(startSelection));
		((Activity)ctx).startActivityForResult(i, requestCode);
	}

	// -------------------------------------------------------------
	// Utility method to calculate beginning and end
	// -------------------------------------------------------------
	private void calculateStartAndEnd() {
		int point1 = body.getSelectionStart();
		int point2 = body.getSelectionEnd();
		// min and max are used because the selection start can come after its end when text is
		// selected backwards.
		startSelection = Math.min(point1, point2);
		endSelection = Math.max(point1, point2);
	}

	// -------------------------------------------------------------
	// Handle result after returning from phrase book activity
	// -------------------------------------------------------------
	public void phraseBookResult(int request, int resultCode, Intent data){
		// Integer.MAX_VALUE means the inserted text is never truncated.
		phraseBookResult(request, resultCode, data, Integer.MAX_VALUE);
	}

	public void phraseBookResult(int request, int resultCode, Intent data, Integer maxTextSize){
		Log.d(TAG,"process result : requestCode = " + requestCode + ", request = " + request);
		// Only results for this listener's request code are handled, and cancelled results are
		// ignored.
		if (resultCode != Activity.RESULT_CANCELED && request == requestCode){
			Log.d(TAG,"Processing phrase book result - max text size = " + maxTextSize);
			Bundle extras = data.getExtras();
			PhraseBookTableBean phrase = (PhraseBookTableBean) extras.getSerializable(PhraseBook.PHRASE);
			Log.v(TAG, StringUtils.join(new String[] {
					"ResultCode:", String.valueOf(resultCode), " Start:",
					String.valueOf(startSelection), " End:",
					String.valueOf(endSelection) }));
			// Refocus
			body.setSelection(startSelection);
			// Force changed
			body.setText(body.getText());

			if (resultCode == PhraseBook.CHANGED && startSelection == endSelection) {
				isSelected = true;
			}
			// Selected, or changed with no text selected
			if (resultCode == PhraseBook.SELECTED || (resultCode == PhraseBook.CHANGED &&
					startSelection == endSelection)) {
				if(startSelection != endSelection ) {
					// The selected text is replaced by the phrase.
					body.getText().delete(startSelection, endSelection);
				}
				body.requestFocus();
				String bodyString = body.getText().toString();
				// Example: body "ab", cursor 1, phrase "xyz". newLength is 2+3+1=6 and the new
				// text is "axyz b". With maxTextSize 5 it becomes "axyz ", endSelection is 4 and a
				// toast is shown. Without a limit, endSelection is 1+3+1=5, just after the added
				// space.
				int newLength = body.getText().length() + phrase.getPhrase().length() + 1;
				StringBuilder newText = new StringBuilder(bodyString.substring(0, startSelection));
				newText.append(phrase.getPhrase());
				newText.append(" ");
				newText.append(bodyString.substring(startSelection, bodyString.length()));
				// Trim to max length
				body.setText(StringUtils.substring(newText.toString(), 0, maxTextSize));

				if (newLength >  maxTextSize) {
					endSelection = maxTextSize - 1;
					Toast.makeText(ctx, R.string.truncateMessage,
							Toast.LENGTH_LONG).show();
				} else {
					// This places the cursor just past the inserted phrase and its trailing space.
					endSelection = startSelection + phrase.getPhrase().length() + 1;
				}
			}
		}
	}


	// -------------------------------------------------------------
	// Accessors
	// -------------------------------------------------------------
	/**
	 * Has text been changed?
	 *
	 * @return true if text changed
	 */
	public boolean isTextChanged() {
		return textChanged;
	}

	private EditText getEditText() {
		return body;
	}

	public String getPhraseString() {
		return body.getText().toString();
	}

	/**
	 * The cursor is endSelection, which phraseBookResult moves to the end of an inserted phrase.
	 */
	private int getCursorPosition() {
		// Cursor position
		return endSelection;
	}

	public int getPhraseCursorPosition() {
		// Cursor position
		return getCursorPosition();
	}

	@Override
	protected void finalize() throws Throwable {
		// Removes the text watcher when this listener is finalised.
		body.removeTextChangedListener(phraseWatcher);
		super.finalize();
	}
}
