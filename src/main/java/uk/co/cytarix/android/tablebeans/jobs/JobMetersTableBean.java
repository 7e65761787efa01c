/*
 * Base for the beans of job meter tables. It adds a current reading, a previous reading and a
 * previous meter-type ID to the parent's meter columns, converts them to and from ContentValues,
 * and checks mandatory fields after a sync. Subclasses supply the table-specific update and
 * delete. The no-argument update fetches the application DBManager and delegates to the subclass.
 * insert assigns a fresh local ID before the parent insert, and isLocal treats negative meter IDs
 * as local.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.equipment.MeterTypesTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * Abstract base class for job meter tablebeans.
 * 
 */

public abstract class JobMetersTableBean<JMT> extends AbstractMeterTableBean<JobMetersTableBean> implements MeterDetail {
  private static final long serialVersionUID = 1L;
  // The columns common to all job meter tables

  static String[] COMMON_COLUMNS = (String[]) ArrayUtils.addAll(ABSTRACT_COLUMNS, new String[] {"Meter", "MeterOld", "MeterTypeIDOld"});

  protected Integer meter;
  protected Integer meterOld;
  /**
   * Starts at the default meter type until set or loaded. setFrom overwrites it and may leave it
   * null, which onSyncComplete then rejects.
   */
  protected Integer meterTypeIDOld=MeterTypesTableBean.DEFAULT_ID;
  /**
   * getMeterType returns newType. oldType is public and has no other use in this class.
   */
  public MeterTypesTableBean newType, oldType;

  /**
   * @see uk.co.cytarix.android.tablebeans.jobs.AbstractMeterTableBean#insert()
   */
  @Override
  public long insert() throws MiderelDatabaseException {
    // Any existing meterID is overwritten, so every inserted row is stored under an ID from
    // SettingsTableManager rather than one set by the caller.
    meterID = SettingsTableManager.getLocalId();
    return super.insert();
  }

  public void update() {
    // Get the application wide database manager object
    DBManager db = ApplicationContext.getContext().getDBManager();
    update(db);
  }

  protected abstract void update(DBManager db);

  public abstract void delete();

  /**
   * The given SQL string is run unchanged on the application database. The caller must supply
   * complete, valid SQL.
   */
  protected static void resetData(String SQL) {
    // Get the application wide database manager object
    DBManager db = ApplicationContext.getContext().getDBManager();
    db.execSQL(SQL);
  }

  @Override
  public MeterTypesTableBean getMeterType() {
    return newType;
  }

  /**
   * @see AbstractRemoteReferenceBean#setContentValues(android.content.ContentValues)
   */
  @Override
  public void setContentValues(ContentValues cv) {
    super.setContentValues(cv);
    putValue("Meter", meter, cv);
    putValue("MeterOld", meterOld, cv);
    putValue("MeterTypeIDOld", meterTypeIDOld, cv);
  }

  @Override
  public void setFrom(ContentValues cv) {
    super.setFrom(cv);
    meter = getInteger("Meter", cv, false);
    meterOld = getInteger("MeterOld", cv, false);
    meterTypeIDOld = getInteger("MeterTypeIDOld", cv, false);
  }

  @Override
  public void onSyncComplete() throws MiderelSyncDataException {
    super.onSyncComplete();
    try {
      // All four values are required after a sync. MeterName must also be non-empty. Any Validate
      // failure becomes a MiderelSyncDataException carrying only its message.
      Validate.notNull(meterTypeIDOld, "Mandatory value missing - %s", "MeterTypeIDOld");
      Validate.notNull(meterTypeID, "Mandatory value missing - %s", "MeterTypeID");
      Validate.notEmpty(meterName, "Mandatory value missing - %s", "MeterName");
      Validate.notNull(meterID, "Mandatory value missing - %s", "MeterID");
    } catch (Exception e) {
      throw new MiderelSyncDataException(e.getMessage());
    }
  }

  @Override
  public Integer getMeter() {
    return meter;
  }

  public void setMeter(Integer meter) {
    this.meter = meter;
  }

  public Integer getMeterOld() {
    return meterOld;
  }

  public Integer getMeterTypeIDOld() {
    return meterTypeIDOld;
  }

  public void setMeterTypeIDOld(Integer meterTypeIDOld) {
    this.meterTypeIDOld = meterTypeIDOld;
  }

  public boolean isSmallerReading(Integer reading) {
    // A null meterOld counts as 0, while a null reading throws on unboxing. For example, meterOld
    // 1200 and reading 1150 gives true, and meterOld null with reading 5 gives false.
    return (reading < ObjectUtils.defaultIfNull(meterOld, 0).intValue());
  }

  public boolean isLocal() {
    // meterID must be non-null, because it is unboxed for the comparison.
    return meterID < 0;
  }

  public boolean hasChanged() {
    // A change of meter type alone counts as a change. When the type matches, only an entered
    // reading counts. For example, types 3 and 3 with meter null give false, and with meter 500
    // give true. meterTypeID must be non-null.
    if (!this.meterTypeID.equals(this.meterTypeIDOld)) {
      return true;
    } else {
      if (this.meter == null) {
        return false;
      } else
        return true;
    }
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).appendSuper(super.toString()).append("Meter", meter).append("MeterOld", meterOld).append("MeterTypeIDOld", meterTypeIDOld)
        .toString();
  }

}
