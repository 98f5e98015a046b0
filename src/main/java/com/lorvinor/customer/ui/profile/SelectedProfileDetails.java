package com.lorvinor.customer.ui.profile;

import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * The profile picked for a booking on the profile selection sheet: the profile, the corporate
 * ride reasons that go with it, and what the pick changed.
 */
public class SelectedProfileDetails {

    public ProfileItem profile;
    /** The picked profile's position in the sheet's list. */
    public int selectedPosition;
    public CorpReasons corpReasons;
    /** The pick differs from the profile picked before. */
    public boolean profileChanged;
    /** The user switched profiles (personal to corporate or back). */
    public boolean profileSwitched;
    /** The fare is to be fetched again for the new profile. */
    public boolean shouldRefreshFare;
    public boolean isProfileSelected;
}
