/*
 * Parcels an Info as an int key from the IdentityCollection followed by headerText and detailText,
 * and rebuilds it by reading the same three values in order. Note$$Parcelable calls write and read
 * directly with its own collection, while CREATOR and writeToParcel start a fresh one for a
 * standalone Info.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Info$$Parcelable implements Parcelable, ParcelWrapper<Info> {
	public static final Parcelable.Creator<Info$$Parcelable> CREATOR = new Creator<Info$$Parcelable>() {
		@Override
		public Info$$Parcelable createFromParcel(Parcel parcel) {
			return new Info$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public Info$$Parcelable[] newArray(int size) {
			return new Info$$Parcelable[size];
		}
	};

	private Info info;

	public Info$$Parcelable(Info info) {
		this.info = info;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(info, parcel, flags, new IdentityCollection());
	}

	public static void write(Info info, Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(info);

		// A repeated instance is written as its key only.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityCollection.put(info));
			parcel.writeString(info.headerText);
			parcel.writeString(info.detailText);
		}
	}

	public static Info read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();

		if (identityCollection.containsKey(identity)) {
			// A reserved key means the Info is still mid-read, so an exception is thrown.
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}

			return (Info) identityCollection.get(identity);
		}

		Info info = new Info();
		// The Info is registered under a reserved key before its strings are read, then under the
		// parcel's key.
		int identity$$0 = identityCollection.reserve();

		identityCollection.put(identity$$0, info);

		info.headerText = parcel.readString();
		info.detailText = parcel.readString();

		identityCollection.put(identity, info);

		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Info getParcel() {
		return info;
	}
}
