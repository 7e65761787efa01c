/*
 * Prints the job block from the print parameters' job and session data: job number, visit date and
 * order reference at rows 10, 35 and 60 with values at column 200, followed by the site data
 * starting at row 85.
 */
package uk.co.cytarix.android.print.templates;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;

public class PrintJobDetails extends EzPrintDocument {

    public PrintJobDetails(JobSheetPrintJob.JobSheetPrintParameters parm) {
        super(parm);
    }

    @Override
    public void prepare() {


        JobInfoTableBean job = parm.data.jobInfo;
        SessionInfoTableBean session = parm.data.sessionInfo;

        int row = 10;

        writeBoilerPlate(context.getString(R.string.jobNoColon), row, 0);
        writeBoilerPlate(context.getString(R.string.dateColon), row + 25, 0);
        writeBoilerPlate(context.getString(R.string.orderNoColon), row + 50, 0);

        writeText(job.getJobID().toString(), row, 200);
        writeText(session.getVisitDate().toString(DateUtility.DAY_DISPLAY_FORMAT), row + 25, 200);
        String orderNo = job.getReference();
        writeText(orderNo, row + 50, 200);

        // The row returned by writeSiteData is not kept, since nothing is written after the site
        // data.
        writeSiteData(row + 75);

    }
}
