/*
 * Base for inspection print parts that stores the inspection and then runs the subclass's prepare.
 */
package uk.co.cytarix.android.print.templates;

import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;

public abstract class AbstractInspectionPrintDocument extends EzPrintDocument {

	protected InspectionsTableBean inspection;

	public AbstractInspectionPrintDocument(InspectionsTableBean inspection, JobSheetPrintJob.JobSheetPrintParameters parm) {
		// False stops the super constructor from preparing, so prepare runs only after inspection
		// is assigned.
		super(parm, false);
		this.inspection = inspection;
		prepare();
	}
}
