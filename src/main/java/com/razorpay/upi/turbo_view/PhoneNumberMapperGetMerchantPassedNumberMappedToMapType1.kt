/*
 * Captures a nullable string-to-string HashMap type for Gson deserialization.
 */
package com.razorpay.upi.turbo_view

import com.google.gson.reflect.TypeToken

internal class PhoneNumberMapperGetMerchantPassedNumberMappedToMapType1 :
    TypeToken<HashMap<String?, String?>?>()
