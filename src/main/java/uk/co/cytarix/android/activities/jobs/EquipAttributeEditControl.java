/*
 * Shows an editor suited to one equipment attribute's type, stores the chosen value on the
 * attribute bean, calls update() on it and hands it back to the caller. onCreate reads the bean,
 * list position and category from the launching intent. NUMERIC, TEXT, MEMO and DATE values are
 * edited in a sub-activity started with attType.code as request code, and onActivityResult uses
 * that code to recover the type and store the result. YESNO and LIST are edited in a single-choice
 * dialog whose click handler stores the value directly. Each successful edit ends in cleanFinish,
 * which returns the bean, position and category with RESULT_OK.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelStaticDataException;
import uk.co.cytarix.android.tablebeans.jobs.EquipAttributesInfoTableBean;
import uk.co.cytarix.android.tablebeans.lookups.AttributeListTableBean;
import uk.co.cytarix.android.tablebeans.lookups.AttributeTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.utils.GUIUtils.DecimalPickerActivity;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;
import uk.co.cytarix.utils.GUIUtils.TextCapture;

/**
 * Edits the value of a single equipment attribute, using an input suited to the attribute type.
 */
public class EquipAttributeEditControl extends MiderelActivity {

    static final String TAG = EquipAttributeEditControl.class.getSimpleName();
    /**
     * These keys name the extras read in onCreate and also the extras written back by cleanFinish,
     * so the caller reads its result under the same names.
     */
    public static final String EXTRA_INFO_ATTRIBUTE = "infoAttribute";
    public static final String EXTRA_CATEGORY_DISPLAYED = "displayedCategory";
    public static final String EXTRA_POSITION = "infoPosition";

    /**
     * Stored value meaning "yes" for a YESNO attribute; "no" is stored as zero.
     */
    private static final BigDecimal minus1 = new BigDecimal("-1");

    Context ctx;
    /**
     * adapterPosition and displayedCategory play no part in editing; they are only echoed back by
     * cleanFinish. They default to -1 and 0 when the caller omits them.
     */
    int adapterPosition;
    EquipAttributesInfoTableBean infoAttribute;
    String attName;
    int attId;
    AttributeTableBean.AttributeType attType;
    int displayedCategory;

    /**
     * Shared by both dialogs, so dismissing either one with back or an outside touch ends the
     * activity with RESULT_CANCELED and no result data.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog){
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * infoAttribute and its attribute bean must be present in the intent; their fields are read
     * without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = this;

        // Get the infoAttribute sent by the caller
        infoAttribute = (EquipAttributesInfoTableBean) getIntent().getSerializableExtra(EXTRA_INFO_ATTRIBUTE);
        attName = infoAttribute.getAttributeBean().getAttribute();
        attId = infoAttribute.getAttributeBean().getAttributeID();
        attType = infoAttribute.getAttributeBean().getAttributeType();
        displayedCategory = getIntent().getIntExtra(EXTRA_CATEGORY_DISPLAYED, 0);
        adapterPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);

        Intent intent;
        switch (attType) {
            case NUMERIC:
                intent = new Intent(this, DecimalPickerActivity.class);
                if(infoAttribute.getValue() != null) {
                    // String.valueOf on the BigDecimal keeps its scale, so a stored 12.50 opens
                    // the picker at 12.50; an unset value opens at 0.0.
                    intent.putExtra("StartValue", NumberUtils.createBigDecimal(String.valueOf(infoAttribute.getValue())));
                } else {
                    intent.putExtra("StartValue",NumberUtils.createBigDecimal("0.0"));
                }
                intent.putExtra("InputTitle", attName);
                // The request code carries the attribute type so onActivityResult can tell which
                // editor returned.
                startActivityForResult(intent,attType.code);
                break;
            case TEXT:
            case MEMO:
                intent = new Intent(this, TextCapture.class);
                // defaultString turns a null text into an empty string, so the editor opens blank
                // rather than failing; input is capped at 255 characters.
                intent.putExtra("TextValue", StringUtils.defaultString(infoAttribute.getText()));
                intent.putExtra("TextLabel", attName);
                intent.putExtra("TextMaxLength", 255);
                startActivityForResult(intent,attType.code);
                break;
            case YESNO:
                AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);
                builder.setTitle(attName);

                int initSelect;
                // Stored value to dialog index: null gives -1 (nothing checked), -1 gives index 0,
                // and any other value, for example 0, gives index 1.
                if(infoAttribute.getValue() == null){ // no selection
                    initSelect = -1;
                } else if(infoAttribute.getValue().intValue() == -1){ // yes
                    initSelect = 0;
                } else { // no
                    initSelect = 1;
                }

                // holds the displayed selection for use inside the click listener
                final MutableInt yesNo = new MutableInt(initSelect);

                builder.setSingleChoiceItems(R.array.yesno, yesNo.intValue(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int selectedValue) {
                        yesNo.setValue(selectedValue);
                        // Index 0 is stored as -1 and index 1 as 0, the inverse of the mapping
                        // above, so reopening shows the same choice.
                        infoAttribute.setValue((yesNo.getValue() == 0) ? minus1 : BigDecimal.ZERO);
                        infoAttribute.setRecordState(RecordState.UPDATED.code);
                        infoAttribute.update();
                        cleanFinish();
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setOnCancelListener(cancelListener);
                dialog.show();
                break;
            case LIST:
                builder = MiderelAlertDialogBuilder.getBuilder(this);
                builder.setTitle(attName);

                // listValues is built from attBeans, so dialog index i is taken to be
                // attBeans.get(i).
                final List<AttributeListTableBean> attBeans = AttributeListTableBean.getAttributeListBeans(attId);
                final String[] listValues = AttributeListTableBean.getListValues(attBeans);
                int selected = -1;  // default - no selection

                if(infoAttribute.getValue() != null) {  // some value currently set - set selected item
                    for (int i = 0; i < attBeans.size(); i++) {
                        // compareTo ignores scale, so a list ID of 3 matches a stored 3.00 where
                        // equals would not. With no match nothing is checked; with several matches
                        // the last one wins.
                        if(new BigDecimal(String.valueOf(attBeans.get(i).getListID())).compareTo(infoAttribute.getValue()) == 0) {
                            selected= i;
                        }
                    }
                }

                builder.setSingleChoiceItems(listValues, selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int selectedValue) {

                        // Both the list ID, as the value, and the display string, as the text, are
                        // stored, so the label can be shown without looking the list up again.
                        infoAttribute.setValue(new BigDecimal(String.valueOf(attBeans.get(selectedValue).getListID())));
                        infoAttribute.setText(listValues[selectedValue]);
                        infoAttribute.setRecordState(RecordState.UPDATED.code);
                        infoAttribute.update();
                        cleanFinish();
                        dialog.cancel();
                    }
                });
                AlertDialog dialog2 = builder.create();
                dialog2.setOnCancelListener(cancelListener);
                dialog2.show();
                break;
            case DATE:
                // Start the calendar picker on the existing date of the attribute, if there is one
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                Long dateInMillis;


                // The picker takes epoch milliseconds, so an unset date starts at the current
                // time.
                if(infoAttribute.getValue() == null) {
                     // default to todays date
                    dateInMillis = LocalDateTime.now().toDate().getTime();
                } else {
                    // the date has been previously entered; get millis of this date
                    dateInMillis = DateUtility.getDateFromDays(infoAttribute.getValue()).toDate().getTime();
                }

                pickIntent.setClass(this, MonthActivity.class);
                pickIntent.setType(CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME);
                pickIntent.putExtra("title", attName);
                pickIntent.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH, dateInMillis);
                startActivityForResult(pickIntent, attType.code);
                break;
            default:
                break;
        }
    }

    /**
     * Any non-OK result, such as back pressed in the sub-activity, is passed on to the caller
     * unchanged and the activity finishes without data or changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if this is the result of a subactivity as a result of an eg. BACK press
        if(resultCode != RESULT_OK) {
            Log.i(TAG, "==> result "+resultCode+" from subactivity!  Ignoring...");

            setResult(resultCode);
            finish();
            return;
        }

        AttributeTableBean.AttributeType type;
        try {
            // A request code that matches no attribute type is reported as a runtime exception
            // rather than ignored.
            type = AttributeTableBean.AttributeType.getAttributeType(requestCode);
        } catch (MiderelStaticDataException e) {
            throw new MiderelRuntimeException("Unknown activity type code  : " + requestCode);
        }

        switch (type) {
            case TEXT:
            case MEMO:
                String text =  data.getStringExtra("TextValue");
                // normalizeSpace trims and collapses inner whitespace, so "  pump   seal " is
                // stored as "pump seal"; a missing extra is stored as an empty string.
                infoAttribute.setText(StringUtils.normalizeSpace(StringUtils.defaultString(text)));
                infoAttribute.setRecordState(RecordState.UPDATED.code);
                infoAttribute.update();
                cleanFinish();
                break;
            case NUMERIC:
                // The picker's BigDecimal is stored as returned, with no rounding.
                BigDecimal number = (BigDecimal) data.getSerializableExtra("NumberEntered");
                infoAttribute.setValue(number);
                infoAttribute.setRecordState(RecordState.UPDATED.code);
                infoAttribute.update();
                cleanFinish();
                break;
            case DATE:
                // parse the ISO formatted date string and store it as days since 1899
                String retrievedpickDateTimeITTC = data.getStringExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);
                // The returned date string is converted to a whole number of days, the same form
                // that getDateFromDays reads back in onCreate.
                LocalDateTime returnedDateTime = DateUtility.parseDateTime(retrievedpickDateTimeITTC);
                long days = DateUtility.getDaysSince1899(returnedDateTime);
                infoAttribute.setValue(new BigDecimal (String.valueOf(days)));
                infoAttribute.setRecordState(RecordState.UPDATED.code);
                infoAttribute.update();
                cleanFinish();
                break;
            // LIST and YESNO never start a sub-activity; their dialogs store the value and finish
            // directly.
            case LIST:
                break;
            case YESNO:
                break;
            default:
                break;
        }
    }

    /**
     * Returns the edited bean with the position and category it came with, letting the caller
     * replace the matching row.
     */
    private void cleanFinish() {
        Intent editAttIntent = new Intent();
        editAttIntent.putExtra(EXTRA_INFO_ATTRIBUTE, infoAttribute);
        editAttIntent.putExtra(EXTRA_POSITION, adapterPosition);
        editAttIntent.putExtra(EXTRA_CATEGORY_DISPLAYED, displayedCategory);
        setResult(RESULT_OK, editAttIntent);
        finish();
    }
}
