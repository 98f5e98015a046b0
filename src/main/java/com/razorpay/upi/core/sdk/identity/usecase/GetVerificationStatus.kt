/*
 * Polls the verification status for a mobile number and SMS content through Poll, using the retry
 * count, delay and total timeout from Config. Each response goes to evaluator, which turns a
 * timeout or exhausted attempts into errors, and otherwise flags whether the status is past mobile
 * verification pending.
 */
package com.razorpay.upi.core.sdk.identity.usecase

import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.identity.model.DeviceBindStatusEnum
import com.razorpay.upi.core.sdk.identity.model.GetVerificationStatusResponse
import com.razorpay.upi.core.sdk.identity.repository.Identity
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Poll
import com.razorpay.upi.core.sdk.network.base.Response

class GetVerificationStatus {
  suspend operator fun invoke(
    mobile: String,
    smsContent: String,
  ): Response<GetVerificationStatusResponse> {
    return Poll.start(
      Config.VERIFICATION_STATUS_RETRY_COUNT,
      Config.VERIFICATION_STATUS_DELAY_MS,
      Config.VERIFICATION_STATUS_TOTAL_TIMEOUT_MS,
      this::evaluator,
    ) {
      Identity.getVerificationStatus(mobile, smsContent)
    }
  }

  /**
   * Timeout is checked before the attempt limit, and both before the response. If both flags are
   * true, the time-out error wins and the last response is dropped.
   */
  fun evaluator(
    response: Response<GetVerificationStatusResponse>,
    isTimedOut: Boolean,
    areMaxAttemptsCompleted: Boolean,
  ): Pair<Boolean, Response<GetVerificationStatusResponse>> {
    // stop POLLING as POLL timed out.
    if (isTimedOut)
      return Pair(
        false,
        Response(
          error =
            CustomError(
              "VERIFICATION_STATUS_TIME_OUT",
              "Time out while polling for sms verification",
              true,
            )
        ),
      )

    // stop POLLING as POLL made max allowed attempts.
    if (areMaxAttemptsCompleted)
      return Pair(
        false,
        Response(
          error =
            CustomError(
              "VERIFICATION_STATUS_MAX_ATTEMPTS_COMPLETED",
              "Maximum number of attempts completed while polling for sms verification",
              true,
            )
        ),
      )

    // check whether mobile verification is still pending.
    val status = response.data?.status
    // A null status, as when data is null, is not pending, so it falls to the true branch with the
    // response unchanged.
    if (status == DeviceBindStatusEnum.MOBILE_VERIFICATION_PENDING) {
      return Pair(false, response)
    }

    return Pair(true, response)
  }
}
