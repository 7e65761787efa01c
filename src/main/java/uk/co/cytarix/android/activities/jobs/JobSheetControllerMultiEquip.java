/*
 * Shows the sign-off job sheet for jobs with several pieces of equipment as an ExpandableListView.
 * A non-selectable header holds the job number, site, currency title, one report row per session,
 * and the details a MultiEquipmentJobDetailHandler adds. An ExpandableEquipmentListAdapter
 * supplies the equipment groups. setUp configures the list once, wires a child-click toggle, and
 * adds the header before setting the adapter. reInitialise swaps in a new header and adapter built
 * from new state data, and resetView is left empty because rebuilding happens there instead.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.TreeSet;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * Used when there is more than one equipment record in the current jobs sheet
 */
public class JobSheetControllerMultiEquip extends ViewController {
	/**
	 * Re-read from settings on every getJobHeader call, before any session row is built.
	 */
	private boolean hideWorkingTimes = false;
	private boolean hideTravel = false;
	
	private CustomerSignOff context;
	private ExpandableListView mView;
	/**
	 * Replaced on every reInitialise. The click listener reads this field rather than a captured
	 * copy, so it always asks the current adapter.
	 */
	private ExpandableEquipmentListAdapter mAdapter;
	/**
	 * Holds the sessions for the header rows, ordered by SessionsTableBean's comparison; each
	 * getJobHeader call clears and refills it.
	 */
	private TreeSet<SessionsTableBean> sessionBeans;
	/**
	 * Kept so reInitialise can remove exactly the header it added before adding a new one.
	 */
	private View headerView;
	
	/**
	 * Set Constructor
	 * 
	 * @param context
	 *            - to use
	 * @param resource
	 *            - id of the xml layout
	 */
	public JobSheetControllerMultiEquip(CustomerSignOff context, int resource) {
		super(context, resource);
		this.context = context;
		sessionBeans = new TreeSet<SessionsTableBean>();
	}

	@Override
	protected void initialise() {
		super.initialise();
		// The list is looked up inside this controller's view using the platform's standard list
		// ID.
		mView = (ExpandableListView) view.findViewById(android.R.id.list);
	}

	@Override
	public void setUp(SessionStateActivity.StateData state) {
		// Later calls return at once; reInitialise is what rebuilds the header and adapter
		// afterwards.
		if(setUpCompleted) return;
		mAdapter = new ExpandableEquipmentListAdapter(context, (CustomerSignOff.CustSignOffStateData) state);
		Resources res = context.getResources();
		// The built-in indicators and dividers are removed, and expansion is instead shown by the
		// drawables the listener swaps onto each item.
		mView.setChildIndicator(null);
		mView.setDividerHeight(0);
		mView.setGroupIndicator(null);
		// Min marks a collapsed detail and Max an expanded one.
		final Drawable Min = res.getDrawable(R.drawable.expander_ic_minimized);
		final Drawable Max = res.getDrawable(R.drawable.expander_ic_maximized);
		mView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Clicks on items the adapter does not mark as done return false and stay
				// unhandled. For done items, the detail view is toggled and returning true
				// consumes the click.
				if (!mAdapter.isDoneItem(groupPosition))
					return false;
				View detail = v.findViewById(R.id.jobDetailsItem);
				TextView ref = (TextView) v.findViewById(R.id.ref1);
				Drawable icon = null;
				// Only VISIBLE and GONE are switched. Any other visibility leaves icon null, which
				// clears the drawable on ref1.
				switch (detail.getVisibility()) {
				case View.VISIBLE:
					detail.setVisibility(View.GONE);
					icon = Min;
					break;
				case View.GONE:
					detail.setVisibility(View.VISIBLE);
					icon = Max;
					break;
				}
				
				ref.setCompoundDrawablesWithIntrinsicBounds(icon, null, null,
						null);
				return true;
			}
		});
		// The header goes in before setAdapter because older Android list views reject headers
		// added after an adapter is set. Passing false makes the header non-selectable.
		headerView = getJobHeader((CustomerSignOff.CustSignOffStateData)state);
		mView.addHeaderView(headerView, null, false);
		mView.setAdapter(mAdapter);

		setUpCompleted = true;

	}
	
	/**
	 * Gets the job header
	 * @param data - state data for multi equipment job
	 */
	private View getJobHeader(CustomerSignOff.CustSignOffStateData data){
		JobTableBean job = JobTableBean.getInstance(data.session.getJobID());
		// The hide flags are refreshed here because getSessionDetail, called below, reads them.
		this.hideWorkingTimes = SettingsTableManager.isJobSheetHideWorkingTimes();
		this.hideTravel = SettingsTableManager.isJobSheetHideTravel();
		sessionBeans.clear();
		// consolidate selects all consolidated sessions for this job and session; otherwise only
		// the single session is used.
		if(data.consolidate){
			sessionBeans.addAll(SessionsTableBean.
					getConsolidatedSessions(data.session.getJobID(), data.session.getSessionId()));
		}else {
			sessionBeans.add(SessionsTableBean.
					getInstance(data.session.getJobID(), data.session.getSessionId()));
		}
		
		View header = context.getLayoutInflater().inflate(R.layout.jobsheet_header, null);
		// Disabled and not clickable, so taps on the header do nothing.
		header.setEnabled(false);
		header.setClickable(false);
		((TextView)header.findViewById(R.id.jobno)).setText(job.getJobID().toString());
		((TextView)header.findViewById(R.id.site)).setText(job.getSiteName());
		((TextView)header.findViewById(R.id.pricetitle)).setText(context.getString(R.string.priceCurrency, SettingsTableManager.getBaseCurrencySymbol()));
		TableLayout reportTable = ((TableLayout)header.findViewById(R.id.jobreport));
		for(SessionsTableBean session :sessionBeans){
			reportTable.addView(getSessionDetail(session));
		}
		// Loaded with the same sessions as the rows. false is passed where the single-equipment
		// sheet passes its multiple-meter flag.
		MultiEquipmentJobDetailHandler jobDetailHandler = new MultiEquipmentJobDetailHandler(context,data);
		jobDetailHandler.loadData(sessionBeans);
		jobDetailHandler.addDetails(header, false);
		return header;
	}
	
	/**
	 * loads the individual row with hours worked and report content
	 * @param session - session to retrieve data from
	 * @return row for job report to be added to layout
	 */
	private View getSessionDetail(SessionsTableBean session){
		SessionInfoTableBean info = session.getSessionInfo();
		// Builds the row in the same way as the single-equipment sheet, driven by the hide flags
		// set in getJobHeader.
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.sessionrow, null);
		RelativeLayout oldTimeOnOffLayout = (RelativeLayout) row.findViewById(R.id.relativeLayout);
		TextView visitDate = (TextView)row.findViewById(R.id.initialVisitDate);
		TextView timeOnOff1OldLayout = (TextView)row.findViewById(R.id.period1);
		TextView timeOnOff2OldLayout = (TextView)row.findViewById(R.id.period2);
		LinearLayout timeOnOff1Row = (LinearLayout) row.findViewById(R.id.timeOnOff1Row);
		LinearLayout timeOnOff2Row = (LinearLayout) row.findViewById(R.id.timeOnOff2Row);
		TextView timeOnOff1 = (TextView)row.findViewById(R.id.timeOnOff1);
		TextView timeOnOff2 = (TextView)row.findViewById(R.id.timeOnOff2);
		TextView jobReport = (TextView)row.findViewById(R.id.text);
		//if configured to hide working hours then hide job sheet elements.
		row.findViewById(R.id.row_hours_on_site_label).setVisibility(hideWorkingTimes ? View.GONE:View.VISIBLE);
		row.findViewById(R.id.onsite).setVisibility(hideWorkingTimes?View.GONE:View.VISIBLE);
		timeOnOff1Row.setVisibility(hideWorkingTimes?View.GONE:View.VISIBLE);
		timeOnOff2Row.setVisibility(hideWorkingTimes?View.GONE:View.VISIBLE);
		//if travel is configured to be hidden then hide it
		row.findViewById(R.id.row_mileage_label).setVisibility(hideTravel ? View.GONE:View.VISIBLE);
		row.findViewById(R.id.milesTravelled).setVisibility(hideTravel ? View.GONE:View.VISIBLE);

		if(!hideWorkingTimes) {
			LocalDateTime timeOn1;
			LocalDateTime timeOn2 = null;
			LocalDateTime timeOff1;
			LocalDateTime timeOff2 = null;

			// A first time-on dated 1900 or earlier keeps only its time of day and is placed on
			// the visit date, and the first time-off follows it; the second pair is used as
			// stored.
			if (info.getTimeOn1().getYear() <= 1900) {
				timeOn1 = info.getVisitDate().toLocalDateTime(info.getTimeOn1().toLocalTime());
				timeOff1 = info.getVisitDate().toLocalDateTime(info.getTimeOff1().toLocalTime());
			} else {
				timeOn1 = info.getTimeOn1();
				timeOff1 = info.getTimeOff1();
			}

			if (info.getTimeOn2() != null) {
				timeOn2 = info.getTimeOn2();
			}
			if (info.getTimeOff2() != null) {
				timeOff2 = info.getTimeOff2();
			}
			// One row is used only when every present time falls on timeOn1's date. For example,
			// 09:00 to 17:00 on one day passes, but a time-off after midnight switches to the
			// two-row layout.
			boolean useSingleRow = false;
			// if all times on and off are on the same date then only display on one line
			if (timeOn1.toLocalDate().isEqual(timeOff1.toLocalDate()) &&
					(timeOn2 == null || timeOn1.toLocalDate().isEqual(timeOn2.toLocalDate())) &&
					(timeOff2 == null || timeOn1.toLocalDate().isEqual(timeOff2.toLocalDate()))) {
				useSingleRow = true;
				oldTimeOnOffLayout.setVisibility(View.VISIBLE);
				timeOnOff1Row.setVisibility(View.GONE);
				timeOnOff2Row.setVisibility(View.GONE);
			}

			if (useSingleRow) {
				visitDate.setText(timeOn1.toString(DateUtility.DAY_DISPLAY_FORMAT));
				timeOnOff1OldLayout.setText(info.getPeriod1());
				if (timeOn2 != null) {
					timeOnOff2OldLayout.setText(info.getPeriod2());
				}
			} else {
				// Full date-time text is shown for each period, and the second row is hidden when
				// its text is empty.
				timeOnOff1.setText(info.getPeriod1DateTime());
				if (!TextUtils.isEmpty(info.getPeriod2DateTime())) {
					timeOnOff2.setText(info.getPeriod2DateTime());
				} else {
					timeOnOff2Row.setVisibility(View.GONE);
				}
			}

			((TextView) row.findViewById(R.id.onsite)).setText(info.getTotalWorkTime().normalizedStandard().toString(DateUtility.LABOUR_PERIOD_FORMAT));
		}
		// normalizedStandard rewrites periods such as 90 minutes as 1 hour 30 minutes before they
		// are formatted.
		if(!hideTravel) {
			((TextView) row.findViewById(R.id.travelhours)).setText(info.getTravelPeriod().normalizedStandard().toString(DateUtility.PERIOD_FORMAT));
			((TextView) row.findViewById(R.id.milesTravelled)).setText(info.getMileage().toString());
		}
		// The work report is set whatever the hide flags are.
		jobReport.setText(info.getWorkReport());
		return row;
	}
	
	/**
	 * reinitialise the view with newly selected equipment details
	 * @param data - current job state data
	 */
	public void reInitialise(SessionStateActivity.StateData data){
		// The old header is removed first so the list never holds two headers. Then, as in setUp,
		// the new header is added before setAdapter.
		mView.removeHeaderView(headerView);
		mAdapter = new ExpandableEquipmentListAdapter(context, (CustomerSignOff.CustSignOffStateData) data);
		headerView = getJobHeader((CustomerSignOff.CustSignOffStateData)data);
		mView.addHeaderView(headerView, null, false);
		mView.setAdapter(mAdapter);
		// Forces the visible rows to redraw from the new adapter's data.
		mView.invalidateViews();
	}

	@Override
	public void resetView(SessionStateActivity.StateData state) {
		// not used for this control as it is managed internally and has its own adapter that handles data
	}

	@Override
	public void setState(SessionStateActivity.StateData state) {

	}
}
