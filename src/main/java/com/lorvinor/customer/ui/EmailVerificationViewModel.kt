package com.lorvinor.customer.ui

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LoginResponse
import java.io.IOException
import kotlin.text.Charsets
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.emailVerification.EmailVerificationRepository
import yoda.rearch.models.emailverification.TriggerEmailResponse

class EmailVerificationViewModel : OlaViewModel() {

    @get:JvmName("getRepositoryLazy") private val repository: EmailVerificationRepository by lazy { EmailVerificationRepository() }
    /**
     * Read once when the view model is built. If it is null, the getters return 0 or null and the
     * setters do nothing.
     */
    private var verificationState: CustomerSession? = BookingRepository.getInstance().detailsLive.value
    private var verificationResult = MutableLiveData<Resource<TriggerEmailResponse, HttpsErrorCodes>>()
    private var loginResult = MutableLiveData<Resource<LoginResponse, HttpsErrorCodes>>()

    fun getResendEmailCount(): Int {
        return if (verificationState != null) verificationState!!.resendEmailCount else 0
    }

    fun getVerificationEmailId(): String? {
        return if (verificationState != null) verificationState!!.verificationEmailId else null
    }

    fun getEmailLinkValidFrom(): Long {
        return if (verificationState != null) verificationState!!.emailLinkValidFrom else 0
    }

    private fun getRepository(): EmailVerificationRepository {
        return repository
    }

    fun setVerificationEmailId(email: String?) {
        verificationState?.verificationEmailId = email
    }

    /**
     * Nothing changes unless both values are non-null, so the count and valid-from time are only
     * stored together.
     */
    fun updateResendEmailCount(setResendEmailCount: Int?, emailLinkValidFrom: Long?) {
        if (setResendEmailCount != null && emailLinkValidFrom != null)
            verificationState?.setReSendEmailCount(setResendEmailCount, emailLinkValidFrom)
    }

    fun getVerificationResult(): MutableLiveData<Resource<TriggerEmailResponse, HttpsErrorCodes>> {
        return verificationResult
    }

    fun getLoginResult(): MutableLiveData<Resource<LoginResponse, HttpsErrorCodes>> {
        return loginResult
    }

    fun fetchVerificationStatus(verificationId: String) {
        val postRequest = hashMapOf<String, String>()
        postRequest[KEY_VERIFICATION_ID] = verificationId

        // Each call adds a new observer with this view model as owner. Null emissions are dropped
        // rather than forwarded.
        getRepository().triggerVerificationEmail(postRequest).observe(this, object : Observer<Resource<TriggerEmailResponse, HttpsErrorCodes>> {
            override fun onChanged(response: Resource<TriggerEmailResponse, HttpsErrorCodes>) {
                response?.let {
                    getVerificationResult().postValue(it)
                }
            }
        })
    }

    /**
     * The auth key and verification id go in one request. The outcome is posted to loginResult,
     * not verificationResult.
     */
    fun verifyEmail(emailVerificationId: String, authKey: String) {
        val postRequest = hashMapOf<String, String>()
        postRequest[KEY_AUTH_KEY] = authKey
        postRequest[KEY_EMAIL_VERIFICATION_ID] = emailVerificationId

        getRepository().fetchVerificationStatus(postRequest).observe(this, object : Observer<Resource<LoginResponse, HttpsErrorCodes>> {
            override fun onChanged(response: Resource<LoginResponse, HttpsErrorCodes>) {
                response?.let {
                    getLoginResult().postValue(it)
                }
            }
        })
    }

    fun loadEmailVerificationScreen(context: Context): ConfigurationResponse.EmailVerificationScreen {
        val json: String

        try {
            val inputStream = context.assets.open("pn_recycling_fall_backjson.json")

            // The whole asset is read in one pass into a buffer sized by available().
            val size = inputStream.available()
            val buffer = ByteArray(size)

            inputStream.read(buffer)
            inputStream.close()

            // The asset bytes are decoded as UTF-8.
            json = String(buffer, Charsets.UTF_8)

        } catch (e: IOException) {
            // A read failure falls back to a default screen instead of throwing.
            e.printStackTrace()
            return ConfigurationResponse.EmailVerificationScreen()
        }

        val configurationResponse = Gson().fromJson(json, ConfigurationResponse::class.java)

        // A config with no email verification section also yields the default screen.
        return configurationResponse.emailVerificationScreen ?: ConfigurationResponse.EmailVerificationScreen()

    }

    fun formatMaskedEmail(formatedText: String?, maskedEmail: String?): String {
        return com.squareup.phrase.Phrase.from(formatedText)
                .put(KEY_MASKED_EMAIL, maskedEmail)
                .format()
                .toString()
    }

    /**
     * The support number wins over the link text. For example, number "1800" with link text "Chat"
     * fills customer_support with "1800". A null template returns "".
     */
    fun formatSupportText(formatedText: String?, customerSupportNumber: String?, customerSupportLinkText: String?): String {
        return formatedText?.let {
            com.squareup.phrase.Phrase.from(it)
                    .put(KEY_CUSTOMER_SUPPORT, customerSupportNumber ?: customerSupportLinkText)
                    .format().toString()
        } ?: kotlin.run {
            ""
        }
    }

    fun fromHtml(html: String?): Spanned {
        val result: Spanned
        if (html == null) {
            // return an empty spannable if the html is null
            result = SpannableString("")
        } else {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        }
        return result
    }

    companion object {
        private const val KEY_VERIFICATION_ID = "verification_id"
        private const val KEY_AUTH_KEY = "auth_key"
        private const val KEY_EMAIL_VERIFICATION_ID = "email_verification_id"
        private const val KEY_MASKED_EMAIL = "masked_email"
        private const val KEY_CUSTOMER_SUPPORT = "customer_support"
    }
}
