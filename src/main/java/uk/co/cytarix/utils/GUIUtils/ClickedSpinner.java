package uk.co.cytarix.utils.GUIUtils;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;

/**
 * A simple Spinner wrapper that adds an onClick Listener, which is simpler than
 * the one provided for onItemClick
 * <p/>
 */
public class ClickedSpinner extends AppCompatSpinner {
    private View.OnClickListener listener;

    public ClickedSpinner(Context context) {
        super(context);
    }

    public ClickedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickedSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An AdapterView throws if given a click listener, so the listener is kept here instead of
     * being passed to the superclass.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // remember the listener, we will need it later
        this.listener = listener;
    }

    /**
     * When a listener is set, a tap calls it instead of opening the dropdown and returns false.
     * Without one, the spinner behaves normally.
     */
    @Override
    public boolean performClick() {
        if (listener == null) {
            // user has not registered a listener
            return super.performClick();
        } else {
            listener.onClick(this);
            return false;
        }
    }

    /**
     * Bypasses the override so a listener can still open the dropdown.
     */
    public boolean performNormalClick() {
        // just call the default action for "clicked"
        return super.performClick();
    }
}
