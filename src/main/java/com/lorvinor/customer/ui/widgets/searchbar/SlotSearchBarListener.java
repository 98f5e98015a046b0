package com.lorvinor.customer.ui.widgets.searchbar;

/**
 * The listener of a search bar that only shows the trip's addresses (fields not editable, so taps
 * open no search): told when the selected field changes or the fields are cleared.
 */
public interface SlotSearchBarListener extends SimpleSearchBarListener {
    void onSlotChanged(int position);

    void onSearchCleared();

    default void openPickupSearch(int mode) { }
}
