/*
 * Parcels a FareBreakupPreview for Android. It writes the fareDetails list, passing each element
 * to FareDetail$$Parcelable with the same IdentityCollection, followed by fareBreakupCta, and read
 * rebuilds both in that order. Every record opens with an int key from the collection. An instance
 * seen earlier in the same parcel is written as its key only, so a FareDetail shared between
 * entries comes back as one shared object. CREATOR and writeToParcel each start a new collection.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FareBreakupPreview$$Parcelable implements Parcelable, ParcelWrapper<FareBreakupPreview> {
	public static final Parcelable.Creator<FareBreakupPreview$$Parcelable> CREATOR = new Creator<FareBreakupPreview$$Parcelable>() {
		@Override
		public FareBreakupPreview$$Parcelable createFromParcel(
				Parcel parcel) {
			return new FareBreakupPreview$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public FareBreakupPreview$$Parcelable[] newArray(int size) {
			return new FareBreakupPreview$$Parcelable[size];
		}
	};

	private FareBreakupPreview fareBreakupPreview;

	public FareBreakupPreview$$Parcelable(FareBreakupPreview fareBreakupPreview) {
		this.fareBreakupPreview = fareBreakupPreview;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(fareBreakupPreview, parcel, flags, new IdentityCollection());
	}

	public static void write(FareBreakupPreview fareBreakupPreview,
			Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(fareBreakupPreview);

		// A repeated instance is written as its key only.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityCollection.put(fareBreakupPreview));

			// -1 marks a null list. A list of three details writes 3 and then three FareDetail
			// records.
			if (fareBreakupPreview.fareDetails == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(fareBreakupPreview.fareDetails.size());

				for (FareDetail fareDetail$$0 : fareBreakupPreview.fareDetails) {
					FareDetail$$Parcelable.write(fareDetail$$0, parcel, flags,
							identityCollection);
				}
			}

			parcel.writeString(fareBreakupPreview.fareBreakupCta);
		}
	}

	public static FareBreakupPreview read(Parcel parcel,
			IdentityCollection identityCollection) {
		int identity = parcel.readInt();

		if (identityCollection.containsKey(identity)) {
			// A reserved key means the instance is still mid-read, so an exception is thrown
			// rather than returning it.
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException(
						"An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}

			return (FareBreakupPreview) identityCollection.get(identity);
		}

		FareBreakupPreview fareBreakupPreview = new FareBreakupPreview();
		// The instance is kept under a reserved key while its list is read, then under the
		// parcel's key.
		int identity$$0 = identityCollection.reserve();

		identityCollection.put(identity$$0, fareBreakupPreview);

		int length$$0 = parcel.readInt();
		List<FareDetail> fareDetails;

		// A negative length gives null, not an empty list.
		if (length$$0 < 0) {
			fareDetails = null;
		} else {
			// The order of the details is kept.
			fareDetails = new ArrayList<FareDetail>(length$$0);

			for (int i$$0 = 0; i$$0 < length$$0; i$$0++) {
				fareDetails
						.add(FareDetail$$Parcelable.read(parcel, identityCollection));
			}
		}

		fareBreakupPreview.fareDetails = fareDetails;
		fareBreakupPreview.fareBreakupCta = parcel.readString();

		identityCollection.put(identity, fareBreakupPreview);

		return fareBreakupPreview;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors or similar special objects.
		return 0;
	}

	@Override
	public FareBreakupPreview getParcel() {
		return fareBreakupPreview;
	}
}
