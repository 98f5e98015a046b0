package com.lorvinor.customer.ui.widgets.searchbar;

import java.lang.ref.WeakReference;

/**
 * The search bar panel of the drop: it starts on the drop entry.
 */
public class DropSearchPanel extends SearchPanel {

    public DropSearchPanel(WeakReference<? extends SearchBarListener> listenerRef) {
        super(listenerRef);
        setSelectedField(DROP);
    }
}
