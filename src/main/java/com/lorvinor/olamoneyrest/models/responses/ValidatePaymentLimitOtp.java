/*
 * Pairs an OTP with a payment-limit reference id, serialized under a long snake_case key; both
 * come from the constructor.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class ValidatePaymentLimitOtp {

    @SerializedName("user_global_limit_intermediate_reference_id")
    public long referenceId;

    public String otp;

    public ValidatePaymentLimitOtp(long referenceId, String otp) {
        this.referenceId = referenceId;
        this.otp = otp;
    }
}
