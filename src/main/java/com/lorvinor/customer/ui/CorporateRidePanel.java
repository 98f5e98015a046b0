package com.lorvinor.customer.ui;

import androidx.fragment.app.Fragment;

/**
 * The corporate ride panel: the reasons, comment and expense code of a corporate ride.
 */
public class CorporateRidePanel extends Fragment {

    private String rideReasons;
    private String rideComment;
    private String expenseCode;
    private boolean detailsRequired;

    /** The corporate ride needs its details before it is booked. */
    public void showCorpDetailsRequired() {
        detailsRequired = true;
    }

    public void setCorpRideDetails(String rideReasons, String rideComment, String expenseCode) {
        this.rideReasons = rideReasons;
        this.rideComment = rideComment;
        this.expenseCode = expenseCode;
        detailsRequired = false;
    }

    public boolean isDetailsRequired() {
        return detailsRequired;
    }
}
