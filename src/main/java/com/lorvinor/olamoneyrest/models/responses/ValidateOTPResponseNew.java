/*
 * Result of OTP validation giving a status, request id, flow name and next action URL, plus an
 * optional session and input fields.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OlaSession;

import java.util.List;

public class ValidateOTPResponseNew {

    public String status;

    public String requestId;

    public String flow;

    public String actionUrl;

    public OlaSession session;

    public List<InputField> inputFields;

    /**
     * Sets only the four strings; session and inputFields stay null unless filled afterwards.
     */
    public ValidateOTPResponseNew(String status, String requestId, String flow, String actionUrl) {
        this.status = status;
        this.requestId = requestId;
        this.flow = flow;
        this.actionUrl = actionUrl;
    }
}
