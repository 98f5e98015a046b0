/*
 * Mandate holds the state of one UPI mandate as deserialized by Gson, with every field except id
 * nullable because the JSON may omit it. Each action method passes this object, and for pause its
 * PauseMandateRequest, to the instance returned by RazorpayUpi.getWrapperInstance() together with
 * the caller's Callback and Activity. The results come back through the Callback rather than as
 * return values. The safe call means that when no wrapper instance exists the action is skipped
 * silently and the callback is never invoked, so callers need the wrapper set up before any of
 * these methods.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.annotations.SerializedName
import org.json.JSONException

/**
 * Gson fills these properties by the SerializedName keys, so renaming a Kotlin property is safe
 * but changing a key string breaks parsing of that field.
 */
class Mandate(
    @SerializedName("id")
    var id: String,
    @SerializedName("end_date")
    var endDate: Long?,
    @SerializedName("amount")
    var amount: Int?,
    @SerializedName("recurring_type")
    var recurringType: String?,
    @SerializedName("recurring_rule")
    var recurringRule: String?,
    @SerializedName("cycles_completed")
    var cyclesCompleted: Int?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("payer")
    var payer: Beneficiary?,
    @SerializedName("payee")
    var payee: Beneficiary?,
    @SerializedName("amount_rule")
    var amountRule: String?,
    @SerializedName("revoked_at")
    var revokedAt: Long?,
    @SerializedName("recurring_value")
    var recurringValue: Int?,
    @SerializedName("umn")
    var umn: String?,
    @SerializedName("currency")
    var currency: String?,
    @SerializedName("expire_at")
    var expireAt: Long?,
    @SerializedName("entity")
    var entity: String?,
    @SerializedName("flow")
    var flow: String?,
    @SerializedName("start_date")
    var startDate: Long?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("upi")
    var upi: UpiEntity?,
): RazorpayUpiResponse {

    /**
     * Delegates with this mandate as the subject; the updated Mandate arrives only through
     * callback.
     */
    fun getMandate(callback: Callback<Mandate>, activity: Activity) {
        RazorpayUpi.getWrapperInstance()?.getMandate(this, callback, activity)
    }

    fun authorize(callback: Callback<Mandate>, activity: Activity) {
        RazorpayUpi.getWrapperInstance()?.authorizeMandate(this, callback, activity)
    }

    fun reject(callback: Callback<Mandate>, activity: Activity) {
        RazorpayUpi.getWrapperInstance()?.rejectMandate(this, callback, activity)
    }

    fun revoke(callback: Callback<Mandate>, activity: Activity) {
        RazorpayUpi.getWrapperInstance()?.revokeMandate(this, callback, activity)
    }

    /**
     * The annotation only declares JSONException for Java callers; nothing in this method throws
     * it itself, so any such exception comes from pauseMandate.
     */
    @Throws(JSONException::class)
    fun pause(pauseMandateRequest: PauseMandateRequest, callback: Callback<Mandate>, activity: Activity) {
        RazorpayUpi.getWrapperInstance()?.pauseMandate(this, pauseMandateRequest, callback, activity)
    }

    /**
     * Like the other actions, this returns immediately and does nothing at all if
     * getWrapperInstance() yields null.
     */
    fun unpause(callback: Callback<Mandate>, activity: Activity) {
        RazorpayUpi.getWrapperInstance()?.unpauseMandate(this, callback, activity)
    }
}
