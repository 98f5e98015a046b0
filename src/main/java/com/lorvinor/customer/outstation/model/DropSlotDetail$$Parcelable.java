/*
 * Writes a DropSlotDetail into an Android Parcel and rebuilds it. CREATOR and writeToParcel drive
 * the static write and read, each with a fresh IdentityCollection. Every record starts with an int
 * key, and a repeated instance is written as that key alone. After the key come slotText,
 * slotTime, slotId and noOfDays, and read takes them in the same order, so changing one side alone
 * shifts every later value.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DropSlotDetail$$Parcelable implements Parcelable, ParcelWrapper<DropSlotDetail> {
	public static final Parcelable.Creator<DropSlotDetail$$Parcelable> CREATOR = new Creator<DropSlotDetail$$Parcelable>() {
		@Override
		public DropSlotDetail$$Parcelable createFromParcel(Parcel parcel) {
			return new DropSlotDetail$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public DropSlotDetail$$Parcelable[] newArray(int size) {
			return new DropSlotDetail$$Parcelable[size];
		}
	};

	private DropSlotDetail dropSlotDetail;

	public DropSlotDetail$$Parcelable(DropSlotDetail dropSlotDetail) {
		this.dropSlotDetail = dropSlotDetail;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(dropSlotDetail, parcel, flags, new IdentityCollection());
	}

	public static void write(DropSlotDetail dropSlotDetail, Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(dropSlotDetail);

		// The instance was already written, so only its key is emitted, and read returns the
		// earlier object for it.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityCollection.put(dropSlotDetail));
			parcel.writeString(dropSlotDetail.slotText);
			parcel.writeInt(dropSlotDetail.slotTime);
			parcel.writeString(dropSlotDetail.slotId);
			parcel.writeString(dropSlotDetail.noOfDays);
		}
	}

	public static DropSlotDetail read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();

		if (identityCollection.containsKey(identity)) {
			// A reserved key means that instance is still being read, so deserialization stops
			// here.
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}

			return (DropSlotDetail) identityCollection.get(identity);
		}

		DropSlotDetail dropSlotDetail = new DropSlotDetail();
		// The instance is registered under a reserved key first, then under the parcel's key once
		// its fields are in.
		int identity$$0 = identityCollection.reserve();

		identityCollection.put(identity$$0, dropSlotDetail);

		dropSlotDetail.slotText = parcel.readString();
		// slotTime travels as a plain int, so it can never be null.
		dropSlotDetail.slotTime = parcel.readInt();
		dropSlotDetail.slotId = parcel.readString();
		dropSlotDetail.noOfDays = parcel.readString();

		identityCollection.put(identity, dropSlotDetail);

		return dropSlotDetail;
	}

	@Override
	public int describeContents() {
		// 0 means no special objects such as file descriptors are inside.
		return 0;
	}

	@Override
	public DropSlotDetail getParcel() {
		return dropSlotDetail;
	}
}
