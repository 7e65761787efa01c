/*
 * Wraps an equipment attribute record for a categorised list, with a null record marking a
 * category header made from a name alone. Headers get a fixed sort order of -99999, and attributes
 * take their category name and sort order from the record. equals and hashCode stay those of
 * Object, so two wrappers of the same record are not equal.
 */
package uk.co.cytarix.android.activities.jobs.displaybeans;

import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.tablebeans.equipment.AbstractEquipAttributesTableBean;

public class EquipAttributesListDisplayBean implements DisplayBean
{

	private static final long serialVersionUID = 6944600141207367400L;
	/**
	 * Under an ascending sort on attribute order, a header precedes every attribute of its
	 * category whose order is above this value.
	 */
	private static final Integer CAT_SORT_ORDER = -99999;
    protected String sortCategoryName;
	protected Integer sortAttributeOrder;
    protected AbstractEquipAttributesTableBean equipAttribBean;

    public EquipAttributesListDisplayBean(final AbstractEquipAttributesTableBean bean)
    {
       	this.equipAttribBean = bean;
       	this.sortCategoryName = bean.getAttributeCategoryName();
       	// Must be non-null, since getSortAttributeOrder unboxes it to int.
       	this.sortAttributeOrder = bean.getAttributeSortOrder();
    }
    
    public EquipAttributesListDisplayBean(final String catName)
    {
    	this.sortCategoryName = catName;
    	this.sortAttributeOrder = CAT_SORT_ORDER;
    	this.equipAttribBean = null;
    }
    
    public int getSortAttributeOrder()
    {
    	return sortAttributeOrder;
    }
    
    
    public String getSortCategoryName()
    {
    	return sortCategoryName;
    }
    
    public boolean isCategoryEntry()
    {
    	return (equipAttribBean == null);
    }
    
    public boolean isAttributeEntry()
    {
    	return (equipAttribBean != null);
    }
    
    public AbstractEquipAttributesTableBean getEquipAttribBean()
    {
    	return equipAttribBean;
    }
    
    @Override
	public String toString()
	{
	    return new ToStringBuilder(this).
	    append("attribute", isAttributeEntry()).
		append("sortCategoryName", sortCategoryName).
		append("sortAttributeOrder", sortAttributeOrder).
		append("bean", equipAttribBean).
		toString();
	}
}
