package com.lorvinor.customer.ui.widgets.tour;

import android.view.View;

/**
 * A tab of the toolbar as the tour shows it: its view, its icon and whether it is selected.
 */
public class TourTabItem {

    public final View view;
    public final int iconRes;
    public final boolean selected;

    public TourTabItem(View view, int iconRes, boolean selected) {
        this.view = view;
        this.iconRes = iconRes;
        this.selected = selected;
    }
}
