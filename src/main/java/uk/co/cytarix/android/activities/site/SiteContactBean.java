/*
 * Holds one site contact and converts it to and from ContentValues columns, a Parcel and display
 * text. Equality and hashing rest on the customer and contact ids alone, while sort order comes
 * from the name and phone text. setName splits a list of name parts into first and last names.
 */
package uk.co.cytarix.android.activities.site;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

public class SiteContactBean extends NonPersistentBean
		implements Parcelable, Comparable<SiteContactBean> {

	private static final long serialVersionUID = 1L;

	// fields

	private static final String CUSTOMER_ID = "CustomerID";
	private static final String CONTACT_ID = "ContactID";
	public static final String FIRST_NAME = "FirstName";
	public static final String LAST_NAME = "LastName";
	public static final String TELEPHONE = "Telephone";

	/**
	 * Lists the column names in the same order that setFrom and setContentValues use; both methods
	 * read or write all five.
	 */
	public static final String[] COLUMNS = {
			CUSTOMER_ID,
			CONTACT_ID,
			FIRST_NAME,
			LAST_NAME,
			TELEPHONE
	};

	public Integer customerId = 0;
	public Integer contactId = 0;
	public String firstName;
	public String lastName;
	public String telephone;

	@Override
	public void setFrom(ContentValues values) {
		customerId = values.getAsInteger(CUSTOMER_ID);
		contactId = values.getAsInteger(CONTACT_ID);
		firstName = values.getAsString(FIRST_NAME);
		lastName = values.getAsString(LAST_NAME);
		telephone = values.getAsString(TELEPHONE);
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put(CUSTOMER_ID, customerId);
		values.put(CONTACT_ID, contactId);
		values.put(FIRST_NAME, firstName);
		values.put(LAST_NAME, lastName);
		values.put(TELEPHONE, telephone);
	}

	public static final Parcelable.Creator<SiteContactBean> CREATOR = new Parcelable.Creator<SiteContactBean>() {
		@Override
		public SiteContactBean createFromParcel(Parcel in) {
			return new SiteContactBean(in);
		}

		@Override
		public SiteContactBean[] newArray(int size) {
			return new SiteContactBean[size];
		}
	};

	public SiteContactBean() {}

	/**
	 * Reads in exactly the order that writeToParcel writes, two ints followed by three strings;
	 * changing only one side scrambles the fields.
	 */
	public SiteContactBean(Parcel in) {
		customerId = in.readInt();
		contactId = in.readInt();
		firstName = in.readString();
		lastName = in.readString();
		telephone = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(customerId);
		out.writeInt(contactId);
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(telephone);
	}

	public String getName() {
		// The commons join treats null parts as empty text, so a contact with only a first name
		// gives "Ann " with a trailing space.
		return StringUtils.join(new String[] { firstName, lastName }, " ");
	}

	public String getPhone() {
		return this.telephone;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public Integer getContactId() {
		return contactId;
	}

	@Override
	public int compareTo(SiteContactBean another) {
		// Joins first name, last name and phone with no separator and upper-cases only the first
		// character, so "ann", "lee", "0123" sorts as "Annlee0123"; the rest of the comparison is
		// case-sensitive.
		return StringUtils.capitalize(StringUtils.join(new String[] { firstName, lastName, telephone } ))
				.compareTo(StringUtils.capitalize(StringUtils.join(new String[] { another.firstName, another.lastName, another.telephone } )));
	}

	@Override
	public String toString() {
		return getName();
	}


	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		if (obj.getClass() != getClass()) return false;
		SiteContactBean other = (SiteContactBean) obj;
		// Only the two ids take part, as in hashCode, so two contacts with the same ids but
		// different names are equal.
		return new EqualsBuilder()
				.append(this.customerId, other.customerId)
				.append(this.contactId, other.contactId)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(43,11)
				.append(customerId)
				.append(contactId)
				.toHashCode();
	}

	public boolean isNew() {
		// A contact id of zero, which is the field's starting value, marks the contact as new.
		return contactId == 0 ;
	}

	public void setName(String[] nameParts) {
		// Empty input leaves both names unchanged, and one part sets only the first name.
		// Otherwise the last part becomes the last name and the rest, joined by spaces, becomes
		// the first name: ["Mary", "Ann", "Smith"] gives "Mary Ann" and "Smith".
		switch (nameParts.length) {
		case 0 : return;
		case 1 : firstName = nameParts[0]; return;
		default :
			StringBuilder nameBuilder = new StringBuilder(nameParts[0]);
			for (int i = 1, n = nameParts.length - 1; i < n; ++i) {
				nameBuilder.append(" ").append(nameParts[i]);
			}
			firstName = nameBuilder.toString();
			lastName = nameParts[nameParts.length-1];
		}

	}
}
