package uk.co.cytarix.android.activities.jobs.parts.validators;

import android.app.Dialog;
import android.os.Bundle;

import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;

/**
 * Validates the basic conditions for a single selected part for manual entry of a part into a
 * session. In this case we're only concerned with whether the part is obsolete or superceded.
 *
 *
 */
public class SessionPartSelectionValidator extends AbstractStockSelectionValidator {
    private static final long serialVersionUID = 1L;

    @Override
    public void validate(final Validatable<StockHeadersTableBean> validatable) {
	// A fresh result per part, so flags from a previously validated part do not carry over.
	result = new StockValidationResult();
	stockHeader = (StockHeadersTableBean) validatable;

	/* runs the obsolete/superceded validation */
	super.obsoleteSupercededValidation();
    }

    @Override
    public void handleMessages() {

	// Only obsolete/superseded results produce a dialog. No other message is shown.
	if (result.isClean()) {
	    return;
	}

	/*
	 * first scenario is the use case where the validator has found an obsolete or superceded part
	 * has been returned from the stock search activity.
	 */
	if (result.isObsoleteOrSuperceded()) {
	    // pass processing up to parent class to handle obsolete/superceded parts
	    super.handleObsoleteMessages();
	}
    }

    @Override
    public Dialog getDialog(final int dialogId, final Bundle args) {
	switch (dialogId) {

	// Only the obsolete dialog is built here. Any other id returns null.
	case OBSOLETE_DIALOG:
	    return super.getObsoleteDialog(args);

	default:
	    return null;
	}
    }
}
