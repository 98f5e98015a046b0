package com.razorpay

/** The steps of linking that the merchant's loader can show. */
enum class LoaderDataEnum {
    CHECKING_PERMISSIONS,
    ASKING_PERMISSIONS,
    FETCHING_SIM_DETAILS,
    REGISTERING_SIM,
    FETCHING_ACCOUNTS,
    FETCHING_EXISTING_ACCOUNTS,
    FETCHING_BANKS,
    LINKING_ACCOUNT,
    ACCOUNTS_LINKED,
    ACCOUNT_VPA_SET
}
