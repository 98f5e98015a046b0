/*
 * Lists the products a provider may offer; Gson accepts each as lowercase or as its uppercase
 * alternate, and product keeps the lowercase string.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.model

import com.google.gson.annotations.SerializedName

enum class FundSourceProviderProduct(val product: String) {
    @SerializedName(alternate = ["NFS"], value = "nfs")
    NFS("nfs"),

    @SerializedName(alternate = ["UPI"], value = "upi")
    UPI("upi"),

    @SerializedName(alternate = ["AEPS"], value = "aeps")
    AEPS("aeps"),

    @SerializedName(alternate = ["IMPS"], value = "imps")
    IMPS("imps"),

    @SerializedName(alternate = ["CARD"], value = "card")
    CARD("card")
}
