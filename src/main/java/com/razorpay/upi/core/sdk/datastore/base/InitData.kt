/*
 * Process-wide session and device values kept as singleton fields; reading a lateinit field before
 * assigning it throws UninitializedPropertyAccessException.
 */
package com.razorpay.upi.core.sdk.datastore.base

import com.razorpay.upi.core.sdk.identity.model.IMetadata
import com.razorpay.upi.core.sdk.identity.model.SessionData

object InitData {
    lateinit var customerReference: String
    var merchantUserId: String? = null
    lateinit var deviceFingerprint: String
    lateinit var appId: String
    lateinit var metadata: IMetadata
    lateinit var sessionData: SessionData
    /**
     * Stays empty until some caller assigns it.
     */
    var fingerprintGenerationTimeStamp = ""
    var deviceType: String = "MOBILE"
}
