package com.lorvinor.customer.ui;

/**
 * Hears the reasons a rider ticks or unticks in a rating's reason list.
 */
public interface ReasonSelectionListener {

    void onReasonSelected(String reason);

    void onReasonDeselected(String reason);
}
