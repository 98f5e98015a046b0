// Stand-in for Recaptcha of the reCAPTCHA Enterprise SDK. A client is set up with Google's
// reCAPTCHA servers, which the JVM host cannot reach: getClient answers a NETWORK_ERROR failure,
// so callers go on without a reCAPTCHA token.
package com.google.android.recaptcha

import android.app.Application

object Recaptcha {

    suspend fun getClient(
        application: Application,
        siteKey: String,
        timeout: Long = 10000L
    ): Result<RecaptchaClient> {
        return Result.failure(
            RecaptchaException(RecaptchaErrorCode.NETWORK_ERROR, "No network connection to the reCAPTCHA service.")
        )
    }
}
