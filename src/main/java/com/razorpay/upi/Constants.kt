/*
 * Collects the fixed values shared across the SDK: defaults, request and command codes,
 * shared-preference key names, error codes from the Olive SDK, NPCI and this SDK, user-facing
 * error texts, and a lookup from required library classes to messages. Nested objects group the
 * values by use, so callers write paths such as Constants.ERROR_CODES.DEFAULT. @Keep on each
 * object stops code shrinking from removing or renaming them. The only work done at load time is
 * filling DEPENDENCY_TO_ERROR_MAP.
 */
package com.razorpay.upi

import androidx.annotation.Keep

@Keep
object Constants {
    private const val BASE_PACKAGE = "com.razorpay.upi"

    // Default constants
    const val DEFAULT_CURRENCY = "INR"
    const val TRANSACTION_FLOW = "in_app"
    const val UNKNOWN = "unknown"
    const val VPA = "vpa"
    const val PRODUCTION = "production"
    const val DEVELOPMENT = "development"
    const val PREFERRED_LANGUAGE = "en_US"
    const val TRANSACTION_TYPE = "P2M"
    const val BANK_ACCOUNT = "bank_account"
    /**
     * The value ends in a slash, so a relative path can be appended to it without adding a
     * separator.
     */
    const val CDN_URL = "https://cdn.razorpay.com/"

    @Keep
    object Defaults {
        const val DEFAULT_PROVIDER = "Unknown"
        /**
         * A Double fraction between 0 and 1; 0.25 samples about one transaction in four when
         * passed as a Sentry sampling rate. SHARED_PREF_KEYS.SENTRY_TXN_SAMPLING_RATE names a
         * preference key with the same text.
         */
        const val SENTRY_TXN_SAMPLING_RATE = 0.25
    }

    // Constants related to requestCode
    @Keep
    object RequestCodes {
        /**
         * Android hands this code back with the permission result so the caller can match the
         * response to its request. Permission request codes must fit in the low 16 bits, and 101
         * does.
         */
        const val SDK_PERMISSIONS_REQUEST = 101
    }

    /**
     * Each command string is identical to its constant name, so a value seen in logs maps straight
     * back to the constant.
     */
    @Keep
    object AXIS_UPI_COMMANDS{
        const val GET_SIM_DETAILS = "GET_SIM_DETAILS"
        const val GET_PERMISSION = "GET_PERMISSION"
        const val CHECK_PERMISSION = "CHECK_PERMISSION"
    }

    // Keys for SharedPref file values
    @Keep
    object SHARED_PREF_KEYS {
        /**
         * Members declared var can be reassigned at runtime, and every later read or write would
         * then use the new key name. Keys are matched exactly and are case-sensitive.
         */
        var MERCHANT_STATE = "merchant_state"
        @JvmField
        var AUTH_TOKEN = "auth_token"
        var TWO_PARTY_TOKEN = "two_party_token"
        val SENTRY_TXN_SAMPLING_RATE = "sentry_txn_sampling_rate"
        @JvmField
        var SIM_ID = "sim_id"
        @JvmField
        var SIM_SLOT_NUM = "sim_slot_num"
        var BANK_LIST_HASH_VALUE = "bank_list_hash_value"
        var CACHED_ERROR_MAPPING = "cached_error_mapping"
        var ERROR_MAPPING_HASH_VALUE = "error_mapping_hash_value"

        var AUTH_TOKEN_EXPIRY = "auth_token_expiry"
        var DEVICE_ID = "device_id"
        /**
         * Unlike the other keys, this value is upper case, so any lookup must use exactly this
         * spelling.
         */
        val IS_DEVICE_ONBOARDED = "IS_DEVICE_ONBOARDED"
        var IS_DEVICE_BOUND = "is_device_bound"
        var IS_ACCOUNT_LINKED = "is_account_linked"
        var PREF_UNIQUE_ID = "pref_unique_id"
        /**
         * The only const in this object, so its value is inlined at compile time, while the other
         * members are read at runtime.
         */
        const val REGISTERED_MOBILE_NUMBER_2P = "registered_mobile_number_2p"
    }

    // Olive SDK Error Codes which will be coming from Olive for error prone cases.
    @Keep
    object OLIVE_SDK_ERROR_CODES {
        /**
         * The codes are strings, not numbers, so the leading zero in "01" is kept and comparisons
         * are by exact text.
         */
        const val INVALID_OTP = "ZR" //Invalid Otp Error code
        const val INVALID_UPI_PIN = "ZM" //Invalid upiPin entered
        const val UPI_PIN_ENTRY_ATTEMPTS_EXCEEDED = "Z6" //Upi Pin Entry Attempts Exceeded
        const val TIMED_OUT = "91" //Timed out
        const val TOKEN_EXPIRED = "401" //Token expired, session timed out.
        const val AXIS_ERROR = "01" //Axis error
    }

    @Keep
    object NPCI_ERROR_CODES {
        /**
         * Each code here has a matching text under the same name in ERROR_DESCRIPTIONS, for
         * example U91 pairs with "BENEFICIARY BANK HIGH RESPONSE".
         */
        const val U91 = "U91" //Bene bank not responding
        const val U90 = "U90" //Remitter bank not responding
        const val U92 = "U92" //Payer PSP not available
    }

    /***
     * These are our internally created error codes
     */
    @Keep
    object ERROR_CODES {
        /**
         * DEFAULT and UNKNOWN_ERROR have the same value, so a caller comparing codes cannot tell
         * them apart.
         */
        const val DEFAULT = "UNKNOWN_ERROR"
        const val REQUEST_ERROR = "REQUEST_ERROR"
        const val INTERNET_UNAVAILABLE = "NO_INTERNET_CONNECTION"
        const val CREDENTIALS_CHANGE_MISMATCH = "CREDENTIALS_MISMATCH"
        /**
         * Callers receive the value, which starts with "2P", not the constant name.
         */
        const val WRAPPER_SDK_TIMEOUT = "2P_SDK_TIMEOUT"
        const val PERMISSION = "PERMISSION_ERROR"
        const val AXIS_SDK_CRASH = "AXIS_SDK_CRASH"
        const val INVALID_MOBILE_NUMBER = "INVALID_MOBILE_NUMBER"
        const val BALANCE_FETCH = "BALANCE_FETCH_ERROR"
        const val HANDLE_MISMATCH = "HANDLE_MISMATCH"
        const val CUSTOMER_ID_MISMATCH = "CUSTOMER_ID_MISMATCH"
        const val INIT_NOT_CALLED = "INIT_NOT_CALLED"
        const val MERCHANT_KEY_MISMATCH = "MERCHANT_KEY_MISMATCH"
        const val UNSUPPORTED_VERSION = "UNSUPPORTED_VERSION"
        const val USER_CANCELED = "USER_CANCELED"
        /**
         * The name and the value differ: callers receive "NO_LINKED_ACCOUNTS_FETCHED", not
         * "NO_BANK_ACCOUNT_LINKED".
         */
        const val NO_BANK_ACCOUNT_LINKED = "NO_LINKED_ACCOUNTS_FETCHED"
        /**
         * Callers receive "SIM_NOT_FOUND" as the code, not the constant name.
         */
        const val SIM_CARD_REMOVED = "SIM_NOT_FOUND"
        const val VPA_DOES_NOT_EXIST = "VPA_DOES_NOT_EXIST"
        const val RESPONSE_PARSE_ERROR = "RESPONSE_PARSE_ERROR"
        const val EXCEPTION = "EXCEPTION"
        const val INVALID_REQUEST = "INVALID_REQUEST"
        const val FEATURE_UNAVAILABLE = "FEATURE_UNAVAILABLE"
        const val SDK_INIT_ERROR = "SDK_INIT_ERROR"
        const val NO_BANK_FOUND = "NO_BANK_FOUND"
        const val REFRESH_TOKEN_RETRY_ATTEMPTS_EXCEEDED = "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED"
        const val TPV_BANK_ACCOUNT_NOT_FOUND = "TPV_BANK_ACCOUNT_NOT_FOUND"
        const val TPV_RESTRICTED = "TPV_RESTRICTED"
        const val UNKNOWN_ERROR = "UNKNOWN_ERROR"
    }

    /***
     * These are descriptions for errors
     */
    @Keep
    object ERROR_DESCRIPTIONS {
        /**
         * DEFAULT and UNKNOWN_ERROR hold identical text, as do USER_ABORTED_FLOW and
         * USER_CANCELED, so the user sees the same message in either case.
         */
        const val DEFAULT = "Something went wrong. Please try again."
        const val INTERNET_UNAVAILABLE = "There is no internet connection to proceed further. Turn on your mobile data and try again."
        const val PERMISSION = "We need the required permissions to proceed further. Enable them from your settings and try again."
        const val EMPTY_VPA_GUARD = "Something went wrong. Please try again with another bank account."
        const val FEATURE_UNAVAILABLE = "This feature is not available on this device."
        const val TIMED_OUT = "Timed Out"
        const val INVALID_TOKEN = "Invalid token"
        const val VPA_ALREADY_EXIST = "VPA already exist!"
        const val VPA_DOES_NOT_EXIST_DESCRIPTION = "VPA does not exist for the linked bank account"
        const val VPA_COLLISION = "VPA not allowed for this customer"
        const val FSP_LIST_UNAVAILABLE = "Unable to get FundSourceProviders list."
        const val USER_ABORTED_FLOW = "Flow aborted by the user"
        const val USER_CANCELED = "Flow aborted by the user"
        const val INIT_NOT_CALLED = "RazorpayUpi has not been initialized."
        const val MERCHANT_KEY_MISMATCH = "The key/id passed and the one used when registering are not same"
        const val CREDENTIALS_CHANGE_MISMATCH = "Credentials can't be changed once the user is registered."
        const val INVALID_AMOUNT = "Invalid amount value."
        const val HANDLE_MISMATCH = "The onHandled passed and the one used when registering are not same"
        const val CUSTOMER_ID_MISMATCH = "The customer id passed and the one used when registering are not same"
        const val SDK_INIT_ERROR = "Initialization Error. Please try again."
        /**
         * These texts pair with NPCI_ERROR_CODES by name, for example U90 pairs with "REMITTER
         * BANK HIGH RESPONSE".
         */
        const val U91 = "BENEFICIARY BANK HIGH RESPONSE"
        const val U90 = "REMITTER BANK HIGH RESPONSE"
        const val U92 = "PAYER PSP NOT AVAILABLE"
        const val TURBO_TIMEOUT_RAW_DATA = "Auto timeout by Turbo SDK since Olive didnt respond within specified time limit."
        const val UNSUPPORTED_VERSION = "This version of Razorpay UPI SDK is outdated and not supported anymore."
        const val AXIS_SDK_CRASH = "Crash in Axis Olive SDK"
        const val SIM_CARD_REMOVED = "Required SIM is not present in device. Please try again."
        /**
         * Fallback reason and source labels, given as snake_case tokens rather than sentences.
         */
        const val DEFAULT_REASON = "sdk_error"
        const val DEFAULT_SOURCE = "unknown_source"
        const val DEFAULT_STEP = ""
        const val UNKNOWN_ERROR = "Something went wrong. Please try again."
        const val INVALID_MOBILE_NUMBER_DESC = "Invalid request. Mobile number is mandatory"
        const val BALANCE_FETCH = "Error in fetching account balance."
        const val INVALID_REQUEST_ORDER_ID = "Invalid request. Both order and bank account cannot be passed"
        const val INVALID_REQUEST_CUSTOMER_ID = "Invalid request. Bank account required along with customer id"
        const val WRAPPER_SDK_TIMEOUT = "Something went wrong, Please try again."
        const val PHONE_PERMISSION_NOT_GRANTED = "Please grant phone permission to continue"
        const val REFRESH_TOKEN_RETRY_ATTEMPTS_EXCEEDED = "Your session has expired. Please try again"
        /**
         * This message and the two below are the values in DEPENDENCY_TO_ERROR_MAP; each names the
         * Maven artifact that supplies the missing classes.
         */
        const val RETROFIT2_NOT_BUNDLED = "Couldn't find Retrofit2 library classes. Have you added Retrofit2 (com.squareup.retrofit2:retrofit) dependency in the project?"
        const val RETROFIT2_CONVERTER_NOT_BUNDLED = "Couldn't find Retrofit2 converter library classes. Have you added Retrofit2 converter (com.squareup.retrofit2:converter-gson) dependency in the project?"
        const val FAILURE_PARSING_RESPONSE = "Received invalid response. Please try again later."
        const val OKHTTP_INTERCEPTOR_NOT_BUNDLED = "Couldn't find Okhttp3 logging interceptor classes. Have you added Okhttp3 interceptor (com.squareup.okhttp3:logging-interceptor) dependency in the project?"

        const val NO_BANK_ACCOUNT_LINKED = "No linked accounts found"
        const val TOKEN_EXPIRED = "Your session has expired.Please login again"
        const val NPCI_SDK_NOT_BUNDLED = "Couldn't find RZP Secure Component classes. Have you imported RZP Secure Component AAR file in the project?"
        const val INVALID_TPV_REQUEST = "Invalid request.Customer id required along with Bank account"
        const val TPV_ID_RESTRICTED = "Invalid request. Both order and customer id cannot be passed"
        const val TPV_NO_WHITELISTED_ACCOUNT_FOUND = "No whitelisted account found for the customer"
        const val TPV_BANK_ACCOUNT_NOT_FOUND_DESC = "Account not found. Please contact customer care."
        @JvmField
        val SIM_SELECTION_NEEDED = "SIM selection is not done. Please ask user to select a SIM."
    }

    @Keep
    object SDK_VERSIONS {
        /**
         * Plain vals, not const, so each read goes through a getter. The versions are kept as
         * text.
         */
        val NPCI: String = "1.5.2"
        val AXIS: String = "050923"
    }

    /**
     * A six-digit hex colour with a leading '#', the form that android.graphics.Color.parseColor
     * accepts. Because it is a var, it can be replaced at runtime.
     */
    @JvmField
    var DEFAULT_COLOR = "#005bf2"

    // Prefetch constants
    @JvmField
    var PREFETCH_CONSENT_MSG =
        "Automatically fetch & link my active UPI accounts from top banks "

    /**
     * Keys are fully qualified class names, the form that Class.forName takes. If a lookup for
     * "retrofit2.Retrofit" is made, the value is RETROFIT2_NOT_BUNDLED. HashMap iteration order is
     * unspecified, and the map is mutable but visible only inside this module.
     */
    internal val DEPENDENCY_TO_ERROR_MAP: HashMap<String, String> = hashMapOf(
        // Maps a required library class to the error message used when it is missing
        Pair(
            "retrofit2.Retrofit",
            ERROR_DESCRIPTIONS.RETROFIT2_NOT_BUNDLED
        ),
        Pair(
            "retrofit2.converter.gson.GsonConverterFactory",
            ERROR_DESCRIPTIONS.RETROFIT2_CONVERTER_NOT_BUNDLED
        ),
        Pair(
            "okhttp3.logging.HttpLoggingInterceptor",
            ERROR_DESCRIPTIONS.OKHTTP_INTERCEPTOR_NOT_BUNDLED
        )
    )
}
