/*
 * Holds an equipment id and service type id pair, which is never persisted but can be passed
 * through ContentValues or an Android Parcel. The parcel constructor reads the two ints in the
 * order writeToParcel writes them, equipId then svcTypeId, and both sides must keep that order.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

/**
 * Represents the lookup table for an equipment to a service type, not persisted
 */
public class EquipSvcTypeBean extends NonPersistentBean implements Parcelable {

	private static final long serialVersionUID = 1L;

	public Integer equipId, svcTypeId;
	
	public static final String[] COLUMNS = {"EquipID", "SvcTypeID"};

	public static final Parcelable.Creator<EquipSvcTypeBean> CREATOR = new Parcelable.Creator<EquipSvcTypeBean>() {
		public EquipSvcTypeBean createFromParcel(Parcel in) {
			return new EquipSvcTypeBean(in);
		}

		public EquipSvcTypeBean[] newArray(int size) {

			return new EquipSvcTypeBean[size];
		}
	};
	
	public EquipSvcTypeBean() {	
	}

	public EquipSvcTypeBean(final Parcel in) {
		// readInt values are autoboxed into the Integer fields, in the order writeToParcel writes
		// them.
		equipId = in.readInt();
		svcTypeId = in.readInt();
	}

	@Override
	public void setFrom(ContentValues values) {
		equipId = values.getAsInteger( "EquipID");
		svcTypeId = values.getAsInteger( "SvcTypeID");
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put( "EquipID", equipId);
		values.put( "SvcTypeID", svcTypeId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeInt unboxes the fields, so both ids must be non-null before parcelling.
		out.writeInt(equipId);
		out.writeInt(svcTypeId);
	}

}
