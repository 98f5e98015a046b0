/*
 * Gathers the client's shared constants: int ids for server operations and results, int error
 * codes in the 600s, string keys for config, headers, deep links and analytics events, time
 * limits, amount bounds, and a few nested constant groups and enums. Nothing here runs. Every int
 * and String field is a compile-time constant, so the compiler copies its value into each class
 * that reads it, and a changed value reaches a caller only when that caller is recompiled. Several
 * ints share a value: 100, 105, 214, 716, 765 and 781 are each held by two int fields. Equality on
 * the number alone therefore does not identify a single constant.
 */
package com.lorvinor.olamoneyrest.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds only static members, and nothing here creates an instance. Fields are grouped loosely
 * rather than sorted by value, so search the whole class for a number before reusing it.
 */
public class Constants {
    /**
     * Operation ids are plain ints with no enum or range check behind them, and any int is
     * accepted where one is expected. A new id should differ from every value already in the
     * class, including the result and error codes further down.
     */
    public static final int HANDLE_CREDIT_REPAYMENT = 692;
    public static final int GET_DORTARIX_STATUS = 694;
    public static final int GET_RETRIED_BILL_OPERATION = 695;
    public static final int GET_PP_DASHBOARD_OPERATION = 696;
    public static final int GET_ADD_MONEY_OPERATION = 697;
    public static final int REPEAT_ADD_MONEY_OPERATION = 698;
    public static final int GET_ADD_MONEY_DORTARIX_STATUS_OPERATION = 699;
    public static final int GET_ONBOARDING_CONFIG = 700;
    /**
     * 713 here, while GET_STATUS further down is 711, and 712 between them is
     * SUBMIT_TRANSACTION_ISSUE_OPERATION.
     */
    public static final int GET_STATUS_ONCE = 713;
    public static final int SUBMIT_TRANSACTION_ISSUE_OPERATION = 712;
    public static final int UPLOAD_DOCUMENTS_OPERATION = 710;
    public static final int GET_WALLET_DASHBOARD_OPERATION = 715;
    public static final int GET_OM_DASHBOARD_OPERATION = 714;
    public static final int GET_OM_CARD_OPTIONS = 719;
    public static final int GET_POSTPAID_DETAILS = 720;
    public static final int GIVE_PP_WHATSAPP_CONSENT = 721;
    public static final int REMOVE_PROGRESS = 722;
    public static final int GET_BALANCE_SPLIT_OPERATION = 723;
    public static final int CHECK_EXISTENCE_OPERATION = 724;
    public static final int LOGIN_OPERATION = 725;
    public static final int COMPLETE_LOGIN_OPERATION = 726;
    public static final int RESEND_SFA_LOGIN_OPERATION = 727;
    public static final int SIGN_UP_OPERATION = 728;
    public static final int VALIDATE_PASSWORD_RESET_OTP_OPERATION = 733;
    public static final int PASSWORD_RESET_OTP_OPERATION = 732;
    public static final int UPDATE_PASSWORD_OPERATION = 729;
    public static final int REFRESH_TOKEN = 730;
    public static final int LOGOUT_OPERATION = 731;
    public static final int GET_BENEFICIARIES_OPERATION = 737;
    public static final int VALIDATE_BENEFICIARIES_OPERATION = 739;
    public static final int ADD_BENEFICIARIES_OPERATION = 738;
    public static final int DELETE_BENEFICIARIES_OPERATION = 741;
    public static final int UPDATE_BENEFICIARIES_OPERATION = 742;
    public static final int RESEND_BENEFICIARIES_OTP_OPERATION = 740;
    public static final int IFSC_SEARCH_OPERATION = 735;
    public static final int IFSC_VALIDATE_OPERATION = 736;
    public static final int GET_PAYMENT_LIMITS_OPERATION = 743;
    public static final int VALIDATE_PAYMENT_LIMIT_OPERATION = 744;
    public static final int RESEND_PAYMENT_LIMIT_OTP_OPERATION = 745;
    public static final int UPDATE_PAYMENT_LIMIT_OPERATION = 746;
    /**
     * Holds 716, the same value as GET_SUPPORT_DIRECTION_OPERATION near the end of the class. Java
     * rejects two case labels with equal constants in one switch, so the two cannot be separate
     * branches there.
     */
    public static final int DELETE_SI_OPERATION = 716;
    public static final int REMIT_SERVICE_BREAKUP_OPERATION = 758;
    public static final int REMIT_SERVICE_QUERY_OPERATION = 757;
    public static final int REMIT_SERVICE_CAPTURE_OPERATION = 755;
    public static final int REMIT_RESEND_OTP_OPERATION = 756;
    public static final int REMIT_SERVICE_INITIATE_OPERATION = 754;
    public static final int GET_MERCHANT_FROM_QR_CODE_OPERATION = 759;
    public static final int GET_MERCHANT_NAME_FROM_PHONE_OPERATION = 760;
    public static final int PUT_FEEDBACK_OPERATION = 753;
    public static final int GET_FEEDBACK_DETAILS_OPERATION = 752;
    public static final int GET_PROFILE_OPERATION = 751;
    public static final int GET_PARTNER_INFO_OPERATION = 747;
    public static final int GET_OFFERS_OPERATION = 749;
    public static final int FETCH_OFFER_ERROR = 750;
    public static final int RECHARGE_METRO_CARD_OPERATION = 748;
    /**
     * Equals LOAD_MONEY_OPERATION (105) in the payment group, and directly follows the pay result
     * codes 100 to 104. A comparison against 105 matches either name.
     */
    public static final int IGNORE_RESULT = 105;
    public static final int COMPLETE_SIGNUP_OPERATION = 764;
    /**
     * Starts with a slash, so it is a path to be joined to a host rather than a full URL.
     * Concatenating it onto a base that already ends in '/' gives a double slash.
     */
    public static final String PP_ONBOARDING_ENDPOINT = "/credit-app/acceptcredit";
    public static final int GET_CHARGE_STATUS_OPERATION = 213;
    public static final int UTILITY_BILL_PAYMENT_OPERATION = 207;
    public static final int PAYMENT_TOKENS_OPERATION = 205;
    /**
     * Bank labels are mostly upper-case codes, but the last one holds a two-word name with a
     * space. String.equals against a server value matches only that exact spelling and case.
     */
    public static final String ICICI_BANK = "ICICI";
    public static final String HDFC_BANK = "HDFC";
    public static final String AXIS_BANK = "AXIS";
    public static final String SBI_BANK = "SBI";
    public static final String CANARA_BANK = "CANARA";
    public static final String YES_BANK = "Yes Bank";
    public static final int TRANSFER_OPERATION = 156;
    public static final int GET_SELECT_SUBSCRIBE_OPERATION = 165;
    public static final int GET_SI_SUBSCRIBE_OPERATION = 215;
    public static final int GET_BANNER_LIST_OPERATION = 216;
    public static final int GET_PAYZAPP_BILL_OPERATION = 220;
    public static final int CAPTURE_PAYZAPP_OPERATION = 221;
    public static final int FETCH_OPERATORS_OPERATION = 222;
    public static final int CANCEL_TRANSACTION_OPERATION = 233;
    public static final int GET_EXTERNAL_PAYMENT_BREAKUP_OPERATION = 234;
    public static final int START_DEBIT_OPERATION = 235;
    public static final int DIRECT_PAY_OPERATION = 236;
    /**
     * Caps for recent-item lists: 10 for the full list, 3 on the dashboard and 4 for the other
     * dashboard list. A cap of 3 keeps indices 0 to 2.
     */
    public static final int MAX_RECENTS = 10;
    public static final int MAX_DASHBOARD_RECENTS = 3;
    public static final int MAX_DASHBOARD_PAYU_RECENTS = 4;
    /**
     * Shares 214 with GET_OPERATOR_CIRCLE_DETAIL_OPERATION a few lines below. It sits one above
     * GET_CHARGE_STATUS_OPERATION (213).
     */
    public static final int GET_CHARGE_STATUS_OPERATION_FINAL_CALL = 214;
    public static final int GET_RECENTS_OPERATION = 212;
    public static final int GET_SI_USER_INFO_OPERATION = 210;
    public static final int GET_CONFIG_OPERATION = 211;
    public static final int GET_COUPON_OPERATION = 209;
    public static final int MERCHANT_TRANSFER_OPERATION = 685;
    public static final int GET_RECHARGE_STATUS_OPERATION = 208;
    public static final int GET_MOBILE_RECHARGE_OPERATION = 160;
    public static final int GET_MOBILE_BILL_OPERATION = 161;
    public static final int GET_OPERATOR_DETAIL_OPERATION = 158;
    public static final int GET_OPERATOR_CIRCLE_DETAIL_OPERATION = 214;
    public static final int GET_PLAN_LIST_OPERATION = 159;
    public static final int FETCH_UTILITY_BILL_DETAILS_OPERATION = 206;
    public static final int GET_MERCHANT_NAME_OPERATION = 680;
    public static final int TRANSFER_CREDIT_OPERATION = 675;
    public static final int TRANSFER_CREDIT_OPERATION_AFTER_LOAD = 676;
    public static final int GET_CARD_DETAIL_OPERATION = 670;
    public static final int GET_BILL_FOR_REPAYMENT = 691;
    public static final int UPI_RECHARGE_STATUS_OPERATION = 690;
    public static final int INITIATE_UPI_RECHARGE_OPERATION = 688;
    public static final int GET_USER_CONFIG_OPERATION = 686;
    public static final int GET_UPI_LIST_OPERATION = 687;
    /**
     * 1 marks add and 2 marks update. These numbers also equal SIDE_LEFT and SIDE_TOP, so the two
     * sets must not be compared with each other.
     */
    public static final int BENEFICIARY_TYPE_ADD = 1;
    public static final int BENEFICIARY_TYPE_UPDATE = 2;
    public static final int GET_PAYU_STATUS = 693;
    public static final String JSON_ERROR = "json_error";
    public static final String MERCHANT_KEY = "payu_merchant_id";

    /**
     * Payment result codes run 100 to 104 in a row: success, not logged in, no balance,
     * insufficient balance, failure. 100 is also GET_BALANCE_OPERATION, so result codes and
     * operation ids must not be mixed in one comparison.
     */
    public static final int PAY_SUCCESS = 100;
    public static final int NLOGGEDIN = 101;
    public static final int NOBALANCE = 102;
    public static final int INSUFFBALANCE = 103;
    public static final int PAY_FAILED = 104;
    public static final String ACTION_CLICK = "action";
    public static final String BUTTON_CLICK = "button";
    public static final String INFO_CLICK = "info";
    /**
     * Holding these messages as constants means every null or invalid-argument check reports the
     * same wording. Editing one changes the text at every use.
     */
    public static final String CONTEXT_NULL_MESSAGE = "Context passed was null";
    public static final String CALLBACK_NULL_MESSAGE = "The callback object sent is null.";
    public static final String REQUEST_CALLBACK_NULL_MESSAGE = "The callback and request object sent is null.";
    public static final String REQUEST_PARAM_MESSAGE = "The Request object sent for server call is null or invalid.";
    /**
     * Ends with a space so a status number can be appended directly: concatenating 503 gives
     * "...Server sent status code 503".
     */
    public static final String SERVER_STATUS_CODE_MESSAGE = "Bad response from server. Server sent status code ";
    public static final String INVALID_BILL_MESSAGE = "The Signed bill that you provided is invalid. Please check";
    public static final String ILLEGAL_ARGUMENT_MESSAGE = "One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.";
    public static final String ACCESS_ERROR_MESSAGE = "The user is either not logged in or the access token is corrupted. Log the user in again.";
    public static final String CLIENT_NULL_MESSAGE = "OlaClient is in an illegal state. Please reinitialise.";
    public static final String AMOUNT_ERROR_MESSAGE = "Amount is more or less than the allowed limits";
    public static final String CONTEXT = "context";
    //Magic numbers for errors.
    public static final int MAPPING_ERROR = 601;
    /**
     * Error codes here span 600 to 640 and are declared out of numeric order, with MAPPING_ERROR
     * (601) placed above PARSE_ERROR. FIELD_ERROR (625) and RECEIVER_ACCOUNT_ERROR (655), declared
     * later, belong to the same band.
     */
    public static final int PARSE_ERROR = 600;
    public static final int IO_ERROR = 605;
    public static final int SERVER_ERROR = 615;
    public static final int AMOUNT_ERROR = 620;
    public static final int ACCESS_ERROR = 630;
    /**
     * 636 sits between URL_ERROR (635) and NO_INTERNET_ERROR (637), so a new code in this band
     * must avoid all three.
     */
    public static final int MAX_TRIES_LIMIT = 636;
    public static final int URL_ERROR = 635;
    public static final int TIMEOUT_ERROR = 640;
    public static final int NO_INTERNET_ERROR = 637;
    /**
     * 1000 * 60 * 60 = 3,600,000 is computed in int and then widened to long. It fits well under
     * the int limit of about 2.1 billion, but multiplying by a further 1000 before widening would
     * overflow.
     */
    public static final long MILLIS_IN_HOUR = 1000 * 60 * 60;
    /**
     * The L suffix makes the arithmetic long: 20 * 60 * 1000 = 1,200,000 milliseconds, which is 20
     * minutes, in the same unit as MILLIS_IN_HOUR.
     */
    public static final long BILL_TIMEOUT = 20 * 60 * 1000L;


    /****** Payment constants ******/
    public static final int CHARGE_OPERATION = 110;
    /**
     * Payment operation ids fall between 100 and 145. GET_TRANSACTIONS_OPERATION_WITH_OPTIONS is
     * 131, one above the plain transactions call (130).
     */
    public static final int VERIFY_OFFER_OPERATION = 145;
    public static final int GET_TRANSACTIONS_OPERATION = 130;
    public static final int GET_TRANSACTIONS_OPERATION_WITH_OPTIONS = 131;
    public static final int GENERATE_OTP_OPERATION = 120;
    public static final int VALIDATE_OTP_OPERATION = 125;
    public static final int LOAD_MONEY_OPERATION = 105;
    public static final int LOAD_NETBANKING_OPERATION = 108;
    public static final int SAVE_CARD_OPERATION = 107;
    public static final int GET_BALANCE_OPERATION = 100;
    public static final int LOAD_SAVED_CARDS_OPERATION = 106;
    /**
     * Ten characters exactly, so a number written with a country prefix or spaces has a different
     * length and will not equal this value.
     */
    public static final int PHONE_NUMBER_LENGTH = 10;
    /**
     * An int, while the load bounds below are doubles. Comparing a double amount with it promotes
     * 5000 to 5000.0, so 5000.5 is above it.
     */
    public static final int MAX_TRANSFER_AMOUNT = 5000;
    /**
     * The d suffix makes both bounds doubles, so they compare directly with fractional amounts.
     * For example, 99.99 is below the minimum of 100 and 10000.01 is above the maximum of 10000.
     */
    public static final double MIN_LOAD_VALUE = 100d;
    public static final double MAX_LOAD_VALUE = 10000d;

    public static final String PREPAID = "prepaid";
    public static final String POSTPAID = "postpaid";
    public static final String HYPERLINK = "hyperlink";
    public static final String DEEPLINK = "deeplink";
    public static final String WALLET_DASHBOARD = "wallet_dashboard";
    public static final String ACCEPT_POSTPAID = "accept_pp_pay";
    public static final String DIRECT_PAY = "debit_pay_direct";
    public static final String RECENT = "recent";
    /**
     * HTTP header names, which the HTTP standard matches without regard to case, so "install-id"
     * and "Install-Id" are the same header. INSTALLATION_ID is a separate key with different text.
     */
    public static final String INSTALL_ID = "Install-Id";
    public static final String INSTALLATION_ID = "installId";
    public static final String DEVICE_TYPE = "Device-Type";
    public static final String DEVICE_LOCATION = "Device-Location";
    public static final String IP_ADDRESS = "Device-IP";
    public static final String APP_NAME = "OlaCabs";
    public static final String NETBANKING = "netbanking";
    public static final String CAMPAIGN = "campaign";
    public static final String EXACT = "EXACT";
    public static final String EXACTDOWN = "EXACTDOWN";
    public static final String EXACTUP = "EXACTUP";
    public static final String P2P = "p2p";
    public static final String CREDIT_CARD = "credit card";
    public static final String DEBIT_CARD = "debit card";
    public static final String CASH_CARD = "cash card";
    public static final String SAVED_CARD = "saved card";
    public static final String WEB_APP = "web_app";
    public static final String P2P_CREDIT = "p2pcredit";
    public static final String P2P_DEBIT = "p2pdebit";
    public static final String DORTARIX_TRANSACTION_MODE_CARD = "CARD";
    public static final String DORTARIX_CHARGED_STATUS = "CHARGED";
    /**
     * Two-letter upper-case mode codes. The two card codes differ only in the first letter, C for
     * credit and D for debit.
     */
    public static final String PAYU_TRANSACTION_MODE_CREDIT_CARD = "CC";
    public static final String PAYU_TRANSACTION_MODE_DEBIT_CARD = "DC";
    public static final String PAYU_TRANSACTION_MODE_NETBANKING = "NB";
    public static final String PAYU_POST_DATA = "postData";
    public static final String PAYZAPP_DISABLED = "disabled";
    /**
     * FAILED_STR and FAILURE_STR are different strings, so a check for one does not match the
     * other. COMPLETED_STR and PAYMENT_SUCCESS hold the same text, as do PENDING_STR and
     * PAYMENT_PENDING.
     */
    public static final String PENDING_STR = "pending";
    public static final String SUCCESS_STR = "success";
    public static final String COMPLETED_STR = "completed";
    public static final String FAILED_STR = "failed";
    public static final String FAILURE_STR = "failure";
    public static final String CREDIT_HISTORY = "credit_history";
    public static final String ERROR_URL = "URL";
    public static final String ERROR = "error";
    /**
     * Java names are case-sensitive, so ERROR and Error are separate fields: the first holds
     * "error" and this one holds "description".
     */
    public static final String Error = "description";
    public static final String KYC_SHOWN_EXTRA = "kyc_shown";


    public static final String IMAGE_DIRECTORY = "images";
    public static final String INVALID_IMAGE_URL = "NON_URL_FOR_FAILURE";
    /**
     * The four SIDE values 2, 1, 4 and 8 are each a single bit, so they can be OR-ed into one int
     * and tested with &. For example, SIDE_LEFT | SIDE_BOTTOM is 9, and 9 & SIDE_TOP is 0.
     */
    public static final int SIDE_TOP = 2;
    public static final int SIDE_LEFT = 1;
    public static final int BITMAP_SIZE = 30;
    public static final int THUMBNAIL_SIZE = 13;
    public static final String SOURCE_TEXT = "source";
    /**
     * Includes the leading dot, so a file name is built by plain concatenation: "logo" +
     * PNG_EXTENSION gives "logo.png".
     */
    public static final String PNG_EXTENSION = ".png";
    public static final int SIDE_RIGHT = 4;
    public static final int SIDE_BOTTOM = 8;

    /**
     * Request codes 302, 303, 304 and 306 are spread over this class: FINISH_PARENT_ACTIVITY, this
     * field, the add-money request code and WEB_TRANSACTION. New codes of this kind should avoid
     * those values.
     */
    public static final int KYC_REQ_CODE = 303;
    public static final int WEB_TRANSACTION = 306;
    public static final String RESULT_INTENT = "result_intent";

    /**
     * Three different success ints exist: SUCCESS is 777, ACTIVITY_SUCCESS is 200 and PAY_SUCCESS
     * is 100. A comparison must use the one its source produces.
     */
    public static final int SUCCESS = 777;
    public static final int ABOUT_OLA_MONEY = 785;
    public static final int ACTIVITY_SUCCESS = 200;
    public static final int DEVICE_SYNC_INFO = 780;
    /**
     * CREDIT_CONSENT and CREDIT_PROTECT both hold 781, so they cannot be separate case labels in
     * one switch.
     */
    public static final int CREDIT_CONSENT = 781;
    public static final int CREDIT_PROTECT = 781;
    public static final int CREDIT_PROTECT_PAYMENT = 782;
    /**
     * The two-factor OTP ids are 783 and 784. The third validate variant skips to 786 because 785
     * is already taken above.
     */
    public static final int TWOFA_OTP_GENERATE = 783;
    public static final int TWOFA_OTP_VALIDATE = 784;
    public static final int CABS_TWOFA_OTP_VALIDATE = 786;
    public static final int POST_AADHAAR_ZIP = 111;
    public static final int GET_BILL_OPERATION = 115;
    public static final int GET_BILL_WITHOUT_PAYMENT_OPERATION = 116;
    public static final int GET_STATUS = 711;
    public static final int GET_BANNER_IMAGE_OPERATION = 140;
    public static final int GET_BILL_RECEIPT_OPERATION = 226;
    public static final int FETCH_RECEIPT_OPERATION = 229;
    public static final int DELETE_SAVED_CARD_OPERATION = 135;
    public static final int POST_COMPLAINT_OPERATION = 767;


    /****** Merchant transaction types *******/
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentAction {
    }

    /**
     * PaymentAction above has SOURCE retention and no members, so the compiler discards it and it
     * restricts nothing; these stay ordinary Strings. PAYMENT_SUCCESS is "completed", not
     * "success", so it equals COMPLETED_STR rather than SUCCESS_STR.
     */
    public static final String PAYMENT_SUCCESS = "completed";
    public static final String PAYMENT_PENDING = "pending";
    public static final String NONE = "none";
    public static final String BBPS = "bbps";
    public static final String CREDIT = "credit";
    public static final String DEBIT = "debit";

    public static final String DTH = "dth";
    public static final String GAS = "gas";
    /**
     * A String, not an int: "1".equals(x) is true only for the text 1 and never for the int 1.
     * RECENTS_INFLATE_DRAWABLE holds the same text.
     */
    public static final String ONE = "1";
    public static final String CANCEL = "cancel";
    public static final String CASHBACK = "CASHBACK";
    public static final String ADHOC = "ADHOC";
    /**
     * The result and back-click keys pair with request code 304, which lies between
     * FINISH_PARENT_ACTIVITY (302) and WEB_TRANSACTION (306).
     */
    public static final String RAZORPAY_ACTIVITY_RESULT = "RazorPay_Result";
    public static final String RAZORPAY_ACTIVITY_BACK_CLICK = "Back_click";
    public static final int RAZORPAY_ACTIVITY_REQUEST_FOR_ADD_MONEY = 304;

    /*******
     * Application keys
     ******/
    public static final String UNIQUE_SESSION_ID = "session_id";
    public static final String TXN_TYPE_WALLET = "wallet";
    public static final String TXN_HISTORY = "txn_history";
    public static final String INTERNAL_WEB = "internal_web";
    public static final String FAQ = "faq";
    public static final String KYC = "kyc";

    public static final String SIGNATURE_HEADER = "signature";
    public static final String CHANNEL = "channel";
    public static final String TRANSACTION_ID = "transaction_id";
    /**
     * The suffixed postpaid keys are full literals, not built from ACCEPT_POSTPAID
     * ("accept_pp_pay") or CLEAR_POSTPAID ("clear_pp") at runtime. Changing a base value does not
     * change its "_load_n_pay" or "_direct_pay" variants.
     */
    public static final String ACCEPT_POSTPAID_OR_LOAD = "accept_pp_pay_load_n_pay";
    /**
     * PROMISEID ("promiseId") and PROMISE_ID ("promise_id") are different keys, so data stored
     * under one is not found under the other.
     */
    public static final String PROMISEID = "promiseId";
    public static final String PROMISE_ID = "promise_id";
    public static final String ACCEPT_POSTPAID_OR_PAY = "accept_pp_pay_direct_pay";
    public static final String CLEAR_POSTPAID = "clear_pp";
    public static final String CLEAR_POSTPAID_OR_LOAD = "clear_pp_load_n_pay";


    /**
     * Recharge Constants
     */
    public static final String RECHARGE_TYPE = "recharge_type";
    /**
     * MOBILE_PREPAID and MOBILE_POSTPAID hold the same text as SERVICE_TYPE_MOBILE_PREPAID and
     * SERVICE_TYPE_MOBILE_POSTPAID below. The data-card values "data_bill" and "data_recharge"
     * differ from SERVICE_TYPE_DATACARD ("datacard").
     */
    public static final String MOBILE_PREPAID = "mobile_prepaid";
    public static final String MOBILE_POSTPAID = "mobile_postpaid";
    public static final String ELECTRICITY = "electricity";
    public static final String DATACARD_POSTPAID = "data_bill";
    public static final String METRO_RECHARGE = "metro_recharge";
    public static final String AUTO_RECHARGE = "auto_rechrage";
    public static final String DATACARD_PREPAID = "data_recharge";
    public static final String EVERYDAY_CARD = "everyday_card";
    public static final String CARD_MGMT = "everyday_card_mgmt";


    /**
     * Config keys
     */
    public static final String LAUNCH_STATE = "launch_state";
    public static final String DISPLAY_MESSAGE = "display_message";
    public static final String CLEAR_DUES = "clear_dues";
    /**
     * CREDIT_REPAYMENT_LOAD_PAY ("load_pay") and LOAD_PAY ("load_n_pay") are different strings.
     * CREDIT_REPAYMENT_DEBIT has the same text as DEBIT.
     */
    public static final String CREDIT_REPAYMENT_LOAD_PAY = "load_pay";
    public static final String CREDIT_REPAYMENT_DEBIT = "debit";
    public static final String CREDIT_REPAYMENT_OUTSTANDING = "outstanding";
    /**
     * The two repayment mode values are mixed-case names, so a case-sensitive equals matches only
     * the exact capitals.
     */
    public static final String CREDIT_REPAYMENT_MODE_DORTARIX = "DortaRix";
    public static final String CREDIT_REPAYMENT_MODE_RAZOR_PAY = "RazorPay";
    public static final String SERVICE = "service";
    public static final String LOAD_PAY = "load_n_pay";
    public static final String UPSELL_TYPE = "upsell_type";
    public static final String SHOW_RETRY = "show_retry";
    public static final String NEED_INIT_DATA = "need_init_data";
    public static final String INIT_DATA_LOADED = "init_data_loaded";
    public static final String DO_INIT_RETRY = "do_init_retry";
    /**
     * One key and two counts: 4 attempts for production and 2 for staging. Both are plain ints,
     * and nothing in this class chooses between them.
     */
    public static final String PAYU_RETRY_COUNT_KEY = "retry_count";
    public static final int PAYU_RETRY_COUNT_PROD = 4;
    public static final int PAYU_RETRY_COUNT_STAGE = 2;

    public static final String APP_SESSION_ID = "app_session_id";
    public static final String JOURNEY_ID = "journey_id";
    public static final String PATH_ID = "path_id";
    public static final String TENANT = "tenant";
    public static final String SHARED_PREF = "shared_pref";
    public static final String SIM_ID = "sim_id";


    /**
     * 223 follows FETCH_OPERATORS_OPERATION (222) and is a separate id from GET_RECENTS_OPERATION
     * (212).
     */
    public static final int FETCH_RECENT_TRANSACTIONS_OPERATION = 223;


    public static final String CARD_BRAND = "card_brand";
    public static final String CARD_NUMBER = "card_number";


    /*****
     * Journey ID headers
     */
    public static final String FLOW_ID_HEADER = "X-Flow-Id";
    /**
     * Like FLOW_ID_HEADER, an X-prefixed header name. GET_JOURNEY_ID (779) is an operation id, not
     * a header.
     */
    public static final String MFA_ID = "X-Mfa-Id";
    public static final int GET_JOURNEY_ID = 779;


    /**
     * Support flows
     */
    public static final String SUPPORT_TYPE_UNAUTHORISED = "unauthorized";

    /**
     * OM and OC App Name
     */
    public static final String OM_APP_NAME = "OMAPP";
    public static final String OC_APP_NAME = "CabsAPP";
    public static final String OM_SHORTCUT_ID = "#olamoney";
    /**
     * Two shortcut caps, 7 and 3. The '#' at the start of OM_SHORTCUT_ID is part of the id text
     * itself.
     */
    public static final int CD_SHORTCUT_MAX_COUNT = 7;
    public static final int CD_SHORTCUT_MAX_CANCEL_COUNT = 3;


    /**
     * Fully qualified class names kept as text with a trailing ".class". As Strings they are not
     * checked by the compiler, so renaming or moving either class leaves these values unchanged.
     */
    public static final String OC_MAIN_ACTIVITY_CLASSNAME = "com.lorvinor.customer.ui.MainActivity.class";
    public static final String OC_NEW_MAIN_ACTIVITY_CLASSNAME = "yoda.rearch.core.NewMainActivity.class";
    public static final String WHITELISTED_URL = "whitlisted_url";

    /**
     * MILLIS_IN_HOUR is a long, so the multiply is done in long: 3,600,000 * 6 = 21,600,000
     * milliseconds.
     */
    public static final long IN_APP_UPDATE_QUERY_COOLDOWN = MILLIS_IN_HOUR * 6; // 6 hours

    /**
     * Like PaymentAction, a memberless annotation with SOURCE retention. The compiler discards it,
     * it has no runtime effect, and it does not restrict which strings may be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TransactionType {
    }

    public static final String RECENT_TRANSACTION_TYPE_PEER = "peer";
    public static final String RECENT_TRANSACTION_TYPE_PG = "pg";
    public static final String RECENT_TRANSACTION_TYPE_SERVICE_PAYMENT = "servicepayment";
    /**
     * These two differ only in case, and String.equals treats "upi" and "UPI" as different, so
     * each spelling needs its own constant when compared with equals.
     */
    public static final String RECENT_TRANSACTION_PG_UPI = "upi";
    public static final String RECENT_TRANSACTION_PG_UPI_UPPER = "UPI";
    public static final String RECENT_TRANSACTION_PG_DORTARIX = "dortarix";
    public static final String RECENT_TRANSACTION_PG_PAYZAPP = "payzapp";
    public static final String RECENT_TRANSACTION_PG_PAYU = "payu";
    /**
     * In SimpleDateFormat pattern syntax, dd is a two-digit day, MMM a short month name, hh a
     * 12-hour hour from 01 to 12, and a the AM/PM marker. So 14:05 prints as 02:05 PM, and month
     * names and the marker follow the formatter's locale.
     */
    public static final String RECENT_TRANSACTION_DATE_FORMAT = "dd MMM yyyy hh:mm a";
    /**
     * "1" and "2" are text, so they match string values only and never the ints 1 or 2.
     */
    public static final String RECENTS_INFLATE_DRAWABLE = "1";
    public static final String RECENTS_INFLATE_IMAGE = "2";
    public static final String IS_STARTED_FROM_RECENT_TRANSACTION = "is_started_from_recent_transaction";
    public static final String REMIT = "remit";
    public static final String REMIT_ENABLED = "enabled";
    /**
     * 625 falls between AMOUNT_ERROR (620) and ACCESS_ERROR (630). RECEIVER_ACCOUNT_ERROR (655) is
     * the highest code in the band.
     */
    public static final int FIELD_ERROR = 625;
    public static final int RECEIVER_ACCOUNT_ERROR = 655;
    public static final String FIELD_MOBILE_NUMBER = "Mobile Number";
    public static final String BOTTOM_SHEET = "bottom_sheet";
    public static final String WEB_URL = "web_url";
    public static final String SCREEN_LAUNCH = "screen_launch";
    public static final String TRANSACTION_IGNORED = "transaction_ignored";
    /**
     * Same text, "bbps", as BBPS declared earlier.
     */
    public static final String BBPS_SERVICES = "bbps";
    public static final String MESSAGE = "message";
    public static final String SI_PAY = "si_pay";
    public static final String SI_ONBOARDING = "si_onboarding";
    public static final String SI_DEACTIVATE = "si_deactivate";
    /**
     * OM_SI_SETTING holds "ar_setting", with no si_ prefix, so it does not match SI_SETTINGS.
     */
    public static final String OM_SI_SETTING = "ar_setting";
    public static final String SI_SETTINGS = "si_settings";
    public static final String OM_PROD_INFO = "omandroidapp";
    public static final String OC_PROD_INFO = "ocandroidapp";

    /**
     * The debug value, 60000, is five times the production value, 12000. Both are ints, and this
     * class does not fix their unit.
     */
    public static final int API_TIMEOUT_PROD = 12000;
    public static final int API_TIMEOUT_DEBUG = 60000;
    /**
     * Generic request ids outside the operation ranges used elsewhere: PUT is 999 and POST is
     * 1100.
     */
    public static final int POST_API_OPERATION = 1100;
    public static final int PUT_API_OPERATION = 999;
    public static final String API = "api";
    /**
     * Bare host names with no scheme or path, one for production and one for staging. A URL built
     * from them must add the scheme itself.
     */
    public static final String AFM_UI_HOST = "afm-ui.example";
    public static final String AFM_UI_STAGE_HOST = "afm-ui-8080a.stg.corp.example";
    public static final String LOAD_CARDS = "load_cards";
    public static final String DEBIT_PAY = "debit_pay";
    public static final String ADD_MONEY = "add_money";
    public static final String SKIP_ADD_MONEY = "skip_add_money";
    public static final String POSTPAID_ONBOARDING = "postpaid_onboarding";
    /**
     * "personal-loan-dropoff" starts with "personal-loan", so a startsWith check on the shorter
     * value also matches the longer one.
     */
    public static final String PERSONAL_LOAN = "personal-loan";
    public static final String PERSONAL_LOAN_DROP_FF = "personal-loan-dropoff";
    /**
     * The same word in two cases, "all" and "ALL". equals tells them apart; equalsIgnoreCase does
     * not.
     */
    public static final String ALL_SMALL = "all";
    public static final String ALL = "ALL";
    public static final String TOP = "top";
    public static final String MIDDLE = "middle";
    public static final String WITHDRAW = "withdraw";
    public static final String TRUE = "true";
    public static final String STATUS = "status";
    public static final String STATUS_ALREADY_UPGRADED = "already_upgraded";
    public static final String REQUEST_EXPIRED = "request_expired";
    public static final String BAD_REQUEST = "bad_request";
    public static final String USER_CANCELLED = "user_cancelled";
    public static final String USER_SUSPENDED = "user_suspended";
    public static final String UNEXPTECTED_RESULT = "unexpected_result";
    /**
     * "blocked" is contained in both "softblocked" and "unblocked", so a contains or endsWith
     * check for BLOCKED also matches those forms. Only equals tells the three apart.
     */
    public static final String SOFT_BLOCK = "softblocked";
    public static final String BLOCKED = "blocked";
    public static final String UNBLOCKED = "unblocked";
    public static final String AMOUNT = "amount";
    public static final String TYPE = "type";
    public static final String MANDATORY = "MANDATORY";
    public static final String OPTIONAL = "OPTIONAL";
    public static final String OTP = "OTP";
    public static final String PIN = "PIN";
    public static final String BENEFICIARY_ACCOUNT_NUMBER = "beneficiary_account_number";
    public static final String BENEFICIARY_BANK_NAME = "beneficiary_bank";
    public static final String BENEFICIARY_IFSC_CODE = "beneficiary_ifsc_code";
    public static final String BENEFICIARY_PHONE = "beneficiary_phone";
    public static final String BENEFICIARY_USER_NAME = "beneficiary_user_name";
    public static final String BENEFICIARY_ACCOUNT_NAME = "beneficiary_account_name";
    public static final String ERROR_CODE = "errorCode";
    public static final String IS_FROM_WITHDRAWL_OR_TRANSFER = "is_from_withdrawal_or_transfer";
    public static final int FINISH_PARENT_ACTIVITY = 302;
    public static final String FIELD_DEVICE_NUMBER = "deviceNumber";
    /**
     * Same text as CLEAR_POSTPAID, so the two are interchangeable in any string comparison.
     */
    public static final String LANDING_PAGE_CLEAR_PP_DUES = "clear_pp";

    /**
     * Ids 761 to 764 are spread over the class: 761 and 762 just below, 763 here, and 764 for
     * COMPLETE_SIGNUP_OPERATION near the top.
     */
    public static final int RESEND_LOGIN_OTP_OPERATION = 763;
    public static final String PUBLISH_POSTPAID_STATES = "publishPostpaidState";
    public static final int GET_POST_PAYMENT_CARDS = 761;
    public static final int GET_DORTARIX_INIT_PAYLOAD = 762;
    /**
     * These values and the two recent-transaction keys below all begin with "bbps_". A
     * startsWith("bbps_") test matches each of them but not BBPS itself ("bbps").
     */
    public static final String BBPS_Electricity = "bbps_electricity";
    public static final String BBPS_Water = "bbps_water";
    public static final String BBPS_Gas = "bbps_gas";
    public static final String BBPS_DTH = "bbps_dth";
    public static final String BBPS_Landline = "bbps_landline";
    public static final String BBPS_Fasttag = "bbps_fasttag";
    public static final String BBPS_CableTV = "bbps_cable_tv";
    public static final String BBPS_Broadband = "bbps_broadband";
    public static final String BBPS_MOBILE_POSTPAID = "bbps_mobile_postpaid";
    public static final String BBPS_MOBILE_PREPAID = "bbps_mobile_prepaid";
    public static final String BBPS_RECENT_TRANSACTION = "bbps_recent_transaction";
    public static final String BBPS_RECENT_TRANSACTION_LIST = "bbps_recent_transaction_list";
    public static final String CONFIG_URL = "config_url";
    public static final String WEB_REDIRECTION_PP = "web_redirection_to_pp";
    public static final int CHANGE_PASSWORD_OPERATION = 734;
    /**
     * GET_BBPS_TRANSACTIONS_OPERATION and GET_IVR_POLL_OPERATION both hold 765, so they cannot be
     * separate case labels in one switch.
     */
    public static final int GET_BBPS_TRANSACTIONS_OPERATION = 765;
    public static final int GET_IVR_POLL_OPERATION = 765;
    /**
     * Complaint ids span 766 to 769, with POST_COMPLAINT_OPERATION (767) declared earlier.
     * DOWNLOAD_RECEIPT_STREAM (778) sits apart from DOWNLOAD_RECEIPT_OPERATION (770).
     */
    public static final int GET_RECENT_COMPLAINT_OPERATION = 768;
    public static final int GET_COMPLAINT_CONFIG_OPERATION = 766;
    public static final int GET_COMPLAINT_STATUS_OPERATION = 769;
    public static final int DOWNLOAD_RECEIPT_OPERATION = 770;
    public static final int DOWNLOAD_RECEIPT_STREAM = 778;
    public static final int FETCH_BILL_CHARGES_OPERATION = 771;
    public static final String SECTION = "section";
    /**
     * Same text, "type", as TYPE and DeepLink.TYPE_EXTRA.
     */
    public static final String SERVICE_TYPE = "type";
    public static final String SECONDARY_PAGE = "secondary_page";
    public static final String ATTRIBUTES = "attr";
    public static final String RATING_DETAILS = "rating_details";
    public static final String RESPONSE_DATA = "resData";
    public static final String RESPONSE_MESSAGE = "response_message";
    public static final String RequestHttpHeader = "requestHTTPHeaders";
    public static final String RequestURL = "requestURL";
    public static final String ResponseCode = "responseCode";
    public static final String ResponseHeaders = "responseHTTPHeaders";
    public static final String ShowInLink = "ShowInLink";
    public static final String SMS_BODY = "sms_body";
    public static final String SMS_NUMBER = "sms_number";
    public static final String SMS_SENT_ACTION = "sms_sent";
    public static final String TRANSACTION_SPLIT_DIRECT = "direct";
    public static final String TRANSACTION_SPLIT_TYPE_NETBANKING = "NetBanking";
    public static final String UPI_REGEX = ".+@.+";
    /**
     * Shares 716 with DELETE_SI_OPERATION, so equality on the number does not tell the two apart.
     */
    public static final int GET_SUPPORT_DIRECTION_OPERATION = 716;

    /**
     * Several values repeat earlier strings: "p2p" equals P2P, and "peer" equals
     * RECENT_TRANSACTION_TYPE_PEER.
     */
    public static final String SERVICE_TYPE_P2P = "p2p";
    public static final String SERVICE_TYPE_PEER = "peer";
    public static final String SERVICE_TYPE_METRO = "metro";
    public static final String SERVICE_TYPE_LOAN = "loan_repayment";
    public static final String SERVICE_TYPE_DATACARD = "datacard";
    public static final String SERVICE_TYPE_MOBILE = "mobile";
    public static final String SERVICE_TYPE_MOBILE_PREPAID = "mobile_prepaid";
    public static final String SERVICE_TYPE_MOBILE_POSTPAID = "mobile_postpaid";
    public static final String SERVICE_TYPE_LANDLINE = "landline";
    public static final String SERVICE_TYPE_CABLETV = "cable_tv";
    public static final String SERVICE_TYPE_SUBSCRIPTION = "subscription";
    public static final String SERVICE_TYPE_INSURANCE = "insurance";
    public static final String SERVICE_TYPE_HOSPITAL = "hospital";
    public static final String SERVICE_TYPE_MUNICIPAL_SERVICE = "municipal_services";
    public static final String SERVICE_TYPE_MUNICIPAL_TAX = "municipal_taxes";
    public static final String SERVICE_TYPE_EDUCATION = "education_fees";

    /**
     * These sit beside the plain "insurance" value above. An equals check for
     * SERVICE_TYPE_INSURANCE does not match "life_insurance", although a contains check would.
     */
    public static final String SERVICE_TYPE_LIFE_INSURANCE = "life_insurance";
    public static final String SERVICE_TYPE_HEALTH_INSURANCE = "health_insurance";
    public static final String SERVICE_TYPE_ELECTRICITY = "electricity";
    public static final String SERVICE_TYPE_GAS = "gas";
    public static final String SERVICE_TYPE_LPG = "lpg_gas";
    public static final String SERVICE_TYPE_WATER = "water";
    public static final String SERVICE_TYPE_BROADBAND = "broadband";
    public static final String SERVICE_TYPE_P2BANK = "p2bank";
    public static final String SERVICE_TYPE_CREDIT_CARD = "credit_card";
    public static final String SERVICE_TYPE_DTH = "dth";
    public static final String SERVICE_TYPE_FASTAG = "fastag";
    public static final String SERVICE_TYPE_P2M = "p2m";

    /**
     * MAST ("Master") is a prefix of MASTERCARD ("MasterCard"), so startsWith(MAST) accepts both
     * while equals tells them apart.
     */
    public static class CardType {
        public static final String MAES = "Maestro";
        public static final String RUPAY = "RuPay";
        public static final String AMEX = "AMEX";
        public static final String MASTERCARD = "MasterCard";
        public static final String VISA = "VISA";
        public static final String MAST = "Master";
    }

    /**
     * Declared without static, but its fields are compile-time String constants, which Java allows
     * in inner classes. So Constants.Transactions.ChildTransaction.PG is read without creating any
     * instance.
     */
    public class Transactions {
        public class ChildTransaction {
            public static final String PG = "PG";
            public static final String B2B = "B2B";
            public static final String SERVICE_PAYMENT = "Service Payment";

        }
    }

    /**
     * AMOUNT_EXTRA and TYPE_EXTRA hold the same text as the top-level AMOUNT and TYPE, so either
     * constant reads the same key.
     */
    public static class DeepLink {
        public static final String OPERATOR_EXTRA = "operator";
        public static final String AMOUNT_EXTRA = "amount";
        public static final String NUMBER_EXTRA = "number";
        public static final String NAME_DESC_EXTRA = "name";
        public static final String IMAGE_PATH_EXTRA = "uri_path";
        public static final String IMAGE_NAME_EXTRA = "image_name";
        public static final String TYPE_EXTRA = "type";
        public static final String PROVIDER_NAME = "providerName";
        public static final String CARD_TOKEN_EXTRA = "cardToken";
        public static final String FROM_DEEPLINK = "from_deeplink";
    }

    /**
     * Keys for a payment SDK's callback payload. ACTION, MESSAGE and SERVICE repeat top-level
     * values, and INITIATE is declared final static, which means the same as static final.
     */
    public static class DortarixSdkCallback {
        public static final String ACTION = "action";
        public static final String PAYMENT_PAGE = "payment_page";
        public static final String SHOW_LOADER = "show_loader";
        public static final String HIDE_LOADER = "hide_loader";
        public static final String MERCHANT_LOADER = "merchantLoader";
        public static final String BETA_ASSETS = "betaAssets";
        public static final String CLIENT_AUTH_TOKEN_EXPIRY = "clientAuthTokenExpiry";
        public static final String PAYLOAD = "payload";
        public static final String CUSTOMER_ID = "customerId";
        public static final String MERCHANT_ID = "merchantId";
        public static final String CLIENT_ID = "clientId";
        public static final String SERVICES = "services";
        public static final String SDK_PRESENT = "upiSdkPresent";
        public static final String GPAY_ACTION = "upiTxn";
        public static final String ITEM_COUNT = "itemCount";
        public static final String MESSAGE = "message";
        public static final String ERROR_MESSAGE = "errorMessage";
        public final static String INITIATE = "initiate";
        public static final String PROCESS_RESULT = "process_result";
        public static final String DRAW_FROM_STATUS_BAR = "drawFromStatusBar";
        public static final String SKIP_SSL = "skip_ssl";
        public static final String SERVICE = "service";
        public static final String EVENT = "event";
        public static final String PACKAGE_NAME = "package_name";
        public static final String REQUEST_ID = "requestId";
        public static final String DORTARIX_SERVICE = "in.dortarix.hyperpay";
        public static final String DORTARIX_TXN_ID = "dortarix_transaction_id";
    }

    /**
     * CTA is "cta", and PLAIN_CTA, ICON_CTA and DOUBLE_CTA all end in "cta", so an endsWith test
     * cannot tell CTA from the others.
     */
    public static class TileType {
        public static final String CTA = "cta";
        public static final String FLAT = "flat";
        public static final String ELEVATED = "elevated";
        public static final String PLAIN_CTA = "plain_cta";
        public static final String ICON_CTA = "icon_cta";
        public static final String ALERT = "alert";
        public static final String DOUBLE_CTA = "double_cta";
    }

    public static class OnboardingFlow {
        public static final String LOGIN = "login";
        public static final String SIGNUP = "signup";
        public static final String IVR = "ivr";
        public static final String SIM_BINDING = "sim_binding";

    }

    /**
     * Attribute names for bill-payment analytics events. BBPS_TRANSACTION_ID, SESSION_ID, TENANT
     * and ERROR repeat top-level texts, and POSTPAID_PLUS_STATUS is the only mixed-case value.
     */
    public static class BBPSEventAttributes {
        public static final String BBPS_SERVICE = "service_name";
        public static final String FLOW_ID = "flow_id";
        public static final String BBPS_TRANSACTION_ID = "transaction_id";
        public static final String LATITUDE_LONGITUDE = "location";
        public static final String APP_VERSTION = "app_version";
        public static final String DEVICE_OS = "device_os";
        public static final String DEVICE_OS_VERSION = "device_os_version";
        public static final String USER_DEVICE_MODEL = "user_device_model";
        public static final String ERROR = "error";
        public static final String TENANT = "tenant";
        public static final String USER_ID = "user_id";
        public static final String WALLET_KYC_STATUS = "wallet_kyc_status";
        public static final String POSTPAID_PLUS_STATUS = "PP_Plus_status";
        public static final String TIMESTAMP = "timestamp";
        public static final String SESSION_ID = "session_id";
        public static final String PAYMENT_STATUS = "payment_status";
        public static final String OPERATOR = "operator_name";

    }

    /**
     * Casing is mixed: "DTH", "Cabletv" and "Electricity" are capitalised while the rest are lower
     * case, and FASTAG is "ft". Under equals these do not match the SERVICE_TYPE_ values; for
     * example, "DTH" differs from "dth".
     */
    public static class BBPSServiceName {
        public static final String INSURANCE = "insurance";
        public static final String FASTAG = "ft";
        public static final String DTH = "DTH";
        public static final String CABLE_TV = "Cabletv";
        public static final String ELECTRICITY = "Electricity";
        public static final String MOBILE_POSTPAID = "mobile_postpaid";
        public static final String WATER = "water";
        public static final String LPG = "lpg";
        public static final String GAS = "gas";
        public static final String EDUCATION = "education";
        public static final String MUNICIPAL_TAX = "municipal_tax";
    }

    /**
     * Capitalised values that differ in case from SUCCESS_STR and PENDING_STR. "Fail" is neither
     * "failed" nor "failure".
     */
    public static class BBPSServicePaymentStatus {
        public static final String SUCCESS = "Success";
        public static final String FAIL = "Fail";
        public static final String PENDING = "Pending";
    }

    /**
     * Constant names are lower case with underscores, so valueOf matches only the exact text:
     * valueOf("invalid_otp") gives invalid_otp. An unknown string throws IllegalArgumentException,
     * and null throws NullPointerException. Ordinals run from unknown_error at 0 to
     * sale_not_completed at 13, so inserting a value shifts the ordinals after it.
     */
    public enum serverErrorCodes {
        unknown_error,
        missing_parameter,
        invalid_parameter,
        user_blocked,
        invalid_command,
        duplicate_command,
        merchant_not_found,
        user_not_found,
        insufficient_permissions,
        insufficient_funds,
        invalid_otp,
        transaction_not_found,
        monthly_limit_exceeded,
        sale_not_completed
    }

    /**
     * Ordinals run from cash at 0 to outstanding at 3. As with serverErrorCodes, valueOf needs the
     * exact lower-case name, so "CASH" throws IllegalArgumentException.
     */
    public enum BalanceTypes {
        cash,
        ola_points,
        merchant_points,
        outstanding
    }

}
