/*
 * Moves a CreateBookingRequest.PackageType through an Android Parcel as an int identity followed,
 * on first sight, by comments and type. It works on its own through writeToParcel and the CREATOR,
 * each of which starts a new IdentityCollection. It also works inside the OrderMetadata wrapper,
 * which calls the static write and read with its own collection.
 */
package yoda.rearch.models.booking;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CreateBookingRequest$PackageType$$Parcelable implements Parcelable, ParcelWrapper<CreateBookingRequest.PackageType> {

	private CreateBookingRequest.PackageType packageType;

	public CreateBookingRequest$PackageType$$Parcelable(CreateBookingRequest.PackageType type) {
		packageType = type;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(packageType, parcel, flags, new IdentityCollection());
	}

	/**
	 * An instance already keyed in identityMap is written as that key only. Otherwise put assigns
	 * a key, which is written first, followed by the two strings.
	 */
	public static void write(final CreateBookingRequest.PackageType instance, final Parcel parcel, final int flags, final IdentityCollection identityMap) {
		int identity = identityMap.getKey(instance);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(instance));
			parcel.writeString(instance.comments); //comments
			parcel.writeString(instance.type); //type
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public CreateBookingRequest.PackageType getParcel() {
		return packageType;
	}

	public static final Parcelable.Creator<CreateBookingRequest$PackageType$$Parcelable> CREATOR = new Parcelable.Creator<CreateBookingRequest$PackageType$$Parcelable>() {
		public CreateBookingRequest$PackageType$$Parcelable createFromParcel(Parcel parcel) {
			return new CreateBookingRequest$PackageType$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public CreateBookingRequest$PackageType$$Parcelable[] newArray(int size) {
			return new CreateBookingRequest$PackageType$$Parcelable[size];
		}
	};

	/**
	 * Throws ParcelerRuntimeException when the identity is present and isReserved reports it. Any
	 * other present identity returns the stored object without reading fields.
	 */
	public static CreateBookingRequest.PackageType read(Parcel parcel, final IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (CreateBookingRequest.PackageType) identityMap.get(identity);
		}
		int key = identityMap.reserve();
		
		CreateBookingRequest.PackageType instance = new CreateBookingRequest.PackageType();
		
		identityMap.put(key, instance);
		// Strings come back in write order, comments then type. Swapping either side would put
		// each value in the other field.
		instance.comments = parcel.readString();
		instance.type = parcel.readString();
		identityMap.put(identity, instance);
		return instance;
	}

}
