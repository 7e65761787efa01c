/*
 * Shared base for the inbox and outbox screens. Subclasses supply reloadMessages and
 * loadMailStates and fill the static SORT_OPTIONS and MAIL_STATE maps. This class drives the list:
 * the current sortKey is read by reloadMessages on every resume and after each sort, send or
 * delete. Taps and the Read action go through openMessage. Reply, reply all and forward build a
 * new outgoing bean from the chosen message and open it the same way.
 */
package uk.co.cytarix.android.activities.messages;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.enums.MessageType;
import uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Base of the inbox and outbox lists. It reloads the messages on every resume, opens a message
 * when its row is tapped, offers switching between the boxes and sorting in the options menu, and
 * message actions in the row's context menu.
 */
public abstract class AbstractMessageList extends MiderelListActivity {

    /**
     * Mail state icons by state name, shared by both lists. Each subclass adds its own in
     * loadMailStates.
     */
    protected static final HashMap<String, Drawable> MAIL_STATE = new HashMap<String, Drawable>();

    /**
     * Sort labels by sort key, in key order. The keys must run from 0 with no gaps, because the
     * position chosen in the sort dialog becomes the sort key.
     */
    protected static final TreeMap<Integer, String> SORT_OPTIONS = new TreeMap<Integer, String>();

    /**
     * The SORT_OPTIONS key of the current order.
     */
    protected int sortKey = 0;

    /**
     * The title view of the titledlist layout, written by setTitleCount.
     */
    private TextView title;

    /**
     * Loads the messages into the list in the order of sortKey.
     */
    protected abstract void reloadMessages();

    /**
     * Adds this list's mail state icons to MAIL_STATE.
     */
    public abstract void loadMailStates();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titledlist);
        title = (TextView) findViewById(R.id.screentitle);
        // Without this registration no long press on a row would reach onCreateContextMenu or
        // onContextItemSelected.
        registerForContextMenu(getListView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up changes made on a message screen, such as a message marked read
        // or sent, when the user comes back.
        reloadMessages();
    }

    /**
     * Shows the title with a count after it, e.g. "Inbox (3)".
     */
    protected void setTitleCount(String title, String count) {
        this.title.setText(title + " (" + count + ")");
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter items are assumed to be message beans; another item type would fail this
        // cast.
        openMessage((AbstractMessageBean<?>) getListAdapter().getItem(position));
    }

    /**
     * The menu holds both boxes; each subclass hides its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messagelistmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Switching box replaces this list rather than stacking on it.
            case R.id.inbox:
                startActivity(new Intent(this, Inbox.class));
                finish();
                return true;
            case R.id.outbox:
                startActivity(new Intent(this, Outbox.class));
                finish();
                return true;
            case R.id.sortby:
                showSortOptions();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Subclasses show the group of actions that fits the message: incoming for replies and
     * forwarding, outgoing for sending.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.messagelistcontextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info gives the adapter position of the long-pressed row, which picks the
        // message every action below applies to.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        AbstractMessageBean<?> message = (AbstractMessageBean<?>) getListAdapter().getItem(position);
        switch (item.getItemId()) {
            case R.id.read:
                openMessage(message);
                return true;
            case R.id.reply:
                openResponse(MessageType.REPLY, message);
                return true;
            case R.id.reply_all:
                openResponse(MessageType.REPLY_ALL, message);
                return true;
            case R.id.forward:
                openResponse(MessageType.FORWARD, message);
                return true;
            case R.id.send:
                // The list is reloaded after send and after delete, because both change which box
                // or row the message belongs in.
                message.send();
                reloadMessages();
                return true;
            case R.id.delete:
                message.delete();
                reloadMessages();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The whole bean is passed as an extra, so the message screen receives that bean rather than
     * an id to look up.
     */
    private void openMessage(AbstractMessageBean<?> message) {
        Intent i = new Intent(this, MiderelMessageActivity.class);
        i.putExtra(MiderelMessageActivity.MESSAGE, message);
        startActivity(i);
    }

    /**
     * Opens a new outgoing message answering the given one.
     */
    private void openResponse(MessageType type, AbstractMessageBean<?> message) {
        try {
            // Building the response can throw IOException, which is reported with the attachment
            // problem toast and opens nothing.
            openMessage(new OutboxMessageBean(type, message));
        } catch (IOException e) {
            ApplicationContext.showAttachmentProblemToast();
        }
    }

    private void showSortOptions() {
        MiderelAlertDialogBuilder.getBuilder(this)
                .setTitle(R.string.sortBy)
                .setSingleChoiceItems(SORT_OPTIONS.values().toArray(new String[SORT_OPTIONS.size()]), sortKey,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissed before reloading, so one tap both closes the dialog
                                // and applies the order.
                                dialog.dismiss();
                                sortKey = which;
                                reloadMessages();
                            }
                        })
                .create()
                .show();
    }

    /**
     * The views of one message row.
     */
    static class MessageViewHolder {
        /**
         * Filled once from the row's views, so a reused row can be refilled without looking them
         * up again.
         */
        TextView messageParty, subject, messageDate;
        ImageView hasAttachments, isRead;

        MessageViewHolder(View row) {
            messageParty = (TextView) row.findViewById(R.id.messageParty);
            subject = (TextView) row.findViewById(R.id.subject);
            messageDate = (TextView) row.findViewById(R.id.messageDate);
            hasAttachments = (ImageView) row.findViewById(R.id.hasAttachments);
            isRead = (ImageView) row.findViewById(R.id.isRead);
        }
    }
}
