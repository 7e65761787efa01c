/*
 * Holds one pair of short IDs, a job type and a misc type, as a plain row object for the
 * job-type/misc exclusion data. Rows are filled from key-value data through setFrom, one at a time
 * or in bulk through the nested TableParser.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class JobTypeMiscExcl implements SyncTable<JobTypeMiscExcl> {
    private short JobTypeID;
    private short MiscTypeID;

    public JobTypeMiscExcl() {
    }

    public JobTypeMiscExcl(short JobTypeID, short MiscTypeID) {
        this.JobTypeID = JobTypeID;
        this.MiscTypeID = MiscTypeID;
    }

    public short getJobTypeID() {
        return JobTypeID;
    }

    public void setJobTypeID(short JobTypeID) {
        this.JobTypeID = JobTypeID;
    }

    public short getMiscTypeID() {
        return MiscTypeID;
    }

    public void setMiscTypeID(short MiscTypeID) {
        this.MiscTypeID = MiscTypeID;
    }

    @Override
    public JobTypeMiscExcl setFrom(ContentValues values) {
        // Both keys must be present and convertible to short. Otherwise ContentValues returns
        // null, and unboxing that null into the primitive field throws NullPointerException.
        JobTypeID = values.getAsShort("JobTypeID");
        MiscTypeID = values.getAsShort("MiscTypeID");
        return this;
    }

    public static class TableParser extends DataTableParser<JobTypeMiscExcl> {

        @Override
        public AbstractList<JobTypeMiscExcl> getEntities(DataTable table) {
            ArrayList<JobTypeMiscExcl> entities = new ArrayList<JobTypeMiscExcl>();
            // Creates one new entity per DataTable row, in row order; an empty table gives an
            // empty list.
            for (ContentValues values : table.getData()) {
                entities.add(new JobTypeMiscExcl().setFrom(values));
            }
            return entities;
        }

    }
}
