package com.razorpay

import org.json.JSONObject

/** Errors of the account management screens, as JSON with "code" and "description". */
interface UpiTurboManageAccountListener {
    fun onError(error: JSONObject)
}
