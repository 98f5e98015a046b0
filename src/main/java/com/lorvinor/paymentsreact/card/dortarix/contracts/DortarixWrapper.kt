/*
 * SDK-level contract: initiate per user, process a JSON request with a reply callback, and forward
 * back presses.
 */
package com.lorvinor.paymentsreact.card.dortarix.contracts

import org.json.JSONObject

interface DortarixWrapper {
    fun initiate(userId: String, onResponse: (isSuccess: Boolean) -> Unit)
    fun process(data: JSONObject, onResponse: (JSONObject) -> Unit)
    fun onBackPressed(): Boolean
}
