package com.lorvinor.customer.booking.category;

import android.view.View;

/**
 * What the category strip reports: taps and long presses on a category, and whether it shows
 * prices up front.
 */
public interface CategoryListener {

    void onCategoryClicked(int position, View view);

    void onLongPress(int position);

    boolean isUpfrontPricingEnabled();
}
