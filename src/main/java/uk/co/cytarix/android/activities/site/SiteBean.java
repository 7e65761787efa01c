/*
 * Holds one customer site from a search, read from and written to ContentValues under the COLUMNS
 * keys, or built from an EquipmentBean. Its address helpers join the non-blank lines. The contacts
 * list is filled outside this class and is searched by contactId. Equality and hash use only
 * customerId, so a set or map keeps one bean per site.
 */
package uk.co.cytarix.android.activities.site;

import android.content.ContentValues;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.activities.equipment.search.EquipmentBean;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.NonPersistentBean;

/**
 * A customer site as returned by the site search, with its contacts. Identity is the customerId.
 */
public class SiteBean extends NonPersistentBean {

	private static final long serialVersionUID = 1L;

	// fields

	private static final String CUSTOMER_ID = "CustomerID";
	private static final String NAME = "Name";
	private static final String ADDRESS1 = "Address1";
	private static final String ADDRESS2 = "Address2";
	private static final String ADDRESS3 = "Address3";
	private static final String ADDRESS4 = "Address4";
	private static final String POST_CODE = "PostCode";
	private static final String PHONE = "Phone";
	private static final String ORDER_NO_REQUIRED = "OrderNoRequired";
	private static final String CONTACT_ID = "ContactID";

	/**
	 * The keys setFrom reads and setContentValues writes; contacts have no column and are not
	 * carried through ContentValues.
	 */
	public static final String[] COLUMNS = {
			CUSTOMER_ID,
			NAME,
			ADDRESS1,
			ADDRESS2,
			ADDRESS3,
			ADDRESS4,
			POST_CODE,
			PHONE,
			ORDER_NO_REQUIRED,
			CONTACT_ID
	};

	/**
	 * Stays 0 until set, which is what isNew tests.
	 */
	public Integer customerId = 0;
	public String name;
	public String address1;
	public String address2;
	public String address3;
	public String address4;
	public String postCode;
	public String phone;
	public Boolean orderNoRequired = false;
	/**
	 * The site's own contact, 0 when it has none.
	 */
	public Integer contactId = 0;
	/**
	 * Starts empty and is filled only outside this class; neither constructor nor setFrom adds to
	 * it.
	 */
	public ArrayList<SiteContactBean> contacts = new ArrayList<SiteContactBean>();

	public SiteBean() {}

	/**
	 * The site of the given equipment, with the equipment's contact as the site contact. The
	 * contacts are not copied.
	 */
	public SiteBean(EquipmentBean equipment) {
		customerId = equipment.getSiteId();
		name = equipment.getName();
		address1 = equipment.getAddress1();
		address2 = equipment.getAddress2();
		address3 = equipment.getAddress3();
		address4 = equipment.getAddress4();
		postCode = equipment.getPostCode();
		phone = equipment.getPhone();
		orderNoRequired = equipment.isOrderNoRequired();
		// A null contact id from the equipment is kept as it is and would make getEquipmentContact
		// throw.
		contactId = equipment.getContactId();
	}

	@Override
	public void setFrom(ContentValues values) {
		// A missing or empty id becomes 0, as for a new site.
		customerId = StringUtils.isEmpty(values.getAsString(CUSTOMER_ID)) ? 0 : values.getAsInteger(CUSTOMER_ID);
		name = values.getAsString(NAME);
		address1 = values.getAsString(ADDRESS1);
		address2 = values.getAsString(ADDRESS2);
		address3 = values.getAsString(ADDRESS3);
		address4 = values.getAsString(ADDRESS4);
		postCode = values.getAsString(POST_CODE);
		phone = values.getAsString(PHONE);
		// The boolean is read through AbstractBean.getBoolean.
		orderNoRequired = AbstractBean.getBoolean(ORDER_NO_REQUIRED, values);
		contactId = StringUtils.isEmpty(values.getAsString(CONTACT_ID)) ? 0 : values.getAsInteger(CONTACT_ID);
	}

	@Override
	public void setContentValues(ContentValues values) {
		// Writes the same keys setFrom reads, so a bean written and read back keeps its fields but
		// not its contacts.
		values.put(CUSTOMER_ID, customerId);
		values.put(NAME, name);
		values.put(ADDRESS1, address1);
		values.put(ADDRESS2, address2);
		values.put(ADDRESS3, address3);
		values.put(ADDRESS4, address4);
		values.put(POST_CODE, postCode);
		values.put(PHONE, phone);
		values.put(ORDER_NO_REQUIRED, orderNoRequired);
		values.put(CONTACT_ID, contactId);
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public String getName() {
		return name;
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
		return postCode;
	}

	public String getPhone() {
		return phone;
	}

	public Boolean isOrderNoRequiredBeforeJob() {
		return orderNoRequired;
	}

	public boolean isNew() {
		// Default customerId 0 counts as new.
		return customerId == 0;
	}

	/**
	 * The address lines and postcode that are not blank, one per line.
	 */
	public String getMultilineAddress() {
		return joinAddress("\n");
	}

	/**
	 * The address lines and postcode that are not blank, separated by commas, e.g. "1 High St,
	 * Town, AB1 2CD".
	 */
	public String getSingleLineAddress() {
		return joinAddress(", ");
	}

	/**
	 * Blank lines are skipped and the rest trimmed, e.g. "1 High St", "  ", null, "Town", "AB1
	 * 2CD" with ", " gives "1 High St, Town, AB1 2CD". When every line is blank the result is
	 * empty.
	 */
	private String joinAddress(String separator) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String line : new String[] { address1, address2, address3, address4, postCode }) {
			if (StringUtils.isNotBlank(line)) {
				lines.add(StringUtils.trim(line));
			}
		}
		return StringUtils.join(lines, separator);
	}

	/**
	 * The contact whose id is the site's contact id, or a new, empty contact when there is none in
	 * contacts.
	 */
	public SiteContactBean getEquipmentContact() {
		for (SiteContactBean contact : contacts) {
			// Compared with equals, since the two Integer objects can be different instances with
			// the same value.
			if (contactId.equals(contact.getContactId())) {
				return contact;
			}
		}
		// The empty contact is not added to contacts, so a later call makes another.
		return new SiteContactBean();
	}

	@Override
	public boolean equals(Object obj) {
		// Two beans with the same id are equal even if their other details differ.
		if (obj == null) return false;
		if (obj == this) return true;
		// An exact class match, so an instance of a subclass never equals a SiteBean with the same
		// id.
		if (obj.getClass() != getClass()) return false;
		SiteBean other = (SiteBean) obj;
		return new EqualsBuilder()
				.append(this.customerId, other.customerId)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses only customerId, matching equals, so beans that are equal always share a hash.
		return new HashCodeBuilder(47,13)
				.append(customerId)
				.toHashCode();
	}
}
