/*
 * Parceler wrapper that moves an AddOnModel through an Android Parcel, writing and reading its
 * fields in one fixed order. A shared IdentityCollection means a repeated instance is stored as
 * its key only. The consent object bottomSheetData goes through the standard Parcel
 * writeParcelable and readParcelable path rather than a Parceler wrapper, since
 * UpSellBottomSheetData is itself a Parcelable.
 */
package yoda.rearch.models.outstation.booking;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

import yoda.rearch.models.pricing.UpSellBottomSheetData;

public class AddOnModel$$Parcelable implements Parcelable, ParcelWrapper<AddOnModel> {

    private AddOnModel wrappedModel;

    public AddOnModel$$Parcelable(AddOnModel model) {
        wrappedModel = model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(wrappedModel, parcel, i, new IdentityCollection());
    }

    public static void write(AddOnModel addOnModel, Parcel parcel, int i, IdentityCollection identitycollection) {
        int key = identitycollection.getKey(addOnModel);
        // An instance already written in this graph is written as its key only.
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identitycollection.put(addOnModel));
        parcel.writeString(addOnModel.amount);
        int appliedFlag;
        // applied goes out as 1 or 0, and read restores true only for 1.
        if (addOnModel.applied) {
            appliedFlag = 1;
        } else {
            appliedFlag = 0;
        }
        parcel.writeInt(appliedFlag);
        parcel.writeString(addOnModel.imageUrl);
        parcel.writeString(addOnModel.packageId);
        parcel.writeString(addOnModel.text);
        parcel.writeString(addOnModel.type);
        parcel.writeString(addOnModel.acceptCta);
        parcel.writeString(addOnModel.subText);
        // writeParcelable records the class name along with the data and also accepts null, which
        // is why read has to supply a ClassLoader.
        parcel.writeParcelable(addOnModel.bottomSheetData, i);
    }

    @Override
    public AddOnModel getParcel() {
        return wrappedModel;
    }

    public static final Parcelable.Creator<AddOnModel$$Parcelable> CREATOR = new Parcelable.Creator<AddOnModel$$Parcelable>() {
        @Override
        public AddOnModel$$Parcelable createFromParcel(Parcel parcel) {
            return new AddOnModel$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public AddOnModel$$Parcelable[] newArray(int i) {
            return new AddOnModel$$Parcelable[i];
        }
    };

    /**
     * Reads the fields in the order write produced them. A key whose instance is complete returns
     * that existing instance, while a reserved key means a cycle that cannot be resolved.
     */
    public static AddOnModel read(Parcel parcel, IdentityCollection identitycollection) {
        int i = parcel.readInt();
        if (identitycollection.containsKey(i)) {
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (AddOnModel) identitycollection.get(i);
            }
        }
        int reservedKey = identitycollection.reserve();
        AddOnModel addOnModel = new AddOnModel();
        identitycollection.put(reservedKey, addOnModel);
        addOnModel.amount = parcel.readString();
        boolean applied;
        if (parcel.readInt() == 1) {
            applied = true;
        } else {
            applied = false;
        }
        addOnModel.applied = applied;
        addOnModel.imageUrl = parcel.readString();
        addOnModel.packageId = parcel.readString();
        addOnModel.text = parcel.readString();
        addOnModel.type = parcel.readString();
        addOnModel.acceptCta = parcel.readString();
        addOnModel.subText = parcel.readString();
        // The wrapper's ClassLoader resolves the stored class name, and the cast expects the
        // stored object to be an UpSellBottomSheetData.
        addOnModel.bottomSheetData = (UpSellBottomSheetData) parcel.readParcelable(AddOnModel$$Parcelable.class.getClassLoader());
        // Registers the finished model under its stream key for later back-references.
        identitycollection.put(i, addOnModel);
        return addOnModel;
    }
}
