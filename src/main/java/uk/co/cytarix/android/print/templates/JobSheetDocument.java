/*
 * Assembles a job sheet from components in print order: an optional customer logo, the header and
 * job details, the engineer report and materials, optional payment charges, signatures and a
 * footer. Jobs that are not multi-equipment also get equipment, work-required and further-work
 * sections. Multi-equipment jobs instead get a per-equipment block after the materials. The
 * parameters are stored in the constructor before prepare runs.
 */
package uk.co.cytarix.android.print.templates;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.lookups.CustomerReportLogosTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class JobSheetDocument extends CompositePrintDocument {
		
	public JobSheetDocument(JobSheetPrintJob.JobSheetPrintParameters parm) {
		super();
		this.parm = parm;
		prepare();
	}
	/**
	 * Declared after the constructor but assigned there before prepare, which reads it throughout.
	 */
	private JobSheetPrintJob.JobSheetPrintParameters parm;

	private void prepare() {
	
		CustomerReportLogosTableBean logo = CustomerReportLogosTableBean.getInstance(CustomerReportLogosTableBean.CUSTOMER_REPORT_LOGO);
		// The logo graphic is printed only when a customer report logo is stored.
		if (logo.isPresent()) {
			addComponent(new GraphicsPrintDocument(logo.getLogoAsBitmap()));
		}
		addComponent(new ReportHeader(context.getString(R.string.jobSheet)));
		addComponent(new PrintJobDetails(parm));

		// Both conditions must hold for the equipment section: a single-equipment job and an
		// equipment ID on the job.
		if (!parm.job.isJobMultiEquip()) {
			if (parm.job.jobInfo.getEquipID() != null) {
				addComponent(new SectionHeader(context
						.getString(R.string.equipment)));
				addComponent(new PrintEquipmentDetails(parm));
			}
			addComponent(new SectionHeader(context
					.getString(R.string.workRequired)));
			// A blank to-do text prints the "not specified" string instead.
			addComponent(new PrintTextDetails(
					StringUtils.defaultIfBlank(
							parm.job.getToDo(),
							context.getString(R.string.notSpecified))));
		}
		addComponent(new SectionHeader(context
				.getString(R.string.engineerReport)));
		addComponent(new PrintEngineerReportDetails(parm));
		addComponent(new SessionMaterialDetails(parm));
		if (!parm.job.isJobMultiEquip()) {
			// Further work is printed only when the session info flags it.
			if (parm.data.sessionInfo.getFurtherWorkRequired()) {
				addComponent(new SectionHeader(context
						.getString(R.string.furtherWorkRequired)));
				addComponent(new PrintTextDetails(parm.data.sessionInfo
						.getFurtherWorkDescription()));
			}
		} else {
			addComponent(new PrintMultiEquipmentDetails(parm));

		}
		if (parm.job.isCollectPayment()) {
			addComponent(new SectionHeader(context
					.getString(R.string.chargeSummary)));
			addComponent(new PrintPaymentDetails(parm));
		}
		// The engineer name comes from settings, while signatures and customer details come from
		// the current session data in parm.
		addComponent(new PrintSignatureSection(SettingsTableManager
				.getEngineerName(), parm.data.engSignatureBytes,
				parm.data.sessionInfo.getCustomerNotPresent(),
				parm.data.sessionInfo.getCustomerSignatureName(),
				parm.data.signatureBytes));

		addComponent(new PrintFooterSection());
	}

}
