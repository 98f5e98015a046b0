/*
 * Copies a CategoryInfo.FooterData to and from a Parcel: first an identity key, then three
 * strings. CategoryInfo$$Parcelable calls the static read and write with its own collection, so a
 * FooterData shared between objects is written once per parcel.
 */
package daltetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CategoryInfo$FooterData$$Parcelable
implements Parcelable,
ParcelWrapper<CategoryInfo.FooterData> {
    public static final Parcelable.Creator<CategoryInfo$FooterData$$Parcelable> CREATOR = new Parcelable.Creator<CategoryInfo$FooterData$$Parcelable>(){

        @Override
        public CategoryInfo$FooterData$$Parcelable createFromParcel(Parcel parcel) {
            return new CategoryInfo$FooterData$$Parcelable(CategoryInfo$FooterData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CategoryInfo$FooterData$$Parcelable[] newArray(int n) {
            return new CategoryInfo$FooterData$$Parcelable[n];
        }
    };
    private CategoryInfo.FooterData footerData$$0;

    public CategoryInfo$FooterData$$Parcelable(CategoryInfo.FooterData footerData) {
        this.footerData$$0 = footerData;
    }

    /**
     * A key that is already registered and not reserved yields the earlier instance. A reserved
     * key throws, because it points at an object that is not finished yet. Otherwise the strings
     * are read as imgUrl, fareText and text.
     */
    public static CategoryInfo.FooterData read(Parcel parcel, IdentityCollection identityCollection) {
        int n = parcel.readInt();
        if (identityCollection.containsKey(n)) {
            if (!identityCollection.isReserved(n)) return (CategoryInfo.FooterData)identityCollection.get(n);
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        int n2 = identityCollection.reserve();
        CategoryInfo.FooterData footerData = new CategoryInfo.FooterData();
        identityCollection.put(n2, footerData);
        footerData.imgUrl = parcel.readString();
        footerData.fareText = parcel.readString();
        footerData.text = parcel.readString();
        // Stores the new instance under the key from the parcel, so later references to the same
        // key resolve to it.
        identityCollection.put(n, footerData);
        return footerData;
    }

    public static void write(CategoryInfo.FooterData footerData, Parcel parcel, int n, IdentityCollection identityCollection) {
        // The incoming flags value is replaced by the lookup result. Only a key is written when
        // the object is already in the stream, so read will return the cached instance.
        n = identityCollection.getKey(footerData);
        if (n != -1) {
            parcel.writeInt(n);
            return;
        }
        parcel.writeInt(identityCollection.put(footerData));
        // These three strings must stay in the order read expects them.
        parcel.writeString(footerData.imgUrl);
        parcel.writeString(footerData.fareText);
        parcel.writeString(footerData.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CategoryInfo.FooterData getParcel() {
        return this.footerData$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        CategoryInfo$FooterData$$Parcelable.write(this.footerData$$0, parcel, n, new IdentityCollection());
    }

}
