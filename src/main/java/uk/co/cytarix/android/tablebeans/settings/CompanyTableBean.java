/*
 * Holds a company ID and name, and copies both to and from ContentValues under the CompanyID and
 * CompanyName keys.
 */
package uk.co.cytarix.android.tablebeans.settings;

import android.content.ContentValues;

import uk.co.cytarix.android.utils.data.AbstractBean;

/**
 * The Class CompanyTableBean
 * 
 */
public class CompanyTableBean extends AbstractBean
{

    private static final long serialVersionUID = 1L;

    public static final String[] COLUMNS = { "CompanyID", "CompanyName" };

    public static final String COMPANY_ID = "CompanyID";
    public static final String COMPANY_NAME = "CompanyName";

    private Integer companyID;
    private String companyName;

    @Override
    public void setFrom(ContentValues cv)
    {
        // getAsInteger gives null when the key is absent or cannot be converted, leaving companyID
        // null.
        companyID = cv.getAsInteger(COMPANY_ID);
        companyName = cv.getAsString(COMPANY_NAME);
    }

    @Override
    public void setContentValues(ContentValues cv)
    {
        cv.put(COMPANY_ID, companyID);
        cv.put(COMPANY_NAME, companyName);
    }

    /**
     * Unboxes the Integer field, so calling this while companyID is null throws
     * NullPointerException.
     */
    public int getCompanyID()
    {
        return companyID;
    }

    public void setCompanyID(int companyID)
    {
        this.companyID = companyID;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

}
