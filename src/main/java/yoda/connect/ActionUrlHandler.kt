package yoda.connect

import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.communication_hub.PostCallParams
import com.lorvinor.customer.utils.DeepLinkHandler
import yoda.extensions.StringUtils
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.discovery.analytics.PwaAnalytics
import yoda.rearch.navigation.core.data.NavDestination
import yoda.rearch.brasanix.WebViewBundleHelper

/**
 * Generic handler for action URLs with BrasaNix support
 */
object ActionUrlHandler {

    /**
     * Rebuilds the Ola Electric bundle; used to produce the analytics copy without the refresh
     * token.
     */
    private fun buildBrasaNixBundle(source: String, actionUrl: String, context: Context, currentLocation: Location?, pickUpLocation: LocationData?, isToIncludeAuthRefreshToken: Boolean): Bundle? {
        return WebViewBundleHelper.buildBundleWithParams(source, actionUrl, context,
                currentLocation, pickUpLocation, isToIncludeAuthRefreshToken)
    }
    /**
     * Handle an action URL
     *
     * @param context Android context (should be NewMainActivity)
     * @param actionUrl The deep link URL
     * @param ctaRedirection The CTA redirection value
     * @param httpMethod HTTP method (GET/POST)
     * @param postCallParams Request hub params
     * @param source Source string
     * @param toolbarTitle Optional toolbar title override
     * @param campaignName Optional to show the campaign name for analytics
     * @param navId optional bottom nav id for bottom nav support
     */
   @JvmStatic
   fun handleActionUrl(context: Context, actionUrl: String, ctaRedirection: String?, httpMethod: String?,
                       postCallParams: PostCallParams?, source: String?, toolbarTitle: String? = null,
                       campaignName: String? = "",  navId:String? = null) {

        // An explicit navId wins. Otherwise the bottom_nav_id query parameter is taken from the
        // URL, and it is null when absent.
        val bottomNavId = if (navId.isNullOrBlank() && StringUtils.isNotEmpty(actionUrl)) {
            val uri = Uri.parse(actionUrl)
            uri.getQueryParameter("bottom_nav_id")
        } else {
            navId
        }
        var bundle:Bundle? = null
        // Case-insensitive match; a null ctaRedirection compares false and falls through to the
        // other branches.
        if (ctaRedirection.equals("brasanix", ignoreCase = true)) {
            // The view models are activity-scoped and need a FragmentActivity. Otherwise nothing
            // is navigated and bundle stays null for analytics.
            if (context is FragmentActivity) {
                val rideServiceViewModel = ViewModelProviders.of(context)
                    .get(RideServiceViewModel::class.java)
                val mainActivityViewModel = ViewModelProviders.of(context)
                    .get(MainActivityViewModel::class.java)
                val navigationController = mainActivityViewModel.getNavigationPresenter()
                val currentLocation =rideServiceViewModel.deviceLocation.value

                val pickupLocation = rideServiceViewModel.pickupLocationLive.value
                // true includes the auth refresh token, since this bundle is what navigation
                // receives.
                bundle = WebViewBundleHelper.buildBundleWithParams(source ?: "", actionUrl, context,
                    currentLocation, pickupLocation, true)

                if (context is NewMainActivity) {
                    if (StringUtils.isNotEmpty(bottomNavId)) {
                        // type and from_feed are set only when a bottom nav id exists.
                        bundle?.putString("type", bottomNavId )
                        bundle?.putBoolean("from_feed", true)
                    }
                    // The deep-link callback gets the first chance; the pre-book PWA is opened
                    // only when it does not handle the bundle. A FragmentActivity that is not
                    // NewMainActivity navigates nowhere, but analytics still fires.
                    if (!(context.deepLinkCallback.handle(bundle))) {
                        navigationController.navigateWithBundle(
                            NavDestination.OLA_ELECTRIC_PRE_BOOK_PWA,
                            bundle
                        )
                    }
                }

                // Analytics gets the bundle built without the auth refresh token
                bundle = buildBrasaNixBundle(
                    source ?: "", actionUrl,
                    context, currentLocation, pickupLocation, false
                )
            } else {
                OLog.l("Context is not a FragmentActivity, ignoring click")
            }
        } else if (StringUtils.isNotEmpty(bottomNavId) && context is NewMainActivity && context.isBottomNavEnabledFor(bottomNavId)) {
            DeepLinkHandler.handleDeepLinkStringFull(context, actionUrl, httpMethod, postCallParams, source, toolbarTitle, false, bottomNavId, true, true)
        } else {

            DeepLinkHandler.handleDeepLinkWithHubString(
                context,
                actionUrl,
                httpMethod,
                postCallParams,
                source,
                toolbarTitle
            )
        }
        // Runs on every path. bundle is non-null only after the brasanix branch with a
        // FragmentActivity.
        PwaAnalytics.trackCardClicked("POST", source ?: "", bundle, campaignName)
    }
}
