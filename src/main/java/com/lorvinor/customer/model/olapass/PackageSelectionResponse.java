package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

/** A coupon accepted on a package: the package with its prices after the coupon. */
public class PackageSelectionResponse {
    @SerializedName("package")
    public PackageDetails packageDetails;
}
