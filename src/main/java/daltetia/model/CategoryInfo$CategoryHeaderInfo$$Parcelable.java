/*
 * Copies a CategoryInfo.CategoryHeaderInfo to and from a Parcel: first an identity key, then four
 * strings in a fixed order. Callers that already hold an IdentityCollection use the static read
 * and write directly, while writeToParcel and CREATOR each start a new collection, so keys are
 * unique only within one parcel.
 */
package daltetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CategoryInfo$CategoryHeaderInfo$$Parcelable
implements Parcelable,
ParcelWrapper<CategoryInfo.CategoryHeaderInfo> {
    public static final Parcelable.Creator<CategoryInfo$CategoryHeaderInfo$$Parcelable> CREATOR = new Parcelable.Creator<CategoryInfo$CategoryHeaderInfo$$Parcelable>(){

        @Override
        public CategoryInfo$CategoryHeaderInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new CategoryInfo$CategoryHeaderInfo$$Parcelable(CategoryInfo$CategoryHeaderInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CategoryInfo$CategoryHeaderInfo$$Parcelable[] newArray(int n) {
            return new CategoryInfo$CategoryHeaderInfo$$Parcelable[n];
        }
    };
    private CategoryInfo.CategoryHeaderInfo categoryHeaderInfo$$0;

    public CategoryInfo$CategoryHeaderInfo$$Parcelable(CategoryInfo.CategoryHeaderInfo categoryHeaderInfo) {
        this.categoryHeaderInfo$$0 = categoryHeaderInfo;
    }

    /**
     * Reads the identity key first. A known, completed key returns the earlier instance unchanged,
     * and a reserved key throws because the object it names is still under construction. Otherwise
     * a new CategoryHeaderInfo is filled with ctaText, text, iconUrl and subText, in that order.
     */
    public static CategoryInfo.CategoryHeaderInfo read(Parcel parcel, IdentityCollection identityCollection) {
        int n = parcel.readInt();
        if (identityCollection.containsKey(n)) {
            if (!identityCollection.isReserved(n)) return (CategoryInfo.CategoryHeaderInfo)identityCollection.get(n);
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        int n2 = identityCollection.reserve();
        CategoryInfo.CategoryHeaderInfo categoryHeaderInfo = new CategoryInfo.CategoryHeaderInfo();
        identityCollection.put(n2, categoryHeaderInfo);
        categoryHeaderInfo.ctaText = parcel.readString();
        categoryHeaderInfo.text = parcel.readString();
        categoryHeaderInfo.iconUrl = parcel.readString();
        categoryHeaderInfo.subText = parcel.readString();
        // Registers the result under the parcel's key, so a repeated reference later in the same
        // parcel reuses it.
        identityCollection.put(n, categoryHeaderInfo);
        return categoryHeaderInfo;
    }

    public static void write(CategoryInfo.CategoryHeaderInfo categoryHeaderInfo, Parcel parcel, int n, IdentityCollection identityCollection) {
        // The flags argument is discarded and replaced by the lookup result. A key other than -1
        // means only that key is written for this repeated reference.
        n = identityCollection.getKey(categoryHeaderInfo);
        if (n != -1) {
            parcel.writeInt(n);
            return;
        }
        // The strings after the key must follow the same order that read uses.
        parcel.writeInt(identityCollection.put(categoryHeaderInfo));
        parcel.writeString(categoryHeaderInfo.ctaText);
        parcel.writeString(categoryHeaderInfo.text);
        parcel.writeString(categoryHeaderInfo.iconUrl);
        parcel.writeString(categoryHeaderInfo.subText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CategoryInfo.CategoryHeaderInfo getParcel() {
        return this.categoryHeaderInfo$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        // Passes a brand-new IdentityCollection, so identity keys start over for every top-level
        // parcel.
        CategoryInfo$CategoryHeaderInfo$$Parcelable.write(this.categoryHeaderInfo$$0, parcel, n, new IdentityCollection());
    }

}
