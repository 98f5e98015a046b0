/*
 * Models a pickup review reply with success and failure variants, each holding a title, sub-title
 * and list of call-to-action labels.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class PickupReviewResponse(val failure: PickupReviewFailure, val success: PickupReviewSuccess) {
    data class PickupReviewSuccess(val title: String, val cta: List<String>, @SerializedName("sub_title") val subTitle: String) {
        /**
         * Prints Success or Failure rather than the full nested class name, so the two variants
         * stay apart in logs.
         */
        override fun toString(): String = "Success(title=$title, cta=$cta, subTitle=$subTitle)"
    }

    data class PickupReviewFailure(val title: String, val cta: List<String>, @SerializedName("sub_title") val subTitle: String) {
        override fun toString(): String = "Failure(title=$title, cta=$cta, subTitle=$subTitle)"
    }

}
