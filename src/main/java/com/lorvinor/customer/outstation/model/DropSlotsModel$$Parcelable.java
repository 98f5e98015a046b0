/*
 * Flattens a DropSlotsModel into an Android Parcel and rebuilds it. Each map value goes to
 * DropSlotsModel$SlotsModel$$Parcelable with the same IdentityCollection, so shared instances are
 * written once. write and read must visit fields in identical order: identity number,
 * returnStartTime, slot map, six strings, then httpStatusCode. The constructor, getParcel and
 * CREATOR connect this to Android, and each top-level write or read starts its own
 * IdentityCollection.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;

public class DropSlotsModel$$Parcelable implements Parcelable, ParcelWrapper<DropSlotsModel> {
	private DropSlotsModel dropSlotsModel$$0;

	public DropSlotsModel$$Parcelable(DropSlotsModel dropSlotsModel$$2) {
		dropSlotsModel$$0 = dropSlotsModel$$2;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
		write(dropSlotsModel$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(DropSlotsModel dropSlotsModel$$1, android.os.Parcel parcel$$1, int flags,
			IdentityCollection identityCollection$$0) {
		int identity$$0 = identityCollection$$0.getKey(dropSlotsModel$$1);
		// A key other than -1 means this object was already written in this parcel, so only its
		// number goes out and read returns the earlier instance.
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			parcel$$1.writeInt(identityCollection$$0.put(dropSlotsModel$$1));
			parcel$$1.writeLong(dropSlotsModel$$1.returnStartTime);
			if (dropSlotsModel$$1.dropSlots == null) {
				// -1 marks a null map. An empty map writes 0 instead and reads back as an empty
				// HashMap.
				parcel$$1.writeInt(-1);
			} else {
				parcel$$1.writeInt(dropSlotsModel$$1.dropSlots.size());
				// Each entry is a key string followed by its SlotsModel. If two keys share one
				// SlotsModel instance, the second is written as a number only, and read gives both
				// keys the same object.
				for (Map.Entry<String, DropSlotsModel.SlotsModel> entry$$0 : dropSlotsModel$$1.dropSlots.entrySet()) {
					parcel$$1.writeString(entry$$0.getKey());
					com.lorvinor.customer.outstation.model.DropSlotsModel.SlotsModel slotsModel$$0 = entry$$0.getValue();
					DropSlotsModel$SlotsModel$$Parcelable.write(slotsModel$$0, parcel$$1, flags, identityCollection$$0);
				}
			}
			// These six strings and httpStatusCode are not declared in DropSlotsModel, so they are
			// inherited from BaseResponse. Read consumes them at exactly this position and order.
			parcel$$1.writeString(dropSlotsModel$$1.reason);
			parcel$$1.writeString(dropSlotsModel$$1.requestType);
			parcel$$1.writeString(dropSlotsModel$$1.header);
			parcel$$1.writeString(dropSlotsModel$$1.text);
			parcel$$1.writeString(dropSlotsModel$$1.message);
			parcel$$1.writeString(dropSlotsModel$$1.status);
			parcel$$1.writeInt(dropSlotsModel$$1.httpStatusCode);
		}
	}

	@Override
	public DropSlotsModel getParcel() {
		return dropSlotsModel$$0;
	}

	public static DropSlotsModel read(android.os.Parcel parcel$$1, IdentityCollection identityCollection$$0) {
		int identity$$0 = parcel$$1.readInt();
		DropSlotsModel dropSlotsModel$$1;
		if (identityCollection$$0.containsKey(identity$$0)) {
			if (identityCollection$$0.isReserved(identity$$0))
				throw new ParcelerRuntimeException(
						"An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most"
								+ " likely due to using @ParcelConstructor or @ParcelFactory.");
			return (DropSlotsModel) identityCollection$$0.get(identity$$0);
		}
		// The blank instance is registered under a reserved key before its fields are read. Only
		// the final put stores it under the identity number taken from the parcel.
		int reservation$$0 = identityCollection$$0.reserve();
		long param$$1;
		dropSlotsModel$$1 = new DropSlotsModel();
		identityCollection$$0.put(reservation$$0, dropSlotsModel$$1);
		param$$1 = parcel$$1.readLong();
		dropSlotsModel$$1.returnStartTime = param$$1;
		Map<String, com.lorvinor.customer.outstation.model.DropSlotsModel.SlotsModel> map$$0;
		int size$$0;
		size$$0 = parcel$$1.readInt();
		// A negative size means a null map was written. A size of 2 reads two key and SlotsModel
		// pairs in turn.
		if (size$$0 < 0) {
			map$$0 = null;
		} else {
			// The value from MapsUtil.initialHashMapCapacity is the HashMap's initial capacity; the loop still puts exactly
			// size entries.
			map$$0 = new HashMap<String, com.lorvinor.customer.outstation.model.DropSlotsModel.SlotsModel>(MapsUtil.initialHashMapCapacity(size$$0));
			for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
				String key$$0;
				com.lorvinor.customer.outstation.model.DropSlotsModel.SlotsModel value$$0;
				key$$0 = parcel$$1.readString();
				value$$0 = DropSlotsModel$SlotsModel$$Parcelable.read(parcel$$1, identityCollection$$0);
				// Entries land in a HashMap, so keys and values come back but iteration order may
				// differ from the written map.
				map$$0.put(key$$0, value$$0);
			}
		}
		dropSlotsModel$$1.dropSlots = map$$0;
		dropSlotsModel$$1.reason = parcel$$1.readString();
		dropSlotsModel$$1.requestType = parcel$$1.readString();
		dropSlotsModel$$1.header = parcel$$1.readString();
		dropSlotsModel$$1.text = parcel$$1.readString();
		dropSlotsModel$$1.message = parcel$$1.readString();
		dropSlotsModel$$1.status = parcel$$1.readString();
		dropSlotsModel$$1.httpStatusCode = parcel$$1.readInt();
		identityCollection$$0.put(identity$$0, dropSlotsModel$$1);
		return dropSlotsModel$$1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<DropSlotsModel$$Parcelable> CREATOR = new Parcelable.Creator<DropSlotsModel$$Parcelable>() {
		@Override
		public DropSlotsModel$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			return new DropSlotsModel$$Parcelable(read(parcel$$1, new IdentityCollection()));
		}

		@Override
		public DropSlotsModel$$Parcelable[] newArray(int size) {
			return new DropSlotsModel$$Parcelable[size];
		}
	};
}
