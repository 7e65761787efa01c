/*
 * Fills a job sign-off screen's meters table, parts-and-misc table, secondary sx parts table and
 * further-work section. The data comes from lists that subclasses fill through loadParts,
 * setFurtherWork and the protected fields. addDetails can be called again on the same view,
 * because each table keeps its first two header rows and drops any rows added earlier before new
 * ones go in. Whether prices are shown is worked out from flags on the shared CustomerSignOff
 * state data.
 */
package uk.co.cytarix.android.activities.jobs;

import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.tablebeans.jobs.ChargeableMaterial;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MeterDetail;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.utilclasses.ConversionUtils;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

abstract class DetailHandler {
	protected ArrayList<ChargeableMaterial> parts = new ArrayList<ChargeableMaterial>();
	protected ArrayList<ChargeableMaterial> sxParts = new ArrayList<ChargeableMaterial>();
	protected ArrayList<MiscTableBean> misc = new ArrayList<MiscTableBean>();

	protected HashMap<MeterDetail, JobMetersTableBean> meters = new HashMap<MeterDetail, JobMetersTableBean>();

	protected CustomerSignOff.CustSignOffStateData data;
	protected CustomerSignOff context;

	private String todo = "";

	/**
	 * Read once from settings in the constructor and passed to every getTotalPrice call, so a
	 * settings change is not seen by an existing handler.
	 */
	boolean use4Digits = false;

	public DetailHandler(CustomerSignOff context, CustomerSignOff.CustSignOffStateData state) {
		this.context = context;
		this.data = state;
		this.use4Digits = SettingsTableManager.use4DigitPartPricing();
	}
	
	public void addDetails(View view, boolean showMeters) { 
		//Show meters only if there are any and meters are requested
		TableLayout t = (TableLayout) view.findViewById(R.id.meters);
		// The meters table is hidden when the map is empty or meters are not requested, and rows
		// are built only in the opposite case.
		t.setVisibility(meters.isEmpty() || !showMeters? View.GONE : View.VISIBLE);
		if(meters.size() > 0 && showMeters) {
			int childCount = t.getChildCount();
			// Rows at index 0 and 1 are headers; with 5 children, removeViews(2, 3) leaves only
			// those two.
			if(childCount > 2) {
				//keep the header rows, drop any previously added rows
				t.removeViews(2, childCount - 2);
			}
			for(MeterDetail m : meters.values()) {
				t.addView(getJobMeter(m));	
			}
		}
		t = (TableLayout) view.findViewById(R.id.partslist);
		
		boolean hideThis = misc.isEmpty() && parts.isEmpty();//we don't show head and tail if empty set		
		
		t.setVisibility(hideThis	? View.GONE : View.VISIBLE);
		
		//show total price column only when prices may be shown
		boolean showPriceData = (data.collectPayment && data.isInvoice || data.canShowPrices && data.priceTabDisplayed);
		t.findViewById(R.id.pricetitle).setVisibility(showPriceData? View.VISIBLE : View.GONE);

		Log.d("CustomerSignOff- handler", "Show price data = "+showPriceData);
		if((parts.size() + misc.size() ) > 0) {			
			int childCount = t.getChildCount();
			if(childCount > 2) {
				//keep the header rows, drop any previously added rows
				t.removeViews(2, childCount - 2);
			}
			for(ChargeableMaterial cm : parts) {
				String symbol = "";
				Integer stockUnitID;
				// For job equipment parts the symbol is looked up in the StockUnits table by the
				// part's stock unit id. If no row matches, it stays empty. The cursor is closed in
				// finally even if reading it fails.
				if(cm instanceof JobEquipPartTableBean) {
					JobEquipPartTableBean jeb = (JobEquipPartTableBean)cm;
					stockUnitID = jeb.getPart().getStockUnitID();
					Cursor c = ApplicationContext.getContext().getDBManager().execSQLForResult("select StockUnitSymbol from StockUnits where StockUnitId = ?", LangUtils.getAsStringArray(stockUnitID));
					try {
						if(c.moveToFirst())
							symbol = c.getString(c.getColumnIndex("StockUnitSymbol"));
					} finally {
						c.close();
					}
				}
				else{
					stockUnitID = cm.getStockUnitID();
					symbol = cm.getStockUnitSymbol();
				}
				//sx parts are shown in the secondary list
				t.addView(getMaterial(cm.getDescription(), cm.getQty(), showPriceData, showPriceData ? cm.getTotalPrice(use4Digits) : null, false, (stockUnitID!= null && stockUnitID>1)?symbol:null));
			}
			for(MiscTableBean m : misc) {
				// Misc rows pass a null quantity, so their qty cell shows NA. They also pass
				// ignoreQty true, so their price can still be shown.
				t.addView(getMaterial(m.getDescription(), null, showPriceData, showPriceData ? m.getPrice() : null, true, null));
			}
		}

		t = (TableLayout) view.findViewById(R.id.sxparts);
		t.setVisibility(sxParts.isEmpty() ? View.GONE : View.VISIBLE);
		
		//show sx price column only when collecting payment
		t.findViewById(R.id.sxpricetitle).setVisibility(data.collectPayment ? View.VISIBLE : View.GONE);
		
		if((sxParts.size()) > 0) {			
			int childCount = t.getChildCount();
			if(childCount > 2) {
				//keep the header rows, drop any previously added rows
				t.removeViews(2, childCount - 2);
			}
			for(ChargeableMaterial cm : sxParts) {
				t.addView(getMaterial(cm.getDescription(), cm.getQty(), showPriceData, showPriceData ? cm.getTotalPrice(use4Digits) : null, false, (cm.getStockUnitID()!= null && cm.getStockUnitID()>1)?cm.getStockUnitSymbol():null));
			}
		}		
		TextView worktodo = (TextView) view.findViewById(R.id.workdesc);
		// StringUtils.isEmpty is true for both null and "", so the section is hidden in either
		// case.
		view.findViewById(R.id.furtherwork).setVisibility(StringUtils.isEmpty(todo) ? View.GONE : View.VISIBLE);
		worktodo.setText(todo);
	}

	protected void setFurtherWork(String work) {
		this.todo = work;
	}
	
	/**
	 * Sorts the caller's list in place by description, case-sensitively, with a null description
	 * ordered as "". It then appends each item to sxParts or parts by isSx. Existing entries are
	 * kept, so loading the same list twice shows each item twice.
	 */
	protected void loadParts(List<ChargeableMaterial> mats) {
		
		Collections.sort(mats, new Comparator<ChargeableMaterial>(){

			@Override
			public int compare(ChargeableMaterial lhs, ChargeableMaterial rhs) {
				String lhString = ObjectUtils.defaultIfNull(lhs.getDescription(), "");
				String rhString = ObjectUtils.defaultIfNull(rhs.getDescription(), "");
				return lhString.compareTo(rhString);
			}});
		for (ChargeableMaterial b : mats) {
			if(b.isSx()) {
				sxParts.add(b);
			} else {
				parts.add(b); 
			}			
		}
	}
	
	protected View getJobMeter(MeterDetail meter) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.meterrow,
				null);
		((TextView) row.findViewById(R.id.meter)).setText(meter.getMeterName());
		// A null reading shows as an empty cell rather than text.
		Integer stamp = meter.getMeter();
		((TextView) row.findViewById(R.id.reading)).setText(stamp == null? "" : stamp.toString());
		((TextView) row.findViewById(R.id.type)).setText(meter.getMeterType().getName());
		return row;
	}

	/**
	 * Builds one row. The unit symbol is appended through the bracketFormat string only when a
	 * symbol is given and qty is non-zero. Price visibility is recomputed from the state flags
	 * rather than taken from the collectPayment argument.
	 */
	protected View getMaterial(String description, BigInteger qty, boolean collectPayment, BigDecimal price, Boolean ignoreQty, String stockUnitSymbol) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.materialrow,
				null);
		TextView t = ((TextView) row.findViewById(R.id.description));
		if(stockUnitSymbol != null && (qty.compareTo(BigInteger.ZERO) != 0))
			description += String.format(context.getResources().getString(R.string.bracketFormat), stockUnitSymbol);
		t.setText(description);
		t = ((TextView) row.findViewById(R.id.qty));
		t.setText(qty == null ? context.getString(R.string.NA) : qty.toString());
		t = ((TextView) row.findViewById(R.id.price));
		t.setText(price == null ? "" : ConversionUtils.toMoney(price, 3));
		boolean doCollectPayment = (data.collectPayment && data.isInvoice || data.canShowPrices && data.priceTabDisplayed);
		if(ignoreQty) {
			t.setVisibility(doCollectPayment ? View.VISIBLE : View.GONE);
		}
		else {
			// Rows that are not misc show a price only when they also have a quantity.
			t.setVisibility(doCollectPayment && (qty != null) ? View.VISIBLE : View.GONE);
		}
		
		return row;
	}
}
