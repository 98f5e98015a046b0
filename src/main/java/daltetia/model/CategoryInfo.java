/*
 * Holds the data for one category entry as public fields that other code reads and sets directly.
 * The @Parcel annotation pairs it with CategoryInfo$$Parcelable, and the nested @Parcel classes
 * pair with their own wrappers. Each field added or removed here must also be added to or removed
 * from both read and write at the same position in the stream, or parcels stop matching.
 */
package daltetia.model;

import daltetia.cabcategory.CategoryType;
import daltetia.cabcategory.TemplateData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class CategoryInfo {

    // Parcelled through writeSerializable as part of the merchandisingInfo map
    public static class MerchandisingInfo implements Serializable {
        public String value;
        public String label;
    }

    public boolean isNewBannerEnabled;
    public BannerData bannerData;
    public boolean isWayPointsEnabled;
    public String pricingDescription;
    /**
     * Sent as one serialized HashMap, which is why MerchandisingInfo implements Serializable. Each
     * value in the map must be serializable for writeSerializable to succeed.
     */
    public HashMap<String, MerchandisingInfo> merchandisingInfo;
    public boolean isPassEnabled;
    public String newBannerColor;
    public String surchargeType;
    /**
     * Sent through writeSerializable as a whole list, so each OptionModel it contains must be
     * serializable at runtime.
     */
    public ArrayList<OptionModel> benefitList;
    public FooterData footerData;
    public boolean isPIPTillRideEndEnabled;
    /**
     * The default of true applies only to objects built directly. read overwrites it with the
     * parcelled value, so a copy that was written with false comes back false.
     */
    public boolean isUpdated = true;
    /**
     * Defaults to 2000 for a new instance, but a parcelled copy always takes the long value that
     * was written, even when it is 0.
     */
    public long offerInterval = 2000;
    public String groupId;
    public boolean isDisabled;
    public String surchargeApplicableValue;
    public String offerCouponText;
    public String couponType;
    public boolean isSelectUser;
    public String surchargeTagType;
    public boolean isRideLaterEnabled;
    public String formattedText;
    public String dropMode;
    public String categoryName;
    public String assuredDisclaimerText;
    public boolean isDropSkipEnable;
    public boolean retryEnabled;
    public String assuredDisclaimerIconUrl;
    public int rateCardId;
    public TemplateData categoryTraitsData;
    public String surchargeOriginalValue;
    public int upfrontFare;
    public boolean isSelectedCategory;
    public boolean isAssuredCategory;
    public SeatSelectionModel seatSelectionModel;
    public boolean isPricingMandatory;
    public int categoryPosition;
    public String categoryDescription;
    public boolean rideNowEnable;
    public String bookingCtaType;
    public String carModels;
    /**
     * Parcelled by constant name, so values that were written must still name a CategoryType
     * constant when they are read.
     */
    public CategoryType cardType;
    public String strikeText;
    public boolean isToShowFareInfo;
    public ArrayList<String> radioTexts;
    public String couponCode;
    public String rightSubText;
    public String defaultCatDisclaimerText;
    public boolean isCouponEnabled;
    public String fareDesc;
    public String bookingCtaText;
    public String rightText;
    /**
     * Declared as List, but after reading it is always either null or an ArrayList, because read
     * builds each list that way.
     */
    public List<String> bookAnyCategoryList;
    public String assetsKeyName;
    public UpsellInfo upsellInfo;
    public String bannerInfoKey;
    public boolean showRetryLoader;
    public String defaultCatDisclaimerIconUrl;
    public String catId;
    /**
     * Parcelled as a count followed by strings, with -1 meaning null, so an empty list and null
     * stay distinct.
     */
    public List<String> unServiceableReasons;
    public List<String> displayTexts;
    public BannerInfo categoryBannerInfo;
    public ArrayList<String> benefitListFromServer;


    @Parcel
    public static class BannerInfo {
        public String textColor;
        public String infoKey;
        public String text;
        public String iconUrl;
        public String backgroundColor;
        /**
         * The only float in the nested types, written and read with writeFloat and readFloat.
         */
        public float cornerRadius;
    }

    @Parcel
    public static class BannerData {
        public String gradientEndColor;
        public String title;
        public String imageUrl;
        public String titleColor;
        public String gradientStartColor;
    }

    @Parcel
    public static class FooterData {
        public String imgUrl;
        public String text;
        public String fareText;
    }

    @Parcel
    public static class CategoryHeaderInfo {
        public String ctaText;
        public String text;
        public String iconUrl;
        public String subText;
    }

    @Parcel
    public static class UpsellInfo {
        public String upsellImageUrl;
        public String upsellType;
        public String bgColor;
        public String upsellText;
        public String textColor;
    }

}
