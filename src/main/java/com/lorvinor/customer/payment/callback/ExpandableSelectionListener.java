package com.lorvinor.customer.payment.callback;

import android.view.View;

import com.lorvinor.customer.confirmation.model.ConfirmationItem;

/**
 * Told by an expandable row of the confirmation panel (tip, seats, category) when its choice list
 * is to be shown and when one of its choices is taken.
 */
public interface ExpandableSelectionListener {

    /**
     * The row was tapped: view is the choice list to show in the panel's sheet.
     */
    void onAutoTipClicked(View view, float rating, boolean isConfigOption);

    /**
     * A choice of the row of the given type was taken; applyOnOthers is true when it was set by
     * the app rather than picked by the user.
     */
    void onExpandableSelected(ConfirmationItem item, String type, boolean applyOnOthers);
}
