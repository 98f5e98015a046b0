package yoda.web

import com.google.gson.annotations.SerializedName

/**
 * Remote config for web pages that may hand off to UPI apps: the URL patterns (regular
 * expressions) whose pages are allowed to open a UPI intent.
 */
data class UpiIntentWebValidation(
    @SerializedName("url_regex") val urlRegex: List<String>?
) {

    /**
     * True when the URL matches one of the patterns; a pattern that does not compile matches
     * nothing.
     */
    fun matches(url: String?): Boolean {
        if (url == null) return false
        return urlRegex.orEmpty().any { pattern ->
            try {
                Regex(pattern).containsMatchIn(url)
            } catch (e: Exception) {
                false
            }
        }
    }

    fun containsValidKey(url: String?): Boolean = matches(url)
}
