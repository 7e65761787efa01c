/*
 * Lists the Bluetooth devices already paired with this device and lets the user pick one as the
 * printer. onCreate builds the list adapter with a header row. onStart asks the user to turn
 * Bluetooth on if it is off, and onResume and a successful enable result both refill the list.
 * Tapping a row opens a connection, reads the printhead status and sends TEST_PRINT, then a
 * confirmation dialog appears. Answering yes returns the chosen device under the "printer" extra
 * and finishes the activity.
 */
package uk.co.cytarix.android.activities.general;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welvatro.connection.Connection_Bluetooth;
import welvatro.printer.configuration.PrintheadStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class PrinterSelector extends MiderelListActivity {
	
	private static final String TAG = PrinterSelector.class.getSimpleName();
	
	/**
	 * Id for the confirmation dialog, shared by showDialog, removeDialog and onCreateDialog.
	 */
	private static final int PRINTER_CONFIRM = 389;
	
	/**
	 * Request code that lets onActivityResult recognise the reply to the Bluetooth enable prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 245;
	
	private BluetoothAdapter bt;

	/**
	 * Bytes written once to the chosen device as a test print.
	 */
	public static final byte [] TEST_PRINT = {
		0x1b,
		0x45,
		
		'Z',
		'{',
		'T',
		'P',
		'}'
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.preferenceslistselector);
		setProgressDialogMsgId(R.string.retrievingDialogMessage);
		setProgressDialogTitleId(R.string.waitingDialogTitle);
        bt = BluetoothAdapter.getDefaultAdapter();

        // The adapter starts empty and is filled by queryAvailablePrinters.
        deviceList = new BluetoothDeviceArrayAdapter(this, android.R.layout.simple_list_item_2, new ArrayList<BluetoothDevice>());
        
        View v = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        v.setBackgroundColor(getResources().getColor(R.color.std_miderel_header_grey));
        TextView headerTextView = (TextView) v.findViewById(android.R.id.text1);
        headerTextView.setText(getString(R.string.pairedBluetoothDevice));
        // The header takes list position 0, which is why onListItemClick subtracts one.
        getListView().addHeaderView(v, null, false);
		setListAdapter(deviceList);
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		
		if (!bt.isEnabled()) {
			// bluetooth device is currently not enabled - request it
			Intent requestBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(requestBTIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		queryAvailablePrinters();
	}

		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled result returns here, before the enable check and before the superclass
		// handler runs.
		if (resultCode == RESULT_CANCELED) return;
		if (requestCode == REQUEST_ENABLE_BT) {
			// returning from the bluetooth enable request
			Log.d(TAG, "Bluetooth enabled");
			queryAvailablePrinters();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The header occupies position 0, so tapping position 1 reads adapter item 0.
		BluetoothDevice bd = (BluetoothDevice) deviceList.getItem(position-1);
		Connection_Bluetooth c = null;
		
		try {
			final Bundle showDialogArgs = new Bundle();
			// The key "printer" must match the one read in onCreateDialog.
			showDialogArgs.putParcelable("printer", bd);
			
			c = Connection_Bluetooth.createClient(bd.getAddress());
			boolean opened = c.open();
	
			if (opened) {
				PrintheadStatus phs = new PrintheadStatus();
				phs.update(c, 3000);
				
				c.write(TEST_PRINT);
				
				// Check with user if this should be the default printer
				removeDialog(PRINTER_CONFIRM);
				showDialog(PRINTER_CONFIRM,showDialogArgs);		
			} else {
				Toast.makeText(this, R.string.unableToConnectToDevice, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			// Runs on success, on a failed open and on an exception, so every connection that was
			// created gets closed.
			if (null != c) c.close();
		}
	}
	

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog selectDialog;
		
		switch(id) {
			case PRINTER_CONFIRM:
				final BluetoothDevice printer = (BluetoothDevice) args.getParcelable("printer");
				selectDialog = MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.confirmPrinterSelection)
				.setMessage(getString(R.string.setPrinter, printer.getName()))
				.setCancelable(true)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// send selected printer back
						Intent response = new Intent();
						// The caller receives the chosen BluetoothDevice as a parcelable under
						// "printer".
						response.putExtra("printer", printer);
						setResult(RESULT_OK, response);
						finish();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling only closes the dialog, so the user can tap another device.
						dialog.cancel();
					}
				}).create();
			break;
		default:
			selectDialog = super.onCreateDialog(id, args);
		}
		return selectDialog;
	}

		
	/**
	 * Created in onCreate, refilled by queryAvailablePrinters and read by row index in
	 * onListItemClick.
	 */
	private BluetoothDeviceArrayAdapter deviceList;
	
	private void queryAvailablePrinters() {
		Log.d(TAG, "Looking for printers...");
		// The list may be filled twice in a row, by onActivityResult and then by onResume, so it
		// is cleared first to avoid duplicate rows.
		deviceList.clear();
		Set<BluetoothDevice> pairedDevices = bt.getBondedDevices();

		// Every bonded device is added, whatever its device class; the class is only logged.
		for (BluetoothDevice bd : pairedDevices) {
			BluetoothClass bc = bd.getBluetoothClass(); 
			Log.d(TAG, bd.getName() + " : "+ bd.getAddress() + " class:" + bc.toString());
			deviceList.add(bd);
		}
	}
	
	/**
	 * Cache of row view elements to make lookup faster when scrolling
	 */
	static class DeviceViewHolder {
		TextView name;
		TextView address;
		
		public DeviceViewHolder(View row) {
			name = (TextView) row.findViewById(android.R.id.text1);
			address = (TextView) row.findViewById(android.R.id.text2);
		}
	}

	private static class BluetoothDeviceArrayAdapter extends ArrayAdapter<BluetoothDevice> {
		private LayoutInflater inflater;
		
		public BluetoothDeviceArrayAdapter(Context context, int textViewResourceId,  List<BluetoothDevice> objects) {
			super(context, textViewResourceId, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			if ( row == null ) {
				row = inflater.inflate(android.R.layout.simple_list_item_2, null);
				// The holder is stored on a new row only, so a recycled row reuses its cached
				// TextViews.
				row.setTag(new DeviceViewHolder(row));
			}

			DeviceViewHolder devHolder = (DeviceViewHolder) row.getTag();

			// A recycled row is overwritten with the name and address of the device at this
			// position.
			final BluetoothDevice bean = getItem(position);
			devHolder.name.setText(bean.getName());
			devHolder.address.setText(bean.getAddress());
			
			return(row);
		}
	};
}
