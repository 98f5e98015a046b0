/*
 * Names the analytics events the UPI SDK reports, and each constant carries a context string that
 * is turned into the final event name. The constants cover SDK operations such as registration,
 * VPA, PIN, transfer, mandate and reward calls, plus error logging, permission checks, and screen
 * and popup names used for UI events. eventName() prefixes the context with upi:turbo_, and the
 * overload taking an AnalyticsEventAction also appends an underscore and that action's verb.
 * AnalyticEventFlow builds its tracked names from these, skips tracking for the ignore constant,
 * and AnalyticsUtil uses error_log for its error reports.
 */
package com.razorpay.upi

/**
 * context is the tail of the reported name: colon-separated for operations and dot-separated for
 * screens and popups. Nothing enforces that contexts are unique, so two constants sharing one
 * would report under the same name.
 */
enum class AnalyticEvent(val context: String) {
    // general
    ignore("ignore"),
    sdk_init("init"),

    get_sim_details("get:sim:details"),
    register("register"),
    axis_sdk("axis:sdk"),
    callback_url("callback:url"),
    bank_list("get:bank:list"),
    bank_account("get:bank:account:list"),
    get_vpa_fetch("vpa:fetch"),
    link_vpa("link:vpa"),
    create_vpa("create:vpa"),
    set_pin("set:pin"),
    reset_pin("reset:pin"),
    change_pin("change:pin"),
    check_available_vpa("check:vpa"),
    deregister("deregister"),
    self_transfer("self:transfer"),
    send_money_to_account("send:money:account"),
    send_money_to_vpa("send:money:vpa"),
    request_money("request:money"),
    transaction_history("transaction:history"),
    pending_transaction_history("pending:transaction:history"),
    validate_vpa("validate:vpa"),
    validate_bank_account("validate:bank:account"),
    add_beneficiary("add:beneficiary"),
    get_beneficiary("get:beneficiary"),
    accept_transaction("accept:transaction"),
    reject_transaction("reject:transaction"),
    raise_query("raise:query"),
    check_query("check:query"),
    get_queries("get:queries"),
    get_blocked_beneficiaries("get:block:beneficiaries"),
    unblock_blocked_beneficiaries("unblock:beneficiaries"),
    get_user_vpa("get:user:vpa"),
    delete_user_vpa("delete:user:vpa"),
    set_user_vpa("set:user:vpa"),
    delete_beneficiary("delete:beneficiary"),
    blocked_beneficiaries("block:beneficiaries"),
    get_balance("get:balance"),
    refresh_token("refresh:token"),
    get_mandate("get:mandate"),
    mandate_list("get:mandate:list"),
    pending_mandate_list("get:pending:mandate:list"),
    active_mandate_list("get:active:mandate:list"),
    history_mandate_list("get:history:mandate:list"),
    authorize_mandate("authorize:mandate"),
    reject_mandate("reject:mandate"),
    pause_mandate("pause:mandate"),
    unpause_mandate("unpause:mandate"),
    revoke_mandate("revoke:mandate"),
    check_transaction_status("check:transaction:status"),

    get_preferences("get:preferences"),
    get_error_mapping("get:error:mapping"),
    get_bank_sdk_config("get:bank:sdk:config"),
    init_bank_sdk("init:bank:sdk"),

    get_upi_accounts("get:upi:accounts"),
    send_money_pay_olive("send:money_pay:olive"),
    create_payment("send:money_create:payment"),
    delink_vpa("delink:vpa"),


    // error
    error_log("error_log"),

    // permission
    ask_permission("ask:permissions"),
    check_permission("check:permissions"),

    send_money("send:money"),
    calculate_cfb("calculate:cfb"),
    reward_eligibility("reward:eligibility"),

    reward_allocate("reward:allocate"),

    //consent data
    post_consent_data("post:consent:data"),

    //accounts info
    prefetch_and_link_accounts("prefetch:and:link:accounts"),

    LINK_BANK_ACCOUNT("link:bank:account"),

    // screen names
    CHECKOUT_SCREEN("checkout.screen"),
    ONBOARDING_HALF_SCREEN("onboarding.half.screen"),
    ONBOARDING_SELECT_BANK_SCREEN("onboarding.select_bank.screen"),
    ONBOARDING_SUCCESS_SCREEN("onboarding.success.screen"),
    ONBOARDING_DEBIT_CARD_DETAILS_SCREEN("onboarding.debit_card_details.screen"),
    ONBOARDING_AADHAAR_VERIFICATION_SCREEN("onboarding.aadhaar_verification.screen"),

    MANAGE_ACCOUNT_SCREEN("manage_account.screen"),
    UPI_ACCOUNTS_SCREEN("my_accounts.screen"),

    // popups
    MANAGE_ACCOUNT_SCREEN_DELINK_POPUP("manage_account.delink_popup")
    ;

    /**
     * Example: for sdk_init and an action whose verb is v, this gives upi:turbo_init_v. The verb
     * values come from AnalyticsEventAction.
     */
    fun eventName(action: AnalyticsEventAction): String {
        return "${eventName()}_${action.verb}"
    }

    /**
     * Used without an action suffix for AnalyticsUtil's error reports, so error_log yields
     * upi:turbo_error_log.
     */
    fun eventName(): String {
        return "upi:turbo_$context"
    }
}
