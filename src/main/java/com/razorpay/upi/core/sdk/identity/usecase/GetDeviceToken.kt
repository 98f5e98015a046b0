/*
 * Fetches a device token for a challenge and its type by passing them straight to Identity, with
 * no runtime checks of its own.
 */
package com.razorpay.upi.core.sdk.identity.usecase

import com.razorpay.upi.core.sdk.identity.model.ChallengeType
import com.razorpay.upi.core.sdk.identity.model.GetDeviceTokenResponse
import com.razorpay.upi.core.sdk.identity.repository.Identity
import com.razorpay.upi.core.sdk.network.base.Response

class GetDeviceToken {
  suspend operator fun invoke(
    challenge: String,
    challengeType: ChallengeType,
  ): Response<GetDeviceTokenResponse> {
    return Identity.getDeviceToken(challenge, challengeType)
  }
}
