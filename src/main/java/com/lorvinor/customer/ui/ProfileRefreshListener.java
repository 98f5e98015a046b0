package com.lorvinor.customer.ui;

/**
 * Told when the user's payment profiles (personal, corporate) have been loaded again, so a screen
 * showing them can refresh its selection.
 */
public interface ProfileRefreshListener {
    void onProfileRefresh();
}
