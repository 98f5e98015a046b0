package com.lorvinor.customer.ui.widgets.tour;

import android.view.View;

/**
 * One tab shown in a tour of the booking screen's tabs: the tab's view, its icon and whether it is
 * the selected tab.
 */
public class TourTabItem {

    private final View view;
    private final int icon;
    private final boolean selected;

    public TourTabItem(View view, int icon, boolean selected) {
        this.view = view;
        this.icon = icon;
        this.selected = selected;
    }

    public View getView() {
        return view;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }
}
