package com.lorvinor.customer.ui.profiles;

import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * The profile picked on the profile selection sheet for a booking.
 */
public class ProfileSelection {

    public ProfileItem profile;

    public ProfileSelection(ProfileItem profile) {
        this.profile = profile;
    }
}
