/*
 * Gives a ViewPager2 one HistoryListFragment per tab, built from the tab's id, and exposes each
 * tab's id and title by position. All of these read one mutable tab list, which setTabs replaces.
 */
package yoda.rearch.history

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import yoda.rearch.models.TabData
import yoda.utils.ObjectsUtils

class HistoryTabsAdapter(fm: FragmentManager, lifeCycle: Lifecycle) : FragmentStateAdapter(fm, lifeCycle) {

    private val tabs: MutableList<TabData> = arrayListOf()

    override fun getItemCount(): Int = tabs.size

    /**
     * Falls back to a "rides" list for a position past the tab list.
     */
    override fun createFragment(position: Int): Fragment {
        return if (tabs.size > position) {
            HistoryListFragment.newInstance(tabs[position].id)
        } else {
            HistoryListFragment.newInstance("rides")
        }
    }

    /**
     * Replaces the tabs only when list equality says the content differs. It does not notify, so
     * the pager picks up a new count only after the caller notifies.
     */
    fun setTabs(newTabs: List<TabData>) {
        if (tabs != newTabs) {
            tabs.clear()
            tabs.addAll(newTabs)
        }
    }

    fun getTabId(position: Int) : String? {
        return if (ObjectsUtils.isNotEmptyList(tabs) && ObjectsUtils.isNonNull(tabs[position])) {
            tabs[position].id
        } else {
            null
        }
    }
    /**
     * Returns null for any position outside the list.
     */
    fun getTabTitle(position: Int): String? = tabs.getOrNull(position)?.title
}
