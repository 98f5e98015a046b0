/*
 * Holds the Aadhaar KYC settings that Gson parses from one remote-config JSON value. Each
 * snake_case key maps to a nullable property with a default. KycRemoteConfig owns the single
 * instance and wraps most fields in getters that supply fallbacks.
 */
package com.brasanix.ola_finance

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor. Keys missing
 * from the JSON therefore keep these defaults, while an explicit JSON null still yields null.
 */
data class AdhaarKycDataConfig(
    @SerializedName("adhaar_base_url")
    val adhaarBaseUrl:String? ="",

    @SerializedName("adhaar_okyc_url")
    val adhaarOKycUrl:String? ="",

    @SerializedName("send_otp_click")
    val sendOtpClick:String? ="",

    @SerializedName("aadhar_input_id")
    val adhaarInputId:String? ="",

    @SerializedName("captcha_text_id")
    val captchaInputId:String? ="",

    @SerializedName("captcha_image_id")
    val captchaImageId:String? ="",

    @SerializedName("alert_message_id")
    val alertMessageId:String? ="",

    @SerializedName("adhaar_inavlid_element")
    val adhaarInvalidElement:String? ="",

    @SerializedName("ofs_okyc_url")
    val ofsOkycRedirectUrl:String? ="",

    @SerializedName("ofs_ckyc_url")
    val ofsCKYCRedirectUrl:String? ="",

    @SerializedName("captcha_max_length")
    val captchaMaxLength: Int? = 5,

    @SerializedName("captcha_regex")
    val captchaRegex: String? = "^([a-zA-Z0-9]+)\$",

    @SerializedName("aadhaar_input_digits")
    val aadhaarInputDigits: String? = "1234567890 ",
    @SerializedName("sharecode_regex")
    val sharecodeRegex: String? = "^([a-zA-Z0-9]+)\$",

    @SerializedName("adhaar_captcha_url")
    val adhaarCaptchaUrl: String? = "",
    @SerializedName("share_code_max_length")
    val shareCodeMaxLength: Int? = 4,

)
