/*
 * Handles the About screen's link clicks through an AboutLinksHost, which supplies the activity,
 * navigator and session when each click happens. The privacy policy and terms methods first take a
 * URL from the session. If that URL is missing or empty, they pick a string resource by country
 * code. The chosen URL is then opened in a web view without a toolbar.
 */
package yoda.about

import androidx.fragment.app.FragmentActivity
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.ui.utils.OlaWebView
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.navigation.core.NavigationController

class AboutLinks(private val host : AboutLinksHost) {

    /**
     * Closes the host fragment through the navigator; nothing happens when the navigator is null.
     */
    fun navigateToSelf() {
        host.getNavigator()?.onFragmentClosed(host.getFragment())
    }

    fun openPrivacyPolicy() {
        var privacyPolicyUrl: String? = host.getUser()?.privacyPolicyUrl
        // An empty URL falls back just like null. Example: countryCode "gb" matches GB ignoring
        // case and picks the UK link, while null or "IN" picks the default link.
        if (privacyPolicyUrl.isNullOrEmpty()) {
            val countryCode: String? = host.getUser()?.countryCode
            privacyPolicyUrl = when {
                "GB".equals(countryCode, ignoreCase = true) ->
                    host.getActivity()?.getString(R.string.privacy_policy_uk_link)
                "AU".equals(countryCode, ignoreCase = true) ->
                    host.getActivity()?.getString(R.string.privacy_policy_aus_link)
                "NZ".equals(countryCode, ignoreCase = true) ->
                    host.getActivity()?.getString(R.string.privacy_policy_nz_link)
                else ->
                    host.getActivity()?.getString(R.string.privacy_policy_link)
            }
        }
        // Both the activity and the URL can still be null here when no activity is attached.
        OlaWebView.openWithoutToolbar(host.getActivity(), privacyPolicyUrl, null)
    }

    fun openTermsOfService() {
        var termsOfServiceUrl: String? = host.getUser()?.termsOfServiceUrl
        // Same fallback as the privacy policy, with its own resource for each country.
        if (termsOfServiceUrl.isNullOrEmpty()) {
            val countryCode: String? = host.getUser()?.countryCode
            termsOfServiceUrl = when {
                "GB".equals(countryCode, ignoreCase = true) ->
                    host.getActivity()?.getString(R.string.t_and_c_uk_link)
                "AU".equals(countryCode, ignoreCase = true) ->
                    host.getActivity()?.getString(R.string.ola_t_and_c_aus_link)
                "NZ".equals(countryCode, ignoreCase = true) ->
                    host.getActivity()?.getString(R.string.ola_t_and_c_nz_link)
                else ->
                    host.getActivity()?.getString(R.string.ola_t_and_c_link_text)
            }
        }

        OlaWebView.openWithoutToolbar(host.getActivity(), termsOfServiceUrl, null)
    }

    /**
     * Implemented by the fragment as an anonymous object.
     */
    interface AboutLinksHost {
        fun getActivity(): FragmentActivity?
        fun getFragment() : BaseFragment
        fun getNavigator() : NavigationController?
        fun getUser() : CustomerSession?
    }

}
