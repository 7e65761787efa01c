/*
 * These tests drive the phrase book from the notes field of a new activity form, against a test
 * server that is started before each test and stopped after it. Long-clicking the notes opens a
 * dialog. In these tests, item 1 leads through the book to the phrase editor, and item 0 leads to
 * the book to pick a phrase. Each screen is opened from the one before, so results must be handed
 * back in reverse order, editor to book and then book to form, through answer. The second test
 * also saves the form and reads the notes back from the local database.
 */
package uk.co.cytarix.android.activities.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.OtherActivity;
import uk.co.cytarix.android.activities.jobs.model.JobListSelector;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityFormMode;
import uk.co.cytarix.android.wheels.TimeWheel;

@RunWith(RobolectricTestRunner.class)
public class PhraseBookTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Returns what the screen started for a result, run until it finishes, to the screen. */
    static Activity answer(Activity from, Activity started) throws Exception {
        // Takes the next start-for-result that was recorded on from, so each call must match one
        // earlier start, in the order the starts happened.
        ShadowActivity.IntentForResult sent = shadowOf(from).getNextStartedActivityForResult();
        // Robolectric finds the request code that belongs to the sent intent and calls from's
        // onActivityResult with the result code and intent that started has set.
        shadowOf(from).receiveResult(sent.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        return from;
    }

    /** From an activity's notes a new phrase is written in the editor and inserted, then picked again from the book. */
    @Test
    public void phraseIsAddedToTheBookAndPickedIntoActivityNotes() throws Exception {
        Activity menu = AppTestSupport.logIn("jsmith", "1234");
        // as the jobs list's new activity item opens the form
        Intent i = new Intent(menu, OtherActivity.class).putExtra("activityMode", OtherActivityFormMode.NEW).putExtra("activityID", -1)
                .putExtra("dateSelector", JobListSelector.getSelector("ALL"));
        // setup() takes the form through create, start and resume, so its views and long-click
        // handlers are live.
        OtherActivity form = Robolectric.buildActivity(OtherActivity.class, i).setup().get();
        EditText notes = form.findViewById(R.id.activityNotes);
        notes.performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Activity book = AppTestSupport.follow(form);
        Activity editor = AppTestSupport.follow(book);
        // The editor opens with its phrase type already set to the notes field it came from, and
        // that phrase is saved under this type.
        assertEquals("Activity Notes", ((Spinner) editor.findViewById(R.id.phrasetype)).getSelectedItem());
        ((EditText) editor.findViewById(R.id.phrase)).setText("Waiting for parts");
        editor.findViewById(R.id.OKButton).performClick();
        // The editor answers the book first, and only then can the book answer the form, which
        // mirrors the order in which the screens were opened.
        answer(book, editor);
        answer(form, book);
        // The inserted phrase gets a trailing space: "Waiting for parts" comes back as "Waiting
        // for parts ".
        assertEquals("Waiting for parts ", notes.getText().toString());
        notes.setText("Called office. ");
        // With the cursor at the end, the phrase is appended: "Called office. " followed by
        // "Waiting for parts " gives the string asserted below.
        notes.setSelection(notes.length());
        notes.performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        book = AppTestSupport.follow(form);
        // Lets the book's list fill before it is counted.
        AppTestSupport.idle(10);
        ListView list = ((PhraseBook) book).getListView();
        assertEquals(1, list.getAdapter().getCount()); // the activity phrases only
        shadowOf(list).performItemClick(0);
        answer(form, book);
        assertEquals("Called office. Waiting for parts ", notes.getText().toString());

        // picked with the cursor before existing text, the phrase goes in front of it and no letter is lost
        notes.setText("Called office.");
        // With the cursor at 0, the phrase and its space go before "Called office.", and the old
        // text is kept whole behind it.
        notes.setSelection(0);
        notes.performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        book = AppTestSupport.follow(form);
        AppTestSupport.idle(10);
        shadowOf(((PhraseBook) book).getListView()).performItemClick(0);
        answer(form, book);
        assertEquals("Waiting for parts Called office.", notes.getText().toString());
    }

    /** A phrase written in the editor and inserted into a new activity's notes is saved with the activity. */
    @Test
    public void phraseInsertedIntoActivityNotesIsSaved() throws Exception {
        Activity menu = AppTestSupport.logIn("jsmith", "1234");
        Intent i = new Intent(menu, OtherActivity.class).putExtra("activityMode", OtherActivityFormMode.NEW).putExtra("activityID", -1)
                .putExtra("dateSelector", JobListSelector.getSelector("ALL"));
        ActivityController<OtherActivity> form = Robolectric.buildActivity(OtherActivity.class, i).setup();
        form.get().findViewById(R.id.activityNotes).performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Activity book = AppTestSupport.follow(form.get());
        Activity editor = AppTestSupport.follow(book);
        ((EditText) editor.findViewById(R.id.phrase)).setText("Waiting for parts");
        editor.findViewById(R.id.OKButton).performClick();
        answer(book, editor);
        // Pausing before the result arrives means the result reaches a paused form, and the later
        // resume must not wipe the inserted text.
        form.pause(); // the form is left while the book is open, as on a device
        answer(form.get(), book);
        form.resume();
        // Sets the start time to midnight through the time wheel dialog before the form's OK saves
        // the activity.
        form.get().findViewById(R.id.timeButtonStart).performClick();
        TimeWheel start = (TimeWheel) ShadowDialog.getLatestDialog();
        start.setTime(LocalTime.MIDNIGHT);
        start.findViewById(R.id.okButton).performClick();
        form.get().findViewById(R.id.OKButton).performClick();
        // Gives the save time to finish before the database is read.
        AppTestSupport.idle(10);
        // stringForQuery returns the first column of the first row, which is the new activity's
        // notes when the table holds one activity.
        assertEquals("Waiting for parts ", DatabaseUtils.stringForQuery(ApplicationContext.getContext().getDBManager().getDB(),
                "SELECT Notes FROM Activity", null));
    }
}
