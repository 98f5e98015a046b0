package com.lorvinor.customer.ui.widgets.searchbar;

import com.lorvinor.customer.model.LocationData;

/**
 * A search bar listener that hears only the taps on its entries ({@link #openPickupSearch}): the pickup/drop bar of
 * a screen without a map, whose entries only open their search.
 */
public interface SimpleSearchBarListener extends SearchBarListener {
    default boolean isDropFlowStarted() { return false; }
    default void onSearchPanelReset() { }
    default String getCurrentAddressTag() { return null; }
    default boolean hasDropLocation() { return false; }
    default LocationData getPickupLocation() { return null; }
    default LocationData getDropLocation() { return null; }
    default void openWayPoints(boolean fromClick) { }
    default void onPinTagged(String tag) { }
    default void onTextSelected(String address) { }
    default void onPanelStateChanged(int newState) { }
    default void onAddressResolved(LocationData locationData) { }
    default void setSearchBarEnabled(boolean enabled) { }
    default void setSearchPanel(SearchPanel panel) { }
    default void onLocationUpdated(LocationData data) { }
}
