/*
 * Gson model for a session refresh reply: a new access token, encrypted user ids, and the token's
 * expiry given both as a fixed value and relative to now.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class RefreshSessionResponse {

    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("encrypted_user_id")
    public String encryptedUserId;
    @SerializedName("access_token_expiry")
    public long accessTokenExpiry;
    @SerializedName("access_token_expiry_from_now")
    public long accessTokenExpiryFromNow;
    @SerializedName("secondary_user_id")
    public String secondaryEncUserId;


}
