/*
 * Opens the Google Play services credential hint picker for email-identified Google accounts as
 * soon as an instance is constructed, and passes a picked Credential to the listener. The host
 * activity must route its activity results into handleHintResult, because the picker reports back
 * to the activity under request code 100 and this class only filters on that code. Nothing is
 * stored, and a cancelled or empty result produces no callback.
 */
package yoda.rearch.social

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.HintRequest
import yoda.rearch.SignupAnalytics

/**
 * Hint Picker lets the user pick an account hint as soon as it is created.
 * It does not save any data; the selected [Credential] is handed to the [CredentialListener].
 */
class CredentialHintPicker(private val activity: AppCompatActivity, private val listener : CredentialListener) {
    private val className: String = activity.javaClass.simpleName
    /**
     * Passed to startIntentSenderForResult and matched in handleHintResult, so other request codes
     * used by the host activity must differ from it.
     */
    private val hintRequestCode : Int = 100

    private fun getCredentialsClient(): CredentialsClient {
        return Credentials.getClient(activity)
    }

    private fun buildHintRequest(): HintRequest {
        return HintRequest.Builder()
            .setHintPickerConfig(CredentialPickerConfig.Builder()
                .setShowCancelButton(true)
                .build())
            .setEmailAddressIdentifierSupported(true)
            .setAccountTypes("https://accounts.google.com")
            .build()
    }

    /**
     * Because the picker launches from init, constructing the object immediately shows the UI.
     */
    init {
        launchHintPicker()
    }

    /**
     * Prompt user for hint selection
     */
    private fun launchHintPicker() {
        try {
            val intent : android.app.PendingIntent = getCredentialsClient().getHintPickerIntent(
                buildHintRequest()
            )
            // The shown event is recorded before the sender is started, so it is logged even if
            // starting then throws.
            SignupAnalytics.trackNameEmailAutosuggestShown()
            val intentSender : android.content.IntentSender = intent.intentSender
            activity.startIntentSenderForResult(intentSender, hintRequestCode, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            Log.e(className, "Could not start hint picker Intent", e)
        }
    }

    /**
     * Handles the result of the hint picker started by this class
     */
    fun handleHintResult(requestCode : Int, resultCode : Int, data : Intent?) {
        if (requestCode == hintRequestCode) {
            // Any result code other than RESULT_OK, or a null intent, is ignored.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential : Credential? = data.getParcelableExtra(Credential.EXTRA_KEY)
                // A missing credential extra is also ignored without a callback.
                credential?.let {
                    listener.onCredentialRetrieved(it)
                }
            }
        }
    }

    interface CredentialListener {
        fun onCredentialRetrieved(credential: Credential)
    }
}
