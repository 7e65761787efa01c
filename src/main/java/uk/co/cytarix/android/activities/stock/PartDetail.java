/*
 * Shows one stock part's header details and, in four tabs (new, refurbished, used, quarantined),
 * the stock line for each state, using one content view shared by all tabs. onCreate builds the
 * tabs and moves the part header above the tab content. onStart reads the header and options from
 * the intent, indexes its lines by state, fills the header views and sets up the current tab.
 * TabManager reads the activity's stockHeader and stockLines, so onStart must run before any tab
 * setup. The other-store search runs a background task once, then opens OtherStores, whose
 * non-cancelled result is passed back and ends this screen.
 */
package uk.co.cytarix.android.activities.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.text.WordUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.stock.display.SerialNos;
import uk.co.cytarix.android.activities.stock.search.StockLevelsSearchTask;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.baseclasses.MiderelTabActivity;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean.StockState;
import uk.co.cytarix.android.utilclasses.BackgroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class PartDetail extends MiderelTabActivity implements TabHost.OnTabChangeListener, StockLevelsSearchTask.StockLevelsListener, AppCompatCallback {
    private static final String TAG = PartDetail.class.getSimpleName();
    /**
     * Supplies the same inflated view for every tab; setUp refills its fields for the chosen state
     * each time the tab changes.
     */
    private static class TabManager implements TabHost.TabContentFactory {
        private View view;
        private TextView qty, supplier, price, leadTime;
        /**
         * Starts as NEW, so the forced setup in onStart shows the new-stock figures until another
         * tab is chosen.
         */
        private StockState currentState = StockState.NEW;
        private String currencyFormat;
        private PartDetail context;
        public TabManager(PartDetail context){
            // Picks four or two decimal places for prices, e.g. 12.5 shows as 12.5000 or 12.50;
            // the width of 4 is only a minimum.
            currencyFormat = SettingsTableManager.use4DigitPartPricing()?
                    "%4.4f":"%4.2f";
            this.context = context;
        }

        public StockState getCurrentStockState() {
            return currentState;
        }

        public void setUp(String tabId) {
            // tabId must be a StockState constant name, as the tab specs use name(); valueOf
            // throws for anything else.
            currentState = StockState.valueOf(tabId);
            // Field lookups happen once, on the first setup, because all tabs share the view; this
            // relies on createTabContent having already inflated it.
            if (qty == null) {
                qty = (TextView) view.findViewById(R.id.qty);
                supplier = (TextView) view.findViewById(R.id.supplier);
                price = (TextView) view.findViewById(R.id.price);
                leadTime = (TextView) view.findViewById(R.id.lead_time);
                view.findViewById(R.id.serialNos).setEnabled(
                        context.stockHeader.isSerialNoItem());
            }
            StockLinesTableBean stockLine = context.stockLines.get(currentState);
            // No line for this state: show a zero quantity and blank the other fields.
            if (stockLine == null) {
                qty.setText("0");
                supplier.setText("");
                price.setText("");
                leadTime.setText("");
            } else {
                qty.setText(stockLine.getQty().toString());
                supplier.setText(stockLine.getSupplierName());
                // The price comes from calculatePartPrice, so it is the job price when a job id
                // was passed.
                price.setText(CURRENCY_SYMBOL + String.format(currencyFormat, context.calculatePartPrice(stockLine)));
                leadTime.setText(stockLine.getLeadTime());
            }
        }
        public View createTabContent(String tag) {
            // Inflated only once; every tab gets this same instance.
            if (view == null) {
                LayoutInflater inf = context.getLayoutInflater();
                view = inf.inflate(R.layout.part_tab, null);

            }
            return view;
        }
    }
    private static final String CURRENCY_SYMBOL = SettingsTableManager.getBaseCurrencySymbol();
    public static final String STOCK_HEADER = "SH";
    private TabHost tabHost;
    private TabManager tabManager;
    /**
     * One stock line per state; if two lines share a state, the later one replaces the earlier.
     */
    private HashMap<StockState, StockLinesTableBean> stockLines;
    private TextView title, partNo, partDesc, mfrPart, supercedingText;
    private StockHeadersTableBean stockHeader;
    StockSearchParameters stockParams = new StockSearchParameters();
    private boolean otherStoresSearched = false;
    private boolean selectMode = false;
    private TableRow obsoleteRow, supercededRow;
    private Button supercedingButton;
    private Integer jobId;
    private Integer siteId = NumberUtils.INTEGER_ZERO;

	private Toolbar toolbar;
	public AppCompatDelegate delegate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The AppCompat delegate sets the content view and installs the toolbar as the support
		// action bar, with this activity as its callback.
		delegate = AppCompatDelegate.create(this, this);
		delegate.onCreate(savedInstanceState);
		delegate.setContentView(R.layout.tab_content);
		
		toolbar = (Toolbar)findViewById(R.id.titletoolbar);
		delegate.setSupportActionBar(toolbar);
		title = (TextView)findViewById(R.id.screentitle);
		
		tabManager = new TabManager(this);
		tabHost = getTabHost();

		// Each tab's tag is a StockState name, which setUp and onTabChanged parse back.
		tabHost.addTab(tabHost.newTabSpec(StockState.NEW.name()).setIndicator(createIndicator(this, R.string.New)).setContent(tabManager));
		tabHost.addTab(tabHost.newTabSpec(StockState.REFURBISHED.name()).setIndicator(createIndicator(this, R.string.refurbished)).setContent(tabManager));
		tabHost.addTab(tabHost.newTabSpec(StockState.USED.name()).setIndicator(createIndicator(this, R.string.used)).setContent(tabManager));
		tabHost.addTab(tabHost.newTabSpec(StockState.QUARANTINED.name()).setIndicator(createIndicator(this, R.string.quarantined)).setContent(tabManager));
		tabHost.setOnTabChangedListener(this);

		// Puts the part header at index 0 of the tab content's parent, then removes the content
		// frame and re-adds it at index 1, so the header sits above the tabs.
		FrameLayout fl = tabHost.getTabContentView();
		ViewGroup vg = (ViewGroup)fl.getParent();

		vg.addView(getLayoutInflater().inflate(R.layout.part_header, null), 0);
		vg.removeView(fl);
		vg.addView(fl, 1);
			
		partNo    = (TextView)vg.findViewById(R.id.partno);
		partDesc  = (TextView)vg.findViewById(R.id.description);
		mfrPart   = (TextView)vg.findViewById(R.id.mfrPartNo);
		
		obsoleteRow    = (TableRow)vg.findViewById(R.id.obsoleteRow);
		supercededRow  = (TableRow)vg.findViewById(R.id.supercededRow);
		supercedingText= (TextView)vg.findViewById(R.id.supercedeText);
		supercedingButton = (Button)vg.findViewById(R.id.supercedingPart);
	}
	@Override
    protected void onStart() {
		super.onStart();
        // Reads the extras: select mode, job id (0 when absent), site id and the header under
        // STOCK_HEADER, which must be present or getLines fails.
        selectMode = getIntent().getBooleanExtra("mode", Boolean.FALSE);
        jobId = getIntent().getIntExtra("JobID", 0);
        siteId = getIntent().getIntExtra("SiteID", NumberUtils.INTEGER_ZERO);
        stockHeader = (StockHeadersTableBean)getIntent().getSerializableExtra(STOCK_HEADER);
        // Rebuilt on each start; if the header carries no lines, resetViews loads them from
        // storage by header id.
        stockLines = new HashMap<StockState, StockLinesTableBean>();
        for (StockLinesTableBean stockLine:stockHeader.getLines()){
            stockLines.put(stockLine.getStockState(), stockLine);
        }
        stockParams.searchMode = StockSearchParameters.SearchMode.REMOTE;
        stockParams.useWildcard = false;
        resetViews(stockHeader);

        // A missing setting counts as true, so price and supplier rows are shown by default.
        Boolean showPrice = ObjectUtils.defaultIfNull(SettingsTableManager.getBooleanValue("StockShowSellingPrice"), true);
        Boolean showSupplier = ObjectUtils.defaultIfNull(SettingsTableManager.getBooleanValue("StockShowSupplier"), true);
        findViewById(R.id.priceRow).setVisibility(showPrice? View.VISIBLE : View.GONE);
        findViewById(R.id.supplierRow).setVisibility(showSupplier? View.VISIBLE : View.GONE);
        onTabChanged(tabManager.currentState.name()); //Force a setup of the selected tab
    }
	
	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
	}
	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
	}
	@Nullable
	@Override
	public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
		return null;
	}
	@Override
	public void onBackPressed() {
		// Back always reports a cancelled result.
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-cancelled result from OtherStores closes this screen as OK with this screen's
        // extras plus the returned ones; returned keys overwrite matching ones.
        if (resultCode != RESULT_CANCELED){ 
            Intent result = new Intent();
            result.putExtras(getIntent());
            result.putExtras(data);
            setResult(RESULT_OK, result);
            finish();
        }
    }
	private void resetViews(StockHeadersTableBean stockHeader) {
        // Only an empty map triggers the load, as after showSupercedingPart clears it.
        if (stockLines.isEmpty()){
            for (StockLinesTableBean stockLine:StockLinesTableBean.getLines(stockHeader.getStockHeaderID())){
                stockLines.put(stockLine.getStockState(), stockLine);
            }
        }
        partNo.setText(stockHeader.getPartNo());
        partNo.setSelected(true); //Start marquee effect
        partDesc.setText(stockHeader.getDescription());
        partDesc.setSelected(true);
        mfrPart.setText(stockHeader.getManufacturerID());
        mfrPart.setSelected(true);
        obsoleteRow.setVisibility(stockHeader.isObsolete()? View.VISIBLE : View.GONE);
        // A superseded part shows the row; the button to jump to the newer part appears only when
        // getNextSuperceding finds it.
        if (stockHeader.hasSuperceded()){
            supercededRow.setVisibility(View.VISIBLE);
            StockHeadersTableBean superceding = stockHeader.getNextSuperceding();
            if (superceding == null){ //Superceding part not on system
                supercedingButton.setVisibility(View.GONE);
                supercedingText.setText(getString(R.string.partIsSuperceded,""));
            } else { //Superceding part on system
                supercedingText.setText(getString(R.string.partIsSuperceded,"by "));
                supercedingButton.setVisibility(View.VISIBLE);
                supercedingButton.setText(superceding.getPartNo());
            }
        } else { //Not superceded
            supercededRow.setVisibility(View.GONE);
        }
    }


    @Override
    public void onTabChanged(String tabId) {
        tabManager.setUp(tabId);
        // The tab id is capitalised for the title, e.g. REFURBISHED becomes Refurbished.
        title.setText(String.format(getString(R.string.partDetailHeader), WordUtils.capitalizeFully(tabId)));
    }
    public void searchOtherStores(View view){
        // After one clean server reply, later taps open OtherStores directly without searching
        // again.
        if (otherStoresSearched) {
            checkStores();
        } else {
            Log.d(TAG, "Checking other stores");
            stockParams.partNo = stockHeader.getPartNo();
            StockLevelsSearchTask stockSearchTask = new StockLevelsSearchTask(this, this);
            // The search runs in the background; its outcome comes back through
            // onStockSearchResult.
            new BackgroundTimeoutTaskWrapper<>(this, stockSearchTask, 900, 20000L)
                    .doTask(new StockSearchParameters[]{stockParams});
        }
    }
    public void showSupercedingPart(View view){
        // Replaces the shown part with the one superseding it and clears the lines so resetViews
        // reloads them; the current tab is kept and refreshed.
        stockHeader = StockHeadersTableBean.getInstance(stockHeader.getSupercededById());
        stockLines.clear();
        resetViews(stockHeader);
        onTabChanged(tabManager.currentState.name());
    }
    @Override
    public void onStockSearchResult(boolean serverClean, Boolean foundStock) {
        // On failure the flag stays false, so the next tap retries the search.
        if (serverClean){
            otherStoresSearched = true;
            checkStores();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.unableToContactServer), Toast.LENGTH_LONG).show();
        }
    }
    private void checkStores() {
        Intent i = new Intent(this, OtherStores.class);
        // OtherStores gets the current tab's state, the part, the select mode and the site;
        // request code 803 returns to onActivityResult.
        i.putExtra("StockState", tabManager.getCurrentStockState());
        i.putExtra("PartNo", stockHeader.getPartNo());
        i.putExtra("mode", selectMode);
        i.putExtra("SiteID", siteId);
        startActivityForResult(i, 803);
    }
    private BigDecimal calculatePartPrice(StockLinesTableBean stockLine){
        // With job id 0 the stock line's own price is used; otherwise a temporary job part for
        // this job, marked as not an engineer purchase, recalculates the price used.
        if(jobId==0){
            return stockLine.getPrice();
        }else{
            JobPartTableBean jobPart = new JobPartTableBean();
            jobPart.setJobID(jobId);
            jobPart.setStockLine(stockLine);
            jobPart.setEngineerPurchase(false);
            jobPart.recalcPrices();
            return jobPart.getPriceUsed();
        }
    }
	/**Opens the SerialNo screen for the part number */
    public void findSerialNumbers(View view) {
    	Log.d(TAG, "Showing serial numbers");
        /*Bring up the serials no screen*/
        Intent i = new Intent(this,SerialNos.class);
        // The serial number screen gets the header id, the current tab's state and the default
        // store.
        i.putExtra("StockHeaderID", stockHeader.getStockHeaderID()); //int
        i.putExtra("StockState", tabManager.getCurrentStockState());
        i.putExtra("StoreID", SettingsTableManager.getDefaultStoreID()); //int
        startActivity(i);
    }
}
