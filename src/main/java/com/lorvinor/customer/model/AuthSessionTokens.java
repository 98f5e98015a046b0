/*
 * Holds an access token and its token session, as parsed by Gson. Validity depends only on whether
 * the token is non-empty.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

public class AuthSessionTokens implements Validatable {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("session")
    private AuthTokenSession authTokenSession;

    private String status;

    public String getAccessToken() {
        return accessToken;
    }

    public AuthTokenSession getAuthTokenSession() {
        return authTokenSession;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The status and the session are not checked, so a response with a token but no session still
     * counts as valid.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(accessToken);
    }

    /**
     * Writes "null" for a missing session instead of throwing, so it can be called on partly
     * filled responses.
     */
    @Override
    public String toString() {
        return String.format("AuthSessionTokens : [ access_token = %s, session = %s ]", accessToken, (authTokenSession != null) ? authTokenSession.toString() : "null");
    }
}
