package com.lorvinor.customer.ui.widgets.searchbar;

import com.lorvinor.customer.model.LocationData;

/**
 * Told by the search bar panels of the pickup and drop fields: taps, resolved addresses, location
 * updates and the state of the panel.
 */
public interface SearchBarListener {
    boolean isDropFlowStarted();
    void onSearchPanelReset();
    String getCurrentAddressTag();
    boolean hasDropLocation();
    LocationData getPickupLocation();
    LocationData getDropLocation();
    void openWayPoints(boolean fromClick);
    void onPinTagged(String tag);
    void onTextSelected(String address);
    void onPanelStateChanged(int newState);
    void openPickupSearch(int mode);
    void onAddressResolved(LocationData locationData);
    void setSearchBarEnabled(boolean enabled);
    void setSearchPanel(SearchPanel panel);
    void onLocationUpdated(LocationData data);
}
