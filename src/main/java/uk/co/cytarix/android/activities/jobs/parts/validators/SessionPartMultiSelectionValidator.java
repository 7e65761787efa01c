package uk.co.cytarix.android.activities.jobs.parts.validators;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.ValidationOutcome;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 *
 * Validation for when multiple parts are selected. Flags replacement parts as errors, as these
 * can only be added to equipment.
 *
 */
public class SessionPartMultiSelectionValidator extends AbstractStockSelectionValidator {
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(final Validatable<StockHeadersTableBean> validatable) {
	// A fresh result per part, so earlier errors and flags do not carry over.
	result = new StockValidationResult();
	stockHeader = (StockHeadersTableBean) validatable;

	// Validation continues after this error. If the part is also obsolete or superseded,
	// handleMessages shows the obsolete dialog and not this error.
	if (stockHeader.isReplacementPart()) {
	    // ctx must already be set through setCallback, because the message is read from resources
	    // here.
	    result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, ctx
		    .getString(R.string.canOnlyAddReplacementPartsToEquipment)));
	}

	/* runs the obsolete/superceded validation */
	super.obsoleteSupercededValidation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessages() {
	if (result.isClean()) {
	    return;
	}
	if (result.isObsoleteOrSuperceded()) {
	    // pass processing up to parent class to handle obsolete/superceded parts
	    super.handleObsoleteMessages();
	    return;
	}
	/*
	 * If we get this far we know that we are not dealing with obsolete or superceded parts.
	 */
	final Bundle args = new Bundle();
	args.putString("M", result.getMessageList().get(0));
	// Title index 1 is this validator's variant. JobEquipPartSelectionValidator uses index 0.
	args.putString("T", ctx.getResources().getStringArray(R.array.retiredReplacementTitle)[1]);
	ctx.showDialog(WARNING_DIALOG, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog getDialog(final int dialogId, final Bundle args) {
	Dialog dialog;

	switch (dialogId) {
	case WARNING_DIALOG:
	    dialog = MiderelAlertDialogBuilder.getBuilder(ctx).setTitle(args.getString("T"))
		    .setMessage(args.getString("M")).setCancelable(false)
		    .setPositiveButton(R.string.OK, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			    // Removed so that the next warning is rebuilt with its new arguments.
			    ctx.removeDialog(dialogId);
			}
		    }).create();
	    break;
	case OBSOLETE_DIALOG:
	    dialog = super.getObsoleteDialog(args);
	    break;
	default:
	    dialog = null;
	}

	return dialog;
    }
}
