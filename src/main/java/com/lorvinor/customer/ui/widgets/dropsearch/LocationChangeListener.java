package com.lorvinor.customer.ui.widgets.dropsearch;

import com.lorvinor.customer.model.LocationData;

/** Told when the user changes a location of the title bar's search (the pickup or the drop) or clears it. */
public interface LocationChangeListener {

    /** The location of the given type (0 pickup, 1 drop) is now locationData. */
    void onLocationChanged(int locationType, LocationData locationData);

    void onCleared();
}
