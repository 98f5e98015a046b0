package com.lorvinor.customer.ui;

/** Told when the search shown over a screen is dismissed without a place picked. */
public interface SearchDismissListener {
    void onSearchDismissed();
}
