package uk.co.cytarix.android.activities.jobs.parts.validators;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 *
 * Validator that tests for valid parts for a job equipment.
 *
 */
public class JobEquipPartSelectionValidator extends AbstractStockSelectionValidator {
    private static final long serialVersionUID = 1L;

    /** flag indicating whether or not the equipment is retired. */
    private boolean isEquipRetired = false;

    public JobEquipPartSelectionValidator(final boolean isEquipRetired) {
	this.isEquipRetired = isEquipRetired;
    }

    @Override
    public void validate(final Validatable<StockHeadersTableBean> validatable) {

	// A fresh result per part, so flags from a previously validated part do not carry over.
	result = new StockValidationResult();
	stockHeader = (StockHeadersTableBean) validatable;

	/* run the generic obsolete/superceded validator */
	super.obsoleteSupercededValidation();
    }

    @Override
    public void handleMessages() {

	if (result.isClean()) {
	    return;
	}

	// The obsolete/superseded dialog takes priority over any other messages in the result.
	if (result.isObsoleteOrSuperceded()) {
	    // pass processing up to parent class to handle obsolete/superceded parts
	    super.handleObsoleteMessages();
	    return;
	}

	/*
	 * If we get this far we know that we are not dealing with obsolete or superceded parts.
	 */
	final Bundle args = new Bundle();
	// Only the first message is shown. Title index 0 is the equipment variant of the
	// retired/replacement title.
	args.putString("M", result.getMessageList().get(0));
	args.putString("T", ctx.getResources().getStringArray(R.array.retiredReplacementTitle)[0]);
	ctx.showDialog(WARNING_DIALOG, args);

    }

    @Override
    public Dialog getDialog(final int dialogId, final Bundle args) {

	switch (dialogId) {

	case WARNING_DIALOG:
	    return MiderelAlertDialogBuilder.getBuilder(ctx).setTitle(args.getString("T")).setMessage(args.getString("M"))
		    .setCancelable(false).setPositiveButton(R.string.OK, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			    // Removed so that the next warning is rebuilt with its new title and message.
			    ctx.removeDialog(dialogId);
			}
		    }).create();
	case OBSOLETE_DIALOG:
	    return super.getObsoleteDialog(args);

	default:
	    return null;
	}
    }
}
