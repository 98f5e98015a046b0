package com.lorvinor.customer.ui.profile;

import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * The profile chosen for a booking on the book-for-someone-else sheet: who rides (the profile,
 * with its position in the sheet's list, -1 when none), the corporate profile and ride reasons when
 * the ride is corporate, and whether the choice changed from the one before.
 */
public class SelectedProfileDetails {
    public ProfileItem profile;
    public ProfileItem corpProfile;
    public CorpReasons corpReasons;
    public int selectedPosition = -1;
    public boolean profileChanged;
    /** The fare is to be fetched again for the new choice. */
    public boolean shouldRefreshFare;
}
