/*
 * Reads card tokenization settings from the configuration currently held by BookingRepository and
 * exposes them as static helpers callable from Java. Each accessor fetches the metadata afresh
 * through getMetadata. When no configuration or metadata is loaded, it returns an all-null config,
 * a Bundle of null strings, or a JSON null instead of failing.
 */
package yoda.rearch.payment

import android.os.Bundle
import com.google.gson.Gson
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.model.ConfigurationResponse
import yoda.payment.model.NonTokenizedConfig
import yoda.payment.model.TokenizationMetadata
import yoda.payment.model.TokenizedConfig
import yoda.rearch.core.BookingRepository

class TokenizationHelper {
    companion object {
        /** The launch source the card screens get when a saved card is opened from the payments screen. */
        @JvmStatic
        fun getLaunchSource(): String = "payments"

        @JvmStatic
        fun getTokenizationType(cardState: Boolean): PaymentSecurityType {
            return if (cardState) {
                PaymentSecurityType.SECURED
            } else {
                PaymentSecurityType.NON_SECURED
            }
        }

        @JvmStatic
        fun getDisclaimerJson(): String {
            val tokenizationMetadata = getMetadata()
            val gson: Gson = DataManager.getGson()
            // When there is no metadata or no disclaimer popup, Gson serialises null to the text
            // "null", not to an empty string.
            return gson.toJson(tokenizationMetadata?.disclaimerPopup)
        }

        @JvmStatic
        fun getNonTokenizedConfig(): NonTokenizedConfig {
            return getMetadata()?.nonTokenizedConfig ?: NonTokenizedConfig(null, null)
        }

        @JvmStatic
        fun getTokenizedConfig(): TokenizedConfig {
            return getMetadata()?.tokenizedConfig ?: TokenizedConfig(null, null, null, null)
        }

        @JvmStatic
        fun getTokenizationBundle(): Bundle {
            val tokenizedConfig = getMetadata()?.tokenizedConfig
            return Bundle().apply {
                putString("tokenized_display_text", tokenizedConfig?.displayName)
                putString("tokenized_img", tokenizedConfig?.image)
                putString(
                    "tokenized_text_color",
                    tokenizedConfig?.textColor
                )
                putString(
                    "tokenized_bg_color",
                    tokenizedConfig?.bgColor
                )
            }
        }

        /**
         * This reads the LiveData's current value without observing it, so it returns null until
         * the repository holds a configuration response.
         */
        private fun getMetadata(): TokenizationMetadata? {
            val configurationResponse: ConfigurationResponse? =
                BookingRepository.getInstance().configurationLive.value
            return configurationResponse?.tokenizationMetadata
        }
    }

}
