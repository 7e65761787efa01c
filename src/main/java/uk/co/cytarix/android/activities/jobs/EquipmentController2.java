/*
 * Fills an expandable equipment list for the customer sign-off screen. setUp builds the adapter
 * from the sign-off state once, guarded by setUpCompleted, and installs a child click handler
 * that, for rows in done groups, toggles a detail panel and swaps the expander icon on the ref
 * text. resetView and setState do nothing, so the list is not rebuilt after setup.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import uk.co.cytarix.android.R;

public class EquipmentController2 extends ViewController {
	
	private ExpandableListView mView;
	ExpandableEquipmentListAdapter mAdapter;
	
	private CustomerSignOff context;
	
	public EquipmentController2(CustomerSignOff context, int layoutToInflate) {
		super(context, layoutToInflate);
		this.context = context;
	}

	@Override
	protected void initialise() {
		super.initialise();
		// The inflated layout must hold android.R.id.list, or setUp has no list to configure.
		mView = (ExpandableListView) view.findViewById(android.R.id.list);
	}

	@Override
	public void setUp(SessionStateActivity.StateData state) {
		if (setUpCompleted)
			return;
		mAdapter = new ExpandableEquipmentListAdapter(context, (CustomerSignOff.CustSignOffStateData) state);
		
		Resources res = context.getResources();
		// The built-in indicators are cleared because the click handler draws its own expander
		// icon on the ref text.
		mView.setChildIndicator(null);
		mView.setGroupIndicator(null);
		final Drawable minimised = res.getDrawable(R.drawable.expander_ic_minimized);
		final Drawable maximised = res.getDrawable(R.drawable.expander_ic_maximized);
		
		mView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning false for groups that are not done leaves the click to the list's
				// default handling.
				if (!mAdapter.isDoneItem(groupPosition))
					return false;
				View detail = v.findViewById(R.id.jobDetailsItem);
				TextView ref = (TextView) v.findViewById(R.id.ref1);
				Drawable d = null;
				// Any other visibility, such as INVISIBLE, leaves d null, so the icon is cleared.
				switch (detail.getVisibility()) {
				case View.VISIBLE:
					detail.setVisibility(View.GONE);
					d = minimised;
					break;
				case View.GONE:
					detail.setVisibility(View.VISIBLE);
					d = maximised;
					break;
				}
				ref.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				return true;
			}
			
		});
		
		mView.setAdapter(mAdapter);
		setUpCompleted = true;
	}
	
	@Override
	public void resetView(SessionStateActivity.StateData state) {
		
	}

	@Override
	public void setState(SessionStateActivity.StateData state) {
		
	}
}
