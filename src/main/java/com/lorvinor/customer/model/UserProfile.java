package com.lorvinor.customer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.model.trackride.BookForSomeoneElse;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.payment.model.InstrumentAttributes;
import yoda.rearch.models.CameraConsentData;
import yoda.rearch.models.LiveLocationResponse;

/**
 * The signed-in user: identity and login state kept in the default preferences, wallet and
 * feature state, and the latest profile details from the server (see
 * {@link #setProfileDetails(ProfileDetailsResponse)}), from which the corporate, side-menu and
 * add-on values are read.
 *
 * {@link #init()} must run before the preference-backed members are used.
 */
public class UserProfile {

    private static final String PREF_LOGGED_IN = "loggedIn";
    private static final String PREF_USER_ID = "userId";
    private static final String PREF_EXT_USER_ID = "extUserId";
    private static final String PREF_REFERRAL_CODE = "referralCode";
    private static final String PREF_DIALING_CODE = "dialing_code";
    private static final String PREF_PHONE = "number_entered";
    private static final String PREF_BALANCE = "olaMoneyBalance";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_TEMP_EMAIL = "tempEmail";
    private static final String PREF_VERIFIED = "is verified";
    /** Read with PREF_VERIFIED by the side menu's header (SidePanelViewModel), which shows the name once both hold. */
    private static final String PREF_EMAIL_VERIFIED = "email verified";
    private static final String PREF_NAME = "name_entered";
    private static final String PREF_CITY = "signupCity";
    private static final String PREF_COUNTRY = "signupCountry";
    private static final String PREF_BANNED = "isBannedUser";
    private static final String PREF_DISCOVERY_SEARCH_FTUX = "discoverySearchFtux";
    private static final String PREF_ONE_DISCOVERY_OUTSTATION_SEARCH_FTUX = "oneDiscoveryOutstationSearchFtux";
    private static final String PREF_ONE_DISCOVERY_DAILY_SEARCH_FTUX = "oneDiscoveryDailySearchFtux";
    private static final String PREF_RIDE_END_SAFETY_FTUX = "rideEndSafetyFtuxShown";
    private static final String PREF_WAY_POINTS_ENABLED = "wayPointsEnabled";
    private static final String PREF_BFSE_FTUX_COUNTER = "bfseFtuxCounter";
    private static final String PREF_FEEDBACK_INTERACTION = "feedbackInteraction";
    private static final String PREF_CO_RIDER_BOOKING_ID = "coRiderSheetBookingId";
    private static final String PREF_LIVE_LOCATION_CONSENT_SHOWN = "liveLocationConsentSheetShown";
    private static final String PREF_SOFT_BLOCK_COUNT = "softBlockCount";
    private static final String PREF_SOFT_BLOCK_STATE = "softBlockState";
    private static final String PREF_SOFT_BLOCK_SHOWN_DATE = "softBlockShownDate";
    private static final String PREF_KYC_DONE = "kycDone";
    private static final String PREF_CORP_EMAIL = "corpEmail";
    private static final String PREF_CORP_ID = "corpId";
    private static final String PREF_META_EVENT_ENABLED = "metaEventEnabled";
    private static final String PREF_OFFLINE_INTRO_SHOWN_COUNT = "offlineIntroShownCount";
    private static final String PREF_REFERRAL_SCHEME_ON = "referralSchemeOn";
    private static final String PREF_REFEREE_EARNS = "refereeEarns";
    private static final String PREF_REFERRER_EARNS = "referrerEarns";
    private static final String PREF_REFERRAL_URLS = "referralUrls";
    private static final String PREF_TAB_INTRO_SHOWN = "tabIntroShown";
    private static final String PREF_SELECT_DATA = "selectData";
    private static final String PREF_SELECT_NOTIFY = "selectNotify";
    /** Read by CustomerSession.isWayPointFTUEShown, from the same default preferences. */
    private static final String PREF_WAY_POINT_FTUE_SHOWN = "way_point_ftue_shown";

    private static volatile UserProfile sInstance;

    private final Context mContext;
    private SharedPreferences mPref;

    private ProfileDetailsResponse profileDetails;
    private InsuranceAddOnData insuranceAddOnData;
    private InsuranceAddOnData donationAddOnData;
    private LiveLocationResponse liveLocationCredentials;
    private SoftBlockAttributes softBlockData;
    private String ppUrlConfig;
    private String jioBalance;
    private int olaCreditBalance;
    private int olaCreditLimit;
    private boolean couponApplied;
    private InstrumentAttributes instrument;
    private CameraConsentData dashCamConsentData;
    private int autoPayShowCount;
    private int autoPayShowCountConfig;
    private boolean siEnabled;
    private boolean skipDestinationEnabled;
    private String skipDestinationCta;
    /** The address of the user's current place, as the screens last resolved it; not stored. */
    private String userAddress;

    /** Shown as the hint of the corporate ride comment field. */
    public String mCorpRideCommentHintText;
    /** A corporate ride needs a comment. */
    public boolean mIsCorpRideCommentsMandatory;
    /** How often the offline booking intro has been shown (kept in the preferences). */
    public int mOfflineIntroShownCount;

    private UserProfile(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context given on first creation fixes the instance; later ones are ignored.
     */
    public static UserProfile getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserProfile.class) {
                if (sInstance == null) {
                    sInstance = new UserProfile(context);
                    sInstance.init();
                }
            }
        }
        return sInstance;
    }

    public static UserProfile getInstance() {
        return getInstance(OlaApp.appContext);
    }

    /** The signed-in user's phone number. */
    public static String phoneNumber() {
        return getInstance().getPhoneNumber();
    }

    /** Loads the preferences. */
    public void init() {
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mOfflineIntroShownCount = mPref.getInt(PREF_OFFLINE_INTRO_SHOWN_COUNT, 0);
    }

    private SharedPreferences prefs() {
        if (mPref == null) {
            init();
        }
        return mPref;
    }

    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    // ---- login ----

    /**
     * Stores the user that has just signed in and marks the app logged in.
     */
    public void updateUserInfoOnLogin(String userId, String extUserId, String referralCode, String dialingCode,
                                      String phone, int balance, String email, boolean verified, String name) {
        prefs().edit()
                .putBoolean(PREF_LOGGED_IN, true)
                .putString(PREF_USER_ID, userId)
                .putString(PREF_EXT_USER_ID, extUserId)
                .putString(PREF_REFERRAL_CODE, referralCode)
                .putString(PREF_DIALING_CODE, dialingCode)
                .putString(PREF_PHONE, phone)
                .putInt(PREF_BALANCE, balance)
                .putString(PREF_EMAIL, email)
                .putBoolean(PREF_VERIFIED, verified)
                .putString(PREF_NAME, name)
                .apply();
        updateCrashlyticsInfo();
    }

    /**
     * Stores the user that has just signed up and marks the app logged in. The balance is kept as
     * it stands (the sign-up screen stores it on its own).
     */
    public void updateUserInfoOnSignUp(String userId, String extUserId, String referralCode, String name,
                                       String dialingCode, String phone, String email, String city,
                                       boolean verified) {
        prefs().edit()
                .putBoolean(PREF_LOGGED_IN, true)
                .putString(PREF_USER_ID, userId)
                .putString(PREF_EXT_USER_ID, extUserId)
                .putString(PREF_REFERRAL_CODE, referralCode)
                .putString(PREF_NAME, name)
                .putString(PREF_DIALING_CODE, dialingCode)
                .putString(PREF_PHONE, phone)
                .putString(PREF_EMAIL, email)
                .putString(PREF_CITY, city)
                .putBoolean(PREF_VERIFIED, verified)
                .apply();
        updateCrashlyticsInfo();
    }

    public boolean isLoggedIn() {
        return prefs().getBoolean(PREF_LOGGED_IN, false);
    }

    public boolean isVerified() {
        return prefs().getBoolean(PREF_VERIFIED, false);
    }

    /** Tags crash reports with the hashed user id. */
    public void updateCrashlyticsInfo() {
        try {
            FirebaseCrashlytics.getInstance().setUserId(getHashedUserId());
        } catch (RuntimeException e) {
            OLog.logDebug("Crash reporter not available");
        }
    }

    /** Drops the signed-in user: identity, login state and the profile details. */
    public void clearUserInstance() {
        prefs().edit()
                .putBoolean(PREF_LOGGED_IN, false)
                .remove(PREF_USER_ID).remove(PREF_EXT_USER_ID).remove(PREF_REFERRAL_CODE)
                .remove(PREF_DIALING_CODE).remove(PREF_PHONE).remove(PREF_BALANCE).remove(PREF_EMAIL)
                .remove(PREF_TEMP_EMAIL).remove(PREF_VERIFIED).remove(PREF_EMAIL_VERIFIED).remove(PREF_NAME).remove(PREF_BANNED)
                .remove(PREF_CORP_EMAIL).remove(PREF_CORP_ID).remove(PREF_KYC_DONE)
                .apply();
        profileDetails = null;
        insuranceAddOnData = null;
        donationAddOnData = null;
        liveLocationCredentials = null;
        softBlockData = null;
        instrument = null;
        mCorpRideCommentHintText = null;
        mIsCorpRideCommentsMandatory = false;
    }

    public void setIsBannedUser(boolean banned) {
        put(PREF_BANNED, banned);
    }

    // ---- identity ----

    public String getUserId() {
        return prefs().getString(PREF_USER_ID, null);
    }

    /** The plain user id, as the server gave it. */
    public String getClearUserId() {
        return getUserId();
    }

    /** SHA-256 of the user id, in hex; null when signed out. */
    public String getHashedUserId() {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userId.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** SHA-256 of the login email, in hex; null without one. */
    public String getHashedEmail() {
        return sha256Hex(getUserLoginEmail());
    }

    private static String sha256Hex(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public String getExternalUserId() {
        return prefs().getString(PREF_EXT_USER_ID, null);
    }

    public void setExternalUserId(String externalUserId) {
        put(PREF_EXT_USER_ID, externalUserId);
    }

    public String getName() {
        return prefs().getString(PREF_NAME, null);
    }

    public void setName(String name) {
        put(PREF_NAME, name);
    }

    public String getPhoneNumber() {
        return prefs().getString(PREF_PHONE, null);
    }

    /** The phone number with its dialing code before it, e.g. "+91 9876543210". */
    public String getFormattedPhoneWithCode() {
        String code = getDialingCode();
        String phone = getPhoneNumber() != null ? getPhoneNumber() : "";
        return code != null && !code.isEmpty() ? code + " " + phone : phone;
    }

    public void setPhoneNumber(String phone) {
        put(PREF_PHONE, phone);
    }

    public void setUserId(String userId) {
        put(PREF_USER_ID, userId);
    }

    public void setReferralCode(String referralCode) {
        put(PREF_REFERRAL_CODE, referralCode);
    }

    public String getDialingCode() {
        return prefs().getString(PREF_DIALING_CODE, null);
    }

    /** Keeps the dialing code the user signs in with (for example "+91"). */
    public void setDialingCode(String dialingCode) {
        put(PREF_DIALING_CODE, dialingCode);
    }

    public String getUserLoginEmail() {
        return prefs().getString(PREF_EMAIL, null);
    }

    /** Whether the Meta (Facebook) SDK may report app activations; off until set. */
    public boolean getMetaEventEnabled() {
        return prefs().getBoolean(PREF_META_EVENT_ENABLED, false);
    }

    public void setMetaEventEnabled(boolean enabled) {
        put(PREF_META_EVENT_ENABLED, enabled);
    }

    public boolean hasEmail() {
        return !TextUtils.isEmpty(getUserLoginEmail());
    }

    public String getTempEmail() {
        String temp = prefs().getString(PREF_TEMP_EMAIL, null);
        if (temp == null && personalDetails() != null) {
            temp = personalDetails().tempEmail;
        }
        return temp;
    }

    public void setTempEmail(String tempEmail) {
        put(PREF_TEMP_EMAIL, tempEmail);
    }

    public boolean isEmailVerified() {
        return personalDetails() != null && personalDetails().isEmailVerified;
    }

    public boolean isPasswordSetUpNeeded() {
        return personalDetails() != null && personalDetails().setUpPassword;
    }

    public boolean isTwoFaEnabled() {
        return personalDetails() != null && personalDetails().twoFaEnabled;
    }

    public boolean isWhiteListedTwoFa() {
        return personalDetails() != null && personalDetails().is2faWhitelistedUser;
    }

    public String getCity() {
        return prefs().getString(PREF_CITY, null);
    }

    public void setCity(String city) {
        put(PREF_CITY, city);
    }

    public String getCountry() {
        return prefs().getString(PREF_COUNTRY, null);
    }

    public void setCountry(String country) {
        put(PREF_COUNTRY, country);
    }

    /** The country the user signed up in; empty when unknown. */
    public String getSignedUpCountry() {
        if (personalDetails() != null && !TextUtils.isEmpty(personalDetails().countryCode)) {
            return personalDetails().countryCode;
        }
        String country = getCountry();
        return country != null ? country : "";
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String address) {
        this.userAddress = address;
    }

    /** The last known location of the user, or null. */
    public Location getUserLocation() {
        android.location.LocationManager lm =
                (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        try {
            Location location = lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** No Wi-Fi credentials are handed out to this app; empty. */
    public String getWiFiName() {
        return "";
    }

    public String getWiFiPassword() {
        return "";
    }

    /** This is the new app. */
    public boolean isNewAppEnabled() {
        return true;
    }

    public boolean isSharePassUser() {
        return false;
    }

    // ---- profile details ----

    /** The latest profile details from the server. */
    public void setProfileDetails(ProfileDetailsResponse details) {
        this.profileDetails = details;
        if (personalDetails() != null) {
            put(PREF_EMAIL_VERIFIED, personalDetails().isEmailVerified);
        }
        CorporateDetails corp = details != null ? details.getCorpProfile() : null;
        if (corp != null) {
            mCorpRideCommentHintText = corp.rideCommentHintText;
            mIsCorpRideCommentsMandatory = corp.isRideCommentsMandatory;
        } else {
            mCorpRideCommentHintText = null;
            mIsCorpRideCommentsMandatory = false;
        }
    }

    public ProfileDetailsResponse getProfileDetails() {
        return profileDetails;
    }

    /** Whether the user has ever loaded money into the wallet, as the profile details say. */
    public boolean isEverRechargedOlaMoney() {
        return profileDetails != null && profileDetails.hasEverRechargedOlaMoney;
    }

    /** Whether payment auth is on for the cab category, by the profile details' category list. */
    public boolean isAuthEnableForCategory(String category) {
        return profileDetails != null && profileDetails.authEnabledCategories != null
                && profileDetails.authEnabledCategories.contains(category);
    }

    private PersonalDetails personalDetails() {
        return profileDetails != null ? profileDetails.getPersonalDetails() : null;
    }

    private CorporateDetails corp() {
        return profileDetails != null ? profileDetails.getCorpProfile() : null;
    }

    public ArrayList<String> getSidePanelItems() {
        return profileDetails != null ? profileDetails.getSidePanelItems() : null;
    }

    public HashMap<String, SidePanelItem> getSidePanelItemAttrs() {
        return profileDetails != null ? profileDetails.getSidePanelItemAttrs() : null;
    }

    public int getTotalOffersCount() {
        return profileDetails != null ? profileDetails.getTotalOffersCount() : 0;
    }

    public String getOmUserType() {
        return profileDetails != null ? profileDetails.omUserType : null;
    }

    public boolean isShowRetryProgress() {
        return profileDetails != null && profileDetails.showAllocationProgress;
    }

    public BookForSomeoneElse getBookForSomeoneElse() {
        return profileDetails != null ? profileDetails.bookForSomeoneElse : null;
    }

    public boolean isBFSEEnabled() {
        BookForSomeoneElse bfse = getBookForSomeoneElse();
        return bfse != null && bfse.isBFSEEnabled;
    }

    /** How many recent contacts the book-for-someone-else sheet shows. */
    public int getRecentsCount() {
        BookForSomeoneElse bfse = getBookForSomeoneElse();
        return bfse != null && bfse.ContactDetails != null ? bfse.ContactDetails.size() : 0;
    }

    /** Booking for someone else is on and a category is chosen. */
    public boolean isBFSEValidCategory(String category) {
        return isBFSEEnabled() && category != null;
    }

    /** The user's dash-cam recording consent, as last loaded or changed. */
    public CameraConsentData getDashCamConsentData() {
        return dashCamConsentData;
    }

    public void setDashCamConsentData(CameraConsentData data) {
        this.dashCamConsentData = data;
    }

    public ContentMetadata getLiveLocationMetaData() {
        if (profileDetails == null || profileDetails.contentMetadata == null) {
            return null;
        }
        return profileDetails.contentMetadata.get("live_location");
    }

    /** Keeps the live location consent in the loaded profile's content metadata; without a profile there is nothing to keep it in. */
    public void setLiveLocationMetaData(ContentMetadata metadata) {
        if (profileDetails == null) {
            return;
        }
        if (profileDetails.contentMetadata == null) {
            profileDetails.contentMetadata = new java.util.HashMap<>();
        }
        profileDetails.contentMetadata.put("live_location", metadata);
    }

    public InsuranceAddOnData getInsuranceAddOnData() {
        if (insuranceAddOnData == null && profileDetails != null && profileDetails.mInsuranceAddOnData != null) {
            return profileDetails.mInsuranceAddOnData.get("insurance");
        }
        return insuranceAddOnData;
    }

    public void setInsuranceAddOnData(InsuranceAddOnData data) {
        this.insuranceAddOnData = data;
    }

    public InsuranceAddOnData getDonationAddOnData() {
        if (donationAddOnData == null && profileDetails != null && profileDetails.mInsuranceAddOnData != null) {
            return profileDetails.mInsuranceAddOnData.get("donation");
        }
        return donationAddOnData;
    }

    public void setDonationAddOnData(InsuranceAddOnData data) {
        this.donationAddOnData = data;
    }

    public void setLiveLocationCredentialsData(LiveLocationResponse credentials) {
        this.liveLocationCredentials = credentials;
    }

    public LiveLocationResponse getLiveLocationCredentialsData() {
        return liveLocationCredentials;
    }

    // ---- corporate ----

    public boolean isCorpUser() {
        return profileDetails != null && profileDetails.isCorpUser();
    }

    public boolean isCorpVerified() {
        return corp() != null && corp().isCorpVerified;
    }

    public String getCorpId() {
        String id = prefs().getString(PREF_CORP_ID, null);
        return id != null ? id : corp() != null ? corp().corpId : null;
    }

    public void setCorpId(String corpId) {
        put(PREF_CORP_ID, corpId);
    }

    public String getCorpEmail() {
        String email = prefs().getString(PREF_CORP_EMAIL, null);
        return email != null ? email : corp() != null ? corp().corpEmailId : null;
    }

    public void setCorpEmail(String corpEmail) {
        put(PREF_CORP_EMAIL, corpEmail);
    }

    public String getCorpUserType() {
        return corp() != null ? corp().corpType : null;
    }

    public String getCorpReasonMode() {
        return corp() != null ? corp().corpReasonMode : null;
    }

    public String getCorpPaymentMode() {
        return corp() != null ? corp().corpPaymentMode : null;
    }

    public String getCorpExpenseCodeMode() {
        return corp() != null ? corp().corpExpenseCodeMode : null;
    }

    public List<String> getCorpRideReasons() {
        return corp() != null ? corp().corpRideReasons : null;
    }

    /** Reason and comment may be left out when neither is asked for. */
    public boolean isCorpRideInfoOptional() {
        return corp() == null || (!"MANDATORY".equalsIgnoreCase(corp().corpReasonMode)
                && !corp().isRideCommentsMandatory);
    }

    public boolean isShowCorpBalance() {
        return corp() != null && corp().isCorpBalanceShown;
    }

    public String getOlaCorpBalance() {
        return corp() != null ? corp().corpBalanceText : null;
    }

    /** The corporate balance text as the corp balance answer last gave it. */
    public void setOlaCorpBalance(String balance) {
        if (corp() != null) corp().corpBalanceText = balance;
    }

    // ---- wallet ----

    public int getOlaBalance() {
        return prefs().getInt(PREF_BALANCE, 0);
    }

    public void setOlaBalance(int balance) {
        put(PREF_BALANCE, balance);
    }

    public int getOlaCreditBalance() {
        return olaCreditBalance;
    }

    public void setOlaCreditBalance(int balance) {
        this.olaCreditBalance = balance;
    }

    public void setOlaCreditLimit(int limit) {
        this.olaCreditLimit = limit;
    }

    public int getOlaCreditLimit() {
        return olaCreditLimit;
    }

    public void setJioBalance(String balance) {
        this.jioBalance = balance;
    }

    public void setKycDone(String kycDone) {
        put(PREF_KYC_DONE, "true".equalsIgnoreCase(kycDone));
    }

    /** The user's linked UPI instrument, once one is set. */
    public InstrumentAttributes getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentAttributes instrument) {
        this.instrument = instrument;
    }

    public String ppUrlConfig() {
        return ppUrlConfig;
    }

    public String getPpUrlConfig() {
        return ppUrlConfig;
    }

    public void setPpUrlConfig(String ppUrlConfig) {
        this.ppUrlConfig = ppUrlConfig;
    }

    public int getAutoPayShowCount() {
        return autoPayShowCount;
    }

    /** How often the auto-pay sheet was shown this session (the post-ride screen counts it up). */
    public void setAutoPayShowCount(int count) {
        autoPayShowCount = count;
    }

    public int getAutoPayShowCountConfig() {
        return autoPayShowCountConfig;
    }

    public boolean getSiEnabled() {
        return siEnabled;
    }

    public void setCouponApplied(boolean applied) {
        this.couponApplied = applied;
    }

    // ---- soft block ----

    public SoftBlockAttributes getSoftBlockData() {
        return softBlockData;
    }

    public void setSoftBlockData(SoftBlockAttributes data) {
        this.softBlockData = data;
    }

    public int getPrefSoftBlockCount() {
        return prefs().getInt(PREF_SOFT_BLOCK_COUNT, 0);
    }

    public void setPrefSoftBlockCount(int count) {
        put(PREF_SOFT_BLOCK_COUNT, count);
    }

    public String getPrefSoftBlockState() {
        return prefs().getString(PREF_SOFT_BLOCK_STATE, "");
    }

    public void setPrefSoftBlockState(String state) {
        put(PREF_SOFT_BLOCK_STATE, state);
    }

    public long getSoftBlockShownDate() {
        return prefs().getLong(PREF_SOFT_BLOCK_SHOWN_DATE, 0L);
    }

    public void setSoftBlockShownDate(long date) {
        prefs().edit().putLong(PREF_SOFT_BLOCK_SHOWN_DATE, date).apply();
    }

    /** Clears the stored soft-block count, state and date. */
    public void resetSoftBlockPreferences(Context context) {
        prefs().edit().remove(PREF_SOFT_BLOCK_COUNT).remove(PREF_SOFT_BLOCK_STATE)
                .remove(PREF_SOFT_BLOCK_SHOWN_DATE).apply();
    }

    // ---- feature flags and first-use hints ----

    public boolean getDiscoverySearchFTUX() {
        return prefs().getBoolean(PREF_DISCOVERY_SEARCH_FTUX, false);
    }

    /** Whether the outstation tab's destination search hint was shown. */
    public boolean getOneDiscoveryOutstationSearchFTUX() {
        return prefs().getBoolean(PREF_ONE_DISCOVERY_OUTSTATION_SEARCH_FTUX, false);
    }

    /** Whether the daily tab's drop search hint was shown. */
    public boolean getOneDiscoveryDailySearchFTUX() {
        return prefs().getBoolean(PREF_ONE_DISCOVERY_DAILY_SEARCH_FTUX, false);
    }

    public void setDiscoverySearchFTUX(boolean shown) {
        put(PREF_DISCOVERY_SEARCH_FTUX, shown);
    }

    public boolean isRideEndSafetyFTUXShown() {
        return prefs().getBoolean(PREF_RIDE_END_SAFETY_FTUX, false);
    }

    public void setIsRideEndSafetyFTUXShown(boolean shown) {
        put(PREF_RIDE_END_SAFETY_FTUX, shown);
    }

    public boolean getWayPointsEnabledState() {
        return prefs().getBoolean(PREF_WAY_POINTS_ENABLED, false);
    }

    public void setWayPointsEnabledState(boolean enabled) {
        put(PREF_WAY_POINTS_ENABLED, enabled);
    }

    /** The intro of the booking screen's tabs is shown once. */
    public boolean shouldShowTabIntro() {
        return !prefs().getBoolean(PREF_TAB_INTRO_SHOWN, false);
    }

    public void setPrefTabIntroShown() {
        put(PREF_TAB_INTRO_SHOWN, true);
    }

    public void updateWayPointFTUEPreference() {
        put(PREF_WAY_POINT_FTUE_SHOWN, true);
    }

    /** The user's Select membership as last received, or null. */
    public SelectData getSelectData() {
        String json = prefs().getString(PREF_SELECT_DATA, null);
        return json != null ? new com.google.gson.Gson().fromJson(json, SelectData.class) : null;
    }

    /** Marks that the user is to be told of the Select membership just bought. */
    public void setSelectNotify(boolean notify) {
        put(PREF_SELECT_NOTIFY, notify);
    }

    public void setSelectData(SelectData selectData) {
        if (selectData == null) {
            prefs().edit().remove(PREF_SELECT_DATA).apply();
        } else {
            put(PREF_SELECT_DATA, new com.google.gson.Gson().toJson(selectData));
        }
    }

    public int getBfseFtuxCounter() {
        return prefs().getInt(PREF_BFSE_FTUX_COUNTER, 0);
    }

    public void setBfseFtuxCounter(int counter) {
        put(PREF_BFSE_FTUX_COUNTER, counter);
    }

    public String getBookingIdForCoRiderSheet() {
        return prefs().getString(PREF_CO_RIDER_BOOKING_ID, null);
    }

    public void setBookingIdForCoRiderSheet(String bookingId) {
        put(PREF_CO_RIDER_BOOKING_ID, bookingId);
    }

    public boolean getLiveLocationConsentSheetShown() {
        return prefs().getBoolean(PREF_LIVE_LOCATION_CONSENT_SHOWN, false);
    }

    public void setLiveLocationConsentSheetShown(boolean shown) {
        put(PREF_LIVE_LOCATION_CONSENT_SHOWN, shown);
    }

    public boolean isSkipDestinationEnabled() {
        return skipDestinationEnabled;
    }

    public String getSkipDestinationCta() {
        return skipDestinationCta;
    }

    public HashMap<String, Object> getFeedbackInteraction() {
        String json = prefs().getString(PREF_FEEDBACK_INTERACTION, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public void setFeedbackInteraction(HashMap<String, Object> interaction) {
        put(PREF_FEEDBACK_INTERACTION, interaction != null ? new Gson().toJson(interaction) : null);
    }

    // ---- offline booking ----

    /** The number an offline booking request is sent to by SMS. */
    public String getOfflineContactNumber() {
        return profileDetails != null ? profileDetails.offlineNumber : null;
    }

    /** The text of the offline booking SMS. */
    public String getOfflineMessageText() {
        return profileDetails != null ? profileDetails.offlineMessageText : null;
    }

    public void incOfflineIntroShownCount() {
        mOfflineIntroShownCount = prefs().getInt(PREF_OFFLINE_INTRO_SHOWN_COUNT, 0) + 1;
        put(PREF_OFFLINE_INTRO_SHOWN_COUNT, mOfflineIntroShownCount);
    }

    /** The intro is shown until it has been seen as often as the server's offline_intro_count. */
    public boolean shouldShowOfflineIntro() {
        int limit = profileDetails != null ? profileDetails.offlineIntroCount : 0;
        return prefs().getInt(PREF_OFFLINE_INTRO_SHOWN_COUNT, 0) < limit;
    }

    // ---- referral ----

    /** The referral scheme of the offers screen: whether it is on, and what each side earns. */
    public void setReferralSchemeForUser(boolean schemeOn, int refereeEarns, int referrerEarns) {
        prefs().edit().putBoolean(PREF_REFERRAL_SCHEME_ON, schemeOn)
                .putInt(PREF_REFEREE_EARNS, refereeEarns)
                .putInt(PREF_REFERRER_EARNS, referrerEarns).apply();
    }

    /** The share urls of the referral channels, by channel. */
    public void storeReferralUrls(Map<String, String> urls) {
        put(PREF_REFERRAL_URLS, urls != null ? new Gson().toJson(urls) : null);
    }

    /** The user holds an active Select membership (from the profile details). */
    public boolean isActiveSelect() {
        return profileDetails != null && profileDetails.activeSelect;
    }

    /** Typing pause (ms) before a search runs: the profile's autocomplete_offset, else 500. */
    public long getAutoCompleteOffset() {
        String offset = profileDetails != null ? profileDetails.autoCompleteSearchOffset : null;
        if (offset != null) {
            try {
                return Long.parseLong(offset.trim());
            } catch (NumberFormatException e) {
                // An offset that is no number falls back to the default.
            }
        }
        return 500L;
    }
}
