/*
 * Fetches NPCI credentials from CLBridge and suspends the caller until the bridge answers through
 * CredentialsCallback. If the stored expiry has passed, it first rotates the token through
 * RegisterToken. The callback resumes the suspended call with the result map or the error. On an
 * error with code "L21", the callback rotates the token in a new coroutine. It then calls the same
 * GetNPCICredentials instance again with the request it captured, lowering that instance's
 * retryOnL21 flag while the second call runs.
 */
package com.razorpay.upi.core.sdk.commonLibrary.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.commonLibrary.base.CLBridge
import com.razorpay.upi.core.sdk.commonLibrary.base.PayloadGenerator
import com.razorpay.upi.core.sdk.commonLibrary.helpers.Token
import com.razorpay.upi.core.sdk.datastore.base.DataManager
import com.razorpay.upi.core.sdk.fundSourceProvider.model.MobileRegistrationFormat
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.model.ChallengeType
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import java.util.HashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * retryOnL21 is mutable state on the instance. Any other invocation whose callback is built while
 * a retry is in flight also sees false and will not rotate.
 */
internal class GetNPCICredentials {

    // Cleared while an L21 retry is in flight so the retried request does not rotate again.
    internal var retryOnL21 = true

    /**
     * The result is (map, null) on success or (null, error) on failure. After an "L21" rotation,
     * the second call's pair is returned unchanged.
     */
    suspend operator fun invoke(
        viewDelegate: Activity,
        fundSourceProviderName: String,
        mobileRegistrationFormat: MobileRegistrationFormat,
        transactionId: String,
        credentialsType: String,
        maskedAccountNumber: String,
        payerAddress: String,
        payeeAddress: String,
        amount: Long,
        keyCode: String,
        xmlPayload: String,
        upiPinLength: Int,
        atmPinLength: Int,
        otpLength: Int,
        payeeName: String? = null,
        verifiedMerchant: Boolean? = null,
        paymentNote: String? = null,
    ): Pair<HashMap<*, *>?, CustomError?> {
        // Rotating before the payload is built keeps the request from going out with a token
        // already past its expiry. A rotation failure returns the rotation error without
        // contacting the bridge.
        val isExpired: Boolean = Token.isTokenExpired(viewDelegate)
        if (isExpired) {
            val response: Response<*> = RegisterToken().invoke(
                DataManager.getSimNumberFromPreferences(viewDelegate),
                ChallengeType.ROTATE,
                viewDelegate
            )
            if (response.error != null) return Pair(null, response.error)
        }
        // Only the payload gets the converted value. The callback keeps the raw paise amount, so a
        // retry converts from the original figure rather than converting twice.
        val amountInRupees = PayloadGenerator.convertPaiseToRupees(amount)
        // The caller stays suspended until the callback resumes this continuation. Each branch of
        // the callback resumes it at most once.
        return suspendCoroutine { cont ->
            CLBridge.getCredentials(
                viewDelegate,
                PayloadGenerator.getRequestPayload(
                    viewDelegate,
                    fundSourceProviderName,
                    mobileRegistrationFormat.format,
                    credentialsType,
                    transactionId,
                    maskedAccountNumber,
                    payerAddress,
                    payeeAddress,
                    amountInRupees,
                    keyCode,
                    xmlPayload,
                    upiPinLength,
                    otpLength,
                    atmPinLength,
                    payeeName,
                    verifiedMerchant,
                    paymentNote,
                ),
                CredentialsCallback(
                    cont,
                    viewDelegate,
                    this,
                    fundSourceProviderName,
                    mobileRegistrationFormat,
                    transactionId,
                    credentialsType,
                    maskedAccountNumber,
                    payerAddress,
                    payeeAddress,
                    amount,
                    keyCode,
                    xmlPayload,
                    upiPinLength,
                    atmPinLength,
                    otpLength,
                    payeeName,
                    verifiedMerchant,
                    paymentNote,
                )
            )
        }
    }
}

/**
 * Holds every argument of the original request so that, after an "L21" rotation, it can replay the
 * same request through the same GetNPCICredentials instance.
 */
internal class CredentialsCallback(
    private val cont: Continuation<Pair<HashMap<*, *>?, CustomError?>>,
    private val activity: Activity,
    private val getNpciCredentials: GetNPCICredentials,
    private val fundSourceProviderName: String,
    private val mobileRegistrationFormat: MobileRegistrationFormat,
    private val transactionId: String,
    private val credentialsType: String,
    private val maskedAccountNumber: String,
    private val payerAddress: String,
    private val payeeAddress: String,
    private val amount: Long,
    private val keyCode: String,
    private val xmlPayload: String,
    private val upiPinLength: Int,
    private val atmPinLength: Int,
    private val otpLength: Int,
    private val payeeName: String?,
    private val verifiedMerchant: Boolean?,
    private val paymentNote: String?,
) :
    Callback<HashMap<*, *>> {
    /**
     * The flag is read once, at construction. The retry's callback is built after the flag is
     * lowered, so it holds false. This callback keeps true even though the flag changes later.
     */
    private val retryOnL21 = getNpciCredentials.retryOnL21

    override fun onSuccess(result: HashMap<*, *>) {
        cont.resume(Pair(result, null))
    }

    override fun onFailure(error: CustomError) {
        // On error code "L21", rotate the token and request the credentials again
        if (error.code == "L21" && retryOnL21) {
            // onFailure is not a suspend function, so the suspending rotation and retry run in a
            // coroutine from CustomCoroutine.io(). The continuation is then resumed from that
            // coroutine.
            CustomCoroutine.io().launch {
                val err = RegisterToken().invoke(
                    DataManager.getSimNumberFromPreferences(activity),
                    ChallengeType.ROTATE,
                    activity
                ).error
                if (err != null) {
                    // A failed rotation returns the original bridge error, still with code "L21",
                    // not the rotation error. This differs from the expiry path in invoke.
                    cont.resume(Pair(null, error))
                } else {
                    // The retry runs the whole invoke again, including the expiry check; another
                    // L21 from the retry is returned to the caller without rotating again.
                    getNpciCredentials.retryOnL21 = false
                    val retried = try {
                        getNpciCredentials(
                            activity,
                            fundSourceProviderName,
                            mobileRegistrationFormat,
                            transactionId,
                            credentialsType,
                            maskedAccountNumber,
                            payerAddress,
                            payeeAddress,
                            amount,
                            keyCode,
                            xmlPayload,
                            upiPinLength,
                            atmPinLength,
                            otpLength,
                            payeeName,
                            verifiedMerchant,
                            paymentNote,
                        )
                    } finally {
                        // The finally block restores the flag even if the retry throws. Later
                        // invocations on this instance can then rotate on "L21" again.
                        getNpciCredentials.retryOnL21 = true
                    }
                    // The second call's pair, whether success or failure, becomes the result of
                    // the original suspended call.
                    cont.resume(retried)
                }
            }
        } else {
            // Errors other than L21, and an L21 from a retry, pass straight through without rotating.
            cont.resume(Pair(null, error))
        }
    }
}
