package uk.co.cytarix.android.activities.jobs.parts.validators;

import android.app.Dialog;
import android.os.Bundle;

import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;

/**
 *
 * Validation for new sale selections. Ensures that the selected item is acceptable for sale.
 *
 */
public class NewSaleSelectionValidator extends AbstractStockSelectionValidator {
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(final Validatable<StockHeadersTableBean> validatable) {
	// A fresh result per part, so flags from a previous selection do not carry over.
	result = new StockValidationResult();
	stockHeader = (StockHeadersTableBean) validatable;

	// A part that is not a replacement part is a programming error here. It throws rather than
	// producing a validation message, so callers must offer only replacement parts.
	if (!stockHeader.isReplacementPart()) {

	    throw new MiderelRuntimeException("Invalid stock item chosen for new sale/replacement. :" + stockHeader);
	}

	/* runs the obsolete/superceded validation */
	super.obsoleteSupercededValidation();
    }

    /**
     * {@inheritDoc}
     */
    public void handleMessages() {
	if (result.isClean()) {
	    return;
	}

	// Results that are not clean for other reasons produce no dialog here.
	if (result.isObsoleteOrSuperceded()) {
	    // pass processing up to parent class to handle obsolete/superceded parts
	    super.handleObsoleteMessages();
	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog getDialog(final int dialogId, final Bundle args) {
	switch (dialogId) {
	case OBSOLETE_DIALOG:
	    return super.getObsoleteDialog(args);
	default:
	    return null;
	}

    }
}
