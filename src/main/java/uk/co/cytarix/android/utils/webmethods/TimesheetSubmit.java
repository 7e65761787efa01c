/*
 * Submits a day's timesheet to the TimesheetSubmit service. It sends the date with job and
 * activity data, and receives job and activity results, a return message and an overall result.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utilclasses.DateUtility;

public class TimesheetSubmit extends MiderelWebMethod {
    public static final String ACTIVITY_RESULTS = "ActivityResults";
    public static final String JOB_RESULTS = "JobResults";
    public static final String TIMESHEET_SUBMIT_RESULT = "TimesheetSubmitResult";
    public static final String RETURN_MESSAGE = "ReturnMessage";
    public static final String SERVICE_NAME = TimesheetSubmit.class.getName();
    private static final String METHOD_NAME = "TimesheetSubmit";
    private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/TimesheetSubmit";
    private static final String SUBMIT_DATE = "SubmitDate";
    private static final String JOBS = "Jobs";
    private static final String ACTIVITIES = "Activities";

    /**
     * submitDate arrives already formatted as text by submit, and the order matches its Object
     * array.
     */
    public TimesheetSubmit(String submitDate, String jobs, String activities) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        this.addProperty(SUBMIT_DATE, submitDate);
        this.addProperty(JOBS, jobs);
        this.addProperty(ACTIVITIES, activities);
        this.addProperty(JOB_RESULTS);
        this.addProperty(ACTIVITY_RESULTS);
        this.addProperty(RETURN_MESSAGE);
        this.addProperty(TIMESHEET_SUBMIT_RESULT);
    }

    /**
     * Formats the date with DateUtility.ZULU_DATE_FORMAT before sending. This overload takes the
     * result property name separately, followed by the two result names to collect.
     */
    public static MiderelWebResponse submit(LocalDateTime submitDate, String jobs, String activities) throws MiderelRemoteDataException {
        return getRemoteData(SERVICE_NAME, TIMESHEET_SUBMIT_RESULT, new Object[]{submitDate.toString(DateUtility.ZULU_DATE_FORMAT), jobs, activities}, JOB_RESULTS, ACTIVITY_RESULTS);
    }
}
