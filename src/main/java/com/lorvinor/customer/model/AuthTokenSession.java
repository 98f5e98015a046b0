package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

/**
 * The session tokens a login or sign-up response carries: the auth token, the refresh token and
 * the auth token's lifetime in ms from now.
 */
public class AuthTokenSession implements Validatable {

    @SerializedName("auth_token")
    private String authToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expiry")
    private long expiryFromNow;

    public String getAuthToken() {
        return authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiryFromNow() {
        return expiryFromNow;
    }

    /** Both tokens are present. */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(authToken) && ObjectsUtils.isNotEmpty(refreshToken);
    }

    /** Tokens are not printed. */
    @Override
    public String toString() {
        return String.format("AuthTokenSession : [ auth_token = %s, refresh_token = %s, expiry = %s ]",
                authToken == null ? "null" : "[redacted]", refreshToken == null ? "null" : "[redacted]", expiryFromNow);
    }
}
