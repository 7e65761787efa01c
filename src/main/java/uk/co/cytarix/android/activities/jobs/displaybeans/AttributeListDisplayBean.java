/*
 * Wraps an attribute for the selected attributes list, where each entry is either a category
 * header built from a name alone or an attribute built from an AttributeTableBean. Both kinds
 * carry a category name and an attribute sort order so one list can order headers and attributes
 * together, and a null bean marks a header. The selected flag is kept alongside but left out of
 * equals and hashCode.
 */
package uk.co.cytarix.android.activities.jobs.displaybeans;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.tablebeans.lookups.AttributeTableBean;

/**
 * Wrapper class for AttributeTableBean that adds additional data required for display in the selected attributes list.
 */
public class AttributeListDisplayBean implements DisplayBean
{


	private static final long serialVersionUID = -895698326553117935L;
	protected boolean selected = false;
    protected String sortCategoryName;
	protected Integer sortAttributeOrder;
    protected AttributeTableBean attribBean;

    /**
     * Construct from just a category name. Used for category bean in list display.
     * 
     * @param catName 
     * 		attribute category name to be displayed in the category item
     */
    public AttributeListDisplayBean(final String catName)
    {
    	this.sortCategoryName = catName;
    	// Order -1 puts a header ahead of its category's attributes under an ascending sort
    	// whenever their orders are zero or more.
    	this.sortAttributeOrder = -1;
    	this.attribBean = null;
    }

    /**
     * Construct from AttributeTableBean. Used for attribute entries in the list display.
     * 
     * @param bean
     * 		attribute bean
     */
    public AttributeListDisplayBean(final AttributeTableBean bean)
    {
       	this.attribBean = bean;
       	this.sortCategoryName = bean.getAttributeCatName();
       	// The bean must give a non-null sort order, because getSortAttributeOrder unboxes it to
       	// int.
       	this.sortAttributeOrder = bean.getSortOrder();
       	this.selected = false;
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
    	return (attribBean == null);
    }
    
    public boolean isAttributeEntry()
    {
    	return (attribBean != null);
    }
    
    public AttributeTableBean getAttribBean()
    {
    	return attribBean;
    }
    
    public void setSelected(boolean value)
    {
    	this.selected = value;
    }
    
    public boolean isSelected()
    {
    	return selected;
    }

    @Override
    public boolean equals(Object obj)
    {
    	if (obj == null)
    	{
    		return false;
    	}
    	if (obj == this)
    	{
    		return true;
    	}
    	if (obj.getClass() != getClass())
    	{
    		return false;
    	}
    	final AttributeListDisplayBean rhs = (AttributeListDisplayBean) obj;
    	// Selection is excluded, so ticking an entry leaves its equality and hash code unchanged;
    	// these three fields are the same ones hashed below.
    	return new EqualsBuilder().
    			append(sortCategoryName, rhs.sortCategoryName).
    			append(sortAttributeOrder, rhs.sortAttributeOrder).
    			append(attribBean, rhs.attribBean).
    			isEquals();
    }

    @Override
    public int hashCode()
    {
    	return new HashCodeBuilder(17, 37)
    	.append(sortCategoryName)
    	.append(sortAttributeOrder)
    	.append(attribBean)
    	.toHashCode();
    }
    
	@Override
	public String toString()
	{
	    return new ToStringBuilder(this).
	    append("attribute", isAttributeEntry()).
		append("sortCategoryName", sortCategoryName).
		append("sortAttributeOrder", sortAttributeOrder).
		append("bean", attribBean).
		append("selected", selected).
	    toString();
	}
    
}
