/*
 * Carries the outcome of applying a coupon; Gson fills each nullable property from the JSON key in
 * its annotation, leaving null when that key is absent.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class CouponApplyResponse(
        @SerializedName("status")
        val status: String?,
        @SerializedName("reason")
        val reason: String?,
        @SerializedName("header")
        val header: String?,
        @SerializedName("failure_message")
        val failureMessage: String?,
        @SerializedName("valid")
        val valid: Boolean?,
        @SerializedName("code")
        val code: String?,
        @SerializedName("applicable_categories")
        val applicableCategories: List<String>?,
        @SerializedName("applied_text")
        val couponDisplayText: String?,
        @SerializedName("text")
        val text: String?,
        @SerializedName("sub_text")
        val subText: String?,
        @SerializedName("coupon_amount")
        val couponAmount: Int?) : Validatable {
    /**
     * Always returns true, so a response whose valid field is false or null still passes this
     * check.
     */
    override fun isValid(): Boolean {
        return true
    }
}
