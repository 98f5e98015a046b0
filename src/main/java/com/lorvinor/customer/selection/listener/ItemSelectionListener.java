package com.lorvinor.customer.selection.listener;

import com.lorvinor.customer.confirmation.model.ConfirmationItem;

/**
 * Told which item of a choice list was taken.
 */
public interface ItemSelectionListener {

    void onItemSelected(ConfirmationItem item, boolean isPopup);
}
