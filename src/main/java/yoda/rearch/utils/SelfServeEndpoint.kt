/*
 * Chooses the self-serve base URL: the build-config value when it is non-empty, otherwise an
 * override read from preferences, otherwise the caller's default.
 */
package yoda.rearch.utils

import android.content.SharedPreferences
import yoda.extensions.StringUtils

class SelfServeEndpoint {
    companion object {
        private var overrideUrl: String? = null

        fun resolveUrl(buildConfigSelfServeUrl: String, selfServeDefaultUrl: String): String {
            var selfServeUrl = buildConfigSelfServeUrl
            if (!StringUtils.isNotNullOrEmpty(selfServeUrl)) {
                selfServeUrl =
                    if (StringUtils.isNotNullOrEmpty(overrideUrl)) overrideUrl!! else selfServeDefaultUrl
            }
            return selfServeUrl
        }

       /**
        * This must run before resolveUrl for the override to count; it stores the saved
        * key_ola_care_url value or a fixed fallback.
        */
       fun loadFromPreferences(preference: SharedPreferences) {
            overrideUrl = StringUtils.orDefault(
                preference.getString("key_ola_care_url", null),
                "https://help.example/self_serve/v1/"
            )
        }
    }
}
