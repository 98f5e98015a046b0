package com.lorvinor.customer.ui.widgets.searchbar;

import java.lang.ref.WeakReference;

/**
 * The search bar panel of the pickup: it starts on the pickup entry.
 */
public class PickupSearchPanel extends SearchPanel {

    public PickupSearchPanel(WeakReference<? extends SearchBarListener> listenerRef) {
        super(listenerRef);
        setSelectedField(PICKUP);
    }
}
