/*
 * Keeps one process-wide reCAPTCHA client behind a singleton. init builds the single instance, and
 * its constructor starts creating the client on an IO coroutine unless the remote config flag
 * "disable_recaptcha" is true. fetchToken then runs the LOGIN action on the stored client and
 * passes the token and init state to a callback. init must be called before getInstance returns an
 * instance. A fetch that starts before client creation finishes reports a null client. Analytics
 * events record the outcome of each init and fetch.
 */
package yoda.login

import android.app.Application
import android.util.Log
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import yoda.analytics.FireBaseAnalytics
import com.lorvinor.customer.app.OLog
import com.lorvinor.paymentsreact.extension.logIfDogfood
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ReCaptchaManager private constructor(
    application: Application,
    recaptchaApiKey: String
) {
    /**
     * Holds the token from the last successful LOGIN action; a failed fetch resets it to null.
     */
    private var token: String? = null
    /**
     * Stays null until client creation finishes, and for good when the SDK is disabled; it becomes
     * true on success and false on failure.
     */
    private var captchaInitialized: Boolean? = null

    data class CaptchaDetails(
        val token: String?,
        val captchaInitialized: Boolean?,
    )

    companion object {

        private var initialized = false
        private var instance: ReCaptchaManager? = null

        @Synchronized
        fun getInstance(): ReCaptchaManager? {
            // Before init has run, this logs an error and returns null.
            if (initialized.not()) {
                Log.e("ReChapcha", "initCalled is FALSE")
            }

            return instance
        }

        fun init(application: Application, recaptchaApiKey: String) {
            synchronized(this) {
                synchronized(this) {
                    // Any later init call is ignored, so the first application and key passed are
                    // the ones that stay in use.
                    if (!initialized) {
                        instance = ReCaptchaManager(application, recaptchaApiKey)
                        initialized = true
                    }
                }
            }
        }

        fun isReCaptchaSdkDisabled(): Boolean {
            // A missing key or value falls back to false, which leaves the SDK enabled.
            val disabled = FirebaseRemoteConfig.getInstance().getValue("disable_recaptcha")?.asBoolean()?:false
            log("isReCaptchaSdkDisabled() $disabled")
            return disabled
        }

        /**
         * Writes the message to the dogfood log and the app log.
         */
        fun log(msg: String) {
            logIfDogfood("ReCaptcha_log", msg)
            OLog.l("ReCaptcha_log $msg")
        }
    }

    private var client: RecaptchaClient? = null

    // Built on each access so it reflects the current token and init state.
    private val getCaptchaDetails: CaptchaDetails
        get() = CaptchaDetails(token, captchaInitialized)

    init {
        initSdk(application, recaptchaApiKey)
    }

    private fun initSdk(application: Application, RECAPTCHA_SITE_KEY: String) {
        // When disabled, client and captchaInitialized both stay null, so every later fetchToken
        // takes the null-client failure path.
        if (isReCaptchaSdkDisabled()) {
            FireBaseAnalytics.logEvent("recaptcha_sdk_disable")
            log("initSdk() !!!!!! Disabled from firebase")
            return
        }

        MainScope().launch(Dispatchers.IO) {
            Recaptcha.getClient(application, RECAPTCHA_SITE_KEY).onSuccess { client ->
                log("initializeRecaptchaClient() onSuccess()")
                this@ReCaptchaManager.client = client
                captchaInitialized = true

                FireBaseAnalytics.logEventWithParams(
                    "recaptcha_sdk_init",
                    mapOf("status" to "success")
                )
            }.onFailure {
                log("initializeRecaptchaClient() onFailure() $it")
                this@ReCaptchaManager.client = null
                captchaInitialized = false
                FireBaseAnalytics.logEventWithParams(
                    "recaptcha_sdk_init",
                    mapOf("status" to "failure", "reason" to it.message)

                )
            }
        }
    }

    /**
     * Executes the [RecaptchaAction.LOGIN] action and passes the resulting
     * captcha details to [block], on success as well as on failure.
     */
    fun fetchToken(block: (CaptchaDetails) -> Unit) {
        log("fetchToken()")

        MainScope().launch(Dispatchers.IO) {
            // Read the client once, so the null check and execute use the same reference even if
            // initSdk assigns it concurrently.
            val captchaClient = client
            if (captchaClient == null) {
                // The caller is still called back, with any token left from an earlier fetch and
                // the current init flag.
                block(getCaptchaDetails)
                FireBaseAnalytics.logEventWithParams(
                    "recaptcha_sdk_token_fetch",
                    mapOf("status" to "failure", "reason" to "recaptchaClient is NULL")

                )
                log("recaptchaClient is NULL")
                return@launch
            }

            captchaClient.execute(RecaptchaAction.LOGIN).onSuccess { receivedToken ->
                log("fetchToken() success -> Token generated")
                FireBaseAnalytics.logEventWithParams(
                    "recaptcha_sdk_token_fetch",
                    mapOf("status" to "success")
                )
                token = receivedToken
                // block runs on the IO dispatcher thread, so callers must switch threads
                // themselves before touching UI.
                block(getCaptchaDetails)
            }
                .onFailure {
                    log("fetchToken() Failed $it")
                    // Cleared so the callback never receives a token left over from an earlier
                    // fetch.
                    token = null

                    FireBaseAnalytics.logEventWithParams(
                        "recaptcha_sdk_token_fetch",
                        mapOf("status" to "failure", "reason" to it.message)
                    )

                    block(getCaptchaDetails)
                }
        }
    }
}
