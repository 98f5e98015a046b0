/*
 * Moves a CreateBookingRequest.SRDetails across an Android Parcel as an int identity plus, for an
 * object not yet keyed, its phone, name and dialing code. The OrderMetadata wrapper calls the
 * static write and read for both receiver and sender with one IdentityCollection. writeToParcel
 * and the CREATOR open a fresh one for standalone use.
 */
package yoda.rearch.models.booking;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CreateBookingRequest$SRDetails$$Parcelable implements Parcelable, ParcelWrapper<CreateBookingRequest.SRDetails> {

	private CreateBookingRequest.SRDetails srDetails;

	public CreateBookingRequest$SRDetails$$Parcelable(CreateBookingRequest.SRDetails details) {
		srDetails = details;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(srDetails, parcel, flags, new IdentityCollection());
	}

	/**
	 * Three strings follow the key in a fixed order: phone, name, dialingCode. A repeated instance
	 * produces only its key.
	 */
	public static void write(final CreateBookingRequest.SRDetails instance, final Parcel parcel, final int flags, final IdentityCollection identityMap) {
		int identity = identityMap.getKey(instance);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(instance));
			parcel.writeString(instance.phone); //phone
			parcel.writeString(instance.name); //name
			parcel.writeString(instance.dialingCode); //dialingCode
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public CreateBookingRequest.SRDetails getParcel() {
		return srDetails;
	}

	public static final Parcelable.Creator<CreateBookingRequest$SRDetails$$Parcelable> CREATOR = new Parcelable.Creator<CreateBookingRequest$SRDetails$$Parcelable>() {
		public CreateBookingRequest$SRDetails$$Parcelable createFromParcel(Parcel parcel) {
			return new CreateBookingRequest$SRDetails$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public CreateBookingRequest$SRDetails$$Parcelable[] newArray(int size) {
			return new CreateBookingRequest$SRDetails$$Parcelable[size];
		}
	};

	/**
	 * The object is registered under a reserved key before its strings are read and under the
	 * parcel identity afterwards. A later read of that identity in the same collection returns
	 * this instance.
	 */
	public static CreateBookingRequest.SRDetails read(Parcel parcel, final IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (CreateBookingRequest.SRDetails) identityMap.get(identity);
		}
		int key = identityMap.reserve();
		
		CreateBookingRequest.SRDetails instance = new CreateBookingRequest.SRDetails();
		
		identityMap.put(key, instance);
		instance.phone = parcel.readString();
		instance.name = parcel.readString();
		// Read last because write puts it last, and a null string written there comes back as
		// null.
		instance.dialingCode = parcel.readString();
		identityMap.put(identity, instance);
		return instance;
	}

}
