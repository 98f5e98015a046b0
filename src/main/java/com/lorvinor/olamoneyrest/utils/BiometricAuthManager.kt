/*
 * Runs androidx BiometricPrompt authentication for an activity or a fragment and reports the
 * outcome to the BiometricCallback passed in by the caller. On construction it tries to build an
 * AES/CBC/PKCS7 encrypt cipher over an Android Keystore key that requires user authentication.
 * When that cipher exists and the device runs API 30 or newer, the prompt is bound to it through a
 * CryptoObject; otherwise a plain prompt is shown. Each authenticate call first asks
 * canAuthenticate about strong biometrics or device credential, and when none is enrolled it
 * offers a bottom sheet that links to system settings. Errors other than code 5 cancel the prompt
 * and restart the app from its launch activity.
 */
package com.lorvinor.olamoneyrest.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.CancellationSignal
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import java.security.KeyStore
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * The constructor context supplies the executor, the availability check in the fragment path and
 * the app restart. The context given to each authenticate call is stored separately in
 * activityContext and is used for dialogs.
 */
class BiometricAuthManager(
    private val context: Context,
    private val callback: BiometricCallback,
) {
    /**
     * Uses the main-thread executor, so every AuthenticationCallback method runs on the main
     * thread, and so does the UI work those methods start.
     */
    private val executor: Executor = ContextCompat.getMainExecutor(context)

    /**
     * Replaced by initPrompt or initFragmentPrompt on every authenticate call, so
     * cancelAuthentication acts on whichever prompt was built most recently.
     */
    private var biometricPrompt: BiometricPrompt? = null
    private var promptInfo: BiometricPrompt.PromptInfo? = null

    private var cancellationSignal: CancellationSignal? = null
    /**
     * Context of the most recent authenticate call. handleError shows no dialog while this is
     * null, which can happen when the fragment is detached.
     */
    private var activityContext: Context? = null

    private val keyName = "biometric_key"
    /**
     * getSecretKey and generateKey share this alias, so a key created once is loaded again by
     * later managers and later app runs.
     */
    private val keyAlias = "your_key_alias"

    /**
     * Null when key or cipher setup threw. Both authenticate paths then fall back to the plain,
     * non-crypto prompt.
     */
    private var cipherInstance: Cipher? = null
    /**
     * Set when the settings screen is launched and never cleared in this class. Callers read it
     * through isSettingsOpened().
     */
    private var isSettingsOpened = false
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Stops showErrorDialog from showing a second enrollment sheet. It is cleared when the
     * settings button is pressed, and also when an authenticate call finds the session app status
     * set or finds a sheet still showing.
     */
    private var isDialogShown: Boolean = false

    init {
        Log.e("olamoney", "getIntent_13" + isDialogShown)
        // Cipher setup runs at construction time, so on first use this may create the keystore
        // key.
        cipherInstance = createCipher()
        isDialogShown = false
    }

    /**
     * Creates an AES key inside the Android Keystore that is limited to CBC with PKCS7 padding.
     * setUserAuthenticationRequired(true) means the key works only after the user authenticates,
     * which is why the cipher is handed to the prompt as a CryptoObject.
     */
    private fun generateKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore",
        )
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build(),
        )
        val key: SecretKey = keyGenerator.generateKey()
        return key
    }

    /**
     * Creates one signal the first time and returns the same signal afterward. The cancel listener
     * is attached only when this method is the one that creates the signal.
     */
    private fun createCancellationSignal(): CancellationSignal {
        if (cancellationSignal == null) {
            cancellationSignal = CancellationSignal()
            cancellationSignal?.setOnCancelListener { onCancelled() }
        }
        return cancellationSignal!!
    }

    private fun onCancelled() {
    }

    /**
     * Any exception during key lookup, key creation or cipher init makes this return null instead
     * of throwing, so construction never fails because of crypto setup.
     */
    private fun createCipher(): Cipher? {
        return try {
            val secretKey = getSecretKey()
            val cyp = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES
                        + "/" + KeyProperties.BLOCK_MODE_CBC
                        + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7,
            )
            cyp.init(Cipher.ENCRYPT_MODE, secretKey)
            cyp
        } catch (exc: Exception) {
            null
        }
    }

    private fun getSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The AndroidKeyStore provider must be loaded with load(null) before any alias lookup
        // works.
        keyStore.load(null)

        val secretKey: SecretKey = if (keyStore.containsAlias(keyAlias)) {
            keyStore.getKey(keyAlias, null) as SecretKey
        } else {
            generateKey()
        }

        return secretKey
    }

    /**
     * Only BIOMETRIC_ERROR_NONE_ENROLLED gets a response, which is the enrollment dialog. Every
     * other canAuthenticate result is ignored, and the callback is not notified.
     */
    private fun handleError(errorCode: Int) {
        Log.e("olamoney", "getIntent_67")
        when (errorCode) {
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                activityContext?.let { showErrorDialog(it) }
            }
        }
    }

    private fun openSecuritySettings(context: Context) {
        isSettingsOpened = true
        // Uses the general system settings action, not a screen specific to biometric enrollment.
        val intent = Intent("android.settings.SETTINGS")
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Builds a new prompt bound to this activity with AuthCallbackImpl. The PromptInfo built here
     * is used only when the crypto path is not taken.
     */
    private fun initPrompt(activity: AppCompatActivity) {
        biometricPrompt = BiometricPrompt(
            activity,
            executor,
            AuthCallbackImpl(activity),
        )

        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric login for my app")
            .setSubtitle("Log in using your biometric credential")
            .setDeviceCredentialAllowed(true)
            .build()
    }

    fun cancelAuthentication() {
        // Does nothing if no prompt has been built yet.
        biometricPrompt?.cancelAuthentication()
    }

    /**
     * Used only for the crypto path. The androidx library accepts strong biometrics combined with
     * device credential alongside a CryptoObject only from API 30, which is why both authenticate
     * paths compare SDK_INT with R.
     */
    private fun cryptoPromptInfo(): BiometricPrompt.PromptInfo =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric login for my app")
            .setSubtitle("Log in using your biometric credential")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL,
            )
            .build()

    /**
     * When authentication is available, the context must be an AppCompatActivity, because the cast
     * below throws otherwise. A session app status of true is consumed here and also clears
     * isDialogShown, so the enrollment sheet can appear again.
     */
    fun authenticateActivity(context: Context) {
        Log.e("getIntent", "c_" + context + OMSessionInfo.getInstance().appStatus)
        if (OMSessionInfo.getInstance().appStatus) {
            OMSessionInfo.getInstance().setAppStatus(false)
            isDialogShown = false
        }
        activityContext = context
        // Closes a sheet left over from an earlier call so that its flag does not block a new
        // sheet.
        if (bottomSheetDialog?.isShowing == true) {
            bottomSheetDialog?.dismiss()
            bottomSheetDialog?.cancel()
            isDialogShown = false
        }
        val biometricManager = BiometricManager.from(context)
        when (
            val canAuthenticate = biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL,
            )
        ) {
            BiometricManager.BIOMETRIC_SUCCESS -> {

                initPrompt(activity = context as AppCompatActivity)
                biometricPrompt?.let { prompt ->
                    promptInfo?.let { info ->
                        if (cipherInstance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            prompt.authenticate(cryptoPromptInfo(), BiometricPrompt.CryptoObject(cipherInstance!!))
                        } else {
                            prompt.authenticate(info)
                        }
                    }
                }
            }

            else -> {
                handleError(canAuthenticate)
            }
        }
    }

    /**
     * The fragment version of initPrompt, with an inline callback. It forwards every error to the
     * callback before checking the code, while AuthCallbackImpl forwards only codes other than 5.
     */
    private fun initFragmentPrompt(fragment: Fragment) {
        biometricPrompt = BiometricPrompt(
            fragment,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence,
                ) {
                    Log.e("onAuthenticationError", "_" + errorCode.toString() + errString)
                    try {
                        super.onAuthenticationError(errorCode, errString)
                        callback.onAuthenticationError(errorCode, errString)
                        // Code 5 only reaches the callback. Every other code also cancels the
                        // prompt and restarts the app.
                        if (errorCode != 5) {
                            Log.e(
                                "getIntent",
                                "onAuthenticationError_fragment" + errString + errorCode,
                            )
                            biometricPrompt?.cancelAuthentication()
                            // Restart the app from its launch activity.
                            val launchIntent = context.packageManager
                                .getLaunchIntentForPackage(context.packageName)
                            // If the package has no launch intent, nothing is restarted and the
                            // current activity stays open.
                            launchIntent?.let {
                                // NEW_TASK is required because the start may come from a
                                // non-activity context. CLEAR_TASK removes the old task's
                                // activities so that the launch activity starts on its own.
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                context.startActivity(it)
                                if (context is Activity) {
                                    (context as Activity).finishAffinity()
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        // An exception from the callback or from the restart is caught here, and
                        // the prompt is cancelled instead.
                        biometricPrompt?.cancelAuthentication()
                        Log.e("error_getIntent", ex.toString())
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    Log.e(
                        "getIntent",
                        "onBioHelperonAuthenticationSucceeded" + cipherInstance?.toString(),
                    )

                    // Success is reported in every case. With a cipher on API 30+, the cipher
                    // check is logged first.
                    if (cipherInstance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // verifyAccessToken is called here only to produce a log line, and its
                        // result does not affect the callback.
                        Log.e(
                            "getIntent",
                            "onBioHelperverifyCipher" + verifyAccessToken().toString(),
                        )
                        super.onAuthenticationSucceeded(result)
                        // An exception thrown by the caller's success handler is discarded without
                        // being logged.
                        try {
                            callback.onAuthenticationSucceeded()
                        } catch (ex: Exception) {
                        }
                    } else {
                        super.onAuthenticationSucceeded(result)
                        try {
                            callback.onAuthenticationSucceeded()
                        } catch (ex: Exception) {
                        }
                    }
                }

                // Rejected attempts are not forwarded in the fragment path. AuthCallbackImpl, by
                // contrast, passes them to callback.onAuthenticationFailed.
                override fun onAuthenticationFailed() {
                }
            },
        )

        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric login for my app")
            .setSubtitle("Log in using your biometric credential")
            .setDeviceCredentialAllowed(true)
            .build()

        cancellationSignal = CancellationSignal()
    }

    /**
     * Follows the same flow as authenticateActivity, with two differences: a visible sheet is only
     * dismissed, not also cancelled, and availability is checked against the constructor context
     * rather than the fragment's.
     */
    fun authenticateFragment(fragment: Fragment) {
        Log.e("getIntent", "F_" + fragment.context + OMSessionInfo.getInstance().appStatus)
        if (OMSessionInfo.getInstance().appStatus) {
            OMSessionInfo.getInstance().setAppStatus(false)
            isDialogShown = false
        }
        if (bottomSheetDialog?.isShowing == true) {
            bottomSheetDialog?.dismiss()
            isDialogShown = false
        }
        activityContext = fragment.context

        val biometricManager = BiometricManager.from(context)

        when (
            val canAuthenticate = biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL,
            )
        ) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                initFragmentPrompt(fragment)
                cancellationSignal = createCancellationSignal()
                biometricPrompt?.let { prompt ->
                    promptInfo?.let { info ->
                        if (cipherInstance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            prompt.authenticate(cryptoPromptInfo(), BiometricPrompt.CryptoObject(cipherInstance!!))
                        } else {
                            prompt.authenticate(info)
                        }
                    }
                }
            }

            else -> {
                Log.e("Biometric", "else")
                handleError(canAuthenticate)
            }
        }
    }

    /**
     * Builds the enrollment sheet through CommonUtils with a settings button and a dismiss button.
     * isDialogShown allows at most one such sheet at a time. Any exception while building or
     * configuring the sheet is logged and swallowed.
     */
    private fun showErrorDialog(context: Context) {
        Log.e("olamoney", "getIntent95" + isDialogShown)
        try {
            if (!isDialogShown) {
                val view = context.let {
                    CommonUtils.createBottomSheetViewWithFooter(
                        context,
                        BottomSheetViewBuilder()
                            .setHeader(context.getString(StringIds.enrollBiometricHeader))
                            .setMessage(context.getString(StringIds.enrollBiometricMessage))
                            .setButton(context.getString(StringIds.openSettingsButton), true)
                            .setImageResource(ResourceIdTable.enrollBiometricImage),
                        true,
                    )
                }

                // Only the settings button clears isDialogShown. After the dismiss button, the
                // flag stays true, so no new sheet appears until an authenticate call finds the
                // session app status set.
                view?.let {
                    isDialogShown = true
                    bottomSheetDialog = CommonUtils.createModalDialog(
                        context,
                        it,
                        it.findViewById<View>(ViewIds.positiveButton),
                        { v: View ->

                            bottomSheetDialog?.cancel()
                            bottomSheetDialog?.dismiss()
                            isDialogShown = false
                            // The flag is cleared before going to settings so that a later
                            // authenticate call can show the sheet again.
                            openSecuritySettings(context = context)
                        },
                        it.findViewById<View>(ViewIds.dismissButton),
                        { v: View ->
                            bottomSheetDialog?.dismiss()
                        },
                        null,
                    )

                    // The sheet cannot be cancelled by the back key or by touching outside it, so
                    // only its two buttons close it.
                    bottomSheetDialog?.setCanceledOnTouchOutside(false)
                    bottomSheetDialog?.setCancelable(false)
                    Log.e("olamoney", bottomSheetDialog.toString())
                }
            }
        } catch (ex: Exception) {
            Log.e("olamoney", ex.toString())
        }
    }

    fun isSettingsOpened(): Boolean = isSettingsOpened

    fun setBiometricEnabled(value: Boolean) {
    }

    /**
     * The callback for the activity path. As an inner class it reads the outer biometricPrompt,
     * callback and constructor context. Code 5 is only logged. Any other error cancels the prompt,
     * notifies the callback and then restarts the app.
     */
    inner class AuthCallbackImpl(
        private val activity: AppCompatActivity,
    ) :
        BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(
            errorCode: Int,
            errString: CharSequence,
        ) {
            Log.e("onAuthenticationError", "_" + errorCode.toString() + errString)
            try {
                super.onAuthenticationError(errorCode, errString)
                if (errorCode == 5) {
                    // Authentication was cancelled
                    Log.e("Biometric__3", activity.packageName)
                } else {
                    Log.e("getIntent", "onAuthenticationError" + errString + errorCode)
                    biometricPrompt?.cancelAuthentication()
                    callback.onAuthenticationError(errorCode, errString)
                    // Restart the app from its launch activity.
                    val launchIntent = context.packageManager
                        .getLaunchIntentForPackage(context.packageName)
                    launchIntent?.let {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        context.startActivity(it)
                        if (context is Activity) {
                            Log.e("getIntent", "onAuthenticationErrorActivity")
                            (context as Activity).finishAffinity()
                        }
                    }
                }
            } catch (ex: Exception) {
                biometricPrompt?.cancelAuthentication()
                Log.e("error_getIntent", ex.toString())
            }
        }

        /**
         * BiometricPrompt calls this for each rejected attempt while the prompt stays open, so the
         * callback may fire several times before a success or an error.
         */
        override fun onAuthenticationFailed() {
            try {
                super.onAuthenticationFailed()
                Log.e("Biometric__1", activity.packageName)
                callback.onAuthenticationFailed()
                Log.e("getIntent", "onAuthenticationFailed")
            } catch (ex: Exception) {
                biometricPrompt?.cancelAuthentication()
                Log.e("error_getIntent", ex.toString())
            }
        }

        /**
         * verifyAccessToken runs first, only for its log output. Both branches then do the same
         * thing, so success is reported whether or not a cipher was bound. Any exception,
         * including one from the caller's handler, is discarded.
         */
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            try {
                Log.e("getIntent", "onBioHelperonAuthenticationSucceeded" + verifyAccessToken())

                if (cipherInstance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    super.onAuthenticationSucceeded(result)

                    callback.onAuthenticationSucceeded()
                } else {
                    super.onAuthenticationSucceeded(result)

                    callback.onAuthenticationSucceeded()
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Runs the session access token through cipherInstance.doFinal, runs that output through
     * doFinal a second time, and returns whether the second output, decoded as a String, equals
     * the token. With no cipher both outputs stay null, so the result is false. Any exception, for
     * example the keystore refusing to use the key, also returns false.
     */
    private fun verifyAccessToken(): Boolean {
        return try {
            var b: ByteArray? = null
            val accessToken = OMSessionInfo.getInstance().getAccessToken()
            Log.e("getIntent_w", accessToken.length.toString())
            cipherInstance?.let {
                b = cipherInstance?.doFinal(accessToken.toByteArray())
            }
            Log.e("getIntent_f", b.toString())
            var b2: ByteArray? = null
            cipherInstance?.let {
                b2 = cipherInstance!!.doFinal(b)
            }
            Log.e("getIntent_f", b2.toString())
            if (accessToken.contentEquals(b2?.let { String(it) })) {
                Log.e("getIntent_f", "equal")
            }
            accessToken.contentEquals(b2?.let { String(it) })
        } catch (ex: Exception) {
            false
        }
    }

    companion object
}
