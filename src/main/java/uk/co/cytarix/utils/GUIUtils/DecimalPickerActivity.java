package uk.co.cytarix.utils.GUIUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelModalActivity;

/**
 * Numeric keypad screen. On OK it returns a BigDecimal under ENTERED_VALUE with RESULT_OK; on
 * Cancel it returns RESULT_CANCELED with no extras.
 */
public class DecimalPickerActivity extends MiderelModalActivity {
    /**
     * required extras to be passed as part of the sending intent:
     * - START_VALUE         a BigDecimal to seed the start of the dialog with
     * - (optional) INPUT_TITLE an overriding title for the dialog
     * - (optional) PRECISION   the number of decimal places to retrieve
     * <p/>
     * returned extras on finishing
     * (need to use onActivityResult() in the calling activity to retrieve these
     * - ENTERED_VALUE the BigDecimal entered as a result of the dialog
     */
    //Strings used to control or retrieve the entered value
    public static final String START_VALUE = "StartValue"; //supply the dialog with a number
    public static final String INPUT_TITLE = "InputTitle";
    public static final String PRECISION = "Precision";
    public static final String ENTERED_VALUE = "NumberEntered"; //retrieve number from dialog

    /**
     * This default is overwritten in onCreate, where -1 means no rounding on OK.
     */
    private int precision = 2;
    private boolean precisionRequired = false;

    protected static final int NOT_NUMBER_ERROR = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.decimalpicker);
        // START_VALUE must be present. A missing value or any other failure shows the not-a-number
        // dialog and leaves the field empty.
        try {

            //setup long press on [Del] to clear box
            Button button = (Button) findViewById(R.id.butDel);
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((EditText) findViewById(R.id.etValue)).setText("");
                    return true;
                }
            });

            /**
             * retrieve the details of the number the dialog is to display
             **/
            EditText etValue = (EditText) findViewById(R.id.etValue);
            //pick up passed in value to display at start
            BigDecimal bdValue = (BigDecimal) getIntent().getSerializableExtra(START_VALUE);
            String title = getIntent().getStringExtra(INPUT_TITLE);
            precision = getIntent().getIntExtra(PRECISION, -1);
            precisionRequired = precision != -1;
            // set title
            setTitle(StringUtils.isBlank(title) ? super.getString(R.string.enterAmount) : title);
            // A zero start value leaves the field empty. The check compares as a double, so 0.00
            // also counts as zero.
            if (bdValue.doubleValue() != 0) {
                // For example, precision 2 with 3.14159 displays "3.14".
                if (precisionRequired)
                    etValue.setText(String.format(Locale.US, "%." + precision + "f", bdValue));
                else
                    etValue.setText(bdValue.toPlainString());
            }
        } catch (Exception e) {
            showDialog(NOT_NUMBER_ERROR);
            return;
        }
    }

    /**
     * Entry point method for one of the 10 number buttons in the pad
     *
     * @param v
     */
    public void onClickNumber(View v) {
        // Appends the button's own label, so each digit button's text must be exactly its digit.
        // Leading zeros are kept, and "007" parses as 7.
        EditText etValue = (EditText) findViewById(R.id.etValue);
        String strText = etValue.getText().toString();
        String strNewText = strText + ((Button) v).getText();
        etValue.setText(strNewText);
    }

    /**
     * Entry point for [.] button
     *
     * @param v
     */
    public void onClickDP(View v) {
        // Only one decimal point is allowed, and a second press changes nothing. An empty field
        // becomes "0." so the text starts with a digit.
        String strNewText;
        EditText etValue = (EditText) findViewById(R.id.etValue);
        String strText = etValue.getText().toString();
        int iStrLength = strText.length();
        if (strText.contains(((Button) v).getText())) {
            strNewText = strText;
        } else {
            if (iStrLength == 0) {
                strNewText = ("0" + ((Button) v).getText());
            } else
                strNewText = strText + ((Button) v).getText();
        }
        etValue.setText(strNewText);
    }

    /**
     * Entry point for [Del] button
     *
     * @param v
     */
    public void onClickDelete(View v) {
        // Removes the last character. An empty field stays empty.
        String strNewText = "";
        EditText etValue = (EditText) findViewById(R.id.etValue);
        String strText = etValue.getText().toString();
        if (strText.length() > 0)
            strNewText = strText.substring(0, strText.length() - 1);
        etValue.setText(strNewText);
    }

    /**
     * Entry point for [OK] button
     *
     * @param v
     */
    public void onClickOK(View v) {
        // An empty field or a lone "." fails to parse, shows the error and keeps the screen open;
        // "0." parses as 0. With HALF_EVEN at precision 2, 2.345 gives 2.34 and 2.355 gives 2.36.
        EditText etValue = (EditText) findViewById(R.id.etValue);
        try {
            // try to cast the screen value to a number of the right type
            BigDecimal bdValue = new BigDecimal(etValue.getText().toString());
            //set precision if required
            if (precisionRequired)
                bdValue = bdValue.setScale(precision, RoundingMode.HALF_EVEN);//rounding to appropriate precision
            // if it's parsed & casted ok, return it to the calling activity activity
            // with an "OK" result code
            Intent data = new Intent();
            data.putExtra(ENTERED_VALUE, bdValue);
            setResult(RESULT_OK, data);
        } catch (NumberFormatException e) {
            showDialog(NOT_NUMBER_ERROR);
            return;
        }
        // Reached only after the result has been set, because a parse error returns before this
        // point.
        finish();
    }

    /**
     * Entry point for [Cancel] button
     *
     * @param v
     */
    public void onClickCancel(View v) {
        // if the activity is being cancelled just return a Cancel result code
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Every dialog id gets this error dialog. Its OK button just closes it so the user can correct
     * the entry.
     */
    public Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this)
                .setTitle(getString(R.string.cannotSave))
                .setMessage(getString(R.string.pleaseEnterNumber))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        return builder.create();
    }
}
