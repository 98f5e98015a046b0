// Stand-in for RecaptchaException and RecaptchaErrorCode of the reCAPTCHA Enterprise SDK.
package com.google.android.recaptcha

/**
 * Only five codes exist here; the SDK's enum has more, such as INVALID_KEYTYPE.
 */
enum class RecaptchaErrorCode(val errorCode: Int, val errorMessage: String) {
    UNKNOWN_ERROR(0, "Unknown Error"),
    NETWORK_ERROR(1, "Network Error"),
    INVALID_SITEKEY(2, "Site key invalid"),
    INVALID_ACTION(4, "Invalid action"),
    INTERNAL_ERROR(100, "Internal Error")
}

class RecaptchaException(val errorCode: RecaptchaErrorCode, val errorMessage: String = errorCode.errorMessage) :
    Exception(errorMessage)
