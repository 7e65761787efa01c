/*
 * Builds an inspection printout by adding components in print order: a report header, the
 * inspection header, an optional equipment header, then (for completed inspections only) the
 * recommendations and a table of inspection items, and finally a signature section and footer. The
 * constructor stores the inspection and parameters before calling prepare, because every step
 * reads them. Signature data comes from the inspection itself for pre-visit inspections. Otherwise
 * it comes from the stored session info when that session is complete, or from the in-progress
 * data carried in the print parameters.
 */
package uk.co.cytarix.android.print.templates;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.displaybeans.InspectionsListDisplayBean;
import uk.co.cytarix.android.comparators.InspectAttributesComparator;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class InspectionDocument extends CompositePrintDocument {
	
    private Context ctx = ApplicationContext.getContext();
    
	protected InspectionsTableBean inspection;
	protected JobSheetPrintJob.JobSheetPrintParameters parms;
	
	public InspectionDocument(InspectionsTableBean inspection, JobSheetPrintJob.JobSheetPrintParameters parms) {
		super();
		this.inspection = inspection;
		this.parms = parms;
		// Both fields must already be assigned here, since prepare and prepareDetail read them
		// straight away.
		prepare();
	}

	protected void prepare() {
		addComponent(new ReportHeader(ctx.getString(R.string.inspection)));
		addComponent(new PrintInspectionHeader(inspection, parms));
		// The equipment header is told whether the session has exactly one meter, so it can print
		// that single reading inline.
		if (parms.job.jobInfo.getEquipID() != null) {
			addComponent(new SectionHeader(ctx.getString(R.string.equipment)));
			addComponent(new PrintEquipmentDetails.PrintEquipmentHeader(
					parms, parms.data.sessionInfo.getMeters().size() == 1));
		}
		// Inspections that are not completed skip both recommendations and item detail, leaving
		// just headers, signatures and footer.
		if (InspectionStatus.COMPLETED.equals(inspection.getInspectionStatus()) ) {
			if (StringUtils.isNotBlank(inspection.getRecommendations())) {
				addComponent(new SectionHeader(ctx.getString(R.string.generalCommentsRecommendations)));
				addComponent(new PrintTextDetails(inspection.getRecommendations()));
			}
			prepareDetail();
			
		}
		String name;
		byte[] engSig;
		boolean CustNotPresent;
		String custName;
		byte[] custSig;
		
		// With no session, isComplete stays false, so the non-pre-visit branch below takes
		// signatures from parms.data and never touches the null session.
		boolean isComplete = false;
		final SessionsTableBean session = inspection.session;
		
		if (session != null) {
			name = session.getEmployee();
			isComplete = session.isComplete();
		} else {
			name = SettingsTableManager.getEngineerName();
		}
		
		// Pre-visit inspections carry their own signatures and customer-presence flag on the
		// inspection record.
		if (inspection.isPreVisit()) {
			engSig = inspection.getEngineerSignature();
			CustNotPresent = inspection.getCustomerNotPresent();
			custName = inspection.getCustomerSignatureName();
			custSig = inspection.getCustomerSignature();
		} else {
			engSig = isComplete?session.getSessionInfo().getEngineerSignature():parms.data.engSignatureBytes;
			CustNotPresent = (isComplete?session.getSessionInfo():parms.data.sessionInfo).getCustomerNotPresent();
			custName = (isComplete?session.getSessionInfo():parms.data.sessionInfo).getCustomerSignatureName();
			custSig = isComplete?session.getSessionInfo().getCustomerSignature():parms.data.signatureBytes;
		}
		
		addComponent(new PrintSignatureSection(name, engSig, CustNotPresent, custName, custSig));
		addComponent(new PrintFooterSection());

	}

	protected  void prepareDetail() {
		// An empty detail list adds neither the section heading nor the table.
		if (inspection.details.size() > 0) {
			addComponent(new SectionHeader(ctx.getString(R.string.inspectionItems)));
			addComponent(new EzPrintDocument(parms ) {

				@Override
				public void prepare() {
					// Headings sit at row 10 in columns 0, 400 and 550, a rule follows at row 35,
					// and item rows start at 45.
					writeBoilerPlate(ctx.getString(R.string.description), 10, 0);
					writeBoilerPlate(StringUtils.rightPad(ctx.getString(R.string.result),10), 10, 400);
					writeBoilerPlate(ctx.getString(R.string.notes), 10, 550);
					writeHorizontalLine(35, 0, 832);
					
					int row = 45;
					
					ArrayList<InspectionsListDisplayBean> Display = new ArrayList<InspectionsListDisplayBean>();
					for (InspectionDetailsTableBean bean : inspection.details) {
						Display.add(new InspectionsListDisplayBean(bean));
					}
					// Details are wrapped in display beans so the comparator can order them before
					// printing.
					Collections.sort(Display,new InspectAttributesComparator()); 
					for (InspectionsListDisplayBean disp : Display) {
						// Each call returns the row below what it wrote, which carries the
						// vertical position from one item to the next.
						row = writeRow(disp.getInspectDetailBean(), row);
					}
				}

				private int writeRow(InspectionDetailsTableBean detail, int row) {
					final int column2 = 400;
					final int column3 = 550;
					// Wrapping the description at width 380 keeps it clear of the result column at
					// 400, and the returned row marks the end of the wrapped text.
					int newrow = writeText(detail.getQualifiedAttributeName(), row, 0, 380);
					String result = null;
					if (detail.hasCode()) {
						result = detail.getInspectCode().getInspectCodeAbbr();
					}
					// A failed item with code abbreviation X prints "X" followed by the upper-case
					// fail word; a failed item without a code prints the plain fail word; a pass
					// with no code leaves result null, which prints as blank.
					if (!detail.isPass()) {
						if (StringUtils.isNotBlank(result)) {
							result = result.concat(" ").concat(ctx.getString(R.string.failUC));
						} else {
							result = ctx.getString(R.string.fail);
						}
					}
					writeText(StringUtils.rightPad(ObjectUtils.defaultIfNull(result, " "),10), row, column2);
					int row2 = writeText(ObjectUtils.defaultIfNull(detail.getNotes(), " ").toString(), row, column3);
					// The taller of the description and notes columns decides where the next item
					// begins.
					return Math.max(newrow, row2);
			}
			});

		}
		
	}

}
