/*
 * Wraps the callback-based CLBridge initialisation in a suspending call that yields the CL service
 * and a challenge for the given device and challenge type.
 */
package com.razorpay.upi.core.sdk.identity.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.commonLibrary.base.CLBridge
import com.razorpay.upi.core.sdk.identity.model.ChallengeType
import org.npci.upi.security.services.CLServices
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GetNPCIChallenge {
  suspend operator fun invoke(
    viewDelegate: Activity,
    deviceId: String,
    challengeType: ChallengeType,
  ): Pair<CLServices?, String?> =
    suspendCoroutine { continuation ->
      CLBridge.initIfRequired(
        viewDelegate,
        object : CLBridge.InitCallback {
          override fun onInitFailure() {
            // An init failure yields null for both parts of the pair rather than throwing.
            continuation.resume(Pair(null, null))
          }

          override fun onInitSuccess(service: CLServices) {
            val challenge = service.getChallenge(challengeType.value, deviceId)
            // The service is returned with the challenge.
            continuation.resume(Pair(service, challenge))
          }
        })
    }
}
