/*
 * Describes the SiteFind service call. The constructor registers the search inputs and three
 * result names as request properties. siteSearch passes the same inputs, by class name, to the
 * shared remote-data routine.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class SiteFind extends MiderelWebMethod {

    public static final String SERVICE_NAME = SiteFind.class.getName();

    private static final String METHOD_NAME = "SiteFind";
    private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/SiteFind";

    private static final String SITE_NAME = "SiteName";
    private static final String SITE_ADDRESS = "SiteAddress";
    private static final String SITE_PHONE_NO = "SitePhoneNo";
    private static final String RECORD_LIMIT = "RecordLimit";
    public static final String SITES = "Sites";
    public static final String SITE_CONTACTS = "SiteContacts";
    public static final String SITE_LOCATIONS = "SiteLocations";


    /**
     * siteSearch builds its Object array in this parameter order, so the two lists must stay
     * aligned.
     */
    public SiteFind(String siteNamePart, String siteAddress, String phoneNo, int recordLimit) {
        super(METHOD_NAME, SOAP_ACTION, 0, "");
        this.addProperty(SITE_NAME, siteNamePart);
        this.addProperty(SITE_ADDRESS, siteAddress);
        this.addProperty(SITE_PHONE_NO, phoneNo);
        this.addProperty(RECORD_LIMIT, recordLimit);
        // The one-argument form registers an output name with no input value.
        this.addProperty(SITES);
        this.addProperty(SITE_CONTACTS);
        this.addProperty(SITE_LOCATIONS);
    }

    /**
     * recordLimit is boxed into the array, and syncRequests are forwarded unchanged to
     * getRemoteData.
     */
    public static MiderelWebResponse siteSearch(String siteName, String siteAddress, String phoneNo, int recordLimit, String... syncRequests) throws MiderelRemoteDataException {
        return MiderelWebMethod.getRemoteData(SERVICE_NAME, new Object[]{siteName, siteAddress, phoneNo, recordLimit}, syncRequests);
    }
}
