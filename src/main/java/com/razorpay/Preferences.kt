package com.razorpay

/** The SDK's preferences for the customer or order. */
class Preferences(val allowOtherAccounts: Boolean)
