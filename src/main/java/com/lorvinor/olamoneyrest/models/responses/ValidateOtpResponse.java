/*
 * Carries a status string and a token returned after OTP validation.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class ValidateOtpResponse {

    public String status;

    public String token;


}
