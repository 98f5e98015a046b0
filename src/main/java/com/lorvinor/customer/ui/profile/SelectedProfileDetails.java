package com.lorvinor.customer.ui.profile;

import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * The booking profile the user picked on the profile selection sheet: the profile, its position
 * in the sheet's list, the corporate reasons that came with it, and whether it differs from the
 * one picked before.
 */
public class SelectedProfileDetails {

    public ProfileItem profile;

    public int selectedPosition;

    public CorpReasons corpReasons;

    public boolean profileChanged;
}
