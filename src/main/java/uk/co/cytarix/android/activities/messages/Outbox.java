/*
 * Shows outgoing and draft messages as a list, loading them from the database in the background
 * and drawing each row with an ArrayAdapter. On each resume, onResume refills the shared
 * SORT_OPTIONS map with the outbox labels. reloadMessages turns the inherited sortKey into an
 * ORDER BY clause on the shared messageParms and starts a LoadDatabaseBeans task. That task fills
 * the adapter and then updates the title with the row count. The adapter fills the shared
 * MAIL_STATE icons on first use if the DRAFT entry is missing.
 */
package uk.co.cytarix.android.activities.messages;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

/**
 * 
 * Outbox Displays the messages that are yet to be sent and those that are drafted 
 **/
public class Outbox extends AbstractMessageList
{
    /**
     * Key into MAIL_STATE for the draft icon; loadMailStates stores the icon under the same
     * literal.
     */
    private static final String DRAFT = "DRAFT";

    private OutboxListAdapter outboxAdapter = null;

    /**
     * One parameters object is reused for every load, so each reload only overwrites orderBy; a
     * sortKey outside 0 to 3 keeps the previous ordering.
     */
    private AbstractDatabaseBean.LoadParameters<OutboxMessageBean> messageParms = 
    				new AbstractDatabaseBean.LoadParameters<OutboxMessageBean>(OutboxMessageBean.class);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Set once here because every later load passes this same object.
        messageParms.columns = OutboxMessageBean.COLUMNS;
        
        // The adapter starts empty and is filled by the database load task.
        outboxAdapter = new OutboxListAdapter(this, R.layout.messagerow, new ArrayList<OutboxMessageBean>());
        setListAdapter(outboxAdapter);
	}

    /**
     * On create options menu.
     *
     * @param menu the menu
     * @return true, if successful
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

        MenuItem inbox = menu.findItem(R.id.inbox);
        inbox.setVisible(true);
        MenuItem outbox = menu.findItem(R.id.outbox);
        outbox.setVisible(false);

		return true;
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo)menuInfo);
		OutboxMessageBean message = (OutboxMessageBean)outboxAdapter.getItem(info.position);
		if (message.isDraft())
		{
			menu.setHeaderTitle(R.string.draftMessage);
		}

		// Hide the inbox menu 
		menu.setGroupVisible(R.id.incoming, false);
		
		// show the outbox menu
		menu.setGroupVisible(R.id.outgoing, true);
		
		// can't re-send or send a sent message 
		menu.findItem(R.id.send).setVisible(message.isDraft()); 
		
		// when a draft is read then it is displayed so it can be edited
        menu.findItem(R.id.read).setTitle(message.isDraft() ? R.string.edit : R.string.read);
	}
		
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Cleared and refilled on every resume so the shared map holds this screen's labels; the
    	// string array must have at least four entries or indexing fails.
    	SORT_OPTIONS.clear();

        String[] options = getResources().getStringArray(R.array.outboxSortOptions);
        SORT_OPTIONS.put(0, options[0]);
        SORT_OPTIONS.put(1, options[1]);
        SORT_OPTIONS.put(2, options[2]);
        SORT_OPTIONS.put(3, options[3]);
    }
	
	/*
	 * (non-Javadoc)
	 * @see uk.co.cytarix.android.activities.messages.AbstractMessageList#loadMailStates()
	 */
    public void loadMailStates()
    {
       Resources r = getResources();
       // Rows that are not drafts show the UNREAD icon, so only these two keys are needed.
       MAIL_STATE.put("UNREAD", r.getDrawable(R.drawable.email));
       MAIL_STATE.put("DRAFT", r.getDrawable(R.drawable.emailopen));
    }
     
    @Override
    protected void reloadMessages()
    {
    	switch (sortKey)
    	{
    		case 0:
    			// Newest first.
    			messageParms.orderBy = "CreatedTime DESC";
    			break;
    		case 1:
    			// sort by sent time, falling back to the created time when not yet sent
    			messageParms.orderBy = "COALESCE(SentTime, CreatedTime) DESC";
    			break;
    		case 2:
    			messageParms.orderBy = "Subject";
    			break;
    		case 3:
    			messageParms.orderBy = "RecipientList";
    			break;
    	}
        // The load runs asynchronously, so the title count is set only in the completion callback,
        // after the adapter holds the loaded rows.
        new AbstractDatabaseBean. LoadDatabaseBeans<OutboxMessageBean>
															(this, OutboxMessageBean.class, outboxAdapter, new TaskCompleteListener()
			{
				@Override
				public void onTaskComplete()
				{
					setTitleCount(getString(R.string.outbox), Integer.toString(outboxAdapter.getCount()));
				}
			}).execute(messageParms);
    }

/**
 * An adapter to display the outbox.  
 */
private class OutboxListAdapter extends ArrayAdapter<OutboxMessageBean>
{
	int myRowLayout;
    /**
     * Midnight at the start of the current day, taken once when the adapter is built; for example,
     * a message sent yesterday at 16:00 shows date and time, while one sent today at 09:30 shows
     * only the time.
     */
    private LocalDateTime today = LocalDate.now().toLocalDateTime(LocalTime.MIDNIGHT);
    private Resources resources = Outbox.this.getResources();


    public OutboxListAdapter(Outbox context, int textViewResourceId, ArrayList<OutboxMessageBean> items) 
	{
		super(context, textViewResourceId, items);
		this.myRowLayout = textViewResourceId;
		// MAIL_STATE is shared through the base class, so the icons are loaded only when the draft
		// entry is absent.
		if (BooleanUtils.negate(MAIL_STATE.containsKey(DRAFT)))
	    {
	    	context.loadMailStates();
	    }
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		// Recycled rows keep their view holder in the tag, so inflation and view lookup happen
		// only for new rows.
		if(row == null) 
		{
			// holds references to the child views
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(myRowLayout, null);
			row.setTag(new MessageViewHolder(row));
		}
		
		MessageViewHolder holder = (MessageViewHolder)row.getTag();	
		OutboxMessageBean message = getItem(position);

		
		holder.messageParty.setText(message.getRecipientList());
		holder.subject.setText(message.getSubject()); 
		
		// A blank sent time marks an unsent message: the date is left empty and the recipients are
		// shown in black, while sent rows use gray.
		if (StringUtils.isBlank(message.getSentTime()))
		{
			holder.messageDate.setText("");
			holder.messageParty.setTextColor(resources.getColor(R.color.black));
		}
		else
		{
			holder.messageParty.setTextColor(resources.getColor(android.R.color.darker_gray));
			LocalDateTime sent = DateUtility.parseDateTime(message.getSentTime());
			if (sent.isBefore(today))
			{
				holder.messageDate.setText(sent.toString(DateUtility.DATE_TIME_DISPLAY_FORMAT));
			}
			else
			{
				holder.messageDate.setText(sent.toString(DateUtility.SIMPLE_TIME_FORMAT));				
			}
		}
		// INVISIBLE rather than GONE keeps the icon's space in the row layout.
		holder.hasAttachments.setVisibility(message.hasAttachments() ? View.VISIBLE : View.INVISIBLE);
		if (message.isDraft())
		{
			holder.isRead.setImageDrawable(MAIL_STATE.get(DRAFT));
		}
		else
		{
			holder.isRead.setImageDrawable(MAIL_STATE.get("UNREAD"));
		}
		return row;
	}
}
}
