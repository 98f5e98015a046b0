/*
 * Profile entry marked as an action row, with a sub-title and profileUIType SOMEONE; equality
 * still depends only on profile.
 */
package com.lorvinor.customer.payments.models;

import com.lorvinor.customer.model.BookingBeneficiary;

public class SomeoneProfileItem extends ProfileItem {
    public SomeoneProfileItem(String profile, String title, String sub_title) {
        super(profile, title);
        isAction = true;
        this.sub_title = sub_title;
        this.profileUIType = BookingBeneficiary.SOMEONE;
    }
}
