/*
 * Holds one piece of equipment with its make/model and site details, read from and written back to
 * ContentValues keyed by the equipment query's column names. setFrom fills its own fields and
 * hands the rest of the same values to the make/model and site beans; setContentValues does the
 * reverse, renaming the site id column on the way. Equality and hashing use only the equipment id.
 * Equipment added on the device is built by added(), which also records its local id so
 * getServerEquipId can look up the server's id later.
 */
package uk.co.cytarix.android.activities.equipment.search;

import android.content.ContentValues;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.activities.site.SiteBean;
import uk.co.cytarix.android.activities.site.SiteContactBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipLookup;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utils.data.AbstractBean;

/**
 * Represents a selectable piece of equipment with all necessary details
 */

public class EquipmentBean extends AbstractBean {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0, which isNew treats as equipment not yet known to the server.
     */
    private Integer equipId = 0;
    private String equip;
    String serialNo;
    public MakeModelTableBean makeModel = new MakeModelTableBean();
    String siteEquipId;
    private Boolean warranty = false;
    private Integer contactId = 0;
    private Integer defaultJobTypeId;
    private Integer defaultSvcTypeId;
    private SiteBean site = new SiteBean();
    /** Set only for equipment added on this device: its local id, until the server's is known. */
    private Integer localId;

    public static final String ORDER_NO_REQUIRED = "OrderNoRequired";

    /**
     * Column names of the full equipment query, covering the equipment, its make/model, its site
     * and its location.
     */
    public final static String[] COLUMNS = new String[] { "EquipID", "Equip", "SerialNo", "MakeModelID",
            "EquipCatID", "EquipCat", "EquipTypeID", "EquipType", "EquipSubTypeID", "EquipSubType",
            "Make", "Model", "SiteEquipID", "Warranty",
            "DefaultJobTypeID", "SiteID", "Name", "Address1", "Address2", "Address3", "Address4",
            "PostCode", "Phone", "OrderNoRequired", "ContactID", "DefaultSvcTypeID",
            "LocationID", "Location",
            "ManualPath", "Timestamp" };

    /**
     * Parses a row of the full database query select into this equipment bean
     * 
     * @see uk.co.cytarix.android.utils.data.AbstractBean#setFrom(android.content.ContentValues)
     */
    @Override
    public void setFrom(ContentValues values) {
	equipId = getInteger("EquipID", values, true);
	equip = getString("Equip", values, true);
	serialNo = getString("SerialNo", values, false);
	makeModel.setFrom(values);
	// Read directly from values, so this stays null when the column is absent.
	siteEquipId = values.getAsString("SiteEquipID");
	warranty = getBoolean("Warranty", values);
	defaultJobTypeId = values.getAsInteger("DefaultJobTypeID");
	// A missing or empty ContactID becomes "0", so contactId is 0 rather than null; for example ""
	// gives 0 and "12" gives 12, while a non-numeric string makes createInteger throw
	// NumberFormatException.
	this.contactId = NumberUtils.createInteger(StringUtils.defaultIfEmpty(values.getAsString("ContactID"), "0"));
	this.defaultSvcTypeId = values.getAsInteger("DefaultSvcTypeID");
	// The site bean's id is read as its customer id, so SiteID is copied to CustomerID before
	// site.setFrom runs; this adds a key to the caller's ContentValues.
	values.put("CustomerID", values.getAsString("SiteID"));
	site.setFrom(values);
    }

    @Override
    public void setContentValues(ContentValues values) {
	values.put("EquipID", equipId);
	values.put("Equip", equip);
	values.put("SerialNo", serialNo);
	makeModel.setContentValues(values);
	values.put("SiteEquipID", siteEquipId);
	values.put("Warranty", warranty);
	values.put("DefaultJobTypeID", defaultJobTypeId);
	values.put("ContactID", contactId);
	values.put("DefaultSvcTypeID", defaultSvcTypeId);
	site.setContentValues(values);
	// Turns the CustomerID left in values by the steps above back into the query's SiteID column
	// and drops CustomerID, so the written row uses the same names setFrom reads.
	values.put("SiteID", values.getAsString("CustomerID"));
	values.remove("CustomerID");
    }

    /**
     * Not filled by setFrom; added() shares the site's contacts list here.
     */
    public ArrayList<SiteContactBean> contacts;
    public ArrayList<SvcTypeTableBean> svcTypes;
    public ArrayList<JobTypeTableBean> jobTypes;

    public Integer getEquipId() {
	return equipId;
    }

    public String getEquip() {
	return equip;
    }

    public String getSerialNo() {
	return serialNo;
    }

    public String getSiteEquipID() {
	return siteEquipId;
    }

    public Boolean isWarranty() {
	return warranty;
    }

    public Integer getDefaultJobTypeId() {
	return defaultJobTypeId;
    }

    public JobTypeTableBean getDefaultJobType() {
	// defaultJobTypeId may be null, for example when the column was absent in setFrom.
	return JobTypeTableBean.getInstance(defaultJobTypeId);
    }

    public Integer getSiteId() {
	return site.getCustomerId();
    }

    public String getName() {
	return site.getName();
    }

    public String getAddress1() {
	return site.getAddress1();
    }

    public String getAddress2() {
	return site.getAddress2();
    }

    public String getAddress3() {
	return site.getAddress3();
    }

    public String getAddress4() {
	return site.getAddress4();
    }

    public String getPostCode() {
	return site.getPostCode();
    }

    public String getPhone() {
	return site.getPhone();
    }

    public Boolean isOrderNoRequired() {
	return site.isOrderNoRequiredBeforeJob();
    }

    public Integer getContactId() {
	return contactId;
    }

    public void setContactId(Integer contactId) {
	this.contactId = contactId;
    }

    public Integer getDefaultSvcTypeId() {
	return defaultSvcTypeId;
    }

    public void setDefaultSvcTypeId(Integer defaultSvcTypeId) {
	this.defaultSvcTypeId = defaultSvcTypeId;
    }

    public SvcTypeTableBean getDefaultSvcType() {
	return SvcTypeTableBean.getInstance(defaultSvcTypeId);
    }

    @Override
    public boolean equals(Object obj) {

	if (obj == null) {
	    return false;
	}
	if (obj == this) {
	    return true;
	}
	if (obj.getClass() != getClass()) {
	    return false;
	}

	EquipmentBean other = (EquipmentBean) obj;
	// Only equipId is compared, so two beans are equal whenever their ids match, even if every
	// other field differs.
	return new EqualsBuilder().append(equipId, other.equipId).isEquals();
    }

    @Override
    public int hashCode() {
	// Hashes the same single field that equals compares, keeping the two consistent.
	return new HashCodeBuilder(37, 31).append(equipId).toHashCode();
    }

    /**
     * Equipment just added on this device (AddEquipment gives back only its local EquipID), at the
     * given site and for the given job type.
     */
    public static EquipmentBean added(EquipTableBean local, SiteBean site, Integer jobTypeId) {
	EquipmentBean bean = new EquipmentBean();
	// Both fields get the local id: equipId so the bean works like any other, localId so
	// getServerEquipId knows to look the server's id up.
	bean.equipId = bean.localId = local.getEquipId();
	bean.equip = local.getEquip();
	bean.serialNo = local.getSerialNo();
	bean.makeModel = local.getMakeModel();
	bean.site = site;
	// The bean shares the site's list rather than holding its own.
	bean.contacts = site.contacts;
	bean.defaultJobTypeId = jobTypeId;
	return bean;
    }

    /** The server's id: for equipment added on this device, the one its add was given (0 until sent). */
    public Integer getServerEquipId() {
	// Beans read from the database have no localId and return equipId as is; added ones return
	// whatever EquipLookup holds for their local id.
	return localId == null ? equipId : EquipLookup.getEquipId(localId);
    }

    public boolean isNew() {
	// Equal to 0 only when no id was ever set, since 0 is the field's default and setFrom's only
	// other source is the EquipID column.
	return this.equipId == 0;
    }

}
