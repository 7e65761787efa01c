/*
 * Searches the server's equipment at a site by make, model, serial and equipment numbers, and
 * builds EquipmentBean objects from the reply. findEquipment calls getEquipment, which passes the
 * criteria plus today's date to getRemoteProperties in the constructor's parameter order. Four
 * returned tables (equipment, contacts, service types and job types) are then joined in memory:
 * each equipment gets its own service types, job types and contacts. On failure a toast is shown
 * and an empty list is returned.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.search.EquipJobTypeBean;
import uk.co.cytarix.android.activities.equipment.search.EquipmentBean;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.site.SiteContactBean;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Equipment find uses site as part of the criteria.
 */

public class EquipmentFind extends MiderelWebMethod {

    public static final String EQUIPMENT_FIND_RESULT = "EquipmentFindResult";

    private static final String METHOD_NAME = "EquipmentFind";
    private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/" + METHOD_NAME;
    private static final String RECORD_LIMIT = "RecordLimit";

    public static final String SERVICE_NAME = EquipmentFind.class.getName();

    private static final String EQUIP_NO = "EquipNo";

    /**
     * jobDate is dereferenced and must not be null. Make and model are sent as empty strings when
     * null; the other strings are sent as given.
     */
    public EquipmentFind(final String make,
                         final String model,
                         final int siteId,
                         LocalDate jobDate,
                         final String serialNo,
                         final String equipNo,
                         final String custEquipNo,
                         final int recordLimit) {

        super(METHOD_NAME, SOAP_ACTION, 0, "");
        addProperty("Make", StringUtils.defaultString(make));
        addProperty("Model", StringUtils.defaultString(model));
        addProperty("SerialNo", serialNo);
        addProperty("SiteID", siteId);
        addProperty(EQUIP_NO, equipNo);
        addProperty("SiteEquipID", custEquipNo);
        addProperty(RECORD_LIMIT, recordLimit);
        // The date is sent as midnight of jobDate, formatted with the short Zulu pattern.
        addProperty("JobDate", jobDate.toLocalDateTime(LocalTime.MIDNIGHT).toString(DateUtility.SHORT_ZULU_DATE_FORMAT));

        //Adapt return properties to include complex tables
        addProperty("Equip");
        addProperty("JobTypes");
        addProperty("Contacts");
        addProperty("SvcTypes");
    }

    /**
     * This search uses a fixed read timeout of 45000 instead of the inherited value.
     */
    @Override
    public Integer getReadTimeout() {
        return 45000;
    }

    /**
     * Always sends today's date as the job date, placed fourth to match the constructor's
     * parameter order.
     */
    public static MiderelWebResponse getEquipment(final String make,
                                                  final String model,
                                                  final int siteId,
                                                  final String serialNo,
                                                  final String equipNo,
                                                  final String custEquipNo,
                                                  final int recordLimit)
            throws MiderelRemoteDataException {

        return getRemoteProperties(SERVICE_NAME, new Object[]
                        {make,
                                model,
                                siteId,
                                LocalDate.now(),
                                serialNo,
                                equipNo,
                                custEquipNo,
                                recordLimit}, EQUIPMENT_FIND_RESULT,
                "Equip", "JobTypes", "Contacts", "SvcTypes");
    }

    /**
     * Only the make and model strings are taken from makeModel, so makeModel itself must not be
     * null.
     */
    public static List<EquipmentBean> findEquipment(final MakeModelTableBean makeModel,
                                                    final int siteId,
                                                    final String serialNo,
                                                    final String equipNo,
                                                    final String custEquipNo,
                                                    final int recordLimit) throws MiderelRemoteDataException {

        ArrayList<EquipmentBean> result = new ArrayList<>();
        MiderelWebResponse response = getEquipment(
                makeModel.getMake(),
                makeModel.getModel(),
                siteId,
                serialNo,
                equipNo,
                custEquipNo,
                recordLimit);

        Log.d(METHOD_NAME, "Search Completed. Processing results");
        if (response.serverStatus.isServerClean()) {
            Boolean success = BooleanUtils.toBoolean(response.getStringProperty(EQUIPMENT_FIND_RESULT));
            if (success) {
                DataTable equip = response.getDataTableProperty("Equip");
                DataTable contacts = response.getDataTableProperty("Contacts");
                DataTable svcTypes = response.getDataTableProperty("SvcTypes");
                DataTable jobTypes = response.getDataTableProperty("JobTypes");
                if (equip != null) {
                    result.addAll(equip.loadBeans(EquipmentBean.class));
                }
                // A missing table becomes an empty list, so every equipment still gets empty,
                // non-null svcTypes, contacts and jobTypes lists.
                List<SiteContactBean> contactBeans = contacts == null ? new ArrayList<SiteContactBean>() : contacts.loadBeans(SiteContactBean.class);
                List<EquipSvcTypeBean> svcTypeBeans = svcTypes == null ? new ArrayList<EquipSvcTypeBean>() : svcTypes.loadBeans(EquipSvcTypeBean.class);
                List<EquipJobTypeBean> jobTypeBeans = jobTypes == null ? new ArrayList<EquipJobTypeBean>() : jobTypes.loadBeans(EquipJobTypeBean.class);

                // Each child list is rebuilt by scanning every row of every table. For example,
                // service-type rows (equip 5, type 2) and (equip 7, type 3) give equipment 5 only
                // the SvcTypeTableBean for type 2.
                for (EquipmentBean equipment : result) {
                    equipment.svcTypes = new ArrayList<>();
                    for (EquipSvcTypeBean st : svcTypeBeans) {
                        if (st.equipId.equals(equipment.getEquipId())) {
                            equipment.svcTypes.add(SvcTypeTableBean.getInstance(st.svcTypeId));
                        }
                    }
                    equipment.contacts = new ArrayList<>();
                    for (SiteContactBean sc : contactBeans) {
                        // Contacts are matched on the contact's customerId against the equipment's
                        // site id, not against the equipment id.
                        if (sc.customerId.equals(equipment.getSiteId())) {
                            equipment.contacts.add(sc);
                        }
                    }
                    equipment.jobTypes = new ArrayList<>();
                    for (EquipJobTypeBean jt : jobTypeBeans) {
                        if (jt.equipId.equals(equipment.getEquipId())) {
                            equipment.jobTypes.add(JobTypeTableBean.getInstance(jt.jobTypeId));
                        }
                    }
                }
            } else {
                // A false result shows a toast only when the status reports a timeout; otherwise
                // the empty list is returned silently.
                if (response.serverStatus.timeoutOccurred()) {
                    Toast.makeText(ApplicationContext.getContext(), R.string.serverContactedNoResponse, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(ApplicationContext.getContext(), R.string.unableToContactServer, Toast.LENGTH_LONG).show();
        }
        // The list is empty both on every failure path and when a successful search matches
        // nothing.
        return result;
    }
}
