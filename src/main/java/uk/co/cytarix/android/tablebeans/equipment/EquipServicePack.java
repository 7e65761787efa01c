package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;
import java.util.List;

import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartLookup;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.DummyTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.ReplaceTransaction;

/**
 * Helper class to build a transaction for adding all the required parts(service pack) to a {@link JobEquipTableBean}
 */
public class EquipServicePack implements ColumnNames {

    private JobEquipTableBean equip;
    private JobTableBean job;

    public EquipServicePack(final JobEquipTableBean equip) {
        this.equip = equip;
        // the job is looked up by the equipment's job id
        this.job = JobTableBean.getInstance(equip.getJobID());
    }

    /**
     * Builds one composite transaction with a component for each service part of the equipment's
     * service type. Parts whose required quantity is already assigned add a no-op component.
     */
    public DBTransaction getServicePackTransaction() {
        CompositeDBTransaction tx = new CompositeDBTransaction(true);
        List<EquipSvcPartsTableBean> svcParts = EquipSvcPartsTableBean.getSvcParts(equip.getEquipID(), equip.getSvcTypeID());
        for (EquipSvcPartsTableBean svcPart : svcParts) {
            // The stock line must be set before getJobEquipmentParts runs, because that method
            // reads svcPart.stock.
            svcPart.createStockObj();
            DBTransaction component = getJobEquipmentParts(svcPart);
            tx.addElement(component);
        }
        return tx;
    }

    /**
     * Get the transaction needed to create the equipment parts for a new equipment with the given make/model.
     */
    public DBTransaction getServicePackTransaction(final Integer equipId, final Integer MakeModelId) {
        CompositeDBTransaction tx = new CompositeDBTransaction(true);
        MakeModelTableBean makeModel = MakeModelTableBean.getInstance(MakeModelId);
        // One bean is reused for every service part. Each pass overwrites it with setFrom before
        // its component is built.
        EquipSvcPartsTableBean equipSvcPart = new EquipSvcPartsTableBean();
        for (AbstractSvcTypePartTableBean svcPart : makeModel.getSvcParts()) {
            ContentValues values = svcPart.getContentValues();
            // EquipID is added so the copied bean carries the new equipment's id.
            values.put("EquipID", equipId);
            equipSvcPart.setFrom(values);
            DBTransaction component = getJobEquipmentParts(equipSvcPart);
            tx.addElement(component);
        }
        return tx;
    }


    @SuppressWarnings("unchecked")
	private DBTransaction getJobEquipmentParts(final EquipSvcPartsTableBean svcPart) {
        // Example: 5 required with 3 already assigned leaves 2 to assign. 3 required with 5
        // assigned gives a no-op.
        BigInteger required = svcPart.getQty();
        StockLinesTableBean stock = svcPart.stock;
        BigInteger assigned = equip.getAssignedQuantity(stock);
        //nothing to do
        if (required.subtract(assigned).signum() < 1) {
            // A shortfall of zero or less adds nothing, so over-assignment is left as it is.
            return new DummyTransaction();
        }
        CompositeDBTransaction tx = new CompositeDBTransaction();

        //need to add remainder
        BigInteger toBeAssigned = required.subtract(assigned);
        List<JobEquipPartTableBean> parts = equip.getAssignedStockParts(stock);
        //if no parts assigned
        if (parts.isEmpty()) {
            final JobPartTableBean part = new JobPartTableBean();
            //use jobpart object so we can recalc prices
            part.setJobID(job.getJobID());
            part.setStockDetail(stock.getStockHeader());
            part.setStockLine(svcPart.stock);
            part.setQty(toBeAssigned);
            part.recalcPrices();
            //create a jobpart, add its key to the lookup and create a new jobequippart
            tx.addElement(new DBTransactionUnit(JobPartTableBean.TABLE, part.getContentValues()) {

                // The three inserts run in this order because each later row needs the row id
                // returned by the part insert.
                @Override
                public boolean execute(SQLiteDatabase db) {
                    //create the part
                    hasExecuted = true;
                    setResult(Long.valueOf(db.insertOrThrow(getTable(), "", getValues())));

                    // Each insert replaces the stored result, so this checks only the latest
                    // insert. A failure stops the chain before the next insert.
                    if (!transactionSucceeded()) {
                        return false;
                    }
                    //get the id of the part added
                    Integer partId = getResult().getResult().intValue();
                    //add a lookup entry for the new part
                    ContentValues cv = new ContentValues();
                    // The lookup row is keyed on the new part's row id, with PartID left null.
                    cv.put("LookupID", partId);
                    cv.putNull("PartID");
                    setResult(Long.valueOf(db.insertOrThrow(JobPartLookup.TABLE, "", cv)));

                    if (!transactionSucceeded()) {
                        return false;
                    }
                    //add the jobequippart
                    JobEquipPartTableBean equipPart = new JobEquipPartTableBean(equip.getJobEquipID().intValue(), partId.intValue());
                    // The quantity comes from the part's own values, which hold toBeAssigned.
                    equipPart.setQty(AbstractBean.getBigInteger("Qty", getValues(), true));
                    equipPart.setRecordState(RecordState.ADDED);
                    setResult(Long.valueOf(db.insertOrThrow(JobEquipPartTableBean.TABLE, "", equipPart.getContentValues())));

                    return transactionSucceeded();

                }

            });

        } else {
            //we have parts for this stock line, so spread the remaining quantity over them

            for (int i = 0; i < parts.size(); i++) {
                // Once the remainder reaches zero, the remaining parts are skipped and add no
                // component.
                if (toBeAssigned.compareTo(BigInteger.ZERO) > 0) {

                    JobEquipPartTableBean equipPart = parts.get(i);
                    boolean lastElement = (i == parts.size() - 1);
                    //find out if we have enough in this part
                    JobPartTableBean part = JobPartTableBean.getInstance(equipPart.getPartID());
                    // Example: a part quantity of 10 with 7 already on this equipment part leaves
                    // 3 available.
                    BigInteger available = part.getQty().subtract(equipPart.getQty());
                    // The last part always takes whatever remains, even beyond what it has
                    // available, so the whole shortfall is always assigned. Example: with a
                    // remainder of 5 and parts having 2 and 0 available, the first gets 2 and the
                    // last gets 3.
                    if (available.signum() > 0 || lastElement) {
                        // we have some part that we can add
                        if (lastElement) {
                            //we have a last element so push all the remaining stock onto it
                            equipPart.setQty(equipPart.getQty().add(toBeAssigned));
                            toBeAssigned = BigInteger.ZERO;
                        } else {
                            //assign no more than is available
                            BigInteger assign = available.min(toBeAssigned);
                            equipPart.setQty(equipPart.getQty().add(assign));
                            toBeAssigned = toBeAssigned.subtract(assign);
                        }
                        // Only non-local parts are marked UPDATED. Local ones keep their existing
                        // record state.
                        if (!part.isLocal()) {
                            equipPart.setRecordState(RecordState.UPDATED);
                        }
                        // The whole row is replaced, carrying the new quantity.
                        tx.addElement(new ReplaceTransaction(JobEquipPartTableBean.TABLE, equipPart.getContentValues()));
                    }
                }

            }
        }

        return tx;

    }


}
