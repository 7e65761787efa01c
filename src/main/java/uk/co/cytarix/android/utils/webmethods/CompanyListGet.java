package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

/**
 * Company list web method, retrieves company details for use in selecting the
 * company to log into.
 * 
 */
public class CompanyListGet extends MiderelWebMethod {

	public static final String SERVICE_NAME = CompanyListGet.class.getName();

	
	public static final String COMPANY_LIST_GET_RESULT 	= "CompanyListGetResult";
	private static final String METHOD_NAME 					= "CompanyListGet";	
	private static final String SOAP_ACTION					= "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/CompanyListGet";	
	
	/* 
	 * Set up the call to the soap method
	 */
	public CompanyListGet() {		
		// No properties are added here. The result property is named when getCompanies makes the
		// call.
		super(METHOD_NAME, SOAP_ACTION, 0, "");
	}

    /**
     * The read timeout is fixed at 15000 for this call only.
     */
    @Override
    public Integer getReadTimeout() {
        return 15000;
    }
    /**
	 * Call the retrieve company list web method
	 * 
	 * @return MiderelWebResponse
     */
	public static MiderelWebResponse getCompanies() throws MiderelRemoteDataException
	{
		// No input parameters are sent.
		return getRemoteData(SERVICE_NAME, new Object[] {}, COMPANY_LIST_GET_RESULT);
    }
}
