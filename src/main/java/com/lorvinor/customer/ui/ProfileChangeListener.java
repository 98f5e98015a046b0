package com.lorvinor.customer.ui;

import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * Told the booking profile (personal, corporate...) the user switched to.
 */
public interface ProfileChangeListener {

    void onProfileChanged(ProfileItem profile);
}
