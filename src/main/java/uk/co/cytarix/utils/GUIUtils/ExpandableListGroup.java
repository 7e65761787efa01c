package uk.co.cytarix.utils.GUIUtils;

import android.app.Activity;
import android.view.View;

/**
 * An interface to be implemented by an object to populate an expandable List Group
 */
public interface ExpandableListGroup {
    /**
     * The flag comes before convertView here, the reverse of ExpandableListChild.getChildView.
     */
    public View getGroupView(Activity context, final boolean isLastChild, View convertView);
    public int getGroupType();
    public boolean isChildSelectable();
    public boolean isEmpty();
}
