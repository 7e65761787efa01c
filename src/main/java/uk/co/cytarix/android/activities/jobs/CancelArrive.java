/*
 * Collects a controller message when cancelling an arrival at a job and saves it with
 * ActivityMode.CANCEL_ARRIVE. State is rebuilt from the message box on pause and before saving,
 * holding the text and the cursor position, and resetView writes both back on each resume. The
 * phrase book, opened with request code 2, can insert text, which onActivityResult copies into
 * state before that resume repaints the box.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;

public class CancelArrive extends SessionStateActivity implements View.OnClickListener
{

	private static final String TAG = CancelArrive.class.getSimpleName();

	private EditText controllerMessage;

	private PhraseBookListener phraseBook;

	private Button cancel;

	private Button OK;

	private TextView title;

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cancelarrive);

		title = (TextView) findViewById(R.id.screentitle);
		setFormTitle();

		controllerMessage = (EditText) findViewById(R.id.controllermessage);
		// Any text change, including setText from resetView, marks the form changed.
		controllerMessage.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged( final CharSequence s, final int start, final int before, final int count )
			{
			}

			@Override
			public void beforeTextChanged( final CharSequence s, final int start, final int count,
					final int after )
			{
			}

			@Override
			public void afterTextChanged( final Editable s )
			{
				setFormChanged(true);
				setFormTitle();
			}
		});
		// The request code given here must match the check on 2 in onActivityResult, or phrase
		// results would be ignored.
		phraseBook = new PhraseBookListener(this, controllerMessage, 2);
		cancel = (Button) findViewById(R.id.cancelButton);
		cancel.setOnClickListener(this);

		OK = (Button) findViewById(R.id.OKButton);
		OK.setOnClickListener(this);
		
		if ( savedInstanceState != null ) {
			state = (CancelArriveStateData) savedInstanceState.getSerializable(CancelArrive.TAG);
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if ( state == null ) {
			state = new CancelArriveStateData();
		}
	}

	@Override
	protected void onPause()
	{
		state = getCurrentFormState();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resetView();
	}

	private void resetView()
	{
		final CancelArriveStateData myData = (CancelArriveStateData) state;
		// setText below fires the text watcher, which would mark the form changed, so the flag is
		// read first and put back afterwards.
		final boolean changed = isFormChanged();
		controllerMessage.setText(myData.message);
		setFormChanged(changed);
		setFormTitle();
		controllerMessage.setSelection(myData.textPosition);
	}
	
	@Override
	public boolean onContextItemSelected( final MenuItem item )
	{
		return phraseBook.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		// Phrase text is copied into state only when the phrase book reports a change, and the
		// message and cursor position are kept together.
		if ( requestCode == 2 ) {
			phraseBook.phraseBookResult(requestCode, resultCode, data);
			if ( phraseBook.isTextChanged() ) {
				((CancelArriveStateData) state).message = phraseBook.getPhraseString();
				((CancelArriveStateData) state).textPosition = phraseBook.getPhraseCursorPosition();
			}
		}
		// Any returned result, even a cancelled one or another request code, marks the form
		// changed.
		setFormChanged(true);
		setFormTitle();

	}

	private void setFormTitle()
	{
		this.title.setText(getString(R.string.cancelArriveJob, isFormChanged() ? "*" : ""));
	}

	@Override
	protected StateData getCurrentFormState()
	{
		final CancelArriveStateData data = new CancelArriveStateData();
		data.message = controllerMessage.getText().toString();
		// getSelectionStart returns -1 when the box has no cursor; clamping keeps that value from
		// reaching setSelection in resetView.
		data.textPosition = Math.max(0, controllerMessage.getSelectionStart());
		return data;
	}

	@Override
	protected String getInstanceIdentifier()
	{
		return CancelArrive.TAG;
	}

	@Override
	public void onClick( final View v )
	{
		if ( v == cancel ) {
			Log.d(CancelArrive.TAG, "finish via cancel");
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		if ( v == OK ) {
			// save
			Log.d(CancelArrive.TAG, "finish via OK");
			performValidationAndSave(ActivityMode.CANCEL_ARRIVE);
		}
	}

	@Override
	protected boolean performValidationAndSave( final ActivityMode mode )
	{
		// Captures the on-screen text first, so the base save works on what the user typed.
		state = getCurrentFormState();
		return super.performValidationAndSave(mode);
	}

	/**
	 * State data for the cancel screen
	 *
	 */
	public static class CancelArriveStateData implements StateData
	{

		private static final long serialVersionUID = -6837593465796590231L;

		public String message;

		/**
		 * Cursor offset into message, restored by resetView.
		 */
		public int textPosition = 0;

	}
}
