/*
 * Writes a DropSlotsModel.SlotsModel into an Android Parcel and reads it back, passing each
 * SlotInfo in timings to SlotInfo$$Parcelable under the same IdentityCollection. The layout is the
 * identity number, slotName, the timings count or -1, the entries in list order, then
 * nextSlotDiff. DropSlotsModel$$Parcelable calls the static write and read for each map value.
 * writeToParcel and CREATOR use a fresh IdentityCollection when a SlotsModel is parcelled alone.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class DropSlotsModel$SlotsModel$$Parcelable implements Parcelable, ParcelWrapper<DropSlotsModel.SlotsModel> {
	private DropSlotsModel.SlotsModel slotsModel$$0;

	public DropSlotsModel$SlotsModel$$Parcelable(DropSlotsModel.SlotsModel slotsModel$$2) {
		slotsModel$$0 = slotsModel$$2;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
		write(slotsModel$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(DropSlotsModel.SlotsModel slotsModel$$1, android.os.Parcel parcel$$1, int flags,
			IdentityCollection identityCollection$$0) {
		int identity$$0 = identityCollection$$0.getKey(slotsModel$$1);
		// A key other than -1 means this SlotsModel already appeared in the parcel, for example
		// under another map key, so only its number is written.
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			parcel$$1.writeInt(identityCollection$$0.put(slotsModel$$1));
			parcel$$1.writeString(slotsModel$$1.slotName);
			if (slotsModel$$1.timings == null) {
				// -1 marks a null timings list. An empty list writes 0 and reads back as an empty
				// ArrayList.
				parcel$$1.writeInt(-1);
			} else {
				parcel$$1.writeInt(slotsModel$$1.timings.size());
				// List order is kept, so timings [a, b] come back as [a, b]. One SlotInfo instance
				// listed twice is written in full once and then by number, and read puts the same
				// rebuilt object at both positions.
				for (com.lorvinor.customer.outstation.model.SlotInfo slotInfo$$0 : slotsModel$$1.timings) {
					SlotInfo$$Parcelable.write(slotInfo$$0, parcel$$1, flags, identityCollection$$0);
				}
			}
			parcel$$1.writeInt(slotsModel$$1.nextSlotDiff);
		}
	}

	@Override
	public DropSlotsModel.SlotsModel getParcel() {
		return slotsModel$$0;
	}

	public static DropSlotsModel.SlotsModel read(android.os.Parcel parcel$$1,
			IdentityCollection identityCollection$$0) {
		int identity$$0 = parcel$$1.readInt();
		DropSlotsModel.SlotsModel slotsModel$$1;
		// A number already in the collection points at an instance read earlier in this parcel.
		// That instance is returned without consuming any field data.
		if (identityCollection$$0.containsKey(identity$$0)) {
			if (identityCollection$$0.isReserved(identity$$0))
				throw new ParcelerRuntimeException(
						"An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most"
								+ " likely due to using @ParcelConstructor or @ParcelFactory.");
			return (DropSlotsModel.SlotsModel) identityCollection$$0.get(identity$$0);
		}
		// The new instance is held under a reserved key while its fields and nested SlotInfo
		// values are read. After nextSlotDiff it is stored under the parcel's identity number.
		int reservation$$0 = identityCollection$$0.reserve();
		slotsModel$$1 = new DropSlotsModel.SlotsModel();
		identityCollection$$0.put(reservation$$0, slotsModel$$1);
		slotsModel$$1.slotName = parcel$$1.readString();
		List<com.lorvinor.customer.outstation.model.SlotInfo> list$$0;
		int size$$0;
		size$$0 = parcel$$1.readInt();
		if (size$$0 < 0) {
			list$$0 = null;
		} else {
			list$$0 = new ArrayList<SlotInfo>(size$$0);
			for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
				com.lorvinor.customer.outstation.model.SlotInfo slotInfo$$0;
				slotInfo$$0 = SlotInfo$$Parcelable.read(parcel$$1, identityCollection$$0);
				list$$0.add(slotInfo$$0);
			}
		}
		slotsModel$$1.timings = list$$0;
		slotsModel$$1.nextSlotDiff = parcel$$1.readInt();
		identityCollection$$0.put(identity$$0, slotsModel$$1);
		return slotsModel$$1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<DropSlotsModel$SlotsModel$$Parcelable> CREATOR = new Parcelable.Creator<DropSlotsModel$SlotsModel$$Parcelable>() {
		@Override
		public DropSlotsModel$SlotsModel$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			return new DropSlotsModel$SlotsModel$$Parcelable(read(parcel$$1, new IdentityCollection()));
		}

		@Override
		public DropSlotsModel$SlotsModel$$Parcelable[] newArray(int size) {
			return new DropSlotsModel$SlotsModel$$Parcelable[size];
		}
	};
}
