/*
 * Profile entry for the user themself: it keeps the profile and title, with a different fixed
 * drawable and profileUIType MYSELF.
 */
package com.lorvinor.customer.payments.models;

import com.lorvinor.customer.model.BookingBeneficiary;

public class SelfProfileItem extends ProfileItem {

    public SelfProfileItem(String profile, String title) {
        super(profile, title);
        drawable = 2131233401;
        profileUIType = BookingBeneficiary.MYSELF;
    }
}
