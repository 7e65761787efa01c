/*
 * Holds one job record as a flat set of columns and fills it from Android ContentValues rows.
 * TableParser.getEntities walks the rows of a DataTable, creates a blank JobDetails for each row
 * and fills it through setFrom. setFrom reads every column by its exact key and returns the same
 * object, so creating and filling fit in one expression. The constructors and setters let callers
 * build or edit a record directly; nothing here checks values beyond the conversions that
 * ContentValues performs.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Columns that may be absent use boxed types so that null survives, while SiteID, CustomerID and
 * the five short columns are primitives that default to 0 and can never hold null.
 */
public class JobDetails implements SyncTable<JobDetails> {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so a record made with the no-argument constructor has a null JobID until setJobID or
	 * setFrom assigns one.
	 */
	private Long JobID;
	/**
	 * Primitive, so 0 here can mean either an explicit zero or a value that was never set; the
	 * field alone cannot tell these apart.
	 */
	private int SiteID;
	private int CustomerID;
	private String ContactName;
	private String ContactTel;
	private Integer JobTypeID;
	private String ToDo;
	private Long EquipID;
	private String SiteName;
	private String Address1;
	private String Address2;
	private String Address3;
	private String Address4;
	private String PostCode;
	private String CountryName;
	private String Directions;
	private Float Longitude;
	private Float Latitude;
	private String Reference;
	/**
	 * Stored as a short, and so are StandardMileage, StandardTravelTime, InvSessionSummary and
	 * MultiEquip; setFrom reads all of them with getAsShort.
	 */
	private short CollectPayment;
	private Long PriceListID;
	private Long CustomerTaxCodeID;
	private Float PaymentsCollected;
	private Integer OrderNoReq;
	/**
	 * Kept as raw text exactly as the row supplies it, like Due, RecordModified and
	 * TaxExemptExpiryDate; no date parsing or format check happens in this class.
	 */
	private String Logged;
	private String Due;
	private short StandardMileage;
	private short StandardTravelTime;
	private Integer JobFaultID;
	private Integer JobCauseID;
	private Integer JobActionID;
	private short InvSessionSummary;
	private String RecordModified;
	private Float LabourBudgetHours;
	private short MultiEquip;
	private Long SvcTypeID;
	private Long MaintContractID;
	private String VatRegNo;
	private String TaxExemptExpiryDate;
	
	/**
	 * Leaves every boxed field null and every primitive 0; TableParser uses it to make the empty
	 * object that setFrom then fills.
	 */
	public JobDetails()
	{
		
	}
	
	/**
	 * Sets only the key, so every other field keeps its default of null or 0.
	 */
	public JobDetails(Long JobID)
	{
		this.JobID=JobID;
	}
	
	/**
	 * Arguments are positional and follow the field order, and many neighbours share a type (for
	 * example Address1 to Address4 are all String), so swapped arguments still compile; match
	 * callers against this order.
	 */
	public JobDetails(Long JobID, int SiteID, int CustomerID, String ContactName, String ContactTel, Integer JobTypeID, String ToDo, Long EquipID, String SiteName, String Address1, String Address2, String Address3, String Address4, String PostCode, String CountryName, String Directions, Float Longitude, Float Latitude, String Reference, short CollectPayment, Long PriceListID, Long CustomerTaxCodeID, Float PaymentsCollected, Integer OrderNoReq, String Logged, String Due, short StandardMileage, short StandardTravelTime, Integer JobFaultID, Integer JobCauseID, Integer JobActionID, short InvSessionSummary, String RecordModified, Float LabourBudgetHours, short MultiEquip, Long SvcTypeID, Long MaintContractID, String VatRegNo, String TaxExemptExpiryDate) {
		this.JobID=JobID;
		this.SiteID=SiteID;
		this.CustomerID=CustomerID;
		this.ContactName=ContactName;
		this.ContactTel=ContactTel;
		this.JobTypeID=JobTypeID;
		this.ToDo=ToDo;
		this.EquipID=EquipID;
		this.SiteName=SiteName;
		this.Address1=Address1;
		this.Address2=Address2;
		this.Address3=Address3;
		this.Address4=Address4;
		this.PostCode=PostCode;
		this.CountryName=CountryName;
		this.Directions=Directions;
		this.Longitude=Longitude;
		this.Latitude=Latitude;
		this.Reference=Reference;
		this.CollectPayment=CollectPayment;
		this.PriceListID=PriceListID;
		this.CustomerTaxCodeID=CustomerTaxCodeID;
		this.PaymentsCollected=PaymentsCollected;
		this.OrderNoReq=OrderNoReq;
		this.Logged=Logged;
		this.Due=Due;
		this.StandardMileage=StandardMileage;
		this.StandardTravelTime=StandardTravelTime;
		this.JobFaultID=JobFaultID;
		this.JobCauseID=JobCauseID;
		this.JobActionID=JobActionID;
		this.InvSessionSummary=InvSessionSummary;
		this.RecordModified=RecordModified;
		this.LabourBudgetHours=LabourBudgetHours;
		this.MultiEquip=MultiEquip;
		this.SvcTypeID=SvcTypeID;
		this.MaintContractID=MaintContractID;
		this.VatRegNo=VatRegNo;
		this.TaxExemptExpiryDate=TaxExemptExpiryDate;
		
	}
	public Long getJobID()
	{
		return this.JobID;
	}
	
	public void setJobID(Long JobID)
	{
		this.JobID=JobID;
	}
	
	/**
	 * Returns 0 when the record was never given a site, because the field is a primitive int.
	 */
	public int getSiteID()
	{
		return this.SiteID;
	}
	
	public void setSiteID(int SiteID)
	{
		this.SiteID=SiteID;
	}
	
	public int getCustomerID()
	{
		return this.CustomerID;
	}
	
	public void setCustomerID(int CustomerID)
	{
		this.CustomerID=CustomerID;
	}
	
	public String getContactName()
	{
		return this.ContactName;
	}
	
	public void setContactName(String ContactName)
	{
		this.ContactName=ContactName;
	}
	
	public String getContactTel()
	{
		return this.ContactTel;
	}
	
	public void setContactTel(String ContactTel)
	{
		this.ContactTel=ContactTel;
	}
	
	public Integer getJobTypeID()
	{
		return this.JobTypeID;
	}
	
	public void setJobTypeID(Integer JobTypeID)
	{
		this.JobTypeID=JobTypeID;
	}
	
	public String getToDo()
	{
		return this.ToDo;
	}
	
	public void setToDo(String ToDo)
	{
		this.ToDo=ToDo;
	}
	
	public Long getEquipID()
	{
		return this.EquipID;
	}
	
	public void setEquipID(Long EquipID)
	{
		this.EquipID=EquipID;
	}
	
	public String getSiteName()
	{
		return this.SiteName;
	}
	
	public void setSiteName(String SiteName)
	{
		this.SiteName=SiteName;
	}
	
	public String getAddress1()
	{
		return this.Address1;
	}
	
	public void setAddress1(String Address1)
	{
		this.Address1=Address1;
	}
	
	public String getAddress2()
	{
		return this.Address2;
	}
	
	public void setAddress2(String Address2)
	{
		this.Address2=Address2;
	}
	
	public String getAddress3()
	{
		return this.Address3;
	}
	
	public void setAddress3(String Address3)
	{
		this.Address3=Address3;
	}
	
	public String getAddress4()
	{
		return this.Address4;
	}
	
	public void setAddress4(String Address4)
	{
		this.Address4=Address4;
	}
	
	public String getPostCode()
	{
		return this.PostCode;
	}
	
	public void setPostCode(String PostCode)
	{
		this.PostCode=PostCode;
	}
	
	public String getCountryName()
	{
		return this.CountryName;
	}
	
	public void setCountryName(String CountryName)
	{
		this.CountryName=CountryName;
	}
	
	public String getDirections()
	{
		return this.Directions;
	}
	
	public void setDirections(String Directions)
	{
		this.Directions=Directions;
	}
	
	/**
	 * Null when the row had no Longitude value; callers doing arithmetic must check for null
	 * before unboxing, and the same holds for Latitude.
	 */
	public Float getLongitude()
	{
		return this.Longitude;
	}
	
	public void setLongitude(Float Longitude)
	{
		this.Longitude=Longitude;
	}
	
	public Float getLatitude()
	{
		return this.Latitude;
	}
	
	public void setLatitude(Float Latitude)
	{
		this.Latitude=Latitude;
	}
	
	public String getReference()
	{
		return this.Reference;
	}
	
	public void setReference(String Reference)
	{
		this.Reference=Reference;
	}
	
	/**
	 * Returns the stored short unchanged; this class places no limit on its range.
	 */
	public short getCollectPayment()
	{
		return this.CollectPayment;
	}
	
	public void setCollectPayment(short CollectPayment)
	{
		this.CollectPayment=CollectPayment;
	}
	
	public Long getPriceListID()
	{
		return this.PriceListID;
	}
	
	public void setPriceListID(Long PriceListID)
	{
		this.PriceListID=PriceListID;
	}
	
	public Long getCustomerTaxCodeID()
	{
		return this.CustomerTaxCodeID;
	}
	
	public void setCustomerTaxCodeID(Long CustomerTaxCodeID)
	{
		this.CustomerTaxCodeID=CustomerTaxCodeID;
	}
	
	public Float getPaymentsCollected()
	{
		return this.PaymentsCollected;
	}
	
	public void setPaymentsCollected(Float PaymentsCollected)
	{
		this.PaymentsCollected=PaymentsCollected;
	}
	
	public Integer getOrderNoReq()
	{
		return this.OrderNoReq;
	}
	
	public void setOrderNoReq(Integer OrderNoReq)
	{
		this.OrderNoReq=OrderNoReq;
	}
	
	/**
	 * Returns the text as stored; any ordering or comparison of this value is string-based unless
	 * the caller parses it.
	 */
	public String getLogged()
	{
		return this.Logged;
	}
	
	public void setLogged(String Logged)
	{
		this.Logged=Logged;
	}
	
	public String getDue()
	{
		return this.Due;
	}
	
	public void setDue(String Due)
	{
		this.Due=Due;
	}
	
	public short getStandardMileage()
	{
		return this.StandardMileage;
	}
	
	public void setStandardMileage(short StandardMileage)
	{
		this.StandardMileage=StandardMileage;
	}
	
	public short getStandardTravelTime()
	{
		return this.StandardTravelTime;
	}
	
	public void setStandardTravelTime(short StandardTravelTime)
	{
		this.StandardTravelTime=StandardTravelTime;
	}
	
	public Integer getJobFaultID()
	{
		return this.JobFaultID;
	}
	
	public void setJobFaultID(Integer JobFaultID)
	{
		this.JobFaultID=JobFaultID;
	}
	
	public Integer getJobCauseID()
	{
		return this.JobCauseID;
	}
	
	public void setJobCauseID(Integer JobCauseID)
	{
		this.JobCauseID=JobCauseID;
	}
	
	public Integer getJobActionID()
	{
		return this.JobActionID;
	}
	
	public void setJobActionID(Integer JobActionID)
	{
		this.JobActionID=JobActionID;
	}
	
	public short getInvSessionSummary()
	{
		return this.InvSessionSummary;
	}
	
	public void setInvSessionSummary(short InvSessionSummary)
	{
		this.InvSessionSummary=InvSessionSummary;
	}
	
	/**
	 * Filled by setFrom from the RecordModified column like every other field; nothing in this
	 * class updates it when a setter changes the record.
	 */
	public String getRecordModified()
	{
		return this.RecordModified;
	}
	
	public void setRecordModified(String RecordModified)
	{
		this.RecordModified=RecordModified;
	}
	
	public Float getLabourBudgetHours()
	{
		return this.LabourBudgetHours;
	}
	
	public void setLabourBudgetHours(Float LabourBudgetHours)
	{
		this.LabourBudgetHours=LabourBudgetHours;
	}
	
	public short getMultiEquip()
	{
		return this.MultiEquip;
	}
	
	public void setMultiEquip(short MultiEquip)
	{
		this.MultiEquip=MultiEquip;
	}
	
	public Long getSvcTypeID() {
		return this.SvcTypeID;
	}
	
	public void setSvcTypeID(Long SvcTypeID) {
		this.SvcTypeID=SvcTypeID;
	}
	
	public Long getMaintContractID() {
		return this.MaintContractID;
	}
	
	public void setMaintContractID(Long MaintContractID) {
		this.MaintContractID=MaintContractID;
	}
	
	public String getVatRegNo() {
	    return this.VatRegNo;
	}
	
	public void setVatRegNo(String VatRegNo) {
	    this.VatRegNo=VatRegNo;
	}
	
	/**
	 * Holds the text as stored, and null when the column was absent from the row.
	 */
	public String getTaxExemptExpiryDate() {
	    return this.TaxExemptExpiryDate;
	}
	
	public void setTaxExemptExpiryDate(String TaxExemptExpiryDate) {
	    this.TaxExemptExpiryDate=TaxExemptExpiryDate;
	}
	
	/**
	 * Turns a whole DataTable into a list of JobDetails, one per ContentValues row.
	 */
	public static class TableParser extends DataTableParser<JobDetails> {

		@Override
		public AbstractList<JobDetails> getEntities(DataTable dt) {
			// A fresh list for each call, so an empty table yields an empty list rather than null.
			ArrayList<JobDetails> result=new ArrayList<JobDetails>();
			// Rows are added in the order dt.getData() returns them, so the result matches the
			// table's row order.
			for(ContentValues cv:dt.getData()) {
				// setFrom returns the object it filled, which lets the new instance go straight
				// into the list.
				result.add(new JobDetails().setFrom(cv));
			}
			return result;
		}
		
	}
	
	

	/**
	 * Overwrites every field from the row, so reusing an instance replaces all earlier values; a
	 * key missing from the row sets a boxed field to null.
	 */
	@Override
	public JobDetails setFrom(ContentValues cv) {
		// Keys must match the column names exactly, including case; a misspelt key just reads as
		// absent.
		this.JobID=cv.getAsLong("JobID");
		// getAsInteger returns null when the key is absent or cannot be converted, and unboxing
		// that null into the int field throws NullPointerException, so every row must carry SiteID
		// and CustomerID.
		this.SiteID=cv.getAsInteger("SiteID");
		this.CustomerID=cv.getAsInteger("CustomerID");
		this.ContactName=cv.getAsString("ContactName");
		this.ContactTel=cv.getAsString("ContactTel");
		this.JobTypeID=cv.getAsInteger("JobTypeID");
		this.ToDo=cv.getAsString("ToDo");
		this.EquipID=cv.getAsLong("EquipID");
		this.SiteName=cv.getAsString("SiteName");
		this.Address1=cv.getAsString("Address1");
		this.Address2=cv.getAsString("Address2");
		this.Address3=cv.getAsString("Address3");
		this.Address4=cv.getAsString("Address4");
		this.PostCode=cv.getAsString("PostCode");
		this.CountryName=cv.getAsString("CountryName");
		this.Directions=cv.getAsString("Directions");
		// getAsFloat converts a numeric or numeric-text value; a missing key leaves Longitude null
		// rather than throwing, because the field is boxed.
		this.Longitude=cv.getAsFloat("Longitude");
		this.Latitude=cv.getAsFloat("Latitude");
		this.Reference=cv.getAsString("Reference");
		// Narrowed through Number.shortValue, so a stored 70000 becomes 70000 − 65536 = 4464; a
		// missing key throws on unboxing, as it does for the other four short columns.
		this.CollectPayment=cv.getAsShort("CollectPayment");
		this.PriceListID=cv.getAsLong("PriceListID");
		this.CustomerTaxCodeID=cv.getAsLong("CustomerTaxCodeID");
		this.PaymentsCollected=cv.getAsFloat("PaymentsCollected");
		this.OrderNoReq=cv.getAsInteger("OrderNoReq");
		// Copied as a String with no conversion, so any format the source uses passes through
		// unchanged.
		this.Logged=cv.getAsString("Logged");
		this.Due=cv.getAsString("Due");
		this.StandardMileage=cv.getAsShort("StandardMileage");
		this.StandardTravelTime=cv.getAsShort("StandardTravelTime");
		this.JobFaultID=cv.getAsInteger("JobFaultID");
		this.JobCauseID=cv.getAsInteger("JobCauseID");
		this.JobActionID=cv.getAsInteger("JobActionID");
		this.InvSessionSummary=cv.getAsShort("InvSessionSummary");
		this.RecordModified=cv.getAsString("RecordModified");
		this.LabourBudgetHours=cv.getAsFloat("LabourBudgetHours");
		this.MultiEquip=cv.getAsShort("MultiEquip");
		this.SvcTypeID=cv.getAsLong("SvcTypeID");
		this.MaintContractID=cv.getAsLong("MaintContractID");
		this.VatRegNo=cv.getAsString("VatRegNo");
		this.TaxExemptExpiryDate=cv.getAsString("TaxExemptExpiryDate");
		// Returning this lets the call chain directly onto a constructor, as getEntities does.
		return this;
	}
	
	

}
