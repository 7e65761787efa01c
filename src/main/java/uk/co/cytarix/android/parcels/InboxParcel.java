/*
 * Carries one message ID across a Parcel: the constructor reads a single int into messageID, and
 * CREATOR lets the Parcelable framework rebuild instances and allocate typed arrays of them.
 */
package uk.co.cytarix.android.parcels;

import android.os.Parcel;
import android.os.Parcelable;

public class InboxParcel implements Parcelable {
	public InboxParcel(Parcel source) {
		messageID = source.readInt();
	}

	int messageID;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public static final Parcelable.Creator<InboxParcel> CREATOR = new Parcelable.Creator<InboxParcel>() {
		public InboxParcel createFromParcel(Parcel in) {
			return new InboxParcel(in);
		}

		public InboxParcel[] newArray(int size) {
			return new InboxParcel[size];
		}
	};
}
