/*
 * Handles a web page's close request on the native side: for the action "closeWebView" it copies
 * the page's auto-QR flag into a result Bundle, may update the session's active-booking flag, then
 * completes the fragment's transaction with that Bundle and exits self-serve.
 */
package com.lorvinor.customer.ui

import android.os.Bundle
import com.google.gson.JsonObject
import com.lorvinor.customer.model.CustomerSession
import yoda.utils.ObjectsUtils

internal class CloseWebViewAction(
    private val actionName: String?,
    private val jsonObject: JsonObject,
    private val fragment: OlaWebViewFragment
) : () -> Unit {
    override fun invoke() {
        // Any other action name makes invoke do nothing.
        if (actionName == "closeWebView" && ObjectsUtils.isNonNull(jsonObject)) {
            val jsonobject = jsonObject[fragment.getAutoQrFlowKey()]
            val extras = Bundle()
            if (ObjectsUtils.isNonNull(jsonobject)) {
                extras.putBoolean(
                    fragment.getBookingFlowDataKey(), jsonobject.asBoolean
                )
            }
            if (ObjectsUtils.isNonNull(jsonObject[fragment.getActiveBookingKey()])) {
                CustomerSession.getInstance(fragment.context)
                    .isActiveBookingRequired = jsonObject[fragment.getActiveBookingKey()].asBoolean
            }
            // The data is handed over before the self-serve exit.
            fragment.completeTransactionWithData(-1, extras)
            fragment.onExitSelfServe()
        }
    }
}
