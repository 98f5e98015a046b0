/*
 * Holds fixed operation names as string constants, each value spelled exactly like its constant
 * name, so a caller passing one to Sentry.startTransaction gets a name such as twoParty.Register.
 */
package com.razorpay.upi.core.sdk.sentry.helper

/**
 * Renaming a value changes the name that any transaction using it is reported under; the
 * identifier and the string can be changed separately.
 */
object TransactionConstants {
    const val Register = "Register"
    const val DeRegister = "DeRegister"
    const val SearchPayments = "SearchPayments"
    const val CreatePayment = "CreatePayment"
    const val GetBalance = "GetBalance"
    const val SetUpiPin = "SetUpiPin"
    const val ChangeUpiPin = "ChangeUpiPin"
    const val ResetUpiPin = "ResetUpiPin"
    const val NumberVerification = "NumberVerification"
    const val LinkVPA = "LinkVPA"
    const val CheckAvailability = "CheckAvailability"
    const val ValidateVPA = "ValidateVPA"
    const val DeleteVPA = "DeleteVPA"
    const val SearchContact = "SearchContact"
    const val BlockContact = "BlockContact"
    const val UnblockContact = "UnblockContact"
    const val SpamContact = "SpamContact"
    const val ClearSDKState = "ClearSDKState"
    const val GetLinkedFundSources = "GetLinkedFundSources"
    const val GetFundSourceProviders = "GetFundSourceProviders"
    const val GetSimDetails = "GetSimDetails"
    const val StartRegistration = "StartRegistration"
    const val GetVerificationStatus = "GetVerificationStatus"
    const val StartVerification = "StartVerification"
    const val GetVerificationToken = "GetVerificationToken"
    const val ResendOTP = "ResendOTP"
    const val Initialize = "Initialize"
    const val SendSMS = "SendSMS"
    const val GetDeviceToken = "GetDeviceToken"
    const val RegisterApp = "RegisterApp"
    const val GetFundSources = "GetFundSources"
    const val GetPermissionsList = "GetPermissionsList"
    /**
     * Values are plain strings, so two constants could share a value without a compile error; all
     * 33 shown here differ.
     */
    const val CheckPermissions = "CheckPermissions"
}
