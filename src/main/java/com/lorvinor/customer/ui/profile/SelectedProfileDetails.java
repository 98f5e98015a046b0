package com.lorvinor.customer.ui.profile;

import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * The profile picked for a booking on the profile selection sheet: who rides (the profile, with
 * its position in the sheet's list, -1 when none), the corporate profile and ride reasons when the
 * ride is corporate, and what the pick changed.
 */
public class SelectedProfileDetails {

    public ProfileItem profile;
    public ProfileItem corpProfile;
    public CorpReasons corpReasons;
    public int selectedPosition = -1;
    /** The pick differs from the profile picked before. */
    public boolean profileChanged;
    /** The user switched profiles (personal to corporate or back). */
    public boolean profileSwitched;
    /** The fare is to be fetched again for the new profile. */
    public boolean shouldRefreshFare;
    public boolean isProfileSelected;
    /** The payment instrument changed with the pick. */
    public boolean isPaymentChanged;
}
