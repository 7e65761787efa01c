package uk.co.cytarix.android.activities.jobs;

import android.view.View;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;

/**
 * {@link JobReportSupport} for Multiple Equipment Jobs.
 * Hides the session specific rows on the layout and disables the job type spinner.
 */
public class MultipleEquipmentJobReportSupport extends JobReportSupport {

    public MultipleEquipmentJobReportSupport(JobReport jobReport, SessionInfoTableBean theSession, JobInfoTableBean theJob) {
        // The superclass sets up the layout first. These rows are then hidden because they hold
        // session specific details.
        super(jobReport, theSession, theJob);
        //hide some fields in the layout
        context.findViewById(R.id.jobtyperow).setVisibility(View.GONE);
        context.findViewById(R.id.svcrow).setVisibility(View.GONE);
        context.findViewById(R.id.faultrow).setVisibility(View.GONE);
        context.findViewById(R.id.causerow).setVisibility(View.GONE);
        context.findViewById(R.id.actionrow).setVisibility(View.GONE);
        context.findViewById(R.id.furtherworktable).setVisibility(View.GONE);
    }

    @Override
    protected void setUpJobTypeSpinner() {
        // The spinner is filled by the superclass before being disabled, so it keeps its value but
        // can't be changed.
        super.setUpJobTypeSpinner();
        typeSpinner.setEnabled(false);
    }
}
