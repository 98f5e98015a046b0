/*
 * Gson-mapped session and merchant-app properties. The SerializedName keys fix the JSON names,
 * mostly snake_case with rzpCustomerId in camelCase, so renaming a property leaves the JSON
 * unchanged.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Properties2(
    @SerializedName("merchant_app_build")
    val merchantAppBuild: Int,
    @SerializedName("rzpCustomerId")
    val rzpCustomerId: String,
    @SerializedName("sdk_session_id")
    val sdkSessionId: String,
    @SerializedName("merchant_app_version")
    val merchantAppVersion: String,
    @SerializedName("handle")
    val handle: String,
    @SerializedName("merchant_package")
    val merchantPackage: String,
    @SerializedName("merchant_key")
    val merchantKey: String,
    @SerializedName("merchant_app_name")
    val merchantAppName: String
) {
    /**
     * Prints the label Properties rather than Properties2 and lists all eight fields in
     * declaration order.
     */
    override fun toString(): String =
        "Properties(merchantAppBuild=$merchantAppBuild, rzpCustomerId=$rzpCustomerId, sdkSessionId=$sdkSessionId" +
            ", merchantAppVersion=$merchantAppVersion, handle=$handle, merchantPackage=$merchantPackage" +
            ", merchantKey=$merchantKey, merchantAppName=$merchantAppName)"
}
