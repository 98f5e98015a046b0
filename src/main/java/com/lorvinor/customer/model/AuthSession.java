package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

/**
 * The session a token refresh returns: the new auth token and, when the server rotates them, a new
 * refresh token and the expiry (millis from now; 0 when absent).
 */
public class AuthSession implements Validatable {

    @SerializedName("auth_token")
    private String token;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expiry")
    private long expiryFromNow;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiryFromNow() {
        return expiryFromNow;
    }

    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(token);
    }
}
