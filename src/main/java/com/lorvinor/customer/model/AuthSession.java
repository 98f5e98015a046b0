package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

/**
 * The session a token refresh returns: the new auth token.
 */
public class AuthSession implements Validatable {

    @SerializedName("auth_token")
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(token);
    }
}
