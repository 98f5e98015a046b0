/*
 * Shared keys and limits for the turbo UI screens: intent and bundle extra keys (PARAM_*),
 * activity request codes, amount bounds, and the SecurePrefs keys under which values such as the
 * permission-denied count, the selected SIM and mobile numbers are stored. Many fields are
 * non-final statics, so every reader sees whatever value was last assigned in the running process.
 */
package com.razorpay.upi.turbo_view;

import androidx.annotation.Keep;

/**
 * Class to define app-wide constants
 */
@Keep
public class UtilConstants {
    public static final String ACTION_LINK_VPA_AND_SET_PIN = "link_vpa_and_set_upi_pin";
    public static final String ACTION_RESET_UPI_PIN = "reset_upi_pin";
    public static final String ACCOUNT_TYPE_CREDIT_CARD = "credit_card";
    public static final String ALL_ACCOUNTS_ALREADY_LINKED = "all_accounts_already_linked";
    /**
     * Distinct from RESET_UPI_PIN_REQUEST_CODE (2000), so a result handler can tell the two
     * launched flows apart.
     */
    public static final int MANAGE_ACTIVITY_REQUEST_CODE = 1000;
    public static final String NO_ACCOUNT_FOUND_DIALOG_FLAG = "no_account_found_dialog_flag";
    public static final String PARAM_CUSTOM_VIEW_CLASS_NAME = "custom_view_class_name";
    public static final String PARAM_KEY_PREFETCH_ALLOW_BUTTON_TITLE = "prefetch_allow_button_title";
    public static final String PARAM_KEY_PREFETCH_CONSENT_MESSAGE = "prefetch_consent_message";
    public static final String PARAM_KEY_PREFETCH_PERMISSION_TITLE = "prefetch_permission_title";
    public static final String PARAM_KEY_PREFETCH_SUPPORT_FLAG = "prefetch_support_flag";
    public static final String PARAM_KEY_USER_CONSENT = "user_consent";
    public static final int RESET_UPI_PIN_REQUEST_CODE = 2000;
    public static final String SHOW_NO_BALANCE = "----";
    public static final String TRANSACTION_STATUS = "transaction_status";
    public static final String PARAM_PAYLOAD = "payload";
public static final String EMPTY_STRING = "";
    /**
     * Boxed Float bounds: the lower limit is 1 and the upper limit is 100000, with
     * MAX_AMOUNT_LIMIT_WITH_MCC at the tighter value of 2000.
     */
    static final Float MIN_AMOUNT_LIMIT = 1f;
    static final Float MAX_AMOUNT_LIMIT = 100000f;
    static final Float MAX_AMOUNT_LIMIT_WITH_MCC = 2000f;
    static final String FROM_ACTIVIY = "from_activity";
    static final String PARAM_BENEFICIARY = "model_beneficiary";
    static final String PARAM_ERROR_MESSAGE = "error_message";
        public static final String PARAM_ACTION = "action";

    static final String PARAM_PAY_DATA = "pay_data";
    static final String PARAM_KEY_BANK = "banks";
    static final String PARAM_KEY_BANK_ACCOUNT = "banks_account";
    public static final String PARAM_VPA = "vpa_obj";
    /**
     * PARAM_TRANS_RESPONSE and PARAM_TRANSACTION_RESPONSE hold the same string, so an extra
     * written under one is read back under the other.
     */
    static final String PARAM_TRANS_RESPONSE = "transaction_response";

    static final String PARAM_KEY_VPA_ACCOUNT = "vpa_account";
    static final String PARAM_PAY_SOURCE = "pay_source";
      static final String PARAM_TRANSACTION_RESPONSE = "transaction_response";
    static final String PARAM_QR_AMOUNT = "qr_amount";
    static final String PARAM_QR_CODE_URL = "qr_code_url";
    static final String PARAM_TRANSACTION_ID = "transaction_id";
    static final String PARAM_VPA_LIST = "vpa_obj_list";
    static final String PREFETCH_ALLOW_BUTTON_TITLE = "Yes, link my accounts";
    static final String PREFETCH_PERMISSION_TITLE = "Allow to fetch and link all your accounts";
    static final String SELECTED_BANK_ACCOUNT = "selected_bank_account";
    static final String TEMP_QR_CODE = "https://api.qrserver.com/v1/create-qr-code/?data=";
    /**
     * Key that UtilApp reads and increments for the permission-denied count, stored as a decimal
     * string.
     */
    static String PERMISSION_DENIED_COUNT = "permission_denied_count";
    static String PRIMARY_FLAG = "primary_flag";
    static String PRIMARY_UPI_ACCOUNT = "primary_upi_account";
    static String SELECTED_BANK = "selected_bank";
    /**
     * Key under which getClassNameAsPerSimDetails stores the matched SIM as Gson JSON.
     */
    static String SELECTED_SIM = "selected_sim";
    static String SELECTED_UPI_ACCOUNT = "selected_upi_account";
    static String UPI_ACCOUNT_LIST = "upi_account_list";
    /**
     * Has no initialiser, so it starts false and resets whenever the process restarts.
     */
    static boolean IS_UPI_DISCLAIMER_SHOWN;
    static String WARNING_FLAG = "warning_flag";
    public static final String RAZORPAY_SUPPORT_URL = "https://vendor.example/support";

    /**
     * Class to declare shared preference keys as constants
     */
    @Keep
    public static class SHARED_PREF_KEYS {

        public static String MERCHANT_KEY = "merchant_key";
        /**
         * Its stored value is compared with each SIM's last 10 digits when choosing a SIM.
         */
        public static String MOBILE_NUMBER = "mobile_number";
        /**
         * Separate from MOBILE_NUMBER; setOnboardedNumber writes it and getOnboardedNumber reads
         * it.
         */
        public static String ONBOARDED_MOBILE_NUMBER = "onboard_mobile_number";
        public static String RZP_CUST_ID = "rzp_cust_id";
        public static String RZP_ORDER_ID = "rzp_order_id";
        static String HANDLE = "handle";
        static String MERCHANT_PASSED_MOBILE_NUMBER = "merchant_passed_mobile_number";
        static String PACKAGE_NAME = "package_name";
        static String TURBO_UI_NUMBER_MAP = "turbo_ui_number_map";


    }

}
