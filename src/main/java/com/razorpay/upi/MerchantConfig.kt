/*
 * MerchantConfig is a read-only Gson response grouping credentials, customer, gateway
 * configuration and token, each null when its key is missing.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

class MerchantConfig: RazorpayUpiResponse {
    /**
     * Mapped from the JSON key "creds", not "credentials".
     */
    @SerializedName("creds")
    var credentials: ConfigCredentials? = null
        private set

    @SerializedName("customer")
    var customer: Customer? = null
        private set

    @SerializedName("gateway_config")
    var gatewayConfig: GatewayConfig? = null
        private set

    @SerializedName("token")
    var token: Token? = null
        private set

}
