/*
 * Holds one process-wide session for the wallet flows: user identity, tokens, balances, server
 * configs, recents and analytics hooks. Builder.build creates the singleton through
 * createSingleton and applies app name, versions, handlers and base URL, and getInstance throws
 * until that has happened. Many getters are lazy caches: a null, zero or -1 field is filled from
 * SessionPrefs (localStore) or PreferenceStore (tokenStore) on first read, and setters write both
 * the field and the store. Config-driven getters go through ensureUserConfigLoaded or
 * ensureConfigLoaded, and clearSharedPreferences resets the cached user fields and wipes all three
 * stores.
 */
package com.lorvinor.olamoneyrest.utils;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.ConnectivityReceiver;
import com.lorvinor.olamoneyrest.core.activities.PermissionActivity;
import com.lorvinor.olamoneyrest.core.dataextraction.DataUtils;
import com.lorvinor.olamoneyrest.core.endpoints.NetworkClient;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.database.OlaMoneyDB;
import com.lorvinor.olamoneyrest.interfaces.EventTracker;
import com.lorvinor.olamoneyrest.interfaces.CompletionListener;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.DortarixAuthDetail;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.PaymentToken;
import com.lorvinor.olamoneyrest.models.PostpaidFlowAttributes;
import com.lorvinor.olamoneyrest.models.PromoTile;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SoftBlockConfig;
import com.lorvinor.olamoneyrest.models.SoftBlockUiConfig;
import com.lorvinor.olamoneyrest.models.WebUrlConfig;
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;
import com.lorvinor.olamoneyrest.models.enums.InAppUpdateStatus;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment;
import com.lorvinor.olamoneyrest.models.responses.DortarixStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsResponse;
import com.lorvinor.olamoneyrest.models.responses.SimBindingData;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class OMSessionInfo {

    /**
     * Static, so every holder of the singleton shares it; the constructor stores the application
     * context rather than the context passed in, so an activity handed to the builder is not kept
     * here.
     */
    private static Context appContext;

    /**
     * The three stores are created in the constructor and back most getters: in-memory fields act
     * as caches filled from these stores on first read and written through on set.
     */
    private static SessionPrefs localStore;
    private static PreferenceStore tokenStore;
    private static RecentsCache recentsStore;

    /**
     * Supplies auth state, user-profile values and event sources; the constructor and
     * initEndpoints both register this session with it.
     */
    private static OlaClient olaClient;
    NetworkClient apiEndpoints;
    private boolean debuggable;
    private String appName;
    private String appVersionName;
    private int appVersionCode;
    private String baseUrl;
    private List<PaymentToken> paymentTokens;
    public static boolean isFromBG;
    private RequestManager imageLoader;
    private String androidId;
    private String installId;
    private int launcherIconRes;
    private DortarixStatusResponse paymentStatus;

    private boolean newAppEnabled;

    /**
     * Volatile so the double-checked locking in createSingleton publishes a fully constructed
     * object to other threads.
     */
    private static volatile OMSessionInfo instance;
    private LocationManager locationManager;
    private String transactionId;
    private String postpaidTransactionId;
    private String advertisingId;
    private String imeiNumber;
    private boolean refreshCalled;
    /**
     * Null means not yet loaded; getmAfmJourneyID fills it from localStore on demand.
     */
    private HashMap<String ,String>afmJourneyIds;
    private boolean deeplinkPresent;
    private BroadcastReceiver broadcastReceiver;
    private EventTracker analyticsHandler;
    private CompletionListener eventHandler;
    private FirebaseAnalytics firebaseAnalytics;
    private SimBindingData simBindingData;

    /**
     * Reads localStore only while the cached flag is false; once true it stays true for the life
     * of the object, so the store is not read again.
     */
    public boolean isOMShortcutUpgradeDone() {
        if (!omShortcutUpgradeDone) {
            omShortcutUpgradeDone = localStore.isShortcutUpgradeDone();
        }
        return omShortcutUpgradeDone;
    }

    private boolean omShortcutUpgradeDone;
    private boolean omShortcutPinnedOrDismissed;
    /**
     * -1 marks a count not yet read from localStore; the getters replace it on first call.
     */
    private int omShortcutDismissCount = -1;
    private int omShortcutCloseCount = -1;

    /**
     * Each block-detail getter loads the user config lazily and returns null when neither memory
     * nor localStore holds one.
     */
    BlockDetail getAddMoneyBlockDetail() {
        ensureUserConfigLoaded();
        return userConfig != null ? userConfig.addMoneyBlockDetail : null;
    }

    BlockDetail getSendMoneyBlockDetail() {
        ensureUserConfigLoaded();
        return userConfig != null ? userConfig.sendMoneyBlockDetail : null;
    }

    BlockDetail getRemitBlockDetail() {
        ensureUserConfigLoaded();
        return userConfig != null ? userConfig.remitBlockDetail : null;
    }

    BlockDetail getServicePaymentBlockDetail() {
        ensureUserConfigLoaded();
        return userConfig != null ? userConfig.servicePaymentBlockDetail : null;
    }


    /**
     * Loaded from localStore once; if the store returns null the field stays null and the store is
     * queried again on the next call.
     */
    Beneficiary[] getBeneficiaries() {
        if (beneficiaries == null) {
            beneficiaries = localStore.getBeneficiaryList();
        }
        return beneficiaries;
    }

    private boolean clevertapProfilePosted;

    public boolean isClevertapProfilePosted() {
        if (!clevertapProfilePosted) {
            clevertapProfilePosted = localStore.isClevertapProfilePosted();
        }

        return clevertapProfilePosted;
    }

    public void markClevertapProfilePosted() {
        clevertapProfilePosted = true;
        localStore.markClevertapProfilePosted();
    }

    public void markOmShortcutUpgradeDone() {
        omShortcutUpgradeDone = true;
        localStore.markShortcutUpgradeDone();
    }

    /**
     * Returns null both when no user config exists and when it has no webUrl section.
     */
    public WebUrlConfig getWebUrlConfig() {
        ensureUserConfigLoaded();
        UserConfigResponse userDetail = userConfig;
        if (userDetail != null
                && userDetail.webUrl != null) {
            return userDetail.webUrl;
        }
        return null;
    }

    /**
     * Retrieves the BBPS image path.
     *
     * @return String. The BBPS image path as a string.
     */
    public String getBBPSImagePath() {
        // ensureConfigLoaded reads the app config from localStore only while the in-memory copy is
        // null, so a value set through setAppConfigResponse takes precedence.
        ensureConfigLoaded();
        ConfigResponse appConfigDetail = appConfig;
        if (appConfigDetail != null && appConfigDetail.bbpsImagePath != null) {
            return appConfigDetail.bbpsImagePath;
        }
        return null;
    }


    /**
     * Retrieves the complaint list version.
     *
     * @return String. The version for complaint list as a string.
     */
    public String getBBPSComplaintListVersion() {
        ensureConfigLoaded();
        ConfigResponse appConfigDetail = appConfig;
        if (appConfigDetail != null && appConfigDetail.bbpsComplaintListVersion != null) {
            return appConfigDetail.bbpsComplaintListVersion;
        }
        return null;
    }

    /**
     * Retrieves the number of milliseconds allowed for complaint registration.
     *
     * @return int. The integer time for registering complaint.
     */
    public int getMillisForComplaintRegistration() {
        // Returns 0 when no app config is available, so callers cannot tell a missing config from
        // a configured zero.
        ensureConfigLoaded();
        ConfigResponse appConfigDetail = appConfig;
        if (appConfigDetail != null) {
            return appConfigDetail.millisForComplaintRegistration;
        }
        return 0;
    }

    /**
     * Retrieves the KYC information, filled from the first KYC promo tile if present.
     *
     * @return KYCDetail model object
     */
    public KYCDetail getKycDetail() {
        // When the config already carries a kycDetail, that same object is edited in place by the
        // loop below, so the tile's values stay on userConfig for later calls; otherwise a fresh
        // KYCDetail is filled and returned.
        ensureUserConfigLoaded();
        UserConfigResponse userDetail = userConfig;
        if (userDetail == null) {
            return null;
        }
        KYCDetail kycDetail;
        kycDetail = userDetail.kycDetail != null ? userDetail.kycDetail : new KYCDetail();
        if (null != userDetail.promoTiles) {
            // Only the first tile whose promoType equals "kyc", ignoring case, is applied; with
            // two such tiles the earlier one wins.
            for (PromoTile promoTile : userDetail.promoTiles) {
                if ("kyc".equalsIgnoreCase(promoTile.promoType)) {
                    kycDetail.kycRequired = true;
                    kycDetail.kycActionUrl = promoTile.selfServeUrl;
                    kycDetail.attr = promoTile.attr;
                    kycDetail.kycHeader = promoTile.header;
                    kycDetail.kycActionText = promoTile.actionText;
                    kycDetail.kycMessage = promoTile.text;
                    break;
                }
            }
        }
        return kycDetail;
    }

    public PostpaidFlowAttributes getPostpaidFlowAttributes() {
        ensureUserConfigLoaded();
        UserConfigResponse userDetail = userConfig;
        if (userDetail != null
                && userDetail.postpaidFlowAttributes != null) {
            return userDetail.postpaidFlowAttributes;
        }
        return null;
    }


    /**
     * Returns null with no user config, an empty PromoTile when no "kyc" tile exists, or the
     * matching tile itself after setting its kycRequired flag, which changes the tile held in
     * userConfig.promoTiles.
     */
    public PromoTile getKycTile() {
        ensureUserConfigLoaded();
        PromoTile kycTile = new PromoTile();
        if (userConfig == null) return null;
        List<PromoTile> promoTiles = userConfig.promoTiles;
        if (null != promoTiles) {
            for (PromoTile promoTile : promoTiles) {
                if ("kyc".equalsIgnoreCase(promoTile.promoType)) {
                    promoTile.kycRequired = true;
                    kycTile = promoTile;
                    break;
                }

            }
        }
        return kycTile;
    }

    /**
     * Retrieves the user whitelisted state for post-paid and post-paid-plus
     *
     * @return PpAndPpplusWhitelisted model object
     */
    public UserConfigResponse.PpAndPpplusWhitelisted getPpAndPpplusWhitelisted() {
        ensureUserConfigLoaded();
        UserConfigResponse userDetail = userConfig;
        if (userDetail != null
                && userDetail.ppAndPpplusWhitelisted != null) {
            return userDetail.ppAndPpplusWhitelisted;
        }
        return null;
    }

    /**
     * Retrieves the FCM token from the local store.
     *
     * @return String. The stored FCM token.
     */
    public String getFCMToken() {
        // Always reads the store and overwrites the cached field, so a token written to localStore
        // elsewhere is seen here.
        fcmToken = localStore.getFcmToken();
        return fcmToken;
    }


    /**
     * Retrieves version string of the latest operator list.
     *
     * @return String. The version string of the latest operator list.
     */
    public String getLatestOperatorVersion() {
        // Returns an empty string rather than null when no version is known, and
        // saveLocalListVersion then persists that empty string as the local version.
        ensureUserConfigLoaded();
        String version = "";
        UserConfigResponse userDetail = userConfig;
        if (userDetail != null && userDetail.operatorsListVersion != null) {
            version = userDetail.operatorsListVersion;
        }
        return version;
    }

    /**
     * Retrieves version string of the local operator list.
     *
     * @return String. The version string of local operator list.
     */
    public String getLocalOperatorListVersion() {
        return localStore.getLocalOperatorVersion();
    }

    /**
     * Stores the latest operator list version as the local operator list version.
     */
    public void saveLocalListVersion() {
        // Copies the server-provided latest version into the local one; right after this call
        // getLocalOperatorListVersion and getLatestOperatorVersion return equal strings.
        localStore.setLocalOperatorVersion(getLatestOperatorVersion());
    }

    public UserConfigResponse.BbpsOffer getCashBackOffer() {
        ensureUserConfigLoaded();
        return userConfig != null ? userConfig.bbpsOffer : null;
    }

    /**
     * sets the list of recent transactions in the cache.
     * removes disabled records.
     *
     * @param response recent transaction list.
     */
    public void saveRecents(RecentsTransactionsResponse response) {
        // Passes the currently disabled services so the cache can leave out their records; the
        // list is null when no user config is in memory, since getDisabledServiceRecents does not
        // load it from the store.
        recentsStore.updateFromResponse(appContext, response, getDisabledServiceRecents());
    }

    /**
     * Called from setConfigDetail after userConfig is replaced, so cached recents follow the new
     * set of enabled services; a null or empty list changes nothing.
     */
    private void removeDisabledServiceRecents() {
        List<RecentsEnum> enums = getDisabledServiceRecents();
        if (enums != null && !enums.isEmpty()) {
            recentsStore.removeRecents(enums.toArray(new RecentsEnum[]{}));
        }
    }

    public CreditProtectPayment getCreditProtectPayment() {
        ensureCreditProtectLoaded();
        return creditProtectPayment != null ? creditProtectPayment : null;
    }

    public Application getApplication() {
        // The cast relies on the constructor having stored getApplicationContext() of the context
        // it was given.
        return (Application) appContext;
    }


    public SimBindingData getSimBindingData() {
        // Reads the stored data rather than the simBindingData field, so what setSimBindingStatus
        // saved is returned from localStore.
        return localStore.getSimBindingData();
    }

    public void setSimBindingStatus(SimBindingData simBindingData) {
        this.simBindingData = simBindingData;
        localStore.setSimBindingData(simBindingData);
    }

    public void clearSimBindingData() {
        localStore.removeSimBindingData();
    }


    public double getWalletBalance() {
        // Re-reads the store on every call, unlike the cash and voucher getters below, which
        // cache.
        walletBalance=localStore.getWalletBalance();
        return walletBalance;
    }

    public String getWalletPrefernce(){
        localStore.getWalletPreference();
        return localStore.getWalletPreference();

    }

    public void setWalletPreference(String string){
        localStore.setWalletPreference(string);
    }

    public boolean getisFromPrepaid() {
        return localStore.isFromPrepaid();
    }

    public void isFromPrepaid(boolean isFromPrepaid) {
         localStore.setFromPrepaid(isFromPrepaid);
    }

    public boolean getDortarixData(){
        return localStore.isFromDortarix();
    }
    public void isFromDortarix(boolean isFromDortarix) {
        localStore.setFromDortarix(isFromDortarix);
    }
    public void setOlaWalletBalance(double walletBalance) {
        this.walletBalance=walletBalance;
        localStore.setWalletBalance(walletBalance);
    }

    public double getCashBalance() {
        // A cached 0 counts as not loaded, so a real zero balance makes every call read localStore
        // again; voucherBalance and serviceUsableBalance behave the same way.
        if(cashBalance==0){
            cashBalance=localStore.getCashBalance();
        }
        return cashBalance;
    }

    public void setCashBalance(double cashBalance) {
        this.cashBalance = cashBalance;
        localStore.setCashBalance(cashBalance);
    }



    public String getCashBalanceText() {
        // Null means not loaded; once a non-null text is cached it is not re-read until
        // clearSharedPreferences resets it.
        if(cashBalanceText==null){
            cashBalanceText=localStore.getCashBalanceText();
        }
        return cashBalanceText;
    }

    public void setCashBalanceText(String cashBalanceText) {
        this.cashBalanceText = cashBalanceText;
        localStore.setCashBalanceText(cashBalanceText);
    }

    public String getVoucherBalanceText() {
        if(voucherBalanceText==null){
            voucherBalanceText=localStore.getVoucherBalanceText();
        }
        return voucherBalanceText;
    }

    public void setVoucherBalanceText(String voucherBalanceText) {
        this.voucherBalanceText = voucherBalanceText;
        localStore.setVoucherBalanceText(voucherBalanceText);
    }

    public double getVoucherBalance() {
        if(voucherBalance==0){
            voucherBalance=localStore.getVoucherBalance();
        }
        return voucherBalance;
    }

    public void setVoucherBalance(double voucherBalance) {
        this.voucherBalance = voucherBalance;
        localStore.setVoucherBalance(voucherBalance);
    }


    public double getServiceUsableBalance() {
        if(serviceUsableBalance==0){
            serviceUsableBalance=localStore.getServiceUsableBalance();
        }
        return serviceUsableBalance;
    }

    public void setServiceUsableBalance(double serviceUsableBalance) {
        this.serviceUsableBalance = serviceUsableBalance;
        localStore.setServiceUsableBalance(serviceUsableBalance);
    }
    /**
     * Resets each cached user field to its not-loaded value (null, 0 or false) before wiping the
     * three stores, so lazy getters afterwards read from empty stores instead of returning the
     * previous user's data. appConfig, userConfig, creditProtectPayment, beneficiaries and
     * webSessionData are not reset here.
     */
    public void clearSharedPreferences() {
        phoneNumber = null;
        walletBalance = (double) 0;
        cashBalance = (double) 0;
        voucherBalance = (double) 0;
        cashBalanceText = null;
        voucherBalanceText = null;
        siStatus = null;
        payzappEnabled = false;
        name = null;
        signedUpFromIndia = false;
        numberVerified = false;
        paymentTokens = null;
        omAttributes = null;
        fcmToken = null;
        accessToken = null;
        accessTokenExpiryDate = 0;
        accessTokenExpiryFromNow = 0;
        accessTokenExpiryFromServer = 0;
        refreshToken = null;
        userId = null;
        encryptedUserId = null;
        serviceUsableBalance = (double) 0;
        externalUserId = null;
        secondaryEncUserId = null;
        afmJourneyIds = null;
        localStore.clear();
        tokenStore.clearAll();
        recentsStore.clear();
    }

    public void clearOldRecentsIfExists() {
        recentsStore.clearIfSessionPresent();
    }

    public void clearAfmData(){
        if(afmJourneyIds != null)
            afmJourneyIds = null;
        }

    public void clearDortarixData(){
        localStore.removeFromDortarix();
    }

    public void removeRecents(RecentsEnum... recentsEnums) {
        recentsStore.removeRecents(recentsEnums);
    }

    /**
     * Write-through: the field and localStore get the same value, and getLastUpdateCheckTimeStamp
     * then skips the store read.
     */
    public void saveUpdateCheckTimeStamp(long timeStamp) {
        lastUpdateCheckTimeStamp = timeStamp;
        localStore.setInAppUpdateCheckTimestamp(lastUpdateCheckTimeStamp);
    }

    private void buildSoftBlockUiConfig(AccountSummary accountSummary) {

        if (accountSummary != null && accountSummary.softBlockAttributes != null
                && accountSummary.softBlockAttributes.appInfo != null) {
            SoftBlockConfig softBlockConfig = accountSummary.softBlockAttributes.softBlockConfig;

            if (softBlockConfig != null) {
                SoftBlockUiConfig softBlockUiConfig = new SoftBlockUiConfig();
                // The new UI config is attached to the account summary before its fields are
                // filled, so the caller's summary carries it once this method returns.
                accountSummary.softBlockAttributes.softBlockUiConfig = softBlockUiConfig;
                softBlockUiConfig.cta1Action = Utils.formatText(appContext, replacePlaceholders(softBlockConfig.cta1Action,
                        (accountSummary.softBlockAttributes.appInfo)));

                softBlockUiConfig.cta2Action = Utils.formatText(appContext, replacePlaceholders(softBlockConfig.cta2Action,
                        (accountSummary.softBlockAttributes.appInfo)));

                softBlockUiConfig.cta1Text = Utils.formatText(appContext, replacePlaceholders(softBlockConfig.cta1Text,
                        (accountSummary.softBlockAttributes.appInfo)));

                softBlockUiConfig.header = Utils.formatText(appContext, replacePlaceholders(softBlockConfig.header,
                        (accountSummary.softBlockAttributes.appInfo)));

                softBlockUiConfig.message = Utils.formatText(appContext, replacePlaceholders(softBlockConfig.message,
                        (accountSummary.softBlockAttributes.appInfo)));

                softBlockUiConfig.texActionUrl = softBlockConfig.texActionUrl;

                softBlockUiConfig.cta2Text = Utils.formatText(appContext, replacePlaceholders(softBlockConfig.cta2Text,
                        (accountSummary.softBlockAttributes.appInfo)));

            }
        }

    }

    /**
     * Copies the display limit whenever soft-block attributes and a user config exist, then picks
     * the config for the account's softBlockState from the map. Returns true whenever the map
     * exists, even if it has no entry for that state, in which case buildSoftBlockUiConfig builds
     * nothing.
     */
    public boolean fillSoftBlockConfigIfExists(AccountSummary accountSummary) {
        ensureUserConfigLoaded();
        if (accountSummary.softBlockAttributes != null
                && userConfig != null ) {
            accountSummary.softBlockAttributes.softBlockDisplayLimit =
                    userConfig.softBlockDisplayLimit;
            if (userConfig.softBlockConfigMap != null) {
                accountSummary.softBlockAttributes.softBlockConfig = userConfig.softBlockConfigMap.get(
                        accountSummary.softBlockAttributes.softBlockState);
                buildSoftBlockUiConfig(accountSummary);
                return true;
            }
        }
        return false;
    }

    private double walletBalance;
    private SiStatusEnum siStatus;
    private double cashBalance;
    private double voucherBalance;
    private double serviceUsableBalance;
    private String cashBalanceText;
    private String voucherBalanceText;
    private String phoneNumber;
    private boolean payzappEnabled;
    private String name;
    private boolean signedUpFromIndia;
    private boolean numberVerified;
    private ConfigResponse appConfig;
    /**
     * Filled lazily by ensureUserConfigLoaded from localStore.getKycDetail, which setConfigDetail
     * writes through setKycDetail; most config getters read it through that method.
     */
    private UserConfigResponse userConfig;
    private CreditProtectPayment creditProtectPayment;
    private String fcmToken;
    private Beneficiary[] beneficiaries;
    private OMAttributes omAttributes;
    private @InAppUpdateStatus
    int inAppUpdateStatus;
    private long lastUpdateCheckTimeStamp;
    private AccountSummary accountSummary;
    private DeviceLockStatus deviceLockStatus = DeviceLockStatus.UNKNOWN;

    /**
     * Returns the list held by userConfig itself, so changes made by the caller alter the cached
     * config.
     */
    public List<String> getEnabledServices(){
        ensureUserConfigLoaded();
        if (userConfig != null && userConfig.enabledServices != null){
            return userConfig.enabledServices;
        }
        return null;
    }
    public String getTransactionWebUrl() {
        ensureUserConfigLoaded();
        if (userConfig != null && userConfig.transactionDetailsWebUrl != null) {
            return userConfig.transactionDetailsWebUrl;
        }
        return null;
    }

    public UserConfigResponse.PpAndPpplusWhitelisted getUserDetailForPP() {
        ensureUserConfigLoaded();

        if (userConfig != null
                && userConfig.ppAndPpplusWhitelisted != null) {
            return userConfig.ppAndPpplusWhitelisted;
        }
        return null;
    }

    public List<PromoTile> getPromotionTiles() {
        ensureUserConfigLoaded();

        if (userConfig != null
                && userConfig.promoTiles != null) {
            return userConfig.promoTiles;
        }
        return null;
    }
    /**
     * Maps each known service key to a display label and leaves out keys outside the six listed.
     * Example: ["spGas", "spFoo"] gives {"spGas"="Gas"}.
     */
    public Map<String, String> getActiveServiceMapping() {

        Map<String, String> serviceNames = new HashMap<>();

        List<String> activeServices = getEnabledServices();

        for (String service : activeServices) {

            if (service.equals("spPrepaid")) {
                serviceNames.put(service, "Prepaid");
            } else if (service.equals("spElectricity")) {
                serviceNames.put(service, "Electricity");
            } else if (service.equals("spPostpaid")) {
                serviceNames.put(service, "Postpaid");
            } else if (service.equals("spDTH")) {
                serviceNames.put(service, "DTH");
            } else if (service.equals("spGas")) {
                serviceNames.put(service, "Gas");
            } else if (service.equals("spP2P")) {
                serviceNames.put(service, "Wallet Transfer");
            }

        }

        return serviceNames;
    }
    /**
     * Starts from every name in the all_recent_service_names_array resource and removes each
     * enabled service; the remaining names become RecentsEnum values, skipping names with no enum.
     * Example: names [A, B, C] with B enabled leave A and C. Returns null when no config is in
     * memory or every name is enabled.
     */
    public List<RecentsEnum> getDisabledServiceRecents() {
        if (userConfig == null) {
            return null;
        }
        List<String> allServiceNames = new ArrayList<>(Arrays.asList(appContext.getResources().getStringArray(R.array.all_recent_service_names_array)));
        if (userConfig != null && userConfig.enabledServices != null) {
            for (int i = 0; i < userConfig.enabledServices.size(); i++) {
                // List.remove(Object) drops only the first equal entry, so a name listed twice in
                // the resource survives one removal.
                allServiceNames.remove(userConfig.enabledServices.get(i));
            }
        }
        if (!allServiceNames.isEmpty()) {
            List<RecentsEnum> disabledServiceList = new ArrayList<>();
            for (String activeServiceName : allServiceNames) {
                RecentsEnum recentsEnum = RecentsEnum.getRecentsEnumForService(activeServiceName);
                if (recentsEnum != null) {
                    disabledServiceList.add(recentsEnum);
                }
            }
            return disabledServiceList;
        } else {
            return null;
        }
    }
    /**
     * Retrieves the new app enabled flag.
     *
     * @return boolean. new app enabled or not.
     */
    public boolean isNewAppEnabled() {
        return newAppEnabled;
    }

    /**
     * Retrieves the list of recent items stored in the cache.
     *
     * @param recentsEnum type of recent.
     * @param allItems flag passed on to the recents cache.
     *
     * @return List<RecentsRecord> list of the recents.
     */
    public List<RecentsRecord> getRecentsList(RecentsEnum recentsEnum,boolean allItems) {
        return recentsStore.getRecents(appContext, recentsEnum, allItems);
    }

    public boolean getRecentShownPreference(RecentsEnum recentsEnum) {
        return recentsStore.isTypeCached(recentsEnum);
    }

    public String getRecentImageBasePath() {
        return recentsStore.getImageBasePath();
    }

    /**
     * Adding to a HashSet ignores duplicates, so the set holds only "debug" and "qa" however often
     * this runs; the check is case-sensitive, so "QA" does not count.
     */
    private static boolean isDebugName(String evName) {
        debugNames.add("debug");
        debugNames.add("qa");
        return debugNames.contains(evName);
    }

    /**
     * Filled by isDebugName rather than at declaration.
     */
    private static final Set<String> debugNames = new HashSet<>();

    private void setLauncherIconRes(int launcherIconRes) {
        this.launcherIconRes = launcherIconRes;
    }

    public int getLauncherIconRes() {
        return launcherIconRes;
    }

    /**
     * Creates the three stores and registers with olaClient before any getter can read them, then
     * starts the advertising-id fetch on a background thread, which writes to localStore when it
     * completes. A null context throws IllegalArgumentException.
     */
    private OMSessionInfo(Context appCtx) {
        if (appCtx == null) {
            throw new IllegalArgumentException("Context passed was null");
        }

        appContext = appCtx.getApplicationContext();
        olaClient = OlaClient.getInstance(appCtx);
        olaClient.setSessionInfo(this);
        localStore = new SessionPrefs(appCtx);
        tokenStore = new PreferenceStore(appCtx);
        recentsStore = new RecentsCache(appCtx);
        startAdvertisingIdFetch(appCtx);
        locationManager=(LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private String replacePlaceholders(String inputString, HashMap<String, String> replacementEntries) {
        String resultString = inputString;
        if (!TextUtils.isEmpty(inputString)) {
            for (Map.Entry<String, String> entry : replacementEntries.entrySet()) {
                resultString = resultString.replace("@" + entry.getKey(), entry.getValue());
            }
        }
        return resultString;
    }

    /**
     * Registers this session with olaClient again and fetches the shared NetworkClient; build
     * calls it last, after every other setting is applied.
     */
    void initEndpoints(){
        olaClient.setSessionInfo(this);
        apiEndpoints = NetworkClient.Companion.getInstance();
    }
    private void loadAndroidId(Context appCtx) {
        // Reads the platform ANDROID_ID and also persists it to localStore.
        androidId = Settings.Secure.getString(appCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        localStore.setAndroidId(androidId);
    }

    /**
     * appName must be set before initInstallId and isThisCabsApp run, because both branch on it.
     * For "CabsAPP" no FirebaseAnalytics instance is created, so tagFirebaseEvent does nothing,
     * and PermissionActivity is disabled in the package manager; DONT_KILL_APP keeps the running
     * process alive while the component state changes.
     */
    private void applyAppName(String appName) {
        this.appName = appName;
        initInstallId();
        if (!isThisCabsApp()){
            firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        }
        if ("CabsAPP".equals(this.appName)) {
            String activityClassName = PermissionActivity.class.getCanonicalName();
            // Guards against getCanonicalName returning null or an empty string.
            if (TextUtils.isEmpty(activityClassName)) {
                activityClassName = ".core.activities.PermissionActivity";
            }
            ComponentName activity = new ComponentName(appContext.getPackageName(),
                    activityClassName);

            PackageManager pm = appContext.getPackageManager();
            pm.setComponentEnabledSetting(activity,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
    private void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Auth, refresh and action handlers go to olaClient; the analytics and event handlers are also
     * kept here, and analyticsHandler gates every tagEvent method.
     */
    private void setHandlers(AuthHandler authHandler, OlaMoneyActionHandler actionHandler, EventTracker analyticsHandler, CompletionListener eventHandler) {
        olaClient.setAuthManager(authHandler);
        olaClient.setRefreshListener(eventHandler);
        olaClient.setActionHandler(actionHandler);
        this.analyticsHandler = analyticsHandler;
        this.eventHandler = eventHandler;
    }

    private void setUserIdInternal(String userId) {
        this.userId = userId;
    }

    /**
     * Throws NullPointerException until Builder.build has created the instance, so build must run
     * before any getInstance call.
     */
    @NonNull
    public static OMSessionInfo getInstance() {
        if (instance != null) return instance;
        else throw new NullPointerException("Session info is null");
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner one stops two racing threads from each constructing one. Later calls return the
     * existing instance and ignore their context.
     */
    private static OMSessionInfo createSingleton(Context appCtx) {
        if (instance == null) {
            synchronized (OMSessionInfo.class) {
                if (instance == null) {
                    instance = new OMSessionInfo(appCtx);
                }
            }
        }
        return instance;
    }

    /**
     * Logs only when debuggable; a null exception or null message logs a fixed text instead.
     */
    private void logDebugException(Exception exception) {
        if (isDebuggable()) {
            if (exception != null && exception.getMessage() != null) {
                Log.d("epk", exception.getMessage());
            } else {
                Log.d("epk", "Exception is null");
            }
        }
    }

    /**
     * Runs on the thread from startAdvertisingIdFetch because getAdvertisingIdInfo blocks and may
     * not be called on the main thread. Every exception is caught and only logged when debuggable,
     * leaving the stored id unchanged.
     */
    private void fetchAdvertisingId(Context context){
        AdvertisingIdClient.Info adInfo = null;
        try {

            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            localStore.setAdvertisingId(adInfo.getId());
            Log.d("setmethod", adInfo.getId());
        } catch (IOException exception) {
            logDebugException(exception);
        } catch (GooglePlayServicesNotAvailableException exception) {
            logDebugException(exception);
        } catch (GooglePlayServicesRepairableException exception) {
            logDebugException(exception);
        }
        catch (Exception e) {
            logDebugException(e);
        }
    }
    private void startAdvertisingIdFetch(Context context) {
        // Started from the constructor, so the stored id may not be there yet when
        // getAdvertisingId first runs.
        new Thread(() -> fetchAdvertisingId(context)).start();
    }
    public String getAdvertisingId() {
        Log.d("advert","firstcall");
        // Reloads from localStore when the cached id is empty, or null while the store has a
        // value; null in both places stays null. Example: field "" and stored "abc" returns "abc".
        if((advertisingId!=null && advertisingId.equals("")) || (advertisingId==null && localStore.getAdvertisingId()!=null)){
            advertisingId=localStore.getAdvertisingId();
        }
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        // Empty strings are ignored, so a known id is not replaced by "".
        if (!advertisingId.isEmpty()) {
            this.advertisingId = advertisingId;
        }
    }

    public String getIPAddress() {
        WifiManager wm = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        @SuppressWarnings("deprecation")
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }
    public  String getLocation(){
        // Returns "longitude,latitude" with longitude first, or an empty string when
        // coarse-location permission is missing, no last location is known, or a SecurityException
        // is raised.
        String location="";
        try {
            boolean hasLocationPermission=PermissionUtil.isPermissionGranted(appContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasLocationPermission && locationManager != null) {
                Location location1=PermissionUtil.getLastKnownLocation(appContext,locationManager);
                if(location1 != null)
                location=location1.getLongitude()+","+location1.getLatitude();
            }

        }catch (SecurityException e){

        }
        return location;
    }

    /**
     * For "CabsAPP" the id is a random UUID kept in localStore, where "not-found" marks that none
     * was saved yet; other apps take it from InstallationUtils, and an exception there leaves
     * installId as it was, null on first run.
     */
    private void initInstallId() {
        if (isThisCabsApp()) {
            String installId = localStore.getInstallId();
            if(installId.equals("not-found")) {
                installId = UUID.randomUUID().toString();
                this.installId = installId;
                localStore.setInstallId(installId);
            }
            else {
                this.installId = installId;
            }
        } else {
            try {
                this.installId = InstallationUtils.getInstallationId(appContext);
            }catch (Exception e){

            }
        }
    }
    /**
     * Collects settings and applies them to the singleton in build; handlers and a valid launcher
     * icon are required, otherwise build throws.
     */
    public static class Builder {

        private int launcherIconRes;
        private boolean debuggable;
        private String appName;
        private boolean newAppEnabled;
        private AuthHandler authManager;
        private OlaMoneyActionHandler actionHandler;
        private EventTracker analyticsHandler;
        private CompletionListener eventHandler;
        private String appVersionName;
        private int appVersionCode;
        private String baseUrl;


        public Builder withBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withLauncherIconRes(int id) {
            this.launcherIconRes = id;
            return this;
        }

        /**
         * Only "debug" and "qa" make the session debuggable; any other value, including null,
         * leaves it false.
         */
        public Builder withDebugEnvironment(String env) {
            this.debuggable = OMSessionInfo.isDebugName(env);
            return this;
        }

        public Builder withNewAppEnabled(boolean newAppEnabled) {
            this.newAppEnabled = newAppEnabled;
            return this;
        }

        public Builder withHandlers(AuthHandler authManager, OlaMoneyActionHandler actionHandler, EventTracker analyticsHandler) {
            this.authManager = authManager;
            this.actionHandler = actionHandler;
            this.analyticsHandler = analyticsHandler;
            // authManager must also implement CompletionListener, or this cast throws
            // ClassCastException; a null authManager passes the cast and is rejected later in
            // build.
            this.eventHandler = (CompletionListener) this.authManager;
            return this;
        }

        public Builder withAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder withAppVersionCode(int appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        /**
         * Order matters: the singleton and its stores must exist before applyAppName, which reads
         * localStore, and initEndpoints runs last. Because the instance is shared, settings
         * applied before one of the throws below stay on it, and calling build again reconfigures
         * the same object.
         */
        public OMSessionInfo build(Context appContext) {
            OMSessionInfo info = OMSessionInfo.createSingleton(appContext);
            info.setDebuggable(this.debuggable);
            info.applyAppName(this.appName);
            info.setAppVersionName(appVersionName);
            info.loadAndroidId(appContext);
            info.setAppVersionCode(appVersionCode);
            if (Utils.isValidResourceId(launcherIconRes))
                info.setLauncherIconRes(this.launcherIconRes);
            else {
                throw new RuntimeException("Invalid resource id");
            }
            info.setNewAppEnabled(this.newAppEnabled);
            if (this.authManager != null && this.actionHandler != null) {
                info.setHandlers(this.authManager, this.actionHandler, this.analyticsHandler, this.eventHandler);
            } else {
                throw new NullPointerException("AuthManager or ActionHandler can't be null");
            }
            info.setBaseUrl(this.baseUrl);
            info.initEndpoints();
            return info;
        }
    }

    private Uri deepLinkData;

    /**
     * Set by setOlaMoneyDeepLinkData; null when no link was received or it was cleared.
     */
    public Uri getOlaMoneyDeepLinkData() {
        return deepLinkData;
    }

    /**
     * Retrieves the flag that informs if OlaMoney flow was opened from Deeplink.
     *
     * @return boolean. The value that was set from an external source.
     */
    public boolean getIfDeeplinkPresent() {
        return deeplinkPresent;
    }

    /**
     * Sets the flag that informs if OlaMoney flow was opened from Deeplink.
     *
     * @param isdeeplinkPresent value of the flag.
     */
    public void setDeeplinkPath(Boolean isdeeplinkPresent) {
        this.deeplinkPresent = isdeeplinkPresent;
    }

    /**
     * Retrieves the latest bill for a service subscription.
     *
     * @return Double. The Bill for a service.
     */
    public double getBill() {
        return  Double.valueOf(localStore.getBillAmount());
    }

    /**
     * Stores the app status flag.
     *
     * @param isBG value of the flag.
     */
    public void setAppStatus(Boolean isBG){
        Log.e("getIntent_status_Set", isBG + "");
        tokenStore.setFromBackground(isBG);
    }

    /**
     * Retrieves the stored app status flag.
     *
     * @return Boolean. The stored value.
     */
    public Boolean getAppStatus(){
        Log.e("getIntent_status_get", tokenStore.isFromBackground() + "");
        return tokenStore.isFromBackground();
    }

    /**
     * Stores the AFM journey ids.
     */
    public void setAfmJourneyID(HashMap<String,String> afmID){
         // Writes only to localStore and leaves afmJourneyIds alone, so getmAfmJourneyID keeps
         // returning the earlier map until clearAfmData or clearSharedPreferences sets it to null.
         localStore.setAfmData(afmID);
    }


    public void setPaymentStatus(DortarixStatusResponse paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * A null id is ignored. Otherwise the encrypted id is persisted and decrypted to fill userId,
     * which getUserId returns.
     */
    public void setEncryptedUserId(String encryptedUserId) {
        if (encryptedUserId != null) {
            this.encryptedUserId = encryptedUserId;
            tokenStore.setUserId(encryptedUserId);
            String decryptedUserId = OlaMoneyHelper.decryptPayload(encryptedUserId);
            this.setUserIdInternal(decryptedUserId);
        }
    }
    public void setAmount(Double amount){
        localStore.setBillAmount(amount);
    }
    public void setExternalUserId(String externalId) {
        // A null id is ignored, so an earlier id stays in memory and in tokenStore.
        if (externalId != null) {
            this.externalUserId=externalId;
            tokenStore.setExternalUserId(externalId);
        }
    }
    private String refreshToken;
    private String accessToken;
    private long accessTokenExpiryDate;
    private long accessTokenExpiryFromNow;

    public HashMap<String, String> getmAfmJourneyID() {
        // Null means not loaded; the map comes from localStore, where setAfmJourneyID saved it.
        if(afmJourneyIds==null){
            afmJourneyIds=localStore.getAfmData();
        }
        return afmJourneyIds;
    }

    public String getmImeiNumber() {
        // Returns an empty string rather than null while no number is set.
        return imeiNumber!= null ? imeiNumber:"";
    }

    private long accessTokenExpiryFromServer;
    private String encryptedUserId;
    private String externalUserId;
    private int activitiesInStack;

    /**
     * Lazily reads the encrypted id from tokenStore and decrypts it into userId in the same step,
     * so getUserId is filled only after this or setEncryptedUserId has run.
     */
    public String getEncryptedUserId() {
        if (encryptedUserId == null) {
            encryptedUserId = tokenStore.getUserId();
            String decryptedUserId = OlaMoneyHelper.decryptPayload(encryptedUserId);
            this.setUserIdInternal(decryptedUserId);
        }
        return encryptedUserId;
    }

    public String getExternalUserId() {
        if (externalUserId == null) {
            externalUserId = tokenStore.getExternalUserId();
        }
        return externalUserId;
    }

    public int getOMShortcutDismissCount() {
        // -1 means unread; the first call loads the count from localStore, and
        // getOMShortcutCloseCount does the same for the close count.
        if (-1 == this.omShortcutDismissCount) {
            this.omShortcutDismissCount = localStore.getShortcutDismissCount();
        }
        return this.omShortcutDismissCount;
    }

    public int getOMShortcutCloseCount() {
        if (-1 == this.omShortcutCloseCount) {
            this.omShortcutCloseCount = localStore.getShortcutCancelCount();
        }
        return this.omShortcutCloseCount;
    }

    /**
     * Reads the raw fields, not the lazy getters, so values not loaded yet count as false and -1.
     * Example: pinned true, dismiss count 6 and close count 2 give true; a dismiss count of 7
     * gives false.
     */
    public boolean wasShortcutCreatedBelowO() {
        return this.omShortcutPinnedOrDismissed && this.omShortcutDismissCount < 7 &&
                this.omShortcutCloseCount < 3;
    }

    public boolean isNumberVerified() {
        // Only a cached true skips the lookup; while false, each call asks olaClient with key 7.
        // The value goes through String.valueOf and Boolean.valueOf, so only text equal to "true",
        // ignoring case, yields true.
        if (!numberVerified) {
            Object  numVerifiedObj= olaClient.getActionSessionInfo(7);
            if(numVerifiedObj!=null){
                numberVerified=Boolean.valueOf(String.valueOf(numVerifiedObj));
            }
        }
        return numberVerified;
    }

    public String getName() {
        // Asks olaClient with key 5 while the cached name is null or empty; the result can still
        // be null.
        if(TextUtils.isEmpty(name)){
            Object nameObj = olaClient.getActionSessionInfo(5);
            if(nameObj!=null){
                name=String.valueOf(nameObj);
            }
        }
        return name;
    }

    public String getPhoneNumber() {
        // Works like getName with key 6, and a missing number becomes "" so callers never receive
        // null.
        if(TextUtils.isEmpty(phoneNumber)){
            Object phoneNumberObj = olaClient.getActionSessionInfo(6);
            if(phoneNumberObj!=null){
                phoneNumber= String.valueOf(phoneNumberObj);
            }
        }
        if(phoneNumber==null){
            phoneNumber="";
        }
        return phoneNumber;
    }

    public boolean isSignedUpFromIndia() {
        // Same lookup pattern as isNumberVerified, with key 4.
        if (!signedUpFromIndia) {
            Object   signedIndiaObj= olaClient.getActionSessionInfo(4);
            if(signedIndiaObj!=null){
                signedUpFromIndia=Boolean.valueOf(String.valueOf(signedIndiaObj));
            }
        }
        return signedUpFromIndia;
    }

    public boolean isPayzappEnabled() {
        return payzappEnabled;
    }

    public void setPayzappEnabled(boolean payzappEnabled) {
        this.payzappEnabled = payzappEnabled;
    }

    /**
     * Keeps only the first three promo tiles, persists the config, caches it and then removes
     * recents for disabled services; the cache must be set first because getDisabledServiceRecents
     * reads userConfig. A null argument changes nothing.
     */
    public void setConfigDetail(UserConfigResponse userDetail) {
        if (userDetail != null) {


            // Indices 0 to 2 survive: with five tiles, indices 3 and 4 are removed through the
            // iterator, which avoids ConcurrentModificationException.
            if (userDetail.promoTiles != null && userDetail.promoTiles.size() > 3) {
                Iterator<PromoTile> iterator = userDetail.promoTiles.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    iterator.next();
                    if (index > 2) {
                        iterator.remove();
                    }
                    index++;
                }
            }

            if (userDetail.promoTiles != null && userDetail.promoTiles.size() > 3) {
                Iterator<PromoTile> iterator = userDetail.promoTiles.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    iterator.next();
                    if (index > 2) {
                        iterator.remove();
                    }
                    index++;
                }
            }

            // ensureUserConfigLoaded reads this back through getKycDetail when the in-memory copy
            // is null.
            localStore.setKycDetail(userDetail);
            this.userConfig = userDetail;
            removeDisabledServiceRecents();
        }
    }

    public void setCreditpaymentDetail(CreditProtectPayment creditProtectPayment) {
        // Write-through; getCreditProtectPayment reads the store only while the field is null.
        this.creditProtectPayment = creditProtectPayment;
        localStore.setCreditPaymentDetail(creditProtectPayment);
    }

    public void setAppConfigResponse(ConfigResponse config) {
        this.appConfig = config;
        localStore.setAppConfig(config);
    }

    public String getInstallId() {
        return installId;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isThisCabsApp() {
        return "CabsAPP".equals(this.appName);
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Each ensure method fills a null cache from localStore; if the store has nothing either, the
     * field stays null and the store is read again on the next call.
     */
    private void ensureConfigLoaded() {
        if (appConfig == null) {
            appConfig = localStore.getAppConfig();
        }
    }

    private void ensureCreditProtectLoaded() {
        if (creditProtectPayment == null) {
            creditProtectPayment = localStore.getCreditPaymentDetail();
        }
    }

    private void ensureUserConfigLoaded() {
        if (userConfig == null) {
            userConfig = localStore.getKycDetail();
        }
    }

    public UserConfigResponse.DeviceLockConfig getDeviceLockConfig() {
        ensureUserConfigLoaded();
        return userConfig != null ? userConfig.deviceLockConfig : null;
    }

    public boolean isPostPaidUser(){
        // True only when the stored status equals "accepted", ignoring case; a null status yields
        // false.
        return localStore.getPostPaidUser()!= null && localStore.getPostPaidUser().equalsIgnoreCase("accepted");
    }

    /**
     * Retrieves the KYC completed status for the user.
     * @return String - kycDone.
     * @throws Exception for not having the account summary object
     */
    public String getKycDone() throws Exception {
        // Throws while no account summary has been set on this object; unlike isPostPaidPlusUser
        // there is no stored fallback.
        if (accountSummary == null) {
            throw new Exception("mAccountSummary not initialized");
        }
        return accountSummary.kycDone;
    }

    /**
     * Retrieves the deviceType from the provided platform details.
     *
     * @return String - deviceType
     */
    public String getDeviceType() {
        // Example: on API level 30 this returns "Android:30".
        return "Android:" + Build.VERSION.SDK_INT;
    }

    public boolean isPostPaidPlusUser(){
        // Prefers the in-memory summary; without one it falls back to the flag that
        // setAccountSummary persisted.
        if(accountSummary!=null)
            return  accountSummary.isPPplusUser;
        else {
            return localStore.isPostPaidPlusUser();
        }
    }

    public void setAccountSummary(AccountSummary accountSummary) {
        // Persists the post-paid-plus flag and, when present, the user's credit, so both can be
        // read later without the in-memory summary.
        this.accountSummary = accountSummary;
        localStore.setPostPaidPlusUser(accountSummary.isPPplusUser);
        if (this.accountSummary != null && this.accountSummary.userAttributes != null
                && this.accountSummary.userAttributes.credit != null) {
            localStore.setUserCredit(this.accountSummary.userAttributes.credit);
        }
    }

    public boolean isRefreshedCalled() {
        return refreshCalled;
    }

    public void refreshCompleted() {
        // The flag only goes from false to true; nothing here sets it back.
        refreshCalled = true;
    }




    public String getAndroidId() {
        // A single space, not null or empty, is returned while androidId is unset.
        return androidId != null ? androidId : " ";
    }

    public String getAccessToken() {
        // Not cached: each call reads tokenStore, passing whether this is the CabsAPP build, and
        // the field only keeps the last value read.
        accessToken = tokenStore.getSessionId(isThisCabsApp());
        return accessToken;
    }

    public boolean setAccessToken(String sessionId) {
        this.accessToken = sessionId;
        // Returns the store's save result, so false tells the caller the id was not persisted.
        return tokenStore.saveSessionId(isThisCabsApp(), sessionId);
    }

    public void setRequestID(String pageName) {
        accessToken = "accessToken";
    }
    public void setAccessTokenExpiryDate(long accessTokenExpiryDate) {
        this.accessTokenExpiryDate = accessTokenExpiryDate;
        tokenStore.setAccessTokenDate(accessTokenExpiryDate);
    }
    public long getAccessTokenExpiryDate() {
        // 0 means not loaded; the same rule holds for the other two expiry getters, so a stored 0
        // triggers a store read on every call.
        if (accessTokenExpiryDate == 0) {
            accessTokenExpiryDate = tokenStore.getAccessTokenDate();
        }
        return accessTokenExpiryDate;
    }
    public long getAccessTokenExpiryFromNow() {
        if (accessTokenExpiryFromNow == 0) {
            accessTokenExpiryFromNow = tokenStore.getAccessTokenExpiryFromNow();
        }
        return accessTokenExpiryFromNow;
    }

    public void setAccessTokenExpiryFromNow(long accessTokenExpiryFromNow) {
        this.accessTokenExpiryFromNow = accessTokenExpiryFromNow;
        tokenStore.setAccessTokenExpiryFromNow(accessTokenExpiryFromNow);
    }

    public long getAccessTokenExpiryFromServer() {
        if (accessTokenExpiryFromServer == 0) {
            accessTokenExpiryFromServer = tokenStore.getAccessTokenExpiryFromServer();
        }
        return accessTokenExpiryFromServer;
    }

    public void setAccessTokenExpiryFromServer(long accessTokenExpiryFromServer) {
        this.accessTokenExpiryFromServer = accessTokenExpiryFromServer;
        tokenStore.setAccessTokenExpiryFromServer(accessTokenExpiryFromServer);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        tokenStore.saveRefreshToken(refreshToken);
    }
    public String getRefreshToken() {
        // Null means not loaded; setRefreshToken fills both the field and tokenStore.
        if (refreshToken == null) {
            refreshToken = tokenStore.getRefreshToken();
        }
        return refreshToken;
    }

    private String userId;
    private String secondaryEncUserId;
    private boolean omTransactionDone;
    private DortarixAuthDetail dortarixAuthDetail;
    /**
     * Held in memory only, and clearSharedPreferences does not clear it.
     */
    private Map<String, String> webSessionData = new HashMap<>();

    public String getUserId() {
        return userId;
    }

    public void saveWebSessionData(String key, String value) {
        webSessionData.put(key, value);
    }

    public String getWebSessionDataForKey(String key) {
        return webSessionData.get(key);
    }

    public void setSecondaryEncUserId(String secondaryEncUserId) {
        this.secondaryEncUserId = secondaryEncUserId;
        tokenStore.setSecondaryEncUserId(secondaryEncUserId);
    }

    public String getSecondaryEncUserId() {
        // Null means not loaded; the value comes from tokenStore.
        if (secondaryEncUserId == null) {
            secondaryEncUserId = tokenStore.getSecondaryEncUserId();
        }
        return secondaryEncUserId;
    }

    public String getTransactionId(){
        // Always read from localStore; the field just keeps the last value, and the postpaid
        // variant below behaves the same way.
        transactionId=localStore.getTransactionId();
        return transactionId;
    }
    public void setTransactionId(String transactionId){
        this.transactionId=transactionId;
        localStore.setTransactionId(transactionId);
    }

    public String getTransactionIdForPostpaid(){
        postpaidTransactionId=localStore.getTransactionIdPostpaid();
        return postpaidTransactionId;
    }

    public void setTransactionIdForPostpaid(String postpaidTransactionId){
        this.postpaidTransactionId=postpaidTransactionId;
        localStore.setTransactionIdPostpaid(postpaidTransactionId);
    }

    public DortarixStatusResponse getPaymentStatus() {
        return this.paymentStatus;
    }

    public OMAttributes getOmAttributes() {
        return this.omAttributes;
    }

    public void setOmAttributes(OMAttributes omAttributes) {
        // With an existing object and an incoming one without segmentType, only the six credit and
        // billing fields are copied into the existing object, keeping its other values; otherwise
        // the incoming object replaces it outright.
        if (this.omAttributes != null && omAttributes.segmentType == null) {
            this.omAttributes.credit = omAttributes.credit;
            this.omAttributes.startDate = omAttributes.startDate;
            this.omAttributes.creditLimit = omAttributes.creditLimit;
            this.omAttributes.outBalance = omAttributes.outBalance;
            this.omAttributes.billingCycle = omAttributes.billingCycle;
            this.omAttributes.cardShow = omAttributes.cardShow;
        } else {
            this.omAttributes = omAttributes;
        }
    }

    /**
     * Each tagEvent method marks the payload with isOmEvent=true and does nothing when no
     * analytics handler is set, before build or after deinit. The CabsAPP build goes through
     * trackEventWithSource with olaClient's auth event source; the flag is true for the Immediate
     * variants and false for the others.
     */
    public void tagEventImmediate(String event) {
        if (null != analyticsHandler) {
            Map<String, String> payload = new HashMap<>();
            payload.put("isOmEvent", "true");
            if(isThisCabsApp()) {
                analyticsHandler.trackEventWithSource(event, payload,true,olaClient.getAuthEventSource());
            }else{
                analyticsHandler.trackEvent(event, payload,true);
            }
        }
    }
    public void tagEvent(String event,Map<String, String> payload) {
        if (null != analyticsHandler) {
            // Writes into the caller's map, so the caller sees isOmEvent added once this returns.
            payload.put("isOmEvent", "true");
            if(isThisCabsApp()) {
                analyticsHandler.trackEventWithSource(event, payload,false,olaClient.getAuthEventSource());
            }else{
                analyticsHandler.trackEvent(event, payload,false);
            }
        }
    }

    public void tagEventImmediate(String event,Map<String, String> payload) {
        if (null != analyticsHandler) {
            payload.put("isOmEvent", "true");
            if(isThisCabsApp()) {
                analyticsHandler.trackEventWithSource(event, payload,true,olaClient.getAuthEventSource());
            }else{
                analyticsHandler.trackEvent(event, payload,true);
            }
        }
    }

    public void tagEvent(String event) {
        if (null != analyticsHandler) {
            Map<String, String> payload = new HashMap<>();
            payload.put("isOmEvent", "true");
            if(isThisCabsApp()) {
                analyticsHandler.trackEventWithSource(event, payload,false,olaClient.getAuthEventSource());
            }else{
                analyticsHandler.trackEvent(event, payload,false);
            }
        }
    }

    /**
     * The NoAuth variants always use olaClient's no-auth event source, whatever the app name.
     */
    public void tagEventImmediateNoAuth(String event) {
        if (null != analyticsHandler) {
            Map<String, String> payload = new HashMap<>();
            payload.put("isOmEvent", "true");
            analyticsHandler.trackEventWithSource(event, payload,true,olaClient.getNoAuthEventSource());

        }
    }

    public void tagEventImmediateNoAuth(String event,Map<String, String> payload) {
        if (null != analyticsHandler) {
            payload.put("isOmEvent", "true");
            analyticsHandler.trackEventWithSource(event, payload,true,olaClient.getNoAuthEventSource());

        }
    }


    @InAppUpdateStatus
    public int getInAppUpdateStatus() {
        return inAppUpdateStatus;
    }

    public void setInAppUpdateStatus(@InAppUpdateStatus int inAppUpdateStatus) {
        this.inAppUpdateStatus = inAppUpdateStatus;
    }

    public long getLastUpdateCheckTimeStamp() {
        // 0 means not loaded; saveUpdateCheckTimeStamp fills both the field and the store.
        if (lastUpdateCheckTimeStamp == 0) {
            lastUpdateCheckTimeStamp = localStore.getInAppUpdateCheckTimestamp();
        }
        return lastUpdateCheckTimeStamp;
    }

    public RequestManager getImageLoader() {
        if (imageLoader == null) {
            // Glide.with on the application context gives a RequestManager tied to the application
            // lifecycle rather than to an activity's.
            imageLoader = Glide.with(appContext);
        }
        return imageLoader;
    }

    public OlaMoneyDB getDatabaseInstance() {
        if(olaMoneyDb==null){
            // Built once and reused; fallbackToDestructiveMigration makes Room drop and recreate
            // the tables when the schema version changes without a migration, losing stored rows.
            olaMoneyDb =  Room.databaseBuilder(getApplication().getApplicationContext(),
                    OlaMoneyDB.class, "OlaMoneyDatabase").fallbackToDestructiveMigration().build();
        }
        return olaMoneyDb;
    }

    private OlaMoneyDB olaMoneyDb;



    public void setOmShortcutPinnedOrDismissed(boolean pinned) {
        localStore.setShortcutEnabled(pinned);
        this.omShortcutPinnedOrDismissed = pinned;
    }

    public void setOmShortcutDismissCount(int count) {
        // Writes to localStore only when the count changes, so repeating the same value costs no
        // store write.
        if (this.omShortcutDismissCount != count) {
            this.omShortcutDismissCount = count;
            localStore.setShortcutDismissCount(count);
        }
    }

    public boolean isOMShortcutPinnedOrDismissed() {
        // Reads localStore only while the cached flag is false, as with the other shortcut flags.
        if (!this.omShortcutPinnedOrDismissed) {
            this.omShortcutPinnedOrDismissed = localStore.isShortcutEnabled();
        }
        return this.omShortcutPinnedOrDismissed;
    }

    public void setOMShortcutCloseCount(int count) {
        if (this.omShortcutCloseCount != count) {
            this.omShortcutCloseCount = count;
            localStore.setShortcutCancelCount(count);
        }
    }

    public void setOMTransactionDone(boolean omTransactionCompleted) {
        this.omTransactionDone = omTransactionCompleted;
    }

    public boolean isOMTransactionDone() {
        return this.omTransactionDone;
    }
    /**
     * Registers the connectivity change receiver.
     */
    public void registerReceiver(Context context){
        // Registers at most once while the field is set, seeding the receiver with the current
        // network state; deinit unregisters it and clears the field so a later call can register
        // again.
        if (broadcastReceiver==null){
            broadcastReceiver = new ConnectivityReceiver(Utils.isNetworkAvailable(context));
            final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }
    /**
     * Clears the handlers and unregisters the connectivity receiver.
     */
    public void deinit() {
        // Drops the handlers so olaClient and the tagEvent methods stop calling into the host app.
        olaClient.clearAuthManager();
        olaClient.clearActionHandler();
        analyticsHandler = null;
        eventHandler = null;
        // The receiver is registered only once a wallet screen has called registerReceiver.
        if (broadcastReceiver != null) appContext.unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
    }

    public void doForceLogout() {
        olaClient.forceLogout();
    }

    public void tagFirebaseEvent(String event, Bundle params) {
        // Removes the session-id key before logging so it is not sent with the event; nothing is
        // logged when firebaseAnalytics was never created, as in the CabsAPP build.
        if(params != null)
        params.remove("X-SESSION-ID");
        if (null != firebaseAnalytics) {
            firebaseAnalytics.logEvent(event, params);
        }
    }



    public SiStatusEnum getSiStatus() {
        // Null means not loaded; setSiStatus writes through to localStore.
        if (siStatus == null) {
            siStatus = localStore.getSiStatus();
        }
        return siStatus;
    }

    public void setSiStatus(SiStatusEnum siStatus) {
        this.siStatus = siStatus;
        localStore.setSiStatus(siStatus);
    }
    public void savePaymentTokens(List<PaymentToken> tokens) {
        // Held in memory only; clearSharedPreferences sets it back to null.
        this.paymentTokens = tokens;
    }

    public void setFCMToken(String tokenString) {
        this.fcmToken = tokenString;
        localStore.setFcmToken(tokenString);
    }

    public List<PaymentToken> getPaymentTokens() {
        return paymentTokens;
    }

    public DortarixAuthDetail getDortarixAuthDetail() {
        // Returns the detail only while the current time is before its expiry; once expired the
        // field is cleared, so later calls return null without comparing again.
        if (this.dortarixAuthDetail != null) {
            Date expiryOfSession = this.dortarixAuthDetail.expiry;
            Date currentTime = new Date();
            if (currentTime.before(expiryOfSession)) {
                return dortarixAuthDetail;
            } else {
                dortarixAuthDetail = null; // dortarix auth key expiry has occurred
                return null;
            }
        }
        return null;
    }

    /**
     * Parses clientAuthTokenExpiry as "yyyy-MM-dd'T'HH:mm:ss" in GMT; remove takes that key out of
     * the caller's map before the rest goes into DortarixAuthDetail. A missing key or a parse
     * error leaves any earlier detail in place.
     */
    public void setDortarixAuthDetail(HashMap<String, String> responseMap) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (responseMap != null) {
            Date date = null;
            try {
                if (responseMap.get("clientAuthTokenExpiry") != null) {
                    date = simpleDateFormat.parse(responseMap.remove("clientAuthTokenExpiry"));
                    dortarixAuthDetail = new DortarixAuthDetail(responseMap, date);
                }
            } catch (ParseException error) {

            }
        }
    }

    public void setOlaMoneyDeepLinkData(Uri deepLinkData) {
        // A null uri clears the stored link without tagging; a non-null one is also reported as
        // "deeplink_received" through the no-auth path.
        this.deepLinkData = deepLinkData;
        if (deepLinkData != null) {
            tagEventImmediateNoAuth("deeplink_received", new HashMap<String, String>() {
                {
                    put("deeplink", deepLinkData.toString());
                }
            });
        }
    }

    public void decrementActivitiesInStack() {
        // Paired with incrementActivitiesInStack to keep a running count.
        activitiesInStack--;
    }

    public void incrementActivitiesInStack() {
        // A session-start event is tracked only on the step from zero to one, so opening another
        // activity while one is already counted does not start a new session.
        if (activitiesInStack == 0) {
            EventTagger.trackSessionStart(DataUtils.getEncodedDeviceInfo(appContext, Boolean.FALSE));
        }
        activitiesInStack++;
    }

    public void setNewAppEnabled(boolean newAppEnabled) {
        this.newAppEnabled = newAppEnabled;
    }

    public void setDebuggable(Boolean debuggable) {
        this.debuggable = debuggable;
    }

}
