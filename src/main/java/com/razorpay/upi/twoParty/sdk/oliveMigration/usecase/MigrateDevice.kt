/*
 * Runs a device migration off the main thread: the invoke operator wraps the caller's callback in
 * a ThreadHandler, launches the repository call on an IO coroutine, and passes the result back
 * through that handler together with an analytics map.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.twoParty.sdk.oliveMigration.helpers.Analytics
import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationApiResponse
import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationRequestBody
import kotlinx.coroutines.launch

internal class MigrateDevice {
  operator fun invoke(
    viewDelegate: Activity,
    migrationRequestBody: MigrationRequestBody,
    callback: Callback<MigrationApiResponse>
  ) {
    // The retry action re-runs the whole migration with the same arguments
    val threadHandler = ThreadHandler(callback) {
      invoke(viewDelegate, migrationRequestBody, callback)
    }
    CustomCoroutine.io(threadHandler).launch {
      // The name is fully qualified because this class shares the simple name MigrateDevice with
      // the repository object.
      val result = com.razorpay.upi.twoParty.sdk.oliveMigration.repository.MigrateDevice
        .executeMigration(migrationRequestBody)
      // When nresult is true, success analytics are built from result.data, which the !! assumes
      // is non-null; otherwise an empty map is passed.
      threadHandler.respond(result, null) { _, nresult, _ ->
        if (nresult) { Analytics.getMigrationApiSuccessHashMap(result.data!!) }
        else hashMapOf()
      }
    }
  }
}
