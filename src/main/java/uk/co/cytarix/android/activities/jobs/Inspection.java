/*
 * Runs the screen for filling in one inspection on a job: a tab host with a main list of attribute
 * results, free-text notes, recommendations and a confirmation (sign-off) tab, where survey mode
 * keeps only the main tab. The activity keeps everything in one InspectionState held in the
 * inherited state field. TabManager creates one controller per tab when that tab is first shown,
 * pushes state into the controllers through resetView, and pulls edits back through setState
 * before tab switches, pause, save, back and store. The main list is loaded by a background task
 * that reads the inspection's detail rows, adds one header row per category and sorts them.
 * Choosing a result writes the detail row, marks the inspection outstanding and, in autofill,
 * moves through the unset rows in turn.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.EquipmentAddedToJobEvent;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.displaybeans.InspectionsListDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.baseclasses.MiderelTabActivity;
import uk.co.cytarix.android.comparators.InspectAttributesComparator;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectCodeTableBean;
import uk.co.cytarix.android.utilclasses.BackgroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.DecimalPickerActivity;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;
import uk.co.cytarix.utils.GUIUtils.TextCapture;

/**
 * The inherited state field holds an InspectionState only after onStart has built or restored it,
 * and nearly every method casts and dereferences it, so dialogs, menus and handlers assume onStart
 * has already run.
 */
public class Inspection extends TabAwareSessionStateActivity {

    /**
     * Intent extra keys read by this class: EXTRA_SURVEY in onCreate, and the inspect id, template
     * id, add mode and pre-visit flags in onStart.
     */
    public static final String EXTRA_INSPECT_ID = "ExtraInspectId";
    public static final String EXTRA_TEMPLATE_ID = "ExtraTemplateId";
    public static final String EXTRA_ADD_MODE = "ExtraAddInspection";
    public static final String EXTRA_SURVEY = "ExtraSurvey";
    public static final String EXTRA_PRE_VISIT = "ExtraPreVisit";
    public static final String EXTRA_POST_VISIT = "ExtraPostVisit";
    public static final String LIST_INSPECT_ID = "listInspectId";
    /**
     * Read with a default of true in onStart, so a caller that omits this extra opens the
     * inspection read-only.
     */
    public static final String LIST_MODE_READ_ONLY = "listDisplayMode";

    private static final String TAG = Inspection.class.getSimpleName();
    /**
     * Dialog id shown from onResume on every resume until the customer answers the survey
     * question.
     */
    private static final int DO_SURVEY = 77;
    // EXIT DIALOGS
    private static final int EXIT_OPTIONS_OK = 10;
    private static final int EXIT_OPTIONS_MISSING_CODES = 11;
    private static final int EXIT_OPTIONS_MISSING_NOTES = 12;
    private static final int EXIT_NOT_YET_CONFIRMED = 13;
    // requests
    private static final int INSPECTION_DETAIL_NOTES = 10;
    private static final int INSPECTION_DETAIL_NOTES_NUMERIC = 20;
    // Layouts
    protected static final int NOTES_LAYOUT = 1;
    protected static final int REC_LAYOUT = 2;

    // Tab settings
    static final Resources RESOURCES = ApplicationContext.getContext().getResources();
    protected static final String MAIN_TAB = ApplicationContext.getContext().getString(R.string.main);
    protected static final String NOTES_TAB = ApplicationContext.getContext().getString(R.string.notes);
    protected static final String REC_TAB = ApplicationContext.getContext().getString(R.string.recommendations_hyphen);
    /**
     * Label put on the recommendations tab when onResume removes the confirm tab; the tab keeps
     * its REC_TAB tag, so lookups by tag still work.
     */
    protected final static String REC_TAB2 = ApplicationContext.getContext().getString(R.string.recommendations);
    protected static final String CONFIRM_TAB =  ApplicationContext.getContext().getString(R.string.confirm);

    /**
     * Shared by all instances; it orders the mixed list of category header rows and attribute rows
     * after each load.
     */
    private static final InspectAttributesComparator comparator = new InspectAttributesComparator();

    private TextView headerTitle;
    private TextView secondaryTitle;
    private Toolbar toolbar;
    private ListView listView;
    private Button confirmSurvey;
    /**
     * The session and job beans are loaded in onStart and copied into the state again on every
     * getCurrentFormState call.
     */
    private SessionsTableBean sessionBean;
    private SessionInfoTableBean sessionInfoBean;
    private JobTableBean jobTableBean;
    /**
     * Set from the intent in onCreate; it hides every tab but main, shows the complete-survey
     * button and turns off the long-press menu.
     */
    private boolean surveyMode = false;
    protected boolean jobDetailModeReadOnly;
    protected boolean preVisitMode = false;
    protected JobDisplayBean jobDisplayBean;
    protected TabManager tabManager;
    /**
     * Rebuilt by each MainViewController.resetView; the reset option sets it to null before the
     * views are rebuilt.
     */
    protected InspectionListAdapter myListAdapter;
    private ManagedTabHost tabHost;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain a ManagedTabHost with the id android.R.id.tabhost, which the
        // next lines look up and cast.
        delegate.setContentView(R.layout.inspection);

        surveyMode = getIntent().getBooleanExtra(EXTRA_SURVEY, false);
        tabHost = (ManagedTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabManager = new TabManager(this, tabHost);
        // The main indicator is made before the branch so survey mode can hide it; with only that
        // one hidden tab, no tab strip entry is visible.
        final View mainIndicator = MiderelTabActivity.createIndicator(this, MAIN_TAB, 3);

        if (surveyMode) {
            mainIndicator.setVisibility(View.GONE);
            tabHost.addTab(tabHost.newTabSpec(MAIN_TAB).setIndicator(mainIndicator).setContent(tabManager));
        } else {
            tabHost.addTab(tabHost.newTabSpec(MAIN_TAB).setIndicator(mainIndicator).setContent(tabManager));
            tabHost.addTab(tabHost.newTabSpec(NOTES_TAB).setIndicator(MiderelTabActivity.createIndicator(this, NOTES_TAB, 3)).setContent(
                    tabManager));
            tabHost.addTab(tabHost.newTabSpec(REC_TAB).setIndicator(MiderelTabActivity.createIndicator(this, REC_TAB, 3)).setContent(
                    tabManager));
            tabHost.addTab(tabHost.newTabSpec(CONFIRM_TAB).setIndicator(MiderelTabActivity.createIndicator(this, CONFIRM_TAB, 3)).setContent(
                    tabManager));
        }
        // The inspections title bar is inserted as the first child of the tab content's parent,
        // then the tab content is removed and re-added at index 1 so it sits directly under the
        // title bar.
        final FrameLayout tabContent = tabHost.getTabContentView();
        final ViewGroup parent = (ViewGroup) tabContent.getParent();
        parent.addView(getLayoutInflater().inflate(R.layout.screentitlebar_inspections, null), 0);

        parent.removeView(tabContent);
        parent.addView(tabContent, 1);
        headerTitle = (TextView) parent.findViewById(R.id.screentitle);
        toolbar = (Toolbar) this.findViewById(R.id.titletoolbar);
        delegate.setSupportActionBar(toolbar);

        secondaryTitle = (TextView) parent.findViewById(R.id.secondaryBanner);
        // A restored state makes onStart skip rebuilding, so bean values come from the serialized
        // copy and not from the database.
        if (savedInstanceState != null) {
            state = (InspectionState) savedInstanceState.getSerializable(TAG);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAG, getCurrentFormState());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "job" extra must be present, since its job and session ids are read straight away; a
        // missing extra ends in a NullPointerException.
        jobDisplayBean = (JobDisplayBean) getIntent().getSerializableExtra("job");
        jobDetailModeReadOnly = getIntent().getBooleanExtra(LIST_MODE_READ_ONLY, true);
        int templateId = getIntent().getIntExtra(Inspection.EXTRA_TEMPLATE_ID, 0);
        int jobEquipId = getIntent().getIntExtra("JobEquipID", 0);
        preVisitMode = getIntent().getBooleanExtra(EXTRA_PRE_VISIT, false);
        int jobId = jobDisplayBean.getJobID();
        int sessionId = jobDisplayBean.getSessionID();
        sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
        sessionInfoBean = sessionBean.getSessionInfo();
        jobTableBean = JobTableBean.getInstance(jobBean.getJobID());

        // State is built only once per instance; later starts, and starts after a restore, keep
        // the existing object.
        if (state == null) {
            InspectionState myState = new InspectionState();
            myState.inspectId = getIntent().getIntExtra(EXTRA_INSPECT_ID, 0);
            myState.addMode = getIntent().getBooleanExtra(EXTRA_ADD_MODE, false);
            myState.currentPage = MAIN_TAB;
            myState.autofill = false;
            myState.session = sessionBean;
            myState.sessionInfo = sessionInfoBean;
            myState.jobInfo = jobTableBean.jobInfo;
            myState.useTimesheets = SettingsTableManager.isUseTimesheets();
            // In add mode the new inspection row is made inside a transaction; a -1 id throws
            // before setTransactionSuccessful, so endTransaction rolls back. A jobEquipId of 0
            // means none and is passed as null.
            if (myState.addMode) { // create new one
                SQLiteDatabase lite = ApplicationContext.getContext().getDBManager().getDB();
                try {
                    lite.beginTransaction();
                    myState.inspectId = InspectionsTableBean.createNew(jobId, templateId,
                            jobEquipId == 0 ? null : jobEquipId, lite);
                    if (myState.inspectId == -1) {
                        throw new MiderelRuntimeException(StringUtils.join(new Serializable[]{"Unable to create inspection for Job:", jobId,
                                " Template:", templateId, " JobEquip:", jobEquipId}));
                    }
                    lite.setTransactionSuccessful();
                } finally {
                    lite.endTransaction();
                }
            }
            // The bean is reloaded from the database and its own id is taken, and addMode is
            // cleared so a later start never creates a second row.
            myState.inspectionBean = InspectionsTableBean.getInspectionsBean(myState.inspectId);
            myState.inspectId = myState.inspectionBean.getInspectID();
            myState.addMode = false;
            // any signatures already captured
            myState.signatureName = StringUtils.defaultString(myState.inspectionBean.getCustomerSignatureName());
            // Missing signatures default to SignOff.clearImage, which anySignaturesEntered treats
            // as blank.
            myState.signatureBytes = ObjectUtils.defaultIfNull(myState.inspectionBean.getCustomerSignature(), SignOff.clearImage);
            myState.engSignatureBytes = ObjectUtils.defaultIfNull(myState.inspectionBean.getEngineerSignature(), SignOff.clearImage);
            myState.isUpFrontProcessingMode = preVisitMode;
            myState.displayBean = null;
            // setLockDown reads inspectionBean, session and currentPage, so it must run after they
            // are filled in above.
            myState.setLockDown();
            state = myState;
        }
        InspectionState myState = (InspectionState) state;
        // In survey mode the title is the bare template name; otherwise the template name is
        // formatted into the inspection heading string.
        headerTitle.setText(surveyMode ? myState.inspectionBean.getTemplateName() : getString(R.string.inspectionHeading, myState.inspectionBean.getTemplateName()));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for EquipmentAddedToJobEvent; onPause unregisters, so the event is only
        // handled while the screen is in the foreground.
        Garage.getBus().register(this);
        InspectionState myState = (InspectionState) state;
        // Once the session is complete and the inspection is in-visit, the fourth tab (index 3,
        // confirm) is removed, the third is relabelled with REC_TAB2 and the confirm controller is
        // dropped. The null check keeps repeated resumes from doing this twice, and in survey mode
        // there is no fourth tab.
        if (sessionBean.isComplete() && myState.inspectionBean.isInVisit()) {
            final View tab = tabHost.getTabWidget().getChildAt(3);
            if (tab != null) {
                tabHost.getTabWidget().removeView(tab);
                ((TextView) tabHost.getTabWidget().getChildTabViewAt(2)).setText(REC_TAB2);
                tabManager.viewControllers.remove(CONFIRM_TAB);
            }
        }

        // Pushes the current state into every controller created so far.
        tabManager.resetViews(state);
        if (!myState.surveyAgreed && surveyMode) {
            showDialog(DO_SURVEY);
        }
    }

    @Override
    protected void onPause() {
        // Edits are pulled from the views into state before unregistering, so the next onResume
        // redraws from up-to-date values.
        state = getCurrentFormState();
        Garage.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        final Dialog dialog;
        switch (id) {
        // The survey question cannot be cancelled. "Rate us" only records agreement and leaves the
        // list open. "No thanks" marks the inspection NOT_DONE for this session, writes it and
        // closes the screen.
        case DO_SURVEY:
            return MiderelAlertDialogBuilder.getBuilder(this).setCancelable(false).setTitle(R.string.customerSurvey).setMessage(R.string.surveyQuestion).setPositiveButton(R.string.rateUs,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((InspectionState) state).surveyAgreed = true;
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            InspectionState myState = (InspectionState) state;
                            myState.surveyAgreed = true;
                            myState.inspectionBean.refreshDetails();
                            myState.inspectionBean.setStatus(InspectionStatus.NOT_DONE);
                            myState.inspectionBean.setRecordState(RecordState.UPDATED);
                            myState.inspectionBean.setSessionID(myState.session.getSessionId());
                            myState.inspectionBean.update();
                            finish();
                        }
                    }).create();

        case EXIT_NOT_YET_CONFIRMED:
        case EXIT_OPTIONS_MISSING_CODES:
        case EXIT_OPTIONS_MISSING_NOTES:
            return getExitDialog(id);
        // These ids are delegated to the controller stored under CONFIRM_TAB, which exists only
        // after that tab has been created.
        case 430: // complete warning
            return tabManager.getSignOffController().getCompleteWarningDialog();

        case 420: // fill later
            return tabManager.getSignOffController().getFillLaterDialog();

        case 410: // reasons
            return tabManager.getSignOffController().getReasonsDialog();

        case 800: // contact
            return tabManager.getSignOffController().getContactDialog();

        // Shown by jobEquipAdded when the inspection's equipment id changed during a sync; closing
        // returns RESULT_CANCELED to the caller.
        case 90: // equipment modified on sync
            return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.syncCompleted).setMessage(R.string.equipModifiedDoReload).setCancelable(false).setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).create();
        case 435: // unable to complete
            return tabManager.getSignOffController().getUnableToCompleteWarningDialog();
        case 433: // ok to complete
            return tabManager.getSignOffController().getOkToCompleteDialog();
        case 436: // unable to complete, mandatory attributes outstanding
            return tabManager.getSignOffController().getUnableToCompleteDueToOutstandingMandatoryAttribsDialog();
        // Yes completes the inspection for the current session, stores it and returns RESULT_OK;
        // No only closes the question.
        case 425: // survey not finished
            return MiderelAlertDialogBuilder.getBuilder(this).setCancelable(false).setTitle(R.string.customerSurvey).setMessage(R.string.surveyNotFinished).setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            InspectionState myState = (InspectionState) state;
                            myState.inspectionBean.setCompleted(myState.session.getSessionId());
                            store();
                            Toast.makeText(Inspection.this, R.string.surveyThanks, Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).create();
        default:
            // Unknown ids fall back to the one-argument super overload, so args are not passed on.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, final Bundle args) {
        switch (id) {
        case 800: // contact
            tabManager.getSignOffController().resetContactDialog(dialog);
            break;
        case 420: // fill later
            // The args must carry "inspectionFill" and "inspectionFillMsg". Yes sets the
            // inspection back to outstanding, saves it and closes. No either validates and
            // completes (when the requested action is INSPECTION_COMPLETE) or moves on to the
            // reasons dialog 410.
            final String desiredAction = args.getString("inspectionFill");
            ((AlertDialog) dialog).setMessage(args.getString("inspectionFillMsg"));
            ((AlertDialog) dialog).setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selectedValue) {
                    ((InspectionState) state).inspectionBean.setToOS();
                    ((InspectionState) state).inspectionBean.update();
                    dialog.dismiss();
                    finish();
                }
            });
            ((AlertDialog) dialog).setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selectedValue) {
                    if (desiredAction.equals(ActivityMode.INSPECTION_COMPLETE.name())) {
                        tabManager.getSignOffController().doValidateAndSaveComplete(true);
                    } else {
                        showDialog(410);
                    }
                    dialog.dismiss();
                }
            });
            break;
        default:
            // no preparation required
        }
    }

    /**
     * Ignored when locked down or in survey mode. The chosen index goes to
     * handleAlertDialogChoice, which maps 0 to edit, 1 to notes and 2 to clear, so the order of
     * R.array.inspectionAlertDialogMenu must match.
     */
    public void showPopupMenu(View v, final int position) {
        if (isLockedDown() || surveyMode) {
            return;
        }
        final int pos = position;
        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);
        builder.setTitle(myListAdapter.getItem(position).getInspectDetailBean().getAttributeName()).setItems(R.array.inspectionAlertDialogMenu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tabManager.getMainHandler().handleAlertDialogChoice(which, pos);
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 970 are handled here; they go to the notes or recommendations
        // controller, whichever matches currentPage. Any other group returns false.
        if (item.getGroupId() != 970) {
            return false;
        }
        return tabManager.getOtherHandler().onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are passed on only for the two notes requests, so that autofill can
        // move to the next row. Every other cancelled result returns here without reaching super.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == INSPECTION_DETAIL_NOTES || requestCode == INSPECTION_DETAIL_NOTES_NUMERIC) {
                tabManager.getMainHandler().handleActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        switch (requestCode) {
        case INSPECTION_DETAIL_NOTES_NUMERIC:
        case INSPECTION_DETAIL_NOTES:
            tabManager.getMainHandler().handleActivityResult(requestCode, resultCode, data);
            break;
        case 121: // engineer signature
            // For the signature requests, data must be non-null on a non-cancelled result; the
            // bytes are kept in state until sign-off uses them.
            final byte[] signature = data.getByteArrayExtra("signature");
            ((InspectionState) state).engSignatureBytes = signature;
            break;
        case 120: // customer signature
            final byte[] customerSignature = data.getByteArrayExtra("signature");
            ((InspectionState) state).signatureBytes = customerSignature;
            break;
        // Request 3 is sent to whichever free-text tab is current; on the main or confirm tab it
        // is ignored.
        case 3:
            if (((InspectionState) state).currentPage.equals(NOTES_TAB)) {
                tabManager.getNotesHandler().handleActivityResult(requestCode, resultCode, data);
            } else if (((InspectionState) state).currentPage.equals(REC_TAB)) {
                tabManager.getRecommendHandler().handleActivityResult(requestCode, resultCode, data);
            }
            break;
        default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When locked down no menu is inflated, so delete and reset are unavailable.
        if (isLockedDown()) {
            return true;
        }
        getMenuInflater().inflate(R.menu.inspectionoptionsmenu, menu);
        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isLockedDown()) {
            return true;
        }
        Log.d(TAG, "PREPARING OPTIONS MENU");
        super.onPrepareOptionsMenu(menu);
        // Delete is shown only when the bean reports the inspection as deletable.
        menu.findItem(R.id.delete).setVisible(((InspectionState) state).inspectionBean.isDeletable());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // After confirmation the inspection is deleted and the screen closes without setting a
        // result.
        if (itemId == R.id.delete) {
            AlertDialog deleteMe = Dialogs.newOkCancelDialog(this, getString(R.string.deleteInspection), getString(R.string.areYouSure), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        ((InspectionState) state).inspectionBean.delete();
                        finish();

                    }
                }
            });
            deleteMe.show();
            return true;
        } else if (itemId == R.id.reset) {

            AlertDialog resetMe = Dialogs.newOkCancelDialog(this, getString(R.string.resetInspection), getString(R.string.areYouSure), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        // The reset clears the inspection in the database and reloads its bean.
                        // Both text cursors and the list position go back to 0, so after reload
                        // onAttributesReceived scrolls to the top.
                        InspectionState myState = (InspectionState) state;
                        InspectionsTableBean.reset(myState.inspectId);
                        myState.inspectionBean = InspectionsTableBean.getInspectionsBean(myState.inspectId);
                        myState.noteTextPosition = 0;
                        myState.recTextPosition = 0;
                        myState.position = 0;
                        myListAdapter = null;// force reset
                        tabManager.resetViews(myState);

                    }
                }
            });
            resetMe.show();
            return true;
        } else {

            return false;
        }

    }

    @Override
    public void onBackPressed() {
        state = getCurrentFormState();
        // dont need to ask if read only mode
        if (!jobDetailModeReadOnly) {
            store();
            if (((InspectionState) state).inspectionBean.isSurvey()) {
                Toast.makeText(this, R.string.preventBackDone, Toast.LENGTH_SHORT).show();
            } else if (((InspectionState) state).inspectionBean.isOutstanding()) {
                showDialog(EXIT_NOT_YET_CONFIRMED);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds the message for the given exit id and adds the "continue to close" question. Yes
     * closes with RESULT_CANCELED and No leaves the user on the screen.
     */
    private Dialog getExitDialog(int exitCode) {
        String msg = null;
        switch (exitCode) {
        case EXIT_OPTIONS_MISSING_CODES:
            msg = getString(R.string.missingCodes);
            break;
        case EXIT_OPTIONS_MISSING_NOTES:
            msg = getString(R.string.notesRequiredForItems);
            break;
        case EXIT_NOT_YET_CONFIRMED:
            msg = getString(R.string.inspectionNotConfirmed);
            break;
        }
        return MiderelAlertDialogBuilder.getBuilder(this).setTitle(getString(R.string.inspection)).setMessage(msg + "\n\n" + getString(R.string.continueToClose)).setCancelable(false)

                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Saves only the inspection row; detail rows are written one by one as each result or note
     * changes.
     */
    private void store() {
        state = getCurrentFormState();
        ((InspectionState) state).inspectionBean.update();
    }

    @Override
    public InspectionState getCurrentFormState() {
        InspectionState myState = (InspectionState) state;
        myState.currentPage = tabHost.getCurrentTabTag();
        myState.session = sessionBean;
        myState.sessionInfo = sessionInfoBean;
        myState.jobInfo = jobTableBean.jobInfo;
        myState.useTimesheets = SettingsTableManager.isUseTimesheets();
        return tabManager.getCurrentFormState(myState);
    }



    /**
     * Locked when the screen was opened read-only or when the lockdown flag is set; that flag is
     * recomputed in onStart and on every tab change.
     */
    private boolean isLockedDown() {
        return jobDetailModeReadOnly || ((InspectionState) state).inspectionLockDown;
    }

    /**
     * Takes a View, as a button click handler does. It sets the mode to COMPLETE, reloads the
     * details and completes the inspection only if the checker finds every detail complete;
     * otherwise the screen stays open.
     */
    public void doCompleteSurvey(View view) {
        InspectionState myState = (InspectionState) state;
        myState.inspectionMode = InspectionMode.COMPLETE;
        myState.inspectionBean.refreshDetails();
        InspectionCompletenessChecker checker = new InspectionCompletenessChecker(this, myState.inspectionBean);
        if (checker.allDetailsComplete()) {
            myState.inspectionBean.setCompleted(myState.session.getSessionId());
            store();
            Toast.makeText(this, R.string.surveyThanks, Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
    }


    @Subscribe
    public void jobEquipAdded(EquipmentAddedToJobEvent evt) {
        Log.v(TAG, "Equipment Added.");
        if (evt.getOldId() == ((InspectionState) state).inspectionBean.getJobEquipID()) {
            Log.d(TAG, "EquipItemId changed from " + evt.getOldId() + " to " + evt.getNewId());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(90);
                }
            });
        }
    }

    /**
     * Row holder that caches the category name view; it is stored under its own tag id so recycled
     * rows can be told apart from attribute rows.
     */
    static class CategoryHolder {
        TextView categoryName;

        public CategoryHolder(View row) {
            categoryName = (TextView) row.findViewById(R.id.categoryName);

        }
    }

    /**
     * Row holder for attribute rows, stored under R.id.inspectListTag.
     */
    static class InspectAttributeHolder {
        TextView attribName;
        TextView attribValue;
        TextView attribNote;
        TextView attribMandatory;

        public InspectAttributeHolder(View row) {
            attribMandatory = (TextView) row.findViewById(R.id.mandatory_sign);
            attribName = (TextView) row.findViewById(R.id.attribName);
            attribValue = (TextView) row.findViewById(R.id.attribValue);
            attribNote = (TextView) row.findViewById(R.id.attribNote);
        }
    }

    /**
     * The whole screen state, serialized into the bundle under TAG by onSaveInstanceState; the
     * signature, session and job fields come from SignOffStateData.
     */
    public static class InspectionState extends SignOff.SignOffStateData {
        /**
         * Marks position as not chosen; onAttributesReceived only scrolls when position differs
         * from it.
         */
        public static final int UNSET = -1;
        private static final long serialVersionUID = 1L;
        // START inspection data
        public boolean addMode = false;
        public int inspectId;
        public Boolean autofill;
        public InspectionsTableBean inspectionBean;
        public InspectionsListDisplayBean displayBean;
        public int position = UNSET;
        public int noteTextPosition = 0;
        public int recTextPosition = 0;
        public InspectionMode inspectionMode = InspectionMode.INSPECTION;
        public String currentPage;
        public boolean isUpFrontProcessingMode = false;
        public boolean inspectionLockDown = false;
        public boolean surveyAgreed = false;

        /**
         * Returns true when either signature is present and differs from SignOff.clearImage. For
         * example, a blank engineer image and captured customer bytes pass the second check; two
         * nulls return false.
         */
        public boolean anySignaturesEntered() {
            if (engSignatureBytes == null && signatureBytes == null) {
                return false;
            }
            if (engSignatureBytes != null && !Arrays.equals(engSignatureBytes, SignOff.clearImage)) {
                return true;
            }
            return (signatureBytes != null && !Arrays.equals(signatureBytes, SignOff.clearImage));
        }

        /**
         * With no equipment the inspection is never locked by this check; otherwise it is locked
         * once the job equipment is no longer outstanding.
         */
        private boolean isEquipmentLockedDown(Integer jobEquipId) {
            if (jobEquipId == null) {
                return false;
            }
            JobEquipTableBean jobEquip = JobEquipTableBean.getInstance(jobEquipId);
            return !jobEquip.isOS();
        }

        public boolean isPositionSet() {
            return position != UNSET;
        }

        /**
         * Lockdown is the OR of five cases: pre-visit with a signature while off the confirm tab;
         * session complete; pre-visit outside up-front processing mode; completed in another
         * session (for example completed in session 5 while the current session is 7); or
         * equipment no longer outstanding.
         */
        public void setLockDown() {
            inspectionLockDown = inspectionBean.isPreVisit() && anySignaturesEntered() && !CONFIRM_TAB.equals(currentPage);
            inspectionLockDown = inspectionLockDown || session.isComplete();
            inspectionLockDown = inspectionLockDown || (inspectionBean.isPreVisit() && !isUpFrontProcessingMode);
            inspectionLockDown = inspectionLockDown || (inspectionBean.getInspectionStatus() == InspectionStatus.COMPLETED && inspectionBean.getSessionID() != null && !inspectionBean.getSessionID().equals(session.getSessionId()));
            inspectionLockDown = inspectionLockDown || isEquipmentLockedDown(inspectionBean.getJobEquipID());
        }
        // END inspection data
    }

    /**
     * Shows category header rows and attribute rows in one list; the readOnly flag disables every
     * row.
     */
    public static class InspectionListAdapter extends ArrayAdapter<InspectionsListDisplayBean> {
        private static final int VIEW_TYPE_CATEGORY = 0;
        private static final int VIEW_TYPE_ATTRIBUTE = 1;
        private static final CharSequence MISSING_NOTE = ApplicationContext.getContext().getString(R.string.noteRequired);
        private LayoutInflater inflater;
        private boolean readOnlyMode;
        private boolean hasAnyMandatory;

        public InspectionListAdapter(Context context, int layoutId, List<InspectionsListDisplayBean> objects, boolean viewOnly, InspectionState state) {
            super(context, layoutId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            readOnlyMode = viewOnly;

        }

        /**
         * Headers and attributes use different layouts. getView checks the tag for each type, so a
         * recycled row of the other type is inflated again and not reused.
         */
        @Override
        public int getItemViewType(int position) {
            InspectionsListDisplayBean itemBean = getItem(position);
            if (itemBean.isCategoryEntry()) {
                return VIEW_TYPE_CATEGORY;
            } else {
                return VIEW_TYPE_ATTRIBUTE;
            }
        }

        /**
         * Header rows can never be selected, and in read-only mode no row can be selected.
         */
        @Override
        public boolean isEnabled(int position) {
            // categories unselectable
            return !getItem(position).isCategoryEntry() && !readOnlyMode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);
            View row = convertView;
            CategoryHolder catHolder = null;
            InspectAttributeHolder attributeHolder = null;
            switch (type) {
            case VIEW_TYPE_CATEGORY:
                if (row == null || row.getTag(R.id.inspectCatTag) == null) {
                    row = inflater.inflate(R.layout.inspectionlistcategory, null);
                    catHolder = new CategoryHolder(row);
                    row.setTag(R.id.inspectCatTag, catHolder);
                } else {
                    catHolder = (CategoryHolder) row.getTag(R.id.inspectCatTag);
                }
                break;
            case VIEW_TYPE_ATTRIBUTE:
                if (row == null || row.getTag(R.id.inspectListTag) == null) {
                    row = inflater.inflate(R.layout.inspectionlistitem, null);
                    attributeHolder = new InspectAttributeHolder(row);
                    row.setTag(R.id.inspectListTag, attributeHolder);
                } else {
                    attributeHolder = (InspectAttributeHolder) row.getTag(R.id.inspectListTag);
                }
                break;
            }

            final InspectionsListDisplayBean displayBean = getItem(position);
            if (displayBean.isCategoryEntry()) {
                catHolder.categoryName.setText(displayBean.getCategoryName());
            } else {
                final InspectionDetailsTableBean bean = displayBean.getInspectDetailBean();

                // When the inspection has no mandatory attributes the marker column is hidden;
                // otherwise each row shows "*" or an empty string, so the columns stay aligned.
                if (hasAnyMandatory) {
                    // show mandatory if mandatory
                    if (bean.getMandatory()) {
                        attributeHolder.attribMandatory.setText("*");
                    } else {
                        attributeHolder.attribMandatory.setText("");
                    }
                } else {
                    attributeHolder.attribMandatory.setVisibility(View.GONE);
                }

                attributeHolder.attribName.setText(bean.getAttributeName());

                // The code's abbreviation is shown, red when the code is a fail and black when it
                // is a pass; with no code the text is cleared.
                if (bean.getInspectCodeID() != null) {
                    attributeHolder.attribValue.setText(InspectCodeTableBean.getInstance(bean.getInspectCodeID()).getInspectCodeAbbr());
                    if (!bean.isPass()) {
                        attributeHolder.attribValue.setTextColor(RESOURCES.getColor(R.color.red));
                    } else {
                        attributeHolder.attribValue.setTextColor(RESOURCES.getColor(R.color.black));
                    }
                } else {
                    attributeHolder.attribValue.setText("");
                }
                // Invalid notes are replaced by the red "note required" placeholder, and valid
                // notes are shown in dark grey.
                if (bean.isNotesValid()) {
                    attributeHolder.attribNote.setText(StringUtils.defaultString(bean.getNotes()));
                    attributeHolder.attribNote.setTextColor(RESOURCES.getColor(R.color.grey_dark));
                } else {
                    attributeHolder.attribNote.setText(MISSING_NOTE);
                    attributeHolder.attribNote.setTextColor(RESOURCES.getColor(R.color.red));
                }

            }
            return row;
        }

        /**
         * Must be set before rows are drawn; resetView sets it before the background load starts.
         */
        public void setHasAnyMandatory(boolean hasAnyMandatory) {
            this.hasAnyMandatory = hasAnyMandatory;
        }

    } // end list adapter

    /**
     * Free-text tab used for both notes and recommendations; layoutType chooses which bean field
     * it reads and writes.
     */
    class OtherViewController extends ViewController {
        private final Inspection context;
        private EditText text;
        private PhraseBookListener phraseBook;
        private int layoutType;

        public OtherViewController(final Inspection context, final int layout, final int layout_switch) {
            super(context, layout);
            this.context = context;
            this.layoutType = layout_switch;
        }

        /**
         * Attaches a phrasebook (category 3) to the text box. When not locked down, every text
         * change marks the inspection outstanding and writes the text straight into the chosen
         * bean field.
         */
        @Override
        public void setUp(SessionStateActivity.StateData state) {
            final Activity context = getContext();
            text = (EditText) getView().findViewById(R.id.textother);
            phraseBook = new PhraseBookListener(context, text, 3);
            text.setEnabled(!isLockedDown());
            text.setClickable(!isLockedDown());
            if (!isLockedDown()) {
                text.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                        ((InspectionState) OtherViewController.this.context.state).inspectionBean.setToOS();
                        switch (layoutType) {
                        case NOTES_LAYOUT:
                            ((InspectionState) OtherViewController.this.context.state).inspectionBean.setNotes(s.toString());
                            break;
                        case REC_LAYOUT:
                            ((InspectionState) OtherViewController.this.context.state).inspectionBean.setRecommendations(s.toString());
                            break;
                        default:
                            // no op
                        }

                    }
                });
            }

            setUpCompleted = true;
        }

        @Override
        public void resetView(SessionStateActivity.StateData stateData) {
            if (stateData == null) {
                return;
            }
            InspectionState data = (InspectionState) stateData;
            switch (layoutType) {
            case NOTES_LAYOUT:
                text.setText(data.inspectionBean.getNotes());
                text.setSelection(data.noteTextPosition);

                break;
            case REC_LAYOUT:
                text.setText(data.inspectionBean.getRecommendations());
                text.setSelection(data.recTextPosition);
                break;
            }

        }

        @Override
        public void setState(SessionStateActivity.StateData state) {
            InspectionState data = (InspectionState) state;
            data.inspectionMode = InspectionMode.INSPECTION;

            switch (layoutType) {
            case NOTES_LAYOUT:
                data.inspectionBean.setNotes(text.getText().toString());
                data.noteTextPosition = Math.max(0, text.getSelectionStart());
                break;
            case REC_LAYOUT:
                data.inspectionBean.setRecommendations(text.getText().toString());
                data.recTextPosition = Math.max(0, text.getSelectionStart());
                break;
            }

        }

        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != 3) {
                super.handleActivityResult(requestCode, resultCode, data);
                return;
            }
            phraseBook.phraseBookResult(requestCode, resultCode, data);
            Log.d(TAG, "Responding to phrasebook in notes or recomendations");
            if (phraseBook.isTextChanged()) {
                switch (layoutType) {
                case NOTES_LAYOUT:
                    ((InspectionState) context.state).inspectionBean.setNotes(phraseBook.getPhraseString());
                    ((InspectionState) context.state).noteTextPosition = phraseBook.getPhraseCursorPosition();
                    break;
                case REC_LAYOUT:
                    ((InspectionState) context.state).inspectionBean.setRecommendations(phraseBook.getPhraseString());
                    ((InspectionState) context.state).recTextPosition = phraseBook.getPhraseCursorPosition();
                    break;
                }

            }
        }

        @Override
        public boolean onContextItemSelected(final MenuItem item) {
            return phraseBook.onContextItemSelected(item);

        }

    }

    /**
     * Attribute list tab; it also listens for the end of the background load so it can restore the
     * scroll position.
     */
    class MainViewController extends ViewController implements AttributesRetrievedListener {

        private final Inspection context;
        RetrieveInspectAttributesTask getAttributesTask;

        ArrayList<InspectionsListDisplayBean> inspectAttributes;

        public MainViewController(final Inspection context, final int layout) {
            super(context, layout);
            this.context = context;

        }

        @Override
        public void setUp(SessionStateActivity.StateData state) {
            final Activity context = getContext();

            listView = (ListView) context.findViewById(R.id.inspectionList);
            confirmSurvey = (Button) context.findViewById(R.id.completeSurveyButton);
            confirmSurvey.setVisibility(surveyMode ? View.VISIBLE : View.GONE);
            if (!surveyMode) {
                listView.setLongClickable(true);
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Inspection.this.showPopupMenu(view, position);
                        return true;
                    }
                });
            }
        }

        @Override
        public void resetView(SessionStateActivity.StateData data) {

            if (data == null) {
                return;
            }
            InspectionSupport inspectionSupport = new InspectionSupport(context, sessionBean.getSessionId(), sessionBean.getJobID());
            final InspectionsTableBean inspectionsTableBean = ((InspectionState)state).inspectionBean;
            if (inspectionsTableBean != null && inspectionsTableBean.getInspectID() != null && inspectionSupport.inspectionWithMissingInformation(inspectionsTableBean.getInspectID())){
                InspectionSupport.showInspectionMissingInformationDialog(context);
                return;
            }
             inspectAttributes = new ArrayList<InspectionsListDisplayBean>();
            myListAdapter = new InspectionListAdapter(context, R.layout.equipattributelistitem, inspectAttributes, isLockedDown(), (InspectionState) data);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    // Clicks beyond the adapter's count are logged and ignored; only attribute
                    // rows are opened, and only when not locked down.
                    if (position >= myListAdapter.getCount()) {
                        Log.d(TAG, "Ignoring click for position " + position + ", adapter size = " + myListAdapter.getCount());
                        return;
                    }

                    if (!isLockedDown() && myListAdapter.getItem(position).isAttributeEntry()) {
                        ((InspectionState) state).position = position;
                        editItem(position);
                    }
                }
            });



            // The context menu is registered only while the session is not complete.
            if (!sessionBean.isComplete()) {
                registerForContextMenu(listView);
            }
            // Reads all detail rows once on the UI thread, stopping at the first mandatory one, to
            // decide whether to show the secondary banner and the marker column.
            boolean hasMandatory = false;
            for(InspectionDetailsTableBean bean : InspectionDetailsTableBean.getAttributesForInspection(((InspectionState) state).inspectId)){
                if(bean.getMandatory()){
                    hasMandatory = true;
                    break;
                }
            }
            if(hasMandatory){
                secondaryTitle.setVisibility(View.VISIBLE);

            }else{
                secondaryTitle.setVisibility(View.GONE);

            }
            myListAdapter.setHasAnyMandatory(hasMandatory);
            refreshAttributeList(((InspectionState) data).inspectionBean.getInspectTemplateID());
        }

        @Override
        public void setState(SessionStateActivity.StateData state) {
            Log.d(TAG, "State data = " + state);
        }

        /**
         * @param which
         * @param position
         */
        public void handleAlertDialogChoice(int which, int position) {
            switch (which) {

            case 0: // edit result

                editItem(position);
                break;
            case 1: // edit notes
                startEditAttributeNotes(position);

                break;
            case 2: // clear result
                clearResult(position);
            }

        }

        /**
         * Same actions as the popup, chosen by menu item id with the row taken from the context
         * menu info.
         */
        public void handlePopupChoice(final MenuItem item) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {

            case R.id.editResult:
                editItem(info.position);
                break;
            case R.id.editNotes:
                startEditAttributeNotes(info.position);
                break;
            case R.id.clearResult:
                clearResult(info.position);
                break;
            }

        }

        @Override
        public boolean onContextItemSelected(final MenuItem item) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
            case R.id.editResult:
                editItem(info.position);
                return true;
            case R.id.editNotes:
                startEditAttributeNotes(info.position);
                return true;
            case R.id.clearResult:
                clearResult(info.position);
                return true;
            default:
                return super.onContextItemSelected(item);
            }
        }

        /**
         * @param position
         */
        private void startEditAttributeNotes(int position) {
            InspectionState myState = (InspectionState) context.state;
            myState.displayBean = myListAdapter.getItem(position);
            myState.position = position;
            if (myState.displayBean.getInspectDetailBean().isNoteNumericOnly()) {
                final Intent intent = new Intent(Inspection.this, DecimalPickerActivity.class);
                intent.putExtra("StartValue",
                        NumberUtils.createBigDecimal(StringUtils.defaultIfBlank(myState.displayBean.getInspectDetailBean().getNotes(), "0.0")));
                intent.putExtra("InputTitle", getString(R.string.notesHeading, myState.displayBean.getInspectDetailBean().getAttributeName()));
                startActivityForResult(intent, INSPECTION_DETAIL_NOTES_NUMERIC);
            } else {

                // Other notes open the full-screen text editor with phrasebook category 3.
                final Intent intent = new Intent(context, TextCapture.class);
                intent.putExtra("TextValue", myState.displayBean.getInspectDetailBean().getNotes());
                intent.putExtra("TextLabel", getString(R.string.notesHeading, myState.displayBean.getInspectDetailBean().getAttributeName()));
                intent.putExtra("FullScreen", true);
                intent.putExtra("PhrasebookCategory", 3);
                startActivityForResult(intent, INSPECTION_DETAIL_NOTES);
            }

        }

        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == RESULT_CANCELED) {

                if (((InspectionState) context.state).autofill) {
                    autoSelectNextPosition(((InspectionState) context.state).position);
                }
                return;
            }
            if (requestCode == INSPECTION_DETAIL_NOTES || requestCode == INSPECTION_DETAIL_NOTES_NUMERIC) {
                String value;
                if (requestCode == INSPECTION_DETAIL_NOTES_NUMERIC) {
                    value = ((BigDecimal) data.getSerializableExtra("NumberEntered")).toPlainString();
                } else {
                    value = (String) data.getStringExtra("TextValue");
                }

                final InspectionDetailsTableBean detailBean = myListAdapter.getItem(((InspectionState) context.state).position).getInspectDetailBean();
                // An unchanged value saves nothing, and autofill does not advance in that case. A
                // changed value has its whitespace collapsed and trimmed ("  a   b " becomes "a
                // b") before the detail row is saved.
                if (value.equals(detailBean.getNotes())) {
                    // no change
                } else {
                    detailBean.setNotes(StringUtils.normalizeSpace(StringUtils.defaultString(value)));
                    detailBean.setRecordState(RecordState.UPDATED);
                    detailBean.update();
                    ((InspectionState) context.state).inspectionBean.setRecordState(RecordState.UPDATED);
                    myListAdapter.notifyDataSetChanged();
                    if (((InspectionState) context.state).autofill) {
                        autoSelectNextPosition(((InspectionState) context.state).position);
                    }

                }
            }

        }

        /**
         * Starts the background read through the timeout wrapper; the rows reach the adapter in
         * RetrieveInspectAttributesTask.after.
         */
        public void refreshAttributeList(int templateId) {

            Log.d(TAG, "Refreshing list content");
            getAttributesTask = new RetrieveInspectAttributesTask(Inspection.this, this);
            final BackgroundTimeoutTaskWrapper<String, Void, ArrayList<InspectionDetailsTableBean>> tasker = new BackgroundTimeoutTaskWrapper<String, Void, ArrayList<InspectionDetailsTableBean>>(context, getAttributesTask,
                    900, false, 20*1000L);
            tasker.doTask();

        }

        /**
         * Removes the code and the notes, saves the detail row and marks the inspection
         * outstanding; autofill is not continued.
         */
        private void clearResult(final int position) {
            final InspectionsListDisplayBean display = myListAdapter.getItem(position);
            final InspectionDetailsTableBean detail = display.getInspectDetailBean();
            detail.reSetInspectCodeID(null);
            detail.setNotes("");
            detail.setRecordState(RecordState.UPDATED);
            detail.update();
            ((InspectionState) state).inspectionBean.setToOS();

            myListAdapter.notifyDataSetChanged();
        }

        /**
         * dialog list to select from
         *
         * @param position
         */
        private void editItem(final int position) {
            final int currentPosition = position;
            final InspectionsListDisplayBean display = myListAdapter.getItem(position);
            final InspectionDetailsTableBean detail = display.getInspectDetailBean();
            final int attId = detail.getAttributeType();
            final LinkedHashMap<String, Integer> map = InspectCodeTableBean.getListValuesMap(attId);

            final String[] listValues = map.keySet().toArray(new String[map.size()]);

            final Integer[] listIds = map.values().toArray(new Integer[map.size()]);

            int initSelect;
            if (detail.getInspectCodeID() == null) {
                initSelect = -1;
            } else {
                initSelect = ArrayUtils.indexOf(listIds, detail.getInspectCodeID());
            }
            final TextView titleView = (TextView) getLayoutInflater().inflate(R.layout.dialog_title, null);
            titleView.setTextColor(Color.BLACK);
            titleView.setText(detail.getAttributeName());
            ((InspectionState) state).autofill = (initSelect == -1);
            final AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
                final int initialSelect = initSelect;
            // Picking the already selected item only closes the dialog, unless notes are
            // numeric-only; a new pick turns autofill on and applies the code.
            builder.setCustomTitle(titleView).setSingleChoiceItems(listValues, initSelect, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selectedValue) {
                    if (selectedValue != initialSelect || myListAdapter.getItem(currentPosition).getInspectDetailBean().isNoteNumericOnly()) {
                        dialog.cancel();
                        ((InspectionState) state).autofill = true;
                        processInspectCode(currentPosition, listIds[selectedValue]);
                    }
                    dialog.cancel();
                }

            });
            final AlertDialog dialog = builder.create();

            dialog.show();
        }

        /**
         * @param position
         * @param inspectCodeId
         */
        private void processInspectCode(int position, Integer inspectCodeId) {
            final InspectionsListDisplayBean display = myListAdapter.getItem(position);
            final InspectionDetailsTableBean detail = display.getInspectDetailBean();
            detail.reSetInspectCodeID(inspectCodeId);
            detail.setNotes("");
            detail.setRecordState(RecordState.UPDATED);
            detail.update();
            ((InspectionState) state).inspectionBean.setToOS();
            myListAdapter.notifyDataSetChanged();
            // when autofilling, ask for notes if required, otherwise move on to the next unset item
            if (((InspectionState) state).autofill) {
                if (detail.isNotesRequired()) {
                    startEditAttributeNotes(position);
                } else {
                    autoSelectNextPosition(position);
                }
            }
        }

        /**
         * Scans forward, skipping headers and rows that already have a code, and returns quietly
         * at the end of the list. For example, with rows [header, A set, B unset] and a start at
         * 0, B at 2 is selected and opened.
         */
        protected void autoSelectNextPosition(int currentPosition) {
            InspectionsListDisplayBean item;
            do {
                currentPosition++;
                if (currentPosition >= myListAdapter.getCount()) {
                    return;
                }
                item = myListAdapter.getItem(currentPosition);
                if (!item.isCategoryEntry() && item.getInspectDetailBean().getInspectCodeID() == null ){
                    break;
                }
            } while (true);
            listView.setSelection(currentPosition);
            editItem(currentPosition);

        }

        @Override
        public void onAttributesReceived() {
            if(!((InspectionState) state).isPositionSet()){
                return;
            }
            listView.setSelection(((InspectionState) state).position);

        }

    }

    /**
     * Background read of the detail rows for the inspectId in state; the caller passes no string
     * parameters.
     */
    class RetrieveInspectAttributesTask extends BetterAsyncTask<String, Void, ArrayList<InspectionDetailsTableBean>> {
        AttributesRetrievedListener listener;
        public RetrieveInspectAttributesTask(Context context, AttributesRetrievedListener listener) {
            super(context);
            this.listener = listener;
        }
        @Override
        protected ArrayList<InspectionDetailsTableBean> doCheckedInBackground(Context context, String... empty)
                throws Exception {

            final ArrayList<InspectionDetailsTableBean> result = new ArrayList<InspectionDetailsTableBean>();
            for (InspectionDetailsTableBean bean : InspectionDetailsTableBean.getAttributesForInspection(((InspectionState) state).inspectId)) {
                result.add(bean);
            }
            return result;
        }

        @Override
        protected void after(Context context, ArrayList<InspectionDetailsTableBean> result) {
            myListAdapter.setNotifyOnChange(false);
            Log.d(TAG, "Clearing list");
            myListAdapter.clear();
            // construct a sorted list of categories

            final Hashtable<String, Integer> categoryNames = new Hashtable<String, Integer>();
            Log.d(TAG, "completed now in after processing");

            if (result != null) {
                InspectionDetailsTableBean inspectDetail;

                Log.d(TAG, result.size() + " to process");
                for (int i = 0; i < result.size(); i++) {
                    inspectDetail = result.get(i);
                    myListAdapter.add(new InspectionsListDisplayBean(inspectDetail));
                    // use the templated category
                    categoryNames.put(inspectDetail.getAttributeCatName(), inspectDetail.getSortCategoryOrder());
                }
            }
            final Set<Map.Entry<String, Integer>> looper = categoryNames.entrySet();
            for (final Map.Entry<String, Integer> item : looper) {
                myListAdapter.add(new InspectionsListDisplayBean(item.getKey(), item.getValue()));
            }
            myListAdapter.sort(comparator);

            Log.d(TAG, "adapter notify back on");

            // Notifies once after the rebuild, attaches the adapter and only then lets the
            // listener restore the scroll position.
            myListAdapter.notifyDataSetChanged();

            listView.setAdapter(myListAdapter);
            listener.onAttributesReceived();
        }

        @Override
        protected void handleError(Context context, Exception e) {
            getExceptionReporter().reportException(e);
        }

    }

    /**
     * Mapped to ActivityMode in getActivityMode.
     */
    public enum InspectionMode {
        INSPECTION, NOT_DONE, COMPLETE
    }

    /**
     * Acts as the tab content factory, the tab change listener and the managed tab host hook. It
     * keeps one controller per tab tag, created the first time that tab's content is requested.
     */
    class TabManager implements TabHost.TabContentFactory, TabHost.OnTabChangeListener, ManagedTabHost.ManagedTabManager {
        private final HashMap<String, ViewController> viewControllers = new HashMap<String, ViewController>();
        private Inspection context;

        public TabManager(final Inspection context, final ManagedTabHost tabHost) {
            this.context = context;
            tabHost.setOnTabChangedListener(this);
            tabHost.setTabManager(this); // so we can store state before we change tab
        }

        @Override
        public void setStateForCurrentTab() {
            if (context.state != null) {
                Log.d(TAG, "Setting state for tab " + ((InspectionState) context.state).currentPage);
                viewControllers.get(((InspectionState) context.state).currentPage).setState(context.state);
                store();
            }
        }

        public OtherViewController getNotesHandler() {
            return (OtherViewController) viewControllers.get(NOTES_TAB);
        }

        public OtherViewController getRecommendHandler() {
            return (OtherViewController) viewControllers.get(REC_TAB);
        }

        /**
         * Any page other than notes, including main, resolves to the recommendations controller.
         */
        public OtherViewController getOtherHandler() {
            return NOTES_TAB.equals(((InspectionState) state).currentPage) ? getNotesHandler() : getRecommendHandler();
        }

        public InspectionsSignOffController getSignOffController() {
            return (InspectionsSignOffController) viewControllers.get(CONFIRM_TAB);

        }

        public MainViewController getMainHandler() {
            return (MainViewController) viewControllers.get(MAIN_TAB);
        }

        @Override
        public View createTabContent(String tabName) {
            View view = null;

            if (MAIN_TAB.equals(tabName)) {

                viewControllers.put(MAIN_TAB, new MainViewController(context, R.layout.inspectionslist));
                return viewControllers.get(MAIN_TAB).getView();

            }

            if (NOTES_TAB.equals(tabName)) {
                viewControllers.put(NOTES_TAB, new OtherViewController(context, R.layout.inspection_other, NOTES_LAYOUT));
                return viewControllers.get(NOTES_TAB).getView();
            }

            if (REC_TAB.equals(tabName)) {
                viewControllers.put(REC_TAB, new OtherViewController(context, R.layout.inspection_other, REC_LAYOUT));
                return viewControllers.get(REC_TAB).getView();
            }
            if (CONFIRM_TAB.equals(tabName)) {
                Log.d(TAG, "Showing inspections sign off");
                viewControllers.put(CONFIRM_TAB, new InspectionsSignOffController(context, R.layout.customersignoff));
                return viewControllers.get(CONFIRM_TAB).getView();

            }
            return view;
        }

        public void setUp(String tabName, SessionStateActivity.StateData state) {
            viewControllers.get(tabName).setUp(state);

        }

        @Override
        public void onTabChanged(final String tabName) {
            if (context.state != null) {
                ((InspectionState) context.state).currentPage = tabName;
            }

            if (context.state != null) {
                ((InspectionState) context.state).setLockDown();
            }
            setUp(tabName, context.state);
            viewControllers.get(tabName).resetView(context.state);
            // Leaving the main tab hides the banner; the main tab's resetView shows it again when
            // mandatory attributes exist.
            if(secondaryTitle !=null && !tabName.equalsIgnoreCase(MAIN_TAB)){
                // hide any secondary as we are out of main tab
                secondaryTitle.setVisibility(View.GONE);
            }
        }

        public InspectionState getCurrentFormState(InspectionState data) {
            // Every created controller writes its part of the view state into data.
            for (final ViewController controller : viewControllers.values()) {
                controller.setState(data);
            }
            return data;
        }

        /**
         * Every created controller redraws from data.
         */
        public void resetViews(SessionStateActivity.StateData data) {
            for (final ViewController controller : viewControllers.values()) {
                controller.resetView(data);
            }
        }

    } // end tab manager

    @Override
    protected String getInstanceIdentifier() {
        return TAG;
    }

    @Override
    public ActivityMode getActivityMode() {
        switch (((InspectionState) state).inspectionMode) {
        case NOT_DONE:
            return ActivityMode.INSPECTION_NOT_DONE;
        case COMPLETE:
            return ActivityMode.INSPECTION_COMPLETE;
        case INSPECTION:
            return ActivityMode.INSPECTION;
        default:
            return ActivityMode.INSPECTION;
        }
    }

    /**
     * Called once the background load has filled the attribute adapter.
     */
    public interface AttributesRetrievedListener{
        public void onAttributesReceived();
    }

}
