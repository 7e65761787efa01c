/*
 * Builds the combined inspection report as an ordered list of component documents: a report title,
 * a job and site header, one section per status and result group, a signature block and a footer.
 * The constructor stores the inspections and print parameters and then calls prepare, which adds
 * components in the order they will print. Inspections are bucketed into a TreeMap keyed by status
 * and group, with each bucket a TreeSet. Both collections are ordered by the comparators held in
 * fields.
 */
package uk.co.cytarix.android.print.templates;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class CombinedInspectionDocument extends CompositePrintDocument {

	private static final String TAG = CombinedInspectionDocument.class.getSimpleName();
	private JobSheetPrintJob.JobSheetPrintParameters parms;
	private Set<InspectionsTableBean> inspections;
	/**
	 * Built anew on each prepare call; each value holds every inspection sharing that status and
	 * group.
	 */
	private TreeMap<Pair<InspectionStatus, InspectionGroup>, TreeSet<InspectionsTableBean>> equipInspections;

	/**
	 * Comparator used to order the Inspection Map
	 */
	private Comparator<Pair<InspectionStatus, InspectionGroup>> statusComparator = new Comparator<Pair<InspectionStatus, InspectionGroup>>() {
		// Status codes are compared with the arguments swapped, so keys with the greater code sort
		// first. Ties fall back to the group's declaration order: PASS, QUALIFIED, FAIL, NOT_DONE.
		@Override
		public int compare(Pair<InspectionStatus, InspectionGroup> lhs, Pair<InspectionStatus, InspectionGroup> rhs) {
			return new CompareToBuilder()
					.append(rhs.getLeft().code, lhs.getLeft().code)
					.append(lhs.getRight().ordinal(), rhs.getRight().ordinal())
					.toComparison();
		}
	};

	/**
	 * Comparator used to order the Inspections - location, serialNo, equipment, template, inspection Id
	 */
	private Comparator<InspectionsTableBean> comparator = new Comparator<InspectionsTableBean>() {
		// The TreeSet treats two inspections as duplicates when all five fields compare equal, and
		// it keeps only the first one added.
		@Override
		public int compare(InspectionsTableBean lhs, InspectionsTableBean rhs) {
			return new CompareToBuilder()
					.append(lhs.equip.getLocation(), rhs.equip.getLocation())
					.append(lhs.equip.getSerialNo(), rhs.equip.getSerialNo())
					.append(lhs.equip.getEquip(), rhs.equip.getEquip())
					.append(lhs.template.getInspectTemplate(), rhs.template.getInspectTemplate())
					.append(lhs.getInspectID(), rhs.getInspectID())
					.toComparison();
		}
	};


	public CombinedInspectionDocument(Set<InspectionsTableBean> inspections, JobSheetPrintJob.JobSheetPrintParameters parms) {
		this.inspections = inspections;
		this.parms = parms;
		// Field initialisers run before this body, so both comparators exist when prepare uses
		// them.
		prepare();
	}

	private void prepare() {
		// Write the header
		addComponent(new ReportHeader(context.getString(R.string.inspections)));
		addComponent(new PrintEquipmentInspectionHeader(parms));

		// Sort the results - so that we can display groups correctly
		// Key - Status Code (Pass etc), sub-group (pass, qualified, fail, not done).
		// Value: Sorted Set of Inspections
		equipInspections = new TreeMap<>(statusComparator);

		// Each inspection is added to the set for its key, and a new set is created on the first
		// sighting of a key.
		for (InspectionsTableBean inspection : inspections) {
			InspectionGroup group = InspectionGroup.getGroup(inspection);
			Pair<InspectionStatus, InspectionGroup> key = Pair.of(inspection.getInspectionStatus(), group);

			if (equipInspections.containsKey(key)) {
				equipInspections.get(key).add(inspection);
			}
			else {
				TreeSet<InspectionsTableBean> value = new TreeSet<>(comparator);
				value.add(inspection);
				equipInspections.put(key, value);
			}
		}

		// The key set is walked in statusComparator order, so report sections print in that order.
		for (Pair<InspectionStatus, InspectionGroup> pair : equipInspections.keySet()) {
			addComponent(PrintEquipmentInspection.getDocument(pair, equipInspections.get(pair)));
		}

		String engineerName;
		byte[] engieneerSignature;
		boolean customerNotPresent;
		String customerName;
		byte[] customerSignature;

		// With no session, the engineer name comes from settings and sessionComplete stays false,
		// so inspectSession is never dereferenced below.
		SessionsTableBean inspectSession = parms.data.session;
		boolean sessionComplete = false;
		if (inspectSession != null) {
			engineerName = inspectSession.getEmployee();
			sessionComplete = inspectSession.isComplete();
		}
		else {
			engineerName = SettingsTableManager.getEngineerName();
		}
		//If complete, use the session data, else use temporary data from parms.
		engieneerSignature = sessionComplete ? inspectSession.getSessionInfo().getEngineerSignature() : parms.data.engSignatureBytes;
		// A completed session supplies its stored signatures and customer details. Otherwise the
		// temporary values held in parms.data are used.
		customerNotPresent = (sessionComplete ? inspectSession.getSessionInfo() : parms.data.sessionInfo).getCustomerNotPresent();
		customerName = (sessionComplete ? inspectSession.getSessionInfo() : parms.data.sessionInfo).getCustomerSignatureName();
		customerSignature = sessionComplete ? inspectSession.getSessionInfo().getCustomerSignature() : parms.data.signatureBytes;

		addComponent(new PrintSignatureSection(engineerName, engieneerSignature, customerNotPresent, customerName, customerSignature));
		addComponent(new PrintFooterSection());
	}

	/**
	 * Declaration order matters because statusComparator compares ordinals.
	 */
	enum InspectionGroup {
		PASS,
		QUALIFIED,
		FAIL,
		NOT_DONE;

		/**
		 * The NOT_DONE status wins before pass is checked, and any inspection that did not pass is
		 * FAIL. A pass with blank recommendations is PASS; a pass with recommendations, for
		 * example "replace filter", is QUALIFIED.
		 */
		public static InspectionGroup getGroup(InspectionsTableBean inspection) {
			if (InspectionStatus.NOT_DONE.equals(inspection.getInspectionStatus())) {
				return InspectionGroup.NOT_DONE;
			}

			if (!inspection.isPass()) {
				return InspectionGroup.FAIL;
			}

			return StringUtils.isBlank(inspection.getRecommendations()) ? PASS : QUALIFIED;
		}
	}

	/**
	 * Prints the job number and site details on the top of the document
	 */
	static class PrintEquipmentInspectionHeader extends AbstractInspectionPrintDocument {

		/**
		 * No inspection is passed because this header only prints job and site data from parms.
		 */
		public PrintEquipmentInspectionHeader(JobSheetPrintJob.JobSheetPrintParameters parms) {
			super(null, parms);
		}

		/**
		 * This runs from the AbstractInspectionPrintDocument constructor once parm is set. It
		 * prints the job number label at row 10, the ID at column 200, and site data from row 35.
		 */
		@Override
		public void prepare() {
			writeBoilerPlate(context.getString(R.string.jobNoColon), 10, 0);
			writeText(parm.job.getJobID().toString(), 10, 200);

			writeSiteData(35);
		}
	}
}
