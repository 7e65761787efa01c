package uk.co.cytarix.android.activities.jobs.displaybeans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.AcceptJob;
import uk.co.cytarix.android.activities.jobs.ArriveOnSite;
import uk.co.cytarix.android.activities.jobs.CancelArrive;
import uk.co.cytarix.android.activities.jobs.CancelTravel;
import uk.co.cytarix.android.activities.jobs.JobCompleteScreen;
import uk.co.cytarix.android.activities.jobs.JobDetailScreen;
import uk.co.cytarix.android.activities.jobs.JobsList;
import uk.co.cytarix.android.activities.jobs.StartTravel;
import uk.co.cytarix.android.activities.jobs.model.JobDisplayState;
import uk.co.cytarix.android.activities.jobs.model.SessionStatus;
import uk.co.cytarix.android.activities.messages.MiderelMessageActivity;
import uk.co.cytarix.android.enums.DocumentType;
import uk.co.cytarix.android.enums.MessageType;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.navigation.AbstractNavigator;
import uk.co.cytarix.android.navigation.ConnectionListener;
import uk.co.cytarix.android.navigation.Navigator;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionListViewBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.messages.MessageRecipientGroupBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * An wrapper object for {@link SessionListViewBean} so it can be used in a list Has some extra fields for formatting
 * 
 */
public class JobDisplayBean extends JobListDisplayBean {
    private static final long serialVersionUID = 1L;

    private static final String TAG = JobDisplayBean.class.getSimpleName();

    // active session information
    private SessionsTableBean sessionBean;

    // contract information
    private Integer maintenanceContractId = null;
    private LocalDate dueDate = null;

    private SessionStatus sessionStatus;
    private SessionListViewBean listBean;

    /** The display state attribute. */
    private JobDisplayState displayState;
    private String equip;
    private boolean useETA = false;
    private boolean useSiteTown = false;

    /**
     * Instantiates a new job display bean.
     * 
     * @param bean
     *            the bean
     */
    public JobDisplayBean(SessionsTableBean bean) {
        super();
        setSessionsTableBean(bean);
    }

    /**
     * Gets the sessions table bean.
     * 
     * @return the sessions table bean
     */
    public SessionsTableBean getSessionTableBean() {
        return sessionBean;
    }

    /**
     * Sets the sessions table bean.
     * 
     * @param bean
     *            the bean
     */
    public void setSessionsTableBean(SessionsTableBean bean) {
        this.sessionBean = bean;
    }

    /**
     * Call only after setSessionsTableBean and setDetails, because nearly every step here reads
     * sessionBean or listBean. The order of steps matters. The settings and sessionStatus must be
     * loaded before computeDate(), which reads useETA and sessionStatus. sortDate must be set
     * before computeDisplayState(), which compares against it. Calling this again rereads the
     * status from the session bean and discards any value given to setSessionStatus.
     */
    public void postQuerySetup() {
        // load settings
        useETA = SettingsTableManager.isJobListUseETA();
        useSiteTown = SettingsTableManager.isJobListUseSiteTown();

        // load sort criteria
        this.sessionStatus = getSessionStatus();
        // The status is kept as the text of its code, not as the enum.
        this.sortStatus = String.valueOf(sessionStatus.getCode());
        this.sortSiteName = listBean.getSite().getSiteName();
        this.sortDate = computeDate();
        this.sortJobId = sessionBean.getJobID();
        this.sortType = getCategoryType();

        // format display
        this.displayState = computeDisplayState();
        // site info is address, with post code if not using site town
        String displayAddress = getAddress1();
        if (useSiteTown) {
            displayAddress += StringUtils.isNotEmpty(getAddress3()) ? ", " + getAddress3() : "";
        } else {
            displayAddress =
                    (StringUtils.isNotEmpty(getPostCode()) ? getPostCode() + ", " : "") + displayAddress;
        }
        this.setSortSiteInfo(displayAddress);

        if (isMultiEquip()) {
            // Example: 1 gives "1 item", while 0 or 3 give "0 items" or "3 items".
            long piecesOfEquipment = JobEquipTableBean.getEquipmentCountForJob(getJobID());
            this.equip =
                    new StringBuilder().append(piecesOfEquipment).append(" item")
                            .append(piecesOfEquipment == 1 ? "" : "s")
                            .toString();

        } else {
            String listEquip = listBean.getEquip();
            if (StringUtils.isNotEmpty(listEquip)) {
                // No space is added after the colon, so "Pump" shows as "Equip:Pump".
                equip = "Equip:" + listEquip;
            } else {
                equip = "";
            }
        }

    }

    /**
     * Sets the details.
     * 
     * @param bean
     *            the new details
     */
    public void setDetails(SessionListViewBean bean) {
        this.listBean = bean;
    }

    /**
     * Gets the job id.
     * 
     * @return the job id
     */
    public int getJobID() {
        return sessionBean.getJobID();
    }

    public int getSessionID() {
        return sessionBean.getSessionId();
    }

    /**
     * Gets the session status.
     * 
     * @return the session status
     */
    public SessionStatus getSessionStatus() {
        // This reads the session bean each time, not the sessionStatus field. The field is what
        // computeDate and computeDisplayState use.
        return sessionBean.getStatus();
    }

    /**
     * Gets the post code.
     * 
     * @return the post code
     */
    public String getPostCode() {
        return listBean.getSite().getPostCode();
    }

    /**
     * Gets the address line 1.
     * 
     * @return the address
     */
    public String getAddress1() {
        return listBean.getSite().getAddress1();
    }

    public String getAddress2() {
        return listBean.getSite().getAddress2();
    }

    /**
     * Gets the address line 3.
     * 
     * @return the address
     */
    public String getAddress3() {
        return listBean.getSite().getAddress3();
    }

    /**
     * Gets the address line 4.
     * 
     * @return the address
     */
    public String getAddress4() {
        return listBean.getSite().getAddress4();
    }

    /**
     * Gets the equip.
     * 
     * @return the equip
     */
    public String getEquip() {
        return equip;
    }

    /**
     * Gets the category.
     * 
     * @return the job type group
     */
    public String getJobTypeGroup() {
        return listBean.getJobTypeGroup();
    }

    /**
     * Gets the label for the job type.
     * 
     * @return the job type name
     */
    public String getJobTypeName() {
        return listBean.getJobTypeName();
    }

    public String getSiteName() {
        return listBean.getSite().getSiteName();
    }

    /**
     * Gets the category, type.
     * 
     * @return the category type
     */
    public String getCategoryType() {
        return getJobTypeGroup() + " - " + getJobTypeName();
    }

    /**
     * Retrieves the out of action equipment count.
     * 
     * @return a string describing the number of OOA equipment items.
     */
    private String getOoaValue() {
        // This looks up the job and its equipment from the tables on every call, including each
        // time the row is prepared. A multi-equipment job shows a count suffix only when at least
        // one item is out of action. A single item shows its condition text. Anything else gives
        // an empty string.
        if (isMultiEquip()) {
            List<JobEquipTableBean> list = JobEquipTableBean.getEquipment(getJobID());
            int outOfAction = 0;
            for (JobEquipTableBean equipTableBean : list) {
                if (equipTableBean.getEquipment().getCondition() == EquipTableBean.EquipCondition.OUT_OF_ACTION) {
                    ++outOfAction;
                }
            }
            if (outOfAction > 0) {
                return String.format(ApplicationContext.getContext().getResources()
                        .getString(R.string.outOfActionSuffix), outOfAction);
            }
        } else if (listBean.getEquipId() != null) {
            // An unknown equipment id returns null here, and the row then shows no suffix.
            EquipTableBean singleEquip = EquipTableBean.getInstance(listBean.getEquipId());
            if (singleEquip != null && singleEquip.getCondition() == EquipTableBean.EquipCondition.OUT_OF_ACTION) {

                return ApplicationContext.getContext().getString(
                        singleEquip.getCondition().getEquipConditionPrintStr());
            }
        }
        return "";
    }

    /**
     * Return the session start time (or visit date if that is empty) or (if using ETAs and not finished) the estimated
     * arrival time.
     * 
     * @return the date
     */
    public LocalDateTime computeDate() {
        // Completed sessions use when work actually began, with the visit date at midnight when no
        // time on was recorded. Open sessions use the ETA only when that setting is on and an ETA
        // exists. Otherwise they use the visit date at the target arrival time, or at midnight.
        LocalDateTime sessionStart;
        if (sessionStatus.isComplete()) {
            if (sessionBean.getSessionInfo().getTimeOn1() == null) {
                sessionStart = sessionBean.getSessionInfo().getVisitDate().toLocalDateTime(LocalTime.MIDNIGHT);
            } else {
                // a time on with a year of 1900 or earlier only carries the time, so take the date from the visit
                if (sessionBean.getSessionInfo().getTimeOn1().toLocalDate().getYear() <= 1900) {
                    // Example: a time on of 09:15 dated in year 1899 combines with the visit date
                    // to give that visit date at 09:15.
                    sessionStart =
                            sessionBean.getSessionInfo().getVisitDate().toLocalDateTime(
                                    sessionBean.getSessionInfo().getTimeOn1().toLocalTime());
                } else {
                    sessionStart = sessionBean.getSessionInfo().getTimeOn1();
                }
            }
        } else {
            if (useETA && sessionBean.getArrivalTimeEstimated() != null) {
                sessionStart = sessionBean.getArrivalTimeEstimated();
            } else {
                if (sessionBean.getArrivalTimeTarget() != null) {
                    sessionStart = sessionBean.getVisitDate().toLocalDateTime(sessionBean.getArrivalTimeTarget());
                } else {
                    sessionStart = sessionBean.getVisitDate().toLocalDateTime(LocalTime.MIDNIGHT);
                }
            }
        }
        return sessionStart;
    }

    /**
     * Gets the color for the job date text (for the arrival time type).
     * 
     * @return the arrival time color
     */
    public int getArrivalTimeColor() {
        return sessionBean.getArrivalTimeType().getColor();
    }

    /**
     * Gets the abbreviation for the job date text (for the arrival time type).
     * 
     * @return a string with the abbreviation
     */
    public String getArrivalTimeTypeAbbrev() {
        // This takes the first character of the arrival type text, so that text must not be empty.
        return sessionBean.getArrivalTimeType().getText().substring(0, 1);
    }

    /**
     * Compute the display information based on the status of the job session. A job that is imminent is less then one
     * hour away an overdue job is late A job that is onsite or enroute is shown as onsite (that is they have not
     * visited but are travelling to do so.
     * 
     * @return the job display bean
     */
    private JobDisplayState computeDisplayState() {
        JobDisplayState result = JobDisplayState.NORMAL;
        // Visited or completed sessions always stay NORMAL, however old their date.
        if (sessionStatus.notYetVisited()) {
            // Travelling or on-site sessions are shown as on site whatever their time.
            if (sessionStatus == SessionStatus.ONSITE || sessionStatus == SessionStatus.ENROUTE) {
                result = JobDisplayState.ONSITE;
            } else {
                LocalDateTime now = LocalDateTime.now();
                LocalDateTime sessionDate = this.sortDate;
                if (sessionDate.isBefore(now)) {
                    result = JobDisplayState.OVERDUE;
                } else if (Hours.hoursBetween(now, sessionDate).isLessThan(Hours.ONE)) {
                    // hoursBetween counts whole hours only. A job 59 minutes away counts as 0
                    // hours and is imminent. One 1 hour 30 minutes away counts as 1 hour and stays
                    // NORMAL.
                    result = JobDisplayState.IMMINENT;
                }
            }
        }
        return result;
    }

    /**
     * Gets the work report.
     * 
     * @return the work report
     */
    public String getWorkReport() {
        return listBean.getWorkReport();
    }

    /**
     * Checks if is multi equip.
     * 
     * @return true, if is multi equip
     */
    public boolean isMultiEquip() {
        // This loads the job row on every call.
        return JobTableBean.getInstance(sessionBean.getJobID()).isJobMultiEquip();
    }

    /**
     * Gets the display background to use.
     * 
     * @return the display background
     */
    public Drawable getDisplayBackground() {
        return this.displayState.getBackground();
    }

    /**
     * Gets the display header background to use.
     * 
     * @return the header background
     */
    public Drawable getHeaderBackground() {
        return this.displayState.getHeaderBackground();
    }

    /**
     * Sets the session status directly.
     * 
     * @param sessionStatus
     *            the new session status
     */
    public void setSessionStatus(SessionStatus sessionStatus) {
        // This only changes the field used by computeDate and computeDisplayState. It does not
        // recompute sortStatus or displayState. The next postQuerySetup replaces it with the
        // session bean's status.
        this.sessionStatus = sessionStatus;
    }

    /**
     * Two beans match only when both the job and the session agree. A bean of another subclass
     * never matches.
     */
    @Override
    public boolean matches(JobListDisplayBean b) {
        if (b instanceof JobDisplayBean) {
            JobDisplayBean other = (JobDisplayBean) b;
            return this.getJobID() == other.getJobID() && this.getSessionID() == other.getSessionID();
        }
        return false;
    }

    /**
     * Gets the site address, used for navigation purposes.
     * 
     * @return the address
     */
    public Address getAddress() {
        return listBean.getSite().getAddress();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.jobslistjobcontextmenu, menu);
        // The full menu is inflated first, and each status then removes the actions it does not
        // allow.
        SessionStatus currentStatus = sessionBean.getSessionStatus();
        switch (currentStatus) {
            case WAITINGACCEPTANCE:
                // only allow accept and message
                menu.removeItem(R.id.jobArrivedOnSiteItem);
                menu.removeItem(R.id.jobStartTravelItem);
                menu.removeItem(R.id.jobCancelTravelItem);
                menu.removeItem(R.id.jobCompleteItem);
                menu.removeItem(R.id.jobCancelArriveItem);
                break;
            case ALLOC:
                // allow start travel, arrive on site and message
                menu.removeItem(R.id.jobAcceptItem);
                menu.removeItem(R.id.jobCancelTravelItem);
                menu.removeItem(R.id.jobCancelArriveItem);
            /*
             * Unlock times may have changed so test them again. If an action is still locked its option is removed.
             */
                if (BooleanUtils.negate(sessionBean.okToStartTravel())) {
                    menu.removeItem(R.id.jobStartTravelItem);
                }
                if (BooleanUtils.negate(sessionBean.okToArrived())) {
                    menu.removeItem(R.id.jobArrivedOnSiteItem);
                }
                break;
            case ENROUTE:
                // allow arrived on site, cancel travel and message
                menu.removeItem(R.id.jobStartTravelItem);
                menu.removeItem(R.id.jobAcceptItem);
                menu.removeItem(R.id.jobCompleteItem);
                menu.removeItem(R.id.jobCancelArriveItem);
                break;
            case ONSITE:
                // allow complete and message
                menu.removeItem(R.id.jobAcceptItem);
                menu.removeItem(R.id.jobArrivedOnSiteItem);
                menu.removeItem(R.id.jobStartTravelItem);
                menu.removeItem(R.id.jobCancelTravelItem);
                break;
            case VISITED:
                // Edit complete visits
                menu.removeItem(R.id.jobAcceptItem);
                menu.removeItem(R.id.jobArrivedOnSiteItem);
                menu.removeItem(R.id.jobStartTravelItem);
                menu.removeItem(R.id.jobCancelTravelItem);
                menu.removeItem(R.id.jobCancelArriveItem);
                break;
            case DETAILSREQ:
            case COMPLETE:
                // allow edit
                menu.removeItem(R.id.jobAcceptItem); //can't accept it if it's complete
                menu.removeItem(R.id.jobArrivedOnSiteItem);
                menu.removeItem(R.id.jobStartTravelItem);
                menu.removeItem(R.id.jobCancelArriveItem);
                menu.removeItem(R.id.jobCancelTravelItem);
                // Completed sessions reuse the complete action to open the visit details, under a
                // different title.
                MenuItem completeItem = menu.findItem(R.id.jobCompleteItem);
                completeItem.setTitle(R.string.visitDetails);
                break;
            // An unlisted status hides the whole state group, leaving only actions outside it.
            default:
                Log.e(TAG, "Status :" + currentStatus + " not catered for!!");
                menu.setGroupVisible(R.id.state, false);
        }

        // The navigate group is hidden when no installed app handles geo URIs.
        Intent geoTest = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        if (BooleanUtils.isFalse(ApplicationContext.isIntentSupported(geoTest))) {
            menu.setGroupVisible(R.id.navigate, false);
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public CharSequence getMenuHeader(Context context) {
        return context.getString(R.string.jobHeader, sortJobId, sortSiteName);
    }

    @Override
    public boolean handleSelection(final JobsList jobsList, MenuItem item) {

        final Intent intent = new Intent();
        // The whole bean is passed as the "job" extra to every screen started below.
        intent.putExtra("job", this);
        switch (item.getItemId()) {
            case R.id.jobAcceptItem:
                // start accept job activity
                intent.setClass(jobsList, AcceptJob.class);
                // Accept, arrive, cancel arrive and cancel travel all share request code 4, so a
                // result cannot tell them apart by code. Complete uses 8 and start travel uses 7.
                jobsList.startActivityForResult(intent, 4);
                return true;

            case R.id.jobArrivedOnSiteItem:
                // start arrive on site activity
                intent.setClass(jobsList, ArriveOnSite.class);
                jobsList.startActivityForResult(intent, 4);
                return true;
            case R.id.jobCancelArriveItem:
                // start cancelArrive activity
                intent.setClass(jobsList, CancelArrive.class);
                jobsList.startActivityForResult(intent, 4);
                return true;
            case R.id.jobCancelTravelItem:
                // start cancelTravel activity
                intent.setClass(jobsList, CancelTravel.class);
                jobsList.startActivityForResult(intent, 4);
                return true;

            case R.id.jobCompleteItem:
                // Start the complete process for this job
                intent.setClass(jobsList, JobCompleteScreen.class);
                jobsList.startActivityForResult(intent, 8);
                return true;
            case R.id.jobDetailsItem:
                intent.setClass(jobsList, JobDetailScreen.class);
                jobsList.startActivity(intent);
                return true;

            // The message is linked to this job and session and addressed to the session's
            // recipient group.
            case R.id.jobMessageItem:
                // open up a message about this job
                Intent out = new Intent(jobsList, MiderelMessageActivity.class);
                // setup a new message for this job
                OutboxMessageBean message = null;
                try {
                    message = new OutboxMessageBean(MessageType.ORIGINAL, null);
                } catch (IOException e) {
                    Log.e(TAG, "Could not create message for job " + getJobID(), e);
                    return true;
                }
                message.setSubject(ApplicationContext.getContext().getString(
                        R.string.jobMenuTitle, getJobID()));
                // add the ids
                message.setDocTypeID(DocumentType.JOB.code);
                message.setDocumentID(getJobID());
                message.setSupDocID(getSessionTableBean().getSessionId());
                // set the recipients
                HashSet<MessageRecipientGroupBean> recipients =
                        new HashSet<MessageRecipientGroupBean>();
                recipients.add(MessageRecipientGroupBean.getInstance(getSessionTableBean()
                        .getRecipientGroupId()));
                message.setRecipientGroups(recipients);

                out.putExtra("Message", message);
                jobsList.startActivity(out);
                return true;

            case R.id.jobNavigateItem:
                final Navigator navigator = AbstractNavigator.getNavigator(jobsList);
                // The destination is set only once the navigator is connected. A navigator that
                // has not started is left as it is.
                if (navigator.isStarted()) {
                    navigator.onConnected(new ConnectionListener() {
                        @Override
                        public void isConnected() {
                            navigator.setDestination(getAddress());
                        }
                    });
                }
                return true;
            case R.id.jobShowMapItem:
                final Navigator mapper = AbstractNavigator.getNavigator(jobsList);
                // Starting the navigator does not show the map. Only an already started navigator
                // shows it, once connected.
                if (mapper.isStarted()) {
                    mapper.onConnected(new ConnectionListener() {
                        @Override
                        public void isConnected() {
                            mapper.showOnMap(getAddress());
                        }
                    });
                } else {
                    mapper.start();
                }
                return true;
            case R.id.jobStartTravelItem:
                // start travel activity
                intent.setClass(jobsList, StartTravel.class);
                jobsList.startActivityForResult(intent, 7);
                return true;

            // Returning false lets the caller deal with items this bean does not know.
            default:
                return false;
        }
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater) {
        View result = convertView;
        // A recycled view is reused only if it carries a job holder under jobViewTag. Any other
        // view is replaced by a freshly inflated one.
        if (result == null || result.getTag(R.id.jobViewTag) == null) {
            result = inflater.inflate(R.layout.joblistitem, null);
            JobViewHolder viewHolder = new JobViewHolder(result);
            result.setTag(R.id.jobViewTag, viewHolder);
        }
        return result;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return (ViewHolder) view.getTag(R.id.jobViewTag);
    }

    @Override
    public void prepareView(uk.co.cytarix.android.activities.jobs.displaybeans.JobListDisplayBean.ViewHolder viewHolder,
            Resources resources) throws MiderelSyncDataException {
        Log.v(TAG, "preparing job view for Job :" + getJobID() + " Session:" + getSessionID());
        JobViewHolder holder = (JobViewHolder) viewHolder;
        holder.selected.setVisibility(isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.siteName.setText(getSiteName());
        holder.jobID.setText(resources.getString(R.string.jobColonWithId, getJobID()));
        holder.address.setText(getSortSiteInfo());
        holder.equipValue.setText(getEquip());
        holder.categoryJobType.setText(getCategoryType());
        // This may query the equipment tables for each row shown.
        holder.ooaValue.setText(getOoaValue());
        holder.workReport.setText(getWorkReport());
        holder.jobStatus.setText(getSessionStatus().getText());
        // Example: the date text followed by " (T)" when the arrival type text starts with T.
        holder.jobDate.setText(getFormattedJobDate() + " (" + getArrivalTimeTypeAbbrev() + ")");

        // The entire job view background can be changed accordingly in the DisplayState.
        holder.topLine.setBackgroundDrawable(getHeaderBackground());
        holder.jobItem.setBackgroundDrawable(getDisplayBackground());
        holder.jobStatus.setTextColor(getSessionStatus().getDisplayColor());

        // Set the text colour for the date.
        holder.jobDate.setTextColor(getArrivalTimeColor());

    }

    /**
     * Holds the row's child views, looked up once per inflated view so each redraw avoids
     * findViewById.
     */
    public static class JobViewHolder implements JobListDisplayBean.ViewHolder {
        View jobView;
        View selected;
        LinearLayout jobItem;
        LinearLayout topLine;
        LinearLayout middleLines;

        // top line
        TextView siteName;
        TextView jobID;

        // middle three lines
        TextView address;
        TextView equipValue;
        TextView categoryJobType;
        TextView ooaValue;
        TextView workReport;

        // top line right side
        TextView jobStatus;
        TextView jobDate;

        public JobViewHolder(View convertView) {
            this.jobView = convertView;
            this.selected = jobView.findViewById(R.id.select);
            jobItem = (LinearLayout) jobView.findViewById(R.id.jobItem);

            topLine = (LinearLayout) jobView.findViewById(R.id.topLine);
            middleLines = (LinearLayout) jobView.findViewById(R.id.middleThreeLines);

            siteName = (TextView) jobView.findViewById(R.id.siteName);
            jobID = (TextView) jobView.findViewById(R.id.jobId);

            address = (TextView) jobView.findViewById(R.id.jobAddress);

            equipValue = (TextView) jobView.findViewById(R.id.equipValue);
            categoryJobType = (TextView) jobView.findViewById(R.id.categoryJobType);
            ooaValue = (TextView) jobView.findViewById(R.id.ooaValue);

            workReport = (TextView) jobView.findViewById(R.id.workReport);
            jobStatus = (TextView) jobView.findViewById(R.id.jobStatus);

            jobDate = (TextView) jobView.findViewById(R.id.jobDate);

        }

    }
}
