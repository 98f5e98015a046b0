/*
 * Collects the raw query values of an opened link through Builder, whose build() derives the
 * booking action, the pickup map point and whether the search screen owns the drop address.
 * Screens then read the fields through getters and flip one-way flags so the same link is not
 * acted on twice. isDeeplinked, requireToHandleNetworkUrl and getUtmSource each stop reporting
 * once their flag is set. The secondary page, package id and location fields can also be cleared,
 * and they stay cleared for this instance.
 */
package com.lorvinor.customer.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.communication_hub.PostCallParams;

import java.util.HashMap;

/**
 * The deep link the app was opened with, parsed from its query parameters by the data manager
 * ({@link Builder}). Screens read what concerns them and mark the link handled.
 */
public class DeepLinkInfo {

    /** What the "bk_act" parameter asks the booking screen to do. */
    public enum BkAction {
        RIDE_NOW,
        RIDE_LATER,
        NONE;

        /**
         * Matches the short or long code in any case, for example "RN" or "Ride_Now" gives
         * RIDE_NOW. Null and any other text, such as "later", fall through to NONE, since
         * equalsIgnoreCase returns false for null.
         */
        static BkAction from(String value) {
            if ("rn".equalsIgnoreCase(value) || "ride_now".equalsIgnoreCase(value)) {
                return RIDE_NOW;
            }
            if ("rl".equalsIgnoreCase(value) || "ride_later".equalsIgnoreCase(value)) {
                return RIDE_LATER;
            }
            return NONE;
        }
    }

    /**
     * Never null: it starts as Uri.EMPTY and Builder.data swaps a null argument for Uri.EMPTY, so
     * getData callers need no null check.
     */
    private Uri data = Uri.EMPTY;
    private String latitude;
    private String longitude;
    private String dropLatitude;
    private String dropLongitude;
    private String dropName;
    private String dropAddress;
    private String cabCategory;
    private String rideNow;
    private String landingPage;
    private String bottomNavId;
    private String type;
    /**
     * Never null either: Builder.deeplinkParams replaces null with an empty map. The getter hands
     * out this live map, so a caller's changes show in this info.
     */
    private HashMap<String, String> deeplinkParams = new HashMap<>();
    public String deepLinkId;
    public String utmSource;
    private String address;
    /**
     * Only half of the pending state; isDeeplinked also needs handlingCompleted to be false.
     */
    private boolean deepLinked;
    private boolean confPanelPending;
    private String brand;
    private String bookingId;
    private String bookingRefNo;
    private String ssAction;
    private String showIntroScreenForCategory;
    private String couponCode;
    private String secondaryPage;
    private String secondaryPath;
    private String httpMethod;
    private String affiliateUid;
    private String service;
    private String serviceTenant;
    private String navAction;
    private String packageId;
    private String requestId;
    private String guardianType;
    /**
     * Paired with networkUrlHandled in requireToHandleNetworkUrl.
     */
    private boolean dataRepresentsNetworkUrl;
    private String appData;
    private String driverLicenceNo;
    private boolean rearchEnabled;

    /**
     * These three flags are only ever set to true in this class, so once a part of the link is
     * handled it stays handled for the life of this instance.
     */
    private boolean handlingCompleted;
    private boolean networkUrlHandled;
    private boolean utmSourceHandled;

    /**
     * Overwritten by build() from the raw builder value; stays NONE when no action was given.
     */
    public BkAction mBkAction = BkAction.NONE;
    /**
     * Stays 0 when the builder is not given a time.
     */
    public long mRideLaterTime;
    /**
     * Null unless build() parsed both pickup coordinates. clearLocationInfo also resets it.
     */
    public LatLng mPickupLatLng;
    public String mInstrumentType;
    public String mCurrencyCode;
    /** The launch this link asks for has been done. */
    public boolean mIsLaunchPerformed;
    /** The search screen is to act on the link's drop address. */
    public boolean handleOnSearch;

    // Set by the communication hub for links that call back the server.
    private String redirectionUrl;
    private boolean proceedToLaunch;
    private String httpMethodType;
    private PostCallParams postParams;
    private String source;
    private String toolbarTitle;

    public Uri getData() {
        return data;
    }

    /**
     * True only while the builder marked the link as deep-linked and setHandlingCompleted has not
     * yet been called. For example, deepLinked true followed by setHandlingCompleted() gives false
     * from then on.
     */
    public boolean isDeeplinked() {
        return deepLinked && !handlingCompleted;
    }

    /** The link has been acted on; it no longer counts as pending. */
    public void setHandlingCompleted() {
        handlingCompleted = true;
    }

    /**
     * True only for a network URL that no screen has yet marked with
     * setHandleCompleteOfNetworkUrl.
     */
    public boolean requireToHandleNetworkUrl() {
        return dataRepresentsNetworkUrl && !networkUrlHandled;
    }

    public void setHandleCompleteOfNetworkUrl() {
        networkUrlHandled = true;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public String getBottomNavId() {
        return bottomNavId;
    }

    public void setBottomNavId(String bottomNavId) {
        this.bottomNavId = bottomNavId;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, String> getDeeplinkParams() {
        return deeplinkParams;
    }

    public String getDeepLinkId() {
        return deepLinkId;
    }

    /** The utm source, until a screen has reported it. */
    public String getUtmSource() {
        // Returns null after setUtmSourceHandled, so the source is reported once. The public field
        // still holds the value, so direct reads of utmSource ignore the flag.
        return utmSourceHandled ? null : utmSource;
    }

    public void setUtmSourceHandled() {
        utmSourceHandled = true;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConfPanelPending() {
        return confPanelPending;
    }

    public void setIsConfPanelPending(boolean pending) {
        confPanelPending = pending;
    }

    public String getDeepLinkBrand() {
        return brand;
    }

    public String getDeepLinkBookingId() {
        return bookingId;
    }

    public String getDeepLinkBookingRefNo() {
        return bookingRefNo;
    }

    public String getDeepLinkSsAction() {
        return ssAction;
    }

    public String getShowIntroScreenForCategory() {
        return showIntroScreenForCategory;
    }

    public String getCouponCode() {
        return couponCode;
    }

    /**
     * The secondary page; when {@code consume} is set it is cleared, so it is opened only once.
     */
    public String getSecondaryPage(boolean consume) {
        // The value is read before it is cleared, so the consuming call still gets the page. A
        // second call with consume set returns null.
        String page = secondaryPage;
        if (consume) {
            secondaryPage = null;
        }
        return page;
    }

    public void setSecondaryPage(String secondaryPage) {
        this.secondaryPage = secondaryPage;
    }

    public String getSecondaryPath() {
        return secondaryPath;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getHttpMethodType() {
        return httpMethodType;
    }

    public String getAffiliateUid() {
        return affiliateUid;
    }

    public String getService() {
        return service;
    }

    public String getServiceTenant() {
        return serviceTenant;
    }

    public String getNavAction() {
        return navAction;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * Once cleared, getPackageId returns null for the rest of this instance's life.
     */
    public void clearThePackageId() {
        packageId = null;
    }

    public String getDeepLinkRequestId() {
        return requestId;
    }

    public String getDeepLinkGuardianType() {
        return guardianType;
    }

    public String getAppData() {
        return appData;
    }

    public String getDriverLicenceNo() {
        return driverLicenceNo;
    }

    public boolean isRearchEnabled() {
        return rearchEnabled;
    }

    public String getDeepLinkPickLat() {
        return latitude;
    }

    public String getDeepLinkPickLng() {
        return longitude;
    }

    public String getDeepLinkDropLat() {
        return dropLatitude;
    }

    public String getDeepLinkDropLng() {
        return dropLongitude;
    }

    public String getDeepLinkDropName() {
        return dropName;
    }

    public String getDeepLinkDropAddress() {
        return dropAddress;
    }

    /**
     * Clears all four drop fields together, so a drop name or address never outlives its
     * coordinates. handleOnSearch was fixed in build() and is not recomputed here.
     */
    public void resetDeepLinkDropAddress() {
        dropAddress = null;
        dropName = null;
        dropLatitude = null;
        dropLongitude = null;
    }

    /** Drops the pickup and drop of the link, so the map starts from the user's location. */
    public void clearLocationInfo() {
        // mPickupLatLng is cleared along with the strings it was parsed from, otherwise a stale
        // pickup point would remain.
        latitude = null;
        longitude = null;
        mPickupLatLng = null;
        resetDeepLinkDropAddress();
    }

    public String getDeeplinkCategory() {
        return cabCategory;
    }

    public void setDeeplinkCategory(String category) {
        cabCategory = category;
    }

    public String getRideNow() {
        return rideNow;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public boolean getProceedToLaunch() {
        return proceedToLaunch;
    }

    public PostCallParams getPostParams() {
        return postParams;
    }

    public String getSource() {
        return source;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    /**
     * Collects the parameters of a link; {@link #build(boolean)} makes the info.
     */
    public static class Builder {
        /**
         * Setters write straight into this single instance, and build() returns it. Setters called
         * after build() therefore change the built object, and calling build() twice returns the
         * same object.
         */
        private final DeepLinkInfo info = new DeepLinkInfo();
        /**
         * Kept raw, because it is only turned into a BkAction inside build().
         */
        private String bkAction;

        public Builder latitude(String value) {
            info.latitude = value;
            return this;
        }

        public Builder longitude(String value) {
            info.longitude = value;
            return this;
        }

        public Builder dropLatitude(String value) {
            info.dropLatitude = value;
            return this;
        }

        public Builder dropLongitude(String value) {
            info.dropLongitude = value;
            return this;
        }

        public Builder dropName(String value) {
            info.dropName = value;
            return this;
        }

        public Builder dropAddress(String value) {
            info.dropAddress = value;
            return this;
        }

        public Builder cabCategory(String value) {
            info.cabCategory = value;
            return this;
        }

        public Builder rideNow(String value) {
            info.rideNow = value;
            return this;
        }

        public Builder landingPage(String value) {
            info.landingPage = value;
            return this;
        }

        public Builder bottomNavId(String value) {
            info.bottomNavId = value;
            return this;
        }

        public Builder type(String value) {
            info.type = value;
            return this;
        }

        public Builder deeplinkParams(HashMap<String, String> value) {
            // A null map is swapped for an empty one, keeping the never-null rule of the field.
            info.deeplinkParams = value != null ? value : new HashMap<String, String>();
            return this;
        }

        public Builder deepLinkId(String value) {
            info.deepLinkId = value;
            return this;
        }

        public Builder utmSource(String value) {
            info.utmSource = value;
            return this;
        }

        public Builder address(String value) {
            info.address = value;
            return this;
        }

        public Builder deepLinked(boolean value) {
            info.deepLinked = value;
            return this;
        }

        /** "true" (any case) marks the confirmation panel as pending. */
        public Builder confPanelPending(String value) {
            // Boolean.parseBoolean is true only for "true" in any case. "yes", "1", "" and null
            // all give false.
            info.confPanelPending = Boolean.parseBoolean(value);
            return this;
        }

        public Builder brand(String value) {
            info.brand = value;
            return this;
        }

        public Builder bookingId(String value) {
            info.bookingId = value;
            return this;
        }

        public Builder bookingRefereceNo(String value) {
            info.bookingRefNo = value;
            return this;
        }

        public Builder ssAction(String value) {
            info.ssAction = value;
            return this;
        }

        public Builder showIntroScreenForCategory(String value) {
            info.showIntroScreenForCategory = value;
            return this;
        }

        public Builder couponCode(String value) {
            info.couponCode = value;
            return this;
        }

        public Builder secondaryPage(String value) {
            info.secondaryPage = value;
            return this;
        }

        public Builder secondaryPath(String value) {
            info.secondaryPath = value;
            return this;
        }

        public Builder httpMethod(String value) {
            info.httpMethod = value;
            return this;
        }

        public Builder bkAction(String value) {
            bkAction = value;
            return this;
        }

        public Builder affiliateUid(String value) {
            info.affiliateUid = value;
            return this;
        }

        public Builder rideLaterTime(long value) {
            info.mRideLaterTime = value;
            return this;
        }

        public Builder instrumentType(String value) {
            info.mInstrumentType = value;
            return this;
        }

        public Builder currencyCode(String value) {
            info.mCurrencyCode = value;
            return this;
        }

        public Builder service(String value) {
            info.service = value;
            return this;
        }

        public Builder serviceTenant(String value) {
            info.serviceTenant = value;
            return this;
        }

        public Builder navAction(String value) {
            info.navAction = value;
            return this;
        }

        public Builder packageId(String value) {
            info.packageId = value;
            return this;
        }

        public Builder requestId(String value) {
            info.requestId = value;
            return this;
        }

        public Builder guardianType(String value) {
            info.guardianType = value;
            return this;
        }

        public Builder data(Uri value) {
            info.data = value != null ? value : Uri.EMPTY;
            return this;
        }

        public Builder isDataRepresentNetworkUrl(boolean value) {
            info.dataRepresentsNetworkUrl = value;
            return this;
        }

        public Builder appData(String value) {
            info.appData = value;
            return this;
        }

        public Builder driverLicenceNo(String value) {
            info.driverLicenceNo = value;
            return this;
        }

        /**
         * The pickup becomes a map point when both coordinates parse; the search screen handles
         * a link that brings a drop address but no drop coordinates.
         */
        public DeepLinkInfo build(boolean rearchEnabled) {
            // rearchEnabled has no builder setter and is set only here.
            info.rearchEnabled = rearchEnabled;
            // A missing bkAction is null here, which from() maps to NONE.
            info.mBkAction = BkAction.from(bkAction);
            try {
                // TextUtils.isEmpty treats null and "" alike, so both coordinates must be
                // non-empty strings before any parsing is tried.
                if (!TextUtils.isEmpty(info.latitude) && !TextUtils.isEmpty(info.longitude)) {
                    // For example, "12.97" and "77.59" become LatLng(12.97, 77.59). A value such
                    // as "abc" throws NumberFormatException before the assignment happens.
                    info.mPickupLatLng = new LatLng(Double.parseDouble(info.latitude), Double.parseDouble(info.longitude));
                }
            } catch (NumberFormatException e) {
                // A malformed coordinate leaves no pickup point instead of failing the build.
                info.mPickupLatLng = null;
            }
            // For example, dropAddress "MG Road" with dropLatitude "12.9" and an empty
            // dropLongitude gives true. With both drop coordinates present it gives false, and
            // with no drop address it is always false.
            info.handleOnSearch = !TextUtils.isEmpty(info.dropAddress)
                    && (TextUtils.isEmpty(info.dropLatitude) || TextUtils.isEmpty(info.dropLongitude));
            return info;
        }
    }
}
