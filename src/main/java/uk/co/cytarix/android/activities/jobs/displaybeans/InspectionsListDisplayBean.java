package uk.co.cytarix.android.activities.jobs.displaybeans;

import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;

public class InspectionsListDisplayBean implements DisplayBean
{

	private static final long serialVersionUID = 4143739178232312099L;
    protected String categoryName;
	protected int sortCategoryOrder;
    protected InspectionDetailsTableBean inspectDetailBean;
	protected int sortLineOrder;

   
    /**
     * Construct from an InspectionDetailTableBean. Used for standard display items (not a category header).
     * 
     * @param bean
     * 		inspection details bean to use as a basis for the display bean
     */
    public InspectionsListDisplayBean(final InspectionDetailsTableBean bean)
    {
       	// The bean must be non-null. Its category name and both sort orders are copied here.
       	this.inspectDetailBean = bean;
       	this.categoryName = bean.getAttributeCatName();
       	this.sortCategoryOrder = bean.getSortCategoryOrder();
       	this.sortLineOrder = bean.getSortLineOrder();
    }
    
    /**
     * Construct from an category name and sort order. Used for category header items.
     * 
     * @param catName
     * 		category name
     * @param catSortOrder
     * 		category sort order (sort by this first when displaying display beans)
     */
    public InspectionsListDisplayBean(final String catName, final Integer catSortOrder)
    {
       	// catSortOrder is unboxed into an int, so null throws NullPointerException. Headers leave
       	// sortLineOrder at 0.
       	this.categoryName = catName;
       	this.sortCategoryOrder = catSortOrder;
    	this.inspectDetailBean = null;
    }

    public String getCategoryName()
    {
    	return categoryName;
    }
    
    public Integer getSortCategoryOrder()
    {
    	return sortCategoryOrder;
    }
    
    public int getSortLineOrder()
    {
    	return sortLineOrder;
    }

    public boolean isCategoryEntry()
    {
    	return (inspectDetailBean == null);
    }
    
    public boolean isAttributeEntry()
    {
    	return (inspectDetailBean != null);
    }

    public InspectionDetailsTableBean getInspectDetailBean()
    {
		return inspectDetailBean;
	}

	/**
	 * Setting null turns this entry into a category header, since isCategoryEntry only tests for
	 * null.
	 */
	public void setInspectDetailBean(final InspectionDetailsTableBean inspectDetailBean)
	{
		this.inspectDetailBean = inspectDetailBean;
	}

}
