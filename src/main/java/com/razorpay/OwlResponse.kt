package com.razorpay

import org.json.JSONObject

/** A response: its status and body; the getters read the body as a JSON object. */
class OwlResponse(val statusCode: Int, val body: String) {
    private val json: JSONObject by lazy { if (body.isBlank()) JSONObject() else JSONObject(body) }

    fun getString(key: String): String = json.getString(key)

    fun getJSONObject(key: String): JSONObject = json.getJSONObject(key)
}
