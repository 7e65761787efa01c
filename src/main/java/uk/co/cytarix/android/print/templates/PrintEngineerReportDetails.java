/*
 * Prints the engineer's report for the current session or, when consolidation is on, for every
 * consolidated session of the job. Sessions are gathered in a sorted set and each becomes one
 * SessionReportDetail. The id of the last session in that order is passed to every entry so that a
 * separator line is drawn between entries but not after the final one. The hide flags are read
 * from settings before the entries are built, because each entry renders in its constructor and
 * reads them.
 */
package uk.co.cytarix.android.print.templates;

import android.content.Context;

import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class PrintEngineerReportDetails extends CompositePrintDocument {

	/**
	 * A TreeSet keeps the sessions in their natural order and drops any that compare equal.
	 */
	private TreeSet <SessionsTableBean> sessionBeans = new TreeSet<SessionsTableBean>();
	private JobSheetPrintJob.JobSheetPrintParameters parm;
	private boolean hideWorkingTimes;
	private boolean hideTravel;

	public PrintEngineerReportDetails(JobSheetPrintJob.JobSheetPrintParameters p) {
		super();
		this.parm = p;
		prepare();
	}

	public void prepare() {
		final SessionsTableBean session = parm.data.session;
    	if(parm.data.consolidate){
    		//print all the sessions on the same job consolidated together
   			sessionBeans.addAll(SessionsTableBean.getConsolidatedSessions(session.getJobID(), session.getSessionId()));
    	} else {
    		sessionBeans.add(SessionsTableBean.getInstance(session.getJobID(),session.getSessionId()));
    	}
    	
		// These must be set before the loop below, since each SessionReportDetail reads them
		// during construction.
		hideWorkingTimes = SettingsTableManager.isJobSheetHideWorkingTimes();
		hideTravel = SettingsTableManager.isJobSheetHideTravel();
		
	    // An empty set would make last() throw NoSuchElementException.
	    final Integer lastId = sessionBeans.last().getSessionId();
    	for(SessionsTableBean bean: sessionBeans){
	    	addComponent(new SessionReportDetail(bean.getSessionInfo(),lastId));
	    }

	}
	
	public class SessionReportDetail extends EzPrintDocument {
		private SessionInfoTableBean info;
		private Integer markerId;


		public SessionReportDetail(SessionInfoTableBean info2, Integer markerId) {
			super(null,false);
			this.info = info2;
			this.markerId = markerId;
			prepare();
		}


		@Override
		public void prepare() {
	    	Context ctx = ApplicationContext.getContext();
		    writeBoilerPlate(ctx.getString(R.string.dateColon), 10, 0);
		    // Labels go in column 0 and values in column 200 throughout this entry.
		    writeText(info.getVisitDate().toString(DateUtility.DAY_DISPLAY_FORMAT), 10, 200);
		    if (!hideWorkingTimes) {
			    
			    writeBoilerPlate(ctx.getString(R.string.workingHoursColon), 35, 0);
			    writeText(info.getPeriod1(), 35, 200);
			    // A second working period is printed in column 400 only when it is not blank.
			    if (StringUtils.isNotBlank(info.getPeriod2())) {
				    writeText(info.getPeriod2(), 35, 400);
			    }
			    writeBoilerPlate(ctx.getString(R.string.hoursOnSiteColon), 60, 0);
			    writeText(info.getTotalWorkTime()
						.normalizedStandard().toString(DateUtility.PERIOD_FORMAT), 60, 200);
		    }
		    // rows below keep their place even when working times are hidden
		    int row = 85;
		    if (!hideTravel) {
			    writeBoilerPlate(ctx.getString(R.string.travelHoursColon), row, 0);
			    writeText(info.getTravelPeriod()
						.normalizedStandard().toString(DateUtility.PERIOD_FORMAT), row, 200);
			    // The pre-increment places Mileage at row 110, and the following increment moves
			    // Details to 135; with travel hidden, Details stays at 85.
			    writeBoilerPlate("Mileage:", row += 25, 0);
			    writeText(info.getMileage().toString(), row, 200);
			    row+=25;
		    }
		    writeBoilerPlate(ctx.getString(R.string.detailsColon), row,0);
		    // The row returned after the wrapped report text places the separator beneath it.
		    row = writeText(info.getWorkReport(), row , 200);
		    
		    // Only the session matching the last id in the set omits the separator.
		    if (!info.getSessionId().equals(markerId)) {
		    	writeHorizontalLine(row, 0, 832);
		    }
		    
		}
		
	}
}
