package uk.co.cytarix.utils.GUIUtils;

import android.app.Activity;
import android.view.View;

/**
 * An interface to be implemented by an object to populate an expandable List Child
 */
public interface ExpandableListChild {
    /**
     * Returns this child's row view; convertView may be a view being reused.
     */
    public View getChildView(Activity context, View convertView, final int childPosition, final boolean isLastChild);
    public int getChildType();
}
