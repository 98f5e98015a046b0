/*
 * Copies a CategoryInfo to and from an Android Parcel one field at a time, so it can be passed
 * anywhere Android expects a Parcelable. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and hand off to the static write and read methods, which hold all the logic
 * and fix the layout of the stream. Nested objects are handed to the wrappers for BannerData,
 * SeatSelectionModel, FooterData, TemplateData, UpsellInfo and BannerInfo. Those wrappers share
 * the same IdentityCollection, so an object reached twice is written once and after that only its
 * key is written. read must take values in exactly the order and types that write produced them,
 * or every later field is misaligned.
 */
package daltetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import daltetia.cabcategory.CategoryType;
import daltetia.cabcategory.TemplateData$$Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CategoryInfo$$Parcelable
implements Parcelable,
ParcelWrapper<CategoryInfo> {
    /**
     * Android uses this to rebuild the wrapper. Each call starts with an empty IdentityCollection,
     * so identity sharing holds only within one parcelled object graph, not across separate
     * parcels.
     */
    public static final Parcelable.Creator<CategoryInfo$$Parcelable> CREATOR = new Parcelable.Creator<CategoryInfo$$Parcelable>(){

        @Override
        public CategoryInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new CategoryInfo$$Parcelable(CategoryInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CategoryInfo$$Parcelable[] newArray(int n) {
            return new CategoryInfo$$Parcelable[n];
        }
    };
    /**
     * Holds the model that this wrapper carries. The constructor keeps the reference it is given,
     * so changes made to the object after wrapping are what writeToParcel later writes.
     */
    private CategoryInfo categoryInfo$$0;

    public CategoryInfo$$Parcelable(CategoryInfo categoryInfo) {
        this.categoryInfo$$0 = categoryInfo;
    }

    /**
     * Rebuilds a CategoryInfo by reading values in the order write emits them. The first int is
     * the identity key. If that key is already registered and not merely reserved, the earlier
     * instance is returned, so shared references stay shared. If the key is only reserved, that
     * object is still being built further up the call chain, and this path cannot resolve the
     * loop, so it throws.
     */
    public static CategoryInfo read(Parcel parcel, IdentityCollection identityCollection) {
        ArrayList<String> arrayList;
        int n = parcel.readInt();
        if (identityCollection.containsKey(n)) {
            if (!identityCollection.isReserved(n)) return (CategoryInfo)identityCollection.get(n);
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // A fresh key is reserved and bound to the empty instance before any field or nested
        // object is read. Only at the end is the instance also stored under the key n taken from
        // the parcel.
        int n3 = identityCollection.reserve();
        CategoryInfo categoryInfo = new CategoryInfo();
        identityCollection.put(n3, categoryInfo);
        categoryInfo.upfrontFare = parcel.readInt();
        categoryInfo.defaultCatDisclaimerIconUrl = parcel.readString();
        categoryInfo.dropMode = parcel.readString();
        // Booleans arrive as ints, and only the value 1 reads back as true, so any other int
        // becomes false.
        boolean bl = parcel.readInt() == 1;
        categoryInfo.isSelectUser = bl;
        categoryInfo.groupId = parcel.readString();
        // merchandisingInfo travels as a single Java-serialized value and is cast back to HashMap.
        // A null written by writeSerializable reads back as null.
        categoryInfo.merchandisingInfo = (HashMap)parcel.readSerializable();
        categoryInfo.surchargeOriginalValue = parcel.readString();
        // Nested objects are read by their own wrappers with the same identity collection, so a
        // nested object already seen earlier in this parcel comes back as that same instance.
        categoryInfo.bannerData = CategoryInfo$BannerData$$Parcelable.read(parcel, identityCollection);
        boolean bl2 = parcel.readInt() == 1;
        categoryInfo.isWayPointsEnabled = bl2;
        categoryInfo.categoryDescription = parcel.readString();
        categoryInfo.rightText = parcel.readString();
        categoryInfo.newBannerColor = parcel.readString();
        boolean bl3 = parcel.readInt() == 1;
        categoryInfo.isAssuredCategory = bl3;
        // A string list is stored as its size followed by that many strings, and a size of -1
        // means the field was null. For example, two strings arrive as 2, s0, s1 and become an
        // ArrayList of capacity 2, while a size of 0 gives an empty list rather than null.
        int n2 = parcel.readInt();
        if (n2 < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<String>(n2);
            int n4 = 0;
            do {
                if (n4 >= n2) break;
                arrayList.add(parcel.readString());
                ++n4;
            } while (true);
        }
        categoryInfo.radioTexts = arrayList;
        categoryInfo.surchargeApplicableValue = parcel.readString();
        boolean bl4 = parcel.readInt() == 1;
        categoryInfo.isPIPTillRideEndEnabled = bl4;
        boolean bl5 = parcel.readInt() == 1;
        categoryInfo.isDisabled = bl5;
        boolean bl6 = parcel.readInt() == 1;
        categoryInfo.isRideLaterEnabled = bl6;
        categoryInfo.categoryPosition = parcel.readInt();
        categoryInfo.seatSelectionModel = SeatSelectionModel$$Parcelable.read(parcel, identityCollection);
        categoryInfo.carModels = parcel.readString();
        categoryInfo.assuredDisclaimerIconUrl = parcel.readString();
        categoryInfo.offerCouponText = parcel.readString();
        // n2 is reused as the length for each later list, and the same -1 or size rule applies.
        n2 = parcel.readInt();
        if (n2 < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList(n2);
            int n5 = 0;
            do {
                if (n5 >= n2) break;
                arrayList.add(parcel.readString());
                ++n5;
            } while (true);
        }
        categoryInfo.bookAnyCategoryList = arrayList;
        categoryInfo.formattedText = parcel.readString();
        boolean bl7 = parcel.readInt() == 1;
        categoryInfo.isSelectedCategory = bl7;
        categoryInfo.rateCardId = parcel.readInt();
        categoryInfo.catId = parcel.readString();
        boolean bl8 = parcel.readInt() == 1;
        categoryInfo.retryEnabled = bl8;
        categoryInfo.surchargeType = parcel.readString();
        boolean bl9 = parcel.readInt() == 1;
        categoryInfo.isPricingMandatory = bl9;
        categoryInfo.bannerInfoKey = parcel.readString();
        categoryInfo.footerData = CategoryInfo$FooterData$$Parcelable.read(parcel, identityCollection);
        boolean bl10 = parcel.readInt() == 1;
        categoryInfo.showRetryLoader = bl10;
        // offerInterval is the only long in this layout, so it must be read with readLong to keep
        // the following fields aligned.
        categoryInfo.offerInterval = parcel.readLong();
        boolean bl11 = parcel.readInt() == 1;
        categoryInfo.isNewBannerEnabled = bl11;
        boolean bl12 = parcel.readInt() == 1;
        categoryInfo.isUpdated = bl12;
        categoryInfo.categoryName = parcel.readString();
        boolean bl13 = parcel.readInt() == 1;
        categoryInfo.isDropSkipEnable = bl13;
        boolean bl14 = parcel.readInt() == 1;
        categoryInfo.isToShowFareInfo = bl14;
        categoryInfo.pricingDescription = parcel.readString();
        categoryInfo.couponType = parcel.readString();
        categoryInfo.surchargeTagType = parcel.readString();
        boolean bl15 = parcel.readInt() == 1;
        categoryInfo.rideNowEnable = bl15;
        categoryInfo.defaultCatDisclaimerText = parcel.readString();
        n2 = parcel.readInt();
        if (n2 < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList(n2);
            int n6 = 0;
            do {
                if (n6 >= n2) break;
                arrayList.add(parcel.readString());
                ++n6;
            } while (true);
        }
        categoryInfo.displayTexts = arrayList;
        categoryInfo.bookingCtaText = parcel.readString();
        bl = parcel.readInt() == 1;
        categoryInfo.isPassEnabled = bl;
        // benefitList is read back as one serialized ArrayList, in the same way as
        // merchandisingInfo.
        categoryInfo.benefitList = (ArrayList)parcel.readSerializable();
        categoryInfo.categoryTraitsData = TemplateData$$Parcelable.read(parcel, identityCollection);
        categoryInfo.upsellInfo = CategoryInfo$UpsellInfo$$Parcelable.read(parcel, identityCollection);
        categoryInfo.categoryBannerInfo = CategoryInfo$BannerInfo$$Parcelable.read(parcel, identityCollection);
        // cardType is stored as its constant name. A null string stays null, but a name that is
        // not among CategoryType's constants makes Enum.valueOf throw IllegalArgumentException, so
        // renaming a constant breaks reading any parcel that holds the old name.
        String string = parcel.readString();
        categoryInfo.cardType = string == null ? null : (CategoryType)Enum.valueOf(CategoryType.class, string);
        categoryInfo.assetsKeyName = parcel.readString();
        categoryInfo.rightSubText = parcel.readString();
        categoryInfo.fareDesc = parcel.readString();
        categoryInfo.bookingCtaType = parcel.readString();
        n2 = parcel.readInt();
        if (n2 < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList(n2);
            int n7 = 0;
            do {
                if (n7 >= n2) break;
                arrayList.add(parcel.readString());
                ++n7;
            } while (true);
        }
        categoryInfo.unServiceableReasons = arrayList;
        categoryInfo.assuredDisclaimerText = parcel.readString();
        categoryInfo.couponCode = parcel.readString();
        categoryInfo.strikeText = parcel.readString();
        n2 = parcel.readInt();
        if (n2 < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<String>(n2);
            int n8 = 0;
            do {
                if (n8 >= n2) break;
                arrayList.add(parcel.readString());
                ++n8;
            } while (true);
        }
        categoryInfo.benefitListFromServer = arrayList;
        bl = parcel.readInt() == 1;
        categoryInfo.isCouponEnabled = bl;
        // Stores the finished instance under the key read from the parcel, so a later occurrence
        // of that key in the same parcel resolves to this object instead of being read again.
        identityCollection.put(n, categoryInfo);
        return categoryInfo;
    }

    /**
     * Writes a CategoryInfo in the fixed order read expects. If the object already has a key in
     * the collection, only that key is written, which is how a repeated reference shrinks to a
     * single int. Otherwise the new key returned by put comes first, followed by every field. The
     * flags n are passed unchanged to the nested writers.
     */
    public static void write(CategoryInfo categoryInfo, Parcel parcel, int n, IdentityCollection identityCollection) {
        int n2 = identityCollection.getKey(categoryInfo);
        if (n2 != -1) {
            parcel.writeInt(n2);
            return;
        }
        parcel.writeInt(identityCollection.put(categoryInfo));
        parcel.writeInt(categoryInfo.upfrontFare);
        parcel.writeString(categoryInfo.defaultCatDisclaimerIconUrl);
        parcel.writeString(categoryInfo.dropMode);
        // Each boolean is written as 1 or 0, with n2 reused as scratch space. read treats only 1
        // as true.
        n2 = categoryInfo.isSelectUser ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeString(categoryInfo.groupId);
        parcel.writeSerializable(categoryInfo.merchandisingInfo);
        parcel.writeString(categoryInfo.surchargeOriginalValue);
        // Nested objects go through their own wrappers with the same collection. Their position in
        // the stream must match the corresponding read call exactly.
        CategoryInfo$BannerData$$Parcelable.write(categoryInfo.bannerData, parcel, n, identityCollection);
        n2 = categoryInfo.isWayPointsEnabled ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeString(categoryInfo.categoryDescription);
        parcel.writeString(categoryInfo.rightText);
        parcel.writeString(categoryInfo.newBannerColor);
        n2 = categoryInfo.isAssuredCategory ? 1 : 0;
        parcel.writeInt(n2);
        // A null list is written as -1 so read can tell it apart from an empty list, which writes
        // 0 and no strings.
        if (categoryInfo.radioTexts == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(categoryInfo.radioTexts.size());
            Iterator<String> iterator = categoryInfo.radioTexts.iterator();
            while (iterator.hasNext()) {
                parcel.writeString(iterator.next());
            }
        }
        parcel.writeString(categoryInfo.surchargeApplicableValue);
        n2 = categoryInfo.isPIPTillRideEndEnabled ? 1 : 0;
        parcel.writeInt(n2);
        n2 = categoryInfo.isDisabled ? 1 : 0;
        parcel.writeInt(n2);
        n2 = categoryInfo.isRideLaterEnabled ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeInt(categoryInfo.categoryPosition);
        SeatSelectionModel$$Parcelable.write(categoryInfo.seatSelectionModel, parcel, n, identityCollection);
        parcel.writeString(categoryInfo.carModels);
        parcel.writeString(categoryInfo.assuredDisclaimerIconUrl);
        parcel.writeString(categoryInfo.offerCouponText);
        if (categoryInfo.bookAnyCategoryList == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(categoryInfo.bookAnyCategoryList.size());
            Iterator<String> iterator = categoryInfo.bookAnyCategoryList.iterator();
            while (iterator.hasNext()) {
                parcel.writeString(iterator.next());
            }
        }
        parcel.writeString(categoryInfo.formattedText);
        n2 = categoryInfo.isSelectedCategory ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeInt(categoryInfo.rateCardId);
        parcel.writeString(categoryInfo.catId);
        n2 = categoryInfo.retryEnabled ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeString(categoryInfo.surchargeType);
        n2 = categoryInfo.isPricingMandatory ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeString(categoryInfo.bannerInfoKey);
        CategoryInfo$FooterData$$Parcelable.write(categoryInfo.footerData, parcel, n, identityCollection);
        n2 = categoryInfo.showRetryLoader ? 1 : 0;
        parcel.writeInt(n2);
        // Written as a long, which matches the readLong in read.
        parcel.writeLong(categoryInfo.offerInterval);
        n2 = categoryInfo.isNewBannerEnabled ? 1 : 0;
        parcel.writeInt(n2);
        n2 = categoryInfo.isUpdated ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeString(categoryInfo.categoryName);
        n2 = categoryInfo.isDropSkipEnable ? 1 : 0;
        parcel.writeInt(n2);
        n2 = categoryInfo.isToShowFareInfo ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeString(categoryInfo.pricingDescription);
        parcel.writeString(categoryInfo.couponType);
        parcel.writeString(categoryInfo.surchargeTagType);
        n2 = categoryInfo.rideNowEnable ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeString(categoryInfo.defaultCatDisclaimerText);
        if (categoryInfo.displayTexts == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(categoryInfo.displayTexts.size());
            Iterator<String> iterator = categoryInfo.displayTexts.iterator();
            while (iterator.hasNext()) {
                parcel.writeString(iterator.next());
            }
        }
        parcel.writeString(categoryInfo.bookingCtaText);
        n2 = categoryInfo.isPassEnabled ? 1 : 0;
        parcel.writeInt(n2);
        parcel.writeSerializable(categoryInfo.benefitList);
        TemplateData$$Parcelable.write(categoryInfo.categoryTraitsData, parcel, n, identityCollection);
        CategoryInfo$UpsellInfo$$Parcelable.write(categoryInfo.upsellInfo, parcel, n, identityCollection);
        CategoryInfo$BannerInfo$$Parcelable.write(categoryInfo.categoryBannerInfo, parcel, n, identityCollection);
        // The enum is written by name(), or as a null string when it is unset, which is the form
        // read passes to Enum.valueOf.
        CategoryType categoryType = categoryInfo.cardType;
        if (categoryType == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(categoryType.name());
        }
        parcel.writeString(categoryInfo.assetsKeyName);
        parcel.writeString(categoryInfo.rightSubText);
        parcel.writeString(categoryInfo.fareDesc);
        parcel.writeString(categoryInfo.bookingCtaType);
        if (categoryInfo.unServiceableReasons == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(categoryInfo.unServiceableReasons.size());
            Iterator<String> iterator = categoryInfo.unServiceableReasons.iterator();
            while (iterator.hasNext()) {
                parcel.writeString(iterator.next());
            }
        }
        parcel.writeString(categoryInfo.assuredDisclaimerText);
        parcel.writeString(categoryInfo.couponCode);
        parcel.writeString(categoryInfo.strikeText);
        if (categoryInfo.benefitListFromServer == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(categoryInfo.benefitListFromServer.size());
            Iterator<String> iterator = categoryInfo.benefitListFromServer.iterator();
            while (iterator.hasNext()) {
                parcel.writeString(iterator.next());
            }
        }
        // isCouponEnabled is the last value in the layout, and read consumes it last.
        n2 = categoryInfo.isCouponEnabled ? 1 : 0;
        parcel.writeInt(n2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CategoryInfo getParcel() {
        return this.categoryInfo$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        CategoryInfo$$Parcelable.write(this.categoryInfo$$0, parcel, n, new IdentityCollection());
    }

}
