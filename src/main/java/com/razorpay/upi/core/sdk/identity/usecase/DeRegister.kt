/*
 * Deregisters through Identity on a coroutine after validating the activity, and clears shared
 * preferences when the call succeeds, before the result goes to the callback.
 */
package com.razorpay.upi.core.sdk.identity.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.repository.Identity
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import kotlinx.coroutines.launch

class DeRegister {
  operator fun invoke(
    viewDelegate: Activity,
    callback: Callback<String>,
  ) {
    val (success, error) = RuntimeChecks.validate(viewDelegate)
    if (!success) {
      // A failed check is taken to carry a non-null error.
      callback.onFailure(error!!)
      return
    }

    // The handler gets a lambda that reruns this whole use case with the same activity and
    // callback.
    val responseHandler = ThreadHandler(callback) { invoke(viewDelegate, callback) }
    CustomCoroutine.io(responseHandler).launch {
      val dereg = Identity.deRegister()
      if (dereg.data != null && dereg.error == null) {
        // Only runs when data is present and error is absent, and the response is passed on either
        // way, after the clear.
        SharedPreferenceManager.clear(viewDelegate)
      }
      responseHandler.respond(dereg)
    }
  }
}
