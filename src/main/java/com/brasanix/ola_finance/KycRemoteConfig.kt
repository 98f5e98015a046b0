/*
 * Reads the KYC settings from Firebase Remote Config into a parsed AdhaarKycDataConfig plus a
 * separate base-URL string, and exposes them through getters with fallbacks. Loading happens when
 * the object is first touched and again on each loadRemoteConfig call. It only reads values Remote
 * Config already holds, so fetching and activating must happen earlier for fresh values to appear.
 * The getters read the shared config field and never call Firebase; the other files use them for
 * request headers and the Retrofit base URL.
 */
package com.brasanix.ola_finance

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.google.gson.Gson
import com.brasanix.ola_finance.utils.OEAnalytics

object KycRemoteConfig {

    private val configKey = "adhaar_kyc_android_constant"
    private val baseUrlKey = "android_oe_base_url"
    private  var config: AdhaarKycDataConfig = AdhaarKycDataConfig()
    private var androidOeBaseUrl: String? = ""

    /**
     * This runs on first access of the object, so the first getter call anywhere triggers a read
     * of Remote Config.
     */
    init {
        loadRemoteConfig()
    }

    fun loadRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val jsonParam: String = remoteConfig[configKey].asString()
        androidOeBaseUrl = remoteConfig[baseUrlKey].asString()
        try {
            val gson = Gson()
            // If parsing throws, the error is logged and config keeps its earlier value, which is
            // the defaults on first load. androidOeBaseUrl was already updated above in either
            // case.
            config = gson.fromJson(jsonParam, AdhaarKycDataConfig::class.java)
        } catch (e: Exception) {
            OEAnalytics.logErrorEvent("remote_config_fetch_error", e.toString())
        }
    }


    /**
     * Most String getters share one pattern: a null or empty remote value falls back to a built-in
     * default, and otherwise the remote value is returned as is.
     */
    fun getAadhaarInputDigits(): String {

        if (config.aadhaarInputDigits.isNullOrEmpty()) {
            return "1234567890 "
        }

        return config.aadhaarInputDigits.toString()
    }

    fun getAdhaarBaseUrl(): String {

        if (config.adhaarBaseUrl.isNullOrEmpty()) {
            return "https://resident.uidai.gov.in/"
        }

        return config.adhaarBaseUrl.toString()
    }

    fun getAdhaarInputId(): String {

        if (config.adhaarInputId.isNullOrEmpty()) {
            return "document.getElementById('uid1').value"
        }

        return config.adhaarInputId.toString()
    }

    fun getAdhaarOkycUrl(): String {

        if (config.adhaarOKycUrl.isNullOrEmpty()) {
            return "https://resident.uidai.gov.in/offline-kyc"
        }

        return config.adhaarOKycUrl.toString()
    }

    fun getAlertMessageId(): String {

        if (config.alertMessageId.isNullOrEmpty()) {
            return "document.querySelector(\"#system-message > div > div > div\").textContent"
        }

        return config.alertMessageId.toString()
    }

    fun getCaptchaImageId(): String {

        if (config.captchaImageId.isNullOrEmpty()) {
            return "document.getElementById('captcha-img').src"
        }

        return config.captchaImageId.toString()
    }

    fun getCaptchaInputId(): String {

        if (config.captchaInputId.isNullOrEmpty()) {
            return "document.getElementById('security_code').value"
        }

        return config.captchaInputId.toString()
    }

    /**
     * Unlike the String getters, only null falls back here, so a remote value of 0 is returned as
     * 0.
     */
    fun getCaptchaMaxLength(): Int {

        return config.captchaMaxLength ?: 5
    }

    fun getCaptchaRegex(): String {

        if (config.captchaRegex.isNullOrEmpty()) {
            return "^([a-zA-Z0-9]+)$"
        }

        return config.captchaRegex.toString()
    }

    fun getAdhaarCaptchaUrl(): String {

        if (config.adhaarCaptchaUrl.isNullOrEmpty()) {
            return "https://resident.uidai.gov.in/CaptchaSecurityImages.php?width=100&height=40&characters=5"
        }

        return config.adhaarCaptchaUrl.toString()
    }

    fun getAndroidOeBaseUrl(): String {

        return androidOeBaseUrl.orEmpty()
    }

    /**
     * There is no built-in fallback, so a null value yields an empty string.
     */
    fun getOfsCkycRedirectUrl(): String {

        return config.ofsCKYCRedirectUrl.orEmpty()
    }

    fun getOfsOkycRedirectUrl(): String {

        return config.ofsOkycRedirectUrl.orEmpty()
    }

    fun getShareCodeMaxLength(): Int {

        return config.shareCodeMaxLength ?: 4
    }

    fun getSendOtpClick(): String {

        if (config.sendOtpClick.isNullOrEmpty()) {
            return "document.querySelector(\"#smt_btn\").click()"
        }

        return config.sendOtpClick.toString()
    }

}
