/*
 * Serializes ConsentImageData.ImageData as an identity int, then baseImageThumbnail, then
 * baseImage, which is the reverse of their declaration order. Reading follows that write order.
 * ConsentImageData$$Parcelable calls write and read twice per object, once for the header and once
 * for the footer, with its shared IdentityCollection.
 */
package com.lorvinor.customer.model.insurance;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class ConsentImageData$ImageData$$Parcelable implements Parcelable, ParcelWrapper<ConsentImageData.ImageData> {

    private ConsentImageData.ImageData imageData;

    public ConsentImageData$ImageData$$Parcelable(ConsentImageData.ImageData data) {
        imageData = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(imageData, parcel, flags, new IdentityCollection());
    }

    public static void write(ConsentImageData.ImageData data, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // An instance already written is stored only as its identity
        int identity = identityCollection.getKey(data);
        // If the header was this same object, the footer write lands here and emits only the
        // identity. The reader then returns the header instance for the footer too.
        if (identity != -1) {
              parcel.writeInt(identity);
        } else {
              identity = identityCollection.put(data);
              parcel.writeInt(identity);
              // The thumbnail is written first and must also be read first. Reordering one side
              // only would swap the two URLs' values.
              parcel.writeString(data.baseImageThumbnail);
              parcel.writeString(data.baseImage);
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public ConsentImageData.ImageData getParcel() {
        return imageData;
    }

    public static final Creator<ConsentImageData$ImageData$$Parcelable> CREATOR = new Creator<ConsentImageData$ImageData$$Parcelable>() {
        @Override
        public ConsentImageData$ImageData$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts a new IdentityCollection.
            return new ConsentImageData$ImageData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ConsentImageData$ImageData$$Parcelable[] newArray(int size) {
            return new ConsentImageData$ImageData$$Parcelable[size];
        }
    };

    public static ConsentImageData.ImageData read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // An instance already read, or still being read, is looked up by its identity
        if (identityCollection.containsKey(identity)) {
            // A reserved identity is one whose object is still being filled, so it cannot be
            // returned and reading stops.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
              return (ConsentImageData.ImageData) identityCollection.get(identity);
        }
        int reservation = identityCollection.reserve();
        ConsentImageData.ImageData data = new ConsentImageData.ImageData();
        // The object is stored under a reserved key before its fields are read, then under the
        // parcel identity when they are done.
        identityCollection.put(reservation, data);
        data.baseImageThumbnail = parcel.readString();
        data.baseImage = parcel.readString();
        identityCollection.put(identity, data);
        return data;
    }
}
