/*
 * Lists the serial numbers of one stock line and store. onCreate builds the line and store from
 * the intent and starts a StockGetSerialNos request with this activity as listener. The result
 * arrives in foundSerialNumbers, or in handleException on failure, and both end by setting a fresh
 * adapter.
 */
package uk.co.cytarix.android.activities.stock.display;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean.StockState;
import uk.co.cytarix.android.tablebeans.stock.StockSerialItemsTableBean;
import uk.co.cytarix.android.utils.webmethods.StockGetSerialNos;

/**
 * Lists the serial numbers held of one stock item in one state and store. The intent carries the
 * "StockHeaderID" and "StoreID" ints and the "StockState". The server's list replaces the local
 * one first; when the server cannot be reached the local rows are listed.
 */
public class SerialNos extends MiderelListActivity implements StockGetSerialNos.GetSerialNumberListener {

    /**
     * Only the header id and stock state are set; those together with the store select the serial
     * items.
     */
    private StockLinesTableBean stockLine = new StockLinesTableBean();
    private StoresTableBean store;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titledlist);
        ((TextView) findViewById(R.id.screentitle)).setText(R.string.serialNumbers);

        // A missing id becomes 0.
        stockLine.setStockHeaderID(getIntent().getIntExtra("StockHeaderID", 0));
        stockLine.setStockState((StockState) getIntent().getSerializableExtra("StockState"));
        store = StoresTableBean.getInstance(getIntent().getIntExtra("StoreID", 0));
        StockGetSerialNos.getSerialNos(this, stockLine, store, this);
    }

    @Override
    public void foundSerialNumbers(List<StockSerialItemsTableBean> items) {
        ArrayList<String> serialNos = new ArrayList<String>();
        for (StockSerialItemsTableBean item : items) {
            serialNos.add(item.getSerialNo());
        }
        // Each call sets a new adapter, so the list always shows the latest set of serial numbers.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, serialNos));
    }

    @Override
    public void handleException(Exception exception) {
        Toast.makeText(this, R.string.unableToContactServer, Toast.LENGTH_SHORT).show();
        // Falls back to the serial items already stored for the same line and store, after telling
        // the user the server could not be reached.
        foundSerialNumbers(StockSerialItemsTableBean.getSerialNumbers(stockLine, store));
    }
}
