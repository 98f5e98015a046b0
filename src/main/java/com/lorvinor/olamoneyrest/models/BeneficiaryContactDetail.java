/*
 * Contact entry tied to a beneficiary id, with name and number wrapped as SpannableStrings.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.SpannableString;

public class BeneficiaryContactDetail extends ContactDetails {

    public long mBeneficiaryId;

    public BeneficiaryContactDetail(String uri, String name, String mobileNumber, long id) {
        mThumbnailUri = uri;
        // Null name or number stays null instead of being wrapped.
        mContactName = name == null ? null : new SpannableString(name);
        mContactNumber = mobileNumber == null ? null : new SpannableString(mobileNumber);
        mBeneficiaryId = id;
    }
}
