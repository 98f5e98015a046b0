/*
 * Carries a CreateBookingRequest.ConsentData through an Android Parcel. writeToParcel and the
 * CREATOR each open a fresh IdentityCollection and pass it to the static write and read. These
 * exchange an int identity and, the first time an object is seen, its consent flag and package id.
 */
package yoda.rearch.models.booking;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CreateBookingRequest$ConsentData$$Parcelable implements Parcelable, ParcelWrapper<CreateBookingRequest.ConsentData> {

	private CreateBookingRequest.ConsentData consentData;

	public CreateBookingRequest$ConsentData$$Parcelable(CreateBookingRequest.ConsentData data) {
		consentData = data;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(consentData, parcel, flags, new IdentityCollection());
	}

	/**
	 * getKey gives -1 for an instance not yet in identityMap. A known instance is written as its
	 * key alone. A new one gets its key from put, and that key is written ahead of the fields.
	 */
	public static void write(final CreateBookingRequest.ConsentData instance, final Parcel parcel, final int flags, final IdentityCollection identityMap) {
		int identity = identityMap.getKey(instance);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(instance));
			// Sent as an int, 1 for true and 0 for false. The field order here must match read.
			parcel.writeInt(instance.userConsent ? 1 : 0); //userConsent
			parcel.writeString(instance.packageId); //packageId
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public CreateBookingRequest.ConsentData getParcel() {
		return consentData;
	}

	public static final Parcelable.Creator<CreateBookingRequest$ConsentData$$Parcelable> CREATOR = new Parcelable.Creator<CreateBookingRequest$ConsentData$$Parcelable>() {
		public CreateBookingRequest$ConsentData$$Parcelable createFromParcel(Parcel parcel) {
			return new CreateBookingRequest$ConsentData$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public CreateBookingRequest$ConsentData$$Parcelable[] newArray(int size) {
			return new CreateBookingRequest$ConsentData$$Parcelable[size];
		}
	};

	public static CreateBookingRequest.ConsentData read(Parcel parcel, final IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (CreateBookingRequest.ConsentData) identityMap.get(identity);
		}
		// The new instance is bound to a reserved key before its fields are read and to the
		// parcel's identity after, so later references in the same parcel resolve to it.
		int key = identityMap.reserve();
		
		CreateBookingRequest.ConsentData instance = new CreateBookingRequest.ConsentData();
		
		identityMap.put(key, instance);
		instance.userConsent = parcel.readInt() == 1;
		instance.packageId = parcel.readString();
		identityMap.put(identity, instance);
		return instance;
	}

}
