/*
 * Builds timesheet list rows for job sessions, with one row per time range of a session.
 * createDisplayItems takes the session's ranges including travel and pairs each with the same
 * session info. The constructor loads the job record by job ID and takes the row's sort and end
 * times from the range. The job record supplies the site and category text. Totals receive job
 * time and travel time as separate figures.
 */
package uk.co.cytarix.android.activities.jobs.displaybeans;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.adapters.TimesheetListAdapter;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateRangeJobBreakdown;

public class TimesheetJobDisplayBean extends TimesheetListDisplayBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Resolved once, when the class loads, from the application context, so that context must
	 * exist before this class is first used.
	 */
	private static final Resources RES = ApplicationContext.getContext().getResources(); 
	
	private SessionInfoTableBean infoBean;
	private JobTableBean jobBean;
	
	public DateRangeJobBreakdown sessionTimes;
		
	public SessionInfoTableBean getInfoTableBean() {
		return infoBean;
	}
	
	public TimesheetJobDisplayBean(SessionInfoTableBean infoBean, DateRangeJobBreakdown sessionTimes) {
		this.infoBean = infoBean;
		this.sessionTimes = sessionTimes;
		// The job record is fetched once per row and reused by the text getters below.
		jobBean = JobTableBean.getInstance(this.infoBean.getJobID());
		this.sortDate = this.sessionTimes.getStart();
		this.endDate = this.sessionTimes.getEnd();
	}
	
	public int getJobID() {
		return infoBean.getJobID();
	}
	
	public String getSiteDetails() {
		// A blank postcode (null, empty or whitespace) gives the site name alone. Otherwise the
		// site name and postcode are joined using the commaSeparatedPair format.
		return StringUtils.isBlank(jobBean.getPostcode()) ? jobBean.getSiteName() :
			RES.getString(R.string.commaSeparatedPair, jobBean.getSiteName(), jobBean.getPostcode());
	}
	
	public String getJobCategoryAndId() {
		// Joins the job type's group and the job ID using the hyphenSeparatedPair format.
		return RES.getString(R.string.hyphenSeparatedPair, jobBean.jobType.getJobGroup(), String.valueOf(getJobID()));
	}
	
	public int getSessionID() {
		return infoBean.getSessionId();
	}
	
	/**
	 * A session with three ranges gives three rows sharing one SessionInfoTableBean. A session
	 * with no ranges gives an empty list.
	 */
	public static ArrayList<TimesheetJobDisplayBean> createDisplayItems(SessionsTableBean session) {
		
		ArrayList<TimesheetJobDisplayBean> result = new ArrayList<TimesheetJobDisplayBean>();
		List<DateRangeJobBreakdown> sessionsInDay = session.getSessionRangesWithTravel();
		
		for (DateRangeJobBreakdown breakdown: sessionsInDay) {
			result.add(new TimesheetJobDisplayBean(session.getSessionInfo(), breakdown));
		}
		return result;
	}
	
	@Override
	public void adjustSummary(TimesheetListAdapter.TimesheetTotals totals) {
		// Job and travel time are added separately, so the totals keep the two apart.
		totals.addJobPeriod(sessionTimes.getJobTime());
		totals.addTravelPeriod(sessionTimes.getTravelTime());
		
	}
}
