/*
 * Shows one job's details on a tabbed screen: site, to-do, equipment (one item or an expandable
 * multi-equipment list), history (single-equipment jobs only) and site note. onStart reads the job
 * from the launching intent, loads the job and session beans, adds the tabs once and fills the
 * Site tab. After that, each tab change goes through TabFactory.setUp, which fills a tab's views
 * only on its first visit. For multi-equipment jobs, a filter controller is made on the first
 * Equip visit; it is registered on the event bus between onResume and onPause and shares `state`,
 * which is saved with the instance state and handed to equipment search. Context menus, the
 * manuals screen and equipment search feed back through onContextItemSelected and
 * onActivityResult.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.search.EquipmentSearch;
import uk.co.cytarix.android.activities.equipment.search.MultiEquipmentSearch;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.adapters.ExpandableJobEquipListAdapter;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.ArrivalTimeType;
import uk.co.cytarix.android.baseclasses.MiderelTabActivity;
import uk.co.cytarix.android.navigation.AbstractNavigator;
import uk.co.cytarix.android.navigation.ConnectionListener;
import uk.co.cytarix.android.navigation.Navigator;
import uk.co.cytarix.android.tablebeans.equipment.EquipLookup;
import uk.co.cytarix.android.tablebeans.equipment.EquipMetersTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobFaultsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.webmethods.EquipmentGetHistory;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class JobDetailScreen extends MiderelTabActivity implements
        TabHost.OnTabChangeListener, EquipListConstants,
        EquipmentListCriteriaController.EquipListPositionDisplay,
        EquipmentListCriteriaController.ExpandableListManager {

    /**
     * Used as the log tag and also as the Bundle key under which the screen state is saved and
     * restored.
     */
    private static final String TAG = JobDetailScreen.class.getSimpleName();
    /**
     * The History tab tag, matched again in createTabContent and setUp; the Site and Equip tags
     * are inline literals there and must match the names used when the tabs are added.
     */
    private static final String HISTORY = "History";
    private static final String TO_DO = "To Do";
    private static final String SITE_NOTE = "Site Note";
    /**
     * Separator placed between the arrival date and the arrival time on the Site tab.
     */
    private static final String SPACE = " ";


    /**
     * Created only when the multi-equipment list is first set up; the context menu handlers and
     * autoExpandDefaultGroup read it, so they rely on that set-up having happened.
     */
    private ExpandableJobEquipListAdapter listAdapter;
    /** Manager for the criteria for the currently displayed list of equipment */
    private EquipListFilterController filterController;
    private TabHost tabHost;
    /**
     * Built with the activity, so the estimated-duration setting it reads is fixed for this
     * activity instance.
     */
    private TabFactory tabFactory = new TabFactory();

    /**
     * Job and session ids, taken again from the intent's display bean on every onStart.
     */
    protected int jobId;
    protected int sessionId;

    private JobTableBean jobBean;
    private JobDisplayBean jobDisplayBean;

    private SessionsTableBean sessionBean;
    private ExpandableListView list;
    /**
     * The equipment row last long-pressed in the list, kept when its context menu is built.
     */
    private JobEquipTableBean jobEquipBean;
    /**
     * Search state returned by equipment search (request 92) and passed back into the next search
     * so it can resume from it.
     */
    private EquipmentSearch.SearchState savedSearchState;

    /**
     * List and filter state shared with the filter controller; it is restored from the saved
     * Bundle, or a default instance is made in onStart.
     */
    public JobDetailState state;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores filter and list state saved by onSaveInstanceState under the same key.
            state = (JobDetailState) savedInstanceState.getSerializable(TAG);
        }
        tabHost = getTabHost();

        // Moves the tab content frame to the first child of its parent, ahead of the tab widget in
        // the child order; in a vertical LinearLayout this puts the tab strip below the content.
        FrameLayout tabContent = tabHost.getTabContentView();
        ViewGroup parent = (ViewGroup) tabContent.getParent();
        parent.removeView(tabContent);
        parent.addView(tabContent, 0);
    }

    @Override
    protected void onPause() {
        // The controller exists only after the Equip tab of a multi-equipment job has been set up,
        // so it may still be null here.
        if (filterController != null) {
            Garage.getBus().unregister(filterController);
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        if (filterController != null) {
            // Need to re-register with the bus to get update events
            Garage.getBus().register(filterController);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen becomes visible, so the beans are reloaded from
        // the database every time; the intent must carry a JobDisplayBean under "job".
        jobDisplayBean = (JobDisplayBean) getIntent().getSerializableExtra("job");
        jobId = jobDisplayBean.getJobID();
        sessionId = jobDisplayBean.getSessionID();

        jobBean = JobTableBean.getInstance(jobId);
        sessionBean = SessionsTableBean.getInstance(jobId, sessionId);


        // onStart can run many times; tabs are added only while the widget has none, so returning
        // to the screen does not duplicate them.
        if (tabHost.getTabWidget().getChildCount() == 0) {
            tabHost.addTab(tabHost.newTabSpec("Site").setIndicator(
                    createIndicator(this, R.string.site)).setContent(tabFactory));
            tabHost.addTab(tabHost.newTabSpec(TO_DO).setIndicator(
                    createIndicator(this, R.string.toDo)).setContent(tabFactory));
            tabHost.addTab(tabHost.newTabSpec("Equip").setIndicator(
                    createIndicator(this, R.string.equip)).setContent(tabFactory));

            // History tab is only shown for single equipment jobs
            if (! jobBean.isJobMultiEquip()) {
                tabHost.addTab(tabHost.newTabSpec(HISTORY).setIndicator(
                        createIndicator(this, R.string.history)).setContent(tabFactory));
            }

            tabHost.addTab(tabHost.newTabSpec(SITE_NOTE).setIndicator(
                    createIndicator(this, R.string.siteNote)).setContent(tabFactory));

            // The listener is attached only after all tabs are added, so the Site tab is filled by
            // the explicit setUp call at the end of this method rather than by a tab change.
            tabHost.setOnTabChangedListener(this);
        }

        // If we do not have any changes for this screen, initialise using the default state
        if (state == null) {
            // Nothing was restored from a saved Bundle, so the screen starts with default list and
            // filter criteria.
            JobDetailState myState = new JobDetailState();
            state = myState;
        }

        // setUp returns at once if the Site tab was filled before, so repeated onStart calls do
        // not refill it.
        tabFactory.setUp("Site");

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final ExpandableListView.ExpandableListContextMenuInfo expInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            // The site address menu may carry no expandable list info, so packedPosition stays 0;
            // only the attribute and history items read it, and those come from the equipment list
            // menu.
            long packedPosition = 0;
        if (expInfo != null) {
            packedPosition = expInfo.packedPosition;
        }

        switch (item.getItemId()) {
            case R.id.attributes:
                // The packed position holds both the group and the child index of the pressed row;
                // both are needed to fetch the JobEquipTableBean from the adapter.
                showAttributeList(listAdapter.getChild(ExpandableListView.getPackedPositionGroup(packedPosition),
                        ExpandableListView.getPackedPositionChild(packedPosition)));
                return true;
            case R.id.history:
                showEquipHistory(listAdapter.getChild(ExpandableListView.getPackedPositionGroup(packedPosition),
                        ExpandableListView.getPackedPositionChild(packedPosition)));
                return true;
            case R.id.map:
                final Navigator mapper = AbstractNavigator.getNavigator(this);
                // If the navigator is running, the address is shown once its connection callback
                // fires; otherwise this selection only starts the navigator.
                if (mapper.isStarted()) {
                    mapper.onConnected(new ConnectionListener() {
                        @Override
                        public void isConnected() {
                            mapper.showOnMap(jobBean.getAddress());
                        }
                    });
                } else {
                    mapper.start();
                }
                return true;
            case R.id.navigate:
                final Navigator navigator = AbstractNavigator.getNavigator(this);
                // The destination is set only when the navigator has already been started; there
                // is no start call in this branch.
                if (navigator.isStarted()) {
                    navigator.onConnected(new ConnectionListener() {
                        @Override
                        public void isConnected() {
                            navigator.setDestination(jobBean.getAddress());
                        }
                    });
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is chosen by the view that was registered for it: the equipment list or the
        // site address text.
        switch (v.getId()) {
            case android.R.id.list:
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.jobdetailequipcontextmenu, menu);
                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
                // Only child rows (single equipment items) set a title and `jobEquipBean`; group
                // header rows keep the inflated menu with no title.
                int type = ExpandableListView.getPackedPositionType(info.packedPosition);
                int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

                if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // Use the selected equipment's make/model as the menu title
                    jobEquipBean = listAdapter.getChild(group, child);
                    menu.setHeaderTitle(jobEquipBean.getEquipment().getMakeModel().getMakeModel());
                }
                break;
            case R.id.siteaddress:
                // Only offer navigation when a map application is available
                Intent geoTest = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
                if (BooleanUtils.isTrue(ApplicationContext.isIntentSupported(geoTest))) {
                    MenuInflater inflater2 = getMenuInflater();
                    inflater2.inflate(R.menu.navigationmenu, menu);
                    // remove the "Switch keyboard" item, not required for this context menu
                    menu.removeItem(android.R.id.switchInputMethod);
                    menu.setHeaderTitle(R.string.navigation);
                }
                break;
        }

    }


    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Dialog ids 1 and 7 are built by the filter controller; all other ids fall back to the
        // default handling.
        if (id == 1 || id == 7){
            return filterController.onCreateDialog(id, args);
        }
        return super.onCreateDialog(id, args);
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getCurrentFormState first copies the filter controller's current values into `state`, so
        // the saved copy matches what is on screen.
        outState.putSerializable(TAG, getCurrentFormState());
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        if (inState != null) {
            state = (JobDetailState) inState.getSerializable(TAG);
        }
    }

    @Override
    public void onTabChanged(String tabName) {
        Log.v("tabhost", tabName);
        // The factory fills a tab only on its first visit; later visits leave its views as they
        // are.
        tabFactory.setUp(tabName);
    }


    /**
     * Adds no fields; it gives the saved Bundle entry a concrete serializable type for this
     * screen.
     */
    public static class JobDetailState extends JobEquipListState {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Supplies the view for each tab tag and fills each tab's fields once, with one flag per tab
     * recording that it is done.
     */
    class TabFactory implements TabHost.TabContentFactory {

        private boolean equipDone = false;
        /**
         * Tracks the multi-equipment list set-up apart from equipDone, which is used for the
         * single-equipment layout.
         */
        private boolean equipListDone = false;
        private boolean noteDone = false;
        private boolean historyDone = false;

        private boolean todoDone = false;
        private boolean siteDone = false;
        /**
         * Decides whether a session's estimated duration may be shown when the job has no labour
         * budget.
         */
        private boolean useEstimatedDuration = SettingsTableManager.useEstimatedDuration();

        /* (non-Javadoc)
         * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
         */
        @Override
        public View createTabContent(String tag) {
            View v = null;
            int viewId;
            // Any tag that matches none of the known names gets the site note layout.
            if ("Site".equals(tag)){
                viewId = R.layout.jobsite;
            } else if (TO_DO.equals(tag)){
                viewId = R.layout.jobtodo;
            } else if ("Equip".equals(tag)) {
                // Check if multi equip is being used
                if (jobBean.isJobMultiEquip()){
                    viewId = R.layout.jobequipmentlist;
                } else {
                    viewId = R.layout.jobequip;
                }
            } else if (HISTORY.equals(tag)){
                viewId = R.layout.jobhistory;
            } else {
                viewId = R.layout.jobsitenote;
            }
            // A view with that id already in the activity's hierarchy is reused; only when none is
            // found is the layout inflated.
            v = findViewById(viewId);
            if (v == null){
                v = getLayoutInflater().inflate(viewId, null);
            }

            // Every tab layout must contain a screentitle TextView, because the job id header is
            // set on it for each tab.
            TextView headerView = (TextView) v.findViewById(R.id.screentitle);
            headerView.setText(getString(R.string.jobDetailsForId, jobId));

            return v;
        }

        /**
         * Page roots are found through the activity, so this only works once the tab's content has
         * been created and attached; an unknown tag does nothing.
         */
        public void setUp(String tag) {

            if ("Site".equals(tag)) {
                View context = findViewById(R.id.sitepage);
                setUpSiteTab(context);
            } else if (TO_DO.equals(tag)) {
                View context = findViewById(R.id.todopage);
                setUpToDoTab(context);
            } else if ("Equip".equals(tag)) {
                if (jobBean.isJobMultiEquip()) {
                    setUpEquipListTab();
                } else {
                    View context = findViewById(R.id.equippage);
                    setUpEquipTab(context);
                }
            } else if (HISTORY.equals(tag)) {
                View context = findViewById(R.id.histpage);
                setUpHistoryTab(context);
            } else if (SITE_NOTE.equals(tag)) {
                View context = findViewById(R.id.notepage);
                setUpNoteTab(context);
            }

        }

        private void setUpEquipListTab() {
            if (equipListDone){
                return;
            }

            list = (ExpandableListView) findViewById(android.R.id.list);
            // Clearing both indicators removes the expand and collapse arrows from group and child
            // rows.
            list.setChildIndicator(null);
            list.setGroupIndicator(null);
            // Registering the list sends its long presses to onCreateContextMenu under the
            // android.R.id.list case.
            registerForContextMenu(list);


            // Add the selection listener so the item context menu will appear
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick (AdapterView<?> l, View v, int position, long id) {
                    // A plain tap opens the same context menu as a long press.
                    v.showContextMenu();
                }
            });
            // An existing adapter is kept so the list keeps its data; a new one is bound only on
            // the first set-up.
            if (listAdapter == null){
                listAdapter = new ExpandableJobEquipListAdapter(JobDetailScreen.this, R.layout.jobequipmentitem);
                list.setAdapter (listAdapter);
            }

            // The controller shares `state`, so filter changes made through it are what
            // getCurrentFormState later saves.
            filterController = new EquipListFilterController(JobDetailScreen.this, jobId, sessionBean, listAdapter, state);

            // Need to re-register with the bus to get update events
            Garage.getBus().register(filterController);
            equipListDone = true;

        }

        /**
         * Method to provide single fixed equipment display for current job
         * @param context parent view
         */
        private void setUpEquipTab(View context) {
            if (equipDone){
                return;
            }


            // Without equipment on the job, only the button bar is hidden and the equipment fields
            // keep their layout values.
            EquipTableBean jobEquip = jobBean.jobInfo.getEquipment();
            if (jobEquip != null) {
                setTextField(context, R.id.equip, jobEquip.getEquip());
                // Background shows the condition: out of action is salmon, needs work is yellow,
                // any other condition is white.
                if (jobEquip.getCondition() == EquipTableBean.EquipCondition.OUT_OF_ACTION) {
                    findViewById(R.id.equip).setBackgroundColor(
                            ContextCompat.getColor(JobDetailScreen.this, R.color.salmon));
                } else if (jobEquip.getCondition() == EquipTableBean.EquipCondition.NEEDS_WORK) {
                    findViewById(R.id.equip).setBackgroundColor(
                            ContextCompat.getColor(JobDetailScreen.this, R.color.yellow));
                } else {
                    findViewById(R.id.equip).setBackgroundColor(
                            ContextCompat.getColor(JobDetailScreen.this, android.R.color.white));
                }

                setTextField(context, R.id.custequip, jobEquip.getSiteEquipID());
                setTextField(context, R.id.make, jobEquip.getMakeModel().getMake());
                setTextField(context, R.id.model, jobEquip.getMakeModel().getModel());
                setTextField(context, R.id.serialno, jobEquip.getSerialNo());

                setTextField(context, R.id.type, jobEquip.getMakeModel().getEquipCts());
                setTextField(context, R.id.location, jobEquip.getLocation().getLocation());

                List<EquipMetersTableBean> meters = jobEquip.getMeters();
                // The first meter entry counts as the previous reading; a null entry leaves the
                // reading and its date blank.
                EquipMetersTableBean previousReading = meters.get(0);
                if (previousReading == null){
                    // No record so display default empty values on main job screen;
                    setTextField(context, R.id.reading, "");
                    setTextField(context, R.id.readingdate, "");
                }
                else {
                    // A null meter value is shown as an empty string; otherwise its toString is
                    // shown.
                    setTextField(context, R.id.reading, ((Serializable) ObjectUtils.defaultIfNull(previousReading.getMeter(), "")).toString());
                    String meterRead = "";
                    if (previousReading.getMeterRead() != null){
                        meterRead = previousReading.getMeterRead().toString(DateUtility.SHORT_DASH_DISPLAY_FORMAT);
                    }
                    setTextField(context, R.id.readingdate, meterRead);
                }

                final ImageButton showManuals = (ImageButton) findViewById(R.id.showManuals);
                // The manuals button stays visible but is disabled when the job has no equipment
                // id.
                showManuals.setEnabled(jobBean.jobInfo.getEquipID() != null);
                showManuals.setVisibility(View.VISIBLE);

                // Captions for the two user reference fields come from settings, with a colon
                // added to each.
                setTextField(context, R.id.useref1, SettingsTableManager.getStringValue("EquipUserRef1Caption") + ":");
                setTextField(context, R.id.useref2, SettingsTableManager.getStringValue("EquipUserRef2Caption") + ":");

                EquipTableBean equip = jobBean.jobInfo.getEquipment();
                if (equip != null) {
                    setTextField(context, R.id.ref1, ObjectUtils.defaultIfNull(equip.getUserRef1Equip(), ""));
                    setTextField(context, R.id.ref2, ObjectUtils.defaultIfNull(equip.getUserRef2Equip(), ""));
                    setTextField(context, R.id.notes, ObjectUtils.defaultIfNull(equip.getNotes(), ""));
                }

                // With no last service date the field is cleared to an empty string.
                LocalDate serviceDate = jobBean.getLastServiceDate();
                String sDateString = "";
                if (serviceDate != null){
                    sDateString = serviceDate.toString(DateUtility.SHORT_DASH_DISPLAY_FORMAT);
                }
                setTextField(context, R.id.servicedate, sDateString);

                // Attributes can only be listed when the job has an equipment id.
                context.findViewById(R.id.attbutton).setEnabled(jobBean.getEquipID() != null );
            } else {
                context.findViewById(R.id.buttonBar).setVisibility(View.GONE);
            }


            // Marked done even when no equipment exists, so this tab is never set up again for
            // this activity.
            equipDone = true;
        }

        private void setUpNoteTab(View context) {
            if (noteDone){
                return;
            }

            final TextView text = setTextField(context, R.id.sitenote, jobBean.getDirections());
            // Lets long site notes scroll inside the TextView.
            text.setMovementMethod(ScrollingMovementMethod.getInstance());
            noteDone = true;
        }

        private void setUpHistoryTab(View context) {
            if (historyDone){
                return;
            }
            String history = "";
            // With no equipment the history field is set to an empty string.
            EquipTableBean jobEquip = jobBean.jobInfo.getEquipment();
            if (jobEquip != null) {
                history = jobEquip.getHistory();
            }
            final TextView text = setTextField(context, R.id.hist, history);
            text.setMovementMethod(ScrollingMovementMethod.getInstance());
            historyDone = true;
        }

        private void setUpToDoTab(View context) {
            if (todoDone){
                return;
            }

            setTextField(context, R.id.servicetype, jobBean.jobInfo.getJobType().getJobTypeName());
            // The job type's invoice flag chooses between the chargeable and non-chargeable
            // labels.
            setTextField(context, R.id.invoice, BooleanUtils.toString(jobBean.jobInfo.getJobType().isInvoice(), getString(
                    R.string.chargeable), getString(R.string.nonChargeable)));
            setTextField(context, R.id.equipstatus, StringUtils.defaultString(jobBean.jobInfo.getEquipGeneralStatus()));
            // An empty JobFaultsTableBean stands in when the job has no fault, so getName is still
            // called on an object.
            setTextField(context, R.id.fault,
                    ObjectUtils.defaultIfNull(jobBean.getJobFaults(),
                            new JobFaultsTableBean()).getName());
            setTextField(context, R.id.orderno, jobBean.getReference());
            final TextView text = setTextField(context, R.id.details, jobBean.getToDo());
            text.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Keep the scroll bars visible rather than fading them out
            text.setScrollbarFadingEnabled(false);
            // Add OnTouch listener to disallow scroll view from stealing the focus when user attempts to scroll
            text.setOnTouchListener(new View.OnTouchListener () {
                @Override
                public boolean onTouch (View v, MotionEvent event) {
                    text.getParent().requestDisallowInterceptTouchEvent (true);
                    return false;
                }
            });

            // Let the scroll view intercept touches again when it is touched directly
            View v = findViewById(R.id.job_todo_scrollview);
            if (v != null) {
                ScrollView scrollView = (ScrollView) v;
                // Touching the scroll view itself allows interception again, so the page scrolls
                // as a whole.
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        text.getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                });
            }
            // Set target duration from budget hours if present, otherwise from the estimated duration
            View targetDuration = findViewById(R.id.duration_row);
            // When the HideTargetDuration setting is true, the whole duration row is hidden and
            // its text is not computed.
            boolean hideDuration = SettingsTableManager.getBooleanValue("HideTargetDuration");
            targetDuration.setVisibility(hideDuration?View.GONE:View.VISIBLE);
            if (! hideDuration) {
                BigDecimal budgetHours = jobBean.getLabourBudgetHours();
                String hoursText;
                // BigDecimal.equals also compares scale, so only a budget equal to ZERO at scale 0
                // takes this branch; 0.00 goes to the other branch and shows 0:00.
                if (BigDecimal.ZERO.equals(budgetHours)) {
                    if (StringUtils.isNotEmpty(sessionBean.getEstimatedDuration()) && useEstimatedDuration) {
                        // Set the duration
                        LocalDateTime tmp = DateUtility.parseDateTime(sessionBean.getEstimatedDuration());
                        Period period = new Period().withHours(tmp.getHourOfDay()).withMinutes(tmp.getMinuteOfHour());
                        hoursText = period.toString(DateUtility.PERIOD_FORMAT);
                    } else {
                        // Reset the text field as no information is available
                        hoursText = "";
                    }
                } else {
                    // Decimal hours become h:mm, for example 7.5 gives hours 7 and mins (7.5 - 7)
                    // * 60 = 30, shown as "7:30"; 1.25 gives "1:15".
                    Float fBudget = budgetHours.floatValue();
                    int hours = fBudget.intValue();
                    int mins = (int) ((fBudget - hours) * 60);
                    hoursText = StringUtils.join(hours, ":", String.format("%02d", mins));
                }

                setTextField(context, R.id.jobduration, hoursText);
            }

            todoDone = true;
        }

        private void setUpSiteTab(View context) {
            if (siteDone){
                return;
            }

            setTextField(context, R.id.sitename, jobBean.getSiteName());
            setTextField(context, R.id.sitename, jobBean.getSiteName());

            TextView address = setTextField(context, R.id.siteaddress, jobBean.getFormattedAddress());
            // Registering the address sends its long press to the siteaddress case of
            // onCreateContextMenu.
            registerForContextMenu(address);

            setTextField(context, R.id.contact, jobBean.getContactName());

            final String contactTel = jobBean.getContactTel();

            final View callButton = findViewById(R.id.callButton);
            // With no contact number the call button is both disabled and unclickable.
            callButton.setEnabled(StringUtils.isNotEmpty(contactTel));
            callButton.setClickable(StringUtils.isNotEmpty(contactTel));
            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Any exception while building or starting the call is caught and only
                        // logged, so the screen stays open.
                        String number ="tel:" + contactTel.trim();

                        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                        startActivity(call);
                    }
                    catch (Exception e) {
                        Log.e (TAG, "Unable to make call", e);
                    }
                }
            });
            // A missing contact number is formatted as an empty string.
            setTextField(context, R.id.phone, PhoneNumberUtils.formatNumber(ObjectUtils.defaultIfNull(contactTel, "")));
            ArrivalTimeType timeType = sessionBean.getArrivalTimeType();
            // The arrival type's text goes into the suffix string only when a type is set; the
            // prefix string is always shown.
            String arriveText = timeType != null ? getString(R.string.arrivalTimeSuffix, timeType.getText()) : "";
            setTextField(context, R.id.sitearrivaltype, getString(R.string.arrivalTimePrefix, arriveText));

            // Concatenate date with time target values
            String arrivalDateText = "";
            if (sessionBean.getVisitDate() != null){
                arrivalDateText = sessionBean.getVisitDate().toString(DateUtility.SHORT_DASH_DISPLAY_FORMAT);
            }
            String arrivalTimeText = "";
            if (sessionBean.getArrivalTimeTarget() != null){
                arrivalTimeText = sessionBean.getArrivalTimeTarget().toString(DateUtility.SIMPLE_TIME_FORMAT);
            }
            // StringUtils.join treats null as empty: date and time give "date time", a missing
            // date gives just the time, and a missing time leaves the date followed by a space.
            arrivalDateText = StringUtils.join(arrivalDateText,
                    StringUtils.isNotEmpty(arrivalDateText)?SPACE:null,
                    arrivalTimeText);

            setTextField(context, R.id.arrival, arrivalDateText);
            setTextField(context, R.id.allocated, sessionBean.getAllocatedBy());

            siteDone = true;
        }

        /**
         * Returns the view so callers can go on to set scrolling or touch handling on it.
         */
        private TextView setTextField(View parent, int id, String value) {
            @SuppressWarnings("UnnecessaryLocalVariable")
            TextView view = (TextView) parent.findViewById(id);
            view.setText(value);
            return view;
        }
        /**
         * Same as the other overload, but sets the text from a string resource id.
         */
        private TextView setTextField(View parent, int id, int refId) {
            @SuppressWarnings("UnnecessaryLocalVariable")
            TextView view = (TextView) parent.findViewById(id);
            view.setText(refId);
            return view;
        }

    }

    /**
     * Opens the attribute list in display mode for the job's own equipment, the single-equipment
     * case.
     */
    public void attributeList(View view) {
        Log.d(TAG, "Showing attribute List");
        // Show the job equipment's attributes in display mode
        Intent intent = new Intent(this, EquipAttributesList.class);
        intent.putExtra("job", jobDisplayBean);
        intent.putExtra("listDisplayMode", true);
        intent.putExtra("Equip", jobBean.jobInfo.getEquipment());
        startActivityForResult(intent, 400);
    }
    /**
     * Opens the attribute list for one equipment row picked from the context menu.
     */
    public void showAttributeList(JobEquipTableBean equip) {
        // Show the given equipment's attributes in display mode
        Intent intent = new Intent(this, EquipAttributesList.class);
        intent.putExtra("job", jobDisplayBean);
        intent.putExtra("listDisplayMode", true);
        intent.putExtra("Equip", equip.getEquipment());
        startActivityForResult(intent, 400);
    }
    public void showEquipHistory(JobEquipTableBean bean) {
        RetrieveHistoryTask historyTask = new RetrieveHistoryTask(this);
        // Dialog 901 is shown while the task runs.
        historyTask.useCustomDialog(901);
        //noinspection unchecked
        historyTask.execute(bean);
    }

    private class RetrieveHistoryTask extends BetterAsyncTask<JobEquipTableBean, Void, String> {
        private static final String TAG = "RetrieveHistoryTask";
        /**
         * Set in the background step and read in after, which uses it to tell a server failure
         * apart from a plain empty history.
         */
        MiderelWebResponse webResponse = null;
        JobEquipTableBean bean = null;

        public RetrieveHistoryTask(Context context) {
            super(context);
        }

        @Override
        protected String doCheckedInBackground(Context context, JobEquipTableBean... params) throws Exception {
            String history;
            bean = params[0];
            // The row's local equipment id is mapped to the id used by the history web method;
            // with no mapping an empty history is returned and webResponse stays null.
            Integer equipId = EquipLookup.getEquipId(bean.getEquipID());
            if (equipId == null){
                // Unable to get equipment history because of an issue retrieving the correct equipment ID for an existing equipID
                return "";
            }
            webResponse = EquipmentGetHistory.getEquipmentHistory(equipId.longValue());
            // Only a clean server status yields the history text; any other status gives an empty
            // string, which after reports as a contact failure.
            if (webResponse.serverStatus.isServerClean()) {
                history = webResponse.getStringProperty("EquipmentGetHistoryResult");
            } else {
                history = "";
            }

            return history;
        }

        @Override
        protected void after(Context context, String history) {
            // A failed server call shows a contact error, an empty history shows a no-history
            // message, and text is opened in the history screen.
            if (webResponse != null && !webResponse.serverStatus.isServerClean()){
                // Report communications problems
                Toast.makeText(context, R.string.unableToContactServer, Toast.LENGTH_LONG).show();
            } else {
                if (history == null || history.length() == 0){
                    // No equipment history present
                    Toast.makeText(context, R.string.noEquipmentHistory, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, EquipHistory.class);
                    intent.putExtra("Equip", bean.getEquipment());
                    intent.putExtra("EquipHistoryText", history);
                    startActivityForResult(intent, 98);
                }
            }
        }

        @Override
        protected void handleError(Context context, Exception e) {
            // Exceptions from the background step are passed to the exception reporter instead of
            // showing a result.
            getExceptionReporter().reportException(e);
        }
    }

    public void showJobManuals(View v) {
        Intent i = new Intent(this, JobDocumentsManager.class);
        // The documents screen is opened for the whole job by its id.
        i.putExtra("JobID", jobId);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manuals screen (request 75) returns a manual path, which is stored on the job
        // equipment's make/model and saved with update.
        if (requestCode == 75) {
            if (data == null){
                return;
            }
            EquipTableBean equip = jobBean.jobInfo.getEquipment();
            equip.getMakeModel().setManualPath(data.getStringExtra("manualPath"));
            equip.update();
        } else if (requestCode == 92) {
            if (data == null){
                // No data was passed back so return immediately (back button pressed for example)
                return;
            }
            // Equipment search (request 92) reports whether it matched within the filtered list or
            // only locally; nothing changes unless one of the two is true.
            boolean localFilteredMatch = data.getBooleanExtra("searchMatchedFiltered", false);
            boolean localMatched = data.getBooleanExtra("searchMatchedLocal", false);
            if (localMatched || localFilteredMatch){
                listAdapter.setMatchedSearchIds(data.getIntArrayExtra("searchMatchedIds"));
                savedSearchState = (EquipmentSearch.SearchState) data.getSerializableExtra("equipSearchState");
                // A match found outside the filtered list would not be visible, so active filters
                // are cleared before the list refreshes.
                if (! localFilteredMatch && filterController.getState().isFiltered()){
                    // Matched wasn't part of existing filtered list so clear the filters before updating the list.
                    Log.d(TAG, "Resetting filter criteria");
                    filterController.resetFilterCriteria();
                }

                filterController.refreshList();
                // The toast shows how many equipment ids the search matched.
                Toast.makeText(this, getString(R.string.equipMatches, data.getIntArrayExtra("searchMatchedIds").length), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void showManuals(View v) {
        EquipTableBean equip = jobBean.jobInfo.getEquipment();
        MakeModelTableBean model = equip.getMakeModel();
        Integer serverEquipId = EquipLookup.getEquipId(equip.getEquipId());
        // "No documents" is shown only when both the make/model id is negative and the server
        // equipment id is 0 or missing.
        if (model.getMakeModelId() < 0 && (serverEquipId == null || serverEquipId == 0)){
            Dialogs.showMessageWithOK(this, R.string.noDocumentsExist, R.string.documents, false);
            return;
        }
        Intent i = new Intent(this, ManualsManager.class);
        i.putExtra("EquipID", equip.getEquipId());
        i.putExtra("manualPath",model.getManualPath());
        i.putExtra("MakeModelID", model.getMakeModelId());
        i.putExtra("Make", model.getMake());
        i.putExtra("Model", model.getModel());
        // Its result comes back as request 75, which stores the chosen manual path.
        startActivityForResult(i, 75);
    }

    public void doEquipSearch(@SuppressWarnings("UnusedParameters") View view) {
        Intent intent = new Intent(this, MultiEquipmentSearch.class);
        intent.putExtra("SiteID", jobBean.getSiteID());
        intent.putExtra("siteName", jobBean.getSiteName());
        intent.putExtra("JobID", jobBean.getJobID());
        intent.putExtra("jobDate", sessionBean.getVisitDate());
        // The current list state and the last search state are passed so the search can restore
        // both; its result comes back as request 92.
        intent.putExtra("jobEquipListState", getCurrentFormState());
        intent.putExtra("equipSearchState", savedSearchState);
        intent.putExtra("equipSearchLocalReadOnly", true); // Local search results are read only
        startActivityForResult(intent, 92);

    }


    public JobEquipListState getCurrentFormState() {
        // Filter values are pulled into `state` only for multi-equipment jobs whose controller
        // exists; otherwise `state` is returned as it is.
        if (jobBean.isJobMultiEquip() && (filterController != null)){
            filterController.getCurrentFormState(state);
        }
        return state;
    }
    @Override
    public Context getContext() {
        return JobDetailScreen.this;
    }
    @Override
    public void setDisplayPosition(int newPosition) {
        // Not used
    }
    @Override
    public void autoExpandDefaultGroup(boolean triggeredBySync) {
        // Needs the list and its adapter, which exist only after the multi-equipment Equip tab has
        // been set up.
        listAdapter.autoExpandDefaultGroup(triggeredBySync, list, state);

    }

}
