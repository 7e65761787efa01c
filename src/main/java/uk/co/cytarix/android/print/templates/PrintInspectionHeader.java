package uk.co.cytarix.android.print.templates;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectReasonNotDoneTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;

/**
 * Prints the header information for an inspection
 */
public class PrintInspectionHeader extends AbstractInspectionPrintDocument {

    public PrintInspectionHeader(InspectionsTableBean inspect, JobSheetPrintJob.JobSheetPrintParameters p) {
        super(inspect, p);
    }

    @Override
    public void prepare() {

        String inspectID;
        int i = inspection.getInspectID();
        // A negative inspect ID prints the tbc string in place of a number.
        if (i < 0)
            inspectID = context.getString(R.string.tbc);
        else
            inspectID = Integer.toString(i);


        SessionInfoTableBean sessionInfo = inspection.session.getSessionInfo();

        writeBoilerPlate(context.getString(R.string.inspectionNoColon), 10, 0);
        writeBoilerPlate(context.getString(R.string.inspectionTypeColon), 35, 0);
        writeBoilerPlate(context.getString(R.string.dateColon), 60, 0);
        writeBoilerPlate(context.getString(R.string.jobNoColon), 85, 0);

        writeText(inspectID, 10, 200);
        writeText(inspection.template.getInspectTemplate(), 35, 200);
        writeText(sessionInfo.getVisitDate().toString(DateUtility.DAY_DISPLAY_FORMAT), 60, 200);
        writeText(inspection.getJobID().toString(), 85, 200);
        int row = 110;

        row = writeSiteData(row);

        // The outcome line starts 25 rows below the row returned by writeSiteData.
        row = row + 25;

        writeBoilerPlate(context.getString(R.string.outcomeColon), row, 0);

        String result;

        //check if not done
        if (inspection.isNotDone())
            result = context.getString(R.string.notDone);
        else {
            // Not done takes priority over pass or fail; otherwise a pass with recommendations, a
            // plain pass and a fail each get their own string.
            boolean passed = inspection.isPass();
            // isNotEmpty means recommendations made only of spaces still count here, whereas
            // PrintFailedInspections tests with isNotBlank.
            boolean hasQualifiedPass = StringUtils.isNotEmpty(inspection.getRecommendations());

            if (passed) {

                if (hasQualifiedPass) {
                    result = context.getString(R.string.passedWithRecommendations);
                } else
                    result = context.getString(R.string.passedUC);
            } else
                result = context.getString(R.string.failedUC);

        }
        row = writeText(result, row, 200);

        if (inspection.isNotDone()) {
            row = row + 25;

            writeBoilerPlate(context.getString(R.string.reasonColon), row, 0);
            // The reason is looked up by the stored not-done reason ID and written 25 rows below
            // the row returned for the outcome text.
            InspectReasonNotDoneTableBean reason = InspectReasonNotDoneTableBean.getInstance(inspection.getReasonNotDoneID());
            writeText(reason.getName(), row, 200);
        }
    }
}
