/*
 * Converts a CabDetails tree to and from an Android Parcel as a ParcelWrapper. writeToParcel and
 * CREATOR each start a fresh IdentityCollection and hand off to the static write and read. Those
 * two recurse into themselves for subCategories and into TripPackageDetail$$Parcelable for
 * fareEstimates. The collection gives each instance an int key, so an instance met again in the
 * same parcel is written as its key alone and read back as the same object. read must consume
 * values in exactly the order write emits them, or every later value shifts.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CabDetails$$Parcelable implements Parcelable, ParcelWrapper<CabDetails> {
	/**
	 * Android calls this to rebuild the wrapper on the receiving side. Each top-level read gets
	 * its own IdentityCollection, so keys only have meaning within one parcel.
	 */
	public static final Parcelable.Creator<CabDetails$$Parcelable> CREATOR = new Creator<CabDetails$$Parcelable>() {
		@Override
		public CabDetails$$Parcelable createFromParcel(Parcel parcel) {
			return new CabDetails$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public CabDetails$$Parcelable[] newArray(int size) {
			return new CabDetails$$Parcelable[size];
		}
	};

	/**
	 * The wrapped instance; getParcel hands back this same reference.
	 */
	private CabDetails cabDetails;

	public CabDetails$$Parcelable(CabDetails cabDetails) {
		this.cabDetails = cabDetails;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(cabDetails, parcel, flags, new IdentityCollection());
	}

	/**
	 * Emits an int key first. Only when the instance is new to this collection does it follow with
	 * the fields, in a fixed order: categoryOrder, fareEstimates, five strings, subCategories, two
	 * strings, isEnabled, then three strings.
	 */
	public static void write(CabDetails cabDetails, Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(cabDetails);

		// A key other than -1 means this instance was already written in this parcel, so only the
		// key goes out. This is what ends recursion when the same CabDetails appears under several
		// subCategories or inside itself.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityCollection.put(cabDetails));

			// Collections carry a length prefix with -1 for null, so null and empty stay distinct.
			// A list of "A","B" writes 2,"A","B"; an empty list writes just 0.
			if (cabDetails.categoryOrder == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(cabDetails.categoryOrder.size());

				for (String categoryOrder$$0 : cabDetails.categoryOrder) {
					parcel.writeString(categoryOrder$$0);
				}
			}

			if (cabDetails.fareEstimates == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(cabDetails.fareEstimates.size());

				// Each entry is a key string followed by the value's own keyed record, and entries
				// follow the map's iteration order.
				for (Map.Entry<String, TripPackageDetail> entry$$0 : cabDetails.fareEstimates.entrySet()) {
					parcel.writeString(entry$$0.getKey());

					TripPackageDetail$$Parcelable.write(entry$$0.getValue(), parcel, flags, identityCollection);
				}
			}

			parcel.writeString(cabDetails.subCategoryText);
			parcel.writeString(cabDetails.cabCategorySelectionTitle);
			parcel.writeString(cabDetails.carModelText);
			parcel.writeString(cabDetails.subCategoryId);
			parcel.writeString(cabDetails.categoryText);

			if (cabDetails.subCategories == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(cabDetails.subCategories.size());

				for (Map.Entry<String, CabDetails> entry$$1 : cabDetails.subCategories.entrySet()) {
					parcel.writeString(entry$$1.getKey());

					// Recurses with the same collection, so nested sub-categories share key
					// numbering with their parent.
					write(entry$$1.getValue(), parcel, flags, identityCollection);
				}
			}

			parcel.writeString(cabDetails.categoryDescription);
			parcel.writeString(cabDetails.merchandizingText);
			// Booleans are stored as 1 or 0.
			parcel.writeInt(cabDetails.isEnabled ? 1 : 0);
			parcel.writeString(cabDetails.defaultText);
			parcel.writeString(cabDetails.alertText);
			parcel.writeString(cabDetails.categoryId);
		}
	}

	/**
	 * Mirror of write. It returns the known instance when the leading key was seen before;
	 * otherwise it builds a new CabDetails and fills it field by field.
	 */
	public static CabDetails read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();

		// A key that is still only reserved belongs to an instance whose fields are being read
		// right now, so the exception is thrown instead of returning it.
		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}

			return (CabDetails) identityCollection.get(identity);
		}

		CabDetails cabDetails = new CabDetails();
		// The new instance is entered under a freshly reserved key before any field is read, and
		// under the key read from the parcel once all fields are set.
		int identity$$0 = identityCollection.reserve();

		identityCollection.put(identity$$0, cabDetails);

		int length$$0 = parcel.readInt();
		List<String> categoryOrder;

		// A negative length restores null, matching the -1 that write emits; 0 gives an empty
		// list.
		if (length$$0 < 0) {
			categoryOrder = null;
		} else {
			categoryOrder = new ArrayList<String>(length$$0);

			for (int i$$0 = 0; i$$0 < length$$0; i$$0++) {
				categoryOrder.add(parcel.readString());
			}
		}

		cabDetails.categoryOrder = categoryOrder;

		int length$$1 = parcel.readInt();
		Map<String, TripPackageDetail> fareEstimates;

		if (length$$1 < 0) {
			fareEstimates = null;
		} else {
			// The HashMap is presized for the entry count; the order in which entries were written
			// is not kept.
			fareEstimates = new HashMap<String, TripPackageDetail>(org.parceler.MapsUtil.initialHashMapCapacity(length$$1));

			for (int i$$1 = 0; i$$1 < length$$1; i$$1++) {
				String key$$1;

				key$$1 = parcel.readString();

				TripPackageDetail value$$1;

				value$$1 = TripPackageDetail$$Parcelable.read(parcel, identityCollection);

				fareEstimates.put(key$$1, value$$1);
			}
		}

		cabDetails.fareEstimates = fareEstimates;
		cabDetails.subCategoryText = parcel.readString();
		cabDetails.cabCategorySelectionTitle = parcel.readString();
		cabDetails.carModelText = parcel.readString();
		cabDetails.subCategoryId = parcel.readString();
		cabDetails.categoryText = parcel.readString();

		int length$$2 = parcel.readInt();
		Map<String, CabDetails> subCategories;

		if (length$$2 < 0) {
			subCategories = null;
		} else {
			subCategories = new HashMap<String, CabDetails>(org.parceler.MapsUtil.initialHashMapCapacity(length$$2));

			for (int i$$2 = 0; i$$2 < length$$2; i$$2++) {
				String key$$2;

				key$$2 = parcel.readString();

				CabDetails value$$2;

				// Reads a nested sub-category's full record, including its own children, before
				// the next key.
				value$$2 = read(parcel, identityCollection);

				subCategories.put(key$$2, value$$2);
			}
		}

		cabDetails.subCategories = subCategories;
		cabDetails.categoryDescription = parcel.readString();
		cabDetails.merchandizingText = parcel.readString();
		// Any value other than 1 reads as false.
		cabDetails.isEnabled = parcel.readInt() == 1;
		cabDetails.defaultText = parcel.readString();
		cabDetails.alertText = parcel.readString();
		cabDetails.categoryId = parcel.readString();

		identityCollection.put(identity, cabDetails);

		return cabDetails;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public CabDetails getParcel() {
		return cabDetails;
	}
}
