/*
 * Connects the message screen's widgets to the MessageState kept by a MiderelMessageActivity.
 * setUp looks up the widgets once and attaches the phrase book helper to the body field. resetView
 * copies the state's message into the widgets and decides which widgets are editable and visible.
 * setState copies the edited subject, body, cursor position and receipt flags back into the state.
 * Phrase book results arrive through handleActivityResult under request code 1, and context menu
 * choices go to the phrase book, so setUp must run before either.
 */
package uk.co.cytarix.android.activities.messages;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.ViewController;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.tablebeans.messages.InboxMessageBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;

/**
 * Binds the message screen to the session state. The activity must be a MiderelMessageActivity, or
 * the constructor cast fails.
 */
public class MessageViewController extends ViewController {
    /**
     * Created in setUp with request code 1, the same code handleActivityResult routes back to it.
     */
    PhraseBookListener phraseBook;
    private View fromRow;
    private TextView from;
    private Button to;
    private EditText subject, body;
    private View receiptBoxes;
    private CheckBox deliveryReceipt, readReceipt;
    private MiderelMessageActivity context;

    public MessageViewController(Activity context, int layoutId) {
        super(context, layoutId);
        // Kept in its narrower type so the title view, editToList and the session state can be
        // reached.
        this.context = (MiderelMessageActivity) context;
    }

    /*
     * (non-Javadoc)
     * @see uk.co.cytarix.android.activities.jobs.ViewController#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return phraseBook.onContextItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see uk.co.cytarix.android.activities.jobs.ViewController#handleActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // phrase book request
            case 1:
                phraseBook.phraseBookResult(requestCode, resultCode, data);
                if (phraseBook.isTextChanged()) {
                    // Only the state is updated here; the widgets show the new text and cursor the
                    // next time resetView runs.
                    context.state.message.setBody(phraseBook.getPhraseString());
                    context.state.textPosition = phraseBook.getPhraseCursorPosition();
                }
                break;
            default:
                super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /* (non-Javadoc)
     * @see uk.co.cytarix.android.activities.jobs.ViewControllerInterface#setUp(uk.co.cytarix.android.activities.jobs.SessionStateActivity.StateData)
     */
    @Override
    public void setUp(SessionStateActivity.StateData state) {

        // Repeat calls return at once, so the listeners and phrase book are created only once.
        if (setUpCompleted)
            return;

        Activity viewContext = getContext();

        fromRow = viewContext.findViewById(R.id.fromRow);
        receiptBoxes = viewContext.findViewById(R.id.receiptboxes);

        from = (TextView) viewContext.findViewById(R.id.from);
        to = (Button) viewContext.findViewById(R.id.to);
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.editToList(v);
            }
        });

        subject = (EditText) viewContext.findViewById(R.id.subject);
        body = (EditText) viewContext.findViewById(R.id.message);

        phraseBook = new PhraseBookListener(viewContext, body, 1);

        readReceipt = (CheckBox) viewContext.findViewById(R.id.readreceipt);
        deliveryReceipt = (CheckBox) viewContext.findViewById(R.id.deliveryreceipt);

        setUpCompleted = true;
    }

    /*
     * (non-Javadoc)
     * @see uk.co.cytarix.android.activities.jobs.ViewController#resetView(uk.co.cytarix.android.activities.jobs
     * .SessionStateActivity.StateData)
     */
    @Override
    public void resetView(SessionStateActivity.StateData state) {

        // Returns without change when there is no state or no title view yet.
        if (state == null || context.getTitleView() == null)
            return;

        MiderelMessageActivity.MessageState myState = (MiderelMessageActivity.MessageState) state;
        boolean isOutgoing = myState.message.isOutgoing();
        boolean isDraft = myState.message.isDraft();
        // Only an outgoing draft can be edited; received and sent messages are read only.
        boolean editable = isOutgoing && isDraft;

        from.setEnabled(editable);
        to.setEnabled(editable);
        subject.setEnabled(editable);
        body.setEnabled(editable);
        deliveryReceipt.setEnabled(editable);
        readReceipt.setEnabled(editable);

        if (isOutgoing) {
            context.getTitleView()
                    .setText(
                            context.getString(R.string.msgTitle, context.getString((isDraft ? R.string.draft : R.string.sent))));
            fromRow.setVisibility(View.GONE);
            receiptBoxes.setVisibility(View.VISIBLE);

            // Outgoing messages are assumed to be OutboxMessageBean, and incoming ones
            // InboxMessageBean below; any other type fails the cast.
            OutboxMessageBean out = (OutboxMessageBean) myState.message;

            deliveryReceipt.setChecked(out.isDeliveryReceipt());
            readReceipt.setChecked(out.isReadReceipt());
        } else {
            context.getTitleView().setText(context.getString(R.string.msgTitle, context.getString(R.string.received)));
            fromRow.setVisibility(View.VISIBLE);
            receiptBoxes.setVisibility(View.GONE);

            InboxMessageBean in = (InboxMessageBean) myState.message;
            // Showing an unread received message marks it as read.
            if (in.isMessageUnread())
                in.markAsRead();
        }

        from.setText(myState.message.getFrom());
        to.setText(myState.message.getRecipientList());
        subject.setText(myState.message.getSubject());
        body.setText(myState.message.getBody());
        // textPosition must lie within the body text, or setSelection throws.
        body.setSelection(myState.textPosition);
    }

    /* (non-Javadoc)
     * @see uk.co.cytarix.android.activities.jobs.ViewController#setState(uk.co.cytarix.android.activities.jobs.SessionStateActivity.StateData)
     */
    @Override
    public void setState(SessionStateActivity.StateData state) {
        MiderelMessageActivity.MessageState data = (MiderelMessageActivity.MessageState) state;
        data.message.setSubject(subject.getText().toString());
        data.message.setBody(body.getText().toString());
        int textPos = body.getSelectionStart();
        // getSelectionStart gives -1 when there is no cursor, which is stored as 0 so resetView
        // can restore it.
        data.textPosition = (textPos == -1 ? 0 : textPos);

        // Receipt flags exist only on outgoing messages, so they are not saved for received ones.
        if (data.message.isOutgoing()) {
            OutboxMessageBean out = (OutboxMessageBean) data.message;
            out.setReadReceipt(readReceipt.isChecked());
            out.setDeliveryReceipt(deliveryReceipt.isChecked());
        }
    }
}
