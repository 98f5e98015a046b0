/*
 * Stores a SlotInfo in an Android Parcel as an identity number and its two long times, and
 * rebuilds it by reading the same sequence. DropSlotsModel$SlotsModel$$Parcelable also calls the
 * static write and read for each timings entry. It shares its IdentityCollection, so a repeated
 * instance costs one int.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class SlotInfo$$Parcelable implements Parcelable, ParcelWrapper<SlotInfo> {
	private SlotInfo slotInfo$$0;

	public SlotInfo$$Parcelable(SlotInfo slotInfo$$2) {
		slotInfo$$0 = slotInfo$$2;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
		write(slotInfo$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(SlotInfo slotInfo$$1, android.os.Parcel parcel$$1, int flags,
			IdentityCollection identityCollection$$0) {
		int identity$$0 = identityCollection$$0.getKey(slotInfo$$1);
		// A key other than -1 means this exact SlotInfo was already written in this parcel, so
		// only its number is emitted.
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			parcel$$1.writeInt(identityCollection$$0.put(slotInfo$$1));
			parcel$$1.writeLong(slotInfo$$1.startTime);
			// endTime must follow startTime here and in read. Reordering just one side would swap
			// the two values on restore.
			parcel$$1.writeLong(slotInfo$$1.endTime);
		}
	}

	@Override
	public SlotInfo getParcel() {
		return slotInfo$$0;
	}

	public static SlotInfo read(android.os.Parcel parcel$$1, IdentityCollection identityCollection$$0) {
		int identity$$0 = parcel$$1.readInt();
		SlotInfo slotInfo$$1;
		// A known number returns the earlier SlotInfo and consumes no further data.
		if (identityCollection$$0.containsKey(identity$$0)) {
			if (identityCollection$$0.isReserved(identity$$0))
				throw new ParcelerRuntimeException(
						"An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most"
								+ " likely due to using @ParcelConstructor or @ParcelFactory.");
			return (SlotInfo) identityCollection$$0.get(identity$$0);
		}
		// The instance is held under a reserved key while its two times are read, then stored
		// under the parcel's identity number.
		int reservation$$0 = identityCollection$$0.reserve();
		slotInfo$$1 = new SlotInfo();
		identityCollection$$0.put(reservation$$0, slotInfo$$1);
		slotInfo$$1.startTime = parcel$$1.readLong();
		slotInfo$$1.endTime = parcel$$1.readLong();
		identityCollection$$0.put(identity$$0, slotInfo$$1);
		return slotInfo$$1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<SlotInfo$$Parcelable> CREATOR = new Parcelable.Creator<SlotInfo$$Parcelable>() {
		@Override
		public SlotInfo$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			return new SlotInfo$$Parcelable(read(parcel$$1, new IdentityCollection()));
		}

		@Override
		public SlotInfo$$Parcelable[] newArray(int size) {
			return new SlotInfo$$Parcelable[size];
		}
	};
}
