/*
 * Shows received messages in a list, reloading them from the database in the order chosen by
 * sortKey and reloading again whenever a NEW_MESSAGES broadcast arrives between onResume and
 * onPause. onResume fills the shared sort labels and registers the broadcast receiver, and onPause
 * removes it; the static inboxFlag mirrors that same span. reloadMessages turns the sort key into
 * an ORDER BY clause, loads InboxMessageBean rows into the adapter, then sets the title count and
 * clears the new-message notification status. The adapter draws each row with sender, subject, a
 * date or time, an attachment marker and a status icon from the shared MAIL_STATE drawable cache.
 */
package uk.co.cytarix.android.activities.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.notification.NewMessagesNotification;
import uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean;
import uk.co.cytarix.android.tablebeans.messages.InboxMessageBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.valueobjects.ServiceSingleton;

/**
 * List of received messages.
 */
public class Inbox extends AbstractMessageList {
    private final static String TAG = Inbox.class.getSimpleName();
    /**
     * Action of the broadcast that triggers a reload; the sender must use exactly this string.
     */
    public static final String NEW_MESSAGES = "co.uk.cytarix.android.NEW_MESSAGES";
    /**
     * Static so other code can tell, without an instance, whether the inbox is between onResume
     * and onPause.
     */
    public static boolean inboxFlag = false;

    private final static String READ = "READ";
    private final static String REPLIED = "REPLIED";
    private final static String FORWARDED = "FORWARDED";
    private final static String INFO = "INFO";

    private AbstractDatabaseBean.LoadParameters<InboxMessageBean> messageParms = new AbstractDatabaseBean.LoadParameters<InboxMessageBean>(InboxMessageBean.class);
    private InboxListAdapter inboxAdapter;
    /**
     * Keeps onPause from unregistering a receiver that onResume never registered.
     */
    private boolean mReceiversRegistered = false;
    /**
     * Passed to registerReceiver so onReceive runs on the thread that built this activity, where
     * the adapter may be touched.
     */
    private final Handler mHandler = new Handler();

    /**
     * Received a new messages broadcast intent, reload the messages.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only NEW_MESSAGES, and this check applies the same rule again
            // inside the receiver.
            if (intent.getAction().equals(NEW_MESSAGES)) {
                reloadMessages();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageParms.columns = InboxMessageBean.COLUMNS;
        inboxAdapter = new InboxListAdapter(this, R.layout.messagerow, new ArrayList<InboxMessageBean>());
        setListAdapter(inboxAdapter);
        // Resets the shared message status to 0 each time this screen is created.
        ServiceSingleton.getInstance().setMessageStatus(0);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // SORT_OPTIONS is shared with other message lists, so it is cleared and refilled with the
        // inbox labels on every resume. Positions 0 to 2 must match the cases in reloadMessages,
        // and the string array needs at least three entries.
        SORT_OPTIONS.clear();
        String[] options = getResources().getStringArray(R.array.inboxSortOptions);
        SORT_OPTIONS.put(0, options[0]);
        SORT_OPTIONS.put(1, options[1]);
        SORT_OPTIONS.put(2, options[2]);

        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(NEW_MESSAGES);
        // Registered with no sender permission and delivered through mHandler.
        this.registerReceiver(mIntentReceiver, intentToReceiveFilter, null, mHandler);
        mReceiversRegistered = true;
        Inbox.inboxFlag = true;
        Log.d(TAG, "Intent receiver registered");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Inbox.inboxFlag = false;
        if (mReceiversRegistered) {
            Log.d(TAG, "unregistering intent receivers");
            this.unregisterReceiver(mIntentReceiver);
        }
    }

    /**
     * Create the option menu.
     *
     * @param menu - the Option Menu to add menu items to
     * @return true to display the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inbox entry is hidden because this is the inbox; the outbox entry is shown so the
        // user can switch.
        menu.findItem(R.id.inbox).setVisible(false);
        menu.findItem(R.id.outbox).setVisible(true);
        return true;
    }

    /**
     * Display a context menu for the selected message, typically in response to a long click.
     * We need to modify the context menu options depending on whether we are on the inbox or outbox.
     *
     * @param menu     - the context menu that is being built
     * @param v        - the view for which the context menu is being built
     * @param menuInfo - extra information about the item for which the context menu should be shown.
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        AbstractMessageBean<?> message = (AbstractMessageBean<?>) getListAdapter().getItem(position);
        // The incoming group is shown only for messages that are not receipts; the outgoing group
        // is always hidden here.
        menu.setGroupVisible(R.id.incoming, BooleanUtils.negate(message.isReceipt()));
        menu.setGroupVisible(R.id.outgoing, false);
    }

    /* (non-Javadoc)
     * @see uk.co.cytarix.android.activities.messages.AbstractMessageList#reloadMessages()
     */
    @Override
    protected void reloadMessages() {
        // Key 0 orders by sender, 1 by received time newest first, and 2 by subject; any other key
        // leaves orderBy as it was.
        switch (sortKey) {
            case 1:
                messageParms.orderBy = "ReceivedTime DESC";
                break;
            case 0:
                messageParms.orderBy = "Employee";
                break;
            case 2:
                messageParms.orderBy = "Subject";
                break;
            default:
                break;
        }
        AbstractDatabaseBean.LoadDatabaseBeans<InboxMessageBean> reload = new AbstractDatabaseBean.LoadDatabaseBeans<InboxMessageBean>(Inbox.this, InboxMessageBean.class, inboxAdapter, new TaskCompleteListener() {

            @Override
            public void onTaskComplete() {
                // Runs after the load fills the adapter, so the count is current; for example, 5
                // loaded rows put "5" beside the inbox label.
                setTitleCount(getString(R.string.inbox), Integer.toString(inboxAdapter.getCount()));
                NewMessagesNotification.getInstance().clearStatus();
            }
        });
        reload.execute(messageParms);
    }

    /**
     * Caches email state drawable resources in a static map.
     */
    public void loadMailStates() {
        // Fills the static map shared by message lists; the adapter calls this only when READ is
        // absent, so it normally runs once per process.
        Resources resources = getResources();
        MAIL_STATE.put(READ, resources.getDrawable(R.drawable.emailopen));
        MAIL_STATE.put("UNREAD", resources.getDrawable(R.drawable.email));
        MAIL_STATE.put(REPLIED, resources.getDrawable(R.drawable.emailreplied));
        MAIL_STATE.put(FORWARDED, resources.getDrawable(R.drawable.emailforward));
        MAIL_STATE.put(INFO, resources.getDrawable(R.drawable.emailinfo));
    }

    private class InboxListAdapter extends ArrayAdapter<InboxMessageBean> {
        private int myRowLayout;
        /**
         * Midnight at the start of the day the adapter was built; it is fixed from then on, so the
         * date-or-time split does not move if the screen stays open past midnight.
         */
        private LocalDateTime today = LocalDate.now().toLocalDateTime(LocalTime.MIDNIGHT);

        public InboxListAdapter(Inbox context, int textViewResourceId, ArrayList<InboxMessageBean> items) {
            super(context, textViewResourceId, items);
            myRowLayout = textViewResourceId;

            // The presence of READ serves as the sign that the whole cache is loaded.
            if (BooleanUtils.negate(MAIL_STATE.containsKey(READ))) {
                context.loadMailStates();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // This getSystemService belongs to the enclosing Inbox activity.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(myRowLayout, null);
                row.setTag(new MessageViewHolder(row));
            }

            MessageViewHolder holder = (MessageViewHolder) row.getTag();

            InboxMessageBean message = getItem(position);

            holder.messageParty.setText(message.getEmployee());
            holder.subject.setText(message.getSubject());

            LocalDateTime received = DateUtility.parseDateTime(message.getReceivedTime());
            // Messages received before today's midnight show date and time, and today's show only
            // the time. For example, one at 09:15 today shows the time, while one at 23:59
            // yesterday shows the full date.
            if (received.isBefore(today)) {
                holder.messageDate.setText(DateUtility.getDisplayFormat(received, DateUtility.DATE_TIME_DISPLAY_FORMAT));
            } else {
                holder.messageDate.setText(DateUtility.getDisplayFormat(received, DateUtility.SIMPLE_TIME_FORMAT));
            }

            holder.hasAttachments.setVisibility((message.hasAttachments() ? View.VISIBLE : View.INVISIBLE));

            // Icon precedence is receipt, then replied, then forwarded, then unread or read. A
            // message that was both replied to and forwarded shows the replied icon.
            if (message.isReceipt()) {
                holder.isRead.setImageDrawable(MAIL_STATE.get(INFO));
            } else if (message.isRepliedto()) {
                holder.isRead.setImageDrawable(MAIL_STATE.get(REPLIED));
            } else if (message.isForwarded()) {
                holder.isRead.setImageDrawable(MAIL_STATE.get(FORWARDED));
            } else {
                if (message.isMessageUnread())
                    holder.isRead.setImageDrawable(MAIL_STATE.get("UNREAD"));
                else
                    holder.isRead.setImageDrawable(MAIL_STATE.get(READ));
            }

            return row;
        }

    }
}
