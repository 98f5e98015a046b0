package com.lorvinor.customer.model;

import android.text.TextUtils;

/**
 * The answer to setting up the account's email and password: a status, and the header and text
 * of the message shown on success.
 */
public class SetupAccountResponse {

    public String status;
    public String header;
    public String text;

    public boolean isValid() {
        return !TextUtils.isEmpty(status);
    }
}
