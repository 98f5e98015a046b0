/*
 * Selectable profile entry whose identity is its profile string, compared case-insensitively.
 * Subclasses adjust the drawable, sub-title, action flag and profileUIType.
 */
package com.lorvinor.customer.payments.models;

import com.lorvinor.customer.model.BookingBeneficiary;

public class ProfileItem {
    public boolean isSelected;
    public String profile;
    public String uniqueID;
    public String title;
    public String
            sub_title;
    public String imageURL;
    public int drawable;
    public String diallingNumber;
    public boolean isAction;
    public BookingBeneficiary profileUIType = BookingBeneficiary.DEFAULT;

    public ProfileItem(String profile, String title) {
        this.profile = profile;
        this.title = title;
        this.drawable = 2131231723;
        this.isAction = false;
    }

    @Override
    public boolean equals(Object item) {
        if (item instanceof ProfileItem) {
            return this.profile.equalsIgnoreCase(((ProfileItem) item).profile);
        }
        return super.equals(item);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Folds each character through upper then lower case before the usual 31-multiplier hash,
        // so profiles that are equal under equalsIgnoreCase, such as "Work" and "WORK", get the
        // same hash.
        for (int i = 0; i < this.profile.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.profile.charAt(i)));
        }
        return hash;
    }
}
