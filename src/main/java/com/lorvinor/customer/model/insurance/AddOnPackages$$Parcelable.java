/*
 * Converts an AddOnPackages into an Android Parcel and back so it can be carried in Intents or
 * saved state. writeToParcel and CREATOR each start a new IdentityCollection and pass it to the
 * static write and read. Those methods also pass it to ConsentImageData$BenefitsData$$Parcelable
 * for the nested benefits field. The collection gives each instance an int key, so an object met
 * twice in one parcel is stored once and read back as one shared object. read must take values in
 * exactly the order and types that write emits them, or every later field is misread.
 */
package com.lorvinor.customer.model.insurance;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AddOnPackages$$Parcelable implements Parcelable, ParcelWrapper<AddOnPackages> {
    /**
     * The wrapped object: getParcel returns it unchanged, and writeToParcel writes it.
     */
    private AddOnPackages addOnPackages;

    public static final Parcelable.Creator<AddOnPackages$$Parcelable> CREATOR = new Parcelable.Creator<AddOnPackages$$Parcelable>() {
        @Override
        public AddOnPackages$$Parcelable createFromParcel(Parcel parcel) {
            // A new collection per parcel, because keys only have meaning inside the parcel they
            // were written to.
            return new AddOnPackages$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public AddOnPackages$$Parcelable[] newArray(int size) {
            return new AddOnPackages$$Parcelable[size];
        }
    };

    public AddOnPackages$$Parcelable(AddOnPackages addOnPackages) {
        this.addOnPackages = addOnPackages;
    }

    @Override
    public AddOnPackages getParcel() {
        return addOnPackages;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(addOnPackages, parcel, i, new IdentityCollection());
    }

    /**
     * Reads the identity key first; an unknown key means the full field list follows, in the same
     * order write produced it.
     */
    public static AddOnPackages read(Parcel parcel, IdentityCollection identityCollection) {
        int i = parcel.readInt();
        // Instance already read earlier in this parcel: reuse it, unless it is still being built
        if (identityCollection.containsKey(i)) {
            if (identityCollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AddOnPackages) identityCollection.get(i);
        }
        // A slot is reserved and filled with the empty instance before any nested read, so a
        // reference to this object met while reading its fields resolves to the same instance.
        int reservation = identityCollection.reserve();
        AddOnPackages addOnPackages = new AddOnPackages();
        identityCollection.put(reservation, addOnPackages);
        // Nested benefits come first, matching write; because the collection is shared, a
        // BenefitsData already read elsewhere in this parcel is reused rather than rebuilt.
        addOnPackages.benefits = ConsentImageData$BenefitsData$$Parcelable.read(parcel, identityCollection);
        // Booleans travel as ints, and only 1 reads as true: 1 gives true, and 0 or any other
        // value gives false.
        addOnPackages.isShowAddOnStrip = parcel.readInt() == 1;
        addOnPackages.isCorpMandatory = parcel.readInt() == 1;
        addOnPackages.showToggle = parcel.readInt() == 1;
        addOnPackages.packageId = parcel.readLong();
        addOnPackages.text = parcel.readString();
        addOnPackages.iconUrl = parcel.readString();
        addOnPackages.type = parcel.readString();
        addOnPackages.insuranceApplied = parcel.readInt() == 1;
        addOnPackages.acceptCta = parcel.readString();
        addOnPackages.subText = parcel.readString();
        addOnPackages.defaultOptIn = parcel.readInt() == 1;
        // Also stored under the key read from the parcel, so a later occurrence of that key
        // returns this instance.
        identityCollection.put(i, addOnPackages);
        return addOnPackages;
    }

    /**
     * i is the flags value from writeToParcel, passed unchanged to the nested writer.
     */
    public static void write(AddOnPackages addOnPackages, Parcel parcel, int i, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(addOnPackages);
        // Already written: only its identity key goes into the parcel
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        // put assigns a new key, which is written before the fields so that read sees it first; an
        // instance placed twice in the graph costs its full fields once and a single int the
        // second time.
        parcel.writeInt(identityCollection.put(addOnPackages));
        ConsentImageData$BenefitsData$$Parcelable.write(addOnPackages.benefits, parcel, i, identityCollection);
        parcel.writeInt(addOnPackages.isShowAddOnStrip ? 1 : 0);
        parcel.writeInt(addOnPackages.isCorpMandatory ? 1 : 0);
        parcel.writeInt(addOnPackages.showToggle ? 1 : 0);
        parcel.writeLong(addOnPackages.packageId);
        // Parcel.writeString accepts null and readString returns null for it, so unset string
        // fields survive the round trip.
        parcel.writeString(addOnPackages.text);
        parcel.writeString(addOnPackages.iconUrl);
        parcel.writeString(addOnPackages.type);
        parcel.writeInt(addOnPackages.insuranceApplied ? 1 : 0);
        parcel.writeString(addOnPackages.acceptCta);
        parcel.writeString(addOnPackages.subText);
        parcel.writeInt(addOnPackages.defaultOptIn ? 1 : 0);
    }

    /**
     * 0 because no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
