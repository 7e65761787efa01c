/*
 * Runs the screen where a user adds or edits a part on a job, covering quantity, source store,
 * stock line state, service exchange, engineer purchase cost, notes and serial numbers. All
 * editable values live in a JobPartStateData held in the inherited state field. onStart builds it
 * from the launching intent the first time, and onCreate restores it from the saved bundle
 * instead. onPause copies the widgets back into it through getCurrentFormState, and onResume
 * redraws from it through resetView before it reattaches the change listeners. Pickers for
 * serials, cost, other stores and phrases report back through onActivityResult by request code. OK
 * saves session info in one DB transaction and returns the part, quantity, store and serial lists
 * to the caller.
 */
package uk.co.cytarix.android.activities.jobs.parts;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.JobPartSerialNumbers;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.adapters.StockLineAdapter;
import uk.co.cytarix.android.activities.jobs.adapters.StoreAdapter;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.activities.stock.OtherStores;
import uk.co.cytarix.android.activities.stock.search.StockLevelsSearchTask;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNumber;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SxSerialNosTableBean;
import uk.co.cytarix.android.tablebeans.lookups.CompoundStoresTableBean;
import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockSerialItemsTableBean;
import uk.co.cytarix.android.utilclasses.BackgroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;
import uk.co.cytarix.android.utils.webmethods.StockGetSerialNos;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.utils.GUIUtils.ClickedSpinner;
import uk.co.cytarix.utils.GUIUtils.DecimalPickerActivity;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Implements the stock-levels listener so that choosing the "more stores" entry in the main store
 * spinner can run a stock search and be called back in onStockSearchResult.
 */
public class JobPart extends SessionStateActivity implements StockLevelsSearchTask.StockLevelsListener {

    /**
     * Also returned by getInstanceIdentifier, so it is the key under which the state object is
     * stored in and read from the saved-instance bundle.
     */
    final static String TAG = JobPart.class.getSimpleName();

    public static final String FURTHER_PART = "F";
    /**
     * Same value as the literal Type code that getBean tests to decide whether a part row already
     * exists.
     */
    public static final String JOB_PART = "P";

    /**
     * Each mode carries a returnCode from 301 to 306; returnCode minus 300 indexes the
     * jobPartTitle string array. editMode means an existing part is loaded from the intent's
     * ContentValues. partMode turns on the stock controls (state, serials, exchange, purchase,
     * cost, notes, store row) and the loading of serial lists.
     */
    public enum JobPartMode {
        ADD_PART(301, ActivityMode.EDIT_JOB_PART, false, true, true),
        ADD_FURTHER_PART(302, ActivityMode.EDIT_FURTHER_JOB_PART, false, false, false),
        EDIT_PART(303, ActivityMode.EDIT_JOB_PART, true, true, false),
        EDIT_FURTHER_PART(304, ActivityMode.EDIT_FURTHER_JOB_PART, true, false, false),
        NEW_EQUIPMENT(305, ActivityMode.EDIT_JOB_PART, false, true, true),
        REPLACE_EQUIPMENT(306, ActivityMode.EDIT_JOB_PART, false, true, true);

        public final int returnCode;
        public final ActivityMode activityMode;
        public final boolean editMode;
        public final boolean partMode;
        public final boolean needsNew;

        JobPartMode(int returnCode, ActivityMode activityMode, boolean editMode, boolean partMode, boolean needsNew) {
            this.returnCode = returnCode;
            this.activityMode = activityMode;
            this.editMode = editMode;
            this.partMode = partMode;
            this.needsNew = needsNew;
        }
    }


    /**
     * Set to this in onCreate and used for resources and dialogs in callbacks where this would
     * mean the anonymous listener.
     */
    private Context context;

    /**
     * Working part bean. resetView points it at state.part and getCurrentFormState stores it back
     * into state.part, so after each pause/resume the two refer to the same object, and edits made
     * through either are seen by both.
     */
    private JobPartTableBean bean = new JobPartTableBean();

    /**
     * Loaded lazily from the database by getCurrentlyAllocatedSerialNumbers only while null, then
     * replaced wholesale by the list the serial picker returns; it is copied into the state and
     * the result intent.
     */
    private ArrayList<SerialNumber> serialNumbers;
    /**
     * Service exchange serials; loaded lazily like serialNumbers and replaced by the SX picker's
     * result.
     */
    private ArrayList<SerialNumber> sxNumbers;

    private TextView title;
    private TextView partDescription;
    private TextView partNoView;
    private TextView qtyTitle;
    private TextView qtyButton;
    private Spinner mainstore;

    private ClickedSpinner mobilestore;
    private Spinner partState;
    private CheckBox svcExchange;
    private CheckBox engPurch;
    private EditText notes;
    private StockLineAdapter stockLineAdapter;
    private PhraseBookListener phraseBook;
    private TextWatcher detailWatcher;
    private Button serialButton;
    private Button sxButton;
    private StoreAdapter mainStoreAdapter;
    private StoreAdapter mobileStoreAdapter;
    private TextView totalPrice;
    private EditText cost;
    private TextView svcExchangeText;
    private TextView engPurchText;
    private TextView costText;
    private TextView totalPriceText;
    private ViewSwitcher storeswitcher;

    private String stockUnitSymbol;
    /**
     * Filled from the StockUnits row of the part in onStart; only values above 1 cause the unit
     * symbol to be shown in the quantity title and dialog.
     */
    private long stockUnitID = 0;
    /**
     * Fallback store used in onStart when neither the part values nor the intent name a store.
     */
    private Integer defaultStoreId;

    private TableRow exchangeTableRow;
    private TableRow priceRow;

    private JobPartMode mode;

    /**
     * Read once in onCreate and passed to every getTotalPrice call so the shown total follows the
     * pricing setting.
     */
    private boolean use4DigitPartPricing = false;
    /**
     * Taken from the "readOnly" intent extra on each onStart and ORed into isComplete, which
     * disables all editing.
     */
    private boolean readOnlyMode = false;

    /**
     * Dialog id for the quantity wheel. The two codes below are request codes for the serial
     * pickers. The other request codes in use are 0 for the phrase book, 803 for other stores and
     * R.id.cost for the decimal picker.
     */
    private static final int QUANTITY = 1;
    private static final int SERIAL_NUMBERS = 3;
    private static final int SX_NUMBERS = 4;

    private View storeRow;

    private View notesTable;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only views and listeners that do not depend on the part state are set up here;
        // state-dependent setup waits for onStart and onResume, by which time state exists.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.jobvisitpart);
        title = (TextView) findViewById(R.id.screentitle);
        partDescription = (TextView) findViewById(R.id.description);
        partNoView = (TextView) findViewById(R.id.partno);

        qtyTitle = (TextView) findViewById(R.id.jobPartQuantityTitle);
        qtyButton = (TextView) findViewById(R.id.qty);

        storeRow = findViewById(R.id.storeRow);
        storeswitcher = (ViewSwitcher) findViewById(R.id.storeswitcher);

        mainstore = (Spinner) findViewById(R.id.mainstore);
        // The shared touch listener refuses the touch once any serial number has been selected, so
        // the store cannot be changed after serials are picked from it.
        mainstore.setOnTouchListener(touchListener);
        mobilestore = (ClickedSpinner) findViewById(R.id.mobilestore);
        // Tapping the mobile spinner flips the switcher back to the main spinner and resets the
        // main list to the currently chosen store.
        mobilestore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "Mobile click listener clicked!");
                storeswitcher.showNext();
                mainStoreAdapter.reset(mainstore, ((JobPartStateData) state).store, true);
            }
        });

        partState = (Spinner) findViewById(R.id.partstate);
        stockLineAdapter = new StockLineAdapter(JobPart.this);
        partState.setAdapter(stockLineAdapter);

        serialButton = (Button) findViewById(R.id.serialNos);
        sxButton = (Button) findViewById(R.id.sxserialNos);

        svcExchange = (CheckBox) findViewById(R.id.svcexch);
        exchangeTableRow = (TableRow) findViewById(R.id.exchTableRow);

        svcExchangeText = (TextView) findViewById(R.id.exchtxt);
        engPurch = (CheckBox) findViewById(R.id.engpurch);
        engPurch.setOnTouchListener(touchListener);

        engPurchText = (TextView) findViewById(R.id.purchtxt);

        priceRow = (TableRow) findViewById(R.id.totalpricerow);

        totalPriceText = (TextView) findViewById(R.id.totalPriceText);
        totalPrice = (TextView) findViewById(R.id.totalPrice);

        cost = (EditText) findViewById(R.id.cost);
        // With focus disabled, a tap on the cost field reaches the click listener below instead of
        // opening a keyboard, so all cost entry goes through the decimal picker.
        cost.setFocusable(false);
        cost.setFocusableInTouchMode(false);

        cost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker is started with the field's view id as request code, so its value
                // comes back under case R.id.cost in onActivityResult. Non-numeric text shows a
                // message and opens nothing.
                Intent intent = new Intent(getApplicationContext(), DecimalPickerActivity.class);

                if (NumberUtils.isNumber(cost.getText()
                        .toString())) {
                    intent.putExtra("StartValue", NumberUtils.createBigDecimal(cost
                            .getText()
                            .toString()));
                    intent.putExtra("Precision", 2);
                    startActivityForResult(intent, cost.getId());

                } else {
                    Dialogs.showMessageWithOK(context, R.string.valueNotNumeric, R.string.jobMiscTitle, false);
                }
            }


        });
        use4DigitPartPricing = SettingsTableManager.use4DigitPartPricing();

        costText = (TextView) findViewById(R.id.costtxt);
        // Both labels are formatted with the base currency symbol from settings.
        costText.setText(getString(R.string.totalCostColon, SettingsTableManager.getBaseCurrencySymbol()));
        totalPriceText.setText(getString(R.string.totalPriceColon, SettingsTableManager.getBaseCurrencySymbol()));


        notesTable = findViewById(R.id.notesTable);
        notes = (EditText) findViewById(R.id.notes);
        // Any edit to the notes marks the form changed. The watcher is added in onResume after
        // resetView and removed in onPause, so the notes.setText in resetView does not count as a
        // user change.
        detailWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setFormChanged(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        };
        // Results for request code 0 are handed back to this listener in onActivityResult.
        phraseBook = new PhraseBookListener(this, notes, 0);
        Button okButton = (Button) findViewById(R.id.OKButton);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation and saving are done by the base class for this mode's activity mode;
                // the handler only runs when that save succeeds.
                performValidationAndSave(mode.activityMode, new SaveCompletionHandler() {

                    @Override
                    public void saveOk(Intent i) {

                        // Writes the session info row, which holds the last selected store id, in
                        // its own required transaction keyed by job id and session id in that
                        // order.
                        final CompositeDBTransaction tx = new CompositeDBTransaction();
                        tx.setRequiresTransaction(true);
                        String where = WHERE.and(WHERE.JobId, WHERE.SessionId);

                        final SessionInfoTableBean info = sessionBean.getSessionInfo();

                        tx.addElement(new UpdateTransaction(SessionInfoTableBean.TABLE, info.getContentValues(), where, LangUtils.getAsStringArray(info.getJobID(), info.getSessionId()), DBTransaction.SINGLE_UPDATE));

                        ApplicationContext.getContext().getDBManager().executeTransaction(tx);

                        JobPartStateData currentState = (JobPartStateData) state;
                        // A part id is sent only in part modes; further-part modes do not add one.
                        if (mode.partMode) {
                            i.putExtra("PartID", currentState.part.getPartID()
                                    .intValue());
                        }
                        // The incoming "part" extra and AssignmentID are echoed back so the caller
                        // can match the result to what it sent.
                        i.putExtra("part",
                                (Parcelable) getIntent().getParcelableExtra("part"));
                        i.putExtra("AssignmentID", getIntent()
                                .getIntExtra("AssignmentID", 0));
                        i.putExtra("Qty", currentState.qty);
                        i.putExtra("StoreID", currentState.store.getStoreId());
                        i.putExtra("EngineerPurchase", currentState.part.isEngineerPurchase());
                        i.putParcelableArrayListExtra("serialnos", serialNumbers);
                        i.putParcelableArrayListExtra("sxnos", sxNumbers);
                        // OK returns RESULT_OK with the filled intent and closes the screen.
                        setResult(RESULT_OK, i);
                        finish();
                    }

                });

            }
        });
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "finish via cancel");
                // Cancel closes without saving and without any data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // After recreation the saved state is restored here, so onStart finds state non-null and
        // does not rebuild it from the intent.
        if (savedInstanceState != null) {
            JobPartStateData myData = (JobPartStateData) savedInstanceState.getSerializable(getInstanceIdentifier());
            bean = myData.part;
            serialNumbers = myData.serialNumbers;
            sxNumbers = myData.sxNumbers;
            mode = myData.mode;
            state = myData;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // The quantity wheel is built once for this id by the managed dialog mechanism;
        // onPrepareDialog sets its value each time it is shown.
        if (id == QUANTITY) {

            // The id of the tapped button comes from quantityEdit so the chosen value is written
            // back to that button.
            int viewId = args.getInt("VIEW");

            final Button button = (Button) findViewById(viewId);

            String stockSymbol = "";
            // With a unit id above 1 and symbol "kg", the title gets the bracketFormat of "kg"
            // appended; otherwise an empty string is inserted.
            if (stockUnitID > 1) {
                stockSymbol = String.format(context.getResources().getString(R.string.bracketFormat), stockUnitSymbol);
            }
            String dialogTitle = String.format(context.getResources().getString(R.string.quantityPickerTitle), stockSymbol);
            // Six digits, so the largest quantity that can be entered is 999999.
            MultiDigitWheel mp = new MultiDigitWheel(JobPart.this, 6, new MultiDigitWheel.OnDigitsSetListener() {

                @Override
                public void onDigitsSet(MultiDigitWheel screenView, Long digits) {

                    Log.d(TAG, "new reading is :" + digits);
                    button.setText(digits.toString());
                    // The quantity is re-read from the quantity button's text, falling back to
                    // zero when parsing gives null, and stored in both the bean and the state.
                    BigInteger qty = ObjectUtils.defaultIfNull(NumberUtils.createBigInteger(qtyButton.getText()
                            .toString()), BigInteger.ZERO);
                    bean.setQty(qty);
                    ((JobPartStateData) state).qty = qty;
                    // Totals are rounded half-even to two places for display, so 12.345 shows as
                    // 12.34 and 12.355 as 12.36.
                    totalPrice.setText(bean.getTotalPrice(use4DigitPartPricing).setScale(2, RoundingMode.HALF_EVEN).toPlainString());
                    setFormChanged(true);
                }


            }, dialogTitle);
            return mp;
        } else {

            Log.v(TAG, "Unhandled Dialog with ID :" + id);
        }
        // Any other dialog id falls through to the base implementation.
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

        if (id == QUANTITY) {
            // Value comes from quantityEdit, which put in the button's text parsed as a long, or 0
            // when it was not numeric.
            Long qty = args.getLong("QTY");

            MultiDigitWheel vp = (MultiDigitWheel) dialog;

            vp.setCurrentValue(qty);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return phraseBook.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are handled separately: a cancelled SX picker reloads the SX list only
        // if it is still null, and a cancelled other-stores search returns the switcher to the
        // main spinner.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == SX_NUMBERS) {

                getCurrentlyAllocatedSXNumbers(bean);
            } else if (requestCode == 803) {
                /*
                 * There are no (other) available quantities. Set the secondary
                 * store list back to its' default state...
				 */
                if (storeswitcher.getNextView().equals(mainstore)) {
                    storeswitcher.showNext();
                }
            }
            return;
        }
        // From here on the result is not a cancel, and data is read by request code.
        JobPartStateData currentState = (JobPartStateData) state;
        switch (requestCode) {
            case 0:
                // phrase book result
                phraseBook.phraseBookResult(requestCode, resultCode, data);
                if (phraseBook.isTextChanged()) {
                    currentState.part.setNotes(phraseBook.getPhraseString());
                    currentState.textPosition = phraseBook.getPhraseCursorPosition();
                }
                break;
            // Quantity becomes the count of selected serials, so picking 3 of 5 listed serials
            // sets the quantity to 3; resetView then shows it.
            case SERIAL_NUMBERS:
                serialNumbers = data.getParcelableArrayListExtra("serial");
                BigInteger qty = BigInteger.ZERO;
                for (SerialNumber s : serialNumbers) {
                    if (s.isSelected()) {
                        qty = qty.add(BigInteger.ONE);
                    }
                }
                currentState.qty = qty;
                resetView();
                break;
            case SX_NUMBERS:
                sxNumbers = data
                        .getParcelableArrayListExtra("serial");
                resetView();
                break;
            // The store the user picked in the other-stores list becomes the current store, and
            // the main spinner is reset to show it.
            case 803: {
                Integer storeId = (Integer) data.getSerializableExtra("StoreID");

                currentState.store = StoresTableBean.getInstance(storeId);

                mainStoreAdapter.reset(mainstore, currentState.store, false);

	        	/*
                 * The specified store has full quantity, do not keep with
		         * selected item, revert to other stores list default state
		         */
                if (storeswitcher.getNextView().equals(mainstore)) {
                    storeswitcher.showNext();
                }
                break;
            }
            // The new unit cost is applied to the bean and prices recomputed; the cost field's
            // text is rewritten from the bean by resetView in the onResume that follows.
            case R.id.cost:
                if (resultCode == RESULT_OK) {

                    bean.setUnitCost((BigDecimal) data.getSerializableExtra("NumberEntered"));
                    bean.recalcPrices();
                    totalPrice.setText(bean.getTotalPrice(use4DigitPartPricing).setScale(2, RoundingMode.HALF_EVEN).toPlainString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        Intent intent = getIntent();

        // Read on every start, not only when state is built, so the extra always controls
        // isComplete.
        readOnlyMode = intent.getBooleanExtra("readOnly", false);

        defaultStoreId = SettingsTableManager.getDefaultStoreID();

        // State is built from the intent only on first start; after a pause or restore the
        // existing state is kept.
        if (state == null) {
            JobPartStateData myData = new JobPartStateData();
            myData.mode = (JobPartMode) getIntent().getSerializableExtra("PM");
            ContentValues values = (ContentValues) getIntent().getParcelableExtra("part");
            Integer storeId = (Integer) getIntent().getSerializableExtra("StoreID");
            StockHeadersTableBean headerBean = (StockHeadersTableBean) getIntent().getSerializableExtra("SELECTED");

            boolean stockHeaderOkForPart = true;

            // The selected stock header is resolved first; only a local header lets NEW_EQUIPMENT
            // load its part from the passed values.
            if (headerBean != null) {
                headerBean = headerBean.resolve();
                stockHeaderOkForPart = headerBean.isLocal();
            }

            myData.jobEquipId = getIntent().getIntExtra("JobEquipID", -1);

            // Existing parts and new equipment with a local header are built from the
            // ContentValues. A ServerID of zero or below marks the part as added on the device.
            if (myData.mode.editMode || (JobPartMode.NEW_EQUIPMENT.equals(myData.mode) && stockHeaderOkForPart)) {
                myData.userAdded = values.getAsInteger("ServerID") <= 0;
                myData.part = getBean(values);
                myData.part.recalcPrices();
                if (myData.mode.editMode) {
                    // Quantity is at least one: edit modes use the Assigned value and new
                    // equipment uses Available, so an Available of 0 gives 1 and an Assigned of 4
                    // gives 4.
                    myData.qty = BigInteger.ONE.max(AbstractBean.getBigInteger("Assigned", values, true));
                } else {
                    myData.qty = BigInteger.ONE.max(AbstractBean.getBigInteger("Available", values, true));
                }
                // The store comes from the values' StoreID, or the default store when that is
                // absent.
                myData.store = StoresTableBean.getInstance(ObjectUtils.defaultIfNull(AbstractBean.getInteger("StoreID", values, false), defaultStoreId));

            } else {
                // Every other case starts a fresh part on the session's job from the selected
                // stock header, with quantity 1 and the intent's StoreID or the default store.
                myData.userAdded = true; //items added by user can always be changed.
                myData.part = new JobPartTableBean();
                myData.part.setJobID(sessionBean.getJobID());
                myData.part.setStockDetail(headerBean);
                myData.part.recalcPrices();
                myData.qty = BigInteger.ONE;
                myData.store = StoresTableBean.getInstance(ObjectUtils.defaultIfNull(storeId, defaultStoreId));
            }

            // Serial and SX lists are loaded only for part modes; in further-part modes both
            // fields stay as they were.
            if (myData.mode.partMode) {
                myData.serialNumbers = getCurrentlyAllocatedSerialNumbers(myData.part, myData.jobEquipId);
                myData.sxNumbers = getCurrentlyAllocatedSXNumbers(myData.part);
            }

            state = myData;
        }

        final JobPartStateData currentState = (JobPartStateData) state;

        // When the query returns several rows, the loop keeps the last one; when it returns none,
        // the unit id and symbol keep their earlier values.
        if (currentState.part.getStockUnitID() != null) {
            String query = "select * from StockUnits where StockUnitID = ?";
            Cursor c = ApplicationContext.getContext().getDBManager()
                    .execSQLForResult(query, LangUtils.getAsStringArray(currentState.part.getStockUnitID()));
            while (c.moveToNext()) {
                stockUnitID = c.getLong(c.getColumnIndex("StockUnitID"));
                stockUnitSymbol = c.getString(c.getColumnIndex("StockUnitSymbol"));
            }
        }
        // set title, serial button, sx button
        mode = currentState.mode;

        // The title is picked by mode, for example EDIT_PART with code 303 uses entry 3, and is
        // formatted with the job id.
        title.setText(String.format(getResources().getStringArray(R.array.jobPartTitle)[mode.returnCode - 300], currentState.part.getJobID()));
        // New equipment has no service exchange, so the checkbox, its label and the SX button are
        // hidden.
        if (JobPartMode.NEW_EQUIPMENT.equals(mode)) {
            svcExchange.setVisibility(View.GONE);
            sxButton.setVisibility(View.GONE);
            svcExchangeText.setVisibility(View.GONE);
        }

        // Prices are shown only for jobs that collect payment.
        if (!JobTableBean.getInstance(sessionBean.getJobID()).isCollectPayment()) {
            priceRow.setVisibility(View.GONE);
        }

        // Adjust view fields
        storeRow.setVisibility((!currentState.part.isBookedOut()) && (mode.partMode) && SettingsTableManager.canChooseStore() ? View.VISIBLE : View.GONE);

        // Both store adapters are rebuilt on each start for the job's site. The static list can
        // contain the compound Vans and MoreStores entries handled in onResume.
        mainStoreAdapter = new StoreAdapter(JobPart.this, StoreAdapter.StoreFilterType.STATIC, jobBean.getJobSite());
        mainstore.setAdapter(mainStoreAdapter);
        mobileStoreAdapter = new StoreAdapter(JobPart.this, StoreAdapter.StoreFilterType.MOBILE, jobBean.getJobSite());
        mobilestore.setAdapter(mobileStoreAdapter);

        // Notes are shown only for parts added on the device; INVISIBLE keeps their space in the
        // layout.
        notesTable.setVisibility(!currentState.userAdded ? View.INVISIBLE : View.VISIBLE);

        // Further-part modes hide every stock control, widen the quantity and total price cells to
        // fill the row, and hide the exchange row.
        if (!mode.partMode) {
            findViewById(R.id.statetext).setVisibility(
                    View.GONE);
            partState.setVisibility(View.GONE);
            serialButton.setVisibility(View.GONE);
            sxButton.setVisibility(View.GONE);
            svcExchangeText.setVisibility(View.GONE);
            svcExchange.setVisibility(View.GONE);
            engPurch.setVisibility(View.GONE);
            engPurchText.setVisibility(View.GONE);
            cost.setVisibility(View.GONE);
            costText.setVisibility(View.GONE);
            notesTable.setVisibility(View.INVISIBLE);

            TableRow.LayoutParams qtyParams = (TableRow.LayoutParams) qtyButton.getLayoutParams();
            qtyParams.span = 3;
            qtyButton.setLayoutParams(qtyParams);

            TableRow.LayoutParams totalPriceTextParams = (TableRow.LayoutParams) totalPriceText.getLayoutParams();
            TableRow.LayoutParams totalPriceParams = (TableRow.LayoutParams) totalPrice.getLayoutParams();
            totalPriceTextParams.span = 1;
            totalPriceText.setLayoutParams(totalPriceTextParams);
            totalPriceParams.span = 3;
            totalPrice.setLayoutParams(totalPriceParams);

            exchangeTableRow.setVisibility(View.GONE);
        }

    }

    /**
     * A Type of "P" with an _id loads the existing job part row. Anything else builds a new bean
     * from JobID and StockHeaderID with no part id.
     */
    private static JobPartTableBean getBean(final ContentValues cv) {
        JobPartTableBean newBean;

        Integer partId = cv.getAsInteger("_id");

        if (("P".equals(cv.getAsString("Type"))) && (partId != null)) {
            newBean = JobPartTableBean.getInstance(partId);

        } else {
            newBean = new JobPartTableBean();
            newBean.setJobID(cv.getAsInteger("JobID"));
            newBean.setStockDetail(StockHeadersTableBean.getInstance(cv
                    .getAsInteger("StockHeaderID")));
        }
        return newBean;
    }

    @Override
    protected void onPause() {

        // Listeners are detached before the snapshot so that the selections and checks set by
        // resetView in the next onResume do not fire them. onResume attaches fresh ones
        // afterwards.
        partState.setOnItemSelectedListener(null);
        svcExchange.setOnCheckedChangeListener(null);
        engPurch.setOnCheckedChangeListener(null);
        partState.setOnFocusChangeListener(null);

        mainstore.setOnItemSelectedListener(null);

        notes.removeTextChangedListener(detailWatcher);

        // Copies the current widget values into the state so they survive the pause and any
        // sub-activity.
        state = getCurrentFormState();

        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The view is redrawn from state before the notes watcher is attached, so loading the
        // notes text does not mark the form changed.
        resetView();
        notes.addTextChangedListener(detailWatcher);

        final JobPartStateData currentState = (JobPartStateData) state;


        // Once the filtered main store list is ready, the spinner selects the session's last
        // selected store if there is one, and the first entry otherwise.
        mainStoreAdapter.resetWithCompletetionCallback(mainstore, currentState.store, false, new StoreAdapter.OnFilterCompleted() {

            @Override
            public void onFilterComplete() {

                if (sessionBean != null && sessionBean.getSessionInfo().getLastSelectedStoreID() != null) {

                    mainstore.setSelection(mainStoreAdapter.findItemPositionByStoreID(sessionBean.getSessionInfo().getLastSelectedStoreID().intValue()), false);


                } else {

                    mainstore.setSelection(0, false);
                }
            }
        });

        // Handles the three kinds of entry in the main list: the Vans entry, the MoreStores entry,
        // and real stores.
        mainstore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                Log.d(TAG, "Main store Item selected!");
                StoresTableBean selected = (StoresTableBean) parent.getItemAtPosition(pos);
                SessionInfoTableBean info = sessionBean.getSessionInfo();

                // The last selected store id is recorded when none was stored yet, or when the
                // choice differs from it and its id is not negative.
                if (info.getLastSelectedStoreID() == null || (info.getLastSelectedStoreID() != null && !info.getLastSelectedStoreID().equals(selected.getStoreId()) && selected.getStoreId() >= 0)) {
                    info.setLastSelectedStoreID(selected.getStoreId());
                }

                // Vans switches to the mobile store list with a one-shot listener. A choice with
                // an id above zero becomes the current store, the listener removes itself and the
                // main spinner returns.
                if (selected instanceof CompoundStoresTableBean.Vans) {
                    mobileStoreAdapter.reset(mobilestore, currentState.store, false);
                    storeswitcher.showNext();
                    mobilestore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapter, View v, int position, long mobileId) {

                            Log.d(TAG, "Mobile Store Item selected!");
                            if (mobileId > 0) {
                                currentState.store = (StoresTableBean) adapter.getItemAtPosition(position);
                                mainStoreAdapter.reset(mainstore, currentState.store, false);
                                mobilestore.setOnItemSelectedListener(null);
                                storeswitcher.showNext();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapter) {

                        }
                    });

                } else if (selected instanceof CompoundStoresTableBean.MoreStores) {
                    // MoreStores runs a stock level search for this part number with a 20-second
                    // timeout; the answer comes back in onStockSearchResult.
                    Log.d(TAG, "Checking other stores");

                    StockSearchParameters param = new StockSearchParameters();
                    param.partNo = currentState.part.getPartNo();
                    new BackgroundTimeoutTaskWrapper<>(JobPart.this,
                            new StockLevelsSearchTask(JobPart.this, JobPart.this), 900, 20000L)
                            .doTask(new StockSearchParameters[]{param});
                } else {
                    // A plain store entry simply becomes the current store.
                    currentState.store = selected;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // The state list is filled with the part's stock lines and the bean's own line is
        // preselected.
        stockLineAdapter.setLines(currentState.part.getStockLine());
        int pos = stockLineAdapter.getPosition(bean.getStockLine());
        partState.setSelection(pos);

        partState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                StockLinesTableBean line = (StockLinesTableBean) parent.getItemAtPosition(pos);
                currentState.part.setStockLine(line);
                setFormChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }

        });

        // Replaces any listener resetView set. The SX button is enabled only while exchange is
        // ticked and the part is serial-numbered.
        svcExchange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                sxButton.setEnabled(isChecked && bean.isSerialNoItem());
                setFormChanged(true);
            }
        });

        // Unticking engineer purchase resets the cost to zero, recomputes the total and applies
        // the store row rules again. Ticking it hides the store row and opens the decimal picker,
        // starting at the current cost or zero when the text is not numeric.
        engPurch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                costText.setEnabled(isChecked);
                cost.setEnabled(isChecked);
                engPurch.setFocusable(true);
                if (BooleanUtils.isFalse(isChecked)) {
                    engPurch.setPressed(true);
                    engPurch.requestFocus();

                    cost.setText("0.00");
                    cost.clearFocus();
                    cost.setFocusable(false);
                    bean.setUnitCost(BigDecimal.ZERO);
                    bean.recalcPrices();
                    totalPrice.setText(bean.getTotalPrice(use4DigitPartPricing).setScale(2, RoundingMode.HALF_EVEN).toPlainString());
                    storeRow.setVisibility((!((JobPartStateData) state).part.isBookedOut()) && SettingsTableManager.canChooseStore() ? View.VISIBLE : View.GONE);
                } else {
                    cost.setFocusable(true);
                    cost.setFocusableInTouchMode(true);
                    cost.requestFocus();
                    cost.setPressed(true);
                    storeRow.setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), DecimalPickerActivity.class);

                    if (NumberUtils.isNumber(cost.getText()
                            .toString())) {
                        intent.putExtra("StartValue", NumberUtils.createBigDecimal(cost
                                .getText()
                                .toString()));
                    } else {
                        intent.putExtra("StartValue", BigDecimal.ZERO);
                    }
                    intent.putExtra("Precision", 2);
                    startActivityForResult(intent, cost.getId());
                }

                setFormChanged(true);
            }
        });

        // Makes sure the main store spinner, not the mobile one, is showing after each resume.
        if (storeswitcher.getNextView().equals(mainstore)) {
            storeswitcher.showNext();
        }
    }

    /**
     * Whatever the search outcome, the other-stores list opens under request code 803, filtered by
     * part number, stock state and site. A toast first warns when the server could not be reached.
     */
    @Override
    public void onStockSearchResult(boolean serverClean, Boolean result) {
        if (!serverClean) {
            Toast.makeText(getApplicationContext(), getString(R.string.unableToContactServer), Toast.LENGTH_LONG).show();
        }
        final JobPartStateData currentState = (JobPartStateData) state;
        Intent i = new Intent(JobPart.this, OtherStores.class);
        i.putExtra("PartNo", currentState.part.getPartNo());
        i.putExtra("StockState", currentState.part.getStockLine().getStockState());
        i.putExtra("SiteID", jobBean.getSiteID());
        i.putExtra("mode", true);
        startActivityForResult(i, 803);
    }

    /**
     * Passes the tapped button's text as the wheel's start value (0 when not numeric) and its id
     * so the dialog writes the result back to it.
     */
    public void quantityEdit(View view) {
        Bundle b = new Bundle();
        b.putLong("QTY",
                NumberUtils.toLong(((Button) view).getText().toString(), 0));
        b.putInt("VIEW", view.getId());
        showDialog(QUANTITY, b);
    }

    /**
     * The button is disabled while serials are gathered. A complete job only lists the assigned
     * serials. An engineer purchase offers the entries with store id 0. Otherwise serials for the
     * stock line and store are fetched from the server.
     */
    public void serialEdit(final View view) {
        final JobPartStateData myState = ((JobPartStateData) state);

        final View serialButton = view;

        serialButton.setEnabled(false);

        if (isComplete()) {

            ArrayList<SerialNosTableBean> serials = SerialNosTableBean.getAssignedSerialNumbers(myState.jobEquipId, bean.getPartID());
            String[] numbers = new String[serials.size()];
            for (int i = 0; i < serials.size(); i++) {
                numbers[i] = serials.get(i).getSerialNo();
            }
            displaySerialNumbers(numbers, R.string.serialNumbers);
            serialButton.setEnabled(true);
        } else {
            if (engPurch.isChecked()) {
                Intent intent = new Intent(JobPart.this, JobPartSerialNumbers.class);
                ArrayList<SerialNumber> candidates = new ArrayList<>();
                for (SerialNumber sno : serialNumbers) {
                    if (sno.getStoreId() == 0) {
                        candidates.add(sno);
                    }
                }
                intent.putParcelableArrayListExtra("serial", candidates);
                intent.putExtra("title", getString(R.string.selectSerialNumbers));
                intent.putExtra("StoreID", 0);
                startActivityForResult(intent, SERIAL_NUMBERS);

            } else {
                StockGetSerialNos.getSerialNos(JobPart.this, bean.getStockLine(), myState.store, new StockGetSerialNos.GetSerialNumberListener() {

                    @Override
                    public void foundSerialNumbers(List<StockSerialItemsTableBean> result) {
                        serialButton.setEnabled(true);

                        Intent intent = new Intent(JobPart.this, JobPartSerialNumbers.class);
                        ArrayList<SerialNumber> candidates = new ArrayList<>();
                        // Offered first are the current list entries with no store or with the
                        // current store.
                        for (SerialNumber sno : serialNumbers) {
                            if (sno.getStoreId() == null) {
                                candidates.add(sno);
                            } else if (sno.getStoreId().equals(myState.store.getStoreId())) {
                                candidates.add(sno);
                            }
                        }
                        // Stock serials are then added unless another part already uses them, or
                        // they already appear in the current list by serial number.
                        for (StockSerialItemsTableBean stock : result) {
                            SerialNosTableBean used = stock.getUsage();
                            if ((used != null) && (!used.getPartID().equals(bean.getPartID()))) {
                                continue;
                            }
                            boolean notFound = true;
                            for (SerialNumber sno : serialNumbers) {
                                if (stock.getSerialNo().equals(sno.getSerialNo())) {
                                    notFound = false;
                                    break;
                                }
                            }
                            if (notFound) {
                                candidates.add(stock);
                            }
                        }
                        intent.putParcelableArrayListExtra("serial", candidates);
                        intent.putExtra("title", getString(R.string.selectSerialNumbers));
                        intent.putExtra("StoreID", myState.store.getStoreId());
                        startActivityForResult(intent, SERIAL_NUMBERS);

                    }

                    // When the fetch fails, only the local candidates, with no store or the
                    // current store, are offered after a toast.
                    @Override
                    public void handleException(Exception ex) {
                        Toast.makeText(JobPart.this, R.string.unableToContactServer, Toast.LENGTH_SHORT).show();
                        serialButton.setEnabled(true);
                        Intent intent = new Intent(JobPart.this, JobPartSerialNumbers.class);
                        ArrayList<SerialNumber> candidates = new ArrayList<SerialNumber>();
                        for (SerialNumber sno : serialNumbers) {
                            if (sno.getStoreId() == null) {
                                candidates.add(sno);
                            } else if (sno.getStoreId().equals(myState.store.getStoreId())) {
                                candidates.add(sno);
                            }
                        }
                        intent.putParcelableArrayListExtra("serial", candidates);
                        intent.putExtra("title", getString(R.string.selectSerialNumbers));
                        intent.putExtra("StoreID", myState.store.getStoreId());
                        startActivityForResult(intent, SERIAL_NUMBERS);

                    }
                });
            }
        }
    }

    /**
     * Shows the numbers as a plain, non-selectable list with a single OK button.
     */
    private void displaySerialNumbers(String[] numbers, int title) {
        MiderelAlertDialogBuilder
                .getBuilder(JobPart.this)
                .setTitle(title)

                .setItems(numbers, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();
    }

    /**
     * Loads from the database only while the field is null and then returns the same list. A
     * jobEquipId of -1 means the lookup uses the job and session instead of the equipment. A null
     * part id is looked up as 0.
     */
    private ArrayList<SerialNumber> getCurrentlyAllocatedSerialNumbers(JobPartTableBean part, Integer jobEquipId) {
        if (serialNumbers == null) {
            serialNumbers = new ArrayList<SerialNumber>();
            Integer partId = ObjectUtils.defaultIfNull(part.getPartID(), 0);

            ArrayList<? extends SerialNumber> alloc;

            if (jobEquipId != -1) {
                alloc = SerialNosTableBean.getAvailableSerialNumbers(jobEquipId, partId);
            } else {
                alloc = SerialNosTableBean.getAvailableSerialNumbers(part.getJobID(), sessionBean.getSessionId(), partId);
            }

            serialNumbers.addAll(alloc);
        }
        return serialNumbers;
    }

    /**
     * Loaded once per null field, by job id and part id, with a null part id treated as 0.
     */
    private ArrayList<SerialNumber> getCurrentlyAllocatedSXNumbers(JobPartTableBean part) {
        if (sxNumbers == null) {
            sxNumbers = new ArrayList<SerialNumber>();
            Integer partId = ObjectUtils.defaultIfNull(part.getPartID(), 0);

            sxNumbers.addAll(SxSerialNosTableBean.getSxSerialNumbers(part
                    .getJobID().intValue(), partId.intValue()));
        }
        return sxNumbers;
    }

    /**
     * A complete job only lists the SX serials. Otherwise the picker opens on the current SX list
     * and returns under SX_NUMBERS.
     */
    public void sxSerialEdit(View view) {

        if (isComplete()) {
            ArrayList<SerialNumber> sx = getCurrentlyAllocatedSXNumbers(bean);
            String[] numbers = new String[sx.size()];
            for (int i = 0; i < sx.size(); i++) {
                numbers[i] = sx.get(i).getSerialNo();
            }
            displaySerialNumbers(numbers, R.string.sxSerialNumbers);

        } else {
            Intent intent = new Intent(JobPart.this, JobPartSerialNumbers.class);
            intent.putExtra("title",
                    getString(R.string.selectSxSerialNumbers));
            intent.putParcelableArrayListExtra("serial",
                    getCurrentlyAllocatedSXNumbers(bean));
            startActivityForResult(intent, SX_NUMBERS);
        }
    }

    /**
     * Key used to store and look up this screen's state in the saved-instance bundle.
     */
    @Override
    protected String getInstanceIdentifier() {
        return TAG;
    }

    @Override
    protected JobPartStateData getCurrentFormState() {

        JobPartStateData stateData = (JobPartStateData) state;

        // The stock line always comes from the state spinner. Purchase, exchange, cost, notes and
        // cursor position are copied only in part modes.
        bean.setStockLine(stockLineAdapter.getItem(partState.getSelectedItemPosition()));
        if (mode.partMode) {
            JobPart.this.bean.setEngineerPurchase(engPurch.isChecked());
            JobPart.this.bean.setSx(svcExchange.isChecked());
            // The cost text is parsed as written; resetView formats it with Locale.ROOT, so it
            // uses a dot as decimal separator.
            JobPart.this.bean.setUnitCost(new BigDecimal(cost.getText().toString()));
            JobPart.this.bean.setNotes(notes.getText().toString());
            stateData.textPosition = Math.max(0, notes.getSelectionStart());
        }
        JobPart.this.bean.recalcPrices();
        stateData.part = bean;
        stateData.mode = mode;
        stateData.serialNumbers = serialNumbers;
        stateData.sxNumbers = sxNumbers;
        // Quantity is read back from the button text, with zero when parsing gives null.
        stateData.qty = ObjectUtils.defaultIfNull(NumberUtils.createBigInteger(qtyButton
                .getText()
                .toString()), BigInteger.ZERO);
        StoresTableBean current = (StoresTableBean) mainstore.getSelectedItem();
        // Compound entries such as Vans or MoreStores are not stores, so the saved store is kept
        // when one of them is selected.
        if (!(current instanceof CompoundStoresTableBean)) {
            stateData.store = current;
        }
        return stateData;
    }

    private void resetView() {

        JobPartStateData myData = (JobPartStateData) state;
        // Makes the working bean the state's part, so later edits to bean also change the state.
        bean = myData.part;
        partNoView.setText(bean.getPartNo());
        partDescription.setText(bean.getDescription());
        // A unit id above 1 shows the bracketed unit symbol in the quantity title; otherwise the
        // plain title is used.
        if (stockUnitID > 1) {
            String unitMessage = String.format(context.getResources().getString(R.string.bracketFormat), stockUnitSymbol);
            qtyTitle.setText(String.format(context.getResources().getString(R.string.quantityColonFormat), unitMessage));
        } else {
            qtyTitle.setText(getString(R.string.quantityNonColonFormat));
        }
        qtyButton.setText(myData.qty.toString());
        // Quantity and store cannot be changed once the job is complete or the screen is
        // read-only.
        qtyButton.setEnabled(!isComplete());
        mainstore.setEnabled(!isComplete());


        // Stock state can only be changed when adding a part, and only while editing is allowed.
        partState.setEnabled(!isComplete() && JobPartMode.ADD_PART.equals(myData.mode));
        if (mode.partMode) {

            // The store row is hidden for engineer purchases, booked-out parts, and when settings
            // do not allow choosing a store.
            storeRow.setVisibility((!bean.isEngineerPurchase() && !bean.isBookedOut()) && SettingsTableManager.canChooseStore() ? View.VISIBLE : View.GONE);

            serialButton.setEnabled(bean.isSerialNoItem());
            svcExchange.setEnabled(bean.isSxItem() && !isComplete());
            svcExchangeText.setEnabled(bean.isSxItem() && !isComplete());
            svcExchange.setChecked(bean.isSx());


            // For serial-numbered parts, the exchange tick enables the SX button directly.
            // onResume later replaces this listener.
            if (bean.isSerialNoItem()) {

                svcExchange
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {

                                sxButton.setEnabled(isChecked);
                                setFormChanged(true);
                            }
                        });
            }
            sxButton.setEnabled(bean.isSx() && bean.isSerialNoItem());
            // Engineer purchase can only be changed for local-only parts, and the cost only when
            // it is an engineer purchase.
            engPurch.setEnabled(bean.isLocalDataOnly() && !isComplete());

            engPurch.setChecked(bean.isEngineerPurchase());
            engPurchText.setEnabled(bean.isLocalDataOnly() && !isComplete());

            costText.setEnabled(bean.isEngineerPurchase() && !isComplete());
            cost.setEnabled(bean.isEngineerPurchase() && !isComplete());


            // Formatted with Locale.ROOT so the text parses back as a BigDecimal, for example 5
            // becomes "5.00" and 0.5 becomes "0.50".
            cost.setText(String.format(Locale.ROOT, "%4.2f", bean.getUnitCost()));

            totalPrice.setText(bean.getTotalPrice(use4DigitPartPricing).setScale(2, RoundingMode.HALF_EVEN).toPlainString());


            notes.setText(bean.getNotes());

            // Restores the notes cursor to the position saved in the state.
            notes.setSelection(myData.textPosition);
        }
    }

    @Override
    protected boolean isComplete() {
        // The read-only extra makes the screen behave like a completed job everywhere completion
        // is checked.
        return super.isComplete() || readOnlyMode;
    }

    /**
     * Serializable snapshot of the form, stored in the saved bundle under the instance identifier.
     * userAdded controls whether notes are shown, and jobEquipId -1 means no equipment.
     */
    public static class JobPartStateData implements SessionStateActivity.StateData {
        private static final long serialVersionUID = 58018729666427666L;
        public int textPosition = 0;
        public StoresTableBean store;
        public BigInteger qty;
        public JobPartTableBean part;
        public JobPartMode mode;
        public Integer jobEquipId;
        public ArrayList<SerialNumber> serialNumbers;
        public ArrayList<SerialNumber> sxNumbers;
        public boolean userAdded = true;
    }

    /**
     * Shared by the main store spinner and the engineer purchase checkbox. On finger-up for a
     * serial-numbered part, any selected serial triggers a warning toast and returning true
     * swallows the touch. Otherwise the touch is swallowed only when the job is complete or
     * read-only.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                JobPartTableBean part = ((JobPartStateData) state).part;
                Integer jobEquipId = ((JobPartStateData) state).jobEquipId;
                if (part.isSerialNoItem() && !isComplete()) {
                    for (SerialNumber serialNo : getCurrentlyAllocatedSerialNumbers(part, jobEquipId)) {
                        if (serialNo.isSelected()) {
                            int error;
                            switch (v.getId()) {
                                case R.id.mainstore:
                                    error = R.string.cannotChangeStore;
                                    break;
                                default:
                                    error = R.string.cannotChangeEngineerPurchase;
                                    break;
                            }
                            // Cannot change location after serial number
                            // selected
                            Toast.makeText(JobPart.this,
                                    JobPart.this.getString(error),
                                    Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                }
            }
            return isComplete();
        }

    };
}
