package com.lorvinor.customer.ui.widgets.searchbar;

import com.lorvinor.customer.model.LocationData;

import java.lang.ref.WeakReference;

/**
 * A search bar panel that a category or the offline flow shows in place of the booking screen's
 * own one.
 */
public class SearchPanel extends SearchBarPanel {

    public SearchPanel(WeakReference<? extends SearchBarListener> listenerRef) {
        super(listenerRef);
    }

    public void updatePickupLocation(LocationData location, boolean notify) {
        setPickupLocation(location, notify);
    }
}
