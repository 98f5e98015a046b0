package com.lorvinor.customer.shuttle.ui;

import com.lorvinor.customer.shuttle.model.ShuttlePassDetailsResponse;

/**
 * The pass-details screen as its presenter sees it.
 */
public interface ShuttlePassDetailsView {

    void showPassDetails(ShuttlePassDetailsResponse passDetailsResponse);

    void showError(String header, String text);
}
