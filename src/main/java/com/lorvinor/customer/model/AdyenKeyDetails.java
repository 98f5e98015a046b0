package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The card gateway's keys for a card brand (config "adyen_keys"): the 3-D Secure directory server
 * and the public key card details are encrypted with before they leave the device.
 */
public class AdyenKeyDetails {
    @SerializedName("directory_id")
    public String directoryId;

    @SerializedName("pub_key")
    public String pubKey;
}
