// Stand-in for RecaptchaClient of the reCAPTCHA Enterprise SDK: runs an action to get a token.
package com.google.android.recaptcha

interface RecaptchaClient {
    suspend fun execute(action: RecaptchaAction, timeout: Long = 10000L): Result<String>
}
