/*
 * Builds a JobAdd request from the fields of an add-job display bean and sends it with newJob().
 * newJob() returns the raw response with the result and failure message read back, and does no
 * local database work. Optional contact, equipment and service type values are replaced by empty
 * strings or 0 when missing. The site, due date and job type must be present, because they are
 * read without null checks.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.activities.jobs.displaybeans.AddJobDisplayBean;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utilclasses.DateUtility;

/**
 * SOAP connector class which will be used to connect to the MiderelWebService
 * which will process {@value #JOB_ADD_RESULT} transaction requests
 */
public class JobAdd extends MiderelWebMethod {
    public static final String SERVICE_NAME = JobAdd.class.getName();
    private static final String METHOD_NAME = "JobAdd";
    private static final String SOAP_ACTION = "http://www.pda-services.example/MiderelPDA/MiderelWebService/" + METHOD_NAME;
    public static final String JOB_ADD_RESULT = METHOD_NAME + "Result";
    public static final String FAILURE_MESSAGE = "FailureMessage";

    private static final String ORDER_NO = "OrderNo";
    private static final String TO_DO = "ToDo";
    private static final String DUE_DATE = "DueDate";
    private static final String CONTACT_PHONE_NO = "ContactPhoneNo";
    private static final String CONTACT_NAME = "ContactName";

    /**
     * Adds a new Job to the Server
     * @param display contains the information for the new job
     */
    public JobAdd(AddJobDisplayBean display) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        addProperty("SiteID", display.site.getCustomerId());
        // A missing contact sends an empty name and phone here and a contact ID of 0 further down.
        addProperty(CONTACT_NAME, display.contact == null ? "" : display.contact.getName());
        addProperty(CONTACT_PHONE_NO, display.contact == null ? "" : display.contact.getPhone());
        addProperty(ORDER_NO, display.orderNo);
        addProperty(TO_DO, display.toDo);
        addProperty("ContactID", display.contact == null ? 0 : display.contact.getContactId());
        // The due date is formatted with the short Zulu pattern. A null due date would fail here.
        addProperty(DUE_DATE, display.dueDate.toString(DateUtility.SHORT_ZULU_DATE_FORMAT));
        // The server-side equipment ID is sent, or 0 when no equipment was chosen.
        addProperty("EquipID", display.equipment == null ? 0 : display.equipment.getServerEquipId());
        addProperty("JobTypeID", display.jobType.getJobTypeID());
        addProperty("SvcTypeID", display.svcType != null ? display.svcType.getId() : 0);
        // The result and failure message are added with default values, giving the reply
        // properties read by newJob() their slots.
        addProperty(JOB_ADD_RESULT, true);
        addProperty(FAILURE_MESSAGE, "");
    }

    /**
     * The single-element array matches the constructor's only parameter.
     */
    public static MiderelWebResponse newJob(AddJobDisplayBean display) throws MiderelRemoteDataException {
        MiderelWebResponse wr = getRemoteProperties(SERVICE_NAME,
                new Object[]{display},
                JOB_ADD_RESULT,
                FAILURE_MESSAGE);
        return wr;
    }
}
