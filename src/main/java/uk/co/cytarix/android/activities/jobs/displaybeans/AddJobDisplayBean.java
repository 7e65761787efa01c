/*
 * Holds the values entered on the add job screen as public fields, with site, contact and
 * equipment starting as empty beans rather than null. clone gives a shallow copy, and equals and
 * hashCode use the same seven fields, so a copy stays equal to its source until a field is
 * reassigned or a shared bean is changed.
 */
package uk.co.cytarix.android.activities.jobs.displaybeans;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.equipment.search.EquipmentBean;
import uk.co.cytarix.android.activities.site.SiteBean;
import uk.co.cytarix.android.activities.site.SiteContactBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;

/**
 * Display bean for the add job screen.
 *
 */
public class AddJobDisplayBean 
implements DisplayBean, Cloneable
{
	
	private static final long serialVersionUID = 1L;
	public SiteBean site = new SiteBean();
	public SiteContactBean contact = new SiteContactBean();
	public String orderNo;
	public JobTypeTableBean jobType;
	public SvcTypeTableBean svcType;
	public String toDo;
	public LocalDateTime dueDate;
	public EquipmentBean equipment = new EquipmentBean();

	@Override
	public AddJobDisplayBean clone() throws CloneNotSupportedException
	{
		// Object.clone copies field references only, so the clone and this bean share the same
		// site, contact and equipment objects.
		return (AddJobDisplayBean)super.clone();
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
		final AddJobDisplayBean rhs = (AddJobDisplayBean) obj;
		// dueDate takes no part in equality or in hashCode, so two beans differing only in due
		// date are equal.
		return new EqualsBuilder().
		             append(site, rhs.site).
		             append(contact, rhs.contact).
		             append(orderNo, rhs.orderNo).
		             append(toDo, rhs.toDo).
		             append(equipment, rhs.equipment).
		             append(jobType, rhs.jobType).
		             append(svcType, rhs.svcType).
		             isEquals();
	}

	@Override
	public int hashCode()
	{
	  return new HashCodeBuilder(19, 3).
	     append(site).
	     append(contact).
	     append(orderNo).
	     append(toDo).
	     append(equipment).
	     append(jobType).
	     append(svcType).
	     toHashCode();
	}
}
