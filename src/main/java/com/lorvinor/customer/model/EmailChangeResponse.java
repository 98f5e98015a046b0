package com.lorvinor.customer.model;

import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

/**
 * Reply to a request to change the account's email: a status ("SUCCESS" or "FAILURE"), the message
 * shown on success, and on failure a reason (e.g. "USER_ALREADY_VERIFIED") with its text.
 */
public class EmailChangeResponse implements Validatable {

    String status;
    String reason;
    String text;
    String message;

    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }

    public String getMessage() {
        return message;
    }
}
