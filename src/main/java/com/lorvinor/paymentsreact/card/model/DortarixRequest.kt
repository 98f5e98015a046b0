/*
 * Wraps any payload with a random requestId per instance and a fixed service, then serializes it
 * via Gson into a JSONObject.
 */
package com.lorvinor.paymentsreact.card.model

import com.google.gson.Gson
import java.util.UUID
import org.json.JSONObject

data class DortarixRequest<T>(
    val payload: T
) {
    val requestId = UUID.randomUUID().toString()
    val service = "in.dortarix.ec"
    private var betaAssets = false

    fun toJsonObject(): JSONObject {
        val data = Gson().toJson(this)
        return JSONObject(data)
    }
}
