package com.lorvinor.payments.models;

import com.google.gson.annotations.SerializedName;

/**
 * IdentifyData$$Parcelable reads and writes the first six String fields, in declaration order;
 * directoryId and publickey come only from JSON.
 */
public class IdentifyData {


    @SerializedName("sdk_eph_pub_key")
    public String sdkEphPubKey;

    @SerializedName("sdk_ref_no")
    public String sdkRefNo;

    @SerializedName("sdk_app_id")
    public String sdkAppId;

    @SerializedName("device_data")
    public String deviceData;

    @SerializedName("sdk_txn_id")
    public String sdkTransactionId;

    @SerializedName("message_version")
    public String messageVersion;
    @SerializedName("directory_id")
    public String directoryId;
    @SerializedName("public_key")
    public String publickey;
}
