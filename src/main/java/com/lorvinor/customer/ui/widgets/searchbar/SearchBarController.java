package com.lorvinor.customer.ui.widgets.searchbar;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;

import java.lang.ref.WeakReference;

/**
 * Drives the location fields of a search bar for its listener: which field is selected (0 the
 * pickup, 1 the drop) and whether the fields take taps.
 */
public class SearchBarController {

    protected final WeakReference<? extends SearchBarListener> listenerRef;
    private boolean enabled = true;
    private int selectedField;
    private TextView[] locationViews = new TextView[0];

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

    /**
     * Binds the pickup and drop entries of a search bar view: a tap on one opens its search through the
     * listener (0 the pickup, 1 the drop).
     */
    public void bindView(View view) {
        locationViews = new TextView[]{view.findViewById(R.id.pickup_location), view.findViewById(R.id.drop_location)};
        for (int i = 0; i < locationViews.length; i++) {
            final int index = i;
            locationViews[i].setOnClickListener(v -> {
                SearchBarListener listener = getListener();
                if (enabled && listener != null) {
                    setSelectedField(index);
                    listener.openPickupSearch(index);
                }
            });
        }
    }

    public void setLocationText(String text, int index) {
        if (index < locationViews.length) {
            locationViews[index].setText(text);
            locationViews[index].setError(null);
        }
    }

    /** Marks the entry the user still has to fill in. */
    public void highlightMissingLocation(int index) {
        if (index < locationViews.length) {
            locationViews[index].setError(locationViews[index].getHint());
        }
    }
}
