/*
 * Copies a CategoryInfo.BannerData to and from a Parcel as five strings, preceded by an identity
 * key. CategoryInfo$$Parcelable calls the static read and write directly with its own
 * IdentityCollection, while writeToParcel and CREATOR start a fresh one for standalone use.
 */
package daltetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CategoryInfo$BannerData$$Parcelable
implements Parcelable,
ParcelWrapper<CategoryInfo.BannerData> {
    public static final Parcelable.Creator<CategoryInfo$BannerData$$Parcelable> CREATOR = new Parcelable.Creator<CategoryInfo$BannerData$$Parcelable>(){

        @Override
        public CategoryInfo$BannerData$$Parcelable createFromParcel(Parcel parcel) {
            return new CategoryInfo$BannerData$$Parcelable(CategoryInfo$BannerData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CategoryInfo$BannerData$$Parcelable[] newArray(int n) {
            return new CategoryInfo$BannerData$$Parcelable[n];
        }
    };
    private CategoryInfo.BannerData bannerData$$0;

    public CategoryInfo$BannerData$$Parcelable(CategoryInfo.BannerData bannerData) {
        this.bannerData$$0 = bannerData;
    }

    /**
     * Returns the instance already registered under the leading key if there is one, and throws if
     * that key is only reserved, because that means an unfinished object would be needed.
     * Otherwise it fills a new BannerData in the same string order that write uses.
     */
    public static CategoryInfo.BannerData read(Parcel parcel, IdentityCollection identityCollection) {
        int n = parcel.readInt();
        if (identityCollection.containsKey(n)) {
            if (!identityCollection.isReserved(n)) return (CategoryInfo.BannerData)identityCollection.get(n);
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        int n2 = identityCollection.reserve();
        CategoryInfo.BannerData bannerData = new CategoryInfo.BannerData();
        identityCollection.put(n2, bannerData);
        bannerData.gradientStartColor = parcel.readString();
        bannerData.titleColor = parcel.readString();
        bannerData.gradientEndColor = parcel.readString();
        bannerData.imageUrl = parcel.readString();
        bannerData.title = parcel.readString();
        // Registers the finished object under the parcel's key, so later references to that key
        // return this instance.
        identityCollection.put(n, bannerData);
        return bannerData;
    }

    public static void write(CategoryInfo.BannerData bannerData, Parcel parcel, int n, IdentityCollection identityCollection) {
        // The flags parameter is overwritten with the identity lookup. A key other than -1 means
        // this object was already written in this stream, so only the key is emitted.
        n = identityCollection.getKey(bannerData);
        if (n != -1) {
            parcel.writeInt(n);
            return;
        }
        parcel.writeInt(identityCollection.put(bannerData));
        // The order of these strings is the layout contract with read, and reordering either side
        // swaps field values silently.
        parcel.writeString(bannerData.gradientStartColor);
        parcel.writeString(bannerData.titleColor);
        parcel.writeString(bannerData.gradientEndColor);
        parcel.writeString(bannerData.imageUrl);
        parcel.writeString(bannerData.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CategoryInfo.BannerData getParcel() {
        return this.bannerData$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        CategoryInfo$BannerData$$Parcelable.write(this.bannerData$$0, parcel, n, new IdentityCollection());
    }

}
