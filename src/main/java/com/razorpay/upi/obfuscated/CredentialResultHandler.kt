/*
 * Turns a credential library activity result into a single Callback outcome. Result code 2 becomes
 * an OTP resend failure, a "credBlocks" extra becomes success, an "USER_ABORTED" error becomes an
 * abort failure, and anything else is reported to Sentry and sent back as a credentials failure.
 * The checks run in that order, so code 2 wins even when cred blocks are present.
 */
package com.razorpay.upi.obfuscated

import android.os.Build
import android.os.Bundle
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.sentry.base.Sentry

internal object CredentialResultHandler {

    fun dispatchCredentialResult(
        resultCode: Int,
        extras: Bundle?,
        credentialCallback: Callback
    ) {
        if (resultCode == 2) {
            val customError = CustomError(
               "OTP_RESEND_REQUEST",
               "Request to resend OTP",
               true
            )

            credentialCallback.onFailure(customError)
            return
        }

        val credBlock = when {
            extras != null && extras.containsKey("credBlocks") -> {
                // From API 33 the typed getSerializable overload is used, while older versions
                // fall back to the deprecated untyped call; both results are cast to HashMap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getSerializable(
                        "credBlocks",
                        java.util.HashMap::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    extras.getSerializable("credBlocks")
                } as HashMap<*, *>
            }
            extras != null && extras.getString("error") == "USER_ABORTED" -> {
                // User closed the Credential library flow
                val customError = CustomError(
                    "CL_USER_ABORTED",
                    "Flow aborted by the user.",
                    true
                )
                credentialCallback.onFailure(customError)
                return
            }
            else -> null
        }

        if (credBlock != null) {
            credentialCallback.onSuccess(credBlock)
        } else {
            // The message names the result code and both extras when either is non-empty, so
            // resultCode 0 with error "X" and no errorCode gives "CL Failed with ResultCode0,
            // Error:X, ErrorCode:null".
            val message = resultCode.let {
                val errorMessage = extras?.getString("error")
                val errorCode = extras?.getString("errorCode")
                if (errorMessage.isNullOrEmpty().not() || errorCode.isNullOrEmpty().not()) {
                    "CL Failed with ResultCode${resultCode}, " +
                            "Error:${errorMessage}, ErrorCode:${errorCode}"
                } else {
                    "Common library failed to provide credentials."
                }
            }
            // The failure is reported under the "credBlockEmpty" tag before the caller is told.
            Sentry.captureException(Throwable(message), "credBlockEmpty")

            credentialCallback.onFailure(CustomError("CL_CREDENTIALS_FAILURE", message, true))
        }
    }
}
