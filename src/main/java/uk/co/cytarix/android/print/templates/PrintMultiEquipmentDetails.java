/*
 * Builds the multi-equipment section of a job sheet as a stack of print components, all added in
 * the constructor. It loads the session's completed equipment for the job and splits it on
 * NOT_DONE status. Each group that is not empty gets a header and one EquipmentDetail per piece.
 * Done pieces also get EquipmentMaterialDetails, priced or not according to doCharging.
 * EquipmentDetail lays out its fields with EzPrintDocument's writeBoilerPlate and writeText.
 */
package uk.co.cytarix.android.print.templates;

import java.util.ArrayList;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.enums.JobEquipStatus;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;

/**
 * The equipment dealt with on a multi-equipment job: first the equipment completed, each with its
 * materials, then the equipment not done, each with the reason.
 */
public class PrintMultiEquipmentDetails extends CompositePrintDocument {

    /**
     * && binds tighter than ||, so charging applies either when payment is collected on an
     * invoice, or when prices may be shown and the price tab is displayed.
     */
    public PrintMultiEquipmentDetails(JobSheetPrintJob.JobSheetPrintParameters parm) {
        // The same test as the sign-off screen uses for its price column.
        final boolean doCharging = parm.data.collectPayment && parm.data.isInvoice || parm.data.canShowPrices && parm.data.priceTabDisplayed;

        final ArrayList<JobEquipTableBean> done = new ArrayList<>();
        final ArrayList<JobEquipTableBean> notDone = new ArrayList<>();
        for (JobEquipTableBean je : JobEquipTableBean.getCompletedEquipment(parm.job.getJobID(),
                parm.data.session.getSessionId(), parm.data.consolidate)) {
            // equals is called on the constant, so a null status is safe to compare and goes to
            // done.
            if (JobEquipStatus.NOT_DONE.equals(je.getStatus())) {
                notDone.add(je);
            } else {
                done.add(je);
            }
        }

        // An empty group prints neither its header nor any entries; if both are empty nothing is
        // added.
        if (done.size() > 0) {
            addComponent(new SectionHeader(context.getString(R.string.equipmentCompleted)));
            for (JobEquipTableBean je : done) {
                // A null reason leaves the reason line out for done equipment.
                addComponent(new EquipmentDetail(je.getEquipment(), null));
                addComponent(new EquipmentMaterialDetails(je, doCharging));
            }
        }
        if (notDone.size() > 0) {
            addComponent(new SectionHeader(context.getString(R.string.equipmentNotDone)));
            for (JobEquipTableBean je : notDone) {
                addComponent(new EquipmentDetail(je.getEquipment(), je.getReasonNotDone()));
            }
        }
    }

    /**
     * One piece of equipment: reference, make and model, serial number, location and, when given,
     * the reason it was not done. Values start at column 150, in line with the materials below.
     */
    private static class EquipmentDetail extends EzPrintDocument {
        private EquipTableBean equip;
        private String reason;

        public EquipmentDetail(EquipTableBean equip, String reason) {
            super(null, false);
            this.equip = equip;
            this.reason = reason;
            // Called after the fields are set, because prepare reads them.
            prepare();
        }

        @Override
        public void prepare() {
            // Each label is written on the row where its value starts, and the row returned by
            // writeText is used for the next pair, so a value that takes several rows pushes the
            // next label down.
            int row = 10;
            writeBoilerPlate(context.getString(R.string.equipRefColon), row, 0);
            row = writeText(equip.getEquip(), row, 150);
            writeBoilerPlate(context.getString(R.string.makeSlashModelColon), row, 0);
            row = writeText(equip.getMakeModel().getMakeModel(), row, 150);
            writeBoilerPlate(context.getString(R.string.serialNoColon), row, 0);
            row = writeText(equip.getSerialNo(), row, 150);
            writeBoilerPlate(context.getString(R.string.locationColon), row, 0);
            row = writeText(equip.getLocation().getLocation(), row, 150);
            if (reason != null) {
                writeBoilerPlate(context.getString(R.string.reasonColon), row, 0);
                // The last value, so the row it returns is not needed.
                writeText(reason, row, 150);
            }
        }
    }
}
