/*
 * Copies a CategoryInfo.BannerInfo to and from a Parcel: first an identity key, then five strings
 * and one float. CategoryInfo$$Parcelable uses the static read and write with its shared
 * IdentityCollection, while writeToParcel and CREATOR create their own for a standalone parcel.
 */
package daltetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CategoryInfo$BannerInfo$$Parcelable
implements Parcelable,
ParcelWrapper<CategoryInfo.BannerInfo> {
    public static final Parcelable.Creator<CategoryInfo$BannerInfo$$Parcelable> CREATOR = new Parcelable.Creator<CategoryInfo$BannerInfo$$Parcelable>(){

        @Override
        public CategoryInfo$BannerInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new CategoryInfo$BannerInfo$$Parcelable(CategoryInfo$BannerInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CategoryInfo$BannerInfo$$Parcelable[] newArray(int n) {
            return new CategoryInfo$BannerInfo$$Parcelable[n];
        }
    };
    private CategoryInfo.BannerInfo bannerInfo$$0;

    public CategoryInfo$BannerInfo$$Parcelable(CategoryInfo.BannerInfo bannerInfo) {
        this.bannerInfo$$0 = bannerInfo;
    }

    /**
     * When the leading key is already known and complete, it returns that instance. When the key
     * is only reserved, it throws rather than hand back a half-built object. Otherwise it builds a
     * new BannerInfo from the values that follow.
     */
    public static CategoryInfo.BannerInfo read(Parcel parcel, IdentityCollection identityCollection) {
        int n = parcel.readInt();
        if (identityCollection.containsKey(n)) {
            if (!identityCollection.isReserved(n)) return (CategoryInfo.BannerInfo)identityCollection.get(n);
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        int n2 = identityCollection.reserve();
        CategoryInfo.BannerInfo bannerInfo = new CategoryInfo.BannerInfo();
        identityCollection.put(n2, bannerInfo);
        bannerInfo.backgroundColor = parcel.readString();
        bannerInfo.infoKey = parcel.readString();
        bannerInfo.text = parcel.readString();
        bannerInfo.iconUrl = parcel.readString();
        bannerInfo.textColor = parcel.readString();
        // cornerRadius is the only float here, so it must stay last and use readFloat to match
        // writeFloat in write.
        bannerInfo.cornerRadius = parcel.readFloat();
        identityCollection.put(n, bannerInfo);
        return bannerInfo;
    }

    public static void write(CategoryInfo.BannerInfo bannerInfo, Parcel parcel, int n, IdentityCollection identityCollection) {
        // The flags parameter is replaced by the identity lookup result. Any value other than -1
        // means the object is already in the stream, so only its key is written.
        n = identityCollection.getKey(bannerInfo);
        if (n != -1) {
            parcel.writeInt(n);
            return;
        }
        // put assigns the key that read will find first. The fields after it must keep this order:
        // five strings, then the float.
        parcel.writeInt(identityCollection.put(bannerInfo));
        parcel.writeString(bannerInfo.backgroundColor);
        parcel.writeString(bannerInfo.infoKey);
        parcel.writeString(bannerInfo.text);
        parcel.writeString(bannerInfo.iconUrl);
        parcel.writeString(bannerInfo.textColor);
        parcel.writeFloat(bannerInfo.cornerRadius);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CategoryInfo.BannerInfo getParcel() {
        return this.bannerInfo$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        CategoryInfo$BannerInfo$$Parcelable.write(this.bannerInfo$$0, parcel, n, new IdentityCollection());
    }

}
