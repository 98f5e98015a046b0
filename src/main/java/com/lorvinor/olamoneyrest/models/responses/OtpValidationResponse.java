/*
 * Result of OTP validation: a status string and the session returned with it.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OlaSession;

public class OtpValidationResponse {
    public String status;
    public OlaSession session;
}
