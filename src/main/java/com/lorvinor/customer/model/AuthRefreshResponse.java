/*
 * Holds the reply to an auth refresh request, carrying the new session along with the request type
 * and status. It counts as valid only when the session is present and valid itself.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

public class AuthRefreshResponse implements Validatable {

    @SerializedName("session")
    private AuthSession authSession;

    @SerializedName("request_type")
    private String requestType;

    private String status;

    public AuthSession getAuthSession() {
        return authSession;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns false when the session is null, which keeps a null dereference out of the call to
     * authSession.isValid().
     */
    @Override
    public boolean isValid() {
        return authSession != null && authSession.isValid();
    }

}
