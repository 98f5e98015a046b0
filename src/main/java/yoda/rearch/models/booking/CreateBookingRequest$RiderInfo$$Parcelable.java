/*
 * Converts a CreateBookingRequest.RiderInfo to and from an Android Parcel. The Parcelable entry
 * points, writeToParcel and the CREATOR, wrap the static write and read with a new
 * IdentityCollection. The static pair exchange an int identity and, for an object not yet keyed,
 * its phone and name strings.
 */
package yoda.rearch.models.booking;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CreateBookingRequest$RiderInfo$$Parcelable implements Parcelable, ParcelWrapper<CreateBookingRequest.RiderInfo> {

	private CreateBookingRequest.RiderInfo riderInfo;

	public CreateBookingRequest$RiderInfo$$Parcelable(CreateBookingRequest.RiderInfo info) {
		riderInfo = info;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(riderInfo, parcel, flags, new IdentityCollection());
	}

	/**
	 * For an unseen instance, put returns the key that is written before the fields. A seen
	 * instance is written as its key only, with no phone or name.
	 */
	public static void write(final CreateBookingRequest.RiderInfo instance, final Parcel parcel, final int flags, final IdentityCollection identityMap) {
		int identity = identityMap.getKey(instance);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(instance));
			parcel.writeString(instance.phone); //phone
			parcel.writeString(instance.name); //name
		}
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public CreateBookingRequest.RiderInfo getParcel() {
		return riderInfo;
	}

	public static final Parcelable.Creator<CreateBookingRequest$RiderInfo$$Parcelable> CREATOR = new Parcelable.Creator<CreateBookingRequest$RiderInfo$$Parcelable>() {
		public CreateBookingRequest$RiderInfo$$Parcelable createFromParcel(Parcel parcel) {
			return new CreateBookingRequest$RiderInfo$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public CreateBookingRequest$RiderInfo$$Parcelable[] newArray(int size) {
			return new CreateBookingRequest$RiderInfo$$Parcelable[size];
		}
	};

	/**
	 * Reverses write. A known identity gives back the cached object and a reserved one throws. A
	 * new identity gets an empty object that is keyed, filled with phone then name, and keyed
	 * again under its identity.
	 */
	public static CreateBookingRequest.RiderInfo read(Parcel parcel, final IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (CreateBookingRequest.RiderInfo) identityMap.get(identity);
		}
		int key = identityMap.reserve();
		
		CreateBookingRequest.RiderInfo instance = new CreateBookingRequest.RiderInfo();
		
		identityMap.put(key, instance);
		instance.phone = parcel.readString();
		instance.name = parcel.readString();
		identityMap.put(identity, instance);
		return instance;
	}

}
