/*
 * Shows a promotional card for one configured tab and routes tab ids to deep links. The companion
 * functions read a snapshot of the configuration from `BookingRepository`. They pick a metadata
 * map by source type or by the bottom-navigation flag, look up the tab id, and pass the entry to
 * `openDeepLink`, reporting a redirection failure when nothing is found. The fragment gets its tab
 * id from arguments set by `createTabFragment` and builds its view models. It then binds the card
 * from the tab metadata, or shows an error card, and its CTA reopens the same tab through
 * `openTab`.
 */
package yoda.rearch.core.rideservice.discovery.generic

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.FragmentGenericTabBinding
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.utils.DeepLinkHandler
import yoda.extensions.isEqual
import yoda.extensions.loadImage
import yoda.extensions.setDebounceClickListenerWithView
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.RideServiceViewModelFactory
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.rearch.core.rideservice.discovery.generic.analytics.OlaPwaDiscoveryAnalytics as GenericTabAnalytics

class GenericTabFragment : BaseFragment() {
    private var tabViewModel: RideServiceViewModel? = null
    private var mainViewModel: MainActivityViewModel? = null

    /**
     * Read from the "tabId" argument in `onCreateView`. It stays null when the fragment was not
     * built by `createTabFragment`; the card lookup then finds nothing and the CTA click does
     * nothing.
     */
    private var tabId: String? = null

    /**
     * Only non-null between `onCreateView` and `onDestroyView`. Every access uses a safe call, so
     * work done outside that window has no effect.
     */
    private var binding: FragmentGenericTabBinding? = null

    companion object {
        private fun buildErrorMessage(
            config: ConfigurationResponse?,
            tabId: String,
            source: String,
        ): String {
            // Only separates a missing config from a missing key. For example, config present,
            // tabId "rides" and source "TabMetaData" give "rides is not present in TabMetaData "
            // with a trailing space.
            return if (config == null) "config response is null" else "$tabId is not present in $source "
        }

        private fun openDeepLink(
            activity: FragmentActivity,
            tabData: ConfigurationResponse.TabMetaDeta,
            isBottomNavigationMenu: Boolean,
            tabId: String,
            extraParams: Bundle?,
        ) {
            // Only an empty or null URL is skipped, and a whitespace-only URL still goes through.
            // The caller has already counted the redirection as a success, so a skipped URL
            // reports no failure.
            if (!tabData.redirectionUrl.isNullOrEmpty()) {
                // The bottom-navigation flag is passed at two argument positions, and the tab id
                // and extra params go through unchanged.
                DeepLinkHandler.handleDeepLinkFull(
                    activity,
                    Uri.parse(tabData.redirectionUrl),
                    true,
                    tabData.httpMethod,
                    tabData.postParams,
                    "TABS",
                    null,
                    isBottomNavigationMenu,
                    tabId,
                    false,
                    isBottomNavigationMenu,
                    extraParams,
                )
            }
        }

        @JvmStatic
        fun openTab(
            activity: FragmentActivity?,
            tabId: String,
            isBottomNavigationMenu: Boolean,
        ) {
            openTabWithParams(activity, tabId, isBottomNavigationMenu, null)
        }

        fun openTabWithParams(
            activity: FragmentActivity?,
            tabId: String,
            isBottomNavigationMenu: Boolean,
            extraParams: Bundle?,
        ) {
            if (activity != null) {
                // This is the current LiveData value, not an observed one. Before the
                // configuration loads it is null, so every lookup misses and the failure path
                // runs.
                val config = BookingRepository.getInstance().configurationLive.value
                var isRedirectionSuccess = false
                if (isBottomNavigationMenu) {
                    val bottomNavMetaData = config?.bottomNavMetadata?.get(tabId)
                    if (bottomNavMetaData != null) {
                        isRedirectionSuccess = true
                        openDeepLink(activity, bottomNavMetaData, true, tabId, extraParams)
                    }
                    if (!isRedirectionSuccess) {
                        GenericTabAnalytics.reportRedirectionFailure(
                            buildErrorMessage(config, tabId, "BottomNavMetaData"),
                        )
                        // A missing "home" entry is still reported to analytics, but it shows no
                        // toast to the user.
                        if (!isEqual("home", tabId)) {
                            Toast.makeText(activity.baseContext, "Something went wrong", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // The non-bottom-navigation path reads `tabMetaData` and, on a miss, only
                    // reports the failure; it shows no toast.
                    val tabMetaData = config?.tabMetaData?.get(tabId)
                    if (tabMetaData != null) {
                        isRedirectionSuccess = true
                        openDeepLink(activity, tabMetaData, false, tabId, extraParams)
                    }
                    if (!isRedirectionSuccess) {
                        GenericTabAnalytics.reportRedirectionFailure(
                            buildErrorMessage(config, tabId, "TabMetaData"),
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun openTabFromSource(
            activity: FragmentActivity?,
            tabId: String,
            isBottomNavigationMenu: Boolean,
            extraParams: Bundle?,
            metaDataType: String?,
        ) {
            if (activity != null) {
                val config = BookingRepository.getInstance().configurationLive.value
                var isRedirectionSuccess = false
                // "DEEPLINK" uses `deepLinkMetadata`. If that map exists but lacks the tab id, the
                // failure is reported with no fallback. Only a null config or a null map falls
                // back to the bottom-navigation entry.
                if (isEqual("DEEPLINK", metaDataType)) {
                    val deeplinkMetadata = config?.deepLinkMetadata
                    if (config != null && deeplinkMetadata != null) {
                        val deeplinkTabData = deeplinkMetadata[tabId]
                        if (deeplinkTabData != null) {
                            openDeepLink(activity, deeplinkTabData, false, tabId, extraParams)
                            isRedirectionSuccess = true
                        } else {
                            GenericTabAnalytics.reportRedirectionFailure(
                                buildErrorMessage(config, tabId, "DeepLinkMetaData"),
                            )
                        }
                    } else {
                        // No deep link metadata at all: fall back to the bottom navigation entry
                        GenericTabAnalytics.reportRedirectionFailure(
                            "deeplink_metadata is null for $tabId and source DeepLinkMetaData",
                        )
                        // The fallback reads bottom-navigation metadata but passes false as the
                        // bottom-navigation flag to `openDeepLink`.
                        val bottomNavMetaData = config?.bottomNavMetadata?.get(tabId)
                        if (bottomNavMetaData != null) {
                            isRedirectionSuccess = true
                            openDeepLink(activity, bottomNavMetaData, false, tabId, extraParams)
                        }
                        if (!isRedirectionSuccess) {
                            GenericTabAnalytics.reportRedirectionFailure(
                                buildErrorMessage(config, tabId, "BottomNavMetaData"),
                            )
                        }
                    }
                } else if (isEqual("BOTTOM_NAV_FALLBACK", metaDataType)) {
                    // "BOTTOM_NAV_FALLBACK" goes straight to the bottom-navigation entry. It also
                    // passes false as the flag, whatever the caller supplied.
                    val bottomNavMetaData = config?.bottomNavMetadata?.get(tabId)
                    if (bottomNavMetaData != null) {
                        isRedirectionSuccess = true
                        openDeepLink(activity, bottomNavMetaData, false, tabId, extraParams)
                    }
                    if (!isRedirectionSuccess) {
                        GenericTabAnalytics.reportRedirectionFailure(
                            buildErrorMessage(config, tabId, "BottomNavMetaData"),
                        )
                    }
                } else {
                    // Any type that matches neither constant takes the ordinary route, which
                    // honors the caller's `isBottomNavigationMenu`.
                    openTabWithParams(activity, tabId, isBottomNavigationMenu, extraParams)
                }
            }
        }

        @JvmStatic
        fun createTabFragment(tabId: String): Fragment {
            // The key "tabId" must match the one read in `onCreateView`, or the fragment falls
            // back to the error card.
            return GenericTabFragment().apply {
                arguments =
                    Bundle().apply {
                        putString("tabId", tabId)
                    }
            }
        }
    }

    /**
     * Scoped to the activity, so fragments of the same activity share the instance. It reads
     * `mainViewModel`'s map padding, so `mainViewModel` must be set before this runs.
     */
    private fun createTabViewModel(): RideServiceViewModel {
        val viewModelFactory =
            RideServiceViewModelFactory(requireActivity() as AppCompatActivity, mainViewModel?.mapPadding)
        return ViewModelProvider(requireActivity(), viewModelFactory).get(RideServiceViewModel::class.java)
    }

    private fun showFallbackState(view: View) {
        DiscoveryAnalytics.trackNoTabConfig(tabId)
        binding?.errorCard?.visibility = View.VISIBLE
        binding?.backgroundCard?.visibility = View.GONE
    }

    /**
     * Both cards are hidden first, so the view is left in a known state before the checks. The
     * card appears only when the config is loaded, the tab id has a `tabMetaData` entry, its URL
     * is non-blank and it has a `tabCard`. This check is stricter than `openDeepLink`'s empty
     * check, and every other case ends in the fallback.
     */
    private fun bindTabCard(view: View) {
        binding?.errorCard?.visibility = View.GONE
        binding?.backgroundCard?.visibility = View.GONE
        val configResponse = BookingRepository.getInstance().configurationLive.value
        if (configResponse != null) {
            configResponse.tabMetaData?.get(tabId)?.let {
                if (!it.redirectionUrl.isNullOrBlank()) {
                    val tabCard = it.tabCard
                    if (tabCard != null) {
                        GenericTabAnalytics.reportCardShown(tabId)
                        binding?.errorCard?.visibility = View.GONE
                        binding?.backgroundCard?.visibility = View.VISIBLE
                        // Blank or null text and description leave the layout's own text in place.
                        tabCard.text?.let {
                            if (it.isNotBlank()) {
                                binding?.heading?.text = it
                            }
                        }
                        tabCard.desc?.let {
                            if (it.isNotBlank()) {
                                binding?.body?.text = it
                            }
                        }
                        // A blank or missing CTA label falls back to the "explore" string
                        // resource.
                        if (!tabCard.ctaText.isNullOrBlank()) {
                            binding?.cta?.text = tabCard.ctaText
                        } else {
                            binding?.cta?.text = getString(R.string.explore)
                        }
                        // The same fallback drawable is passed to the loader and set directly when
                        // no URL is given, so the image slot is never left without an image.
                        binding?.mainImage?.let { image ->
                            val imageUrl = tabCard.imgRightUrl
                            if (!imageUrl.isNullOrBlank()) {
                                image.loadImage(tabCard.imgRightUrl, R.drawable.icr_image_fallback)
                            } else {
                                image.setImageResource(R.drawable.icr_image_fallback)
                            }
                        }
                        binding?.secondaryImage?.let { image ->
                            val imageUrl = tabCard.imgBottomUrl
                            if (!imageUrl.isNullOrBlank()) {
                                image.loadImage(tabCard.imgBottomUrl, R.drawable.icr_ola_icon_fallback)
                            } else {
                                image.setImageResource(R.drawable.icr_ola_icon_fallback)
                            }
                        }
                        // Returning here skips the fallback that the code after this block would
                        // show.
                        return
                    }
                }
            }
        }
        showFallbackState(view)
    }

    private fun initViewModels() {
        // This must run before `createTabViewModel`, which reads `mainViewModel`.
        mainViewModel = ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)
        tabViewModel = createTabViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        initViewModels()
        // The tab id is read here, before `onViewCreated` binds the card with it.
        tabId = arguments?.getString("tabId")
        binding = FragmentGenericTabBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy while
        // it stays alive.
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        bindTabCard(view)
        // The click reopens the tab with the flag set to false, so it resolves through
        // `tabMetaData`, the same map the card was bound from. If the fragment is detached,
        // `activity` is null and `openTabWithParams` ignores the call.
        binding?.cta?.setDebounceClickListenerWithView { _ ->
            val id = tabId
            if (id != null) {
                GenericTabAnalytics.reportCardClicked(id)
                openTab(activity, id, false)
            }
        }
    }
}
