/*
 * Runs the customer sign-off step of a job session as a tabbed screen: a job sheet (single or
 * multi-equipment), optional inspections, optional payment or charges, and a signature tab. Each
 * tab is backed by a ViewController that TabManager creates on demand. All controllers read from
 * and write into one shared CustSignOffStateData held in state. onStart builds that state from the
 * job and session beans when none was restored, onResume adds the tabs once and reselects the last
 * page, and onPause and onSaveInstanceState collect each controller's values back through
 * getCurrentFormState. Results from signature, inspection, survey and payment screens update the
 * state by request code.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.baseclasses.MiderelTabActivity;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class CustomerSignOff extends SessionStateActivity{

	/**
	 * These tab names are used in four places: as TabHost tags, as keys in tabsInUse and
	 * viewControllers, and as the value stored in currentPage, so they must stay distinct.
	 */
	private static final String PAYMENT = "Payment";
	private static final String INSPECTION = "Inspections";
	private static final String SIGNATURE = "Signature";
	private static final String JOB_SHEET = "Job Sheet";
	private static final String JOB_SHEET_MULTI = "Job Sheet Multi";

	/**
	 * class holding members which need to be in a single atomic object for purposes of persisting info 
	 *
	 */
	public static class  CustSignOffStateData extends SignOff.SignOffStateData{
		private static final long serialVersionUID = 1L;
		/**
		 * Tag of the selected tab; onResume uses it to reselect the page after a pause or restore.
		 */
		public String currentPage;
		/**
		 * Tab Stuff
		 */
		public boolean collectPayment, canShowPrices, isInvoice, priceTabDisplayed;
		/**
		 * Taken from the session info when the state is first built in onStart and not updated
		 * afterwards.
		 */
		public BigDecimal originalPaymentCollected;//the payment as at start of activity
		public ArrayList<InspectionsTableBean> inspections, postVisitInspections;
		/**
		 * detailsRequired, consolidate and finished come from the launching intent's extras;
		 * consolidate selects job-level rather than session-level inspections in resetInspections.
		 */
		public boolean detailsRequired, consolidate, finished, orderNumberRequired;

		
	}


	public static final String TAG = CustomerSignOff.class.getSimpleName();
	private TabManager tabManager;
	private SessionInfoTableBean sessionInfoBean;
	private JobTableBean jobTableBean;


	/**
	 * Intent extra keys read in onStart; a missing extra defaults to false.
	 */
	public static final String DETAILS_REQUIRED = "detailsRequired";
	public static final String CONSOLIDATE = "consolidate";
	public static final String JOB_FINISHED = "finished";


	/** Title text View */
	private TextView title;
	private Toolbar toolbar;
	private ManagedTabHost tabHost;	
	private LinkedHashMap<String, TabVisibility> tabsInUse;
	/**
	 * resetTabs runs on every onResume but must add tabs only once, because TabHost would
	 * otherwise gain duplicate tabs.
	 */
	private boolean tabsSet = false;//flag to prevent re-adding tabs


	/**
	 * This flag is not part of the saved state; onStart recomputes it each time from the session
	 * times. When set, it suppresses the payment and charges tab and the charges menu.
	 */
	boolean preventCollectPaymentDueToOvernight;

	public CustomerSignOff() {
		preventCollectPaymentDueToOvernight =false;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		delegate.setContentView(R.layout.managed_tab_content);
		title = (TextView) findViewById(R.id.screentitle);
		toolbar = (Toolbar)findViewById(R.id.titletoolbar);
		delegate.setSupportActionBar(toolbar);
		
		
		tabHost = (ManagedTabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabsInUse = new LinkedHashMap<String, TabVisibility>();	
		tabManager = new TabManager(this, tabHost);
		
		if (savedInstanceState != null){
			// A restored state replaces the fresh build in onStart, which only fills state when it
			// is null.
			state =(CustSignOffStateData) savedInstanceState.getSerializable(TAG);        
		}
		
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "Saving State");
		// remove the contact and print inspections dialogs
		removeDialog(800);
		// Removing these managed dialogs keeps the framework from restoring them. They are rebuilt
		// through onCreateDialog from the sign-off controller, which belongs to this activity
		// instance.
		removeDialog(817);
		
        // Gathers every controller's current values into the state, so that the Bundle holds what
        // is on screen.
        StateData savedState = getCurrentFormState();
        outState.putSerializable(TAG, savedState);
        super.onSaveInstanceState(outState);
    }

	@Override
	protected void onStart(){
		super.onStart();
		sessionInfoBean = sessionBean.getSessionInfo();
		jobTableBean = JobTableBean.getInstance(jobBean.getJobID());
		
		// This branch runs on the first start only. After a pause or restore the existing state is
		// kept, so edits made in the tabs survive.
		if(state == null){
			CustSignOffStateData myData = new CustSignOffStateData();
			myData.currentPage = JOB_SHEET;
			myData.session = sessionBean;
			myData.sessionInfo = sessionInfoBean;
			myData.jobInfo = jobTableBean.jobInfo;
			myData.useTimesheets = SettingsTableManager.isUseTimesheets();

			myData.detailsRequired = getIntent().getBooleanExtra(DETAILS_REQUIRED, false);
			myData.consolidate = getIntent().getBooleanExtra(CONSOLIDATE, false);
			myData.finished = getIntent().getBooleanExtra(JOB_FINISHED, false);
			myData.collectPayment = jobTableBean.isCollectPayment();
			myData.isInvoice = jobTableBean.jobInfo.getJobType().isInvoice();
			// Charges can be shown only for invoice jobs that are not collecting payment. Because
			// of this, at most one of the two PAYMENT tab branches in resetTabs can add a tab.
			myData.canShowPrices = SettingsTableManager.canViewJobSheetPrices() && !myData.collectPayment && myData.isInvoice ;
			myData.priceTabDisplayed = false;
			myData.orderNumber =jobTableBean.jobInfo.getReference();
			myData.orderNumberRequired = jobTableBean.isOrderNoReq();
			
			myData.signatureName = StringUtils.defaultString(sessionInfoBean.getCustomerSignatureName());
			// A missing signature falls back to SignOff.clearImage, so later code always has a
			// byte array to work with.
			myData.signatureBytes = (byte[])ObjectUtils.defaultIfNull(sessionInfoBean.getCustomerSignature(), SignOff.clearImage);
			myData.engSignatureBytes = (byte[])ObjectUtils.defaultIfNull(sessionInfoBean.getEngineerSignature(), SignOff.clearImage);

			myData.originalPaymentCollected = sessionInfoBean.getPaymentCollected();
			
			myData.postVisitInspections= InspectionsTableBean.getPostVisitInspections(jobBean.getJobID());
			myData.survey= InspectionsTableBean.getCustomerSurvey(jobBean.getJobID(), sessionInfoBean.getSessionId());
			state =myData;
		}
		// The post-visit workflow is started on every onStart, not only the first, whenever such
		// inspections exist.
		if(((CustSignOffStateData) state).postVisitInspections.size()>0){
			//display post visit inspection if exists ie create workflow
			new InspectionSupport(this, InspectTemplateTableBean.InspectTemplateType.POST_VISIT, sessionBean.getSessionId(), sessionBean.getJobID()).processPostVisit(sessionBean.getSessionId());
		}


		//Has session finished on a different day to start. If so don't allow payment
		CustSignOffStateData myState = (CustSignOffStateData)state;
		if(myState.sessionInfo != null){
			// The session counts as overnight when the date of time-on-1 is earlier than the date
			// of time-off-1, or of the optional time-on-2 or time-off-2. For example, on at 23:00
			// Monday and off at 01:00 Tuesday blocks payment, while 09:00 to 17:00 on the same day
			// does not.
			if(myState.sessionInfo.getTimeOn1().toLocalDate().isBefore(myState.sessionInfo.getTimeOff1().toLocalDate()) ||
				(myState.sessionInfo.getTimeOn2() != null && myState.sessionInfo.getTimeOn1().toLocalDate().isBefore(myState.sessionInfo.getTimeOn2().toLocalDate())) ||
				(myState.sessionInfo.getTimeOff2() != null && myState.sessionInfo.getTimeOn1().toLocalDate().isBefore(myState.sessionInfo.getTimeOff2().toLocalDate()))
			) {
				//session spans more than one day so don't show payment
				preventCollectPaymentDueToOvernight = true;
			}
		}

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// set to previous tab
		String currentPage = ((CustSignOffStateData) state).currentPage;
		
		// resetTabs must run before the tag lookup, because on the first resume the tabs do not
		// exist yet.
		resetTabs();
		tabManager.resetViews(state);
		tabHost.setCurrentTabByTag(currentPage);
		
	}

	@Override
	protected void onPause() {
		// The state is captured here so that onStart and onResume pick up the latest tab values
		// after the activity returns from another screen.
		state = getCurrentFormState();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG,"onDestroy");
		// Releases every controller before the activity is destroyed; after this the tab manager
		// holds no context.
		tabManager.finish();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		doClose();
		
	}

	public void doClose(){
		// Back always saves with SIGN_OFF_RETAIN. The activity finishes with RESULT_CANCELED only
		// once the save reports success.
		performValidationAndSave(ActivityMode.SIGN_OFF_RETAIN, new SaveCompletionHandler() {
			
			@Override
			public void saveOk(Intent intent) {
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});
	}


	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		switch (id) {
			// contact dialog
			case 800: {
				// Asking for the sign-off controller creates the signature tab content if it has
				// not been built yet.
				return tabManager.getSignOffController().getContactDialog(); 
			}
			// print inspections dialog
			case 817:{
				return tabManager.getSignOffController().getPrintDialog();
			}
			// printing progress dialog
			case 810:{
				ProgressDialog dlg = new ProgressDialog(this);
				dlg.setMessage(getString(R.string.printing));
				return dlg;
			}
			default : {
				return super.onCreateDialog(id, args);
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 800: 
			// Each time the contact dialog is shown, the controller resets its fields rather than
			// reusing the previous input.
			tabManager.getSignOffController().resetContactDialog(dialog);
			break;
		default : 
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		CustSignOffStateData myState = (CustSignOffStateData)state;
		// Results are matched by request code; codes not listed here are ignored.
		if(Activity.RESULT_OK == resultCode){
			switch(requestCode){
			// customer signature
			case 120:
				myState.signatureBytes = data.getByteArrayExtra("signature");
				if(myState.survey != null){
					// If a customer survey exists, it is launched right after the customer has
					// signed.
					new InspectionSupport(this, InspectTemplateTableBean.InspectTemplateType.CUSTOMER_SURVEY, sessionBean.getSessionId(), sessionBean.getJobID()).showInspectionActivity(myState.survey.getInspectID(),false);
				}
				break;
			// engineer signature
			case 121:
				myState.engSignatureBytes = data.getByteArrayExtra("signature");
				break;
			case 124:
				// Reloads the inspection list after the inspections screen returns, so the tabs
				// reflect confirmed work.
				resetInspections(myState);
				break;
			case 126:
				// The survey is re-read whether or not the survey screen returns OK, because it
				// may have been saved either way.
				myState.survey = InspectionsTableBean.getCustomerSurvey(jobBean.getJobID(), sessionInfoBean.getSessionId());
				break;
			// payment collection
			case 440:
				// Forwarded to the payment controller; this creates the payment tab content if it
				// is missing.
				tabManager.getJobPaymentController().onActivityResult(requestCode, resultCode, data);
				break;
			}

		}else{
			switch(requestCode){

			case 126:
				myState.survey = InspectionsTableBean.getCustomerSurvey(jobBean.getJobID(), sessionInfoBean.getSessionId());
				break;
			case 124:
				// If the inspection flow is left without OK, the sign-off screen closes too.
				finish();
				break;
			}
		}
	}

	public void doPrint(View v) {

		CustSignOffStateData myState = (CustSignOffStateData) state;
		boolean canPrint = true;
		//first check if eng signed.
		byte [] compare = {};
		// A null engineer signature is treated as an empty array, which then fails the check of
		// more than one byte.
		compare = (byte [])ObjectUtils.defaultIfNull(myState.engSignatureBytes, compare);
		canPrint = (compare.length>1);
		//can print if customer is marked as not present or has signed with a signature
		canPrint = canPrint && (myState.sessionInfo.getCustomerNotPresent()||((((byte[])ObjectUtils.defaultIfNull(myState.signatureBytes, new byte[0])).length > 1) && StringUtils.isNotEmpty(myState.sessionInfo.getCustomerSignatureName())));
		if(!canPrint){
			Toast.makeText(this, R.string.getSignaturesBeforePrinting, Toast.LENGTH_LONG).show();
		}
		else{
			if (((CustSignOffStateData) state).inspections.isEmpty()){
				// With no inspections there is nothing to choose, so printing starts straight away
				// with the flags {true, false} instead of opening the print selection dialog.
				tabManager.getSignOffController().doPrint(new boolean[] {true, false});
			}else{
				showDialog(817);
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CustSignOffStateData myState = (CustSignOffStateData) state;
		// Returning false when prices cannot be shown means no menu is displayed at all.
		if (myState.canShowPrices){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.sign_off_menu, menu);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "PREPARING OPTIONS MENU");
		super.onPrepareOptionsMenu(menu);
		CustSignOffStateData myState = (CustSignOffStateData) state;
		// Returning false hides the menu for overnight sessions, even when prices could otherwise
		// be shown.
		if (preventCollectPaymentDueToOvernight || !myState.canShowPrices){
			return false;
		}
		//either show or hide one option
		MenuItem show = menu.findItem(R.id.showCharge);
		show.setVisible(false);

		MenuItem hide = menu.findItem(R.id.hideCharge);
		hide.setVisible(false);


		// Exactly one item ends up visible: Hide while the charges tab is shown, Show while it is
		// hidden.
		hide.setVisible(myState.priceTabDisplayed);
		show.setVisible(!myState.priceTabDisplayed);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()){
		case R.id.hideCharge:
			((CustSignOffStateData) state).priceTabDisplayed = !((CustSignOffStateData) state).priceTabDisplayed;
			hideTab(PAYMENT);
			return true;
		case R.id.showCharge:
			((CustSignOffStateData) state).priceTabDisplayed = !((CustSignOffStateData) state).priceTabDisplayed;
			showTab(PAYMENT);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}


	private void resetTabs() {
		
		// Guards against adding duplicate tabs, since this method runs on every onResume.
		if (tabsSet)
			return;
		
		CustSignOffStateData myState = (CustSignOffStateData) state;
		// The inspection lists must be loaded before inspectionsToShow decides whether to add the
		// inspections tab.
		resetInspections(myState);
		
		if (jobBean.isJobMultiEquip()){
			addTabToHost(JOB_SHEET_MULTI, 	tabHost.newTabSpec(JOB_SHEET_MULTI)
	    			.setIndicator(MiderelTabActivity.createIndicator(this, R.string.jobSheet)).setContent(tabManager));
		}
		
		else {
			addTabToHost(JOB_SHEET, 	tabHost.newTabSpec(JOB_SHEET)
	    			.setIndicator(MiderelTabActivity.createIndicator(this, R.string.jobSheet)).setContent(tabManager));
		}
	    
	    if ( inspectionsToShow()){
	    	addTabToHost(INSPECTION, 	tabHost.newTabSpec(INSPECTION)
	    			.setIndicator(MiderelTabActivity.createIndicator(this, R.string.inspections)).setContent(tabManager));
	    }

	    // A payment tab is added only for invoice jobs that collect payment and do not span days.
	    if(myState.collectPayment && myState.isInvoice && !preventCollectPaymentDueToOvernight) {
	    	addTabToHost(PAYMENT, 		tabHost.newTabSpec(PAYMENT)
	    			.setIndicator(MiderelTabActivity.createIndicator(this, R.string.payment)).setContent(tabManager));		 
	    }
	    
	    if(myState.canShowPrices && !preventCollectPaymentDueToOvernight) {
	    	addTabToHost(PAYMENT, 		tabHost.newTabSpec(PAYMENT)
	    			.setIndicator(MiderelTabActivity.createIndicator(this, R.string.charges)).setContent(tabManager));
	    }

	    // The signature tab is always present and is added last, so it sits at the end in
	    // tabsInUse order.
	    addTabToHost(SIGNATURE, 	tabHost.newTabSpec(SIGNATURE)
	    		.setIndicator(MiderelTabActivity.createIndicator(this, R.string.signature)).setContent(tabManager));

	    // The charges tab is first registered with the host and then shown or hidden according to
	    // the saved flag. Hiding it rebuilds the host without it.
	    if (myState.canShowPrices  && !preventCollectPaymentDueToOvernight){
	    	if (myState.priceTabDisplayed){
	    		showTab(PAYMENT);
	    	}else{
	    		hideTab(PAYMENT);
	    	}
	    }
	    
	    // move the tab content to the start of its parent layout
	    FrameLayout tabContent = tabHost.getTabContentView();
	    ViewGroup parent = (ViewGroup)tabContent.getParent();
	    parent.removeView(tabContent);
	    // Re-adding at index 0 puts the tab content first among its parent's children.
	    parent.addView(tabContent, 0);
	    
	    // The title takes the job ID plus a completed suffix when the session is complete, or an
	    // empty string otherwise.
	    title.setText(getString(R.string.custSignOffTitle, jobBean.getJobID(), (sessionBean.isComplete()? getString(R.string.hyphenCompleted) : "")));
	    
	    tabsSet = true;
	}

	private boolean inspectionsToShow() {
		CustSignOffStateData myState = (CustSignOffStateData) state;
		// The tab is shown if either the confirmed inspections or the post-visit inspections are
		// non-empty.
		return (myState.inspections.size()>0||myState.postVisitInspections.size()>0);
	}

	private void resetInspections(CustSignOffStateData myState) {

		// A new list replaces the old one, so calling this again never duplicates entries.
		myState.inspections = new ArrayList<InspectionsTableBean>();
		int jobId = jobBean.getJobID();

		if (myState.consolidate){
			myState.inspections.addAll(InspectionsTableBean.getConfirmedForJobLevel(jobId));	
		}else{
			myState.inspections.addAll(InspectionsTableBean.getConfirmedForSession(jobId, sessionInfoBean.getSessionId()));
		}


		if (jobBean.isJobMultiEquip()) {

			// For multi-equipment jobs, the non-outstanding inspections of each equipment item
			// completed in this session are appended.
			for (JobEquipTableBean equip : JobEquipTableBean.getCompletedEquipment(jobId, sessionInfoBean.getSessionId())) {
				myState.inspections.addAll(InspectionsTableBean.getNonOutstandingForEquipment(jobId, equip.getJobEquipID()));
			}
		}

		myState.postVisitInspections = InspectionsTableBean.getPostVisitInspections(jobId);

	}



	/**
	 * Records a tab spec with a show flag, so tabs can be removed from the host and re-added later
	 * without creating a new spec.
	 */
	private class TabVisibility{
		
		private TabHost.TabSpec tabSpec = null;
		private boolean showTab = true;
		public TabVisibility(TabHost.TabSpec spec) {
			tabSpec = spec;
		}

		public void setVisibility(boolean show) {
			showTab = show; 
		}

	}

	/**
	 * Each tab goes into tabsInUse under its name; a later put with the same name would replace
	 * the earlier entry.
	 */
	private void addTabToHost(String tab, TabHost.TabSpec spec) {
		  tabHost.addTab(spec);
		  tabsInUse.put(tab, new TabVisibility(spec));
	}

	private void hideTab(String tabName) {
		tabsInUse.get(tabName).setVisibility(false);	
		// After hiding, the rebuilt host selects the job sheet tab.
		refreshTabDisplay(JOB_SHEET);		
	}

	private void showTab(String tabName) {
		tabsInUse.get(tabName).setVisibility(true);	
		refreshTabDisplay(PAYMENT);	
	}

	/**
	 * TabHost cannot hide a single tab, so the host is cleared and only the visible specs are
	 * re-added. tabsInUse is a LinkedHashMap, so the tabs keep their original order.
	 */
	private void refreshTabDisplay(String currentTab) {

		tabHost.setCurrentTab(0);//switch to the first tab before clearing the tabs
		tabHost.clearAllTabs();
		
	    for (TabVisibility tabVisibility:tabsInUse.values()){
	    	if (tabVisibility.showTab){
	    		tabHost.addTab(tabVisibility.tabSpec);
	    	}
	    }
	    //now reinitialise the job sheet controller
	    if (jobBean.isJobMultiEquip()) {
	    	// The job sheet controller is reinitialised after the rebuild, and then all views are
	    	// reset from the shared state.
	    	tabManager.getJobSheetMultiController().reInitialise(state);
	    }else{
	    	tabManager.getJobSheetController().reInitialise();
	    }
	    
	    tabManager.resetViews(state);

		tabHost.setCurrentTabByTag(currentTab);
		
	}
	
	/************************************************ 
	 * Tab manager that creates and manages the
	 * tab views
	 *************************************************/
	private class TabManager implements TabHost.TabContentFactory, TabHost.OnTabChangeListener, ManagedTabHost.ManagedTabManager{

		/**
		 * Controllers are keyed by tab name; a tab's controller exists only after its content has
		 * been created.
		 */
		private HashMap<String, ViewController> viewControllers;
		private CustomerSignOff context;

		public TabManager(CustomerSignOff context, ManagedTabHost tabHost) {
			viewControllers =new HashMap<String, ViewController>();
			this.context = context;
			tabHost.setOnTabChangedListener( this );
			tabHost.setTabManager(this);
		}

		@Override
		public void onTabChanged(String tabName) {	        
	        Log.v(TAG,"changing to "+tabName );
	        // Records the newly selected tab in the state before setting up and resetting that
	        // tab's controller.
	        if (context.state != null){
	        	((CustSignOffStateData)context.state).currentPage = tabName;
	        }
	        setUp(tabName, context.state);
	        viewControllers.get(tabName).resetView(context.state);
		}
		
		@Override
		public void setStateForCurrentTab(){
			if(context.state != null){
				CustSignOffStateData myState = (CustSignOffStateData)context.state;
				Log.d(TAG, "Setting state for tab " + myState.currentPage);
				if(viewControllers.get(myState.currentPage) != null){
					// Only the current tab's controller writes into the state here; a tab with no
					// controller is skipped.
					viewControllers.get(myState.currentPage).setState(myState);
				}
			}
		}

		public JobSignOffController getSignOffController() {
			// If the controller is missing, its content is created and onTabChanged is called on
			// it. That call also sets currentPage to this tab in the state.
			if(!viewControllers.containsKey(SIGNATURE)){
				createTabContent(SIGNATURE);
				onTabChanged(SIGNATURE);
			}
			return (JobSignOffController)viewControllers.get(SIGNATURE);
		}

		public JobPaymentController getJobPaymentController() {
			if(!viewControllers.containsKey(PAYMENT)){
				createTabContent(PAYMENT);
				onTabChanged(PAYMENT);
			}
			return (JobPaymentController)viewControllers.get(PAYMENT);
		}

		public JobSheetControllerMultiEquip getJobSheetMultiController() {
			if(!viewControllers.containsKey(JOB_SHEET_MULTI)){
				createTabContent(JOB_SHEET_MULTI);
				onTabChanged(JOB_SHEET_MULTI);
			}
			return (JobSheetControllerMultiEquip)viewControllers.get(JOB_SHEET_MULTI);
		}

		public JobSheetController getJobSheetController() {
			if(!viewControllers.containsKey(JOB_SHEET)){
				createTabContent(JOB_SHEET);
				onTabChanged(JOB_SHEET);
			}
			return (JobSheetController)viewControllers.get(JOB_SHEET);
		}

		/**
		 * Every controller is finished and dropped, and the activity reference is cleared.
		 */
		public void finish() {
			for (ViewController controller:viewControllers.values()){
				controller.finish();
			}
			viewControllers.clear();
			context = null;
		}			
		
		@Override
		public View createTabContent(String tabName) {
			// Each call builds a new controller and replaces any existing one under that tag. A
			// tag that matches none of the four names gets a payment controller.
			if (JOB_SHEET.equals(tabName)){
				viewControllers.put(JOB_SHEET,  new JobSheetController(context, R.layout.jobsheet));
				return viewControllers.get(JOB_SHEET).getView();
			} 
			else if (JOB_SHEET_MULTI.equals(tabName)){
				viewControllers.put(JOB_SHEET_MULTI, new JobSheetControllerMultiEquip(context, android.R.layout.expandable_list_content));
				return viewControllers.get(JOB_SHEET_MULTI).getView();
			}
			else if (SIGNATURE.equals(tabName)){
				viewControllers.put(SIGNATURE, new JobSignOffController(context, R.layout.customersignoff));
				return viewControllers.get(SIGNATURE).getView();
			}
			else if (INSPECTION.equals(tabName)){
				viewControllers.put(INSPECTION, new InspectionController2(context, android.R.layout.expandable_list_content));
				return viewControllers.get(INSPECTION).getView();
			}
			else {
				viewControllers.put(PAYMENT, new JobPaymentController(context, R.layout.jobpayment));
				return viewControllers.get(PAYMENT).getView();
			} 
		}
		public void setUp(String tabName,StateData state) {
			viewControllers.get(tabName).setUp(state);			
		}
		public void resetViews(StateData state) {
			for (ViewController controller:viewControllers.values()){
				controller.resetView(state);
			}
		}
		/**
		 * Every created controller writes its values into the same state object, which is then
		 * returned.
		 */
		public StateData getCurrentFormState(CustSignOffStateData state) {
			for (ViewController controller:viewControllers.values()){
				Log.v(TAG, "getting state from "+ controller);
				controller.setState(state);
			}
			return state;

		}

	}

	@Override
	protected StateData getCurrentFormState() {
		CustSignOffStateData myState = (CustSignOffStateData) state;
		// The page that is on screen now is saved so that onResume can reselect it.
		myState.currentPage = tabHost.getCurrentTabTag();

		myState.collectPayment = jobTableBean.isCollectPayment();
		myState.canShowPrices = SettingsTableManager.canViewJobSheetPrices() && !myState.collectPayment && myState.isInvoice ;
		myState.isInvoice = jobTableBean.jobInfo.getJobType().isInvoice();

		// Controller values are written last, so they overwrite the fields of the same state
		// object.
		return tabManager.getCurrentFormState(myState) ;
	}

	@Override
	protected String getInstanceIdentifier() {
		return TAG;
	}

}
