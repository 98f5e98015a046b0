package com.lorvinor.customer.ui.widgets.searchbar;

import java.lang.ref.WeakReference;

/**
 * Drives the location fields of a search bar for its listener: which field is selected (0 the
 * pickup, 1 the drop) and whether the fields take taps.
 */
public class SearchBarController {

    protected final WeakReference<? extends SearchBarListener> listenerRef;
    private boolean enabled = true;
    private int selectedField;

    public SearchBarController(WeakReference<? extends SearchBarListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    protected SearchBarListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public int getSelectedField() {
        return selectedField;
    }

    public void setSelectedField(int selectedField) {
        this.selectedField = selectedField;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
