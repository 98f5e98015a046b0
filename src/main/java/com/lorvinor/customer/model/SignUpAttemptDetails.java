/*
 * Plain public holder for the values entered in one sign-up attempt, including password and
 * referrer code.
 */
package com.lorvinor.customer.model;

public class SignUpAttemptDetails {
    public String mEnteredEmailId;
    public String mPhoneNumber;
    public String mDialingCode;
    public String mName;
    public String mPassword;
    public String mReferrerCode;


}
