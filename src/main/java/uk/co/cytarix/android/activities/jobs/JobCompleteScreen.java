/*
 * Hosts the job completion screen as a set of tabs, each running its own child activity with the
 * same intent extras, and drives the sign-off flow from the options menu. onCreate builds the
 * tabs; which ones appear depends on whether the job is multi-equipment. onStart loads the job and
 * session beans and, for editable sessions, moves session-zero data into the current session.
 * onResume may prompt for pre-visit inspections. Sign-off saves any unsaved tab edits, runs the
 * equipment condition check and then starts the pre-sign-off validator for a result.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.EquipmentConditionHelper;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.activities.jobs.parts.SessionPartsList;
import uk.co.cytarix.android.baseclasses.MiderelTabActivity;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class JobCompleteScreen extends MiderelTabActivity implements
        TabHost.OnTabChangeListener {
    /**
     * Bundle key that keeps skipDialog across activity recreation, so a finished inspection is not
     * prompted for again.
     */
    private static final String SKIP_INSPECT_DIALOG = "skipDialog";
    /**
     * Request code for the pre-sign-off validator started by initiateSignOff and handled in
     * onActivityResult.
     */
    private static final int SIGN_OFF_ACTIVITY = 1;
    private static final String TAG = JobCompleteScreen.class.getSimpleName();
    /**
     * Dialog id that onCreateDialog uses to build the pending-inspections OK/Cancel dialog.
     */
    private static final int INSPECT_OS_DIALOG = 10;
    /**
     * Kept in step by onTabChanged and saved in onSaveInstanceState; onStart replays it so the
     * visible child reloads its session.
     */
    private TabDetail currentTab = TabDetail.REPORT;
    private Bundle extras;
    private TabHost tabHost;
    private int jobId, sessionId;
    private JobTableBean jobBean;
    private SessionsTableBean sessionBean;
    private Context context;
    private InspectionSupport inspectSupport;
    /**
     * Set from the "mode" intent extra and forced on in onStart once the session is complete; once
     * true it blocks session-zero conversion and the inspection prompt.
     */
    private boolean readOnlyMode = false;
    /**
     * Filled by convertSessionZeroPartsToSessionParts with the job's parts that have no session
     * yet.
     */
    private List<JobPartTableBean> sessionZeroParts;
    /**
     * Becomes true once an inspection activity returns RESULT_OK under request code 122; onResume
     * then processes inspections directly instead of asking.
     */
    private boolean skipDialog = false;

    /**
     * Each constant's tab string is both the TabHost tag for its tab and the value stored in saved
     * state, so the two must stay equal.
     */
    public enum TabDetail {
        REPORT("Report") {
            public CharSequence getHeader(Context ctx, Integer id) {
                return ctx.getString(R.string.jobWorkReport, id);
            }
        },
        LABOUR("Labour") {
            public CharSequence getHeader(Context ctx, Integer id) {
                return ctx.getString(R.string.jobLabour, id);
            }
        },
        PARTS("Parts") {
            public CharSequence getHeader(Context ctx, Integer id) {
                return ctx.getString(R.string.jobParts, id);
            }
        },
        MISC("Misc") {
            public CharSequence getHeader(Context ctx, Integer id) {
                return ctx.getString(R.string.jobMisc, id);
            }
        },
        OTHER("Other") {
            public CharSequence getHeader(Context ctx, Integer id) {
                return ctx.getString(R.string.jobEquipment, id);
            }
        },
        EQUIPMENT("Equipment") {
            public CharSequence getHeader(Context ctx, Integer id) {
                return ctx.getString(R.string.jobEquipment, id);
            }
        }
        ;

        public String tab;

        TabDetail(String tab) {
            this.tab = tab;
        }

        /**
         * Looks up a constant by its tab tag, for example "Parts" gives PARTS; an unknown tag
         * gives null.
         */
        public static TabDetail get(String tab) {
            for (TabDetail t : EnumSet.allOf(TabDetail.class))
                if (t.tab.equals(tab))
                    return t;
            return null;
        }

        /**
         * Builds the localised header text for the tab, with the id filled into the string
         * resource.
         */
        public abstract CharSequence getHeader(Context ctx, Integer id);
    }

    /**
     * Tab order is Report, Labour, then either Equipment, Parts, Misc for multi-equipment jobs or
     * Parts, Misc, Other for single-equipment jobs, with different list activities behind Misc in
     * each case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobcomplete);
        skipDialog = false;

        tabHost = getTabHost(); // The activity TabHost
        extras = getIntent().getExtras();
        // The "job" extra must be present; it decides which tab set is built.
        JobDisplayBean jdb = (JobDisplayBean) extras.getSerializable("job");

        readOnlyMode = getIntent().getBooleanExtra("mode", false);

        // Add Tab 1
        tabHost.addTab(tabHost
                .newTabSpec(TabDetail.REPORT.tab)
                .setIndicator(this.createIndicator(this, R.string.report))
                .setContent(new Intent(this, JobReport.class).putExtras(extras))
        );

        // Add Tab 2
        tabHost.addTab(tabHost
                .newTabSpec(TabDetail.LABOUR.tab)
                .setIndicator(this.createIndicator(this, R.string.labour))
                .setContent(new Intent(this, JobLabour.class).putExtras(extras))
        );

        if (jdb.isMultiEquip()) {

            // Add Tab 3 - Multi
            tabHost.addTab(tabHost
                    .newTabSpec(TabDetail.EQUIPMENT.tab)
                    .setIndicator(this.createIndicator(this, R.string.equip))
                    .setContent(new Intent(this, JobEquipmentList.class).putExtras(extras))
            );

            // Add Tab 4 - Multi
            tabHost.addTab(tabHost
                    .newTabSpec(TabDetail.PARTS.tab)
                    .setIndicator(this.createIndicator(this, R.string.parts))
                    .setContent(new Intent(this, SessionPartsList.class).putExtras(extras))
            );

            // Add Tab 5 - Multi
            tabHost.addTab(tabHost
                    .newTabSpec(TabDetail.MISC.tab)
                    .setIndicator(this.createIndicator(this, R.string.misc))
                    .setContent(new Intent(this, JobEquipMiscList.class).putExtras(extras))
            );
        } else {
            // Add Tab 3 - Single
            tabHost.addTab(tabHost
                    .newTabSpec(TabDetail.PARTS.tab)
                    .setIndicator(this.createIndicator(this, R.string.parts))
                    .setContent(new Intent(this, SessionPartsList.class).putExtras(extras))
            );

            // Add Tab 4 - Single
            tabHost.addTab(tabHost
                    .newTabSpec(TabDetail.MISC.tab)
                    .setIndicator(this.createIndicator(this, R.string.misc))
                    .setContent(new Intent(this, JobMiscList.class).putExtras(extras))
            );

            // Add Tab 5 - Single
            tabHost.addTab(tabHost
                    .newTabSpec(TabDetail.OTHER.tab)
                    .setIndicator(this.createIndicator(this, R.string.equip))
                    .setContent(new Intent(this, JobOther.class).putExtras(extras))
            );

        }
        // Registered only after every tab is added, so building the tabs does not fire
        // onTabChanged before the beans exist.
        tabHost.setOnTabChangedListener(this);

        // move the tab content to follow the tab widget so the tabs stay on top
        FrameLayout tabContent = tabHost.getTabContentView();
        ViewGroup parent = (ViewGroup) tabContent.getParent();
        parent.removeView(tabContent);
        // Index 1 places the content frame directly after the parent's first child.
        parent.addView(tabContent, 1);

        currentTab = TabDetail.REPORT;
        // On recreation the saved tab tag and skip flag override the defaults; the tag is turned
        // back into a constant through TabDetail.get.
        if (savedInstanceState != null) {
            currentTab = TabDetail.get(savedInstanceState.getString("currentTab"));
            skipDialog = savedInstanceState.getBoolean(SKIP_INSPECT_DIALOG);
        }


    }


    /**
     * Runs on every start, so the beans are re-read from the database each time the screen returns
     * to view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        context = this;
        JobDisplayBean jdb = (JobDisplayBean) getIntent().getSerializableExtra(
                "job");
        jobId = jdb.getJobID();
        sessionId = jdb.getSessionID();
        jobBean = JobTableBean.getInstance(jobId);
        sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
        // An already completed session makes the screen read-only even if the caller asked for
        // edit mode.
        readOnlyMode = readOnlyMode || sessionBean.isComplete();
        if (!readOnlyMode) {
            // Not required if in read only mode
            processSessionZero(jobId, sessionId);
            // Session zero parts are only converted for single equipment jobs
            if (!jobBean.isJobMultiEquip()) {
                //Session zero job parts are defined with no equipment, but once the job has been visited
                //they are wanted as session parts, so they are converted here.
                convertSessionZeroPartsToSessionParts(jobId);
            }
        }

        // The inspection helper is rebuilt on each start with the current job and session, before
        // onResume reads from it.
        inspectSupport = new InspectionSupport(this, InspectTemplateTableBean.InspectTemplateType.PRE_VISIT,
                Integer.valueOf(sessionId), Integer.valueOf(jobId));
        // Replays the current tab so its child activity reloads the session that was just loaded.
        onTabChanged(currentTab.tab);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "OnStop called");
    }

    /**
     * Prompts for pre-visit inspections only if none lack information, the screen is editable and
     * inspections are pending; when skipDialog is set it processes them straight away instead of
     * asking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!inspectSupport.inspectionsWithMissingInformation()) {
            if (!readOnlyMode) {
                if (inspectSupport.preVisitInspectionsToProcess(sessionId)) {
                    Log.d(TAG, "Skip dialog = " + skipDialog);
                    if (skipDialog) {
                        inspectSupport.processPreVisit(sessionId, sessionBean.isComplete());
                    } else {

                        showDialog(INSPECT_OS_DIALOG);
                    }
                }
            }
        }
    }

    /**
     * Stores the tab tag and skip flag that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentTab", currentTab.tab);
        outState.putBoolean(SKIP_INSPECT_DIALOG, skipDialog);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.jobcompletemenu, menu);
        return true;
    }


    /**
     * The positive button processes the pre-visit inspections; the negative button closes the
     * whole screen, so the job cannot be worked without them.
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        switch (id) {
            case INSPECT_OS_DIALOG:

                return Dialogs.newOkCancelDialog(context,
                        R.string.inspections, R.string.inspectionsToBeCompleted, new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        inspectSupport.processPreVisit(sessionId, sessionBean.isComplete());
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        finish();
                                        break;
                                }

                            }
                        });
        }
        // Any other dialog id falls through to the base class.
        return super.onCreateDialog(id, args);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Opens the part picking list with the same extras the tabs were given.
            case R.id.picklist:
                Intent i = new Intent(context, PartPickingList.class);
                i.putExtras(extras);
                startActivity(i);
                return true;
            // Sign-off: if the visible tab keeps session state, the session is still open and its
            // form has unsaved changes, the tab is saved first and validation runs only from the
            // save callback; otherwise validation runs at once.
            case R.id.jobsignoff:
                final Activity currentActivity = getCurrentActivity();
                // Read fresh from the database here, so the completion check uses the current
                // state rather than the copy loaded in onStart.
                final SessionsTableBean sessionBean = SessionsTableBean
                        .getInstance(jobId, sessionId);
                if (currentActivity instanceof TabAwareSessionStateActivity
                        && !sessionBean.isComplete()) {

                    final TabAwareSessionStateActivity currentTabActivity = (TabAwareSessionStateActivity) currentActivity;
                    if (currentTabActivity.isFormChanged()) {
                        Log.d(TAG, "Session is not complete");

                        // need to save before allowing sign off
                        currentTabActivity.performValidationAndSave(currentTabActivity.getActivityMode(),
                                new SaveCompletionHandler() {

                                    @Override
                                    public void saveOk(final Intent i) {
                                        // Gives the tab the freshly read session bean after its
                                        // save succeeds.
                                        currentTabActivity.sessionBean = sessionBean;
                                        carryOutValidationChecks();
                                    }

                                });

                    } else {
                        carryOutValidationChecks();
                    }
                } else {
                    carryOutValidationChecks();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * A successful sign-off finishes the screen; in every case the job and session beans are
     * re-read so later checks see edits made by the validator.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        switch (requestCode) {
            case (SIGN_OFF_ACTIVITY):
                if (resultCode == Activity.RESULT_OK) {
                    //Sign off succeeded
                    finish();
                }
                //Reload the Bean objects after an edit
                jobBean = JobTableBean.getInstance(jobId);
                sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
                break;
            // Inspection result: RESULT_OK sets skipDialog so the next onResume skips the prompt;
            // any other result finishes the screen and then falls through to the base handler.
            case 122: // inspection request
                if (resultCode == Activity.RESULT_OK) {
                    skipDialog = true;
                    break;
                }
                finish();
                // fall through
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }

    }


    /**
     * Keeps currentTab in step with the selected tab and lets a session-aware child reload its
     * data whenever it becomes visible.
     */
    public void onTabChanged(String tabName) {
        Log.v(TAG, tabName);
        TabDetail tab = TabDetail.get(tabName);
        currentTab = tab;
        Activity activity = getCurrentActivity();
        if (activity instanceof TabAwareSessionStateActivity) {
            ((TabAwareSessionStateActivity) activity).reloadSession();
        }

    }

    /**
     * Lets a session-aware child handle Back itself; other children fall back to the default
     * behaviour.
     */
    public void onBackPressed() {
        Activity activity = getCurrentActivity();
        if (activity instanceof TabAwareSessionStateActivity) {
            ((TabAwareSessionStateActivity) activity).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finishFromChild(Activity child) {
        super.finishFromChild(child);
    }

    /**
     * Runs the equipment condition check; when it finishes sign-off begins, and a positive answer
     * marks the selected equipment operational on the Other tab.
     */
    private void carryOutValidationChecks() {
        checkOutOfActionEquips(
                new EquipmentConditionHelper.OnValidationTasksFinished() {
                    @Override
                    public void onFinished() {
                        initiateSignOff();
                    }
                },
                new EquipmentConditionHelper.OnValidationTasksFinishedPositive() {
                    @Override
                    public void onPositiveSelected() {
                        // The Other tab exists only for single-equipment jobs; null here means it
                        // has not been created, so nothing is changed.
                        Activity activity = getLocalActivityManager().getActivity(
                                TabDetail.OTHER.tab);
                        if (activity != null) {
                            JobOther jobOther = (JobOther) activity;
                            jobOther.getEquipSupport().getConditionSupport().setSelectedToOperational();
                        }
                    }
                }

        );
    }


    /**
     * Passes this screen's job and session ids to the single-equipment condition check together
     * with both callbacks.
     */
    private void checkOutOfActionEquips(
            final EquipmentConditionHelper.OnValidationTasksFinished onValidationTasksFinished,
            final EquipmentConditionHelper.OnValidationTasksFinishedPositive onValidationTasksFinishedPositive) {
        EquipmentConditionHelper.finalCheckSingleEquipCondition(context, jobId,
                sessionId,
                onValidationTasksFinished,
                onValidationTasksFinishedPositive
        );
    }

    /**
     * Hands the same extras to the validator and waits for its result under SIGN_OFF_ACTIVITY.
     */
    private void initiateSignOff() {
        Intent validateSignOff = new Intent(context,
                PreSignOffValidatorActivity.class);
        validateSignOff.putExtras(extras);
        startActivityForResult(validateSignOff, SIGN_OFF_ACTIVITY);
    }

    /**
     * Runs the updateSessionZero SQL against the misc table, binding session id and then job id in
     * that order.
     */
    private void processSessionZero(int pJobId, int pSessionId) {
        DBManager db = ApplicationContext.getContext().getDBManager();
        String[] updateSessionZero = LangUtils
                .getAsStringArray(pSessionId, pJobId);
        db.execSQL(getString(R.string.updateSessionZero, MiscTableBean.TABLE),
                updateSessionZero);
    }

    /**
     * For each session-zero part of the job, inserts a session part row with the job id, this
     * screen's session id, the part id, the quantity and a final 0; nothing is inserted when the
     * list is empty.
     */
    private void convertSessionZeroPartsToSessionParts(int jobID) {
        Log.d(TAG, "Converting Job Parts to Session Parts");
        DBManager db = ApplicationContext.getContext().getDBManager();
        sessionZeroParts = new ArrayList<JobPartTableBean>();
        sessionZeroParts = JobPartTableBean.getSessionZeroJobParts(jobID);
        if (sessionZeroParts.size() > 0) {
            for (JobPartTableBean parts : sessionZeroParts) {
                String[] insertToSessionPartsTable = LangUtils
                        .getAsStringArray(parts.getJobID(), sessionId,
                                parts.getPartID(), parts.getQty(), 0);
                db.execSQL(
                        getString(R.string.insertSessionZeroPartsToSessionPartsTable),
                        insertToSessionPartsTable);
            }
        }
    }
}
