/*
 * Shows the bento tab strip on the discovery screen in place of the older tab view, and sends tab
 * taps to the right screen. onViewCreated finds the Compose host and two older views. It sets
 * Compose content that draws tabs from one shared BentoTabModel, and it subscribes to the card
 * helper result. Each BentoTabData delivered while bento is enabled hides tabsView, shows
 * tabGroupView, pushes the data into the model and reveals the Compose view. Each tap is logged
 * first and then routed by tab id to a bottom sheet, a generic tab screen or the search
 * destination.
 */
package yoda.rearch.core.rideservice.discovery

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.lorvinor.composeui.discovery.tab.BentoTabView
import com.lorvinor.composeui.models.BentoTabData
import com.lorvinor.composeui.models.BentoTabModel
import com.lorvinor.customer.R
import yoda.extensions.isEqual
import yoda.extensions.setVisible
import yoda.rearch.category.core.ui.kotlinstub.ViewLifecycleListener
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.discovery.analytics.BentoAnalytics
import yoda.rearch.core.rideservice.discovery.generic.GenericTabFragment
import yoda.rearch.core.rideservice.discovery.outstation.OutstationDiscoveryFragment
import yoda.rearch.core.rideservice.discovery.rental.RentalsDiscoveryFragment
import yoda.rearch.core.rideservice.search.SearchNavigator
import yoda.rearch.navigation.core.NavigationController
import yoda.rearch.navigation.core.data.NavDestination

class BentoTabsController(
    private val activity: FragmentActivity?,
    private val childFragmentManager: FragmentManager?,
    private val discoveryVM: DiscoveryViewModel,
    private val navController: NavigationController?,
    private val serviceVM: RideServiceViewModel?
) : ViewLifecycleListener {

    private var bentoTabsView: ComposeView? = null

    private val bentoTabModel: BentoTabModel by lazy {
        BentoTabModel()
    }

    private val bentoAnalytics: BentoAnalytics by lazy {
        BentoAnalytics()
    }

    /**
     * This flag is set once and never cleared here, so trackTabsShown fires at most once per
     * controller instance.
     */
    private var tabsAnalyticsSent = false

    fun getBentoTabsHeight(): Int {
        // Returns 0 until onViewCreated has found the view. It also returns 0 while the view has
        // not been laid out yet.
        return bentoTabsView?.height ?: 0
    }

    /**
     * Routing: "daily" does nothing, "outstation" and "rental" open bottom sheets, and any other
     * non-null id opens either the category search or a generic tab. A null tabId does nothing.
     */
    fun onTabSelected(tabId: String?, type: String?, categoryId: String?) {
        when (tabId) {
            "daily" -> {
            }

            "outstation" -> showOutstationSheet()

            "rental" -> showRentalsSheet()

            else -> {
                if (tabId != null) {
                    // A null type counts as not a category, so such a tab opens through
                    // GenericTabFragment.
                    val isCategory = type != null && isEqual(type, "category")
                    if (isCategory) {
                        openCategoryScreen(categoryId)
                    } else GenericTabFragment.openTab(activity, tabId, false)
                }
            }
        }
    }

    private fun showOutstationSheet() {
        // Does nothing when there is no child fragment manager. Otherwise each call makes a new
        // container sheet.
        childFragmentManager?.also {
            val fragment = OutstationDiscoveryFragment.newInstance(true)
            FragmentContainerBottomSheet()
                .showContainer(it, fragment)
        }
    }

    private fun showRentalsSheet() {
        childFragmentManager?.also {
            val fragment = RentalsDiscoveryFragment.newInstance(true)
            FragmentContainerBottomSheet()
                .showContainer(it, fragment)
        }
    }

    override fun onViewCreated(view: View, viewLifeCycleOwner: LifecycleOwner) {
        super.onViewCreated(view, viewLifeCycleOwner)
        // The subscription is made before the views are looked up. renderBentoTabs reaches every
        // view through a null-safe call, so a view that has not been found is simply skipped.
        observeBentoTabData(viewLifeCycleOwner)
        bentoTabsView = view.findViewById(R.id.bento_tabs)
        tabsView = view.findViewById(R.id.tabs_view)
        tabGroupView = view.findViewById(R.id.tab_group)
        bentoTabsView?.setContent {
            // Each tap is logged before routing, with the value page + total / 10. For example,
            // page 2 with total 5 gives 2.5.
            BentoTabView(bentoTabModel = bentoTabModel,
                onclick = { tab, page, total ->
                    bentoAnalytics.trackTabClicked(
                        tab,
                        page + total.toFloat() / 10
                    )
                    onTabSelected(tab.id, tab.type, tab.categoryId)
                })
        }
    }

    private var tabsView: View?=null
    private var tabGroupView: View?=null
    private fun observeBentoTabData(viewLifeCycleOwner: LifecycleOwner) {
        discoveryVM.cardHelper.result.observe(viewLifeCycleOwner, EventObserver<BentoTabData> {
                // The safe cast turns any payload that is not BentoTabData into null, and
                // renderBentoTabs ignores null.
                renderBentoTabs(it as? BentoTabData)
        })
    }

    private fun renderBentoTabs(bentoTabData: BentoTabData?) {
        // If bento is disabled or the data is null, nothing changes and the older tabs stay as
        // they were.
        if (discoveryVM.isBentoEnabled() && bentoTabData != null) {
            tabsView?.visibility = View.GONE
            tabGroupView?.visibility = View.VISIBLE
            bentoTabModel.setBentoTabData(bentoTabData)
            bentoTabsView?.setVisible()
            // The shown-tabs event is sent only after a location change, and only the first time.
            if (discoveryVM.isLocationChanged() && !tabsAnalyticsSent) {
                tabsAnalyticsSent = true
                bentoAnalytics.trackTabsShown(bentoTabData)
            }
        }
    }

    private fun openCategoryScreen(categoryId: String?) {
        // Builds on the default search args and adds routing keys for the category screen.
        // categoryId and the service type may be null.
        val bundle = SearchNavigator.pickupDropDestinationArgs(null).also {
            it.putString("source_screen", "discovery_screen")
            it.putString("next_screen", "category_screen")
            it.putString("category_id", categoryId)
            // This is the current value of the selected service LiveData. It is null when
            // serviceVM is missing or no value has been set.
            it.putString("service_type", serviceVM?.selectedServiceLive?.value)
        }
        // Nothing happens when there is no navigation controller.
        navController?.navigateWithBundle(NavDestination.SEARCH, bundle)
    }
}
