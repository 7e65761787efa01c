package uk.co.cytarix.android.activities.jobs.parts.validators;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.enums.ObsoleteSupercededStatus;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.SupercededStockHeaderNotFoundException;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Common validation for when parts are selected. Validates that the part is not obsolete and
 * offers to replace it with the superseding part if available.
 *
 */
public abstract class AbstractStockSelectionValidator implements
	Validator<StockHeadersTableBean>, Serializable {

    /**
     * StockValidationResult is an inner class, so putting it into the dialog Bundle as
     * Serializable also serialises this enclosing validator. That is why the validator implements
     * Serializable.
     */
    private static final long serialVersionUID = 1L;
    protected transient Activity ctx;
    protected StockHeadersTableBean stockHeader;
    /**
     * Replaced with a fresh instance by validate() in every subclass and by emptyResult().
     * Holding on to an old reference therefore gives results from an earlier part.
     */
    protected StockValidationResult result = new StockValidationResult();
    /** Constant to return from onGetDialog request for the warning dialog. */
    public static final int WARNING_DIALOG = 10;
    /** Constant to return from onGetDialog request for the obsolete error dialog. */
    public static final int OBSOLETE_DIALOG = 15;




    /**
     * Non-static on purpose: getObsoleteDialog reads it back from the Bundle together with the
     * enclosing validator's state. The flags are set only by obsoleteSupercededValidation.
     */
    public class StockValidationResult extends ValidationResult {
	public Integer supercedingId = null;
	public boolean superceded = false;
	public boolean obsolete = false;

	public boolean isNotObsoleteOrSuperceded() {
	    return !obsolete && !superceded;
	}

	public boolean isObsoleteOrSuperceded() {
	    return obsolete || superceded;
	}

	public Integer getSupercedingId() {
	    return supercedingId;
	}

	/**
	 * Maps the two flags and the id to one status. Superseded without an id is REMOTE and with an
	 * id is LOCAL. Obsolete then upgrades that. For example obsolete=true, superceded=true,
	 * supercedingId=null gives OBSOLETE_SUPERCEDED_REMOTE.
	 */
	public ObsoleteSupercededStatus getStatus() {

	    ObsoleteSupercededStatus result = ObsoleteSupercededStatus.NORMAL;
	    if (superceded && supercedingId == null) {
		result = ObsoleteSupercededStatus.SUPERCEDED_REMOTE;
	    }
	    if (superceded && supercedingId != null) {
		result = ObsoleteSupercededStatus.SUPERCEDED_LOCAL;
	    }
	    // All three values that can be reached at this point are handled, so an obsolete part
	    // never stays NORMAL.
	    if (obsolete) {
		switch (result) {
		case SUPERCEDED_LOCAL:
		    result = ObsoleteSupercededStatus.OBSOLETE_SUPERCEDED_LOCAL;
		    break;
		case SUPERCEDED_REMOTE:
		    result = ObsoleteSupercededStatus.OBSOLETE_SUPERCEDED_REMOTE;
		    break;
		case NORMAL:
		    result = ObsoleteSupercededStatus.OBSOLETE;
		    break;
		}
	    }
	    return result;
	}

	@Override
	public boolean isClean() {
	    // An obsolete or superseded part is never clean, even if the base result holds no
	    // messages.
	    return super.isClean() && isNotObsoleteOrSuperceded();
	}

    }

    @Override
    public StockValidationResult getResult() {
	return result;
    }

    public void emptyResult() {
	result = new StockValidationResult();
    }

    public void setCallback(final Activity callback) {
	ctx = callback;
    }

    /**
     *
     * Determine whether there is any superceding part for the current equipment part. If so keep a
     * reference to it in the result.
     *
     * NB this impl may be overriden if neeeded.
     */
    protected void obsoleteSupercededValidation() {


	// Needs stockHeader to have been set by validate() first.
	if (!(stockHeader.hasSuperceded() || stockHeader.isObsolete())) {
	    // part is neither superceded nor obsolete
	    return;
	}

	/* part is either superceded or obsolete */
	if (stockHeader.isObsolete() && !stockHeader.hasSuperceded()) {
	    result.obsolete = true;
	    // no further validation is possible.
	    return;
	}

	/*
	 * we are dealing with a part that has at least one superceded part. Lets first deal with the
	 * case where the part is BOTH obsolete and superseded
	 */
	if (stockHeader.isObsolete() && stockHeader.hasSuperceded()) {
	    result.obsolete = true;
	    result.superceded = true;
        try {
            // This path takes the id from getLastSupercedingStockHeader, while the non-obsolete
            // path uses getSupercededById. If the header is not found, the id stays null and the
            // status becomes OBSOLETE_SUPERCEDED_REMOTE.
            result.supercedingId = stockHeader.getLastSupercedingStockHeader().getStockHeaderID();
        } catch (final SupercededStockHeaderNotFoundException e) {
            result.supercedingId = null;
        }
	    return;
	}

	/*
	 * we are just dealing with a part that has at least one superceded part and is not obsolete
	 * !
	 */
	result.superceded = true;

	// If no local header is found, supercedingId stays null and getStatus reports
	// SUPERCEDED_REMOTE.
	final StockHeadersTableBean supersedingStockHeader = StockHeadersTableBean
		.getInstance(stockHeader.getSupercededById());
	if (supersedingStockHeader != null) {
	    result.supercedingId = supersedingStockHeader.getStockHeaderID();
	}
    }

    /**
     * Handles default messages for obsolete or superceded.
     */
    protected void handleObsoleteMessages() {
	final Bundle args = new Bundle();
	args.putSerializable("ObsResult", result);
	// Android caches managed dialogs by id and builds them only once. Removing the dialog first
	// forces getObsoleteDialog to rebuild it with the new result.
	ctx.removeDialog(OBSOLETE_DIALOG);
	ctx.showDialog(OBSOLETE_DIALOG, args);
    }

    /**
     *
     * Creates/returns a dialog used to indicate to the user that the part he/she has selected is
     * obsolete or superceded.
     */
    public Dialog getObsoleteDialog(final Bundle args) {

	final StockValidationResult rslt = (StockValidationResult) args.getSerializable("ObsResult");
	// The title index is 1 for any superseded status, including obsolete and superseded, and 0 for
	// obsolete only.
	final int position = rslt.superceded ? 1 : 0;

	final String title = ctx.getResources().getStringArray(R.array.obsoleteSupercededTitle)[position];
	// Message array indices: 0 obsolete, 1 superseded locally (new part), 2 superseded remotely, 3
	// obsolete and local (old part, new part), 4 obsolete and remote (old part).
	switch (rslt.getStatus()) {
	case OBSOLETE:
	    final String message = ctx.getResources().getStringArray(R.array.obsoleteSupercededMessage)[0];
	    final Dialog dialog = MiderelAlertDialogBuilder.getBuilder(ctx).setTitle(title).setMessage(message)
		    .setCancelable(false).setPositiveButton(R.string.yes, new OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
			    // Every button removes the dialog, so the next request builds a fresh one.
			    ctx.removeDialog(OBSOLETE_DIALOG);
			    final Intent data = new Intent();

			    // The chosen part number goes back to the calling activity under "SELECTED" with
			    // RESULT_OK, and this activity finishes.
			    data.putExtra("SELECTED", stockHeader.getPartNo());
			    ctx.setResult(Activity.RESULT_OK, data);
			    ctx.finish();
			}

		    }).setNegativeButton(R.string.no, new OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			}

		    }).create();
	    return dialog;
	case SUPERCEDED_REMOTE:
	    final String supercededMessage = ctx.getResources().getStringArray(R.array.obsoleteSupercededMessage)[2];
	    final Dialog supercededDialog = MiderelAlertDialogBuilder.getBuilder(ctx).setTitle(title)
		    .setMessage(supercededMessage).setCancelable(false)
		    .setPositiveButton(R.string.useOriginalChoice, new OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			    final Intent data = new Intent();
			    data.putExtra("SELECTED", stockHeader.getPartNo());
			    ctx.setResult(Activity.RESULT_OK, data);
			    ctx.finish();
			}

		    }).setNegativeButton(R.string.cancel, new OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);

			}
		    }).create();
	    return supercededDialog;
	case SUPERCEDED_LOCAL:
	    // Relies on supercedingId having been resolved to an existing header by
	    // obsoleteSupercededValidation.
	    final StockHeadersTableBean replacement = StockHeadersTableBean.getInstance(rslt.supercedingId);
	    final String newPart = replacement.getPartNo();

	    final String localSupercededMsg = String.format(ctx.getResources().getStringArray(
		    R.array.obsoleteSupercededMessage)[1], newPart);
	    final Dialog localSupercededDialog = MiderelAlertDialogBuilder.getBuilder(ctx).setTitle(title).setMessage(
		    localSupercededMsg).setCancelable(false).setPositiveButton(R.string.useOriginalChoice,
		    new OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			    final Intent data = new Intent();
			    data.putExtra("SELECTED", stockHeader.getPartNo());
			    ctx.setResult(Activity.RESULT_OK, data);
			    ctx.finish();
			}
		    }).setNeutralButton(R.string.useSuperceded, new OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			    final Intent data = new Intent();
			    data.putExtra("SELECTED", newPart);

			    ctx.setResult(Activity.RESULT_OK, data);
			    ctx.finish();
			}

		    }).setNegativeButton(R.string.cancel, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			}
		    }).create();

	    return localSupercededDialog;
	// NORMAL breaks out to the exception below, because a clean part never shows this dialog.
	case NORMAL:
	    // shouldn't get here but just to be safe
	    break;
	case OBSOLETE_SUPERCEDED_LOCAL:
	    final StockHeadersTableBean replacementTwo = StockHeadersTableBean.getInstance(rslt.supercedingId);
	    final String newPartTwo = replacementTwo.getPartNo();

	    final String localSupercededMsg2 = String.format(ctx.getResources().getStringArray(
		    R.array.obsoleteSupercededMessage)[3], stockHeader.getPartNo(), newPartTwo);

	    final Dialog localSupercededDialog2 = MiderelAlertDialogBuilder.getBuilder(ctx).setTitle(title)
		    .setMessage(localSupercededMsg2).setCancelable(false)
		    .setPositiveButton(R.string.useObsolete, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			    final Intent data = new Intent();
			    data.putExtra("SELECTED", stockHeader.getPartNo());
			    ctx.setResult(Activity.RESULT_OK, data);
			    ctx.finish();
			}
		    }).setNeutralButton(R.string.useSuperceded, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			    final Intent data = new Intent();
			    data.putExtra("SELECTED", newPartTwo);
			    ctx.setResult(Activity.RESULT_OK, data);
			    ctx.finish();
			}
		    }).setNegativeButton(R.string.cancel, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			}
		    }).create();
	    return localSupercededDialog2;
	case OBSOLETE_SUPERCEDED_REMOTE:
	    final String remoteSupercededMessage = String.format(ctx.getResources().getStringArray(
		    R.array.obsoleteSupercededMessage)[4], stockHeader.getPartNo());

	    final Dialog remoteSupercededDialog = MiderelAlertDialogBuilder.getBuilder(ctx).setTitle(title)
		    .setMessage(remoteSupercededMessage).setCancelable(false)
		    .setPositiveButton(R.string.useObsolete, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);
			    final Intent data = new Intent();
			    data.putExtra("SELECTED", stockHeader.getPartNo());
			    ctx.setResult(Activity.RESULT_OK, data);
			    ctx.finish();
			}
		    }).setNegativeButton(R.string.cancel, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			    ctx.removeDialog(OBSOLETE_DIALOG);

			}
		    }).create();

	    return remoteSupercededDialog;
	}

	// Reached only for NORMAL.
	throw new MiderelRuntimeException("Unexpected dialog request for Obsolete/Reconciled on part: "
		+ stockHeader.getPartNo() + ", status = " + rslt.getStatus().name());
    }

    /**
     *
     * NB The default only accepts a clean result. Subtypes override this to handle their own
     * messages.
     */
    public void handleMessages() {

	// Any result that is not clean throws unless a subclass overrides this method.
	if (!result.isClean()) {
	    throw new UnsupportedOperationException("No defined handler for current messages!");
	}
    }

    /**
     *
     * @param dialogId
     *            The id of the dialog requested.
     * @param args
     *            a bundle containing the dialog parameters.
     * @return an instance of the requested dialog or null if unable to construct
     *
     */
    public Dialog getDialog(final int dialogId, final Bundle args) {
	// Subclasses dispatch on dialogId. Returning null means the id is not theirs.
	return null;
    }

}
