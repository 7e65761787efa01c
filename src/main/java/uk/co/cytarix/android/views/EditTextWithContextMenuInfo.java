/*
 * An EditText that overrides getContextMenuInfo, so the menu info attached to each of its context
 * menu items is an EditTextContextMenuInfo wrapping this field.
 */
package uk.co.cytarix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText whose context menu items carry the field they were opened from, so an activity
 * with several such fields can tell them apart in onContextItemSelected.
 */
public class EditTextWithContextMenuInfo extends EditText {

	/**
	 * Only the constructor used for inflation from XML exists, so the view is created from a
	 * layout or with explicit attributes.
	 */
	public EditTextWithContextMenuInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view framework asks for this while building the context menu; a new object each time
	 * gives every opened menu its own info pointing back at this field.
	 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new EditTextContextMenuInfo(this);
	}

	/**
	 * Menu info naming the field the context menu was opened from.
	 */
	public static class EditTextContextMenuInfo implements ContextMenu.ContextMenuInfo {
		public final View targetView;

		public EditTextContextMenuInfo(View targetView) {
			this.targetView = targetView;
		}
	}
}
