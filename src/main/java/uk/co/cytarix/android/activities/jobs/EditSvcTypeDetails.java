/*
 * Lets the user edit the last-done and next-due dates of an equipment service type and returns the
 * edited bean as the activity result. The shared state is svcType. It comes from saved state if
 * there is any, otherwise onPostCreate reads it from the intent's "SvcType" extra, and onResume
 * shows its dates on the two buttons. editDate starts a month picker for result, and
 * onActivityResult checks the picked date against the other date before storing it. A long press
 * on either button opens a confirmation dialog that clears that date.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants.CalendarDatePicker;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class EditSvcTypeDetails extends MiderelActivity {
    /**
     * Request codes for the month picker, checked again in onActivityResult; CLEAR_DATE is a
     * dialog id, not a request code.
     */
    private static final int EDIT_LAST = 20;
    private static final int EDIT_NEXT = 21;
    private static final int CLEAR_DATE = 22;
    private Button lastDone;
    private Button nextDue;
    /**
     * Stays null until onRestoreInstanceState or onPostCreate sets it; later handlers use it
     * without null checks, so the starting intent must carry "SvcType".
     */
    private EquipSvcTypeTableBean svcType = null;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_svc_type);

        lastDone = (Button) findViewById(R.id.lastDone);
        nextDue = (Button) findViewById(R.id.nextDue);

        lastDone.setOnLongClickListener(new DateClearer());
        nextDue.setOnLongClickListener(new DateClearer());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the bean keeps unconfirmed edits when the activity is recreated; onPostCreate
        // reads the intent only when nothing was restored.
        outState.putSerializable("SvcType", svcType);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        svcType = (EquipSvcTypeTableBean) savedInstanceState.getSerializable("SvcType");
    }

    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// onRestoreInstanceState runs before onPostCreate, so a restored bean takes priority over
		// the copy in the intent.
		if (svcType == null) {
			svcType = (EquipSvcTypeTableBean) getIntent().getSerializableExtra("SvcType");
		}
		
		((TextView) this.findViewById(R.id.screentitle)).setText(svcType.getSvcTypeName());
	}

    @Override
	protected void onResume() {
		super.onResume();
		// A null date shows as an empty button, which the clear dialog also produces.
		lastDone.setText(svcType.getLastService() == null ? "" : svcType.getLastService().toString(DateUtility.SHORT_DASH_DISPLAY_FORMAT));
		nextDue.setText(svcType.getNextService() == null ? "" : svcType.getNextService().toString(DateUtility.SHORT_DASH_DISPLAY_FORMAT));
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns without touching svcType, and data is not read.
        if (RESULT_OK != resultCode) return ;

        String dateString = data.getStringExtra(CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);
        LocalDate theDate = DateUtility.parseDate(dateString);

        switch (requestCode) {
        case EDIT_LAST :
        	// A rejected date leaves the stored value unchanged; onResume runs after this callback
        	// and redraws both buttons from svcType either way.
        	if (isValidLastDone(theDate)) {
        		svcType.setLastService(theDate);
        	} else {
        		Toast.makeText(this, R.string.lastServiceValidation, Toast.LENGTH_LONG).show();
        	}
            break;

        case EDIT_NEXT:
	        if (isValidNextDue(theDate)) {
	        	svcType.setNextService(theDate);
	        } else {
	        	Toast.makeText(this, R.string.nextServiceValidation, Toast.LENGTH_LONG).show();
	        }
            break;

        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
        case CLEAR_DATE:

            // The positive listener is null here because showDialog caches the dialog, so
            // onPrepareDialog replaces the button and message on each showing to target whichever
            // button was long-pressed.
            final AlertDialog.Builder dialog = MiderelAlertDialogBuilder.getBuilder(this)
            		.setCancelable(false)
                    .setTitle(R.string.clear)
                    .setMessage("")
                    .setPositiveButton(R.string.yes, null)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

            return dialog.create();

        default:
            return super.onCreateDialog(id, args);
        }
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
        switch (id) {
        case CLEAR_DATE:
            // The view id comes from DateClearer and picks which date the Yes button clears.
            int viewId = args.getInt("dateSelector");
            AlertDialog d = (AlertDialog) dialog;
            final String messageid = args.getString("MessageID");
            d.setMessage(messageid);
            d.setButton(AlertDialog.BUTTON_POSITIVE,
            		getString(R.string.yes),
            		new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                	        // Both the bean field and the button text are cleared, so the screen
                	        // stays in step without waiting for onResume.
                	        switch (viewId) {

                	        case R.id.lastDone:
                                svcType.setLastService(null);
		                		lastDone.setText("");
                	        	break;

                	        case R.id.nextDue:
			                	svcType.setNextService(null);
				                nextDue.setText("");
                	        }

                            dialog.dismiss();
                        }
                    });
            break;
        }

        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * onClick event handler for the date edit buttons
     * @param view:  The widget that was clicked
     */
    public void editDate(View view) {
        LocalDate theDate;
        int returnCode;
        String title = null;

        switch (view.getId()) {
        case R.id.lastDone: //Last Done button
    		// With no stored date the picker opens on today.
    		theDate = (svcType.getLastService() == null ? LocalDate.now() : svcType.getLastService());
    		returnCode = EDIT_LAST;
            title = getString(R.string.lastDone);
            break;

        case R.id.nextDue: //Next Due button
    		theDate = (svcType.getNextService() == null ? LocalDate.now() : svcType.getNextService());
            title = getString(R.string.nextDue);
            returnCode = EDIT_NEXT;
            break;

        default:
            // Only the two date buttons are expected to call this handler.
            throw new MiderelRuntimeException("Unexpected context for date edit");
        }

        Intent i = new Intent(Intent.ACTION_PICK);
        i.setClass(this, MonthActivity.class);
        i.setType(CalendarDatePicker.CONTENT_TYPE_DATETIME);
        i.putExtra("title", title); //$NON-NLS-1$
        // The picker takes epoch milliseconds, taken from the LocalDate at the start of that day
        // in the default time zone.
        i.putExtra(CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH, theDate.toDate().getTime());

        startActivityForResult(i, returnCode);
    }

    public void doOK(View unused) {
        Intent data = new Intent();

        // The whole bean is returned, holding both dates as they are now.
        data.putExtra("SvcType", svcType); //$NON-NLS-1$
        setResult(RESULT_OK, data);

        finish();
    }

    public void doCancel(View unused) {
        // All edits are discarded because no data goes back.
        setResult(RESULT_CANCELED);
        finish();
    }
 
    private class DateClearer implements View.OnLongClickListener {
        /**
         * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
         */
        @Override
        public boolean onLongClick(View view) {
            Bundle args = new Bundle();
            args.putInt("dateSelector", view.getId());
            // Ids other than the two buttons leave the message empty.
            String message = "";

            switch (view.getId()) {
            case R.id.lastDone:
            	message = getString(R.string.clearDateQ, getString(R.string.lastDone));
            	break;

            case R.id.nextDue:
            	message = getString(R.string.clearDateQ, getString(R.string.nextDue));
            	break;
            }

            args.putString("MessageID", message);

            // The long click is consumed when the dialog shows, so a normal click does not also
            // fire.
            return showDialog(CLEAR_DATE, args);
        }
    }

    private boolean isValidNextDue(LocalDate candidate) {
    	// A next-due date may equal the last-done date but not come before it. With last done on
    	// day 10, day 9 is rejected and day 10 is accepted. With no last-done date the fallback is
    	// the day before the candidate, so any candidate passes.
    	return !candidate.isBefore(ObjectUtils.defaultIfNull(svcType.getLastService(), candidate.minusDays(1)));
    }

    private boolean isValidLastDone(LocalDate candidate) { //General rule that last done date should be in the past
    	// The candidate must not be after today and must be strictly before the next-due date.
    	// With no next-due date the bound is tomorrow, so any date up to and including today is
    	// accepted.
    	return !candidate.isAfter(LocalDate.now())
    			? candidate.isBefore(ObjectUtils.defaultIfNull(svcType.getNextService(), LocalDate.now().plusDays(1)))
    			: false;
    }
}
