/*
 * Builds the customer sign-off job sheet for a job with at most one piece of equipment. setUp
 * stores the job bean, the two hide settings and the activity's widgets. resetView then loads
 * either the consolidated sessions or the single session. It writes the job, site, currency and
 * equipment header, and appends one report row per session to the table. A JobDetailHandler loaded
 * with the same sessions supplies the meter reading and adds further details to this controller's
 * view. The isLoaded flag makes resetView build the sheet only once; reInitialise empties the
 * table and clears that flag so the next resetView rebuilds it.
 */
package uk.co.cytarix.android.activities.jobs;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class JobSheetController extends ViewController {
	private static final String TAG = JobSheetController.class.getSimpleName();
	private TextView jobno;
	private TextView site;
	private TextView equipno;
	private TextView makemodel;
	private TextView location;
	private TextView serialno;
	private TextView meter;
	private TextView priceTitle;
	
	/**
	 * Looked up from the session's job ID in setUp; resetView reads the site name and equipment
	 * from it.
	 */
	private JobTableBean job;
	private TableLayout reportTable;
	/**
	 * Holds the sessions shown as report rows, in TreeSet order by SessionsTableBean's own
	 * comparison; a bean that compares equal to one already held is not added again.
	 */
	private TreeSet<SessionsTableBean> sessionBeans;
	/**
	 * Copied from settings in setUp. When true, getSessionDetail hides the working-time widgets
	 * and never reads the session's times; hideTravel does the same for mileage and travel hours.
	 */
	private boolean hideWorkingTimes = false;
	private boolean hideTravel = false;
	
	/**
	 * True once resetView has built the sheet, so later resetView calls cannot append a second set
	 * of rows until reInitialise clears it.
	 */
	private boolean isLoaded;
	private CustomerSignOff context;

	/**
	 * constructor for job sheet
	 * @param context - activity
	 * @param resource - view resource
	 */
	public JobSheetController(CustomerSignOff context, int resource) {
		super(context, resource);
		this.context = context;
		isLoaded = false;
		sessionBeans = new TreeSet<SessionsTableBean>();
	}

	@Override
	public void setUp(SessionStateActivity.StateData state) {
		// Later calls return at once, so the settings and widget lookups happen only on the first
		// call.
		if(setUpCompleted) return;
		Log.v(TAG,"Setting Up Job Sheet View");
		CustomerSignOff.CustSignOffStateData data = (CustomerSignOff.CustSignOffStateData) state;
		job = JobTableBean.getInstance(data.session.getJobID());
		this.hideWorkingTimes = SettingsTableManager.isJobSheetHideWorkingTimes();
		this.hideTravel = SettingsTableManager.isJobSheetHideTravel();

		// The widgets are found through the activity, not through this controller's own view.
		jobno = (TextView) context.findViewById(R.id.jobno);
		site = (TextView) context.findViewById(R.id.site);
		equipno = (TextView) context.findViewById(R.id.equipno);
		makemodel = (TextView) context.findViewById(R.id.makemodel);
		location = (TextView) context.findViewById(R.id.location);
		serialno = (TextView) context.findViewById(R.id.serialno);
		meter = (TextView) context.findViewById(R.id.meter);
		priceTitle = (TextView) context.findViewById(R.id.pricetitle);
		reportTable = (TableLayout) context.findViewById(R.id.jobreport);
		setUpCompleted = true;
	}

	@Override
	public void resetView(SessionStateActivity.StateData state) {
		Log.v(TAG,"Resetting Data");
		// resetView reads job and the widget fields, so setUp must have run before it; while the
		// sheet is loaded, repeat calls do nothing.
		if(isLoaded) return;
		CustomerSignOff.CustSignOffStateData data = (CustomerSignOff.CustSignOffStateData) state;
		// The set outlives each load, so it is emptied first. consolidate pulls every session the
		// consolidated lookup returns for this job and session; otherwise only the one session is
		// used.
		sessionBeans.clear();
		if(data.consolidate){
			sessionBeans.addAll(SessionsTableBean.
					getConsolidatedSessions(data.session.getJobID(), data.session.getSessionId()));
		}else {
			sessionBeans.add(SessionsTableBean.
					getInstance(data.session.getJobID(), data.session.getSessionId()));
		}
		// The handler gets the same sessions as the rows, so its meter values and details match
		// them.
		JobDetailHandler jobDetailHandler = new JobDetailHandler(context,data);
		jobDetailHandler.loadData(sessionBeans);

		jobno.setText(data.session.getJobID().toString());
		site.setText(job.getSiteName());
		priceTitle.setText(context.getString(R.string.priceCurrency, SettingsTableManager.getBaseCurrencySymbol()));
		EquipTableBean equip = job.jobInfo.getEquipment();
		// Without equipment, rows equip1 to equip4 are hidden and locationValue stays null, which
		// also hides equip5. With equipment, equip5 still stays hidden when the location text is
		// empty.
		boolean hasEquip = equip != null;
		String locationValue = hasEquip ? equip.getLocation().getLocation() : null;
		context.findViewById(R.id.equip1).setVisibility(hasEquip? View.VISIBLE:View.GONE);
		context.findViewById(R.id.equip2).setVisibility(hasEquip? View.VISIBLE:View.GONE);
		context.findViewById(R.id.equip3).setVisibility(hasEquip? View.VISIBLE:View.GONE);
		context.findViewById(R.id.equip4).setVisibility(hasEquip? View.VISIBLE:View.GONE);
		context.findViewById(R.id.equip5).setVisibility(StringUtils.isEmpty(locationValue)? View.GONE:View.VISIBLE);
		if(hasEquip){
			equipno.setText(equip.getSiteEquipID());
			makemodel.setText(equip.getMakeModel().getMakeModel());
			serialno.setText(equip.getSerialNo());
			location.setText(locationValue);
			//GONE if has multiple meter readings. Values are all shown in rows instead of
			//in the top part of the jobsheet
			context.findViewById(R.id.equip4).setVisibility(jobDetailHandler.hasMultipleMeters()?View.GONE:View.VISIBLE);
			if(!jobDetailHandler.hasMultipleMeters()){
				meter.setText(jobDetailHandler.getPrimaryMeterReading());
			}
		}
		
		// Rows are appended rather than replaced, which is why isLoaded and reInitialise guard
		// against duplicates.
		for(SessionsTableBean session :sessionBeans){
			reportTable.addView(getSessionDetail(session));
		}
		// Passes the same multiple-meter answer that decided equip4, so the handler's details
		// agree with the header.
		jobDetailHandler.addDetails(view, jobDetailHandler.hasMultipleMeters());
		// Returns at once once setUp has completed.
		setUp(state);
		isLoaded = true;
	}
	
	/**
	 * loads the individual row with hours worked and report content
	 * @param session - session to retrieve data from
	 * @return row for job report to be added to layout
	 */
	private View getSessionDetail(SessionsTableBean session){
		SessionInfoTableBean info = session.getSessionInfo();
		// Inflated with no parent, so the caller has to add the row to the table.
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
		//hide the working time widgets if configured to do so.
		row.findViewById(R.id.row_hours_on_site_label).setVisibility(hideWorkingTimes ? View.GONE:View.VISIBLE);
		row.findViewById(R.id.onsite).setVisibility(hideWorkingTimes?View.GONE:View.VISIBLE);
		timeOnOff1Row.setVisibility(hideWorkingTimes?View.GONE:View.VISIBLE);
		timeOnOff2Row.setVisibility(hideWorkingTimes?View.GONE:View.VISIBLE);
		//hide travel hours and mileage if configured to do so
		row.findViewById(R.id.row_mileage_label).setVisibility(hideTravel ? View.GONE:View.VISIBLE);
		row.findViewById(R.id.milesTravelled).setVisibility(hideTravel ? View.GONE:View.VISIBLE);

		// When working times are hidden, none of the time fields are read and the date checks
		// below never run.
		if(!hideWorkingTimes) {
			LocalDateTime timeOn1;
			LocalDateTime timeOn2 = null;
			LocalDateTime timeOff1;
			LocalDateTime timeOff2 = null;

			// A first time-on dated 1900 or earlier keeps only its time of day and is placed on
			// the visit date; for example, 08:30 in year 1900 becomes 08:30 on the visit date. The
			// first time-off is moved the same way, while the second pair is used as stored.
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
			// A null second time-on or time-off does not block the single row. For example,
			// 08:00–12:00 and 13:00–17:00 on one day give one row, while a time-off after midnight
			// gives the two-row layout.
			boolean useSingleRow = false;
			// if all times on and off are on the same date then only display on one line
			if (timeOn1.toLocalDate().isEqual(timeOff1.toLocalDate()) &&
					(timeOn2 == null || timeOn1.toLocalDate().isEqual(timeOn2.toLocalDate())) &&
					(timeOff2 == null || timeOn1.toLocalDate().isEqual(timeOff2.toLocalDate()))) {
				useSingleRow = true;
				// This overrides the visibility set for the two-row widgets above.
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
				// The two-row layout shows full date-time text for each period, and the second row
				// is hidden when its text is empty.
				timeOnOff1.setText(info.getPeriod1DateTime());
				if (!TextUtils.isEmpty(info.getPeriod2DateTime())) {
					timeOnOff2.setText(info.getPeriod2DateTime());
				} else {
					timeOnOff2Row.setVisibility(View.GONE);
				}
			}

			((TextView) row.findViewById(R.id.onsite)).setText(info.getTotalWorkTime().normalizedStandard().toString(DateUtility.LABOUR_PERIOD_FORMAT));
		}
		// Joda's normalizedStandard rewrites a period such as 90 minutes as 1 hour 30 minutes
		// before formatting; the on-site work time above is treated the same way.
		if(!hideTravel) {
			((TextView) row.findViewById(R.id.travelhours)).setText(info.getTravelPeriod().normalizedStandard().toString(DateUtility.PERIOD_FORMAT));
			((TextView) row.findViewById(R.id.milesTravelled)).setText(info.getMileage().toString());
		}
		// The work report is filled whatever the hide settings are.
		jobReport.setText(info.getWorkReport());
		return row;
	}

	@Override
	public void setState(SessionStateActivity.StateData state) {
	}
	
	/**
	 * clears the UI ready for it to be reloaded
	 */
	public void reInitialise(){
		// Removing the rows and clearing isLoaded lets the next resetView rebuild the sheet from
		// fresh data.
		reportTable.removeAllViews();
		isLoaded = false;
	}
}
