/*
 * Holds per-session app state in the private "om_session" preferences, such as balances, config
 * and KYC objects, transaction ids, shortcut counters and flags, and keeps an install id in a
 * separate "om-sdk-common" file. Primitive values are stored directly, while model objects are
 * stored as Gson JSON strings and decoded on read, with a missing or empty string giving null.
 * Setters use apply, which returns before the write reaches disk; clear and the two remove methods
 * use commit. clear empties only "om_session", so the install id is kept.
 */
package com.lorvinor.olamoneyrest.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.InterruptionStatus;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment;
import com.lorvinor.olamoneyrest.models.responses.SimBindingData;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SessionPrefs {
    /**
     * This is the same "om_session" file that the static interruption methods open directly, so
     * clear() also resets their counts and times.
     */
    private SharedPreferences sessionPrefs;
    /**
     * Kept in a separate file so the install id is not lost when the session is cleared.
     */
    private SharedPreferences commonPrefs;

    public SessionPrefs(final Context context) {
        sessionPrefs = context.getSharedPreferences("om_session", Context.MODE_PRIVATE);
        commonPrefs = context.getSharedPreferences("om-sdk-common", Context.MODE_PRIVATE);
    }

    /**
     * Static so it needs only a Context; each screen gets two keys, e.g. screenName "home" writes
     * "home_show_count" and "home_last_shown_time".
     */
    static void setInterruptionStatus(Context context, String screenName, int count, long timeInMillis) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("om_session", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(screenName + "_show_count", count).apply();
            // The count and the time go in two separate edits, each applied on its own.
            sharedPreferences.edit().putLong(screenName + "_last_shown_time", timeInMillis).apply();
        }

    }

    /**
     * Returns null only for a null context; a screen with nothing stored gives a status with count
     * 0 and time 0.
     */
    static InterruptionStatus getInterruptionStatus(Context context, String screenName) {
        if (context == null)
            return null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("om_session", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            InterruptionStatus status = new InterruptionStatus();
            status.currentShowCount = sharedPreferences.getInt(screenName + "_show_count", 0);
            status.lastShownTime = sharedPreferences.getLong(screenName + "_last_shown_time", 0);
            return status;
        }
        return null;
    }

    double getVoucherBalance() {
        // Amounts are kept as float, so a double loses precision on the way through: storing 0.1
        // reads back as about 0.10000000149011612.
        return sessionPrefs.getFloat("voucher_balance", 0);
    }

    String getVoucherBalanceText() {
        return sessionPrefs.getString("voucher_balance_text", null);
    }

    public double getWalletBalance() {
        return sessionPrefs.getFloat("wallet_balance", 0);
    }

    public String getWalletPreference() {
        return sessionPrefs.getString("Wallet_preference", null);
    }

    boolean isClevertapProfilePosted() {
        return sessionPrefs.getBoolean("clevertap_profile_posted", false);
    }

    boolean isShortcutEnabled() {
        return sessionPrefs.getBoolean("om_shortcut", false);
    }

    boolean isShortcutUpgradeDone() {
        return sessionPrefs.getBoolean("om_shortcut_upgrade_done", false);
    }

    boolean isPostPaidPlusUser() {
        return sessionPrefs.getBoolean("IS_POST_PAID_PLUS_USER", false);
    }

    String getPostPaidUser() {
        return sessionPrefs.getString("IS_POST_PAID_USER", null);
    }

    void markClevertapProfilePosted() {
        sessionPrefs.edit().putBoolean("clevertap_profile_posted", true).apply();
    }

    void markShortcutUpgradeDone() {
        sessionPrefs.edit().putBoolean("om_shortcut_upgrade_done", true).apply();
    }

    void setInstallId(String installId) {
        commonPrefs.edit().putString("om-sdk-common_install_id", installId).apply();
    }

    public void setLocalOperatorVersion(String localOperatorVersion) {
        sessionPrefs.edit().putString("local_operator_version", localOperatorVersion).apply();
    }

    public void setAdvertisingId(String advertisingId) {
        sessionPrefs.edit().putString("adertisingId", advertisingId).apply();
    }

    void setAfmData(HashMap<String, String> providerResponseAsMap) {
        Gson gson = new Gson();
        // The whole map is stored as one JSON object, which getAfmData parses back with a
        // HashMap<String, String> type token.
        String json = gson.toJson(providerResponseAsMap);
        sessionPrefs.edit().putString("afm_data", json).apply();
        sessionPrefs.edit().apply();
    }

    void setAndroidId(String androidId) {
        sessionPrefs.edit().putString("android_id", androidId).apply();
    }

    void setAppConfig(ConfigResponse configResponse) {
        // A null config is stored as "" instead of being removed; getAppConfig treats "" as absent
        // and returns null.
        sessionPrefs.edit().putString("app_config", (configResponse == null) ? "" :
                new Gson().toJson(configResponse, ConfigResponse.class)).apply();
    }

    void setBillAmount(double amount) {
        sessionPrefs.edit().putFloat("bill_amount", (float) amount).apply();
    }

    void setUserCredit(String credit) {
        sessionPrefs.edit().putString("user_credit", credit).apply();
    }

    void setCashBalance(double f) {
        sessionPrefs.edit().putFloat("cash_balance", (float) f).apply();
    }

    void setCashBalanceText(String cashBalanceText) {
        sessionPrefs.edit().putString("cash_balance_text", cashBalanceText).apply();
    }

    /**
     * A null response is ignored, so any earlier KYC detail stays in place.
     */
    void setKycDetail(UserConfigResponse userConfigResponse) {
        if (userConfigResponse != null) {
            sessionPrefs.edit().putString("kyc_detail", new Gson().toJson(userConfigResponse, UserConfigResponse.class)).apply();
        }
    }

    public void setCreditPaymentDetail(CreditProtectPayment creditProtectPayment) {
        if (creditProtectPayment != null) {
            sessionPrefs.edit().putString("credit_payment_detail", new Gson().toJson(creditProtectPayment, CreditProtectPayment.class)).apply();
        }
    }

    void setFcmToken(String token) {
        sessionPrefs.edit().putString("fcm_token", token).apply();
    }

    void setFromDortarix(boolean fromDortarix) {
        sessionPrefs.edit().putBoolean("is_from_dortarix", fromDortarix).apply();
    }

    /**
     * The shortcut flag is switched on only when the count is exactly 3; other values, including
     * larger ones, only store the count.
     */
    void setShortcutCancelCount(int count) {
        sessionPrefs.edit().putInt("om_shortcut_cancel_count", count).apply();
        if (count == 3) {
            setShortcutEnabled(true);
        }
    }

    /**
     * The same rule as the cancel count, but the trigger is exactly 7 dismissals.
     */
    void setShortcutDismissCount(int count) {
        sessionPrefs.edit().putInt("om_shortcut_dismiss_count", count).apply();
        if (count == 7) {
            setShortcutEnabled(true);
        }
    }


    @SuppressLint("ApplySharedPref")
    public void clear() {
        // Synchronous commit, so a read made right after this sees an empty session; commonPrefs
        // is not touched.
        sessionPrefs.edit().clear().commit();
    }

    void setShortcutEnabled(boolean b) {
        sessionPrefs.edit().putBoolean("om_shortcut", b).apply();
    }

    void removeFromDortarix() {
        // With the key removed, isFromDortarix falls back to false.
        sessionPrefs.edit().remove("is_from_dortarix").commit();
    }

    void setPostPaidPlusUser(boolean b) {
        sessionPrefs.edit().putBoolean("IS_POST_PAID_PLUS_USER", b).apply();
    }

    public void removeSimBindingData() {
        sessionPrefs.edit().remove("sim_binding_data").commit();
    }

    void setPostPaidUser(String postPaidUser) {
        sessionPrefs.edit().putString("IS_POST_PAID_USER", postPaidUser).apply();
    }

    /**
     * Returns null when nothing is stored or when the JSON cannot be parsed into a string map.
     */
    public HashMap<String, String> getAfmData() {
        HashMap<String, String> outputMap = null;
        String json = sessionPrefs.getString("afm_data", null);
        if (json != null) {
            Gson gson = new Gson();
            try {
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                outputMap = gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }

        }
        return outputMap;
    }

    void setFromPrepaid(boolean fromPrepaid) {
        sessionPrefs.edit().putBoolean("is_from_prepaid", fromPrepaid).apply();
    }

    ConfigResponse getAppConfig() {
        String json = sessionPrefs.getString("app_config", null);
        // Gson errors from malformed JSON are not caught here and reach the caller.
        return (!TextUtils.isEmpty(json) ? new Gson().fromJson(json, ConfigResponse.class) : null);
    }

    /**
     * An empty string and JSON that Gson rejects both give null, not an empty array.
     */
    Beneficiary[] getBeneficiaryList() {
        String json = sessionPrefs.getString("beneficiary_list", "");
        Beneficiary[] beneficiaryList;
        if (!TextUtils.isEmpty(json)) {
            try {
                beneficiaryList = new Gson().fromJson(json, Beneficiary[].class);
            } catch (JsonSyntaxException e) {
                beneficiaryList = null;
            }
        } else {
            beneficiaryList = null;
        }
        return beneficiaryList;
    }

    void setServiceUsableBalance(double usableBalance) {
        sessionPrefs.edit().putFloat("service_usable_balance", (float) usableBalance).apply();
    }

    double getBillAmount() {
        return sessionPrefs.getFloat("bill_amount", 0);
    }

    void setSiStatus(SiStatusEnum siStatus) {
        // Stores the enum constant's name, which getSiStatus turns back with valueOf; a null
        // siStatus throws NullPointerException here.
        sessionPrefs.edit().putString("si_status", siStatus.name()).apply();
    }

    double getCashBalance() {
        return sessionPrefs.getFloat("cash_balance", 0);
    }

    /**
     * A null argument is ignored, so removeSimBindingData is the way to delete the stored binding.
     */
    public void setSimBindingData(SimBindingData simData) {
        if (simData != null) {
            sessionPrefs.edit().putString("sim_binding_data", new Gson().toJson(simData, SimBindingData.class)).apply();
        }
    }

    String getCashBalanceText() {
        return sessionPrefs.getString("cash_balance_text", null);
    }

    void setTransactionId(String transactionID) {
        sessionPrefs.edit().putString("transaction_ID", transactionID).apply();
    }

    /**
     * As with getAppConfig, only a missing or empty value gives null; a parse failure is not
     * caught.
     */
    public UserConfigResponse getKycDetail() {
        UserConfigResponse userConfigResponse = null;
        String json = sessionPrefs.getString("kyc_detail", null);
        if (!TextUtils.isEmpty(json)) {
            userConfigResponse = new Gson().fromJson(json, UserConfigResponse.class);
        }
        return userConfigResponse;
    }

    void setTransactionIdPostpaid(String transactionId) {
        sessionPrefs.edit().putString("transaction_id_postpaid", transactionId).apply();
    }

    public CreditProtectPayment getCreditPaymentDetail() {
        CreditProtectPayment creditProtectPayment = null;
        String json = sessionPrefs.getString("credit_payment_detail", null);
        if (!TextUtils.isEmpty(json)) {
            creditProtectPayment = new Gson().fromJson(json, CreditProtectPayment.class);
        }
        return creditProtectPayment;
    }

    void setInAppUpdateCheckTimestamp(long time) {
        sessionPrefs.edit().putLong("in_app_update_check_timestamp", time).apply();
    }

    String getFcmToken() {
        return sessionPrefs.getString("fcm_token", null);
    }

    void setVoucherBalance(double f) {
        sessionPrefs.edit().putFloat("voucher_balance", (float) f).apply();
    }

    public String getAdvertisingId() {
        // A missing value and an empty value both come back as "", never null.
        String advertisingId = sessionPrefs.getString("adertisingId", "");
        if (!(TextUtils.isEmpty(advertisingId))) {
            return advertisingId;
        }
        return "";
    }

    void setVoucherBalanceText(String voucherBalanceText) {
        sessionPrefs.edit().putString("voucher_balance_text", voucherBalanceText).apply();
    }

    String getInstallId() {
        // Returns "not-found" until setInstallId has stored a value.
        return commonPrefs.getString("om-sdk-common_install_id", "not-found");
    }

    void setWalletBalance(double f) {
        sessionPrefs.edit().putFloat("wallet_balance", (float) f).apply();
    }

    boolean isFromDortarix() {
        return sessionPrefs.getBoolean("is_from_dortarix", false);
    }

    void setWalletPreference(String wallet_pref) {
        sessionPrefs.edit().putString("Wallet_preference", wallet_pref).apply();
    }

    long getInAppUpdateCheckTimestamp() {
        // 0 when no check time has been saved yet.
        return sessionPrefs.getLong("in_app_update_check_timestamp", 0);
    }

    public String getLocalOperatorVersion() {
        return sessionPrefs.getString("local_operator_version", "");
    }

    int getShortcutCancelCount() {
        return sessionPrefs.getInt("om_shortcut_cancel_count", 0);
    }

    int getShortcutDismissCount() {
        return sessionPrefs.getInt("om_shortcut_dismiss_count", 0);
    }

    boolean isFromPrepaid() {
        return sessionPrefs.getBoolean("is_from_prepaid", false);
    }

    public double getServiceUsableBalance() {
        return sessionPrefs.getFloat("service_usable_balance", 0);
    }

    SiStatusEnum getSiStatus() {
        String siStatus = sessionPrefs.getString("si_status", null);
        // valueOf throws IllegalArgumentException if the stored name matches no SiStatusEnum
        // constant.
        return (siStatus != null ? SiStatusEnum.valueOf(siStatus) : null);
    }

    public SimBindingData getSimBindingData() {
        String simData = sessionPrefs.getString("sim_binding_data", null);
        // A missing or empty value gives null, which is also what this returns after
        // removeSimBindingData.
        return (!TextUtils.isEmpty(simData) ? new Gson().fromJson(simData, SimBindingData.class) : null);
    }

    public String getTransactionId() {
        return sessionPrefs.getString("transaction_ID", null);
    }

    public String getTransactionIdPostpaid() {
        return sessionPrefs.getString("transaction_id_postpaid", null);
    }
}
