/*
 * Copies a CategoryInfo.UpsellInfo to and from a Parcel: first an identity key, then five strings.
 * Inside a CategoryInfo parcel, the static read and write share the parent's IdentityCollection,
 * while standalone use through writeToParcel and CREATOR begins with an empty one.
 */
package daltetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CategoryInfo$UpsellInfo$$Parcelable
implements Parcelable,
ParcelWrapper<CategoryInfo.UpsellInfo> {
    public static final Parcelable.Creator<CategoryInfo$UpsellInfo$$Parcelable> CREATOR = new Parcelable.Creator<CategoryInfo$UpsellInfo$$Parcelable>(){

        @Override
        public CategoryInfo$UpsellInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new CategoryInfo$UpsellInfo$$Parcelable(CategoryInfo$UpsellInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CategoryInfo$UpsellInfo$$Parcelable[] newArray(int n) {
            return new CategoryInfo$UpsellInfo$$Parcelable[n];
        }
    };
    private CategoryInfo.UpsellInfo upsellInfo$$0;

    public CategoryInfo$UpsellInfo$$Parcelable(CategoryInfo.UpsellInfo upsellInfo) {
        this.upsellInfo$$0 = upsellInfo;
    }

    /**
     * Returns the instance already registered for the leading key when it is complete, and throws
     * when that key is merely reserved. Otherwise it builds a new UpsellInfo and reads
     * upsellImageUrl, upsellType, bgColor, upsellText and textColor, in that order.
     */
    public static CategoryInfo.UpsellInfo read(Parcel parcel, IdentityCollection identityCollection) {
        int n = parcel.readInt();
        if (identityCollection.containsKey(n)) {
            if (!identityCollection.isReserved(n)) return (CategoryInfo.UpsellInfo)identityCollection.get(n);
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        int n2 = identityCollection.reserve();
        CategoryInfo.UpsellInfo upsellInfo = new CategoryInfo.UpsellInfo();
        identityCollection.put(n2, upsellInfo);
        upsellInfo.upsellImageUrl = parcel.readString();
        upsellInfo.upsellType = parcel.readString();
        upsellInfo.bgColor = parcel.readString();
        upsellInfo.upsellText = parcel.readString();
        upsellInfo.textColor = parcel.readString();
        // Registering under the parcel's key lets a repeat of the same key reuse this instance
        // instead of reading fields that were never written.
        identityCollection.put(n, upsellInfo);
        return upsellInfo;
    }

    public static void write(CategoryInfo.UpsellInfo upsellInfo, Parcel parcel, int n, IdentityCollection identityCollection) {
        // The flags parameter is overwritten by the identity lookup. When the object is already
        // known, only its key is written.
        n = identityCollection.getKey(upsellInfo);
        if (n != -1) {
            parcel.writeInt(n);
            return;
        }
        parcel.writeInt(identityCollection.put(upsellInfo));
        // This string order is the contract with read, and changing one side without the other
        // misassigns the fields.
        parcel.writeString(upsellInfo.upsellImageUrl);
        parcel.writeString(upsellInfo.upsellType);
        parcel.writeString(upsellInfo.bgColor);
        parcel.writeString(upsellInfo.upsellText);
        parcel.writeString(upsellInfo.textColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CategoryInfo.UpsellInfo getParcel() {
        return this.upsellInfo$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        CategoryInfo$UpsellInfo$$Parcelable.write(this.upsellInfo$$0, parcel, n, new IdentityCollection());
    }

}
