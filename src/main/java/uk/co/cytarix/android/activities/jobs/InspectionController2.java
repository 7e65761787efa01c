/*
 * Shows the customer sign-off inspections in an expandable list. initialise looks up the list
 * view, and setUp binds an adapter to the inspection list taken from the session state. resetView
 * expands the only group when there is exactly one inspection. setState writes the same list
 * reference back into the state.
 */
package uk.co.cytarix.android.activities.jobs;

import android.widget.ExpandableListView;

import java.util.ArrayList;

import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

public class InspectionController2 extends ViewController {

	private CustomerSignOff context;

	private ExpandableInspectionListAdapter mAdapter;

	private ExpandableListView mView;
	private ArrayList<InspectionsTableBean> inspections;

	public InspectionController2(CustomerSignOff context, int layoutId) {
		super(context, layoutId);
		this.context = context;
	}

	@Override
	protected void initialise() {
		super.initialise();
		mView = (ExpandableListView) view.findViewById(android.R.id.list);
	}
	
	@Override
	public void setUp(SessionStateActivity.StateData state) {

		// Guards against rebinding, so later calls keep the first adapter and list.
		if (setUpCompleted) {
			return;
		}

		// The state must be CustSignOffStateData, or this cast throws; mView must already be set
		// by initialise.
		inspections = ((CustomerSignOff.CustSignOffStateData) state).inspections;

		mAdapter = new ExpandableInspectionListAdapter(context, inspections);

		mView.setChildIndicator(null);
		mView.setDividerHeight(0);
		mView.setGroupIndicator(null);
		mView.setAdapter(mAdapter);

		setUpCompleted = true;
	}

	@Override
	public void resetView(SessionStateActivity.StateData state) {
		// Only a single inspection is auto-expanded; with two or more, all groups stay as they
		// are.
		if (((CustomerSignOff.CustSignOffStateData) state).inspections.size() == 1) {
			mView.expandGroup(0);
		}
	}
	
	@Override
	public void setState(SessionStateActivity.StateData state) {
		((CustomerSignOff.CustSignOffStateData) state).inspections = inspections;
	}
}
