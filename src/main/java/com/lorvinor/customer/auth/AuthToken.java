/*
 * Holds an access token, refresh token and expiry value, built only through create because the
 * constructor is private.
 */
package com.lorvinor.customer.auth;

/**
 * AuthToken contains authorization info and access token.
 */

public class AuthToken {
    private String accessToken;
    private String refreshToken;
    /**
     * Its unit is not fixed here; toString labels it as time left from now.
     */
    private long expiresIn;

    private AuthToken(String accessToken, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
    }

    /**
     * Passes the values through unchanged; nulls are accepted and stored as given.
     */
    public static AuthToken create(String accessToken, String refreshToken, long expiresIn) {
        return new AuthToken(accessToken, refreshToken, expiresIn);
    }

    /**
     * Only the access token has a getter; the refresh token and expiry appear only in toString.
     */
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return String.format("AuthToken [ mAccessToken = %s, mRefreshToken = %s, mExpiryFromNow = %s ]",
                accessToken, refreshToken, expiresIn);
    }
}
