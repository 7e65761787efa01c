/*
 * Holds one serial number with an optional store id, mapped to and from ContentValues under
 * SerialNo and StoreID and passed between Android components as a Parcel. The parcel form holds
 * the serial, the selected flag and the store id in that order, and the Parcel constructor must
 * read them back in that same order. Integer.MIN_VALUE stands for a missing store id, and both
 * constructors turn it back into null. The selected flag travels only in the parcel; it is not put
 * into ContentValues or used by equals and hashCode.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.tablebeans.TableBean;

public class UserSerialNumber extends TableBean<UserSerialNumber> implements SerialNumber {
	private static final long serialVersionUID = 1L;

	public final static String[] SERIAL_COLUMNS = { "SerialNo", "StoreID" };

	public static final Parcelable.Creator<UserSerialNumber> CREATOR = new Parcelable.Creator<UserSerialNumber>() {

		public UserSerialNumber createFromParcel(final Parcel source) {
			return new UserSerialNumber(source);
		}

		public UserSerialNumber[] newArray(final int size) {
			return new UserSerialNumber[size];
		}
	};

	String serialNo;

	Integer storeId;

	/**
	 * Defaults to true, so instances built with a constructor other than the Parcel one, or filled
	 * by setFrom, start out selected.
	 */
	@SuppressWarnings("hiding")
	boolean selected = true;

	public UserSerialNumber() {
	}

	public UserSerialNumber(final Parcel in) {
		this.serialNo = in.readString();
		// BooleanUtils.toBoolean treats 0 as false and any other int as true, matching the 1 or 0
		// that toInteger writes in writeToParcel.
		this.selected = BooleanUtils.toBoolean(in.readInt());
		final int store = in.readInt();
		// Example: a null store id is written as Integer.MIN_VALUE and read back here as null; a
		// real store id equal to Integer.MIN_VALUE also ends up null.
		this.storeId = (Integer.MIN_VALUE == store ? null : store);
	}

	public UserSerialNumber(final String serialNo, final Integer storeId) {
		super();
		this.serialNo = serialNo;
		// Applies the same Integer.MIN_VALUE-to-null rule as the parcel path, though setStoreId
		// stores whatever it is given.
		this.storeId = (storeId == null || Integer.MIN_VALUE == storeId ? null : storeId);
	}

	@Override
	public void setContentValues(ContentValues values) {
		putValue("SerialNo",serialNo,values);
		putValue("StoreID",storeId,values);
	}

	@Override
	public void setFrom(ContentValues values) {
		serialNo = getString("SerialNo",values,true);
		storeId = getInteger("StoreID",values,false);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(this.serialNo);
		out.writeInt(BooleanUtils.toInteger(selected));
		// a null store id is written as Integer.MIN_VALUE
		out.writeInt((storeId == null ? Integer.MIN_VALUE : storeId));
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean isUsed) {
		this.selected = isUsed;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public String toString() {
		return new ToStringBuilder(this).append("SerialNo", serialNo).append(
				"StoreID", storeId).toString();
	}

	/**
	 * If this <code>Object</code> has the same serial no and store id then
	 * they are equal otherwise they are not equal.
	 * 
	 */

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		UserSerialNumber other = (UserSerialNumber) obj;
		// Both fields are compared exactly as stored, so serial numbers differing only in case are
		// not equal, and a null store id matches only another null store id.
		return new EqualsBuilder().append(this.serialNo, other.serialNo)
				.append(this.storeId, other.storeId).isEquals();
	}

	/**
	 * Hash code based on the contents of this value object.
	 */
	public int hashCode() {
		// you pick a hard-coded, randomly chosen, non-zero, odd number
		// ideally different for each class
		return new HashCodeBuilder(23, 71).append(this.serialNo).append(
				this.storeId).toHashCode();
	}

}
