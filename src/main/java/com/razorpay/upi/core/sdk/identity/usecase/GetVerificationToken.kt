/*
 * Repeatedly fetches an SMS verification token for a SIM through Poll.start, with the retry count,
 * delay and total timeout taken from Config. Each Response is judged by the private evaluator,
 * which returns a flag plus the Response to hand back. The flag is true only when the response
 * carries non-empty smsContent or the INVALID_MOBILE_NUMBER error.
 */
package com.razorpay.upi.core.sdk.identity.usecase

import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.identity.model.GetVerificationTokenResponse
import com.razorpay.upi.core.sdk.identity.repository.Identity
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Poll
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.sim.model.SIM

internal class GetVerificationToken {

    suspend operator fun invoke(
        sim: SIM
    ) = Poll.start(
        maxTries = Config.VERIFICATION_TOKEN_RETRY_COUNT,
        delay = Config.VERIFICATION_TOKEN_DELAY_MS,
        totalMaxTimeOut = Config.VERIFICATION_TOKEN_TOTAL_TIMEOUT_MS,
        evaluator = ::evaluator
    ) {
        Identity.getVerificationToken(sim)
    }

    private fun evaluator(
        response: Response<GetVerificationTokenResponse>,
        isTimedOut: Boolean,
        areMaxAttemptsCompleted: Boolean
    ): Pair<Boolean, Response<GetVerificationTokenResponse>> =
        when {
            // Timeout is checked before attempts and before the response itself, so a response
            // that arrives after the timeout is replaced by this error even if it holds SMS
            // content.
            isTimedOut -> {
                // Passing true as isInternal makes the error surface as UNKNOWN_ERROR, with this
                // code kept in internalCode.
                Pair(
                    false,
                    Response(
                        error = CustomError(
                            code = "VERIFICATION_TOKEN_TIME_OUT",
                            description = "Time out while retrying for sms verification token",
                            true
                        )
                    )
                )
            }
            areMaxAttemptsCompleted -> {
                Pair(
                    false,
                    Response(
                        error = CustomError(
                            code = "VERIFICATION_TOKEN_MAX_ATTEMPTS_COMPLETED",
                            description = "Maximum number of attempts completed while retrying for sms verification token",
                            true
                        )
                    )
                )
            }
            response.error != null && response.error?.code == "INVALID_MOBILE_NUMBER" -> {
                // An invalid mobile number still ends polling as accepted
                Pair(true, response)
            }
            // Any other server error yields false and passes the Response through unchanged.
            response.error != null -> {
                Pair(false, response)
            }
            // A response without an error but with null data or empty smsContent also yields
            // false.
            response.data?.smsContent.isNullOrEmpty() -> {
                Pair(false, response)
            }
            else -> {
                Pair(true, response)
            }
        }
}
