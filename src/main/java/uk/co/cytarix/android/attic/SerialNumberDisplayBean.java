/*
 * Holds one serial number plus a used flag for display, built from a parcel, a bare string, a job
 * serial-number row or a stock serial-item row. It is written to a parcel as a string followed by
 * an int flag, and CREATOR rebuilds it through the parcel constructor in the same order. Equality
 * and hash code depend on the serial number alone, so two beans with the same number but different
 * used flags are equal.
 */
package uk.co.cytarix.android.attic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.activities.jobs.displaybeans.DisplayBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockSerialItemsTableBean;

@Deprecated
public class SerialNumberDisplayBean implements DisplayBean, Parcelable {

	private static final long serialVersionUID = 1L;

	private String serialNo;
	
	private boolean used = false;
	
	/**
	 * Android uses this to rebuild beans and arrays of beans from a parcel.
	 */
	public static final Parcelable.Creator<SerialNumberDisplayBean> CREATOR = new Parcelable.Creator<SerialNumberDisplayBean>() {
		public SerialNumberDisplayBean createFromParcel(android.os.Parcel in) {
			return new SerialNumberDisplayBean(in);
		}

		public SerialNumberDisplayBean[] newArray(int size) {
			return new SerialNumberDisplayBean[size];
		}
	};

	/**
	 * Reads in the order writeToParcel writes: the string first, then the int, where any nonzero
	 * value means used.
	 */
	public SerialNumberDisplayBean(Parcel in) {
		super();
		this.serialNo = in.readString();
		this.used = BooleanUtils.toBoolean(in.readInt());
	}

	/**
	 * A bean made from a bare serial number always starts as used.
	 */
	public SerialNumberDisplayBean(String serialNo) {
		super();
		this.serialNo = serialNo;
		this.used = true;
	}

	/**
	 * The used flag copies the row's selected state.
	 */
	public SerialNumberDisplayBean(SerialNosTableBean partItem) {
		this.serialNo = partItem.getSerialNo();
		this.used = partItem.isSelected();
	}

	public SerialNumberDisplayBean(SerialNosTableBean partItem, boolean isUsed) {
		this.serialNo = partItem.getSerialNo();
		this.used = isUsed;
	}
	
	/**
	 * A stock item counts as used whenever it has any usage value, even an empty one.
	 */
	public SerialNumberDisplayBean(StockSerialItemsTableBean stockItem) {
		this.serialNo = stockItem.getSerialNo();
		this.used = stockItem.getUsage()!=null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(serialNo);
		// Writes 1 for true and 0 for false.
		out.writeInt(BooleanUtils.toInteger(used));
	}

	public String getSerialNumber() {
		return serialNo;
	}

	public boolean isUsed() {
		return this.used;
	}
	
	public void setUsed(boolean used) {
		this.used=used;
	}

	@Override
	public int hashCode() {
		// Hashes only the serial number, to match equals.
		return new HashCodeBuilder(17, 37).append(serialNo).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// An exact class match is required, so a subclass instance never equals a
		// SerialNumberDisplayBean.
		if (obj.getClass() != getClass()) {
			return false;
		}
		SerialNumberDisplayBean rhs = (SerialNumberDisplayBean) obj;
		return new EqualsBuilder()
				.append(serialNo, rhs.serialNo)
				.isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("number", serialNo)
				.append("used",used)
				.build();
	}
	
	/**
	 * Scans the list in order and returns true at the first bean whose serial number equals the
	 * given one; the used flag is ignored, and an empty list gives false.
	 */
	public static boolean usedSerialNumber(String serialNo,ArrayList<SerialNumberDisplayBean> serialNosSet) {
		for (SerialNumberDisplayBean sndBean:serialNosSet) {
			if (sndBean.getSerialNumber().equals(serialNo)) {
				return true;
			}
		}		
		return false;
	}


}
