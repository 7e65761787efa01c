/*
 * Maps one JobInfo row, keyed by JobID, between bean fields and ContentValues. It adds a tax code,
 * directions, a reference, a multi-equipment flag, and the current and old job-type IDs to the
 * parent's columns. getInstance reads the row through the application DBManager, and
 * getJobInfoBean fills the bean and resolves its job-type and service-type beans from the loaded
 * IDs. The update methods write all fields back by JobID, and onSyncComplete rejects a synced row
 * that lacks mandatory values. getJobTypes chooses which job types to offer, based on the job's
 * equipment and maintenance contract.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.JobActivityException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.WHERE;

/**
 * The persistence bean for rows in the JobInfo table.
 * 
 */

public class JobInfoTableBean extends EquipmentContextBean<JobInfoTableBean> {
  private static final long serialVersionUID = 1L;

  public static final String GET_BEAN = "getJobInfoBean";
  public static final String TABLE = DBTable.JOB_INFO.getTableName();


  /**
   * Column order is the parent's ABSTRACT_COLUMNS followed by these six, so queries return the
   * inherited columns first.
   */
  public static final String[] COLUMNS = (String[]) ArrayUtils.addAll(ABSTRACT_COLUMNS, new String[] {
      "CustomerTaxCodeID", "Directions", "Reference", "MultiEquip", "JobTypeID", "JobTypeIDOld"});

  private Integer customerTaxCodeID=null;
  private String reference=null;
  private Boolean multiEquip=null;
  private Integer jobTypeID=null;
  private Integer jobTypeIDOld=null;
  private String siteNotes=null;
  private JobTypeTableBean jobType=null;

  /**
   * @see AbstractRemoteReferenceBean#setContentValues(android.content.ContentValues)
   */
  @Override
  public void setContentValues(ContentValues cv) {
    super.setContentValues(cv);
    putValue("CustomerTaxCodeID", customerTaxCodeID, cv);
    // The Directions column is read from and written to the siteNotes field, so the column name
    // and the field name differ.
    putValue("Directions", siteNotes, cv);
    putValue("Reference", reference, cv);
    putValue("MultiEquip", multiEquip, cv);
    putValue("JobTypeID", jobTypeID, cv);
    putValue("JobTypeIDOld", jobTypeIDOld, cv);
  }

  /**
   * @see AbstractRemoteReferenceBean#setFrom(android.content.ContentValues)
   */
  @Override
  public void setFrom(ContentValues cv) {
    super.setFrom(cv);
    customerTaxCodeID = getInteger("CustomerTaxCodeID", cv, true);
    siteNotes = getString("Directions", cv, false);
    reference = getString("Reference", cv, false);
    multiEquip = getBoolean("MultiEquip", cv);
    jobTypeID = getInteger("JobTypeID", cv, true);
    jobTypeIDOld = getInteger("JobTypeIDOld", cv, false);
  }

  /**
   * Builds an instance of this bean from the current cursor row, resolving its job and service types
   * 
   * @param c
   *          The class of this bean
   * @param cursor
   * @return the populated bean
   */
  public static JobInfoTableBean getJobInfoBean(Class<JobInfoTableBean> c, Cursor cursor) {
    // getBean fills only the columnar fields. The two lookups below turn the loaded IDs into
    // beans, so getJobType and getSvcType can return them without another query.
    JobInfoTableBean result = AbstractDatabaseBean.getBean(c, cursor);
    result.jobType = JobTypeTableBean.getInstance(result.jobTypeID);
    result.serviceType= SvcTypeTableBean.getInstance(result.svcTypeID);
    return result;
  }

  /**
   * Returns null when no row has this JobID, and only the first matching row is used. The finally
   * block closes the cursor even if the query or population throws.
   */
  public static JobInfoTableBean getInstance(int jobId) throws SQLException {
    Cursor c = null;
    JobInfoTableBean result = null;
    try {
      DBManager db = ApplicationContext.getContext().getDBManager();
      c = db.getItem(TABLE, "JobID", COLUMNS, jobId);
      if (c.moveToFirst()) {
        result = getJobInfoBean(JobInfoTableBean.class, c);
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return result;
  }

  public void update() {
    // Get the application wide database manager object
    DBManager db = ApplicationContext.getContext().getDBManager();
    // Any failure from updateItem propagates as is, unlike the overload below, which wraps every
    // exception in JobActivityException.
    db.updateItem(TABLE, "JobID", jobID, getContentValues());
  }

  public void update(DBManager db) throws JobActivityException {
    try {
      db.updateItem(TABLE, "JobID", jobID, getContentValues());
    } catch (Exception e) {
      throw new JobActivityException("Problem updating  Job Info", e);
    }
  }

  /**
   * The job type is loaded from jobTypeID on the first call and kept afterwards. setJobType is the
   * only method here that replaces the cached bean.
   */
  public JobTypeTableBean getJobType() {
    if (jobType == null)
      jobType = JobTypeTableBean.getInstance(jobTypeID);
    return jobType;
  }

  public void setJobType(JobTypeTableBean jobType) {
    this.jobType = jobType;
    // This keeps jobTypeID in step with the bean, so setContentValues writes the matching
    // JobTypeID. The argument must be non-null.
    this.jobTypeID = jobType.getJobTypeID();
  }

  public String getSiteNotes() {
    return siteNotes;
  }

  public void setSiteNotes(String notes) {
    this.siteNotes = notes;
  }

  public String getReference() {
    return reference;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public boolean isMultiEquip() {
    // Unboxing means a null multiEquip throws NullPointerException here. onSyncComplete requires
    // the value to be set after a sync.
    return multiEquip;
  }

  public void setMultiEquip(Boolean multiEquip) {
    this.multiEquip = multiEquip;
  }

  public SvcTypeTableBean getSvcType() {
    return serviceType;
  }

  public Integer getCustomerTaxCodeID() {
    return customerTaxCodeID;
  }

  public void setCustomerTaxCodeID(Integer customerTaxCodeID) {
    this.customerTaxCodeID = customerTaxCodeID;
  }

  @Override
  public void onSyncComplete() throws MiderelSyncDataException {
    super.onSyncComplete();
    try {
      // Both values are required once a sync completes. Validate's exception is rethrown as
      // MiderelSyncDataException, keeping only its message.
      Validate.notNull(multiEquip, "Mandatory value missing - %s", "MultiEquip");
      Validate.notNull(customerTaxCodeID, "Mandatory value missing - %s", "CustomerTaxCodeID");
    } catch (Exception e) {
      throw new MiderelSyncDataException(e.getMessage());
    }
  }

  public boolean isNew() {
    return false;
  }

  /**
   * @see AbstractDatabaseBean#getPrimaryKeyWhere()
   */
  @Override
  public String getPrimaryKeyWhere() {
    return WHERE.JobId.clause;
  }

  /**
   * @see AbstractDatabaseBean#getPrimaryKeyWhereArgs()
   */
  @Override
  public String[] getPrimaryKeyWhereArgs() {
    // The JobID placeholder in WHERE.JobId.clause is bound from jobID, converted to a one-element
    // string array.
    return LangUtils.getAsStringArray(jobID);
  }

  public Cursor getJobTypes() {
    // A job with equipment and a maintenance contract gets the equipment's job types valid at the
    // job's due date. A job with equipment but no contract gets the equipment's non-maintenance
    // types. A job without equipment gets the standard job types.
    if (hasEquipment()) {
      // This reads the Job row by jobID, and the contract branch reads it a second time to get the
      // due date.
      if (JobTableBean.getInstance(jobID).hasMaintenanceContract())
        return getEquipment().getJobTypes(JobTableBean.getInstance(jobID).getDueDate());
      else
        return getEquipment().getSupportedJobTypesNoMaint();
    } else {
      return JobTypeTableBean.findStandardJobTypes();
    }
  }

}
