/*
 * Adds second-factor authentication details, read from the second_factor_auth key, to the OTP
 * validation reply.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.SecondFactorAuth;

public class LoginResponse extends OtpValidationResponse {
    @SerializedName("second_factor_auth")
    public SecondFactorAuth secondFactorAuth;
}
