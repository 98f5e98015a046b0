/*
 * Gson model for a forgot-password reply carrying status, reason, text, email and header.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

public class ForgotPasswordResponse implements Validatable {
    public String status;
    public String reason;
    public String text;
    public String email;
    @SerializedName("request_type")
    private String requestType;
    public String header;

    /**
     * Valid only when status passes ObjectsUtils.isNotEmpty; other fields may still be null.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }
}
