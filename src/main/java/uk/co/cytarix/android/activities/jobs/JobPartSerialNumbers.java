/*
 * Lets the user mark serial numbers for a job part in a multiple-choice list and add new ones,
 * then hands the whole list back. The list arrives as a parcelable extra and is shown through
 * SerialNumberArrayAdapter. Each row's tick follows the bean's own selected flag, which clicks
 * toggle. New numbers come back from AddSerialNumber and are put at the top. Commit returns every
 * bean with its flag, cancel returns nothing, and back is blocked, so one of the two buttons must
 * be used.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.commons.lang3.BooleanUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.tablebeans.jobs.SerialNumber;
import uk.co.cytarix.android.tablebeans.jobs.UserSerialNumber;

public class JobPartSerialNumbers  extends MiderelListActivity {

    /**
     * Cached in the row's tag so recycled rows skip findViewById; the text is forced to black from
     * the shared RESOURCES.
     */
    static class SerialNoHolder {
        CheckedTextView text;

        public SerialNoHolder(final View row) {
            text = (CheckedTextView) row.findViewById(android.R.id.text1);
            text.setTextColor(RESOURCES.getColor(R.color.black));
        }
    }

    private static class SerialNumberArrayAdapter extends ArrayAdapter<SerialNumber> {
        private LayoutInflater inflater;
        private ArrayList<SerialNumber> serialNos;
        private ListView listView;

        public SerialNumberArrayAdapter(final Context context, final int resource,
                final ArrayList<SerialNumber> beans) {
            super(context, resource, beans);
            // The context must be a JobPartSerialNumbers, because the list view used for checked
            // state is taken from it.
            listView = ((JobPartSerialNumbers) context).getListView();
            // ArrayAdapter keeps this same list, so an insert on the adapter also adds to
            // serialNos, which doCommit returns.
            serialNos = beans;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reads ticks from the ListView's checked positions rather than from the beans' selected
         * flags; any position not present in the sparse array counts as unchecked.
         */
        public ArrayList<SerialNumber> getSelectedItems() {
            final ArrayList<SerialNumber> items = new ArrayList<SerialNumber>();
            final SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
            for (int i = 0; i < serialNos.size(); i++) {
                if (checkedItems.get(i)) {
                    items.add(serialNos.get(i));
                }
            }
            return items;
        }

        public ArrayList<String> getAllSerialNumbers() {
            final ArrayList<String> names = new ArrayList<String>();
            for (SerialNumber snBean : serialNos) {
                names.add(snBean.getSerialNo());
            }
            return names;
        }

        /**
         * Check if any of the serial numbers matches the given one, ignoring case.
         */
        public boolean contains(final String serialNo) {
            // Returns false for an empty list.
            boolean result = false;
            for (SerialNumber bean : serialNos) {
                if (bean.getSerialNo().equalsIgnoreCase(serialNo)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
                row.setTag(new SerialNoHolder(row));
            }
            final SerialNoHolder holder = (SerialNoHolder) row.getTag();
            final SerialNumber snBean = getItem(position);
            holder.text.setText(snBean.getSerialNo());
            // Ticks are re-applied from the bean on every bind, so they stay correct after rows
            // are recycled or after an insert at position 0 shifts every position.
            listView.setItemChecked(position, snBean.isSelected());
            return row;

        }
    }

    public static final String SERIAL_NUMBERS = "serial";
    public static final String TITLE = "title";

    private static final String TAG = JobPartSerialNumbers.class.getSimpleName();

    /**
     * Resolved once, when the class loads, from the application context.
     */
    private static Resources RESOURCES = ApplicationContext.getContext().getResources();

    private static final int SERIAL_ADD = 1;

    private TextView title;
    private SerialNumberArrayAdapter adapter;
    private int storeId;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobserialnos);
        title = (TextView) findViewById(R.id.screentitle);
        final ArrayList<SerialNumber> serialNumbers = getIntent().getParcelableArrayListExtra(SERIAL_NUMBERS);
        // Integer.MIN_VALUE stands for a missing StoreID and is passed to every added
        // UserSerialNumber.
        storeId = getIntent().getIntExtra("StoreID", Integer.MIN_VALUE);
        adapter = new SerialNumberArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, serialNumbers);
        adapter.setNotifyOnChange(true);
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        title.setText(getIntent().getStringExtra(TITLE));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        Log.d(TAG, "Clicked Item :" + position);
        final SerialNumber clickedItem = adapter.getItem(position);
        // The bean's flag decides the tick shown on the next bind, while the ListView toggles its
        // own check for the same click.
        clickedItem.setSelected(BooleanUtils.negate(clickedItem.isSelected()));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_CANCELED) {
            return; // ignore cancelled activities
        }
        if (SERIAL_ADD == requestCode) {
            // Newly added numbers go to the top, and setNotifyOnChange(true) makes the list
            // refresh.
            adapter.insert(new UserSerialNumber(data.getStringExtra(SERIAL_NUMBERS), storeId), 0);
        }

    }

    /**
     * Handles the commit button click, this returns the serial numbers.
     */
    public void doCommit(final View view) {
        final Intent data = new Intent();
        // Every bean is returned, selected or not, with its selected flag as last toggled.
        data.putParcelableArrayListExtra(SERIAL_NUMBERS, adapter.serialNos);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Handles the cancel button click - returns without passing values
     */
    public void doCancel(final View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void doAddSerial(final View view) {
        final Intent intent = new Intent(this, AddSerialNumber.class);
        // Every existing number is sent with the request; the result comes back under SERIAL_ADD.
        intent.putStringArrayListExtra(SERIAL_NUMBERS, adapter.getAllSerialNumbers());
        startActivityForResult(intent, SERIAL_ADD);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed with a toast, so the screen can only be left through commit or cancel.
        Toast.makeText(this, R.string.prevent_back, Toast.LENGTH_SHORT).show();
    }

}
