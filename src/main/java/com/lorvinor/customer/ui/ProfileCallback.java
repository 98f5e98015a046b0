package com.lorvinor.customer.ui;

/**
 * Told the profile and corporate details the wallet was updated with.
 */
public interface ProfileCallback {

    void onWalletUpdated(String profileName, String corpRideComment, String corpExpenseCode);
}
