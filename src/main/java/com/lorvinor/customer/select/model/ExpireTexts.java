package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;

/**
 * The expiry lines of the Select renew screen from the app config, for a membership and a free
 * trial, expiring or expired; an empty one leaves the app's own text.
 */
public class ExpireTexts {

    @SerializedName("membership_expiring")
    public String membershipExpiring;

    @SerializedName("membership_expired")
    public String membershipExpired;

    @SerializedName("free_trial_expiring")
    public String freeTrialExpiring;

    @SerializedName("free_trial_expired")
    public String freeTrailExpired;
}
