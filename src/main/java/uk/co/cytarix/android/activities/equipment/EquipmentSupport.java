/*
 * Binds the equipment form widgets of the hosting activity to an EquipTableBean, and hands the
 * make/model, location and condition fields to helper support objects. The constructor runs setup,
 * which finds the views, sets up filtering on the equipment-number input and the user-ref-1
 * spinner adapter, and builds the helpers. onResume then takes the bean and meter context to edit,
 * switches rows on or off and fills the widgets. saveState copies widget text back into a bean,
 * turning blank strings into null. Leaving the form for manuals, other meters, search or
 * attributes first runs validation and save when the form has changes. Dialog ids 601 and 51 drive
 * meter-reading entry, and 801, 802, 80 and 81 are passed to the make/model helper.
 */
package uk.co.cytarix.android.activities.equipment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.search.EquipmentSearchParameters;
import uk.co.cytarix.android.activities.equipment.search.SiteEquipmentList;
import uk.co.cytarix.android.activities.jobs.AttributeSupport;
import uk.co.cytarix.android.activities.jobs.JobMeterList;
import uk.co.cytarix.android.activities.jobs.JobOther;
import uk.co.cytarix.android.activities.jobs.ManualsManager;
import uk.co.cytarix.android.activities.jobs.TabAwareSessionStateActivity;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.baseclasses.MiderelMutableActivity;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.equipment.EquipLookup;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipUserRef1TableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MeterContext;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Holds one activity's equipment widgets. The ref-1 listener, restoreState and scan handling all
 * dereference target, so they depend on onResume having run first.
 */
public class EquipmentSupport implements IntentConstants {
    private static final String TAG = EquipmentSupport.class.getSimpleName();
    /**
     * Bean being edited. It is assigned in onResume and is never null afterwards, because a null
     * argument is replaced with a new empty bean.
     */
    private EquipTableBean target;
    private AdapterView.OnItemSelectedListener refListener;
    private MiderelMutableActivity ctx;
    private ScanListener scanListener;
    private LocationSupport locationSupport;
    private ConditionSupport conditionSupport;
    private MakeModelSupport makeModelSupport;
    /**
     * When true, equip is the search button, the equipment-number row is hidden and saveState
     * never writes the equipment number.
     */
    private boolean allowSearch = false;
    /**
     * Read from settings in setup. Together with allowSearch false, it makes equip the editable
     * equipment-number box.
     */
    private boolean useEquipNo;
    private boolean addMode;
    /**
     * Copied from onResume's immutable flag. It is passed to the meter list and attributes
     * screens, and it stops restoreState from flagging the form as changed.
     */
    private boolean readOnly = false;

    //controls
    private View serialRow;
    private View custEquipNoRow;
    private View notesRow;
    private View attributesRow;
    private View svcDetails;
    private View ref1Row;
    private View ref2Row;
    private View ref3Row;
    private View ref4Row;
    private View meters;
    /**
     * Either the search Button or the equipment-number EditText. It stays null when search is off
     * and the equipment-number setting is off, which is why setEnabled checks for null.
     */
    private TextView equip;
    private EditText serialNo;
    private EditText custEquipNo;
    private TextView ref1Label;
    private TextView ref2Label;
    private TextView ref3Label;
    private TextView ref4Label;
    private Spinner ref1;
    private EditText ref2;
    private EditText ref3;
    private EditText ref4;
    private EditText notes;
    private Button meter;
    private View otherMetersButton;
    private ImageButton showManuals;
    private View equipScan;
    private View serialScan;
    private ReferenceAdapter refAdapter;
    /**
     * May be null. In that case onResume hides the meters row, and setEnabled skips the new-sale
     * serial check.
     */
    private MeterContext<?> meterHandler;
    /**
     * Assigned again by the constructor after setup, so it is set for every context, including
     * ones where setup hid the attributes row.
     */
    private AttributeSupport attributeSupport;
    private Integer siteId;

    /**
     * The fields are assigned before setup() because setup reads allowSearch, addMode and siteId.
     * siteId is also passed to LocationSupport and the equipment search.
     */
    public EquipmentSupport(MiderelMutableActivity context, Integer siteId, boolean allowSearch, boolean addMode) {
        ctx = context;
        this.allowSearch = allowSearch;
        this.siteId = siteId;
        this.addMode = addMode;
        setup();
        attributeSupport = new AttributeSupport(ctx);
    }

    private void setup() {
        // Read before the branch, because it decides both the row visibility and which widget
        // equip is bound to.
        useEquipNo = SettingsTableManager.mustSpecifyNewEquipNo();

        // In search mode the equipment is chosen from a list rather than typed, so focus goes to
        // the make field instead.
        if (allowSearch) {
            ctx.findViewById(R.id.search).setVisibility(View.VISIBLE);
            ctx.findViewById(R.id.equipNoRow).setVisibility(View.GONE);
            equip = (Button) ctx.findViewById(R.id.equip);
            ctx.findViewById(R.id.make).requestFocus();
        } else {
            ctx.findViewById(R.id.search).setVisibility(View.GONE);
            // The row shows only when adding with the setting on. equip is still bound whenever
            // the setting is on, so saveState reads the box even when the row is hidden.
            ctx.findViewById(R.id.equipNoRow).setVisibility((useEquipNo && addMode) ? View.VISIBLE : View.GONE);
            if (useEquipNo) {
                equip = (EditText) ctx.findViewById(R.id.equipno);
                equip.requestFocus();
                // upper case, at most 50 characters, whitespace stripped
                equip.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(50),
                        new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // Editable sources are changed in place, walking from end back to
                                // start so each delete leaves the indices still to be visited
                                // unchanged. Returning source tells the framework to use the
                                // trimmed text.
                                if (source instanceof SpannableStringBuilder) {
                                    SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
                                    for (int i = end - 1; i >= start; i--) {
                                        char currentChar = source.charAt(i);
                                        if (Character.isWhitespace(currentChar)) {
                                            sourceAsSpannableBuilder.delete(i, i + 1);
                                        }
                                    }
                                    return source;
                                } else {
                                    // Other sources are copied without whitespace into a new
                                    // string, so pasting "AB 12" inserts "AB12".
                                    StringBuilder filteredStringBuilder = new StringBuilder();
                                    for (int i = start; i < end; i++) {
                                        char currentChar = source.charAt(i);

                                        if (!Character.isWhitespace(currentChar)) {
                                            filteredStringBuilder.append(currentChar);
                                        }
                                    }
                                    return filteredStringBuilder.toString();
                                }
                            }
                        }
                });
            }
        }
        serialRow = ctx.findViewById(R.id.serialNoRow);
        custEquipNoRow = ctx.findViewById(R.id.custEquipNoRow);
        ref1Row = ctx.findViewById(R.id.ref1Row);
        ref2Row = ctx.findViewById(R.id.ref2Row);
        ref3Row = ctx.findViewById(R.id.ref3Row);
        ref4Row = ctx.findViewById(R.id.ref4Row);
        notesRow = ctx.findViewById(R.id.notesRow);
        attributesRow = ctx.findViewById(R.id.attributes);
        meters = ctx.findViewById(R.id.meters);
        serialNo = (EditText) ctx.findViewById(R.id.serialno);
        custEquipNo = (EditText) ctx.findViewById(R.id.custequipno);
        ref1Label = (TextView) ctx.findViewById(R.id.useref1);
        ref2Label = (TextView) ctx.findViewById(R.id.useref2);
        ref3Label = (TextView) ctx.findViewById(R.id.useref3);
        ref4Label = (TextView) ctx.findViewById(R.id.useref4);
        ref1 = (Spinner) ctx.findViewById(R.id.ref1);
        ref2 = (EditText) ctx.findViewById(R.id.ref2);
        ref3 = (EditText) ctx.findViewById(R.id.ref3);
        ref4 = (EditText) ctx.findViewById(R.id.ref4);
        notes = (EditText) ctx.findViewById(R.id.notes);
        meter = (Button) ctx.findViewById(R.id.meter);
        otherMetersButton = ctx.findViewById(R.id.otherMeters);
        // The other-meters button appears only when meter billing is switched on in settings.
        otherMetersButton.setVisibility(SettingsTableManager.isMeterBilling() ? View.VISIBLE : View.GONE);
        showManuals = (ImageButton) ctx.findViewById(R.id.showManuals);
        svcDetails = ctx.findViewById(R.id.svcTypes);
        serialScan = ctx.findViewById(R.id.sscan);
        equipScan = ctx.findViewById(R.id.cscan);

        //now set up the various support classes
        refListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                EquipUserRef1TableBean ref = (EquipUserRef1TableBean) parent.getItemAtPosition(pos);
                if (ref.isNotSet()) { //do nothing we are waiting for the refs to be loaded
                    return;
                }
                // notEqual treats two nulls as equal and handles a null on one side without
                // throwing.
                if (ObjectUtils.notEqual(ref.getId(), target.getUserRef1EquipID())) {
                    target.setEquipUserRef1(ref);
                    Log.d(TAG, "setting form changed for user ref selected ");
                    ctx.setFormChanged(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // We do not need to know about unselect
            }
        };
        Log.d(TAG, "Creating new ref adapter");
        // Starts with an empty list. The filter calls later fill it, so the spinner has no real
        // items until a filter completes.
        refAdapter = new ReferenceAdapter(ctx, android.R.layout.simple_spinner_item, new ArrayList<EquipUserRef1TableBean>());
        refAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ref1.setAdapter(refAdapter);
        //set it round 1 with blank so the first one in the list is selected automatically
        refAdapter.getFilter().filter("");

        ref1Label.setText(SettingsTableManager.getStringValue("EquipUserRef1Caption") + ":");
        ref2Label.setText(SettingsTableManager.getStringValue("EquipUserRef2Caption") + ":");
        ref3Label.setText(SettingsTableManager.getStringValue("EquipUserRef3Caption") + ":");
        ref4Label.setText(SettingsTableManager.getStringValue("EquipUserRef4Caption") + ":");

        boolean canCreateMake = SettingsTableManager.canCreateMakeModel();
        makeModelSupport = new MakeModelSupport(ctx, canCreateMake);
        locationSupport = new LocationSupport(ctx, siteId);
        conditionSupport = new ConditionSupport(ctx);
        // The attributes row is kept only for tab-aware activities, which are also the only type
        // the save-before-leaving actions cast ctx to.
        if (ctx instanceof TabAwareSessionStateActivity) {
            attributeSupport = new AttributeSupport(ctx);
        } else {
            ctx.findViewById(R.id.attributes).setVisibility(View.GONE);
        }
    }

    /**
     * Detaching the ref-1 listener stops selection changes made while paused or restoring from
     * flagging the form. onResume reattaches it only for editable equipment.
     */
    public void onPause() {
        ref1.setOnItemSelectedListener(null);
        makeModelSupport.onPause();
        locationSupport.onPause();
        conditionSupport.onPause();
    }

    /**
     * The serial scan button targets the serial-number field, and any other view targets the
     * customer equipment number. The listener waits in scanListener until the result comes back.
     */
    public void doScan(View view) {
        scanListener = new ScanListener(R.id.sscan == view.getId() ? serialNo : custEquipNo);
        new IntentIntegrator(ctx).initiateScan();
    }

    /**
     * Returns false for results that do not come from the scanner, so the activity can handle them
     * itself; a scanner result with no pending doScan listener is consumed and ignored.
     */
    public boolean handleScan(int requestCode, int resultCode, Intent data) {
        // IntentIntegrator returns null for request codes that did not come from its scan, which
        // gives the false return below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            Log.d(TAG, "parsing scan result : Found " + scanResult.getContents());
            if (scanListener != null) {
                scanListener.handleScanResult(scanResult.getContents());
            }
            return true;
        }
        return false;
    }

    /**
     * A bean without a make/model counts as no equipment. The detail rows are then hidden and
     * restoreState is skipped, so only make/model selection is shown.
     */
    public void onResume(EquipTableBean equipment, MeterContext<?> meterContext, boolean immutable) {
        target = ObjectUtils.defaultIfNull(equipment, new EquipTableBean());
        meterHandler = meterContext;
        readOnly = immutable;
        boolean noEquipment = (target.getMakeModel() == null);

        serialRow.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        custEquipNoRow.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        ref1Row.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        ref2Row.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        ref3Row.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        ref4Row.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        notesRow.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        svcDetails.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        attributesRow.setVisibility(noEquipment ? View.GONE : View.VISIBLE);
        //meter not displayed on first add
        meters.setVisibility(meterHandler != null && !noEquipment ? View.VISIBLE : View.GONE);
        //show the equipment details if we have any

        if (allowSearch) {
            // Only the search button shows the equipment text. Nothing selected clears it, and a
            // null equipment value shows as blank.
            equip.setText((noEquipment) ? "" : ObjectUtils.defaultIfNull(target.getEquip(), ""));
        }
        // Each helper gets the same bean and immutable flag, so they edit the same record that
        // saveState later fills.
        makeModelSupport.onResume(target, immutable);
        locationSupport.onResume(target, immutable);
        conditionSupport.onResume(target, immutable);
        if (!noEquipment) {
            showManuals.setEnabled(true);
            showManuals.setVisibility(View.VISIBLE);
            ref1.setOnItemSelectedListener(immutable ? null : refListener); //prevent notification of restore data
            // Widget values are filled only after the listener choice above. The ref-1 selection
            // itself is applied later, when the filter finishes.
            restoreState();
        }
    }

    /**
     * Enables or disables the equipment controls. Controls that change the equipment data
     * are only enabled if equipment may also be modified.
     *
     * @param enabled will determine whether to enable or disable
     */
    public void setEnabled(boolean enabled) {
        // allowed needs both the caller's flag and the modify-equipment setting. The equipment
        // field, meter button, location and condition follow enabled alone.
        boolean allowed = SettingsTableManager.canModifyEquipment() && enabled;

        //first off set all equipment related widgets that will require data
        if (equip != null) {
            equip.setEnabled(enabled);
        }
        custEquipNo.setEnabled(allowed);
        ref1.setEnabled(allowed);
        ref2.setEnabled(allowed);
        ref3.setEnabled(allowed);
        ref4.setEnabled(allowed);
        notes.setEnabled(allowed);
        // For a new sale, serial entry and its scan are locked when the sale part is a
        // serial-number item. This branch casts the meter context to JobEquipTableBean.
        if (meterHandler != null && meterHandler.isNewSale()) {
            JobEquipTableBean jobEquip = (JobEquipTableBean) meterHandler;
            boolean isUpdatable = !JobPartTableBean.getInstance(jobEquip.getSalePartID()).isSerialNoItem();
            serialNo.setEnabled(allowed && isUpdatable);
            serialScan.setEnabled(allowed && isUpdatable);
        } else {
            serialNo.setEnabled(allowed);
            serialScan.setEnabled(allowed);
        }
        equipScan.setEnabled(allowed);
        meter.setEnabled(enabled);
        makeModelSupport.setEnabled(allowed);

        // position support classes handle the rest
        locationSupport.setEnabled(enabled);
        conditionSupport.setEnabled(enabled);
    }

    /**
     * The parameter hides the target field, so data goes to whichever bean the caller passes, and
     * null is ignored. Each blank text, for example "   ", is stored as null.
     */
    public void saveState(EquipTableBean target) {
        if (target == null) return;
        // The equipment number is read only when equip is the equipment-number EditText set up in
        // setup.
        if (!allowSearch && useEquipNo) {
            String value = equip.getText().toString();
            target.setEquip(StringUtils.isBlank(value) ? null : value);
        }
        String value = serialNo.getText().toString();
        target.setSerialNo(StringUtils.isBlank(value) ? null : value);
        value = custEquipNo.getText().toString();
        // The customer equipment number field is stored as the bean's site equipment id.
        target.setSiteEquipID(StringUtils.isBlank(value) ? null : value);
        Log.d(TAG, "Save state - ref1 pos selected = " + ref1.getSelectedItemPosition());
        // With no spinner selection, an empty ref bean is stored instead of null.
        target.setEquipUserRef1(ObjectUtils.defaultIfNull((EquipUserRef1TableBean) ref1.getSelectedItem(), new EquipUserRef1TableBean()));
        value = ref2.getText().toString();
        target.setUserRef2Equip(StringUtils.isBlank(value) ? null : value);
        value = ref3.getText().toString();
        target.setUserRef3Equip(StringUtils.isBlank(value) ? null : value);
        value = ref4.getText().toString();
        target.setUserRef4Equip(StringUtils.isBlank(value) ? null : value);
        value = notes.getText().toString();
        target.setNotes(StringUtils.isBlank(value) ? null : value);

        // position supoort classes need to set their data
        makeModelSupport.saveState(target.getMakeModel());
        // Make/model support gets the bean's make/model object, while location and condition get
        // the whole bean.
        locationSupport.saveState(target);
        conditionSupport.saveState(target);
    }

    /**
     * Filtering with "REF" reloads the refs, and the stored ref-1 is selected only in the
     * completion callback, after the list is filled. Any listener still attached sees the same id
     * there and does not flag a change.
     */
    public void restoreState() {
        serialNo.setText(target.getSerialNo());
        custEquipNo.setText(target.getSiteEquipID());
        refAdapter.getFilter().filter("REF", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                Log.d(TAG, "Ref1FilterTarget" + target.getUserRef1EquipID());
                int pos = refAdapter.getCurrent(target.getUserRef1EquipID());
                ref1.setSelection(pos, true);
            }
        });
        ref2.setText(target.getUserRef2Equip());
        ref3.setText(target.getUserRef3Equip());
        ref4.setText(target.getUserRef4Equip());
        notes.setText(target.getNotes());
        // A visible meters row means onResume found both equipment and a meter context, so
        // meterHandler is non-null here. A null primary reading shows as 0.
        if (meters.getVisibility() == View.VISIBLE) {
            JobMetersTableBean primaryMeter = meterHandler.getPrimaryMeter();
            meter.setText(ObjectUtils.defaultIfNull(primaryMeter.getMeter(), 0).toString());
            if (!readOnly) {
                ctx.setFormChanged(true);
            }
        }
    }

    /**
     * False before onResume and for beans without a make/model.
     */
    public boolean hasMeter() {
        return target != null && target.getMakeModel() != null;
    }

    /**
     * Requires a tab-aware activity. An unknown equipment id becomes 0, so a negative make/model
     * id together with no equipment shows a no-documents message instead of opening manuals, using
     * request code 75.
     */
    public void showManuals() {
        final TabAwareSessionStateActivity context = (TabAwareSessionStateActivity) ctx;
        int equipId = ObjectUtils.defaultIfNull(EquipLookup.getEquipId(target.getEquipId()), 0);
        if (target.getMakeModelID() < 0 && equipId == 0) {
            Dialogs.showMessageWithOK(ctx, R.string.noDocumentsExist, R.string.documents, false);
            return;
        }
        final Intent manuals = new Intent(context, ManualsManager.class);
        manuals.putExtra("EquipID", target.getEquipId());
        manuals.putExtra("manualPath", target.getMakeModel().getManualPath());
        manuals.putExtra("MakeModelID", target.getMakeModelID());
        manuals.putExtra("Make", target.getMakeModel().getMake());
        manuals.putExtra("Model", target.getMakeModel().getModel());
        // Unsaved changes are validated and saved first. The manuals screen opens only from
        // saveOk, so a failed save does not open it.
        if (context.isFormChanged()) {
            context.performValidationAndSave(context.getActivityMode(), new SaveCompletionHandler() {
                @Override
                public void saveOk(Intent i) {
                    context.startActivityForResult(manuals, 75);
                }
            });
        } else {
            context.startActivityForResult(manuals, 75);
        }
    }

    /**
     * A blank button shows as 0, otherwise the text is parsed, so "1234" becomes 1234L. It is
     * passed to dialog 601, whose onPrepareDialog loads it into the wheel.
     */
    public void showMeter() {
        Bundle bundle = new Bundle();
        String reading = meter.getText().toString();
        Long readingValue;
        if (StringUtils.isBlank(reading)) {
            readingValue = 0l;
        } else {
            readingValue = Long.valueOf(reading);
        }
        bundle.putLong("reading", readingValue);
        ctx.showDialog(601, bundle);
    }

    /**
     * Opens the meter list with the read-only flag and this meter context, saving pending changes
     * first in the same way as showManuals.
     */
    public void otherMeters() {
        final TabAwareSessionStateActivity context = (TabAwareSessionStateActivity) ctx;
        final Intent intent = new Intent(context, JobMeterList.class);
        intent.putExtra("readOnly", readOnly);
        intent.putExtra("meterContext", meterHandler);
        if (context.isFormChanged()) {
            context.performValidationAndSave(context.getActivityMode(), new SaveCompletionHandler() {
                @Override
                public void saveOk(Intent i) {
                    context.startActivity(intent);
                }
            });
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Starts the site equipment list for this site, job and session with empty search parameters,
     * using request code 89. It saves first when the form has changed.
     */
    public void equipSearch(int sessionID) {
        final TabAwareSessionStateActivity context = (TabAwareSessionStateActivity) ctx;
        final Intent intent = new Intent(context, SiteEquipmentList.class);
        JobDisplayBean bean = context.getJobDisplayBean();
        intent.putExtra("SiteID", siteId);
        intent.putExtra("siteName", bean.getSiteName());
        intent.putExtra("JobID", bean.getJobID());
        intent.putExtra("SessionID", sessionID);
        intent.putExtra("jobDate", bean.getSessionTableBean().getVisitDate());
        intent.putExtra("parameters", new EquipmentSearchParameters());
        if (context.isFormChanged()) {
            context.performValidationAndSave(context.getActivityMode(), new SaveCompletionHandler() {
                @Override
                public void saveOk(Intent i) {
                    context.startActivityForResult(intent, 89);
                }
            });
        } else {
            context.startActivityForResult(intent, 89);
        }
    }

    /**
     * Opens attribute handling for the current bean, after a successful save when there are
     * pending changes.
     */
    public void attributeList() {
        final TabAwareSessionStateActivity context = (TabAwareSessionStateActivity) ctx;
        if (context.isFormChanged()) {
            context.performValidationAndSave(context.getActivityMode(), new SaveCompletionHandler() {
                @Override
                public void saveOk(Intent i) {
                    attributeSupport.handleAttributes(context.getJobDisplayBean(), target, readOnly);
                }
            });
        } else {
            attributeSupport.handleAttributes(context.getJobDisplayBean(), target, readOnly);
        }
    }

    /**
     * Called for the activity's dialog ids. Ids not listed here throw, so every showDialog id
     * routed to this method must appear in the switch.
     */
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case 601:
                // Nine digits top out at 999,999,999, which fits an int, so digits.intValue()
                // below loses nothing.
                MultiDigitWheel wheel = new MultiDigitWheel(
                        ctx,
                        9,
                        new MultiDigitWheel.OnDigitsSetListener() {
                            @Override
                            public void onDigitsSet(MultiDigitWheel view, Long digits) {
                                Log.d(TAG, "new reading is :" + digits);
                                int reading = digits.intValue();
                                final JobMetersTableBean primaryMeter = meterHandler.getPrimaryMeter();
                                // A reading below the old one is held back and dialog 51 asks for
                                // confirmation, with the old value, new value and meter bean in
                                // the bundle. Otherwise it is stored and saved at once, and the
                                // form is flagged.
                                if (primaryMeter.isSmallerReading(reading)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("MeterOld", primaryMeter.getMeterOld());
                                    bundle.putInt("reading", reading);
                                    bundle.putSerializable("jobMeter", primaryMeter);
                                    // we have a value smaller than than the old value
                                    ctx.showDialog(51, bundle);
                                } else {
                                    primaryMeter.setMeter(digits.intValue());
                                    primaryMeter.update();
                                    meter.setText(Integer.toString(reading));
                                    ctx.setFormChanged(true);
                                }
                            }
                        }, ctx.getString(R.string.meterReadingColon));
                return wheel;
            case 51:
                // Values come from the bundle built in the reading listener, so both buttons
                // remove the dialog; "No" leaves the stored reading unchanged.
                final int prevReading = args.getInt("MeterOld", 0);
                final int newReading = args.getInt("reading", 0);
                final JobMetersTableBean jobMeter = (JobMetersTableBean) args.getSerializable("jobMeter");
                // The message is formatted with the new reading first and the previous reading
                // second. Only the yes button writes and updates the meter and the button text.
                return MiderelAlertDialogBuilder.getBuilder(ctx).setTitle(R.string.meterReading).setMessage(ctx.getString(R.string.lowerMeterReading, newReading, prevReading)).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ctx.removeDialog(51);
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ctx.removeDialog(51);
                        meter.setText(Integer.toString(newReading));
                        jobMeter.setMeter(newReading);
                        jobMeter.update();
                    }
                }).create();

            // Make and model pickers and change dialogs come wholly from the make/model helper.
            case 801:
                return makeModelSupport.makeList(args);
            case 802:
                return makeModelSupport.modelList(args);
            case 80:
                return makeModelSupport.makeChangeDialog(args);
            case 81:
                return makeModelSupport.modelChangeDialog(args);
            default:
                throw new MiderelRuntimeException("Unhandled Dialog :" + id);
        }
    }

    /**
     * Runs before each showing of a dialog. This lets the wheel reflect the button's current
     * reading even when the dialog object is reused.
     */
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 801:
                makeModelSupport.resetMakeDialog(dialog);
                break;
            case 802:
                makeModelSupport.resetModelDialog(dialog);
                break;
            case 601:
                // Bundle.getLong gives 0 when the key is missing.
                Long reading = args.getLong("reading");
                ((MultiDigitWheel) dialog).setCurrentValue(reading);
                ((MultiDigitWheel) dialog).setHorizontalScrollPosition(66);
                break;

        }
    }

    public ConditionSupport getConditionSupport() {
        return conditionSupport;
    }

    /**
     * Tied to one text view. It clears scanListener on its first result, so a later scan needs a
     * fresh doScan.
     */
    private class ScanListener {
        final private TextView myView;

        ScanListener(TextView view) {
            myView = view;
        }

        void handleScanResult(String value) {
            scanListener = null;
            // Null contents, as from a cancelled scan, leave both the field and the bean
            // unchanged.
            if (value != null) {
                myView.setText(value);
                // The bean is updated directly, so the scanned value is kept even before
                // saveState. JobOther activities also save straight away.
                switch (myView.getId()) {
                    case R.id.custequipno:
                        target.setSiteEquipID(value);
                        break;
                    case R.id.serialno:
                        target.setSerialNo(value);
                }
                Log.v(TAG, "Scanned Code:" + value);
                ctx.setFormChanged(true);
                if (ctx instanceof JobOther) {
                    ((JobOther) ctx).saveStateNow();
                }
            }
        }
    }
}
