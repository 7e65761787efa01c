/*
 * Holds one job site's name, contact, four address lines, postcode, country, directions,
 * coordinates and tax details, and copies them to and from named ContentValues columns.
 * JobTableBean passes its own ContentValues to setContentValues and setFrom, so the site columns
 * sit in the same row as the job columns. getAddress builds an Android Address from the fields,
 * and getLocationUri turns that Address into a geo: Uri. getFormattedAddress joins the address
 * lines into newline-separated text. getTaxCodeIdToUse chooses between the exempt tax code and the
 * customer tax code for a visit date.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.location.Address;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.financial.TaxSystem;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * Used to contain information about a job site (customer location).
 * It is used as part of the JobTableBean.
 */
public class JobSiteBean extends AbstractBean
{

    /**
     * Serial version for Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * Log tag used by getTaxCodeIdToUse and getLocationUri.
     */
    private static final String TAG = JobSiteBean.class.getSimpleName();

    //Constants for column names
    private static final String COL_SITENAME = "SiteName";
    private static final String COL_CONTACTNAME = "ContactName";
    private static final String COL_CONTACTTEL = "ContactTel";
    private static final String COL_ADDRESS1 = "Address1";
    private static final String COL_ADDRESS2 = "Address2";
    private static final String COL_ADDRESS3 = "Address3";
    private static final String COL_ADDRESS4 = "Address4";
    private static final String COL_POSTCODE = "PostCode";
    private static final String COL_COUNTRYNAME = "CountryName";
    private static final String COL_DIRECTIONS = "Directions";
    private static final String COL_SITEID = "SiteID";
    private static final String COL_LONGITUDE = "Longitude";
    private static final String COL_LATITUDE = "Latitude";
    private static final String COL_CUSTOMERTAXCODEID = "CustomerTaxCodeID";
    private static final String COL_VAT_REGISTRATION_NUMBER = "VatRegNo";
    private static final String COL_VAT_EXEMPT_EXPIRY_DATE = "TaxExemptExpiryDate";

    /**
     * Both fields feed the US exemption test in getTaxCodeIdToUse. They are package-private, like
     * the fields below, so JobTableBean reads them directly.
     */
    String vatRegNo;
    LocalDate taxExemptExpiryDate;
    //Data elements
    String siteName = null;
    String contactName = null;
    String contactTel = null;
    String address1 = null;
    String address2 = null;
    String address3 = null;
    String address4 = null;
    String postcode = null;
    String countryName = null;
    String directions = null;
    Integer siteID = null;
    Float longitude = null;
    Float latitude = null;
    Integer customerTaxCodeID = null;

    @Override
    public void setContentValues(ContentValues values)
    {
        putValue(COL_SITENAME, siteName, values);
        putValue(COL_CONTACTNAME, contactName, values);
        putValue(COL_CONTACTTEL, contactTel, values);
        putValue(COL_ADDRESS1, address1, values);
        putValue(COL_ADDRESS2, address2, values);
        putValue(COL_ADDRESS3, address3, values);
        putValue(COL_ADDRESS4, address4, values);
        putValue(COL_POSTCODE, postcode, values);
        putValue(COL_COUNTRYNAME, countryName, values);
        putValue(COL_DIRECTIONS, directions, values);
        putValue(COL_SITEID, siteID, values);
        putValue(COL_CUSTOMERTAXCODEID, customerTaxCodeID, values);
        putValue(COL_LONGITUDE, longitude, values);
        putValue(COL_LATITUDE, latitude, values);
        putValue(COL_VAT_REGISTRATION_NUMBER, vatRegNo, values);
        putValue(COL_VAT_EXEMPT_EXPIRY_DATE, taxExemptExpiryDate, values);
    }

    @Override
    public void setFrom(ContentValues values)
    {
        siteName = getString(COL_SITENAME, values, false);
        contactName = getString(COL_CONTACTNAME, values, false);
        contactTel = getString(COL_CONTACTTEL, values, false);
        address1 = getString(COL_ADDRESS1, values, false);
        address2 = getString(COL_ADDRESS2, values, false);
        address3 = getString(COL_ADDRESS3, values, false);
        address4 = getString(COL_ADDRESS4, values, false);
        postcode = getString(COL_POSTCODE, values, false);
        countryName = getString(COL_COUNTRYNAME, values, false);
        directions = getString(COL_DIRECTIONS, values, false);
        // siteID is the only site field read with the flag set to true; every other site field
        // passes false.
        siteID = getInteger(COL_SITEID, values, true);
        customerTaxCodeID = getInteger(COL_CUSTOMERTAXCODEID, values, false);
        longitude = getFloat(COL_LONGITUDE, values, false);
        latitude = getFloat(COL_LATITUDE, values, false);
        vatRegNo = getString(COL_VAT_REGISTRATION_NUMBER, values, false);
        taxExemptExpiryDate = getDate(COL_VAT_EXEMPT_EXPIRY_DATE, values, false);
    }

    /**
     * Gets the site ID of this site
     */
    public Integer getSiteId()
    {
        return siteID;
    }

    /**
     * Gets the site name of the site
     */
    public String getSiteName()
    {
        return siteName;
    }

    public String getAddress1() {
    	return address1;
    }

    public String getAddress2() {
    	return address2;
    }

    public String getAddress3() {
    	return address3;
    }

    public String getAddress4() {
    	return address4;
    }

    public String getPostCode() {
    	return postcode;
    }

    public String getCountryName() {
		return countryName;
    }

	public String getTelephone()
    {
		return contactTel;
    }

	public Address getAddress() {
    	Address address = new Address(Locale.getDefault());
    	int addrLine = 0;
    	if(StringUtils.isNotEmpty(address1)) {
    		address.setAddressLine(addrLine++, address1);
    	}
    	if(StringUtils.isNotEmpty(address2)) {
    		address.setAddressLine(addrLine++, address2);
    	}
    	if(StringUtils.isNotEmpty(address3)) {
    		address.setAddressLine(addrLine++, address3);
    	}
    	if(StringUtils.isNotEmpty(address4)) {
    		address.setAddressLine(addrLine++, address4);
    	}
    	// Coordinates are set only when present, so hasLatitude and hasLongitude stay false
    	// otherwise; getLocationUri relies on this to pick its Uri form.
    	if(latitude!=null) {
    		address.setLatitude(latitude);
    	}
    	if(longitude!=null) {
    		address.setLongitude(longitude);
    	}
    	// Collapses runs of whitespace and trims the ends, so "AB1  2CD " becomes "AB1 2CD"; a
    	// null postcode stays null.
    	address.setPostalCode(StringUtils.normalizeSpace(postcode));
    	address.setCountryName(countryName);
    	address.setPremises(siteName); //The site name is held as the premises
    	return address;
    }

	/**
     * Gets the address in a formatted form
     * @return the site address in a string, separated by \n
     */
    public String getFormattedAddress()
    {
    	StringBuilder stringBuilder = new StringBuilder();
    	String[] addrLines = {address1,address2,address3,address4,postcode};
    	// The flag puts a newline only between non-empty lines, never first or last. Address1 "1
    	// Road", an empty address2 to address4, and postcode "X" give "1 Road\nX". Country and
    	// site name are left out, and all-empty input gives "".
    	boolean addressStarted = false;
    	for(String addrLine:addrLines) {
    		if(StringUtils.isNotEmpty(addrLine)) {
    			if(addressStarted) {
    				stringBuilder.append('\n');
    			}
    			stringBuilder.append(addrLine);
    			addressStarted = true;
    		}
    	}
        return stringBuilder.toString();
    }

    /**
     * The exempt code is returned only when the configured tax system is US, a VAT registration
     * number is present, and the expiry date is not before the visit. An expiry on the visit date
     * still counts, but a visit one day later falls back to the customer tax code, which may be
     * null.
     */
    public Integer getTaxCodeIdToUse(LocalDate visitDate) {
        if (TaxSystem.US.equals(SettingsTableManager.getTaxSystem()) && StringUtils.isNotEmpty(vatRegNo) && taxExemptExpiryDate != null
                && !taxExemptExpiryDate.isBefore(visitDate)) {
            Log.d(TAG, "Using exempt code for US tax based job");
            return SettingsTableManager.getTaxCodeExempt();
        }
        return customerTaxCodeID;
    }

    public Uri getLocationUri() {
    	Address address = getAddress();
    	StringBuilder locationUri;
    	if(address.hasLatitude() && address.hasLongitude()) {
    		locationUri = new StringBuilder("geo:").append(address.getLatitude()).append(',').append(address.getLongitude());
    	} else {
    		locationUri = new StringBuilder("geo:0,0?");
        	if(StringUtils.isNotEmpty(address.getPostalCode())) {
        		locationUri.append("q=").append(address.getPostalCode());
        	} else {
        		StringBuilder addr = new StringBuilder();
        		for(int i=0; i<3; i++) {
        			if(StringUtils.isNotEmpty(address.getAddressLine(i))) {
        				addr.append(address.getAddressLine(i)).append(" ");
        			}
        		}
        		locationUri.append("q=").append(addr.toString());
        	}
    	}
    	// "geo:0,0?q=" is exactly 10 characters, so an empty search yields null. Any coordinate
    	// form is longer and always passes. The site name is then appended in brackets before
    	// Uri.parse.
    	if(locationUri.length()>10) {
    		locationUri.append(" (" + siteName + ")");
    		String locationUriString = locationUri.toString();
    		Log.d(TAG,"Location Uri is "+locationUriString);
    		return Uri.parse(locationUriString);
    	} else {
    		return null;
    	}
	}


}
