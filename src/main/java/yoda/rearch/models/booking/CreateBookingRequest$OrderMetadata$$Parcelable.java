/*
 * Carries a CreateBookingRequest.OrderMetadata through an Android Parcel, along with its nested
 * receiver, sender and package type. writeToParcel or the CREATOR opens a fresh IdentityCollection
 * and passes it down to the SRDetails and PackageType wrappers, so every object in the tree is
 * keyed in one collection. Read consumes values in exactly the order write emits them.
 */
package yoda.rearch.models.booking;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CreateBookingRequest$OrderMetadata$$Parcelable implements Parcelable, ParcelWrapper<CreateBookingRequest.OrderMetadata> {

	private CreateBookingRequest.OrderMetadata orderMetadata;

	public CreateBookingRequest$OrderMetadata$$Parcelable(CreateBookingRequest.OrderMetadata metadata) {
		orderMetadata = metadata;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(orderMetadata, parcel, flags, new IdentityCollection());
	}

	/**
	 * For a new instance the output order is identity, receiver, sender, OTP flag as an int,
	 * instructions, then package type, and read depends on this order.
	 */
	public static void write(final CreateBookingRequest.OrderMetadata instance, final Parcel parcel, final int flags, final IdentityCollection identityMap) {
		int identity = identityMap.getKey(instance);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(instance));
			CreateBookingRequest$SRDetails$$Parcelable.write(instance.receiver, parcel, flags, identityMap); //receiver
			// This call shares identityMap with the receiver call. If receiver and sender are the
			// same SRDetails object, this writes only its key, and read then returns that one
			// object for both fields.
			CreateBookingRequest$SRDetails$$Parcelable.write(instance.sender, parcel, flags, identityMap); //sender
			parcel.writeInt(instance.otpRequired ? 1 : 0); //otpRequired
			parcel.writeString(instance.specialInstructions); //specialInstructions
			CreateBookingRequest$PackageType$$Parcelable.write(instance.packageType, parcel, flags, identityMap); //packageType
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public CreateBookingRequest.OrderMetadata getParcel() {
		return orderMetadata;
	}

	public static final Parcelable.Creator<CreateBookingRequest$OrderMetadata$$Parcelable> CREATOR = new Parcelable.Creator<CreateBookingRequest$OrderMetadata$$Parcelable>() {
		public CreateBookingRequest$OrderMetadata$$Parcelable createFromParcel(Parcel parcel) {
			return new CreateBookingRequest$OrderMetadata$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public CreateBookingRequest$OrderMetadata$$Parcelable[] newArray(int size) {
			return new CreateBookingRequest$OrderMetadata$$Parcelable[size];
		}
	};

	public static CreateBookingRequest.OrderMetadata read(Parcel parcel, final IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			// A known identity returns the object built earlier in this parcel, because write put
			// no fields after a repeated key.
			return (CreateBookingRequest.OrderMetadata) identityMap.get(identity);
		}
		int key = identityMap.reserve();
		
		CreateBookingRequest.OrderMetadata instance = new CreateBookingRequest.OrderMetadata();
		
		identityMap.put(key, instance);
		instance.receiver = CreateBookingRequest$SRDetails$$Parcelable.read(parcel, identityMap);
		instance.sender = CreateBookingRequest$SRDetails$$Parcelable.read(parcel, identityMap);
		// Any int other than 1 reads as false, so a written 1 restores true and a written 0
		// restores false.
		instance.otpRequired = parcel.readInt() == 1;
		instance.specialInstructions = parcel.readString();
		instance.packageType = CreateBookingRequest$PackageType$$Parcelable.read(parcel, identityMap);
		identityMap.put(identity, instance);
		return instance;
	}

}
