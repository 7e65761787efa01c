/*
 * Lets the user pick recipient groups for the message passed in the launching intent under
 * "Message", and returns the edited message as the activity result. onCreate builds a
 * multiple-choice list backed by an empty adapter, and onStart reads the message. onResume loads
 * the groups from the database into the adapter, sorts them by name ignoring case, and checks
 * those already on the message. doSave copies the checked groups back onto the message and returns
 * it with RESULT_OK, while doCancel returns RESULT_CANCELED with no data. The adapter keeps no
 * check state of its own; it reads and writes the activity's ListView.
 */
package uk.co.cytarix.android.activities.messages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean;
import uk.co.cytarix.android.tablebeans.messages.MessageRecipientGroupBean;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

public class ContactList extends MiderelListActivity {
    /**
     * Resolved once when the class loads, so the application context must already exist before
     * this class is first used; it is used only for the row text colour.
     */
    private static Resources RESOURCES = ApplicationContext.getContext().getResources();
    private TextView title;
    private RecipientGroupArrayAdapter adapter;
    /**
     * Reused for every load in onResume; its columns and ordering are filled in once in onCreate.
     */
    private AbstractDatabaseBean.LoadParameters<MessageRecipientGroupBean> groupParms = new AbstractDatabaseBean.LoadParameters<MessageRecipientGroupBean>(MessageRecipientGroupBean.class);
    private AbstractMessageBean<?> message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recipientlist);
        title = (TextView) findViewById(R.id.screentitle);
        groupParms.columns = MessageRecipientGroupBean.COLUMNS;
        groupParms.orderBy = "RecipientGroup";

        // Starts empty; the database load in onResume fills it.
        adapter = new RecipientGroupArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<MessageRecipientGroupBean>());
        adapter.setNotifyOnChange(true);
        setListAdapter(adapter);
        // Multiple choice mode makes the ListView keep a checked flag per position, which
        // setSelected and getSelectedItems both depend on.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // With no focusable children taking the tap, a click on any part of a row toggles its
        // check.
        getListView().setItemsCanFocus(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        title.setText(getString(R.string.selectRecipients));
        // Read on every start; the load callback in onResume and doSave both dereference this
        // message, so the launching intent must carry it.
        message = (AbstractMessageBean<?>) getIntent().getSerializableExtra("Message");
    }

    @Override
    protected void onResume() {
        super.onResume();
        new AbstractDatabaseBean.LoadDatabaseBeans<MessageRecipientGroupBean>(this, MessageRecipientGroupBean.class, adapter,
                new TaskCompleteListener() {
                    @Override
                    public void onTaskComplete() {
                        // The sort must run before setSelected, because checks are stored by
                        // position; sorting after them would leave checks on the wrong groups.
                        adapter.sort(new Comparator<MessageRecipientGroupBean>() {
                            @Override
                            public int compare(MessageRecipientGroupBean lhs, MessageRecipientGroupBean rhs) {
                                return lhs.getRecipientGroup().compareToIgnoreCase(rhs.getRecipientGroup());
                            }
                        });
                        // Membership is tested with the group set's contains, so the loaded beans
                        // must compare equal to those held by the message.
                        adapter.setSelected(message.getRecipientGroups());
                    }
                }).execute(groupParms);
    }

    public void doSave(View v) {
        Intent data = new Intent();
        // The message's groups become exactly the checked rows, or an empty set when none are
        // checked.
        message.setRecipientGroups(adapter.getSelectedItems());
        data.putExtra("Message", message);

        setResult(RESULT_OK, data);
        finish();
    }

    public void doCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Built only when a row is first inflated, so the medium text style and light primary colour
     * are applied once per row view.
     */
    static class RecipientGroupHolder {
        CheckedTextView text;

        @SuppressWarnings("deprecation")
        public RecipientGroupHolder(Context context, View row) {
            text = (CheckedTextView) row.findViewById(android.R.id.text1);
            text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            text.setTextColor(RESOURCES.getColor(android.R.color.primary_text_light));
        }
    }

    static class RecipientGroupArrayAdapter extends ArrayAdapter<MessageRecipientGroupBean> {
        private ListView listView;
        private LayoutInflater inflater;

        public RecipientGroupArrayAdapter(Context context, int textViewResourceId, List<MessageRecipientGroupBean> items) {
            super(context, textViewResourceId, items);
            // The context must be a ContactList or this cast fails; it is built in onCreate after
            // setContentView, so the list view already exists.
            listView = ((ContactList) context).getListView();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Sets every position's check to whether its group is in the set. For example, with A, B,
         * C loaded and {B} passed, only position 1 ends checked and earlier checks on A or C are
         * cleared.
         */
        public void setSelected(Set<MessageRecipientGroupBean> groups) {
            MessageRecipientGroupBean item;

            for (int i = 0; i < this.getCount(); i++) {
                item = getItem(i);
                listView.setItemChecked(i, groups.contains(item));
            }
        }

        public HashSet<MessageRecipientGroupBean> getSelectedItems() {
            HashSet<MessageRecipientGroupBean> items = new HashSet<MessageRecipientGroupBean>();
            // The array holds positions, and get returns false for any position never recorded, so
            // unchecked rows are skipped.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < getCount(); i++) {
                if (checked.get(i)) {
                    items.add(getItem(i));
                }
            }
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // Always inflates the platform multiple-choice row, whatever resource id the
                // constructor received; recycled rows reuse the holder stored in their tag.
                row = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
                row.setTag(new RecipientGroupHolder(getContext(), row));
            }

            RecipientGroupHolder holder = (RecipientGroupHolder) row.getTag();
            MessageRecipientGroupBean item = getItem(position);

            holder.text.setText(item.getRecipientGroup());
            return row;
        }
    }
}
