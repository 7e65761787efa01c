/*
 * Shows inspection rows in a dialog list, each with a name and a status icon. The icons are loaded
 * once into static fields from the application's resources when the class is first initialised,
 * and every instance shares them. getView picks the transparent icon for the add-new entry;
 * otherwise it checks the inspection's state in the order outstanding, not done, pass, and falls
 * back to failed.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.InspectionSupport;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

public class InspectionListDialogAdapter extends
        ArrayAdapter<InspectionsListRow> {

    private LayoutInflater inflater = null;

    /**
     * Static initialisation needs ApplicationContext to be ready before this class is first used.
     */
    private static Resources res = ApplicationContext.getContext()
            .getResources();
    private static Drawable passed = res.getDrawable(R.drawable.downloaded);
    private static Drawable failed = res.getDrawable(R.drawable.cancel);
    private static Drawable notDone = res.getDrawable(R.drawable.blue_hyphen);
    private static Drawable outstanding = res
            .getDrawable(R.drawable.question_mark_48px);
    private static Drawable addNew = res.getDrawable(R.drawable.transparent);

    public InspectionListDialogAdapter(ContextThemeWrapper context,
                                       int layoutResourceId, List<InspectionsListRow> objects) {
        super(context, layoutResourceId, objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public InspectionListDialogAdapter(ContextThemeWrapper context,
                                       final int layoutResourceId,
                                       final SessionsTableBean sessionBean,
                                       final Integer equipItemId) {
        // Starts from an empty, modifiable list, so rows can then be added through the
        // ArrayAdapter methods.
        this(context, layoutResourceId, new ArrayList<InspectionsListRow>());
    }

    public void refresh() {
        // Redraws the list after the underlying rows have changed.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = inflater.inflate(R.layout.inspectionitem, null);
            // The holder is kept in the row's tag so recycled rows skip findViewById.
            row.setTag(new InspectionListViewHolder(row));
        }

        InspectionListViewHolder holder = (InspectionListViewHolder) row.getTag();
        InspectionsListRow bean = getItem(position);

        holder.inspectionName.setText(bean.listEntry);

        final Drawable imageToUse;
        // The add-new entry is recognised by its text alone; its inspection field is never read,
        // so it may be null for that row.
        if (bean.listEntry.equals(InspectionSupport.ADD_NEW)) {
            imageToUse = addNew;
        } else {
            // Only real inspection rows set the status image to visible.
            holder.statusImage.setVisibility(View.VISIBLE);
            InspectionsTableBean inspect = bean.inspection;

            // Order decides the icon: an inspection that reports both outstanding and pass shows
            // the outstanding icon.
            if (inspect.isOutstanding()) {
                imageToUse = outstanding;
            } else if (inspect.isNotDone()) {
                imageToUse = notDone;
            } else if (inspect.isPass()) {
                imageToUse = passed;
            } else {
                imageToUse = failed;
            }
        }
        holder.statusImage.setImageDrawable(imageToUse);

        return row;
    }

    static class InspectionListViewHolder {
        TextView inspectionName;
        ImageView statusImage;

        public InspectionListViewHolder(View row) {
            this.inspectionName = (TextView) row
                    .findViewById(R.id.inspectionName);
            this.statusImage = (ImageView) row.findViewById(R.id.statusImage);
        }
    }
}
