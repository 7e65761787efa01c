/*
 * Holds one meter reading row of a job session, with current and previous meter type and value.
 * setFrom copies a synced ContentValues row into the fields, and the nested parser builds one
 * entity per DataTable row in row order. The entity has no DAO session, so it carries data only.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table "SESSION_METER_DETAILS".
 */
public class SessionMeterDetails implements SyncTable<SessionMeterDetails> {
    /**
     * Converts every row of the packet in order; an empty packet gives an empty list, and the
     * first row setFrom rejects aborts the parse.
     */
    public static class TableParser extends DataTableParser<SessionMeterDetails>
    {
        @Override
        public AbstractList<SessionMeterDetails> getEntities(DataTable tablePacket) {
            final ArrayList<SessionMeterDetails> sessionMeters = new ArrayList<>();
            for (final ContentValues details: tablePacket.getData())
            {
                sessionMeters.add(new SessionMeterDetails().setFrom(details));
            }
            return sessionMeters;
        }
    }
    private static final long serialVersionUID = 1L;
    private long JobID;
    /**
     * Stored as a long but filled from an integer column value in setFrom.
     */
    private long SessionID;
    private long MeterID;
    private String MeterName;
    private Integer MeterTypeID;
    private Integer Meter;
    private Integer MeterTypeIDOld;
    private Integer MeterOld;


    public SessionMeterDetails() {
    }

    public SessionMeterDetails(long JobID, long SessionID, long MeterID, String MeterName, Integer MeterTypeID, Integer Meter, Integer MeterTypeIDOld, Integer MeterOld) {
        this.JobID = JobID;
        this.SessionID = SessionID;
        this.MeterID = MeterID;
        this.MeterName = MeterName;
        this.MeterTypeID = MeterTypeID;
        this.Meter = Meter;
        this.MeterTypeIDOld = MeterTypeIDOld;
        this.MeterOld = MeterOld;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public long getSessionID() {
        return SessionID;
    }

    public void setSessionID(long SessionID) {
        this.SessionID = SessionID;
    }

    public long getMeterID() {
        return MeterID;
    }

    public void setMeterID(long MeterID) {
        this.MeterID = MeterID;
    }

    public String getMeterName() {
        return MeterName;
    }

    public void setMeterName(String MeterName) {
        this.MeterName = MeterName;
    }

    public Integer getMeterTypeID() {
        return MeterTypeID;
    }

    public void setMeterTypeID(Integer MeterTypeID) {
        this.MeterTypeID = MeterTypeID;
    }

    public Integer getMeter() {
        return Meter;
    }

    public void setMeter(Integer Meter) {
        this.Meter = Meter;
    }

    public Integer getMeterTypeIDOld() {
        return MeterTypeIDOld;
    }

    public void setMeterTypeIDOld(Integer MeterTypeIDOld) {
        this.MeterTypeIDOld = MeterTypeIDOld;
    }

    public Integer getMeterOld() {
        return MeterOld;
    }

    public void setMeterOld(Integer MeterOld) {
        this.MeterOld = MeterOld;
    }

    @Override
    public SessionMeterDetails setFrom(ContentValues item) {
        // JobID, SessionID and MeterID are primitives, so a missing or unconvertible value returns
        // null from ContentValues and throws NullPointerException on unboxing.
        this.JobID = item.getAsLong("JobID");
        // getAsInteger is widened to long here, so a session ID above the int range cannot come
        // through this path.
        this.SessionID = item.getAsInteger("SessionID");
        this.MeterID = item.getAsLong("MeterID");
        this.MeterName = item.getAsString("MeterName");
        this.MeterTypeID = item.getAsInteger("MeterTypeID");
        this.MeterTypeIDOld = item.getAsInteger("MeterTypeIDOld");
        // The order of these reads does not matter, because each one sets its own field from its
        // own key.
        this.Meter = item.getAsInteger("Meter"); 
        this.MeterOld = item.getAsInteger("MeterOld");
        return this;
    }
}
