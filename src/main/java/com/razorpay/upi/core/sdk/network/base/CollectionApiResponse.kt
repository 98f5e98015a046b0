/*
 * Gson-mapped list response holding an optional error, an entity label, a count that defaults to
 * zero, and items of type T.
 */
package com.razorpay.upi.core.sdk.network.base

import com.google.gson.annotations.SerializedName

data class CollectionApiResponse<T>(

    @SerializedName("error")
    val error: CustomError?,

    @SerializedName("entity")
    val entity: String?,

    @SerializedName("count")
    val count: Int? = 0,

    @SerializedName("items")
    val items: List<T>?

)
