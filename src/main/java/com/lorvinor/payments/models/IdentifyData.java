package com.lorvinor.payments.models;

/**
 * Six String fields only, which IdentifyData$$Parcelable reads and writes in declaration order.
 */
public class IdentifyData {


    @kj.c_2("sdk_eph_pub_key")
    public String sdkEphPubKey;

    @kj.c_2("sdk_ref_no")
    public String sdkRefNo;

    @kj.c_2("sdk_app_id")
    public String sdkAppId;

    @kj.c_2("device_data")
    public String deviceData;

    @kj.c_2("sdk_txn_id")
    public String sdkTransactionId;

    @kj.c_2("message_version")
    public String messageVersion;
}
