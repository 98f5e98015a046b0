/*
 * Pairs an OTP with a beneficiary reference that serializes under the key
 * beneficiary_intermediate_ref; both are set in the constructor.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class ValidateBeneficiaryOtp {

    @SerializedName("beneficiary_intermediate_ref")
    public long beneficiaryRef;

    public String otp;

    public ValidateBeneficiaryOtp(long beneficiaryRef, String otp) {
        this.beneficiaryRef = beneficiaryRef;
        this.otp = otp;
    }
}
