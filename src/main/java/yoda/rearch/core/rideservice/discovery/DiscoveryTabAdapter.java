/*
 * Supplies ViewPager2 pages for discovery tabs, one fragment per TabData held in categories. Two
 * sets of state are filled independently: categories, replaced through setTabs, drives the item
 * count, item ids, tab ids and fragment creation, while tabTitles and tabEntries, filled by addTab
 * and emptied by clearTabs, back the title and ServiceType lookups by position. Item ids are
 * identity hash codes of the TabData objects, so the pager treats pages as new whenever setTabs
 * installs different objects.
 */
package yoda.rearch.core.rideservice.discovery;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import yoda.rearch.core.rideservice.discovery.generic.GenericTabFragment;
import yoda.rearch.core.rideservice.discovery.outstation.OutstationDiscoveryFragment;
import yoda.rearch.core.rideservice.discovery.rental.RentalsDiscoveryFragment;
import yoda.rearch.models.TabData;
import yoda.utils.ObjectsUtils;

public class DiscoveryTabAdapter extends FragmentStateAdapter {
    public String selectedTab;
    private final List<String>      tabTitles  = new ArrayList<>();
    private final List<ServiceType> tabEntries = new ArrayList<>();
    protected List<TabData> categories      = new ArrayList<>();

    public DiscoveryTabAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void addTab(String title, ServiceType entry) {
        tabTitles.add(title);
        tabEntries.add(entry);
    }

    public void clearTabs() {
        tabTitles.clear();
        tabEntries.clear();
    }

    /**
     * Records the entry at previousTab as selectedTab first, then returns null for an empty title,
     * a title equal to that selected entry, or no entries; otherwise it returns the first
     * case-insensitive toString match, or null. With entries whose toString values are DAILY and
     * RENTAL and previousTab 0, title "rental" gives 1, and title "daily" gives null.
     */
    public Integer findTabIndexByTitle(String title, boolean checkSubServiceTypes, int previousTab) {
        if (ObjectsUtils.isNotEmptyList(tabEntries) && previousTab >= 0) {
            selectedTab = tabEntries.get(previousTab).toString();
        }
        if (ObjectsUtils.isEmpty(title)
                || title.equalsIgnoreCase(selectedTab)
                || !ObjectsUtils.isNotEmptyList(tabEntries)) {
            return null;
        }
        for (int i = 0; i < tabEntries.size(); i++) {
            if (title.equalsIgnoreCase(tabEntries.get(i).toString())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns null for a position outside either the categories count or the tabEntries size, or
     * for a negative position.
     */
    public ServiceType getTabEntry(int position) {
        return position < getItemCount() && tabEntries != null && position < tabEntries.size() && position >= 0 ?
                tabEntries.get(position) :
                null;
    }

    public CharSequence getPageTitle(int position) {
        return Objects.requireNonNull(tabTitles.get(position));
    }


    /**
     * A position at or past the end of tabEntries falls back to the first entry; with two entries,
     * position 5 returns entry 0.
     */
    public ServiceType getTabEntryOrFirst(int position) {
        return position == 0 || position < tabEntries.size() ?
                tabEntries.get(position) :
                tabEntries.get(0);
    }

    /**
     * Returns null only when categories is empty or holds null at that position; the position must
     * still be a valid index.
     */
    public String getTabId(int position) {
        return ObjectsUtils.isNotEmptyList(categories) && ObjectsUtils.isNonNull(categories.get(position)) ? categories.get(position).getId() : null;
    }

    /**
     * Unknown names map to 0, the same result as a match on the first tab.
     */
    public int indexOfTab(String name) {
        for (int i = 0; i < tabEntries.size(); i++) {
            if (tabEntries.get(i).toString().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Copies into the existing list only when the contents differ by List.equals, so equal content
     * keeps the current TabData objects and with them their identity-based item ids.
     */
    public void setTabs(@NonNull List<TabData> newTabs) {
        if (!this.categories.equals(newTabs)) {
            this.categories.clear();
            this.categories.addAll(newTabs);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(categories.get(position));
    }

    /**
     * Mirrors getItemId so FragmentStateAdapter can tell which saved fragments still belong to a
     * current TabData object.
     */
    @Override
    public boolean containsItem(long itemId) {
        for (TabData tabData : categories) {
            if (itemId == System.identityHashCode(tabData)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position < categories.size()) {
            TabData selectedTab = categories.get(position);
            // Known ids get their dedicated discovery fragments, and the default branch passes any
            // other id on to a generic tab; a position past categories falls back to the city
            // rides fragment.
            switch (selectedTab.getId()) {
                case "daily":
                    return CityRidesDiscoveryFragment.newInstance();
                case "outstation":
                    return OutstationDiscoveryFragment.newInstance(false);
                case "rental":
                    return RentalsDiscoveryFragment.newInstance(false);
                default: // any other tab id gets a generic tab
                    return GenericTabFragment.createTabFragment(selectedTab.getId());
            }
        } else {
            return CityRidesDiscoveryFragment.newInstance();
        }
    }
}
