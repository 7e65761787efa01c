/*
 * Binds an equipment item's condition to a spinner on the host activity. The constructor finds the
 * row, its container and the spinner, then wires up an adapter listing every condition and a
 * selection listener. onResume hands over the equipment, hides the row when it has no make/model,
 * selects its current condition and re-attaches the listener unless read-only. The listener writes
 * each pick straight into that equipment and recolours the container. onPause detaches the
 * listener, and saveState copies the spinner's selection into any ConditionContext.
 */
package uk.co.cytarix.android.activities.equipment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelMutableActivity;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;

public class ConditionSupport {

    /**
     * Null until onResume supplies it, and both the listener and configureSpinnerColour
     * dereference it, so onResume must run before any selection arrives.
     */
    private EquipTableBean equip = null;
    private AdapterView.OnItemSelectedListener conditionListener;
    private Spinner conditionSpinner;
    private ConditionAdapter conditionAdapter;
    private View conditionEquipRow;
    private MiderelMutableActivity ctx;
    private View conditionSpinnerParentLayout;
    private static final String TAG = ConditionSupport.class.getSimpleName();

    public ConditionSupport(MiderelMutableActivity context) {
        ctx = context;
        setup();
    }

    private void setup() {
        conditionSpinnerParentLayout = ctx.findViewById(R.id.conditionSpinnerContainer);
        this.conditionEquipRow = ctx.findViewById(R.id.conditionEquipRow);
        conditionSpinner = (Spinner) ctx.findViewById(R.id.conditionSpinner);

        // Each user choice is written to equip at once, not only at saveState, and the background
        // colour follows it.
        conditionListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                EquipTableBean.EquipCondition condition = (EquipTableBean.EquipCondition) parent.getItemAtPosition(position);
                equip.setCondition(condition);
                configureSpinnerColour();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        conditionAdapter = new ConditionAdapter(ctx);
        conditionSpinner.setAdapter(conditionAdapter);

        // Attached via post, so it is installed only after the work already queued on the
        // spinner's thread, not during setup itself.
        conditionSpinner.post(new Runnable() {
            public void run() {

                conditionSpinner.setOnItemSelectedListener(conditionListener);
            }
        });

    }

    public void onPause() {
        // A hidden row keeps whatever listener it had; otherwise the listener is removed so
        // spinner changes while paused are not written into equip.
        if (View.GONE == conditionEquipRow.getVisibility())
            return;
        conditionSpinner.setOnItemSelectedListener(null);
    }

    public void onResume(EquipTableBean context, final boolean readOnly) {
        equip = context;
        // No make/model means no condition row, and returning early skips selection, listener and
        // colouring for that equipment.
        conditionEquipRow.setVisibility(equip.getMakeModel() == null ? View.GONE : View.VISIBLE);
        if (View.GONE == conditionEquipRow.getVisibility())
            return;
        // The adapter holds EquipCondition.values() in order, so the position is the condition's
        // index in that array; for example, the first constant maps to position 0.
        conditionSpinner.setSelection(conditionAdapter.getPosition(equip.getCondition()));
        conditionSpinner.post(new Runnable() {
            public void run() {
                // In read-only mode no listener is attached, so no pick reaches equip through the
                // listener.
                conditionSpinner.setOnItemSelectedListener(readOnly ? null : conditionListener);
            }
        });
        // The colour is taken from equip directly, because the posted listener may not be attached
        // yet.
        configureSpinnerColour();
    }

    public void saveState(ConditionContext equip) {
        // An empty selection gives INVALID_POSITION; mapping that to null leaves the target's
        // condition unchanged instead of clearing it.
        EquipTableBean.EquipCondition selected = conditionSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? null : conditionAdapter.getItem(conditionSpinner.getSelectedItemPosition());
        if (selected != null) {
            equip.setCondition(selected);
        } else {
            Log.i(TAG, "Invalid condition Spinner Item Selection.  Not overriding existing condition");
        }
    }

    /**
     * Set the condition spinner to the 'normal' operational state.
     */
    public void setSelectedToOperational() {
        // The false argument moves the spinner without animation; this method itself changes only
        // the spinner, not equip.
        conditionSpinner.setSelection(conditionAdapter.getPosition(EquipTableBean.EquipCondition.OPERATIONAL), false);
    }

    public void setEnabled(boolean b) {
        conditionSpinner.setEnabled(b);
    }

    /**
     * Colour is added to the whole row of the spinner.  The dropdown entries
     * don't change colour.
     */
    private void configureSpinnerColour() {
        // A null condition falls through to the transparent background.
        if (equip.getCondition() == EquipTableBean.EquipCondition.OUT_OF_ACTION) {
            conditionSpinnerParentLayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.salmon));
        } else if (equip.getCondition() == EquipTableBean.EquipCondition.NEEDS_WORK) {
            conditionSpinnerParentLayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.yellow));
        } else {
            conditionSpinnerParentLayout.setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.transparent));
        }
    }

    /**
     * Lists every EquipCondition constant, with each one's text taken from its string resource in
     * fillView.
     */
    public static class ConditionAdapter extends ArrayAdapter<EquipTableBean.EquipCondition> {
        private Context ctx;

        public ConditionAdapter(@NonNull final Context context) {
            super(context, android.R.layout.simple_spinner_item, EquipTableBean.EquipCondition.values());
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ctx = context;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {

            //This is where the selected item is displayed
            return fillView(position, convertView, android.R.layout.simple_spinner_item, parent);
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {

            return fillView(position, convertView, R.layout.checked_text_view, parent);
        }

        /**
         * Recycling relies on the holder stored in the view tag, so any view passed back here must
         * have been inflated by this method, and both layouts need an android.R.id.text1 TextView.
         */
        private View fillView(final int position, View v, final int layoutResId, final ViewGroup parent) {
            ConditionViewHolder viewHolder;
            if (null == v) {
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(layoutResId, parent, false);
                viewHolder = new ConditionViewHolder(v);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ConditionViewHolder) v.getTag();
            }
            EquipTableBean.EquipCondition condition = getItem(position);
            viewHolder.textView.setText(condition == null ? "" : ctx.getString(condition.getEquipConditionPrintStr()));
            return v;
        }
    }

    /**
     * Caches the text1 lookup so recycled rows skip findViewById.
     */
    public static class ConditionViewHolder {
        private TextView textView;

        private ConditionViewHolder(View v) {
            textView = (TextView) v.findViewById(android.R.id.text1);
        }
    }
}
