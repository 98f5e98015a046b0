/*
 * Applies a fetched merchant config to the session and reduces it to the gateway token and
 * customer id pair the caller needs; a fetch failure passes through unchanged.
 */
package com.razorpay.upi

internal class MerchantConfigCallback(
    private val session: FundSourceCallbacks,
    private val callback: Callback<Pair<String, String>>,
) : Callback<MerchantConfig> {
    override fun onFailure(error: Error) {
        callback.onFailure(error)
    }

    override fun onSuccess(merchantConfig: MerchantConfig) {
        // gatewayConfig must be present: a null value throws here, before either callback runs.
        session.gatewayConfig = merchantConfig.gatewayConfig!!
        session.sessionKey = merchantConfig.credentials?.publicKey
        val gatewayToken = merchantConfig.token?.gatewayToken
        val customerId = merchantConfig.customer?.id

        if (gatewayToken != null && customerId != null) {
            callback.onSuccess(gatewayToken to customerId)
        } else {
            callback.onFailure(Error.default)
        }
    }
}
