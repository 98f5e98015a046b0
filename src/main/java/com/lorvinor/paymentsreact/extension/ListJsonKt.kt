/*
 * Turns any list into a JSON array string, using a new Gson instance on each call.
 */
package com.lorvinor.paymentsreact.extension

import com.google.gson.Gson

internal fun <E> List<E>.toJson3(): String {
    return Gson().toJson(this)
}
