/*
 * Shows the booking history as tabs over a pager that the user cannot swipe. onCreateView first
 * attaches a HistoryTabsAdapter to the pager. It then reads the tab list once from the
 * repository's current details value, links the tabs to the pages with a TabLayoutMediator, and
 * draws a custom view for each tab that marks the selected one. Each tab selection redraws those
 * views and records an analytics event. The bottom navigation is hidden while the fragment is
 * resumed and shown again when it pauses.
 */
package yoda.rearch.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorvinor.customer.app.AccessibilityUtils
import com.lorvinor.customer.databinding.HistoryBinding
import com.lorvinor.customer.databinding.HistoryTabItemBinding
import daltetia.utils.setAppCompatTextViewHeading
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.models.Insets
import yoda.rearch.models.TabData

class HistoryFragment : BaseFragment(), TabLayout.OnTabSelectedListener {

    private lateinit var viewBinding: HistoryBinding
    /**
     * Created in setupViewPager; it stays null until then, and the later calls go through ?. so
     * they do nothing before that.
     */
    private var pagerAdapter: HistoryTabsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = HistoryBinding.inflate(inflater, container, false)
        // This must run before loadHistoryTabs, because TabLayoutMediator.attach throws when the
        // pager has no adapter yet, and setupTabs hands the tabs to this adapter.
        setupViewPager()
        loadHistoryTabs()
        return viewBinding.root
    }

    override fun onPause() {
        super.onPause()
        // Restores the bottom navigation that onResume hid, so other screens get it back.
        setBottomNavVisible(true)
    }

    override fun onResume() {
        super.onResume()
        setBottomNavVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyInsets(insets)
    }

    private fun setupViewPager() {
        viewBinding.navIcon.setOnClickListener { onBackClicked(it) }
        AccessibilityUtils.postFocusEvent(viewBinding.toolbar)
        viewBinding.tabLayout.addOnTabSelectedListener(this)
        viewBinding.pageTitle.setAppCompatTextViewHeading()
        pagerAdapter = HistoryTabsAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        viewBinding.pager.adapter = pagerAdapter
        // With swiping off, tapping a tab is the only way to change pages, so every page change
        // passes through onTabSelected.
        viewBinding.pager.isUserInputEnabled = false
    }

    private fun onBackClicked(view: View?) {
        if (activity != null) {
            activity?.onBackPressed()
        }
    }

    private fun loadHistoryTabs() {
        // Reads the value once and does not observe it. If the details have not loaded yet, no
        // tabs are set and the mediator is never attached.
        BookingRepository.getInstance().detailsLive.value?.historyTabData?.let { historyTabData ->
            setupTabs(historyTabData)
        }
    }

    private fun setupTabs(tabData: List<TabData>?) {
        if (tabData != null) {
            pagerAdapter?.setTabs(tabData)
        }
        // The mediator creates one tab per adapter item and fills each tab's text from tabData at
        // the same position.
        TabLayoutMediator(
            viewBinding.tabLayout, viewBinding.pager
        ) { tab, position ->
            bindTabTitle(
                tabData, tab, position
            )
        }.attach()
        refreshTabViews()
    }

    private fun bindTabTitle(list: List<TabData>?, tab: TabLayout.Tab, i: Int) {
        // A null list leaves the tab text null.
        val tabItem: TabData? = list?.get(i)
        tab.text = tabItem?.title
    }

    private fun applyInsets(insets: Insets) {
        view?.setPadding(0, insets.top, 0, 0)
        view?.requestLayout()
    }

    private fun setBottomNavVisible(isShow: Boolean) {
        (activity as NewMainActivity?)?.apply {
            if (isShow) {
                showBottomNavigation()
            } else {
                hideBottomNavigation()
            }
        }
    }

    /**
     * Runs after attach and again on every selection. A tab's custom view is inflated only the
     * first time and reused after that.
     */
    private fun refreshTabViews() {
        val tabCount = viewBinding.tabLayout.tabCount
        for (index in 0 until tabCount) {
            val tabAt = viewBinding.tabLayout.getTabAt(index)
            if (tabAt?.customView == null) {
                val tabItemBinding = HistoryTabItemBinding.inflate(layoutInflater)
                tabAt?.customView = tabItemBinding.root
            }
            val customView = tabAt?.customView
            if (customView != null) {
                customView.findViewById<TextView>(com.razorpay.R.id.title)?.apply {
                    // The title and indicator are only updated when both views are found;
                    // otherwise the tab is left as it is.
                    customView.findViewById<View>(com.lorvinor.customer.R.id.img_indicator)?.let {
                        this.text = pagerAdapter?.getTabTitle(index)
                        // With three tabs and position 1 selected, tab 1 shows its indicator in
                        // the darker style. Tabs 0 and 2 hide their indicators with INVISIBLE,
                        // which keeps their space so the tab widths do not shift.
                        if (index == viewBinding.tabLayout.selectedTabPosition) {
                            it.visibility = View.VISIBLE
                            this.setTextAppearance(
                                activity,
                                com.lorvinor.customer.R.style.subheading_medium_16_black_86_height_24
                            )
                        } else {
                            it.visibility = View.INVISIBLE
                            this.setTextAppearance(
                                activity,
                                com.lorvinor.customer.R.style.subheading_medium_16_black_54
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

    override fun onTabReselected(tab: TabLayout.Tab?) = Unit

    override fun onTabSelected(tab: TabLayout.Tab) {
        refreshTabViews()
        // The position is sent 1-based, so the first tab is reported as 1.
        HistoryAnalyticsTracker.trackTabClick(pagerAdapter?.getTabId(tab.position), tab.position + 1)
    }
}
