package com.lorvinor.payments.models;

import com.google.gson.annotations.SerializedName;

/**
 * The card issuer's challenge of a 3-D Secure authentication.
 */
public class ChallengeResponseData {
    @SerializedName("message_version")
    public String messageVersion;
}
