/*
 * Holds the customer app's session state as one process-wide instance, which callers obtain
 * through getInstance and must then prepare with init before using any accessor that reads
 * preferences. Some values live only in memory for the run of the app, many are persisted in the
 * default SharedPreferences, and the app-feedback values sit in a separate private preferences
 * file. Values derived from the app configuration are read live from BookingRepository's
 * configuration LiveData, so they are null or fall back to defaults until a configuration has
 * arrived. From construction on, every non-null location fix from LocationTracker is fed into a
 * bounded queue that can be exported as JSON, as maps or as LocationParam objects. Setting country
 * details also persists the country and currency and pushes them to MoEHelper as user attributes.
 * Caching the payment response also forwards it to the booking repository and, when present, to
 * the payments SDK.
 */
package com.lorvinor.customer.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvinor.customer.shuttle.model.fare.ShuttleFareResult;

import com.google.android.m4b.maps.model.LatLng;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.moe.pushlibrary.MoEHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.trackride.BookForSomeoneElse;
import com.lorvinor.customer.payments.models.ContactProfileItem;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;
import com.lorvinor.customer.payments.models.SelfProfileItem;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.paymentsreact.extension.DebugLogKt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import yoda.location.LocationTracker;
import yoda.model.citytextconfig.CityTextConfig;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.PaymentOptionsManager;
import yoda.payment.model.CountryAttributes;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.InstrumentTypeSetup;
import yoda.payment.model.OlaCreditBrandDetails;
import yoda.payment.model.PaymentOffer;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.PaymentType2;
import yoda.payment.model.TypeDetails;
import yoda.rearch.allocation.LocationParam;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.discovery.videostrip.VideoStripComputation;
import yoda.rearch.models.Country;
import yoda.rearch.models.CountryData;
import yoda.rearch.models.InAppUpdateUserConfigData;
import yoda.rearch.models.TabData;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.session.SessionData;
import yoda.ui.profile.RtfInfo;
import yoda.ui.referral.model.ContactItemModel;
import yoda.utils.ObjectsUtils;

import quanolor.utils.OptionalUtils;

public class CustomerSession {

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a half-built instance.
     */
    private static volatile CustomerSession sInstance = null;
    /**
     * Loaded in init with a default of true, so a first run with no stored key counts as a new
     * install until markIsNewInstall(false) is persisted.
     */
    private boolean mIsNewInstall = false;
    private boolean gpayAvailable = false;
    /**
     * Set only in init, and only to true, when the stored last-shown version is below the default
     * value that init reads it with.
     */
    private boolean mIsAnUpdate = false;
    public static final String NEW_INSTALL_IDENTIFIER_KEY = "is_new_install";
    public static final String LAST_SHOWN_APP_VERSION_KEY = "last_shown_app_version";
    public static final String LAST_NOTIFIED_APP_VERSION_KEY = "last_notified_app_version";
    public static final String IS_UPDATE_KEY = "isupdate";
    public static final String APP_INSTALLATION_ID_KEY = "install_id";
    public static final String PREF_USER_PREV_COUNTRY_CODE = "user_country_code";
    public static final String PREF_USER_PREV_CURRENCY_CODE = "user_currency_code";
    public static final String PREF_USER_SHOW_MULTI_BOOK_DIALOG = "show_multi_book_dialog";
    public static final String X_REQUEST_ID = "X-REQUEST-ID";
    private static final String KEY_UPDATE_SIGN_UP_CITY = "key_update_signup_city";
    private static final String PREF_APP_FEEDBACK_NAME = "app_feedback_preferences";
    private static final String PREF_APP_FEEDBACK_SUBMITTED = "app_feedback_submitted";
    private static final String PREF_APP_FEEDBACK_CARD_SHOWN_TIME = "app_feedback_shown_time";
    private static final String PREF_APP_FEEDBACK_CARD_SHOWN_COUNT = "app_feedback_shown_count";
    private static final String PREF_IN_APP_RATING_FTUX_SHOWN = "in_app_rating_ftux_shown";
    private static final String PREF_SHOW_PAYMENT_CARD = "show_payment_card";
    private static final String PREF_PP_UPSELL_MAX_DISPLAY_COUNT = "pp_upsell_max_display_count";
    private static final String SOS_BOOKING_ID = "SOS_BOOKING_ID";
    private static final String OLA_PAY_SETUP_BOOKING_ID = "OLA_PAY_SETUP_BOOKING_ID";
    private static final String PREF_PIP_ENABLED_FROM_RIDE_START = "pip_enabled_from_ride_start";
    private static final String PREF_PIP_ENABLED_TILL_RIDE_END = "pip_till_ride_end_enabled";
    private static final String PREF_SAFETY_FTUX_SHOWN = "PREF_SAFETY_FTUX_SHOWN";
    private static final String PREF_WAY_POINTS_FLOW_FTUX = "PREF_WAY_POINTS_FLOW_FTUX";
    private static final String PREF_ADD_WAY_POINTS_FTUX = "PREF_ADD_WAY_POINTS_FTUX";
    private static final String PREF_IS_VALID_PIP_FLOW = "pip_is_valid_flow";
    private static final String SOS_BOOKING_DISABLE_TEXT_COUNT = "SOS_BOOKING_DISABLE_TEXT_COUNT";
    private static final String OLA_PAY_SETUP_DISPLAY_COUNT = "OLA_PAY_SETUP_DISPLAY_COUNT";
    public static final String PREF_SHOW_POST_NOTIFICATION_PERMISSION_DIALOG = "show_post_notification_permission_dialog";
    private static final String PREF_EXPIRED_CARD_TEXT = "PREF_EXPIRED_CARD_TEXT";
    private static final String PREF_EXPIRED_CARD_TITLE = "PREF_EXPIRED_CARD_TITLE";
    private static final String PREF_EXPIRED_CARD_DETAIL = "PREF_EXPIRED_CARD_DETAIL";
    private static final String PREF_EXPIRED_CARD_CTA = "PREF_EXPIRED_CARD_CTA";
    public static final String FEATURE_CONFIG = "feature_config_food_tray_widget";
    private static final String IS_BFSE_ENABLED = "is_bfse_enabled";

    public static final String PREF_BOTTOM_NAV_ITEMS = "bottom_nav_items";
    public static final String PREF_BOTTOM_NAV_ENABLED = "bottom_nav_enabled";

    public static final String IN_APP_UPDATE_PROFILE_CONFIG = "in_app_update_profile_config";

    /**
     * Written with setValue by setBottomNavEnabled, so it holds no value until that method is
     * first called; isBottomNavEnabled reads the preference instead of this LiveData.
     */
    public MutableLiveData<Boolean> isBottomNavEnabledLive = new MutableLiveData<>();
    public com.google.android.m4b.maps.model.LatLng pickupLatLng;
    public String appFeedbackCardTitle;
    public String appFeedbackCardPositiveTitle;
    private Context mContext;
    public SessionData rearchSessionData;
    /**
     * Holds -10 until setLocationSettingsStatusCode stores a status.
     */
    private int locationSettingsStatusCode;
    /**
     * Null until init() runs; accessors that read it without a null check depend on init() having
     * been called first, while the ones that check it return their default instead.
     */
    private SharedPreferences mPref;
    private boolean mLocationEnabled;
    public boolean isCashFtuxShown;
    /**
     * Running total of cash intros shown, restored in init from CASH_FTUX_SHOWN_COUNT and grown by
     * setIsCashFtuxShown.
     */
    private int cashFtuxShownCount = 0;
    private boolean mShowMultipleBookingDialog;
    private String mBookingId;
    private String mPreferredCabCategory;
    private String mCorpReasonMode;
    private PaymentResponse mPaymentResponse;
    private InstrumentItem paymentMode;
    private ProfileItem paymentProfile;
    /**
     * The stops of the current drop; updateWayPointData replaces the last entry, saveWayPointsData
     * swaps in a whole list, clearCachedDropLocation sets it to null.
     */
    private ArrayList<LocationData> mWayPintsDetails;
    /**
     * Wall-clock milliseconds of the last drop change; null before any drop, 0 after
     * clearCachedDropLocation.
     */
    private Long mDropTimeStamp;
    private RideCountByType mRideLaterMinThreshold;
    /**
     * An instance field despite its prefix; filled by the setCountryDetails overloads, and while
     * it is null the country, currency-symbol and SOS getters return their fallbacks.
     */
    private CountryDetails sCountryDetails;
    /**
     * Booking id to SOS state ("trying_with_ec", "trying_without_ec" or "alerted"); created on the
     * first SOS call, entries are removed by setSosDeactivated.
     */
    private Map<String,String> sosAlertedBookingIdMap;
    /**
     * Country code restored in init and persisted by setCountry; an empty string until either has
     * run.
     */
    private String mCountry = "";
    private String mInstallationId;
    private List<CabImages> cabImagesAvailable;
    /**
     * These three load flags are read and written only through synchronized accessors, so all
     * threads see them under the instance lock.
     */
    private boolean mConfigLoaded = false;
    private boolean mConfigFailed = false;
    private boolean profileLoaded;
    private boolean mRefreshProfileOE;

    /**
     * Both sign-up flags share the single signupAddCardCurrencyCode; a flag counts only while that
     * code is non-empty.
     */
    private boolean addCardOnSignup = false;
    private boolean addCardOnSignupIndia = false;
    private String signupAddCardCurrencyCode;

    public boolean setAppFeedCountInThisSession;
    public boolean isFeedsEmpty;
    public boolean isAppAction;
    public boolean editDropAckFlowShowed;
    public boolean editDropAckFlowUpdated;
    /**
     * Starts at DEFAULT_APP_FEEDBACK_CARD_SHOWN_COUNT, which is 3.
     */
    public int appFeedbackCardShownCount = DEFAULT_APP_FEEDBACK_CARD_SHOWN_COUNT;
    public int appFeedbackCardThresholdDays = -1;
    public boolean showAppEmptyFeedbackCardInSession = true;
    /**
     * Bound of the location queue; when it is full the oldest fix is dropped before a new one is
     * added.
     */
    private static final int LOCATION_QUEUE_MAX_SIZE = 5;
    /**
     * Created lazily by the first non-null fix; the head holds the oldest fix and the tail the
     * newest.
     */
    private Queue<Location> mLocationEventQueue;
    public static final int DEFAULT_APP_FEEDBACK_CARD_SHOWN_COUNT = 3;

    private int pushAckRetryCount;
    HashMap<String, String> pushNotificationData;
    private String pushRequestId;

    /**
     * Holds the application context and not the caller's, because this instance outlives any
     * single activity that might pass itself in.
     */
    private CustomerSession(Context context) {
        super();
        mContext = context.getApplicationContext();
        rearchSessionData = new SessionData();
        // LiveData.observeForever must be called on the main thread, so registration is posted to
        // the main looper and the constructor can run on any thread; no reference to the observer
        // is kept, so it stays registered and every fix after construction reaches the queue.
        new Handler(Looper.getMainLooper()).post(() -> LocationTracker.INSTANCE.currentLocation().observeForever(location -> addLocationEventToQueue(location)));
        locationSettingsStatusCode = -10;
    }

    /**
     * Appends a fix to the bounded queue, so the queue always holds at most the five newest fixes
     * in arrival order.
     */
    private void addLocationEventToQueue(Location location) {

        // Null fixes are ignored and never take a slot in the queue.
        if (location == null) return;

        if (mLocationEventQueue == null) {
            /**
             * ArrayDeque is implementation of Double Ended Queue so that using addLast() method elements can be
             added at the end, and removeFirst() method is used to remove and return the first element of ArrayDeque
             */
            mLocationEventQueue = new ArrayDeque<>();
        } else if (mLocationEventQueue.size() >= LOCATION_QUEUE_MAX_SIZE) {
            // When five fixes A..E are held and F arrives, poll drops A from the head, leaving
            // B..F; the size check sits in the else branch because a freshly created queue is
            // empty.
            mLocationEventQueue.poll();
        }

        mLocationEventQueue.add(location);
    }

    /**
     * Exports the queued fixes oldest first as JSON objects whose lat, lng and accuracy values are
     * strings, not numbers; returns an empty array when no fix has arrived.
     */
    public JSONArray getLocationEventQueue() {

        JSONArray jSONArray = new JSONArray();
        if (mLocationEventQueue != null && mLocationEventQueue.size() > 0) {
            for (Location location : mLocationEventQueue) {
                JSONObject jSONObject = new JSONObject();
                // An entry whose conversion throws is logged and skipped, and the remaining
                // entries are still exported.
                try {
                    jSONObject.put("lat", String.valueOf(location.getLatitude()));
                    jSONObject.put("lng", String.valueOf(location.getLongitude()));
                    jSONObject.put("accuracy", String.valueOf(location.getAccuracy()));
                    jSONArray.put(jSONObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jSONArray;
    }

    /**
     * Same export as getLocationEventQueue, with the same keys and string values, but as plain
     * maps; HashMap.put throws nothing, so no per-entry catch is needed.
     */
    public ArrayList<Map<String,Object>> getLocationEventQueueMap() {

        ArrayList<Map<String,Object>> jSONObjects = new ArrayList<Map<String,Object>>();
        if (mLocationEventQueue != null && mLocationEventQueue.size() > 0) {
            for (Location location : mLocationEventQueue) {
                Map<String,Object> jSONObject = new HashMap<>();
                jSONObject.put("lat", String.valueOf(location.getLatitude()));
                jSONObject.put("lng", String.valueOf(location.getLongitude()));
                jSONObject.put("accuracy", String.valueOf(location.getAccuracy()));
                jSONObjects.add(jSONObject);
            }
        }
        return jSONObjects;
    }

    /**
     * Exports the queued fixes oldest first as LocationParam objects; an empty list when no fix
     * has arrived.
     */
    public List<LocationParam> getLocationEventQueueNew() {
        List<LocationParam> jSONObjects = new ArrayList<>();
        if (mLocationEventQueue != null && mLocationEventQueue.size() > 0) {
            for (Location location : mLocationEventQueue) {
                LocationParam jSONObject = new LocationParam();
                try {
                    // LocationParam carries coordinates only; the fix's accuracy is not sent.
                    jSONObject.latitude = String.valueOf(location.getLatitude());
                    jSONObject.longitude = String.valueOf(location.getLongitude());
                    jSONObjects.add(jSONObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jSONObjects;
    }

    public int getLocationSettingsStatusCode() {
        return locationSettingsStatusCode;
    }

    public void setLocationSettingsStatusCode(int locationSettingsStatusCode) {
        this.locationSettingsStatusCode = locationSettingsStatusCode;
    }

    /**
     * Method to initialize all the data to default values from shared preferences.
     */
    public void init() {
        long start = System.currentTimeMillis();
        OLog.log("DATA MANAGER " + "SessionInfo--" + DataManager.getInstance(mContext).isNewDataFlowEnabled());
        OLog.logInfo("Loading up session info");
        // Must be the first preference step: every later line here, including setInstallationId
        // and initProfile's neighbours, reads mPref.
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A snapshot taken at init; later changes arrive only through setLocationStatus.
        mLocationEnabled = StringUtils.isLocationEnabled(mContext);
        mIsNewInstall = mPref.getBoolean(NEW_INSTALL_IDENTIFIER_KEY, true);
        // Example: a stored value below the default marks this run as an update; with no stored
        // value the default itself is read, the check fails and mIsAnUpdate stays false.
        mLastShownVersion = mPref.getInt(LAST_SHOWN_APP_VERSION_KEY, 70304001);
        if (mLastShownVersion < 70304001) {
            mIsAnUpdate = true;
        }
        mInstallationId = mPref.getString(APP_INSTALLATION_ID_KEY, null);

        // A missing or empty id is replaced by a random UUID that is persisted at once, so later
        // runs read the same id back.
        if (TextUtils.isEmpty(mInstallationId)) {
            OLog.logError("Failed to read installation id! Generating new one");
            setInstallationId(UUID.randomUUID().toString());
        }
        // Restores persisted values; the booking id, country and currency are empty strings when
        // none were ever stored.
        mBookingId = mPref.getString("booking_id", "");
        cashFtuxShownCount = mPref.getInt("CASH_FTUX_SHOWN_COUNT", 0);
        mShowMultipleBookingDialog = mPref.getBoolean(PREF_USER_SHOW_MULTI_BOOK_DIALOG, false);
        mCountry = mPref.getString(PREF_USER_PREV_COUNTRY_CODE, "");
        currency = mPref.getString(PREF_USER_PREV_CURRENCY_CODE, "");
        // Runs last, so the profile list exists only after init and is rebuilt, without any
        // corporate entry, on each call.
        initProfile();
    }

    public boolean isNewInstall() {
        return mIsNewInstall;
    }

    /**
     * Updates memory and persists through apply, which writes to disk asynchronously; reads in
     * this run see the new value at once.
     */
    public void markIsNewInstall(boolean isNewInstall) {
        mIsNewInstall = isNewInstall;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(NEW_INSTALL_IDENTIFIER_KEY, isNewInstall);
        editor.apply();
    }

    public boolean isAnUpdate() {
        return mIsAnUpdate;
    }

    public boolean isLocationEnabled() {
        return mLocationEnabled;
    }

    public void setLocationStatus(boolean locationStatus) {
        mLocationEnabled = locationStatus;
    }

    public String getInstallationId() {
        return mInstallationId;
    }

    /**
     * Keeps the id in memory and persists it; needs mPref, so it works only after init has set it.
     */
    public void setInstallationId(String installationId) {
        mInstallationId = installationId;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(APP_INSTALLATION_ID_KEY, installationId);
        editor.apply();
    }

    public boolean isPreviouslyLoggedIn() {
        return mPref.getBoolean("loggedIn", false);
    }

    public String getBookingId() {
        return mBookingId;
    }

    /**
     * Persisted so that init restores the same booking id on the next run.
     */
    public void setBookingId(String bookingId) {
        mBookingId = bookingId;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString("booking_id", bookingId);
        editor.apply();
    }

    /**
     * Unlike getSessionId, this never creates an id: when none exists it logs an exception tagged
     * with the caller's description and returns "NA".
     */
    public static String getSessionIdForCommonAttributes(String description) {
        if (sSessionId == null) {
            OLog.logException(new Exception("Session Id Null"), description);
            return "NA";
        }
        return sSessionId;
    }

    /**
     * Static, so it is shared by every instance and survives clearSessionInstance.
     */
    private static String sSessionId;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the context is
     * used only by the call that creates the instance; later callers' contexts are ignored.
     */
    public static CustomerSession getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CustomerSession.class) {
                if (sInstance == null)
                    sInstance = new CustomerSession(context);
            }
        }
        return sInstance;
    }

    /**
     * Drops the static reference; the next getInstance builds a fresh instance that needs init
     * again, while the static session id is kept.
     */
    public void clearSessionInstance() {
        sInstance = null;
    }

    /**
     * Adds to the running total rather than replacing it: with 2 stored and cashCount 1, the count
     * becomes 3 and is persisted.
     */
    public void setIsCashFtuxShown(int cashCount) {
        this.isCashFtuxShown = true;
        this.cashFtuxShownCount = cashFtuxShownCount + cashCount;
        mPref.edit().putInt("CASH_FTUX_SHOWN_COUNT", cashFtuxShownCount).apply();
    }

    public int getCashFtuxShownCount() {
        return cashFtuxShownCount;
    }

    /**
     * Persisted under PREF_USER_SHOW_MULTI_BOOK_DIALOG, so init restores it on the next run.
     */
    public void setShowMultipleBookingDialog(final boolean showMultipleBookingDialog) {
        this.mShowMultipleBookingDialog = showMultipleBookingDialog;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(PREF_USER_SHOW_MULTI_BOOK_DIALOG, mShowMultipleBookingDialog);
        editor.apply();
    }

    public List<CabImages> getAvailableCabImages() {
        return cabImagesAvailable;
    }

    public void setAvailableCabImages(final List<CabImages> cabImagesAvailable) {
        this.cabImagesAvailable = cabImagesAvailable;
    }

    /** Whom the booking is for, as the booking events name it: "someone" (another person) or "myself". */
    public String getBookingProfile() {
        return paymentProfile != null && paymentProfile.profileUIType == BookingBeneficiary.SOMEONE ? "someone" : "myself";
    }

    public ProfileItem getPaymentProfile() {
        return paymentProfile;
    }

    /**
     * Assigns only when nothing is held or the new item differs by equals; passing null while a
     * profile is held clears it, since equals(null) is false.
     */
    public void setPaymentProfile(ProfileItem paymentProfile) {
        if(this.paymentProfile==null || (!this.paymentProfile.equals(paymentProfile))) {
            this.paymentProfile = paymentProfile;
        }
    }

    /**
     * Same rule as setPaymentProfile: the held profile is replaced only when the new one is not
     * equal to it.
     */
    public void setCorpPaymentProfile(ProfileItem paymentProfile) {
        if(this.paymentProfile==null || (!this.paymentProfile.equals(paymentProfile))) {
            this.paymentProfile = paymentProfile;
        }
    }

    public InstrumentItem getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(InstrumentItem paymentMode) {
        this.paymentMode = paymentMode;
    }

    /**
     * Asks PaymentOptionsManager for booking-context instruments for an immediate ride, using the
     * given profile with the session's preferred category and currency in both filters.
     */
    public InstrumentItem getPreferredPaymentMode(Context context, String profile) {
        InstrumentFilter filter = InstrumentFilter.builder()
                .withContext(EntryPoint.booking)
                .withPickupMode("NOW")
                .withProfile(profile)
                .withCarCategory(getPreferredCategory())
                .withCurrency(getCurrencyCode())
                .build();

        PaymentOptionFilter filter2 = PaymentOptionFilter.builder()
                .withContext(EntryPoint.booking)
                .withCurrency(getCurrencyCode())
                .withProfile(profile)
                .withCarCategory(getPreferredCategory())
                .withPickupMode("NOW")
                .build();

        List<InstrumentItem> items = PaymentOptionsManager.getInstance(context)
                .getPaymentInstruments(filter, filter2);

        // The first instrument returned counts as the preferred one; null when the list is null or
        // empty.
        return ObjectsUtils.isNotEmptyList(items) ? items.get(0) : null;
    }

    public int getOlaPaySetupDisplayCount() {
        return mPref.getInt(OLA_PAY_SETUP_DISPLAY_COUNT, 0);
    }

    /**
     * Read-then-write with an asynchronous apply; each call raises the stored count by one, from 0
     * when none is stored.
     */
    public void incrementOlaPaySetupDisplayCount() {
        mPref.edit().putInt(OLA_PAY_SETUP_DISPLAY_COUNT, getOlaPaySetupDisplayCount() + 1).apply();
    }

    public String getOlaPaySetupDialogBookingId() {
        return mPref.getString(OLA_PAY_SETUP_BOOKING_ID, "");
    }

    public void setOlaPaySetupDialogBookingId(String bookingId) {
        mPref.edit().putString(OLA_PAY_SETUP_BOOKING_ID, bookingId).apply();
    }

    public String getPreferredCategory() {
        return mPreferredCabCategory;
    }

    public void setPreferredCategory(String preferredCategory) {
        this.mPreferredCabCategory = preferredCategory;
    }

    public String getCorpReasonMode() {
        return mCorpReasonMode;
    }

    public void setCorpReasonMode(String mode) {
        this.mCorpReasonMode = mode;
    }

    public PaymentResponse getPaymentDetails() {
        return mPaymentResponse;
    }

    /**
     * Order: the repository receives the result first, then it is cached here, then it is passed
     * to the payments SDK. The SDK step happens only when a Dortarix manager exists.
     */
    public void setPaymentDetails(PaymentResponse paymentResponse) {
        BookingRepository.getInstance().setPaymentResult(paymentResponse);
        this.mPaymentResponse = paymentResponse;
        passCardsToPaymentsSdk(mPaymentResponse);
    }

    private void passCardsToPaymentsSdk(PaymentResponse paymentResponse) {

        if (ObjectsUtils.isNonNull(DortarixManager.getInstance())) {
            Log.e("Card_Debug", "Computed passVisaCardsToSdk()");
            DortarixManager.getInstance().requestEligibleCards(paymentResponse);
        }
    }

    /** Whether the payment details in hand were fetched with GPay available. */
    public boolean isGpayAvailable() {
        return gpayAvailable;
    }

    public void setGpayAvailable(boolean gpayAvailable) {
        this.gpayAvailable = gpayAvailable;
    }

    /**
     * False until payment details have been cached by setPaymentDetails.
     */
    public boolean isTrustedUser(){
        return getPaymentDetails() != null && getPaymentDetails().trusted;
    }

    /**
     * Example: offers X (categories [mini]) and Y ([prime]) with category "mini" returns a new
     * list [X]; an empty category returns every offer; no offers returns an empty list.
     */
    public List<PaymentOffer> getFilteredPayments(String category) {
        List<PaymentOffer> filteredOffers = new ArrayList<>();
        PaymentResponse paymentDetails = getPaymentDetails();
        if (paymentDetails != null && paymentDetails.offers != null && paymentDetails.offers.size() > 0) {
            if (ObjectsUtils.isNotEmpty(category)) {
                for (PaymentOffer offer : paymentDetails.offers) {
                    if (offer.categories != null && offer.categories.contains(category)) {
                        filteredOffers.add(offer);
                    }
                }
                return filteredOffers;
            }
            // This is the response's own list object, so changes a caller makes to it reach the
            // cached response.
            return paymentDetails.offers;
        }
        return filteredOffers;
    }

    /**
     * Unlike getFilteredPayments, an empty category yields false here instead of matching every
     * offer.
     */
    public boolean isOfferValid(String category) {
        PaymentResponse paymentDetails = getPaymentDetails();
        if (ObjectsUtils.isNotEmpty(category) && paymentDetails != null
                && paymentDetails.offers != null && paymentDetails.offers.size() != 0) {
            for (PaymentOffer offer : paymentDetails.offers) {
                if (offer.categories != null && offer.categories.contains(category)) {
                    return true;
                }
            }
        }
        return false;
    }

    // True when an Ola Money instrument is available for the current currency
    public boolean isOMApplicable() {
        if (getPaymentDetails() != null) {
            HashMap<String, Instrument> instruments = getPaymentDetails().instruments;
            if (instruments != null) {
                for (Map.Entry<String, Instrument> entry : instruments.entrySet()) {
                    // The check runs inside OptionalUtils.resolve, and whatever it does not
                    // produce becomes false through orElse, so one entry without attributes does
                    // not end the scan.
                    Boolean isOlaMoney = OptionalUtils.resolve(() -> {
                        Instrument instrument = entry.getValue();
                        if (instrument != null) {
                            InstrumentAttributes attributes = instrument.attributes;
                            if (attributes != null) {
                                // An entry counts only when its attribute type is "OM", ignoring
                                // case, and the instrument is available for the session's currency
                                // code.
                                return "OM".equalsIgnoreCase(attributes.type) && instrument.isAvailableInCountry(getCurrencyCode());
                            }
                        }
                        return Boolean.FALSE;
                    }).orElse(Boolean.FALSE);
                    if (isOlaMoney) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans the payment types for the first one whose type matches brandType, ignoring case, and
     * returns the brand info from its setups; brandType must not be null.
     */
    private OlaCreditBrandDetails getOlaCreditBrandInfo(String brandType) {
        if (ObjectsUtils.isNonNull(getPaymentDetails())) {
            ArrayList<PaymentType2> paymentOptions = getPaymentDetails().paymentsTypes;
            if(ObjectsUtils.isNotEmptyList(paymentOptions)) {
                for (PaymentType2 next : paymentOptions) {
                    if (brandType.equalsIgnoreCase(next.getType())) {
                        List<TypeDetails> typeDetails = next.getTypeDetails();
                        if (ObjectsUtils.isNotEmptyList(typeDetails)) {
                            // Only the first type-detail entry is consulted; a matching type
                            // without setups lets the scan move on to later types.
                            InstrumentTypeSetup setups = typeDetails.get(0).getSetups();
                            if (ObjectsUtils.isNonNull(setups)) {
                                return setups.getOlaCreditBrandInfo();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks up the "OLA_CREDIT" type and, when nothing is found, builds a fresh default object on
     * every call.
     */
    public OlaCreditBrandDetails getOlaCreditBrandDetails(){

        OlaCreditBrandDetails olaCreditBrandDetails = getOlaCreditBrandInfo("OLA_CREDIT");

        if (olaCreditBrandDetails !=null){
            return olaCreditBrandDetails;
        }

        /**
         * In case of none availability of OlaCreditBrandDetails
         * set default value.
         */
        OlaCreditBrandDetails defaultDetails = new OlaCreditBrandDetails();
        // The default is marked as postpaid and labelled with the R.string.ola_money_pp string.
        defaultDetails.isOmPostpaid = true;
        defaultDetails.displayText = mContext.getString(R.string.ola_money_pp);
        return defaultDetails;
    }

    /**
     * Not stored here: both accessors delegate to the OMSessionInfo singleton.
     */
    public OMAttributes getOmAttributes() {
        return OMSessionInfo.getInstance().getOmAttributes();
    }

    public void setOmAttributes(OMAttributes attributes) {
        OMSessionInfo.getInstance().setOmAttributes(attributes);
    }

    /**
     * Sets the shared currency code as well, so enabling either variant changes the code that both
     * flags read.
     */
    public void enableAddCardOnSignup(String currencyCode) {
        this.addCardOnSignup = true;
        this.signupAddCardCurrencyCode = currencyCode;
    }

    public void enableAddCardOnSignupIndia(String currencyCode) {
        this.addCardOnSignupIndia = true;
        this.signupAddCardCurrencyCode = currencyCode;
    }

    /**
     * Only the flag is cleared; the currency code is kept for the other variant.
     */
    public void disableAddCardOnSignup() {
        this.addCardOnSignup = false;
    }

    public void disableAddCardOnSignupIndia() {
        this.addCardOnSignupIndia = false;
    }

    /**
     * True only when the flag is set and a currency code was stored with it.
     */
    public boolean addCardOnSignup() {
        return this.addCardOnSignup && !TextUtils.isEmpty(this.signupAddCardCurrencyCode);
    }

    public boolean addCardOnSignupIndia() {
        return this.addCardOnSignupIndia && !TextUtils.isEmpty(this.signupAddCardCurrencyCode);
    }

    /**
     * Compares the signed-up country with "IN" ignoring case; false when there is no profile or no
     * signed-up country.
     */
    public boolean isSignedUpFromIndia() {
        UserProfile userProfile = UserProfile.getInstance();
        if(ObjectsUtils.isNonNull(userProfile) && ObjectsUtils.isNotEmpty(userProfile.getSignedUpCountry())) {
            return "IN".equalsIgnoreCase(userProfile.getSignedUpCountry());
        }
        return false;
    }

    public String getSignupCurrencyCode() {
        return this.signupAddCardCurrencyCode;
    }

    public boolean getCardTokenizationEnabled() {
        return this.isCardTokenizationEnabled;
    }

    public void setCardTokenisationEnabled(boolean isCardTokenizationEnabled) {
        this.isCardTokenizationEnabled = isCardTokenizationEnabled;
    }

    /**
     * Returns 0 until a threshold is stored; P2P, RENTAL and OUTSTATION read their own counts.
     */
    public int getRideLaterMinThreshold(RideType rideType) {

        if (mRideLaterMinThreshold == null) {
            return 0;
        }

        switch (rideType) {
            case P2P:
                return mRideLaterMinThreshold.p2pCount;
            case RENTAL:
                return mRideLaterMinThreshold.localCount;
            case OUTSTATION:
                return mRideLaterMinThreshold.outstationCount;
        }

        // Any other ride type falls back to the P2P count.
        return mRideLaterMinThreshold.p2pCount;
    }

    public void setRideLaterMinThreshold(RideCountByType rideLaterMinThreshold) {
        this.mRideLaterMinThreshold = rideLaterMinThreshold;
    }

    public boolean isSafetyFTUXShown() {
        return mPref.getBoolean(PREF_SAFETY_FTUX_SHOWN, false);
    }

    public void setIsSafetyFTUXShown(boolean shown) {
        mPref.edit().putBoolean(PREF_SAFETY_FTUX_SHOWN, shown).apply();
    }

    public boolean getWayPointsFlowFTUX() {
        return mPref.getBoolean(PREF_WAY_POINTS_FLOW_FTUX, false);
    }

    public void setWayPointsFlowFTUX(boolean shown) {
        mPref.edit().putBoolean(PREF_WAY_POINTS_FLOW_FTUX, shown).apply();
    }

    public boolean getAddWayPointsFTUX() {
        return mPref.getBoolean(PREF_ADD_WAY_POINTS_FTUX, false);
    }

    public void setAddWayPointsFTUX(boolean shown) {
        mPref.edit().putBoolean(PREF_ADD_WAY_POINTS_FTUX, shown).apply();
    }

    public ArrayList<LocationData> getWayPointsData() {
        return mWayPintsDetails;
    }

    /**
     * Replaces the last stop, or starts a new list: [A, B] with C becomes [A, C], while null or []
     * becomes [C]; either way the drop time is stamped.
     */
    public void updateWayPointData(LocationData locationData) {

        if(mWayPintsDetails != null && mWayPintsDetails.size() > 0) {
            mWayPintsDetails.remove(mWayPintsDetails.size()-1);
        } else {
            mWayPintsDetails = new ArrayList<>();
        }
        mWayPintsDetails.add(locationData);
        mDropTimeStamp = System.currentTimeMillis();
    }

    /**
     * Keeps the caller's list object itself, not a copy, and stamps the drop time.
     */
    public void saveWayPointsData(ArrayList<LocationData> locationDatas){
        mWayPintsDetails = locationDatas;
        mDropTimeStamp = System.currentTimeMillis();
    }

    /**
     * Sets the timestamp to 0, not null, so getDropTimeStamp returns null only before the first
     * drop of the session.
     */
    public void clearCachedDropLocation() {
        mDropTimeStamp = 0l;
        mWayPintsDetails = null;

    }

    /**
     * Builds the profile map and the ordered list with "personal" as their only entry; any
     * corporate profile from earlier is dropped.
     */
    private void initProfile() {
        profileOrder = new HashMap<>();
        profileOrder.put("personal", new SelfProfileItem("personal",
                mContext.getString(R.string.personal)));
        profilesOrderList = new ArrayList<>();
        profilesOrderList.add(profileOrder.get("personal"));
    }

    /**
     * Adds or removes the "corporate" profile depending on whether the details mark a corporate
     * user.
     */
    public void setCorporateDetails(CorporateDetails corpDetails) {
        mCorporateDetails = corpDetails;
        String profileTitle = mContext.getString(R.string.corporate);
        boolean isCorpUser = false;
        // The corporate flag is read only when a profile name is present: null details or an empty
        // name mean not a corporate user, so the corporate profile is removed.
        if (ObjectsUtils.isNonNull(mCorporateDetails) && ObjectsUtils.isNotEmpty(mCorporateDetails.corpProfileName)) {
            profileTitle = mCorporateDetails.corpProfileName;
            isCorpUser = mCorporateDetails.isCorpUser;
        }
        if (isCorpUser) {
            // Removing the old entry first keeps repeated calls from appending a second corporate
            // item, so the list stays [personal, corporate].
            removeCorpProfile(profileOrder.get("corporate"));
            profileOrder.put("corporate",
                    new ContactProfileItem("corporate", profileTitle));
            profilesOrderList.add(profileOrder.get("corporate"));
        } else {
            // Takes the entry out of the map and its item out of the ordered list; nothing happens
            // when no corporate entry is held.
            removeCorpProfile(profileOrder.remove("corporate"));
        }
    }

    /**
     * Set by initProfile, so it needs init to have run.
     */
    @NonNull
    public ProfileItem getPersonalProfile() {
        return profileOrder.get("personal");
    }

    @NonNull
    public ProfileItem getCorpProfile() {
        return profileOrder.get("corporate");
    }

    /**
     * Only "corporate", ignoring case, selects the corporate profile; any other name returns the
     * personal one.
     */
    public ProfileItem getProfile(@NonNull String profile) {
        if ("corporate".equalsIgnoreCase(profile)) {
            return getCorpProfile();
        } else {
            return getPersonalProfile();
        }
    }

    /**
     * The live list, not a copy: personal first, then corporate when set; changes made by callers
     * alter the session's order.
     */
    public List<ProfileItem> getProfileOrder() {
        return profilesOrderList;
    }

    /** The profile chosen for the booking on the book-for-someone-else sheet. */
    public SelectedProfileDetails mSelectedProfileDetails = new SelectedProfileDetails();
    /** A contact picked from the phone book on that sheet, offered first the next time it opens. */
    public ProfileItem mLocalProfile;
    /** Booking waits for the sheet while this is set; any action on the sheet clears it. */
    public boolean showBFSEBookingBlocker;
    private boolean bfseSelectedProfile;
    private boolean currentBFSEProfile;

    /** Drops the corporate profile from the chosen one. */
    public void clearCorpProfile() {
        mSelectedProfileDetails.corpProfile = null;
    }

    /** Whether the chosen profile was made for a category that offers booking for someone else. */
    public void setBFSESelectedProfileDetails(boolean bfseSelectedProfile) {
        this.bfseSelectedProfile = bfseSelectedProfile;
    }

    /** Whether the category being booked offers booking for someone else. */
    public void setCurrentBFSEProfile(boolean currentBFSEProfile) {
        this.currentBFSEProfile = currentBFSEProfile;
    }

    /** The corporate ride reasons of the chosen profile; null for a personal ride. */
    public CorpReasons getCorpReasons() {
        return mSelectedProfileDetails.corpReasons;
    }

    /**
     * A null item is ignored; otherwise the item is removed from the ordered list by equals.
     */
    private void removeCorpProfile(ProfileItem profileItem) {
        if(profileItem!=null)
        profilesOrderList.remove(profileItem);
    }

    private ArrayList<ProfileItem> profilesOrderList;
    private Map<String, ProfileItem> profileOrder;
    private CorporateDetails mCorporateDetails;

    public long getEmailLinkValidFrom() {
        return mPref.getLong("email_link_valid_from",0);
    }

    public int getResendEmailCount() {
        return mPref.getInt("resend_email_count", 0);
    }

    /**
     * Writes the count and the validity start in one editor, so both land in the same apply.
     */
    public void setReSendEmailCount(final int count, final long timeInMillis) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt("resend_email_count", count);
        editor.putLong("email_link_valid_from", timeInMillis);
        editor.apply();
    }

    public String getVerificationEmailId() {
        return mPref.getString("email_verification_id", null);
    }

    public void setVerificationEmailId(String emailId) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString("email_verification_id", emailId);
        editor.apply();
    }

    public boolean isToShowPaymentCard() {
        return mPref.getBoolean(PREF_SHOW_PAYMENT_CARD, false);
    }

    public void setPaymentCardInPref(boolean isRequired) {
        mPref.edit().putBoolean(PREF_SHOW_PAYMENT_CARD, isRequired).apply();
    }

    /**
     * The next getSignUpAttemptDetails call then builds a fresh empty object.
     */
    public void clearSignUpAttemptDetail() {
        mSignUpAttempDetails = null;
    }

    /**
     * Creates the object lazily, so callers never receive null.
     */
    public SignUpAttemptDetails getSignUpAttemptDetails() {
        if (mSignUpAttempDetails == null) {
            mSignUpAttempDetails = new SignUpAttemptDetails();
        }
        return mSignUpAttempDetails;
    }

    /**
     * Static: every call replaces the shared id with a new random UUID and returns it.
     */
    public static String createSessionId() {
        sSessionId = UUID.randomUUID().toString();
        OLog.log("DATA MANAGER ******** createSessionId --->" + sSessionId);
        return sSessionId;
    }

    /**
     * Creates an id on first use, so unlike getSessionIdForCommonAttributes it never returns null.
     */
    public static String getSessionId() {
        if (sSessionId == null) {
            createSessionId();
        }
        return sSessionId;
    }

    public boolean needsSignUpLatLongUpdate() {
        return mPref.getBoolean(KEY_UPDATE_SIGN_UP_CITY, false);
    }

    public void updateSignUpLatLong(final boolean value) {
        mPref.edit().putBoolean(KEY_UPDATE_SIGN_UP_CITY, value).apply();
    }

    private SignUpAttemptDetails mSignUpAttempDetails = new SignUpAttemptDetails();

    private String currentCity;
    private String currency;
    /**
     * Returns "" for a null or empty city, so callers never receive null.
     */
    public String getCurrentCity() {
        if (!ObjectsUtils.isNotEmpty(currentCity))
            return "";
        return currentCity;
    }

    /**
     * Also records the city as the "city" user attribute through MoEHelper.
     */
    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
        MoEHelper.getInstance(mContext).setUserAttribute("city",currentCity);
    }

    /**
     * Returns "" while no country details are held or when their symbol is empty.
     */
    public String getCurrencySymbol() {
        if (sCountryDetails == null || !ObjectsUtils.isNotEmpty(sCountryDetails.getCurrencySymbol())) {
            return "";
        }
        return sCountryDetails.getCurrencySymbol();
    }

    /**
     * Restored in init from the persisted code; null before init and "" when none was ever stored.
     */
    public String getCurrencyCode() {
        return currency;
    }

    /**
     * Persisted under PREF_USER_PREV_CURRENCY_CODE, so init restores it on the next run.
     */
    public void setCurrency(final String currency) {
        this.currency = currency;
        mPref.edit().putString(PREF_USER_PREV_CURRENCY_CODE, currency).apply();
    }

    public String getCountry() {
        return mCountry;
    }

    /**
     * Persisted for init and also recorded as the "country" user attribute through MoEHelper.
     */
    public void setCountry(@NonNull final String country) {
        this.mCountry = country;
        mPref.edit().putString(PREF_USER_PREV_COUNTRY_CODE, mCountry).apply();
        MoEHelper.getInstance(mContext).setUserAttribute("country",country);
    }

    public void setCountryAttributes(CountryAttributes countryAttributes) {
        this.countryAttributes = countryAttributes;
    }

    /**
     * The currency from the launch country attributes; null until setCountryAttributes stores
     * some.
     */
    public String getLaunchCurrencyCode() {
        return countryAttributes != null ? countryAttributes.currency : null;
    }

    private String deepLinkId;
    private boolean isHomeScreenBrandingEventSent;
    private boolean triggerSnapApi;

    public boolean isBFSEEnabled() {
        return mPref.getBoolean(IS_BFSE_ENABLED, false);
    }

    public void setBFSEEnabled(BookForSomeoneElse bookForSomeoneElse) {
        // Stores false when the booking details are null or have the flag off.
        mPref.edit().putBoolean(IS_BFSE_ENABLED, bookForSomeoneElse != null && bookForSomeoneElse.isBFSEEnabled).apply();
    }

    private FeatureConfig featureConfig;
    private List<TabData> bottomNavItems;

    /**
     * Serialises the config with Gson and persists the JSON; getFeatureConfig parses a fresh
     * object on each read.
     */
    public void setFeatureConfig(FeatureConfig featureConfigData) {
        try {
            Gson gson = new Gson();
            mPref.edit().putString(FEATURE_CONFIG, gson.toJson(featureConfigData)).apply();
        } catch (JsonSyntaxException e) {
            DebugLogKt.logIfDogfood("log_tag", "setFeatureConfig JsonSyntaxException " + e.toString());
        }
    }

    public void setBottomNavItems(List<TabData> tabData) {
        try {
            Gson gson = new Gson();
            mPref.edit().putString(PREF_BOTTOM_NAV_ITEMS, gson.toJson(tabData)).apply();
        } catch (JsonSyntaxException e) {
            DebugLogKt.logIfDogfood("log_tag", "setBottomNavItems JsonSyntaxException " + e.toString());
        }
    }

    /**
     * Null when nothing is stored, since Gson returns null for a null string, or when the stored
     * JSON cannot be parsed.
     */
    public FeatureConfig getFeatureConfig() {
        try {
            return new Gson().fromJson(mPref.getString(FEATURE_CONFIG, null), FeatureConfig.class);
        } catch (JsonSyntaxException e) {
            DebugLogKt.logIfDogfood("log_tag", "getFeatureConfig JsonSyntaxException");
        }

        return null;
    }


    public List<TabData> getBottomNavItems() {
        try {
            TabData[] items = new Gson().fromJson(mPref.getString(PREF_BOTTOM_NAV_ITEMS, null), TabData[].class);
            // Wrapped so that callers cannot add or remove entries; null when nothing is stored.
            return items == null ? null : java.util.Collections.unmodifiableList(java.util.Arrays.asList(items));
        } catch (JsonSyntaxException e) {
            DebugLogKt.logIfDogfood("log_tag", "setBottomNavItems JsonSyntaxException");
            return null;
        }
    }

    /**
     * LiveData.setValue must be called on the main thread; the value is also kept in a field and
     * persisted for later runs.
     */
    public void setBottomNavEnabled(final boolean isBottomNavEnabled){
        DebugLogKt.logIfDogfood("log_tag","setBottomNavEnabled : " + isBottomNavEnabled);
        this.isBottomNavEnabled = isBottomNavEnabled;
        isBottomNavEnabledLive.setValue(isBottomNavEnabled);
        mPref.edit().putBoolean(PREF_BOTTOM_NAV_ENABLED,isBottomNavEnabled).apply();
    }

    /**
     * Reads the persisted value, not the field or the LiveData, so it reflects the last value
     * written in any run.
     */
    public boolean isBottomNavEnabled(){
        return mPref.getBoolean(PREF_BOTTOM_NAV_ENABLED, false);
    }

    /**
     * Keeps the data in memory and persists it as JSON, but the getter reads the persisted JSON
     * and parses a new object each time.
     */
    public void setInAppUpdateUserConfigData(InAppUpdateUserConfigData inAppUpdateUserConfigData) {
        this.inAppUpdateUserConfigData = inAppUpdateUserConfigData;
        try {
            Gson gson = new Gson();
            mPref.edit().putString(IN_APP_UPDATE_PROFILE_CONFIG, gson.toJson(inAppUpdateUserConfigData)).apply();
        } catch (JsonSyntaxException e) {
            DebugLogKt.logIfDogfood("log_tag", "setInAppUpdateUserConfigData JsonSyntaxException " + e.toString());
        }
    }

    public InAppUpdateUserConfigData getInAppUpdateUserConfigData() {
        try {
            return new Gson().fromJson(mPref.getString(IN_APP_UPDATE_PROFILE_CONFIG, null), InAppUpdateUserConfigData.class);
        } catch (JsonSyntaxException e) {
            DebugLogKt.logIfDogfood("log_tag", "getInAppUpdateUserConfigData JsonSyntaxException");
        }

        return null;
    }

    public boolean isActiveBookingRequired;
    /**
     * Starts true for each session until a caller clears it.
     */
    public void setBookingScreenFirstLaunch(final boolean bookingScreenFirstLaunch) {
        this.mIsBookingScreenFirstLaunch = bookingScreenFirstLaunch;
    }
    public boolean isBookingScreenFirstLaunch() {
        return mIsBookingScreenFirstLaunch;
    }

    // State of the legacy booking screen in this session.

    private boolean mCabInfoTriggered;
    private boolean mIsFirstCabInfo = true;
    private boolean mCityTaggedForEvents;
    // Whether the current city is a permit-priority city (the retry screen then shows no title); nothing in
    // the tree sets it, so it reads false.
    private boolean mPermitPriorityCity;
    private boolean mTabIntroShownInCurrentSession;
    private boolean mRefreshProfile;
    private boolean mIsFeedbackSubmitted;
    private boolean mShowToolTipOnLocationButton = true;
    private int mMultipleBookingDialogShownCount;
    private String mDefaultCategory;
    private String mOfflineType;
    private LatLng mCustomPickupLocation;
    private ShuttleFareResult.ShuttleFare mShuttleFareModel;
    private Object mRideEstimateData;

    public void cabInfoTriggered(boolean triggered) {
        mCabInfoTriggered = triggered;
    }

    public boolean isCabInfoTriggered() {
        return mCabInfoTriggered;
    }

    public boolean isFirstCabInfo() {
        return mIsFirstCabInfo;
    }

    public void setIsFirstCabInfo(boolean firstCabInfo) {
        mIsFirstCabInfo = firstCabInfo;
    }

    public boolean isPermitPriorityCity() {
        return mPermitPriorityCity;
    }

    public boolean isCityTaggedForEvents() {
        return mCityTaggedForEvents;
    }

    public void setCityTaggedForEvents(boolean tagged) {
        mCityTaggedForEvents = tagged;
    }

    public boolean isTabIntroShownInCurrentSession() {
        return mTabIntroShownInCurrentSession;
    }

    public boolean isRefreshProfile() {
        return mRefreshProfile;
    }

    public void setRefreshProfile(boolean refreshProfile) {
        mRefreshProfile = refreshProfile;
    }

    public void setIsFeedbackSubmitted(boolean submitted) {
        mIsFeedbackSubmitted = submitted;
    }

    public boolean isShowToolTipOnLocationButton() {
        return mShowToolTipOnLocationButton;
    }

    public void setShowToolTipValue(boolean show) {
        mShowToolTipOnLocationButton = show;
    }

    /** The multiple-booking dialog is on for the user. */
    public boolean showMultipleBookingDialog() {
        return mShowMultipleBookingDialog;
    }

    public void incMultipleBookingDialogShownCount() {
        mMultipleBookingDialogShownCount++;
    }

    public void setDefaultCategory(String category) {
        mDefaultCategory = category;
    }

    public String getDefaultCategory() {
        return mDefaultCategory;
    }

    public void setOfflineType(String offlineType) {
        mOfflineType = offlineType;
    }

    public void setShuttleFareModel(ShuttleFareResult.ShuttleFare fare) {
        mShuttleFareModel = fare;
    }

    public ShuttleFareResult.ShuttleFare getShuttleFareModel() {
        return mShuttleFareModel;
    }

    /**
     * Cleared estimates make getRateEstimationMap return null.
     */
    public void clearRideEstimateData() {
        mRideEstimateData = null;
    }

    /** Keeps the estimates of all categories that the ride estimate screen fetched. */
    public void saveAllRideEstimates(RideEstimateResponse estimates) {
        mRideEstimateData = estimates;
    }

    /** The kept estimates by category id, or null. */
    public HashMap<String, CategoryEstimate> getRateEstimationMap() {
        return mRideEstimateData instanceof RideEstimateResponse ? ((RideEstimateResponse) mRideEstimateData).fareEstimates : null;
    }

    // The pickup the user pinned, kept for the next booking when the config retains it.

    public LatLng getCustomPickupLocation() {
        return mCustomPickupLocation;
    }

    /**
     * True from retainCustomPickupLocation with a non-null pickup until resetCustomPickupLocation.
     */
    public boolean isCustomPickupLocationAvailable() {
        return mCustomPickupLocation != null;
    }

    public void retainCustomPickupLocation(LatLng pickup) {
        mCustomPickupLocation = pickup;
    }

    public void resetCustomPickupLocation() {
        mCustomPickupLocation = null;
    }

    /**
     * False before init; reads a key written outside this class.
     */
    public boolean isRetainPickupEnabled() {
        return mPref != null && mPref.getBoolean("retain_pickup_enabled", false);
    }

    /** When the last drop was picked, in milliseconds, or null before one. */
    public Long getDropTimeStamp() {
        return mDropTimeStamp;
    }

    public boolean isWayPointFTUEShown() {
        return mPref != null && mPref.getBoolean("way_point_ftue_shown", false);
    }

    // Offline booking: what the last online session kept for it.

    public String getOfflineHash() {
        // These offline getters return null before init instead of failing.
        return mPref != null ? mPref.getString("offline_hash", null) : null;
    }

    public String getOfflineCabCategory() {
        return mPref != null ? mPref.getString("offline_cab_category", null) : null;
    }

    /** Keeps the offline cab categories (as JSON) for the next offline booking. */
    public void setSessionOfflineCabCategory(OfflineCabResponse offlineCabResponse) {
        // A null response stores null, which SharedPreferences treats as removing the key.
        if (mPref != null) {
            mPref.edit().putString("offline_cab_category",
                    offlineCabResponse != null ? new com.google.gson.Gson().toJson(offlineCabResponse) : null).apply();
        }
    }

    /**
     * Parses a fresh template from the stored JSON; there is no catch here, so a malformed string
     * makes Gson's JsonSyntaxException reach the caller.
     */
    public OfflineTemplate getOfflineTemplate() {
        String json = mPref != null ? mPref.getString("offline_template", null) : null;
        return json != null ? new com.google.gson.Gson().fromJson(json, OfflineTemplate.class) : null;
    }

    // Intros of the outstation and self-drive tabs, shown once.

    public boolean shouldShowOutstationIntro() {
        // False before init, then true until disableOutstationIntro persists the shown flag.
        return mPref != null && !mPref.getBoolean("os_intro_shown", false);
    }

    /**
     * Marks only this session; the persisted once-only flag is set by disableOutstationIntro.
     */
    public void outstationIntroShownStarted() {
        mTabIntroShownInCurrentSession = true;
    }

    public void disableOutstationIntro() {
        if (mPref != null) {
            mPref.edit().putBoolean("os_intro_shown", true).apply();
        }
    }

    public String getOSIntroDesc() {
        return mPref != null ? mPref.getString("os_intro_desc", null) : null;
    }

    public String getOSIntroCta() {
        return mPref != null ? mPref.getString("os_intro_cta", null) : null;
    }

    /**
     * The exact opposite of isDriveIntroShown once init has run; both return false before it.
     */
    public boolean shouldShowDriveIntro() {
        return mPref != null && !mPref.getBoolean("sd_intro_shown", false);
    }

    public boolean isDriveIntroShown() {
        return mPref != null && mPref.getBoolean("sd_intro_shown", false);
    }

    /**
     * Marks the session and persists the once-only flag, so shouldShowDriveIntro turns false for
     * later runs.
     */
    public void setSDIntroShown() {
        mTabIntroShownInCurrentSession = true;
        if (mPref != null) {
            mPref.edit().putBoolean("sd_intro_shown", true).apply();
        }
    }

    public String getSdFTUXDescription() {
        return mPref != null ? mPref.getString("sd_ftux_description", null) : null;
    }

    public String getSdFtuxCta() {
        return mPref != null ? mPref.getString("sd_ftux_cta", null) : null;
    }

    private List<AnalyticsEventInfo> mSherlockEvent;

    public List<AnalyticsEventInfo> getSherlockEvent() {
        return mSherlockEvent;
    }

    public void setSherlockEvent(List<AnalyticsEventInfo> sherlockEvent) {
        this.mSherlockEvent = sherlockEvent;
    }

    private String termsOfServiceUrl;
    private String privacyPolicyUrl;

    /**
     * Both URLs are replaced together and held in memory only.
     */
    public void setPolicyUrls(String termsOfServiceUrl, String privacyPolicyUrl) {
        this.termsOfServiceUrl = termsOfServiceUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getTermsOfServiceUrl() {
        return termsOfServiceUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }


    private boolean isUpdateLocationRequired;
    private boolean firstDiscoveryTagged = false;
    private boolean isFirstDiscoveryApi = true;
    public boolean isAppFeedbackEnabled;


    private int mLastShownVersion;
    private boolean isNewAppEnabled=true;
    public ArrayList<String> inAppRatingTouchPoint;
    private CountryAttributes countryAttributes;

    public boolean firstDiscoveryTagged() {
        return firstDiscoveryTagged;
    }

    public void setFirstDiscoveryTagged(boolean firstDiscoveryTagged) {
        this.firstDiscoveryTagged = firstDiscoveryTagged;
    }

    public boolean isNewAppEnabled() {
        return isNewAppEnabled;
    }


    public CancelReasons getBookingCancelReasons() {
        return mBookingCancelReasons;
    }

    public void setBookingCancelReasons(CancelReasons cancelReasons) {
        mBookingCancelReasons = cancelReasons;
    }

    private CancelReasons mBookingCancelReasons;


    public void setVoucherRequiredInfo(String voucherRequiredInfo) {
        // Only a case-insensitive match of "request_vouchers" sets the flag; any other value
        // leaves it as it was, so clearing it needs setVoucherInfoRequired(false).
        if ( REQUEST_VOUCHERS.equalsIgnoreCase(voucherRequiredInfo)) isVoucherInfoRequired = true;
    }

    private boolean isVoucherInfoRequired;
    private static final String REQUEST_VOUCHERS = "request_vouchers";

    public boolean isVoucherInfoRequired() {
        return isVoucherInfoRequired;
    }

    public void setVoucherInfoRequired(boolean voucherInfoRequired) {
        isVoucherInfoRequired = voucherInfoRequired;
    }

    public void setInAppRatingFtuxEnable(boolean enable){
        this.inAppRatingFtuxEnable = enable;
    }
    public boolean inAppRatingFtuxEnable;

    public void setBookingIdForLiveLocation(String bookingIdForLiveLocation) {
        this.mBookingIdForLiveLocation = bookingIdForLiveLocation;
    }

    private String mBookingIdForLiveLocation;


    public String getBookingIdForLiveLocation() {
        return mBookingIdForLiveLocation;
    }

    public void setIsUpdateLocationRequired(boolean value){
        this.isUpdateLocationRequired = value;
    }

    public boolean isUpdateLocationRequired(){
        return this.isUpdateLocationRequired;
    }

    /**
     * Persisted, so the once-only intro stays marked across runs.
     */
    public void setInAppRatingFtuxShown(boolean value){
        mPref.edit().putBoolean(PREF_IN_APP_RATING_FTUX_SHOWN, value).apply();
    };

    public boolean isInAppRatingFtuxShown() {
        return mPref.getBoolean(PREF_IN_APP_RATING_FTUX_SHOWN, false);
    }

    /**
     * Synchronized like the other config flags, so readers on any thread see the written value.
     */
    public synchronized void setConfingurationFailed(boolean configFailed) {
        mConfigFailed = configFailed;
    }

    public int getPPUpsellCount() {
        return mPref.getInt(PREF_PP_UPSELL_MAX_DISPLAY_COUNT, 0);
    }

    /**
     * Read-then-write with an asynchronous apply; the count starts from 0.
     */
    public void incrementPPUpsellCount() {
        mPref.edit().putInt(PREF_PP_UPSELL_MAX_DISPLAY_COUNT, getPPUpsellCount() + 1).apply();
    }

    /**
     * Null until the first setIsOlaMapEnabled of this run; afterwards it pins the value for the
     * rest of the run.
     */
    public Boolean isOlaMapEnabled = null;

    /**
     * Case-sensitive match of "IN", unlike isSignedUpFromIndia, which ignores case.
     */
    public boolean isIndia() {
        return ObjectsUtils.isNotEmpty(mCountry) && "IN".equals(mCountry);
    }

    /**
     * The first value of the run wins in memory, while every value is persisted: set(true) then
     * set(false) leaves isOlaMapEnabled() true and getOlaMapABFlag() false.
     */
    public void setIsOlaMapEnabled(boolean value){
        if (isOlaMapEnabled == null) {
            isOlaMapEnabled = value;
        }
        // commit writes synchronously on the calling thread, unlike the apply used elsewhere, so
        // the flag is on disk when the method returns.
        mPref.edit().putBoolean("ola_map", value).commit();
    }

    /**
     * Before any set in this run, the value persisted by an earlier run is used.
     */
    public boolean isOlaMapEnabled(){
        if (isOlaMapEnabled == null) {
            return mPref.getBoolean("ola_map", false);
        }
        return isOlaMapEnabled;
    }

    /**
     * Always the last persisted value, even when the in-memory flag was pinned earlier in this
     * run.
     */
    public boolean getOlaMapABFlag(){
        return mPref.getBoolean("ola_map", false);
    }

    private boolean isOneTapBookingEnabled =  false;

    public void setIsOneTapBokingEnabled(boolean value){
        this.isOneTapBookingEnabled = value;
    }

    public boolean isOneTapBookingEnabled(){
        return this.isOneTapBookingEnabled;
    }

    public void setInAppRatingTouchPoint(ArrayList<String> inAppRatingTouchPoint) {
        this.inAppRatingTouchPoint = inAppRatingTouchPoint;
    }

    /**
     * Both PIP flags are held in memory only; wantToBeInPip starts true and isInPIPMode false.
     */
    private boolean isInPIPMode =  false;
    public boolean isInPIPMode(){
        return this.isInPIPMode;
    }
    public void setIsinPIPMode(boolean value){
        this.isInPIPMode = value;
    }

    private boolean wantToBeInPip =  true;
    public boolean doesWantToBeInPip(){
        return this.wantToBeInPip;
    }
    public void wantToBeInPip(boolean value){
        this.wantToBeInPip = value;
    }


    public void pipEnabledFromRideStart(boolean enabled){
        mPref.edit().putBoolean(PREF_PIP_ENABLED_FROM_RIDE_START, enabled).apply();
    }

    public boolean isPipEnabledFromRideStart(){
        return mPref.getBoolean(PREF_PIP_ENABLED_FROM_RIDE_START, false);
    }

    public void pipTillRideEndEnabled(boolean enabled){
        mPref.edit().putBoolean(PREF_PIP_ENABLED_TILL_RIDE_END, enabled).apply();
    }

    public boolean isPipTillRideEndEnabled(){
        return mPref.getBoolean(PREF_PIP_ENABLED_TILL_RIDE_END, false);
    }

    public void validPipFlow(boolean enabled){
        mPref.edit().putBoolean(PREF_IS_VALID_PIP_FLOW, enabled).apply();
    }

    public boolean isValidPipFlow(){
        // Defaults to true when nothing was stored, unlike the other PIP preferences.
        return mPref.getBoolean(PREF_IS_VALID_PIP_FLOW, true);
    }

    /**
     * Keeps the caller's list object; the field starts as an empty list, so the getter returns
     * null only after null is set.
     */
    public void setHistoryTabData(ArrayList<TabData> tabData) {
        this.tabData = tabData;
    }

    public ArrayList<TabData> getHistoryTabData() {
        return tabData;
    }

    public void setIsFirstDiscoveryApi(boolean isFirstDiscoveryApi) {
        this.isFirstDiscoveryApi = isFirstDiscoveryApi;
    }

    public boolean isFirstDiscoveryApi() {
        return isFirstDiscoveryApi;
    }

    public boolean isPriceAnimationEnabled() {
        return mIsPriceAnimationEnabled;
    }

    public void setPriceAnimationEnabled(final boolean priceAnimationEnabled) {
        this.mIsPriceAnimationEnabled = priceAnimationEnabled;
    }

    private boolean mIsBookingScreenFirstLaunch = true;

    private boolean mIsPriceAnimationEnabled = true;
    public boolean isBackgroundPricingCall = false;

    /**
     * Returns "" while no country details are held or when their code is empty.
     */
    public String getCountryCode() {
        if (sCountryDetails == null || !ObjectsUtils.isNotEmpty(sCountryDetails.getCountryCode())) {
            return "";
        }
        return sCountryDetails.getCountryCode();
    }

    public String getCountryName() {
        if (sCountryDetails == null || !ObjectsUtils.isNotEmpty(sCountryDetails.getCountryName())) {
            return "";
        }
        return sCountryDetails.getCountryName();
    }

    /**
     * "IN" with no details held gives true, "IN" against held "IN" gives false, and an empty code
     * always gives false.
     */
    public boolean isCountryChanged(String countryCode) {
        return ObjectsUtils.isNotEmpty(countryCode)
                && (sCountryDetails == null || !countryCode.equals(sCountryDetails.getCountryCode()));
    }

    /**
     * Reuses the held details object or creates one, then copies code, name, currency and symbol
     * from the country.
     */
    public void setCountryDetails(@NonNull Country country) {
        if (sCountryDetails == null) {
            sCountryDetails = new CountryDetails();
        }

        sCountryDetails.setCountryCode(country.getCode());
        sCountryDetails.setCountryName(country.getName());
        sCountryDetails.setCurrencyCode(country.getCurrency());
        sCountryDetails.setCurrencySymbol(country.getCurrencySymbol());

        // These setters persist the values for init and push the country to MoEHelper.
        setCountry(sCountryDetails.getCountryCode());
        setCurrency(sCountryDetails.getCurrencyCode());

        String sosNumber = country.getSosNumber();
        String sosText =  country.getSosText();

        // The SOS pair is replaced only when both are non-empty; otherwise any earlier pair stays,
        // so the number and text never come from different countries.
        if(ObjectsUtils.isNotEmpty(sosText) && ObjectsUtils.isNotEmpty(sosNumber)){
            sCountryDetails.setSosNumber(sosNumber);
            sCountryDetails.setSosText(sosText);
        }

    }
    /**
     * Replaces the held object entirely, SOS fields included; the argument must not be null, since
     * its code is read at once.
     */
    public  void setCountryDetails(CountryDetails countryDetails) {
        this.sCountryDetails = countryDetails;
        setCountry(this.sCountryDetails.getCountryCode());
        setCurrency(this.sCountryDetails.getCurrencyCode());
    }

    /**
     * Same steps as the Country overload, reading a CountryData.
     */
    public void setCountryDetails(@NonNull CountryData crn) {
        if (sCountryDetails == null) {
            sCountryDetails = new CountryDetails();
        }

        sCountryDetails.setCountryCode(crn.getCode());
        sCountryDetails.setCountryName(crn.getName());
        sCountryDetails.setCurrencyCode(crn.getCurrencyCode());
        sCountryDetails.setCurrencySymbol(crn.getCurrencySymbol());

        setCountry(sCountryDetails.getCountryCode());
        setCurrency(sCountryDetails.getCurrencyCode());

        String sosNumber = crn.getSosNumber();
        String sosText =  crn.getSosText();

        if(ObjectsUtils.isNotEmpty(sosText) && ObjectsUtils.isNotEmpty(sosNumber)){
            sCountryDetails.setSosNumber(sosNumber);
            sCountryDetails.setSosText(sosText);
        }

    }

    /**
     * Returns true on every call.
     */
    public static boolean isNewAppEnabledForOM(){
        return true;
    }

    /**
     * Boxes the stored int, so the result is never null; it starts at 0.
     */
    public Integer getGreenStripIndex() {
        return greenStripIndex;
    }

    public void setGreenStripIndex(Integer value) {
        this.greenStripIndex =  value;
    }

    private int greenStripIndex = 0;

    public boolean isLocationUpdateInProfile = false;

    public int getProfileTimerAPI() {
        return profileTimerAPI;
    }

    public void setProfileTimerAPI(final int profileTimerAPI) {
        this.profileTimerAPI = profileTimerAPI;
    }

    /**
     * -1 until setProfileTimerAPI stores a value.
     */
    private int profileTimerAPI=-1;

    public void setShowForcePaymentSheetOnCategoryPage(final boolean showForcePaymentSheetOnCategoryPage) {
        this.showForcePaymentSheetOnCategoryPage = showForcePaymentSheetOnCategoryPage;
    }

    public boolean isShowForcePaymentSheetOnCategoryPage() {
        return showForcePaymentSheetOnCategoryPage;
    }

    private boolean showForcePaymentSheetOnCategoryPage = false;

    public boolean isHomeScreenBrandingEventSent() {
        return isHomeScreenBrandingEventSent;
    }

    public void setHomeScreenBrandingEventSent(final boolean homeScreenBrandingEventSent) {
        isHomeScreenBrandingEventSent = homeScreenBrandingEventSent;
    }

    private String storedDeeplink;

    public void setStoreDeeplink(String storedDeeplink) {
        this.storedDeeplink = storedDeeplink;
    }

    public String getStoredDeeplink() {
        return storedDeeplink;
    }

    public void setDeepLinkId(String deepLinkId){
        this.deepLinkId = deepLinkId;
    }

    public String getDeepLinkId(){
        return this.deepLinkId;
    }

    /**
     * Emptied by resetSessionDependentVariables.
     */
    public HashMap<String, Boolean> trackedImpression = new HashMap<>();

    public boolean shouldShowUserConsentBlockers;

    public void setUserConsentBlockersShown(final boolean shouldShowUserConsentBlockers) {
        this.shouldShowUserConsentBlockers = shouldShowUserConsentBlockers;
    }

    public boolean shouldShowInTripBlockerSheet;
    public boolean shouldShowInTripInfoNudgeShownCount;
    public int inTripInfoNudgeShownCount;

    public int inTripBlockerShownCount;

    public void setRtfBannedData(RtfInfo rtfData) {
        rtfInfo = rtfData;
    }

    public RtfInfo getRtfInfo() {
        return rtfInfo;
    }

    /**
     * Creates the outer map lazily; a later call with the same key replaces that key's whole
     * reason map.
     */
    public void setDriverRatingReasons(String driverRatingKey, HashMap<String, ArrayList<String>> ratingReasons) {
        if(mDriverRatingReasons == null) mDriverRatingReasons = new HashMap<>();
        mDriverRatingReasons.put(driverRatingKey, ratingReasons);
    }

    /**
     * Two-level lookup, for example driver key then server key "5"; null when either level has no
     * entry.
     */
    public ArrayList<String> getDriverRatingReasons(String driverRatingKey, String serverRatingKey) {
        if(mDriverRatingReasons != null && mDriverRatingReasons.get(driverRatingKey) != null ) {
            return mDriverRatingReasons.get(driverRatingKey).get(serverRatingKey);
        }
        return null;
    }

    /**
     * "" when no SOS booking id was stored.
     */
    public String getSOSBookingId() {
        return mPref.getString(SOS_BOOKING_ID, "");
    }

    public void setSosBookingId(String bookingId) {
        mPref.edit().putString(SOS_BOOKING_ID, bookingId).apply();
    }

    /**
     * Reads the same key as the SOS_BOOKING_DISABLE_TEXT_COUNT constant used by the setter; 0 when
     * unset.
     */
    public int getSosBookingDisableTextCount() {
        return mPref.getInt("SOS_BOOKING_DISABLE_TEXT_COUNT", 0);
    }

    public void setSosBookingDisableTextCount(final int sosNoSMSCount) {
        mPref.edit().putInt(SOS_BOOKING_DISABLE_TEXT_COUNT, sosNoSMSCount).apply();
    }

    public boolean reTriggerSnapApi() {
        return triggerSnapApi;
    }

    public void setTriggerSnapApi(final boolean triggerSnapApi) {
        this.triggerSnapApi = triggerSnapApi;
    }

    public boolean triedConnectingChat = false;
    public boolean isMoeDetailSet = false;
    public QrValidDomains getValidDomains() {
        return validDomains;
    }

    public void setValidDomains(QrValidDomains validDomains) {
        this.validDomains = validDomains;
    }

    private QrValidDomains validDomains;
    private boolean mIsWatsonCallInitiated;

    /**
     * Inverse of the stored flag, so it is true until setWatsonCallInitiated(true).
     */
    public boolean isWatsonCallNotInitiated() {
        return !mIsWatsonCallInitiated;
    }

    public void setWatsonCallInitiated(final boolean watsonCallInitiatedInTrip) {
        this.mIsWatsonCallInitiated = watsonCallInitiatedInTrip;
    }

    /**
     * Returns the per-session flags to their starting values: call not initiated, snap API to be
     * triggered, branding event unsent and no impressions tracked.
     */
    public void resetSessionDependentVariables(){
        setWatsonCallInitiated(false);
        setTriggerSnapApi(true);
        setHomeScreenBrandingEventSent(false);
        trackedImpression.clear();
    }

    /**
     * Falls back to "100" while no country details are held or when their number is empty.
     */
    public String getSOSNumber() {
        if(sCountryDetails == null || !ObjectsUtils.isNotEmpty(sCountryDetails.getSosNumber())){
            return "100";
        }
        return sCountryDetails.getSosNumber();
    }

    /**
     * With text "Call police" and number "112" this returns "Call police (112)"; with no text it
     * returns " (100)", leading space included.
     */
    public String getSOSText(){
        String sosText = "";
        if(sCountryDetails != null && ObjectsUtils.isNotEmpty(sCountryDetails.getSosText())){
            sosText = sCountryDetails.getSosText();
        }
        return sosText+" ("+getSOSNumber()+")";
    }

    /**
     * A null booking id is ignored; otherwise records whether the SOS is trying with or without
     * emergency contacts.
     */
    public void setSosAlerting(String bookingId, boolean isSOSWithEmergencyContacts ){
        if (bookingId != null){
            if (sosAlertedBookingIdMap == null){
                sosAlertedBookingIdMap = new HashMap<>();
            }
            sosAlertedBookingIdMap.put(bookingId, isSOSWithEmergencyContacts ? "trying_with_ec" : "trying_without_ec");
        }
    }
    /**
     * Overwrites any trying state of the booking with "alerted".
     */
    public void setSosAlerted(String bookingId ){
        if (bookingId != null){
            if (sosAlertedBookingIdMap == null){
                sosAlertedBookingIdMap = new HashMap<>();
            }
            sosAlertedBookingIdMap.put(bookingId, "alerted");
        }
    }
    /**
     * Removing the entry makes getSosState return null for that booking.
     */
    public void setSosDeactivated(String bookingId ){
        if (bookingId != null && sosAlertedBookingIdMap != null){
            sosAlertedBookingIdMap.remove(bookingId);
        }
    }
    /**
     * Null for a null id, before any SOS call, or when the booking has no state.
     */
    public String getSosState(String bookingId){
        return bookingId != null && sosAlertedBookingIdMap != null ? sosAlertedBookingIdMap.get(bookingId): null;
    }
    /**
     * Synchronized on the instance, as are the other load flags, so a flag set on a worker thread
     * is seen by the UI thread.
     */
    public synchronized boolean isConfigurationLoaded() {
        return mConfigLoaded;
    }
    public synchronized void setConfigurationLoaded(boolean loaded) {
        mConfigLoaded = loaded;
    }

    public synchronized boolean isConfigurationFailed() {
        return mConfigFailed;
    }

    public synchronized boolean isProfileLoaded() {
        return profileLoaded;
    }

    public synchronized void setProfileLoaded(boolean profileLoaded) {
        this.profileLoaded = profileLoaded;
    }

    /**
     * Same lookup as getConfigurationResponse.
     */
    private ConfigurationResponse getStoredConfiguration() {
        return BookingRepository.getInstance().getConfigurationLive().getValue();
    }

    private String sigSessionId;
    private ArrayList<String> tokenizationUnsupportedBrands;

    public ArrayList<String> getTokenizationUnsupportedBrands(){
        return tokenizationUnsupportedBrands;
    }

    public void setUnsupportedTokenizedBrand(ArrayList<String> tokenizationUnsupportedBrands) {
        this.tokenizationUnsupportedBrands = tokenizationUnsupportedBrands;
    }

    public void setSigSessionId(String sigSessionId) {
        this.sigSessionId = sigSessionId;
    }

    public String getSigSessionId() {
        return sigSessionId;
    }

    private String authId;

    public String getThreeDsAuthId() {
        return authId;
    }

    public void setThreeDsAuthId(String authId) {
        this.authId = authId;
    }

    private ArrayList<String> promoContentTagsItems;

    /**
     * Replaces the tag list with the caller's list and sets the video strip's force-reload flag,
     * so the strip is computed again with the new tags.
     */
    public void setPromotionalContentTags(ArrayList<String> tags){
        if(promoContentTagsItems == null){
            promoContentTagsItems = new ArrayList<>();
        }
        this.promoContentTagsItems = tags;
        //clear cache
        VideoStripComputation.Companion.setForceReload(true);
    }

    public ArrayList<String> getPromoContentTagsItems(){
        return promoContentTagsItems;
    }

    public int getPushAckRetryCount() {
        return pushAckRetryCount;
    }

    public void setPushAckRetryCount(int pushAckRetryCount) {
        this.pushAckRetryCount = pushAckRetryCount;
    }

    public HashMap<String, String> getPushNotificationData() {
        return pushNotificationData;
    }

    public void setPushNotificationData(HashMap<String, String> pushNotificationData) {
        this.pushNotificationData = pushNotificationData;
    }

    public String getPushRequestId() {
        return pushRequestId;
    }

    public void setPushRequestId(String pushRequestId) {
        this.pushRequestId = pushRequestId;
    }

    private ArrayList<TabData> tabData = new ArrayList<>();
    private InAppUpdateUserConfigData inAppUpdateUserConfigData;
    private boolean isBottomNavEnabled;
    /**
     * Each expired-card string falls back to a fixed text until setExpiredCardConfig stores one.
     */
    public String getExpiredCardText() {
        return mPref.getString(PREF_EXPIRED_CARD_TEXT, "fallback for text");
    }

    public String getExpiredCardTitle() {
        return mPref.getString(PREF_EXPIRED_CARD_TITLE, "fallback for title");
    }

    public String getExpiredCardDetail() {
        return mPref.getString(PREF_EXPIRED_CARD_DETAIL, "fallback for details");
    }

    public String getExpiredCardCta() {
        return mPref.getString(PREF_EXPIRED_CARD_CTA, "fallback for cta");
    }

    /**
     * Writes all four strings in one editor; a config without an expired-card block leaves the
     * stored strings unchanged.
     */
    public void setExpiredCardConfig(final ConfigurationResponse config){
        ExpiredCardMessages msgs = config.expiredCardBlock;
        if (msgs != null) {
            mPref.edit()
                    .putString(PREF_EXPIRED_CARD_TEXT, msgs.expiredCardText)
                    .putString(PREF_EXPIRED_CARD_TITLE, msgs.expiredCardTitleText)
                    .putString(PREF_EXPIRED_CARD_DETAIL, msgs.expiredCardDetailedText)
                    .putString(PREF_EXPIRED_CARD_CTA, msgs.expiredCardCtaText)
                    .apply();
        }
    }

    /**
     * Uses the configured value when a config is held, otherwise 3.
     */
    public int getSosBufferTime() {
        ConfigurationResponse config = getConfigurationResponse();
        if (config != null) {
            return config.sosBufferTime;
        }
        return 3;


    }

    public boolean getPostNotificationPermissionDialogShown() {
        return mPref.getBoolean(PREF_SHOW_POST_NOTIFICATION_PERMISSION_DIALOG, false);
    }

    public void setPostNotificationPermissionDialogShown(final boolean value) {
        mPref.edit().putBoolean(PREF_SHOW_POST_NOTIFICATION_PERMISSION_DIALOG, value).apply();
    }

    /** Whether the pass landing page's alert (e.g. on the city it shows) was shown: it shows once. */
    public boolean isCityChangedDialogShown() {
        return mPref.getBoolean("pass_city_changed_dialog_shown", false);
    }

    public void setCityChangedDialogShown(boolean shown) {
        mPref.edit().putBoolean("pass_city_changed_dialog_shown", shown).apply();
    }

    //App feedback card related methods

    public void setAppFeedbackCardShownTime() {
        getFeedbackPreferences().edit()
                .putLong(PREF_APP_FEEDBACK_CARD_SHOWN_TIME, SystemClock.elapsedRealtime()).apply();
    }

    public long getFeedbackShownTimePref() {
        // 0 when the card was never shown.
        return getFeedbackPreferences().getLong(PREF_APP_FEEDBACK_CARD_SHOWN_TIME, 0l);
    }


    public void setAppFeedbackShownCountInPref(int count) {
        getFeedbackPreferences().edit().putInt(PREF_APP_FEEDBACK_CARD_SHOWN_COUNT, count).apply();
    }

    public int getAppFeedbackCountFromPref() {
        return getFeedbackPreferences().getInt(PREF_APP_FEEDBACK_CARD_SHOWN_COUNT, 0);
    }


    /**
     * A separate private file, not mPref, so the feedback methods only need the context from the
     * constructor and work before init.
     */
    public SharedPreferences getFeedbackPreferences() {
        return mContext.getSharedPreferences(PREF_APP_FEEDBACK_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Also re-enables the empty feedback card for this session, whichever value is stored.
     */
    public void setAppFeedbackSubmitted(boolean value){
        showAppEmptyFeedbackCardInSession = true;
        SharedPreferences.Editor editor = getFeedbackPreferences().edit();
        editor.putBoolean(PREF_APP_FEEDBACK_SUBMITTED, value);
        editor.apply();
    }

    public boolean appFeedbackSubmitted(){
        return getFeedbackPreferences().getBoolean(PREF_APP_FEEDBACK_SUBMITTED, false);    }

    /**
     * Sets the blocker-sheet flag and the nudge-count flag to the same value.
     */
    public void setInTripBottomSheetShown(boolean showInTripBlockerSheetShown) {
        shouldShowInTripBlockerSheet = showInTripBlockerSheetShown;
        shouldShowInTripInfoNudgeShownCount = showInTripBlockerSheetShown;
    }
    private RtfInfo rtfInfo;
    private HashMap<String, HashMap<String,ArrayList<String>>> mDriverRatingReasons;

    public boolean showIntripFtuxStrip;
    private boolean isCardTokenizationEnabled = false;

    /**
     * Passing no category means the outstation radius is never chosen.
     */
    public float getEditPickupRadius() {
        return getEditPickupRadius(null);
    }

    /**
     * The outstation radius is used only for category "outstation", ignoring case, and only when
     * it is above 0; with outstationRadius 0 and radius 50 it returns 50, and with no config 0.
     */
    public float getEditPickupRadius(String category) {
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        if (ObjectsUtils.isNonNull(configurationResponse) && ObjectsUtils.isNonNull(configurationResponse.editPickupFlow)) {
            if("outstation".equalsIgnoreCase(category) && configurationResponse.editPickupFlow.outstationRadius > 0) {
                return (float)configurationResponse.editPickupFlow.outstationRadius;
            } else {
                return (float)configurationResponse.editPickupFlow.radius;
            }
        }
        return 0.0f;
    }

    /**
     * Returns content only when the config holds all four texts non-empty; a single missing text
     * gives null.
     */
    public CancelReasonContent getCancelReasonContent() {
        String header;
        String msg;
        String ctaText;
        String cta;

        ConfigurationResponse configurationResponse = getConfigurationResponse();
        if (ObjectsUtils.isNonNull(configurationResponse) && ObjectsUtils.isNonNull(configurationResponse.editPickupFlow)) {
            header = configurationResponse.editPickupFlow.cancelHeader;
            msg = configurationResponse.editPickupFlow.cancelMsg;
            ctaText = configurationResponse.editPickupFlow.cancelCtaText;
            cta = configurationResponse.editPickupFlow.cancelCta;

            if (ObjectsUtils.isNotEmpty(header) &&  ObjectsUtils.isNotEmpty(msg) && ObjectsUtils.isNotEmpty(ctaText) && ObjectsUtils.isNotEmpty(cta)) {
                // A single object is reused, so every caller receives the same instance and each
                // call overwrites what earlier callers hold.
                if (cancelReasonContentObj == null) {
                    cancelReasonContentObj = new CancelReasonContent();
                }
                cancelReasonContentObj.header = header;
                cancelReasonContentObj.msg = msg;
                cancelReasonContentObj.ctaText = ctaText;
                cancelReasonContentObj.cta = cta;
                return cancelReasonContentObj;
            }
        }
        return null;
    }
    private CancelReasonContent cancelReasonContentObj;

    private HashMap<String, String> mDisclaimerSheetData;
    /**
     * Maps a caller's key to a sheet type, which getDisclaimerSheetData then looks up in the
     * configuration.
     */
    public void setDisclaimerSheetData(final HashMap<String, String> disclaimerSheetData) {
        mDisclaimerSheetData = disclaimerSheetData;
    }

    /**
     * Null until a configuration has arrived.
     */
    public CityTextConfig getCityTextConfig(){
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        if(ObjectsUtils.isNonNull(configurationResponse)){
            return configurationResponse.cityTextConfig;
        }
        return null;
    }

    /**
     * Two lookups: the key gives a sheet type from the stored map, then the type gives a
     * disclaimer from the configuration's sheet map.
     */
    public ConfigurationResponse.Disclaimer getDisclaimerSheetData(String key, String currentCategory) {
        if(ObjectsUtils.isNotEmptyMap(mDisclaimerSheetData)) {
            String sheetType = mDisclaimerSheetData.get(key);
            ConfigurationResponse configData = getConfigurationResponse();
            if(ObjectsUtils.isNotEmpty(sheetType) && ObjectsUtils.isNonNull(configData) && ObjectsUtils.isNotEmptyMap(configData.disclaimerSheetMap)) {
                ConfigurationResponse.Disclaimer disclaimerData = configData.disclaimerSheetMap.get(sheetType);
                // A null or empty exclusion list admits every category; otherwise the disclaimer
                // is withheld when the current category is listed.
                if(ObjectsUtils.isNonNull(disclaimerData) && (disclaimerData.exclusionCategories == null || disclaimerData.exclusionCategories.isEmpty() || !disclaimerData.exclusionCategories.contains(currentCategory))) {
                    return disclaimerData;
                }
            }
        }
        return null;
    }

    /** The low-GPS tooltip of the booking panel was shown (once per install). */
    public boolean isLowGpsTooltipShown() {
        return mPref != null && mPref.getBoolean("low_gps_tooltip_shown", false);
    }

    public void setLowGpsTooltipShown(boolean shown) {
        if (mPref != null) {
            mPref.edit().putBoolean("low_gps_tooltip_shown", shown).apply();
        }
    }

    /** How far (m) the pickup last was from the located position when the booking panel told the user. */
    public double getLocationDeviation() {
        // Stored as a float, so precision beyond float is lost when read back as a double; 0
        // before init or when never stored.
        return mPref != null ? mPref.getFloat("location_deviation", 0f) : 0d;
    }

    public void setLocationDeviation(double deviation) {
        if (mPref != null) {
            mPref.edit().putFloat("location_deviation", (float) deviation).apply();
        }
    }

    /** The price estimates by category (and their currency) that the booking screen shows after the panel. */
    private HashMap<String, Float> categoryPriceEstimates;
    private String categoryPriceCurrency;

    /**
     * Keeps both together; the null overload below clears them in one call.
     */
    public void setCategoryPriceEstimatesData(HashMap<String, Float> priceEstimates, String currency) {
        this.categoryPriceEstimates = priceEstimates;
        this.categoryPriceCurrency = currency;
    }

    public void setCategoryPriceEstimatesDataNull() {
        setCategoryPriceEstimatesData(null, null);
    }

    /** The configured "pickup far from you" tooltip of the booking panel, or null. */
    public ConfirmationTooltip getConfirmationTooltip() {
        ConfigurationResponse config = getConfigurationResponse();
        return config != null ? config.confirmationTooltip : null;
    }

    /** The booking panel auto-opened its payment or profile panel in this run of the app. */
    private boolean autoPanelShown;

    public boolean isAutoPanelShown() {
        return autoPanelShown;
    }

    public void setAutoPanelShown(boolean autoPanelShown) {
        this.autoPanelShown = autoPanelShown;
    }

    /** How many more times the booking panel opens the payment panel by itself (the configured count less the times done). */
    public int getShowInstrumentPanelCount() {
        ConfigurationResponse config = getConfigurationResponse();
        int configured = config != null ? config.autoShowInstrumentPanelCount : 0;
        // Example: a configured 3 with 1 done gives 2; with 5 done, max(0, -2) gives 0; without
        // config or before init it is 0.
        return Math.max(0, configured - (mPref != null ? mPref.getInt("auto_shown_instrument_panel", 0) : 0));
    }

    /** How many more times the booking panel opens the profile panel by itself. */
    public int getShowProfilePanelCount() {
        ConfigurationResponse config = getConfigurationResponse();
        int configured = config != null ? config.autoShowProfilePanelCount : 0;
        return Math.max(0, configured - (mPref != null ? mPref.getInt("auto_shown_profile_panel", 0) : 0));
    }

    /** The payment panel was opened by itself once more. */
    public void updateAutoShowInstrumentCount() {
        if (mPref != null) {
            // Read-then-write with an asynchronous apply; does nothing before init.
            mPref.edit().putInt("auto_shown_instrument_panel", mPref.getInt("auto_shown_instrument_panel", 0) + 1).apply();
        }
    }

    /** The profile panel was opened by itself once more. */
    public void updateAutoShowProfileCount() {
        if (mPref != null) {
            mPref.edit().putInt("auto_shown_profile_panel", mPref.getInt("auto_shown_profile_panel", 0) + 1).apply();
        }
    }

    /** The user has seen a fare estimate in this session. */
    private boolean fareEstimateViewed;

    public boolean isFareEstimateViewed() {
        return fareEstimateViewed;
    }

    public void setFareEstimateViewed(boolean fareEstimateViewed) {
        this.fareEstimateViewed = fareEstimateViewed;
    }

    /** The configured "get fare" prompt (no upfront fare), or null. */
    public String getRideEstimateText() {
        ConfigurationResponse config = getConfigurationResponse();
        return config != null ? config.rideEstimateText : null;
    }

    /** The configured "get fare" prompt (upfront fare), or null. */
    public String getUpfrontFareText() {
        ConfigurationResponse config = getConfigurationResponse();
        return config != null ? config.upfrontFareText : null;
    }

    /**
     * The current value of the repository's configuration LiveData, or null before any
     * configuration has arrived; every config-based getter here goes through it.
     */
    public ConfigurationResponse getConfigurationResponse(){
        return BookingRepository.getInstance().getConfigurationLive().getValue();
    }

    /** The card gateway's keys for a card brand from the app config, or null when it names none. */
    public AdyenKeyDetails getAdyenKeys(String cardBrand) {
        ConfigurationResponse config = getConfigurationResponse();
        if (config == null || config.adyenKeys == null || cardBrand == null) {
            return null;
        }
        // The brand is upper-cased before the lookup, so "visa" and "VISA" find the same entry.
        return config.adyenKeys.get(cardBrand.toUpperCase());
    }

    /**
     * The shuttle support line of the app config, or null before the config has come.
     */
    /** The bandwidth (kbps) below which the network counts as slow (StringUtils.isSlowNetwork). */
    public int getSlowNetworkThreshold() {
        // Returns the fixed threshold from StringUtils, not a configured value.
        return com.lorvinor.customer.utils.StringUtils.SLOW_NETWORK_KBPS;
    }

    public String getShuttleCallCenterNumber() {
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.shuttleCallCenterNumber : null;
    }

    // ---- the Select intro's texts from the app config; null where the config has none ----

    /** The full membership carousel: entry 0 is the intro paragraph, the others the benefits. */
    public java.util.List<com.lorvinor.customer.select.model.SelectBenefitItem> getSelectCarouselFull() {
        // Each Select getter returns null until a configuration has arrived, or when it lacks that
        // field.
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.selectCarouselFull : null;
    }

    /** The free trial carousel, laid out as the full one. */
    public java.util.List<com.lorvinor.customer.select.model.SelectBenefitItem> getSelectCarouselTrial() {
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.selectCarouselTrial : null;
    }

    /** The renew screen's intro texts for a membership about to expire. */
    public ExpiringSoonCarouselTexts getSelectCarouselExpiringSoon() {
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.selectCarouselExpiringSoon : null;
    }

    /** The renew screen's intro texts for an expired membership. */
    public ExpiredCarouselTexts getSelectCarouselExpired() {
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.selectCarouselExpired : null;
    }

    /** The ride plan (card pack) benefits, from entry 0. */
    public java.util.List<com.lorvinor.customer.select.model.SelectBenefitItem> getSelectCardPackBenefitsList() {
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.selectCardPackBenefits : null;
    }

    public String[] getSelectCardPackOtherBenefitsList() {
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.selectCardPackOtherBenefits : null;
    }

    public String[] getSelectOtherBenefitsList() {
        ConfigurationResponse configurationResponse = getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.selectOtherBenefits : null;
    }

    /**
     * Updated with postValue, so setIsConfigUpdating can be called from any thread, and observers
     * see only the latest of values posted in quick succession.
     */
    private MutableLiveData<Boolean> _isConfigUpdating = new MutableLiveData<>();
    public LiveData<Boolean> isConfigUpdating = _isConfigUpdating;

    public void setIsConfigUpdating(boolean status) {
        _isConfigUpdating.postValue(status);
    }

    public boolean isChatLoaded() {
        return isChatLoaded;
    }

    public void setChatLoaded(boolean chatLoaded) {
        isChatLoaded = chatLoaded;
    }

    private boolean isChatLoaded;

    //Fetch Contact numbers from State
    private HashMap<String, ContactItemModel> contactHash = new HashMap<>();
    /**
     * Keeps the caller's map object itself; the field starts as an empty map, so getPhoneHash
     * returns null only after null is set.
     */
    public void setPhoneHash(HashMap<String, ContactItemModel> contactPhoneHash) {
        contactHash = contactPhoneHash;
    }
    public HashMap<String, ContactItemModel> getPhoneHash() {
        return contactHash;
    }

    public void setMoeDetailSet(boolean set){
        isMoeDetailSet = set;
    }

    public boolean isMoeDetailSet(){
        return isMoeDetailSet;
    }

    public void setIsBackGroundPricingCall(boolean set){
        isBackgroundPricingCall = set;
    }


    // ---- the booking screen's bottom sheet ----

    private static final String PREF_MERCHANDISE_TOOLTIP_SHOWN = "merchandiseToolTipShown";

    /**
     * Starts at HOME_PAGE; isOfflineState is true only while it equals OFFLINE_STATE.
     */
    private com.lorvinor.customer.app.AppState appState = com.lorvinor.customer.app.AppState.HOME_PAGE;
    private SurchargeFareData surchargeFareData;
    /**
     * Never reassigned: callers fill it through getCategoryPriceMap, and clearCategoryPriceMap
     * empties it in place.
     */
    private HashMap<String, FareInfo> categoryPriceMap = new HashMap<>();

    public com.lorvinor.customer.app.AppState getAppState() {
        return appState;
    }

    public void setAppState(com.lorvinor.customer.app.AppState appState) {
        this.appState = appState;
    }

    public boolean isOfflineState() {
        return appState == com.lorvinor.customer.app.AppState.OFFLINE_STATE;
    }

    /** Offline booking works when the profile allows it and names the number to send it to. */
    public boolean isOfflineValid() {
        // False without profile details, with offline booking off, or with an empty offline
        // number.
        ProfileDetailsResponse details = UserProfile.getInstance(mContext).getProfileDetails();
        return details != null && details.offlineEnabled && !TextUtils.isEmpty(details.offlineNumber);
    }

    /** The share pass referral code kept for the pass screen, or null. */
    public String getSpRefCode() {
        return mPref != null ? mPref.getString("sp_ref_code", null) : null;
    }

    public void setSpRefCode(String refCode) {
        if (mPref != null) {
            mPref.edit().putString("sp_ref_code", refCode).apply();
        }
    }

    /** The share pass program a pass is bought into, or null. */
    public String getSharePassProgramName() {
        return mPref != null ? mPref.getString("share_pass_program_name", null) : null;
    }

    /** The city of the session (see getCurrentCity). */
    public String getCity() {
        // Same value as getCurrentCity, so "" when no city is set.
        return getCurrentCity();
    }

    /**
     * Delegates to UserProfile; the location queue here is not consulted.
     */
    public Location getUserLocation() {
        return UserProfile.getInstance(mContext).getUserLocation();
    }

    public SurchargeFareData getSurchargeFareData() {
        return surchargeFareData;
    }

    public void setSurchargeFareData(SurchargeFareData surchargeFareData) {
        this.surchargeFareData = surchargeFareData;
    }

    /** The car model details of the category from the fare data, or null. */
    public CityBaseCarModelDetailsResponse getCityBaseCarModelDetails(String categoryId) {
        // Null when no fare data or no car models are held.
        if (surchargeFareData == null || surchargeFareData.getCarModels() == null) {
            return null;
        }
        return surchargeFareData.getCarModels().getCategoryDetails(categoryId);
    }

    /** The fares shown on the category strip, by category id. */
    public HashMap<String, FareInfo> getCategoryPriceMap() {
        return categoryPriceMap;
    }

    public void clearCategoryPriceMap() {
        categoryPriceMap.clear();
    }

    public String getMerchandiseToolTipText() {
        ConfigurationResponse config = getConfigurationResponse();
        return config != null ? config.merchandiseToolTipText : null;
    }

    /** True the first time it is asked (the tooltip is then shown), false ever after. */
    public boolean showMerchandiseToolTip() {
        // Returns false before init without recording anything, so the tooltip can still show once
        // after init.
        if (mPref == null || mPref.getBoolean(PREF_MERCHANDISE_TOOLTIP_SHOWN, false)) {
            return false;
        }
        mPref.edit().putBoolean(PREF_MERCHANDISE_TOOLTIP_SHOWN, true).apply();
        return true;
    }

    public v2.foodpanda.FoodPandaIntro getFoodPandaIntroModel() {
        ConfigurationResponse config = getConfigurationResponse();
        return config != null ? config.fpIntro : null;
    }

    /** The food delivery intro shows while the config enables it and its CTA has not been tapped. */
    public boolean shouldShowFPIntro() {
        v2.foodpanda.FoodPandaIntro intro = getFoodPandaIntroModel();
        return intro != null && intro.enabled && v2.foodpanda.FoodPandaIntro.isPending();
    }

    public boolean getIsFpClickLaunch() {
        ConfigurationResponse config = getConfigurationResponse();
        return config != null && config.fpClickLaunch;
    }

    /** The signed-in user holds an active Select membership. */
    public boolean isActiveSelect() {
        return UserProfile.getInstance(mContext).isActiveSelect();
    }

    /** The demand queue screen's exit button from the config; the default button when unset. */
    public DqScreenButtons getDqScreenButtonType() {
        ConfigurationResponse config = getConfigurationResponse();
        if (config != null && config.dqScreenButtonType != null) {
            // Matches the configured name against each enum name ignoring case; an unknown name
            // falls back to DEFAULT_BUTTON.
            for (DqScreenButtons type : DqScreenButtons.values()) {
                if (type.name().equalsIgnoreCase(config.dqScreenButtonType)) {
                    return type;
                }
            }
        }
        return DqScreenButtons.DEFAULT_BUTTON;
    }

    // ---- rating reasons ----

    private ArrayList<String> shuttleRatingReasons;

    /** The driver rating reasons of the category, by star count; null before they are fetched. */
    public HashMap<String, ArrayList<String>> getDriverRatingMap(String driverRatingKey) {
        return mDriverRatingReasons != null ? mDriverRatingReasons.get(driverRatingKey) : null;
    }

    /** The shuttle rating reasons fetched this session, or null. */
    public ArrayList<String> getShuttleRatingReasons() {
        return shuttleRatingReasons;
    }

    public void setShuttleRatingReasons(ArrayList<String> reasons) {
        this.shuttleRatingReasons = reasons;
    }

    // ---- the ride summary cache ----

    private RideInfo rideSummary;
    private SosEmergencyResponse summarySosResponse;

    /** The ride the summary screen shows, when it was kept here; null otherwise. */
    public RideInfo getRideSummary() {
        return rideSummary;
    }

    /** The SOS state kept with the ride summary; null when none was kept. */
    public SosEmergencyResponse getSosResponse() {
        return summarySosResponse;
    }

    /** Drops the kept ride summary and its SOS state once the ride is rated. */
    public void clearSummaryResponse() {
        // Clears both together, so the summary and its SOS state never outlive each other.
        rideSummary = null;
        summarySosResponse = null;
    }
}
