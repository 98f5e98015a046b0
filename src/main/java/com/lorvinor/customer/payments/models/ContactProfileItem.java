/*
 * A profile choice that keeps the base profile and title but swaps in a different fixed drawable
 * value.
 */
package com.lorvinor.customer.payments.models;

public class ContactProfileItem extends ProfileItem {
    public ContactProfileItem(String profile, String title) {
        super(profile, title);
        drawable = 2131232019;
    }
}
