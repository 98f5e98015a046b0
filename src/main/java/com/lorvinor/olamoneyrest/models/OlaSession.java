/*
 * Gson model of a session: access and refresh tokens, two expiry values, and plain, encrypted and
 * secondary user ids.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class OlaSession {

    /**
     * The access token arrives under JSON key "id".
     */
    @SerializedName("id")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("expiry_time")
    public long expiryTime;

    @SerializedName("expiry_from_now")
    public long expiryFromNow;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("encrypted_user_id")
    public String encryptedUserId;

    @SerializedName("secondary_user_id")
    public String secondaryEncUserId;
}
