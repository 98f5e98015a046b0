/*
 * Subscription error that adds user attributes, read from the userAttributes key, to the
 * ErrorResponse fields.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.OMAttributes;

public class SubscribeError extends ErrorResponse {
    @SerializedName("userAttributes")
    public OMAttributes mOMAttributes;
}
