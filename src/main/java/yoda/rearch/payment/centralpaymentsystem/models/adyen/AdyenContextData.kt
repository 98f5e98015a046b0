package yoda.rearch.payment.centralpaymentsystem.models.adyen

/** What a card payment through Adyen's 3-D Secure needs: the server's token, action and payment data for a request. */
class AdyenContextData(private val requestId: String, private val token: String?, private val action: String?,
                       private val paymentData: String?, private val details: String?, private val securityConfig: SecurityConfig?) {
    class SecurityConfig(val directoryId: String?, val publickey: String?)

    fun requestId() = requestId
    fun token() = token
    fun action() = action
    fun paymentData() = paymentData
    fun details() = details
    fun securityConfig() = securityConfig
}
