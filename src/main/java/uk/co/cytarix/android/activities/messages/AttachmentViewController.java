/*
 * Drives the attachments tab of the message screen through the ViewController lifecycle. setUp
 * finds the list and add button once. resetView, which calls setUp first, rebuilds the list from
 * the current message's attachments. The context-menu handler and the tap handler both index that
 * same attachment list, so positions in the view and in the message stay aligned only because each
 * change is followed by resetView.
 */
package uk.co.cytarix.android.activities.messages;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.ViewController;
import uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean;
import uk.co.cytarix.android.tablebeans.messages.MessageAttachmentBean;

/**
 * Controls the attachments tab of a message. It lists the attached files by name and opens one
 * when tapped or viewed from its context menu. In a draft the add button is shown and an
 * attachment can be removed. The activity must be a MiderelMessageActivity, or the constructor
 * cast fails.
 */
public class AttachmentViewController extends ViewController {
    private MiderelMessageActivity context;
    private ListView list;
    private View addButton;
    private AbstractMessageBean<?> message;

    public AttachmentViewController(Activity context, int layoutId) {
        super(context, layoutId);
        this.context = (MiderelMessageActivity) context;
    }

    @Override
    public void setUp(SessionStateActivity.StateData state) {
        // resetView calls setUp every time, so this guard keeps the listeners and context menu
        // registration from being set more than once.
        if (setUpCompleted) return;
        list = (ListView) view.findViewById(R.id.attachmentList);
        // Registered on the activity, which routes the context menu selection on to
        // onContextItemSelected here.
        context.registerForContextMenu(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter names were built in attachment order, so the tapped position is also
                // the index in the message's attachment list.
                context.viewFile(getAttachment(position).file);
            }
        });
        addButton = view.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.addAttachment(v);
            }
        });
        setUpCompleted = true;
    }

    @Override
    public void resetView(SessionStateActivity.StateData state) {
        setUp(state);
        // The state must be a MessageState; its message becomes the one every handler here reads.
        message = ((MiderelMessageActivity.MessageState) state).message;
        ArrayList<String> names = new ArrayList<String>();
        for (MessageAttachmentBean<?> attachment : message.getAttachments()) {
            names.add(attachment.file.getFilename());
        }
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        // Attachments can be added only to a draft.
        addButton.setVisibility(message.isDraft() ? View.VISIBLE : View.GONE);
    }

    /**
     * Attachments are added to and removed from the message itself, so there is nothing to copy.
     */
    @Override
    public void setState(SessionStateActivity.StateData state) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        MessageAttachmentBean<?> attachment = getAttachment(position);
        switch (item.getItemId()) {
            case R.id.view:
                context.viewFile(attachment.file);
                return true;
            case R.id.remove:
                // Only the stored attachment rows go; the file itself is left where it was picked.
                attachment.delete();
                // Removed from the in-memory list as well, so the rebuilt list at once drops the
                // row and keeps positions aligned.
                message.getAttachments().remove(attachment);
                resetView(context.state);
                return true;
            default:
                // False leaves items not handled here to other handlers.
                return false;
        }
    }

    private MessageAttachmentBean<?> getAttachment(int position) {
        return message.getAttachments().get(position);
    }
}
