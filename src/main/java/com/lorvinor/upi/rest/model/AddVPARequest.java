/*
 * Holds the inputs for adding a VPA as plain public strings, with no @SerializedName, so a Gson
 * mapping would use the Java field names as keys.
 */
package com.lorvinor.upi.rest.model;

public class AddVPARequest {
    public String vpaType;
    public String customerVpa;
    public String bankCode;
    public String bankAccountUniqueId;
    public String customerMobileNumber;
    public String merchantRequestId;
}
