package uk.co.cytarix.android.activities.stock.display;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean.StockState;
import uk.co.cytarix.android.tablebeans.stock.StockSerialItemsTableBean;

/**
 * Lists the serial numbers held of one stock item in one state and store. The intent carries the
 * "StockHeaderID" and "StoreID" ints and the "StockState".
 */
public class SerialNos extends MiderelListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titledlist);
        ((TextView) findViewById(R.id.screentitle)).setText(R.string.serialNumbers);

        StockState state = (StockState) getIntent().getSerializableExtra("StockState");
        ArrayList<String> serialNos = new ArrayList<String>();
        for (StockSerialItemsTableBean item : StockSerialItemsTableBean.getSerialNumbers(
                getIntent().getIntExtra("StockHeaderID", 0), state.getId(), getIntent().getIntExtra("StoreID", 0))) {
            serialNos.add(item.getSerialNo());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, serialNos));
    }
}
